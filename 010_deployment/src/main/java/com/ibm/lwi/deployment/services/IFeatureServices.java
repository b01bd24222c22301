/*
 * Declares feature install, undeploy and listing; FeatureServicesImpl returns 1 on success and -1
 * on failure, with the reason available from getErrorMsg.
 */
package com.ibm.lwi.deployment.services;

import org.eclipse.update.core.IFeatureReference;

public interface IFeatureServices {	
	public long install(String file);
	public long install(String file, String feature, String version);
	public long undeploy(String uuid);
	public long undeploy(String uuid, String version);
	public IFeatureReference[] getFeatures();
	public String getErrorMsg();
}
