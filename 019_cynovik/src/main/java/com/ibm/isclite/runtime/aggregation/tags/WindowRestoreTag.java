package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Shows its body (the restore button) unless the window is in normal state.
 */
public class WindowRestoreTag extends WindowTag {
	protected boolean applies(Window window) {
		return getCurrentWindowState(window) != WindowState.NORMAL;
	}
}
