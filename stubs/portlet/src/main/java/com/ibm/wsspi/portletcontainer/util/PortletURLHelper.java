// Stand-in for the portlet container host's PortletURLHelper (no registry serves it): reads the
// path segments of a portlet URL, e.g. /default/ver=1.0/mode=edit/state=maximized or .../action.
package com.ibm.wsspi.portletcontainer.util;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

import com.ibm.wsspi.portletcontainer.InvalidURLException;

public class PortletURLHelper {
	private boolean action = false;

	public PortletURLHelper(String contextPath, String portletName, String pathInfo) throws InvalidURLException {
		StringTokenizer st = new StringTokenizer(pathInfo == null ? "" : pathInfo, "/");
		while (st.hasMoreTokens()) {
			String segment = st.nextToken();
			if ("action".equals(segment)) {
				action = true;
			} else if (segment.startsWith("ver=") && !"ver=1.0".equals(segment)) {
				throw new InvalidURLException(HttpServletResponse.SC_NOT_FOUND, "Unsupported portlet API version: " + segment.substring(4));
			} else if (segment.indexOf('=') == -1 && !"default".equals(segment)) {
				throw new InvalidURLException(HttpServletResponse.SC_BAD_REQUEST, "Invalid portlet URL segment: " + segment);
			}
		}
	}

	public boolean isAction() {
		return action;
	}
}
