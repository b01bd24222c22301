// Stand-in for the vendor JSP runtime's WsSkipPageException (no registry serves it):
// a SkipPageException whose stack trace is logged only when tracing is on.
package com.ibm.ws.jsp.runtime;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.SkipPageException;

public class WsSkipPageException extends SkipPageException {
	private static final Logger logger = Logger.getLogger(WsSkipPageException.class.getName());

	public void printStackTraceIfTraceEnabled() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "page skipped", this);
		}
	}
}
