// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.List;

public class PreferenceImpl {
	private String name;
	private List values;
	private boolean readOnly;

	public PreferenceImpl(String name, List values) {
		this.name = name;
		this.values = values;
	}

	public String getName() { return name; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public String toString() { return new StringBuffer(name).append("=").append(values).append(readOnly ? " read-only" : "").toString(); }
}
