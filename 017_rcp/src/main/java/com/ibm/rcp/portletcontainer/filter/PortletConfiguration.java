package com.ibm.rcp.portletcontainer.filter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the web application extension of a portlet's context root declares for the portlet: its modes
 * and preferences.
 */
public class PortletConfiguration {

	private String contextRoot = null;
	private String portletName = null;
	private ArrayList portletModes = new ArrayList();
	private HashMap portletPreferences = new HashMap();

	public void setContextRoot(String contextRoot) { this.contextRoot = contextRoot; }
	public String getPortletName() { return portletName; }
	public void setPortletName(String portletName) { this.portletName = portletName; }
	public ArrayList getPortletModes() { return portletModes; }
	public void setPortletModes(ArrayList portletModes) { this.portletModes = portletModes; }
	public void setPortletPreferences(HashMap portletPreferences) { this.portletPreferences = portletPreferences; }
}
