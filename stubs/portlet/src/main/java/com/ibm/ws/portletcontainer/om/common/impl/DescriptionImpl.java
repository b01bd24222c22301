// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.Locale;

public class DescriptionImpl {
	private String description;
	private Locale locale;

	public void setDescription(String description) { this.description = description; }
	public void setLocale(Locale locale) { this.locale = locale; }
	public String toString() { return locale == null ? description : locale + ":" + description; }
}
