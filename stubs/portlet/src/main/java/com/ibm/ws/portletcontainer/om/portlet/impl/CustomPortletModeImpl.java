// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;

public class CustomPortletModeImpl {
	private String modeName;
	private DescriptionSetImpl descriptions;

	public void setModeName(String modeName) { this.modeName = modeName; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() { return modeName + " " + descriptions; }
}
