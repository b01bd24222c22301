package com.ibm.isclite.runtime.aggregation.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.aggregation.state.StateControlFactory;
import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Base of the title-bar tags: the body is evaluated once when the tag's action applies to the
 * window being rendered (request attribute Constants.RENDER_ELEMENT).
 */
public abstract class WindowTag extends TagSupport {
	public int doStartTag() throws JspException {
		return applies(getWindow()) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	protected abstract boolean applies(Window window);

	protected Window getWindow() {
		return (Window) pageContext.getRequest().getAttribute(Constants.RENDER_ELEMENT);
	}

	protected WindowState getCurrentWindowState(Window window) {
		return StateControlFactory.getStateControl(pageContext.getSession().getId()).getCurrentWindowState(window);
	}
}
