// Stand-in for the host's trace facility (no registry serves it): hands on to java.util.logging, with
// messages looked up in the registering class's resource bundle.
package com.ibm.ejs.ras;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Tr {
	public static TraceComponent register(Class clazz, String group, String bundleName) {
		Logger logger = Logger.getLogger(clazz.getName());
		try {
			logger.setResourceBundle(ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader()));
		} catch (MissingResourceException e) {
			// messages are logged by key
		}
		return new TraceComponent(logger);
	}

	public static void warning(TraceComponent tc, String msgKey, Object param) {
		tc.logger.log(Level.WARNING, msgKey, param);
	}
}
