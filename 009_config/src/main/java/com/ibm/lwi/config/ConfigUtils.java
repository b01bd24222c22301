/*
 * Base class for the command-line configuration tools. It holds the directory names, relative to
 * the install root, that the tools work in. It also resolves that root and looks up localized
 * messages. Both lookups are cached in static fields on first success, so later calls reuse the
 * loaded bundle and the resolved root.
 */
package com.ibm.lwi.config;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ConfigUtils
{  
  public static String LWI_DIR_PROPERTY="lwi.dir";
       
  public static String PROPERTIES_DIR="conf/overrides";

  public static String LIB_DIR="lib"; 

  public static String NATIVE_DIR="native";
  public static String JAAS_DIR = "security/jaas/addtlconfig";
  public static String LINKS_DIR = "runtime/base/eclipse/links";

  public static String LINK_FILE_PREFIX = "EXTERNAL.";

	private static String		_lwiDir			= null;
	private static ResourceBundle		_messages		= null;
        
       	/**
       	 * Any failure, whether the bundle cannot load or the key is missing, is swallowed and the
       	 * tag itself is returned, so getMessage("X") with no entry gives "X"; a failed bundle load
       	 * leaves _messages null and is retried on the next call.
       	 */
       	public static String getMessage( String tag ) {
        String message = null;

        try{
            if (_messages == null)
            {
                _messages = ResourceBundle.getBundle("com.ibm.lwi.config.ConfigBundle");
            }
            message = _messages.getString(tag);
        } catch ( Throwable t ) {
        }

        if (message == null)
        {
            return tag;
        }
        return message;
    }

  public static String getMessage( String tag, String arg1 ) {
      String args[] = new String[1];
      args[0] = arg1;
      // The resolved text is a MessageFormat pattern whose {0} receives arg1.
      return MessageFormat.format(getMessage(tag), args);
  }
  
  public static String getMessage( String tag, String arg1, String arg2) {
      String args[] = new String[2];
      args[0] = arg1;
      args[1] = arg2;
      return MessageFormat.format(getMessage(tag), args);
  }

public static String getLwiDir()
  {
    if(_lwiDir!=null)
      return _lwiDir;

     _lwiDir=System.getProperty(LWI_DIR_PROPERTY);
    // An unset or empty property falls back to ".", so every tool then resolves its directories
    // against the working directory; once set, later property changes are ignored.
    if(_lwiDir==null || _lwiDir.length()==0)
      _lwiDir=".";

    return _lwiDir;
  }


}
