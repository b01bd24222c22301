// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;

public class CustomWindowStateImpl {
	private String stateName;
	private DescriptionSetImpl descriptions;

	public void setStateName(String stateName) { this.stateName = stateName; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() { return stateName + " " + descriptions; }
}
