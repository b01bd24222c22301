// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

public class ParameterImpl {
	private String name;
	private String value;
	private DescriptionSetImpl descriptions;

	public ParameterImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() { return new StringBuffer(name).append("=").append(value).append(" ").append(descriptions).toString(); }
}
