// Stand-in for the vendor JSP runtime's JspClassInformation (no registry serves it):
// what a compiled page tells about itself.
package com.ibm.ws.jsp.runtime;

public interface JspClassInformation {
	String[] getDependants();

	String getVersionInformation();

	boolean isDebugClassFile();
}
