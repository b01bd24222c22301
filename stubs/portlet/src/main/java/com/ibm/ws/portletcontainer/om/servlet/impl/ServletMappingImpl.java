// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.servlet.impl;

public class ServletMappingImpl {
	private String urlPattern;

	public void setUrlPattern(String urlPattern) { this.urlPattern = urlPattern; }
	public String toString() { return urlPattern; }
}
