// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.LanguageSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.ParameterSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.PreferenceSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.SecurityRoleRefSetImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletDefinitionImpl;

public class PortletDefinitionImpl {
	private String id;
	private String name;
	private String className;
	private PortletApplicationDefinitionImpl application;
	private ServletDefinitionImpl servlet;
	private ContentTypeSetImpl contentTypes = new ContentTypeSetImpl();
	private LanguageSetImpl languages;
	private DisplayNameSetImpl displayNames;
	private DescriptionSetImpl descriptions;
	private PreferenceSetImpl preferences;
	private ParameterSetImpl initParameters;
	private SecurityRoleRefSetImpl securityRoleRefs;
	private Integer expirationCache;

	public void setId(String id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setClassName(String className) { this.className = className; }
	public String getClassName() { return className; }
	public void setPortletApplicationDefinition(PortletApplicationDefinitionImpl application) { this.application = application; }
	public void setServletDefinition(ServletDefinitionImpl servlet) { this.servlet = servlet; }
	public ContentTypeSetImpl getContentTypeSet() { return contentTypes; }
	public void setLanguageSet(LanguageSetImpl languages) { this.languages = languages; }
	public void setDisplayNames(DisplayNameSetImpl displayNames) { this.displayNames = displayNames; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public void setPreferenceSet(PreferenceSetImpl preferences) { this.preferences = preferences; }
	public void setInitParameterSet(ParameterSetImpl initParameters) { this.initParameters = initParameters; }
	public void setSecurityRoleRefs(SecurityRoleRefSetImpl securityRoleRefs) { this.securityRoleRefs = securityRoleRefs; }
	public void setExpirationCache(Integer expirationCache) { this.expirationCache = expirationCache; }

	public String toString() {
		return new StringBuffer("portlet ").append(name).append(" id=").append(id).append(" class=").append(className)
			.append(" servlet=").append(servlet).append("\n    descriptions ").append(descriptions)
			.append("\n    display-names ").append(displayNames).append("\n    init-params ").append(initParameters)
			.append("\n    expiration-cache ").append(expirationCache).append("\n    supports ").append(contentTypes)
			.append("\n    languages ").append(languages).append("\n    preferences ").append(preferences)
			.append("\n    security-role-refs ").append(securityRoleRefs).toString();
	}
}
