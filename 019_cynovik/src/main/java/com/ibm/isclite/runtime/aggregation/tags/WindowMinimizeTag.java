package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Shows its body (the minimize button) unless the window is minimized.
 */
public class WindowMinimizeTag extends WindowTag {
	protected boolean applies(Window window) {
		return getCurrentWindowState(window) != WindowState.MINIMIZED;
	}
}
