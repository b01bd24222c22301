package com.ibm.isclite.runtime.topology;

import java.util.Arrays;
import java.util.List;

/**
 * One window of a console page: its id, title, rendered content, the portlet modes it supports,
 * the mode it is in and the state the page topology gives it.
 */
public class Window {
	private final String objectID;
	private final String title;
	private final String content;
	private final List modes;
	private final String mode;
	private final WindowState state;

	public Window(String objectID, String title, String content, String[] modes, String mode, WindowState state) {
		this.objectID = objectID;
		this.title = title;
		this.content = content;
		this.modes = Arrays.asList(modes);
		this.mode = mode;
		this.state = state;
	}

	public Object getObjectID() {
		return objectID;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public boolean supportsMode(String mode) {
		return modes.contains(mode);
	}

	public String getMode() {
		return mode;
	}

	public WindowState getState() {
		return state;
	}
}
