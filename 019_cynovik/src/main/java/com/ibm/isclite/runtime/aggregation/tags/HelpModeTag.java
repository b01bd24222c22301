package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;

/**
 * Shows its body (the help button) when the window supports help mode and is not in it.
 */
public class HelpModeTag extends WindowTag {
	protected boolean applies(Window window) {
		return window.supportsMode(Constants.PORTLET_HELP_MODE) && !Constants.PORTLET_HELP_MODE.equals(window.getMode());
	}
}
