package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;

/**
 * Shows its body (the back button) when the window is in a mode other than view.
 */
public class BackModeTag extends WindowTag {
	protected boolean applies(Window window) {
		return !Constants.PORTLET_VIEW_MODE.equals(window.getMode());
	}
}
