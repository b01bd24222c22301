// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.ArrayList;
import java.util.List;

public class PreferenceSetImpl extends ArrayList {
	private String validatorClassName;
	private Class validator;

	public void add(String name, List values) { add(new PreferenceImpl(name, values)); }
	public void add(String name) { add(new PreferenceImpl(name, null)); }

	/** Loads the preferences validator class with the portlet application's loader; a class it cannot load leaves the name alone. */
	public void loadPreferenceValidator(String className, ClassLoader loader) {
		validatorClassName = className;
		try {
			validator = loader == null ? null : loader.loadClass(className);
		} catch (ClassNotFoundException e) {
			validator = null;
		}
	}

	public String toString() {
		return validatorClassName == null ? super.toString() : super.toString() + " validator " + validatorClassName + (validator == null ? " (not loaded)" : "");
	}
}
