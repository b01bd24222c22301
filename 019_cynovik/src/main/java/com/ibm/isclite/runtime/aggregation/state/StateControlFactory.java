package com.ibm.isclite.runtime.aggregation.state;

import java.util.HashMap;

/**
 * Hands out one StateControl per HTTP session id.
 */
public class StateControlFactory {
	private static final HashMap controls = new HashMap();

	public static synchronized StateControl getStateControl(String sessionId) {
		StateControl control = (StateControl) controls.get(sessionId);
		if (control == null) {
			control = new StateControl();
			controls.put(sessionId, control);
		}
		return control;
	}
}
