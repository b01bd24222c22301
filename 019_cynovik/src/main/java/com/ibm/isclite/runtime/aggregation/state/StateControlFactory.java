package com.ibm.isclite.runtime.aggregation.state;

import java.util.HashMap;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Hands out one StateControl per HTTP session id. As the web application's session listener it
 * drops a session's StateControl when the session ends.
 */
public class StateControlFactory implements HttpSessionListener {
	private static final HashMap controls = new HashMap();

	public static synchronized StateControl getStateControl(String sessionId) {
		StateControl control = (StateControl) controls.get(sessionId);
		if (control == null) {
			control = new StateControl();
			controls.put(sessionId, control);
		}
		return control;
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		synchronized (StateControlFactory.class) {
			controls.remove(event.getSession().getId());
		}
	}
}
