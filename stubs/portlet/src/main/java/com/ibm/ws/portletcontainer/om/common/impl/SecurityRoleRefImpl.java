// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

public class SecurityRoleRefImpl {
	private String roleName;
	private String roleLink;
	private DescriptionSetImpl descriptions;

	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLink(String roleLink) { this.roleLink = roleLink; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() {
		return new StringBuffer("role-ref ").append(roleName).append("->").append(roleLink).append(" ").append(descriptions).toString();
	}
}
