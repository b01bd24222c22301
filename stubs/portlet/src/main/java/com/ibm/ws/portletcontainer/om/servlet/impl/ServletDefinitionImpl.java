// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.servlet.impl;

public class ServletDefinitionImpl {
	private WebApplicationDefinitionImpl webApplication;
	private ServletMappingImpl mapping;

	public void setWebApplicationDefinition(WebApplicationDefinitionImpl webApplication) { this.webApplication = webApplication; }
	public void setServletMapping(ServletMappingImpl mapping) { this.mapping = mapping; }
	public String toString() { return String.valueOf(mapping); }
}
