// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.Locale;

public class DisplayNameImpl {
	private String displayName;
	private Locale locale;

	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setLocale(Locale locale) { this.locale = locale; }
	public String toString() { return locale == null ? displayName : locale + ":" + displayName; }
}
