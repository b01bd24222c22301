/*
 * Installs, uninstalls, starts, stops and lists OSGi bundles by numeric id, through the
 * BundleContext kept statically by LWIDeploymentActivator, so that activator must have started
 * first. Each operation except getBundles creates the shared static logger on first use. Each of
 * these operations also writes localized messages from the deployment resource bundle. Failures
 * come back as a return value (-1, a message or an empty result) rather than being thrown, where
 * the failing call sits inside a try block. The text outputs share the "id:state:name:version"
 * line built with getStateName.
 */
package com.ibm.lwi.deployment.services;

import com.ibm.lwi.deployment.LWIDeploymentActivator;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

public class BundleServicesImpl  implements IBundleServices{

	PackageAdmin packageAdminService;
	/**
	 * Static, so every instance shares it, while packageAdminService is cached per instance.
	 */
	static ServiceReference packageAdminRef;
	/**
	 * Null until initLogger runs; each operation that logs checks this first.
	 */
	public static Logger JLogger = null;
	public static final String PACKAGE_ADMIN_CLASS = "org.osgi.service.packageadmin.PackageAdmin";

	/**
	 * Only deploy and undeploy record their last exception message here; start and stop do not.
	 */
	String errMsg = null;
	public static Locale currentLocale = Locale.getDefault();

	/**
	 * Loaded once, when the class is initialised, for the default locale; a key missing from it
	 * throws MissingResourceException.
	 */
	public static ResourceBundle msgs = 
		ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment",currentLocale);

	
	/**
	 * Returns the new bundle's id, or -1 on any exception. If install succeeds but start fails,
	 * the bundle is not uninstalled here and stays installed.
	 */
	public long deploy(String file) {
		long rc = -1;
		
		if (JLogger == null)
		{
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "deploy");
		MessageFormat form; Object[] args = new Object[2];
		
		form = new MessageFormat(msgs.getString("ALR0250I_DEPLOY_PLUGIN"));
		args[0] = file; args[1] = null;
		JLogger.log(Level.INFO, form.format(args));
		
		try {
			BundleContext bundlecontext =LWIDeploymentActivator.getBundleContext();
			Bundle bun = null;
			// plain paths are turned into file URLs
			if (!(file.startsWith("http") || file.startsWith("file")))
			{
				file = "file://" +  file;
			}
			bun = bundlecontext.installBundle(file);
			bun.start();
			
			// Set only after start returned, so a bundle that installed but failed to start still
			// yields -1.
			rc = bun.getBundleId();
			form = new MessageFormat(msgs.getString("ALR0251I_DEPLOY_PLUGIN_SUCCESS"));
			args[0] = file; args[1] = new Long(rc);
			JLogger.log(Level.INFO, form.format(args));
			
		}catch(Exception e){
			e.printStackTrace();
			setErrorMsg(e.getMessage());
			
			form = new MessageFormat(msgs.getString("ALR0252E_DEPLOY_PLUGIN_ERROR"));
			args[0] = file; args[1] = e.getMessage();
			JLogger.log(Level.SEVERE, form.format(args));
			rc = -1;
		}
		
		JLogger.exiting("BundleServicesImpl", "deploy");

		return rc;
	}

	/**
	 * Returns a localized message. A non-numeric id is reported in the same way as an id with no
	 * bundle.
	 */
	public String undeploy(String bundle_id) {
		
		String rc = null;
		
		if (JLogger == null)
		{
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "undeploy");
		MessageFormat form; Object[] args = new Object[2];
		
		form = new MessageFormat(msgs.getString("ALR0253I_UNDEPLOY_PLUGIN"));
		args[0] = bundle_id; args[1] = null;
		JLogger.log(Level.INFO, form.format(args));
		
		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
            long id = Long.parseLong(bundle_id);

            Bundle bundle = bundlecontext.getBundle(id);
            if (bundle == null)
            {
            	rc = (msgs.getString("ALR0262E_BUNDLE_NOT_FOUND"));
            	JLogger.log(Level.SEVERE, rc);
            }
            else
            {
            	bundle.uninstall();
            	form = new MessageFormat(msgs.getString("ALR0254I_UNDEPLOY_PLUGIN_SUCCESS"));
            	args[0] = bundle_id; args[1] = null;
            	rc = form.format(args);
            	JLogger.log(Level.INFO, rc);
            }
		}catch(NumberFormatException ne){
        	rc = (msgs.getString("ALR0262E_BUNDLE_NOT_FOUND"));
        	JLogger.log(Level.SEVERE, rc);
		}catch(Exception e){
			e.printStackTrace();
			setErrorMsg(e.getMessage());
			form = new MessageFormat(msgs.getString("ALR0255E_UNDEPLOY_PLUGIN_ERROR"));
        	args[0] = bundle_id; args[1] = e.getMessage();
        	JLogger.log(Level.SEVERE, form.format(args));
			// The caller gets the raw exception text, which can be null, not the formatted error
			// message.
			rc = e.getMessage();
		}
		
