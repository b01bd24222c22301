/*
 * Creates one HashTableLWCPluginRegistry when the bundle starts and publishes it in the OSGi
 * service registry under ILWCPluginRegistry.SERVICE_NAME, then withdraws that service when the
 * bundle stops.
 */
package com.ibm.lwc.console.activator;

import com.ibm.lwc.console.registry.HashTableLWCPluginRegistry;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;
import com.ibm.lwc.console.utils.Debug;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class PRBundleActivator implements BundleActivator {

    /**
     * Handle returned by registerService in start and used by stop to unregister; it is null
     * before start and after stop.
     */
    private ServiceRegistration registration;

    /**
     * Constructor for the PRBundleActivator object
     */
    public PRBundleActivator() {
    }

	public void start(BundleContext context) throws Exception {
		Debug.println("PluginRegistry bundle is registering");
		HashTableLWCPluginRegistry pluginReg = new HashTableLWCPluginRegistry();
		Properties props = new Properties();
		props.put("ServiceName", ILWCPluginRegistry.SERVICE_NAME);
		// The props carry a ServiceName entry equal to the interface name, which a service lookup
		// can match in a filter.
		registration = 
			context.registerService(ILWCPluginRegistry.SERVICE_NAME, pluginReg, props);
		Debug.println("PluginRegistry bundle has registered");
	}

	public void stop(BundleContext context) throws Exception {
		Debug.println("PluginRegistry bundle is un-registering");
		registration.unregister();
		registration = null;
		Debug.println("PluginRegistry bundle has un-registered");
	}

}
