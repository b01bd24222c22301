/*
 * On bundle start, runs the web application activator's own start, stores the context in a static
 * field so other classes can reach it through getBundleContext, and registers one bundle-services
 * and one feature-services implementation under their interface names.
 */
package com.ibm.lwi.utils;

import com.ibm.lwi.deployment.services.BundleServicesImpl;
import com.ibm.lwi.deployment.services.FeatureServicesImpl;
import com.ibm.lwi.deployment.services.IBundleServices;
import com.ibm.lwi.deployment.services.IFeatureServices;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.webapplication.WebApplicationActivator;

public class LWIUtilsActivator extends WebApplicationActivator {
	private ServiceRegistration featureServRegistration=null;
	private ServiceRegistration bundleServRegistration=null;
	/**
	 * Stays null until start has run, so getBundleContext returns null before the bundle is
	 * started.
	 */
	static BundleContext bc=null;
   
    public void start(BundleContext context)throws Exception{
        super.start(context);
        bc = context;
        bundleServRegistration=context.registerService(IBundleServices.class.getName(), new BundleServicesImpl(), null);
        featureServRegistration=context.registerService(IFeatureServices.class.getName(), new FeatureServicesImpl(), null);
    }

    public static BundleContext getBundleContext(){
        return bc;
    }
   
}
