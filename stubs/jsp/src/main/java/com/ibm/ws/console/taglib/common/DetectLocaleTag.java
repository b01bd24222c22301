// Stand-in for the vendor console taglib's DetectLocaleTag (no registry serves it): takes the
// browser's locale from the request and makes it the Struts locale of the session, which
// bean:message and the layout tags read.
package com.ibm.ws.console.taglib.common;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;

public class DetectLocaleTag extends TagSupport {
	public int doStartTag() {
		pageContext.setAttribute(Globals.LOCALE_KEY, pageContext.getRequest().getLocale(), PageContext.SESSION_SCOPE);
		return SKIP_BODY;
	}
}
