// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameSetImpl;

public class SecurityConstraintImpl {
	private DisplayNameSetImpl displayNames;
	private PortletCollectionImpl portletCollection;
	private UserDataConstraintImpl userDataConstraint;

	public void setDisplayNames(DisplayNameSetImpl displayNames) { this.displayNames = displayNames; }
	public void setPortletCollection(PortletCollectionImpl portletCollection) { this.portletCollection = portletCollection; }
	public void setUserDataConstraint(UserDataConstraintImpl userDataConstraint) { this.userDataConstraint = userDataConstraint; }
	public String toString() {
		return new StringBuffer("constraint ").append(displayNames).append(" portlets ").append(portletCollection).append(" ").append(userDataConstraint).toString();
	}
}
