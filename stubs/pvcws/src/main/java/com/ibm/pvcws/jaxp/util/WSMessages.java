// Stand-in for the host SOAP runtime's message catalogue (messages.properties beside it).
// An unknown key gives the key itself.
package com.ibm.pvcws.jaxp.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WSMessages {

    private static final String BUNDLE = "com.ibm.pvcws.jaxp.util.messages";

    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault(),
                                            WSMessages.class.getClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
