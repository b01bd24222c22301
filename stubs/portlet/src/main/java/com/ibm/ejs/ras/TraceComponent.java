// Stand-in for the host's trace component (no registry serves it): the java.util.logging logger of one class.
package com.ibm.ejs.ras;

import java.util.logging.Logger;

public class TraceComponent {
	final Logger logger;

	TraceComponent(Logger logger) {
		this.logger = logger;
	}
}
