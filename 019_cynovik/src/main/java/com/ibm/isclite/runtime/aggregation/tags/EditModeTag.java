package com.ibm.isclite.runtime.aggregation.tags;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;

/**
 * Shows its body (the edit button) when the window supports edit mode and is not in it.
 */
public class EditModeTag extends WindowTag {
	protected boolean applies(Window window) {
		return window.supportsMode(Constants.PORTLET_EDIT_MODE) && !Constants.PORTLET_EDIT_MODE.equals(window.getMode());
	}
}
