// Stand-in for the portlet container host's FilterRequestHelper (no registry serves it): marks kept
// as request attributes while a portlet request passes the container's filters.
package com.ibm.wsspi.portletcontainer.util;

import javax.servlet.ServletRequest;

public class FilterRequestHelper {
	private static final String DOCUMENT = "com.ibm.wsspi.portletcontainer.document";
	private static final String REDIRECT = "com.ibm.wsspi.portletcontainer.redirect";
	private static final String DYNAMIC_TITLE = "com.ibm.wsspi.portletcontainer.dynamicTitle";

	public static boolean isDocument(ServletRequest request) {
		return request.getAttribute(DOCUMENT) != null;
	}

	public static void setDocument(ServletRequest request) {
		request.setAttribute(DOCUMENT, Boolean.TRUE);
	}

	public static void setRedirect(ServletRequest request) {
		request.setAttribute(REDIRECT, Boolean.TRUE);
	}

	/** The title the portlet gave its window while rendering (null when it gave none). */
	public static String getDynamicTitle(ServletRequest request) {
		return (String) request.getAttribute(DYNAMIC_TITLE);
	}

	public static void setDynamicTitle(ServletRequest request, String title) {
		request.setAttribute(DYNAMIC_TITLE, title);
	}
}
