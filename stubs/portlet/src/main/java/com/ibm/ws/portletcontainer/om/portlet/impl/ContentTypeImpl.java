// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import java.util.ArrayList;

import javax.portlet.PortletMode;

public class ContentTypeImpl {
	private String contentType;
	private ArrayList portletModes = new ArrayList();

	public void setContentType(String contentType) { this.contentType = contentType; }
	public void addPortletMode(PortletMode mode) { portletModes.add(mode); }
	public String toString() { return contentType + " " + portletModes; }
}
