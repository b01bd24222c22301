/*
 * Registers one role service with the OSGi framework when the bundle starts, using the interface
 * name as both service name and "ServiceName" property. Stop unregisters it, so stop must follow a
 * successful start.
 */
package com.ibm.lwc.console.activator;

import com.ibm.lwc.console.role.ILWCRoleService;
import com.ibm.lwc.console.role.LWCRoleServiceImpl;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class RoleBundleActivator implements BundleActivator
{
    private ServiceRegistration registration;
    
    public void start(BundleContext context) throws Exception
    {
        // The constructor runs init, which loads the persisted role files or creates them with
        // defaults.
        LWCRoleServiceImpl roleService = new LWCRoleServiceImpl();
        
        Properties props = new Properties();
        props.put("ServiceName", ILWCRoleService.SERVICE_NAME);
        registration = context.registerService(ILWCRoleService.SERVICE_NAME, roleService, props);
    }


    public void stop(BundleContext context) throws Exception
    {
        registration.unregister();
        registration = null;
    }
    

}
