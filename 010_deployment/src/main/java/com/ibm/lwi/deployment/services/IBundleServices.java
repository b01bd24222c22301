/*
 * Declares deploy, undeploy, start, stop and status operations for bundles, plus the last error
 * text and a bundle list.
 */
package com.ibm.lwi.deployment.services;

import java.util.Vector;

public interface IBundleServices {	
	public long deploy(String bundle);
	public String undeploy(String bundle);
	public String start(String bundle);
	public String stop(String bundle);
	public String showstatus(String bundle);
	public String getErrorMsg();
	public Vector getBundles();
}
