// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import java.util.ArrayList;
import java.util.Iterator;

import com.ibm.ws.portletcontainer.om.servlet.impl.WebApplicationDefinitionImpl;

public class PortletApplicationDefinitionImpl {
	private String appId;
	private String version;
	private WebApplicationDefinitionImpl webApplication;
	private PortletDefinitionListImpl portlets = new PortletDefinitionListImpl();
	private ArrayList userAttributes;
	private ArrayList customPortletModes;
	private ArrayList customWindowStates;
	private ArrayList securityConstraints;

	public void setAppId(String appId) { this.appId = appId; }
	public void setVersion(String version) { this.version = version; }
	public void setWebApplicationDefinition(WebApplicationDefinitionImpl webApplication) { this.webApplication = webApplication; }
	public PortletDefinitionListImpl getPortletDefinitionList() { return portlets; }
	public void setUserAttributes(ArrayList userAttributes) { this.userAttributes = userAttributes; }
	public void setCustomPortletModes(ArrayList customPortletModes) { this.customPortletModes = customPortletModes; }
	public void setCustomWindowStates(ArrayList customWindowStates) { this.customWindowStates = customWindowStates; }
	public void setSecurityConstraints(ArrayList securityConstraints) { this.securityConstraints = securityConstraints; }

	public String toString() {
		StringBuffer buf = new StringBuffer("portlet-app id=").append(appId).append(" version=").append(version);
		for (Iterator it = portlets.iterator(); it.hasNext();)
			buf.append("\n  ").append(it.next());
		return buf.append("\n  user-attributes ").append(userAttributes).append("\n  custom-portlet-modes ").append(customPortletModes)
			.append("\n  custom-window-states ").append(customWindowStates).append("\n  security-constraints ").append(securityConstraints).toString();
	}
}
