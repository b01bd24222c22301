package com.ibm.lwc.console.activator;

import com.ibm.lwc.console.deployer.ILWCPluginDeployerManager;
import com.ibm.lwc.console.plugin.ILWCPluginManager;
import com.ibm.lwc.console.plugin.LWCPluginManagerImpl;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;
import com.ibm.lwc.console.role.ILWCRoleService;
import com.ibm.lwc.console.utils.Debug;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle Activator that registers the PluginManager object
 * as an OSGi service and tracks the PluginRegistry, PluginDeployer
 * and RoleService services it depends on.
 */
public class PMBundleActivator implements BundleActivator,ServiceTrackerCustomizer
{
    private ServiceRegistration registration;
    private ServiceReference pluginRegReference;
    private ServiceReference pluginDeployerReference;
	private ServiceReference roleServiceReference;
    private BundleContext context;
    protected ServiceTracker servTracker;
    
    /**
     * <code>obtainRegistryReference</code> obtains a reference
     * to the PluginRegistry 
     */
    private void obtainRegistryReference(ServiceReference serRef)
    {
        if(serRef==null)
        {
            Debug.println("PluginManager could not acquire PluginRegistry service!");
        }
        else
        {
            // The service object goes to a static setter, so every LWCPluginManagerImpl instance
            // shares the same registry.
            ILWCPluginRegistry prIf = (ILWCPluginRegistry)context.getService(serRef);
            LWCPluginManagerImpl.setPluginReg(prIf);
            Debug.println("PluginManager Bundle acquired PluginRegistry service!");
        }
    }
    
    /**
     * <code>obtainDeployerReference</code> obtains a reference
     * to the PluginDeployer
     */
    private void obtainDeployerReference(ServiceReference serRef)
    {
        if(serRef==null)
        {
            Debug.println("PluginManager could not acquire PluginDeployer service!");
        }
        else
        {
            ILWCPluginDeployerManager pdIf = (ILWCPluginDeployerManager)context.getService(serRef);
            LWCPluginManagerImpl.setPluginDeployer(pdIf);
            Debug.println("PluginManager Bundle acquired PluginDeployer service!");
        }
    }
    
    /**
     * <code>obtainRoleServiceReference</code> obtains a reference
     * to the RoleService
     */
    private void obtainRoleServiceReference(ServiceReference serRef)
    {
        if(serRef==null)
        {
            Debug.println("PluginManager could not acquire RoleService !");
        }
        else
        {
            ILWCRoleService rlIf = (ILWCRoleService)context.getService(serRef);
            LWCPluginManagerImpl.setRoleService(rlIf);
            Debug.println("PluginManager Bundle acquired RoleService !");
        }
    }
    
    /**
     * <code>start</code> Invoked when this bundle is being started.
     * @param ctx the framework context for the bundle
     * @exception Exception if an error occurs starting this bundle
     */
    public void start(BundleContext ctx) throws Exception
    {
        context = ctx;
        Debug.println("current working dir--->"+System.getProperty("user.dir"));
        String filterStr = "(objectClass=com.ibm.lwc.console.*)";
        // The filter matches every service whose objectClass starts with com.ibm.lwc.console.,
        // including the PluginManager this bundle registers below. addingService tells them apart
        // by their ServiceName property.
        Filter flt = context.createFilter(filterStr);
        // The tracker is opened before the manager is registered. Services that are already
        // present reach addingService during open(), so the static service fields of
        // LWCPluginManagerImpl can be filled before the manager is published.
        servTracker = new ServiceTracker(context,flt,this);
        servTracker.open();
        
        LWCPluginManagerImpl pluginMgr = new LWCPluginManagerImpl();
        Properties props = new Properties();
        // The ServiceName property is what this bundle's tracker dispatches on. This
        // registration's own value matches none of the three tracked names, so the tracker ignores
        // it.
        props.put("ServiceName",ILWCPluginManager.SERVICE_NAME);
        registration = context.registerService(ILWCPluginManager.SERVICE_NAME,pluginMgr,props);
        Debug.println("PluginManager bundle has registered");
    }
    
    /**
     * <code>stop</code> Invoked when the bundle is being stopped, unregisters the 
     * PluginManager object as an OSGi service.
     * @param context the framework context for the bundle
     * @exception Exception if an error occurs stopping this bundle
     */
    public void stop(BundleContext context) throws Exception
    {
        // Assumes start completed, since registration is only assigned there.
        registration.unregister();
        registration = null;
        if(context!=null && pluginRegReference!=null)
        {
            context.ungetService(pluginRegReference);
        }
        // Closing the tracker calls removedService for each tracked service, which resets the
        // static fields of LWCPluginManagerImpl.
        servTracker.close();
        Debug.println("PluginManager bundle has un-registered");
    }
    
    /**
     * <code>serviceChanged</code> <<Not Used>> 
     */
    public void serviceChanged(ServiceEvent event)
    {
        event.getType();
        event.getServiceReference();
    }

    /**
     * <code>addingService</code> called by the Servicetracker when a 
     * new service matching our criteria has been found.	
     */
    public Object addingService(ServiceReference reference)
    {
        // Every service matching the filter must carry a String ServiceName property. A value
        // matching none of the three names below is ignored.
        String serviceName = (String)reference.getProperty("ServiceName");
        if(serviceName.equals("com.ibm.lwc.console.registry.ILWCPluginRegistry"))
        {
            obtainRegistryReference(reference);
            return reference;
        }
        else if(serviceName.equals("com.ibm.lwc.console.deployer.ILWCPluginDeployerManager"))
        {
            obtainDeployerReference(reference);
            return reference;
        }
        else if(serviceName.equals("com.ibm.lwc.console.role.ILWCRoleService"))
        {
            obtainRoleServiceReference(reference);
            return reference;
        }
        return null;
    }
    
    /**
     * <code>modifiedService</code> <<Not Used>>
     */
    public void modifiedService(ServiceReference reference, Object service) {
        
    }
    
    /**
     * <code>removedService</code> called by the ServiceTracker when a 
     * service matching our criteria has been unregistered, resets the appropriate 
     * references accordingly.
     */
    public void removedService(ServiceReference reference, Object service) {
        // Dispatches on the same ServiceName values as addingService. Setting a field to null
        // makes LWCPluginManagerImpl take its unset-service paths: registerPlugin returns false,
        // getPluginTree leaves the tree untouched, and the role defaults to ADMINISTRATOR.
        String serviceName = (String)reference.getProperty("ServiceName");
        if(serviceName.equals("com.ibm.lwc.console.registry.ILWCPluginRegistry"))
        {
            System.out.println("received notification that RegistryService is unregistering");
            System.out.println("resetting the RegistryReference");
            LWCPluginManagerImpl.setPluginReg(null);
        }
        else if(serviceName.equals("com.ibm.lwc.console.deployer.ILWCPluginDeployerManager"))
        {
            System.out.println("received notification that DeployerService is unregistering");
            System.out.println("resetting the DeployerReference");
            LWCPluginManagerImpl.setPluginDeployer(null);
        }
        else if(serviceName.equals("com.ibm.lwc.console.role.ILWCRoleService"))
        {
            System.out.println("received notification that RoleService is unregistering");
            System.out.println("resetting the RoleService");
            LWCPluginManagerImpl.setRoleService(null);
        }
    }
}
