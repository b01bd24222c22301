package com.ibm.lwc.console.deployer;

import java.io.InputStream;

/**
 * This interface is used for registration of a plugin deployer service
 * within the OSGi framework.
 */
public interface ILWCPluginDeployerManager {

    /**
     * The SERVICE_NAME is the service name that the service registry will use to reference this service
     */
    public static final String SERVICE_NAME = "com.ibm.lwc.console.deployer.ILWCPluginDeployerManager";

    /**
     * @param pkg- Takes in a string of the location of the plugin package
     * (which will be a zip file)
     */
    public boolean deployPlugin(String pkg);
  
    public boolean deployPlugin(InputStream topologyXMLInputStream);
    /**
     * @param uuid- The uuid string that identifies the plugin
     */
    public boolean undeployPlugin(String uuid);
  
  
    /**
     * Does prerequisite check for update manager on target and constraints which will prevent it from uploading correctly .
     */
    public boolean preReqCheck();
  
  
}