		JLogger.exiting("BundleServicesImpl", "undeploy");
		return rc;
	}

	/**
	 * On success it returns "id:state:name:version", with the state read after start. A missing
	 * Bundle-Name or Bundle-Version header appears as "null".
	 */
	public String start(String bundle_id) {
		String rc = null;
	
		if (JLogger == null)
		{
			initLogger();
		}
		JLogger.entering("BundleServicesImpl","start");
		MessageFormat form; Object[] args = new Object[2];
		
		form = new MessageFormat(msgs.getString("ALR0256I_START_PLUGIN"));
        args[0] = bundle_id; args[1] = null;
        JLogger.log(Level.INFO,form.format(args));
		
		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long id = Long.parseLong(bundle_id);

			Bundle bundle = bundlecontext.getBundle(id);

			if (bundle == null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(Level.SEVERE, rc);
			} else {
				bundle.start();
				Dictionary headers = bundle.getHeaders();
				
				rc = bundle.getBundleId()+":"+getStateName(bundle.getState())+":"+
					headers.get(Constants.BUNDLE_NAME)+":"+
					headers.get(Constants.BUNDLE_VERSION);
				
				form = new MessageFormat(msgs.getString("ALR0257I_START_PLUGIN_SUCCESS"));
				args[0] = bundle_id; args[1] = null;
				JLogger.log(Level.INFO,form.format(args));
			}
			
		}catch(NumberFormatException ne){
			rc = (msgs.getString("ALR0262E_BUNDLE_NOT_FOUND"));
			JLogger.log(Level.SEVERE, rc);
		}catch(Exception e){
			e.printStackTrace();
			
			form = new MessageFormat(msgs.getString("ALR0258E_START_PLUGIN_ERROR"));
			args[0] = bundle_id; args[1] = e.getMessage();
			// Here the result is the formatted error message; stop returns the raw exception text
			// instead.
			rc = form.format(args);
			JLogger.log(Level.SEVERE,rc);
		}
		
		JLogger.exiting("BundleServicesImpl","start");
		return rc;
	}

	public String stop(String bundle_id) {
		String rc = null;
		
		if (JLogger == null)
		{
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "stop");
		MessageFormat form; Object[] args = new Object[2];
		
		form = new MessageFormat(msgs.getString("ALR0259I_STOP_PLUGIN"));
        args[0] = bundle_id; args[1] = null;
        JLogger.log(Level.INFO,form.format(args));
		
		try{
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long id = Long.parseLong(bundle_id);
			Bundle bundle = bundlecontext.getBundle(id);
			if (bundle == null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(Level.SEVERE, rc);
			} else {
				// The state is read after stop returns, so it normally shows the bundle as
				// resolved rather than running.
				bundle.stop();
				Dictionary headers = bundle.getHeaders();
				
				rc = bundle.getBundleId() + ":"
						+ getStateName(bundle.getState()) + ":"
						+ headers.get(Constants.BUNDLE_NAME) + ":"
						+ headers.get(Constants.BUNDLE_VERSION);

				form = new MessageFormat(msgs.getString("ALR0260I_STOP_PLUGIN_SUCCESS"));
				args[0] = bundle_id; args[1] = null;
	            JLogger.log(Level.INFO, form.format(args));
			}

		} catch (NumberFormatException ne){
			rc = (msgs.getString("ALR0262E_BUNDLE_NOT_FOUND"));
			JLogger.log(Level.SEVERE, rc);
		}catch(Exception e){
			e.printStackTrace();
			// Raw exception message returned to the caller, possibly null.
			rc = e.getMessage();
			form = new MessageFormat(msgs.getString("ALR0261E_START_PLUGIN_ERROR"));
        	args[0] = bundle_id; args[1] = rc;
        	JLogger.log(Level.SEVERE, form.format(args));
		}
		JLogger.exiting("BundleServicesImpl","stop");
		return rc;
	}

	/**
	 * A null id lists every bundle. A numeric id lists at most the one matching bundle, and an id
	 * with no match gives an empty string. Each line ends in "\n".
	 */
	public String showstatus(String id) {
		
		if (JLogger == null)
		{
			initLogger(); 
		}
		
		JLogger.entering("BundleServicesImpl", "showstatus");
		
		BundleContext bc = LWIDeploymentActivator.getBundleContext();

		Bundle[] bundles = bc.getBundles();
		java.lang.String status = new java.lang.String();
		// The lookup is retried on each call until PackageAdmin is found, then kept in the
		// instance field.
		if (packageAdminService == null) {
			packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
			if (packageAdminRef != null) {
				packageAdminService =
                    (PackageAdmin)bc.getService(packageAdminRef);
			}
		}
		
		// a negative id lists every bundle
		long lid;
        if (id != null)
        {
        	// Parses as decimal: "7" selects bundle 7, while "-1" makes lid negative and so lists
        	// every bundle.
        	try {lid = new Long(id).longValue();
        	}catch (NumberFormatException ne)
        	{
        		java.lang.String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
            	JLogger.log(Level.SEVERE, msg);
            	return msg;
        	}
        }
        else{
        	lid = -1;
        }
		
		// All bundles are scanned even when one id is asked for; the test admits a bundle if its
		// id matches or lid is negative.
		for (int i = 0; i < bundles.length; i++) {
			int index = 0;
			Dictionary headers = bundles[i].getHeaders();
			if (lid == bundles[i].getBundleId() || lid < 0)
			{
				status = status + bundles[i].getBundleId() + ":"+ getStateName(bundles[i].getState()) + ":"+
				headers.get(Constants.BUNDLE_NAME) + ":"+ headers.get(Constants.BUNDLE_VERSION) + "\n";
			}
		}
		JLogger.exiting("BundleServicesImpl", "showstatus");
		return status;
	}

	/**
	 * Maps the five listed bundle states to localized text, with ACTIVE read from the "RUNNING"
	 * key. Any other state is returned as hex, e.g. UNINSTALLED (1) gives "1".
	 */
	private java.lang.String getStateName(int state) {
		switch (state) {
		case Bundle.INSTALLED:
			return msgs.getString("INSTALLED");
		case Bundle.RESOLVED:
			return msgs.getString("RESOLVED");
		case Bundle.STARTING:
			return msgs.getString("STARTING");
		case Bundle.STOPPING:
			return msgs.getString("STOPPING");
		case Bundle.ACTIVE:
			return msgs.getString("RUNNING");
		default:
			return Integer.toHexString(state);
		}
	}

	/**
	 * Builds one BundleObject per installed bundle, in the order getBundles returns them. Unlike
	 * the other operations, it does not initialise the logger.
	 */
	public Vector getBundles() {
		System.out.println("BundleServicesImpl: ---------------- GET BUNDLES ---------------------");
		Hashtable htableBundles = new Hashtable();
		Vector bundleVector = new Vector();

		BundleContext bc = LWIDeploymentActivator.getBundleContext();

		Bundle[] bundles = bc.getBundles();
		java.lang.String status = new java.lang.String();
		if (packageAdminService == null) {
			packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
			if (packageAdminRef != null) {
				packageAdminService = (PackageAdmin) bc.getService(packageAdminRef);
			}
		}
		for (int i = 0; i < bundles.length; i++) {
			int index = 0;
			Dictionary headers = bundles[i].getHeaders();
			BundleObject bundle = new BundleObject();
			bundle.setId(bundles[i].getBundleId());
			// The header values are cast to String; an absent header gives a null name or version.
			bundle.setName((String) headers.get(Constants.BUNDLE_NAME));
			bundle.setVersion((String) headers.get(Constants.BUNDLE_VERSION));
			bundle.setState(getStateName(bundles[i].getState()));
			
			bundleVector.addElement(bundle);
		}
		return bundleVector;
	}
	public void setErrorMsg(String err)
	{
		errMsg = err;
	}
	public String getErrorMsg(){
		return errMsg;
	}
	/**
	 * Logger.getLogger hands back the same named logger on each call, so repeated initialisation
	 * replaces JLogger with that same instance.
	 */
	public void initLogger(){
	
		try {
    		JLogger = Logger.getLogger("com.ibm.lwi");
    	}catch (Exception e)
    	{
    		System.err.println("Logger com.ibm.lwi could not be created because of exception");
    		e.toString();
    	}
		
	}
}
