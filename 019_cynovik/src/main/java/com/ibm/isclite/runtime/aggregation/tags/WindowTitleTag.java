/*
 * Writes the title of the Window placed in the request under Constants.RENDER_ELEMENT and skips
 * the tag body.
 */
package com.ibm.isclite.runtime.aggregation.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;

/**
 * Writes the title of the window being rendered, HTML-filtered.
 */
public class WindowTitleTag extends TagSupport {
	public int doStartTag() throws JspException {
		// Struts filter escapes characters such as < and &, so a title shows as text, unlike the
		// raw content that ContentRenderTag writes.
		TagUtils.getInstance().write(pageContext, TagUtils.getInstance().filter(((Window) pageContext.getRequest().getAttribute(Constants.RENDER_ELEMENT)).getTitle()));
		return SKIP_BODY;
	}
}
