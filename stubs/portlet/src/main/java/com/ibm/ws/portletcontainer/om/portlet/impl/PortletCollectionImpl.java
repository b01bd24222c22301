// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

public class PortletCollectionImpl {
	private PortletDefinitionListImpl portlets;

	public void setPortletDefinitionList(PortletDefinitionListImpl portlets) { this.portlets = portlets; }
	public String toString() { return portlets == null ? "[]" : portlets.names(); }
}
