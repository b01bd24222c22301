// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import java.util.ArrayList;
import java.util.Iterator;

public class PortletDefinitionListImpl extends ArrayList {
	public PortletDefinitionImpl getByName(String name) {
		for (Iterator it = iterator(); it.hasNext();) {
			PortletDefinitionImpl portlet = (PortletDefinitionImpl) it.next();
			if (name.equals(portlet.getName()))
				return portlet;
		}
		return null;
	}

	String names() {
		StringBuffer names = new StringBuffer("[");
		for (Iterator it = iterator(); it.hasNext();)
			names.append(((PortletDefinitionImpl) it.next()).getName()).append(it.hasNext() ? ", " : "");
		return names.append("]").toString();
	}
}
