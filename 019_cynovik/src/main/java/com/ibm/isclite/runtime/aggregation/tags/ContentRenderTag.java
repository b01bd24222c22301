/*
 * Writes the content of the Window placed in the request under Constants.RENDER_ELEMENT, unescaped
 * as HTML, and skips the tag body.
 */
package com.ibm.isclite.runtime.aggregation.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;

/**
 * Writes the rendered content of the window being rendered.
 */
public class ContentRenderTag extends TagSupport {
	public int doStartTag() throws JspException {
		// The content goes out raw because it is markup; with no Window in the request the cast
		// gives null and getContent throws.
		TagUtils.getInstance().write(pageContext, ((Window) pageContext.getRequest().getAttribute(Constants.RENDER_ELEMENT)).getContent());
		return SKIP_BODY;
	}
}
