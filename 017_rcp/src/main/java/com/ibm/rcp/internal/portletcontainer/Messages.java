package com.ibm.rcp.internal.portletcontainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * User interface resources accessor.
 * 
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.rcp.portletcontainer.resources.messages"; //$NON-NLS-1$

    private static final Map resourceBundles = Collections.synchronizedMap(new HashMap());

    /**
     * Creates a Messages object
     * 
     */
    private Messages() {
    }

    /**
     * Allows to retrieve a string for a given key in a locale.
     * 
     * @param locale
     * @param key
     * @return string
     */
    public static String getString( Locale locale, String key ) {
        // Bundles are cached by the locale's string form, so each locale is loaded once. A missing
        // bundle is not caught here; only a missing key falls back.
        ResourceBundle rb = (ResourceBundle) resourceBundles.get(locale.toString());
        if (rb == null) {
            rb = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            resourceBundles.put(locale.toString(), rb);
        }
        try {
            return rb.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, so "Foo" shows as
            // "!Foo!" instead of throwing.
            return '!' + key + '!';
        }
    }

}
