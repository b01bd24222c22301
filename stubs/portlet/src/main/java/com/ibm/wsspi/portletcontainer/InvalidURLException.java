// Stand-in for the portlet container host's InvalidURLException (no registry serves it): a portlet URL
// that cannot be served, with the HTTP status code to answer it with.
package com.ibm.wsspi.portletcontainer;

import javax.servlet.ServletException;

public class InvalidURLException extends ServletException {
	private final int statusCode;

	public InvalidURLException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
