/*
 * Looks up a text of this package's messages bundle by key, and returns a missing key wrapped in
 * exclamation marks (key FOO gives "!FOO!").
 */
package com.ibm.isclite.indus.deployruntime.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, from its messages.properties.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.isclite.indus.deployruntime.servlet.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key)
	{
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
