package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Shows its body (the maximize button) unless the window is maximized.
 */
public class WindowMaximizeTag extends WindowTag {
	protected boolean applies(Window window) {
		return getCurrentWindowState(window) != WindowState.MAXIMIZED;
	}
}
