package com.ibm.isclite.runtime.aggregation.state;

import java.util.HashMap;

import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Window states of one HTTP session. A window starts in the state its topology gives it.
 */
public class StateControl {
	private final HashMap states = new HashMap();

	public synchronized WindowState getCurrentWindowState(Window window) {
		WindowState state = (WindowState) states.get(window.getObjectID());
		if (state == null) {
			state = window.getState();
			states.put(window.getObjectID(), state);
		}
		return state;
	}
}
