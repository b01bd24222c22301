// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;

public class UserAttributeImpl {
	private String name;
	private DescriptionSetImpl descriptions;

	public void setName(String name) { this.name = name; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() { return name + " " + descriptions; }
}
