// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The portlet's title, short title and keywords per supported locale (English when none is named); a
 * resource bundle, where named, gives the values it holds.
 */
public class LanguageSetImpl extends ArrayList {
	public void init(ArrayList locales, String title, String shortTitle, String keywords, String bundleName, ClassLoader loader) {
		if (locales.isEmpty())
			locales.add(Locale.ENGLISH);
		for (Iterator it = locales.iterator(); it.hasNext();) {
			Locale locale = (Locale) it.next();
			ResourceBundle bundle = null;
			if (bundleName != null) {
				try {
					bundle = ResourceBundle.getBundle(bundleName, locale, loader == null ? getClass().getClassLoader() : loader);
				} catch (MissingResourceException e) {
				}
			}
			add(new StringBuffer(locale.toString()).append(": title=").append(value(bundle, "javax.portlet.title", title))
				.append(", short-title=").append(value(bundle, "javax.portlet.short-title", shortTitle))
				.append(", keywords=").append(value(bundle, "javax.portlet.keywords", keywords)).toString());
		}
	}

	private static String value(ResourceBundle bundle, String key, String inline) {
		try {
			return bundle == null ? inline : bundle.getString(key);
		} catch (MissingResourceException e) {
			return inline;
		}
	}
}
