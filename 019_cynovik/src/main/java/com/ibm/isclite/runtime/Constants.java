package com.ibm.isclite.runtime;

/**
 * Values the console pages print into the mode (.wm) and window-state (.ws) parameters of their
 * links, and the session key under which aggregation leaves the message key of a pending error.
 */
public class Constants {
	public static final String PORTLET_VIEW_MODE = "view";
	public static final String PORTLET_EDIT_MODE = "edit";
	public static final String PORTLET_HELP_MODE = "help";

	public static final String WINDOW_NORMAL_STATE = "normal";
	public static final String WINDOW_MINIMIZED_STATE = "minimized";
	public static final String WINDOW_MAXIMIZED_STATE = "maximized";

	public static final String AggregationError = "com.ibm.isclite.runtime.AggregationError";

	/** Request attribute holding the Window being rendered. */
	public static final String RENDER_ELEMENT = "com.ibm.isclite.render.element";
}
