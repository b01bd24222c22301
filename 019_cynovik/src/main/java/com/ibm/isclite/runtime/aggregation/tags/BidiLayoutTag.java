package com.ibm.isclite.runtime.aggregation.tags;

import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * Evaluates its body once when the user's locale (the Struts session locale, else the request's)
 * is written right to left.
 */
public class BidiLayoutTag extends TagSupport {
	private static final String RTL_LANGUAGES = " ar he iw fa ur yi ji ";

	public int doStartTag() throws JspException {
		Locale locale = TagUtils.getInstance().getUserLocale(pageContext, null);
		return RTL_LANGUAGES.indexOf(" " + locale.getLanguage() + " ") >= 0 ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
