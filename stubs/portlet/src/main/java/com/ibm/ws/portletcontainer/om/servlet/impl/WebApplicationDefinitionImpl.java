// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.servlet.impl;

import com.ibm.ws.portletcontainer.om.portlet.impl.PortletApplicationDefinitionImpl;
import com.ibm.ws.portletcontainer.om.servlet.WebApplicationDefinition;

public class WebApplicationDefinitionImpl implements WebApplicationDefinition {
	private PortletApplicationDefinitionImpl portletApplication;
	private ServletDefinitionListImpl servlets = new ServletDefinitionListImpl();

	public void setPortletApplicationDefinition(PortletApplicationDefinitionImpl portletApplication) { this.portletApplication = portletApplication; }
	public ServletDefinitionListImpl getServletDefinitionList() { return servlets; }
	public String toString() { return new StringBuffer("web-app servlets ").append(servlets).append("\n").append(portletApplication).toString(); }
}
