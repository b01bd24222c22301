package com.ibm.isclite.runtime.topology;

import com.ibm.isclite.runtime.Constants;

/**
 * State of a console window; its name is the value of the .ws link parameter.
 */
public final class WindowState {
	public static final WindowState NORMAL = new WindowState(Constants.WINDOW_NORMAL_STATE);
	public static final WindowState MINIMIZED = new WindowState(Constants.WINDOW_MINIMIZED_STATE);
	public static final WindowState MAXIMIZED = new WindowState(Constants.WINDOW_MAXIMIZED_STATE);

	private final String name;

	private WindowState(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
