package com.ibm.lwc.console.activator;

import com.ibm.lwc.console.deployer.EclipseLWCPluginDeployerManager;
import com.ibm.lwc.console.deployer.ILWCPluginDeployerManager;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Bundle activator instantiated by the OSGi framework; registers the plugin deployer manager service.
 * 
 * This class also implements the ServiceListener interface so that it can respond to changes in the
 * availability of the ILWCPluginRegistry service.
 * 
 */
public class PDBundleActivator implements BundleActivator, ServiceListener {
    /** ServiceRegistration object returned from registerService(...) used to unregister the service during stop(...) **/
    private ServiceRegistration registration = null;
    private ServiceReference pluginRegReference = null;
    private BundleContext context = null;

    private void obtainRegistryReferenceObj(ServiceReference aServiceReference) {
        if (aServiceReference != null) {

            ILWCPluginRegistry prIf = (ILWCPluginRegistry) context.getService(aServiceReference);
            EclipseLWCPluginDeployerManager.setPgnReg(prIf);
        }
    }

    /**
      * Registers this activator as a service listener for the plugin registry, then creates and
      * registers the deployer manager service.
      * 
      * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
      */
    public void start(BundleContext ctx) throws Exception {
        
        //store a reference to the current context for later use
        context = ctx;
        
        //Catch all service registered/unregistered events that contain ILWCPluginRegistry
        String filter = "(objectClass=com.ibm.lwc.console.registry.ILWCPluginRegistry)";

        // Register the ServiceListener with the OSGi framework
        //Note: in this case, we are still using the Activator class implementing ServiceListener
        context.addServiceListener(this, filter);

        
        EclipseLWCPluginDeployerManager pluginDplyr = new EclipseLWCPluginDeployerManager();

        Properties props = new Properties();
        props.put("ServiceName", ILWCPluginDeployerManager.SERVICE_NAME);

        registration = context.registerService(ILWCPluginDeployerManager.SERVICE_NAME, pluginDplyr, props);
                
        //try to load the service now if it is already registered
        pluginRegReference = context.getServiceReference(com.ibm.lwc.console.registry.ILWCPluginRegistry.class.getName());
        obtainRegistryReferenceObj(pluginRegReference);


    }

    /**
     * Clean up when the bundle stops
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext aContext) throws Exception {
        //unregister the PluginDeployerManager and set it to null
        registration.unregister();
        registration = null;
        EclipseLWCPluginDeployerManager.setPgnReg(null);
    }

    /**
     * This is the service change handler; it tracks the ILWCPluginRegistry service and hands it to
     * the deployer manager.
     * 
     * @see org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent)
     */
    public void serviceChanged(ServiceEvent event) {

        int type = event.getType();
        ServiceReference sRef = event.getServiceReference();

        switch (type) {
            case ServiceEvent.MODIFIED :
                pluginRegReference = sRef;
                obtainRegistryReferenceObj(sRef);
                break;
            case ServiceEvent.REGISTERED :
                if (pluginRegReference == null) { 
                    //only do something if we don't already have a registry
                    pluginRegReference = sRef;
                    obtainRegistryReferenceObj(sRef);
                }
                break;
            case ServiceEvent.UNREGISTERING :
                //release the registry and set it to null
                pluginRegReference = null;
                EclipseLWCPluginDeployerManager.setPgnReg(null);
                break;

            default :
                break;
        }
    }

}
