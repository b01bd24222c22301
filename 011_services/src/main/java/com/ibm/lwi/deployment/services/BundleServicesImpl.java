/*
 * Installs, starts, stops, uninstalls and lists OSGi bundles through the BundleContext held by
 * LWIDeploymentActivator, with each outcome written to a shared java.util.logging Logger using
 * localized text from a ResourceBundle. The deploy method takes a location and returns the new
 * bundle id, or -1 on failure. The undeploy, start and stop methods take a bundle id as a decimal
 * string and return either a localized message or a colon-separated status line. The showstatus
 * and getBundles methods walk every installed bundle, and both use getStateName to turn numeric
 * states into localized names. The logger and the message bundle are static, so all instances
 * share them; each logging method creates the logger on first use.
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

/*
 * The BundleServicesImpl class is the entry point for deploying or undeploying a plugin.i.e.an OSGi bundle.
 * It uses Logger to handle debug and error reporting.
 */

public class BundleServicesImpl implements IBundleServices {

    /**
     * Needs no setup, because the logger is created lazily and the messages load when the class is
     * initialized.
     */
    public BundleServicesImpl() {

    }//BundleServicesImpl


    /* param: bundle_name location and name of the OSGi bundle (jar)
       Deploy an OSGi bundle: install and start

     */

    public long deploy(String bundle_name) {

        // Stays -1 unless both install and start succeed, so a caller can test for a negative
        // result.
        long rc = -1;

        // JLogger is static, so whichever instance calls first creates it for all instances.
        if (JLogger == null)
            initLogger();
        JLogger.entering("BundleServicesImpl", "deploy");
        // Two slots are enough because every message pattern here is formatted with at most a name
        // or id and one detail.
        MessageFormat form; Object[] args = new Object[2];

        form = new MessageFormat(msgs.getString("ALR0250I_DEPLOY_PLUGIN"));
        // form and args belong to this call, so concurrent calls do not mix their messages.
        args[0] = bundle_name;
        args[1] = null;

        JLogger.log(Level.INFO, form.format(args));
        try {
            BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
            Bundle bun = null;

			// plain paths are turned into file URLs
			if(!(bundle_name.startsWith("http") || bundle_name.startsWith("file")))
					bundle_name = new StringBuffer().append("file://").append(bundle_name).toString();

			bun = bundlecontext.installBundle(bundle_name);
           // start the bundle just installed
			bun.start();

            // This is the framework-assigned id, which callers later pass back as a string to
            // undeploy, start, stop or showstatus.
            rc = bun.getBundleId();
            form = new MessageFormat(msgs.getString("ALR0251I_DEPLOY_PLUGIN_SUCCESS"));
            args[0] = bundle_name;
            args[1] = new Long(rc);

            JLogger.log(Level.INFO, form.format(args));

        } //try
        catch (Exception e) {
            // Any failure from install or start ends here, including a start failure after install
            // succeeded; the bundle from installBundle is not removed. The formatted message is
            // stored so getErrorMsg can explain the -1.
            e.printStackTrace();
            form = new MessageFormat(msgs.getString("ALR0252E_DEPLOY_PLUGIN_ERROR"));
            args[0] = bundle_name;
            args[1] = new StringBuffer().append("\n").append(e.getMessage()).toString();

            setErrorMsg(form.format(args));
            JLogger.log(Level.SEVERE, form.format(args));
            rc=-1;
        } //catch

        JLogger.exiting("BundleServicesImpl", "deploy");
        return rc;
    } //deploy

    /* param:bundle_id: the numeric id of an installed bundle
    Undeploy an OSGi bundle: uninstall
     */
    public String undeploy(String bundle_id) {

        // Ends as the not-found message, the formatted success text, or the raw exception message,
        // which can be null.
        String rc = null;
        Bundle bundle;

        if (JLogger == null)
            initLogger();
        JLogger.entering("BundleServicesImpl", "undeploy");
        MessageFormat form; Object[] args = new Object[2];


        form = new MessageFormat(msgs.getString("ALR0253I_UNDEPLOY_PLUGIN"));
        args[0] = bundle_id;
        args[1] = null;

        JLogger.log(Level.INFO, form.format(args));

        try {
            BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
            // A non-numeric id such as "abc" throws NumberFormatException, which is reported the
            // same way as an unknown id.
            long bundleId = Long.parseLong(bundle_id);
            // Returns null when no installed bundle has this id.
            bundle =  bundlecontext.getBundle(bundleId);
            if(bundle== null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
				JLogger.log(Level.SEVERE, rc);
            }
            else {
               bundle.uninstall();
               form = new MessageFormat(msgs.getString("ALR0254I_UNDEPLOY_PLUGIN_SUCCESS"));
               args[0] = bundle_id;
               args[1] = null;
               rc = form.format(args);
					
               JLogger.log(Level.INFO, rc);
					}
		  }//try
		  catch(NumberFormatException ne)
		  {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
				JLogger.log(Level.SEVERE, rc);
		  }
       catch (Exception e) {
            e.printStackTrace();
            // Unlike deploy, this stores and returns the raw exception text rather than the
            // formatted message.
            setErrorMsg(e.getMessage());
            form = new MessageFormat(msgs.getString("ALR0255E_UNDEPLOY_PLUGIN_ERROR"));
            args[0] = bundle_id;
            args[1] = e.getMessage();
            JLogger.log(Level.SEVERE, form.format(args));
            rc = e.getMessage();
        } //catch

        JLogger.exiting("BundleServicesImpl", "undeploy");

        return rc;

    } //undeploy


    /* param:bundle_id: the numeric id of an installed bundle
     	 Start an OSGi bundle
     */
    public String start(String bundle_id) {

        // Besides a message, a successful start returns a status line in the form
        // id:state:name:version.
        String rc = null;
		Bundle bundle;
        if (JLogger == null)
            initLogger();
        JLogger.entering("BundleServicesImpl", "start");
        MessageFormat form; Object[] args = new Object[2];


        form = new MessageFormat(msgs.getString("ALR0256I_START_PLUGIN"));
        args[0] = bundle_id;
        args[1] = null;
        JLogger.log(Level.INFO, form.format(args));

        try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long bundleId = Long.parseLong(bundle_id);
			bundle =  bundlecontext.getBundle(bundleId);
			if(bundle== null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
				JLogger.log(Level.SEVERE, rc);
				}
			else {
			   bundle.start();
			   // A missing Bundle-Name or Bundle-Version header makes StringBuffer append the text
			   // "null" in that field.
			   Dictionary headers = bundle.getHeaders(); 

				// For example, bundle 12 in state 32 with name Demo and version 1.0 yields "12:"
				// followed by the localized RUNNING text, then ":Demo:1.0".
				rc= new StringBuffer().append(bundle.getBundleId()).append(":").append(getStateName(bundle.getState())).append(":")
					.append(headers.get(Constants.BUNDLE_NAME)).append(":").append(headers.get(Constants.BUNDLE_VERSION)).toString();

			   form = new MessageFormat(msgs.getString("ALR0257I_START_PLUGIN_SUCCESS"));
			   args[0] = bundle_id;
			   args[1] = null;
			   JLogger.log(Level.INFO, form.format(args));
			   }
		}//try
        catch(NumberFormatException ne)
        {
       		 rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
       		 JLogger.log(Level.SEVERE, rc);
        }
        catch (Exception e) {

            // Here the formatted error message is returned; stop's catch returns only the raw
            // exception message.
            e.printStackTrace();
            form = new MessageFormat(msgs.getString("ALR0258E_START_PLUGIN_ERROR"));
            args[0] = bundle_id;
            args[1] = e.getMessage();
            rc = form.format(args);
            JLogger.log(Level.SEVERE, rc);

        } //catch

        JLogger.exiting("BundleServicesImpl", "start");

        return rc;

    } //start

    /* param:bundle_id: the numeric id of an installed bundle
       Stop an OSGi bundle
     */
    public String stop(String bundle_id) {
        // Has no initial value because every path below assigns it before the return.
        String rc;
        if (JLogger == null)
            initLogger();
        JLogger.entering("BundleServicesImpl", "stop");
        MessageFormat form; Object[] args = new Object[2];


        form = new MessageFormat(msgs.getString("ALR0259I_STOP_PLUGIN"));
        args[0] = bundle_id;
        args[1] = null;
        JLogger.log(Level.INFO, form.format(args));

        try {
            BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
            long bundleId = Long.parseLong(bundle_id);
            Bundle bundle =  bundlecontext.getBundle(bundleId);
				   
   		    if(bundle== null) {
                rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
                JLogger.log(Level.SEVERE, rc);
                }
            else {
                // Leaves the bundle installed and resolved; the state read just after this
                // reflects the stop.
                bundle.stop();
            	Dictionary headers = bundle.getHeaders();

				rc= new StringBuffer().append(bundle.getBundleId()).append(":").append(getStateName(bundle.getState())).append(":")
					.append(headers.get(Constants.BUNDLE_NAME)).append(":").append(headers.get(Constants.BUNDLE_VERSION)).toString();
				form = new MessageFormat(msgs.getString("ALR0260I_STOP_PLUGIN_SUCCESS"));
                args[0] = bundle_id;
                args[1] = null;
                JLogger.log(Level.INFO, form.format(args));
			}
        }//try
        catch(NumberFormatException ne)
        {
            rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
            JLogger.log(Level.SEVERE, rc);
        }
        catch (Exception e) {
            e.printStackTrace();
            rc = e.getMessage();
            form = new MessageFormat(msgs.getString("ALR0261E_START_PLUGIN_ERROR"));
            args[0] = bundle_id;
            args[1] = rc;
            JLogger.log(Level.SEVERE, form.format(args));

        } //catch

        JLogger.exiting("BundleServicesImpl", "stop");

        return rc;

    } //stop

    public String showstatus(String id) {
        // Starts at -1, so a null id lists every bundle. An id that matches no bundle returns an
        // empty string.
        long lid =-1;
        if (JLogger == null)
            initLogger();

        JLogger.entering("BundleServicesImpl", "showstatus");

        BundleContext bc = LWIDeploymentActivator.getBundleContext();
        Bundle[] bundles = bc.getBundles();
        String status = new String();
       
        // The reference is cached in a static field and the service per instance; the lookup is
        // repeated only while the service is still null.
        if ( packageAdminService == null) {
        	packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
        	if (packageAdminRef != null)
        	    packageAdminService = (PackageAdmin) bc.getService(packageAdminRef);
        }
        if(id !=null)
        {
        	try{
        		lid = new Long(id).longValue();
        	}
        	catch(NumberFormatException ne)
        	{
        		 String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");;
        		 JLogger.log(Level.SEVERE, msg);
        		 // Returns before the exiting log entry, so this path logs no exit.
        		 return msg;
        	}
        } //if id
        // a negative id lists all bundles
        for (int i = 0; i < bundles.length; i++)
        {
        	int index = 0;
        	Dictionary headers = bundles[i].getHeaders();
            // Each matching bundle adds one line ending in a newline, in the order the framework
            // returned them. For example, id "0" gives one line for bundle 0.
            if(lid == bundles[i].getBundleId() || lid < 0 ) {
               	status = new  StringBuffer().append(status).append(bundles[i].getBundleId())
              					.append(":").append(getStateName(bundles[i].getState()))
                   				.append(":").append(headers.get(Constants.BUNDLE_NAME)).append(":")
                   	    		.append(headers.get(Constants.BUNDLE_VERSION)).append("\n").toString();
              
                       
            }
        }
        JLogger.exiting("BundleServicesImpl", "showstatus");
        return status;
    }
  
    /**
     * The cases are the OSGi Bundle state constants, and ACTIVE (32) is shown under the RUNNING
     * key. UNINSTALLED (1) and any other value fall to the default and come back as hex, so 1
     * gives "1".
     */
    private String getStateName(int state)
    {
        switch(state)
        {
            case 2 : return msgs.getString("INSTALLED");
            case 4 : return msgs.getString("RESOLVED");
            case 8 : return msgs.getString("STARTING");
            case 16: return msgs.getString("STOPPING");
            case 32: return msgs.getString("RUNNING");
            default: return Integer.toHexString(state);  
        }
        
    } //getstate
    
    
    /**
     * Builds one BundleObject per installed bundle, with no filtering. It never initializes or
     * uses the logger; it only prints a banner to standard output.
     */
    public Vector getBundles() {
    	System.out.println("BundleServicesImpl: ---------------- GET BUNDLES ---------------------");
        Hashtable h = new Hashtable();
        Vector bundleVector = new Vector();
        String status = new String();
        BundleContext bc = LWIDeploymentActivator.getBundleContext();
        Bundle[] bundles = bc.getBundles();
       
        if ( packageAdminService == null) {
        	packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
        	if (packageAdminRef != null) {
        	    packageAdminService = (PackageAdmin) bc.getService(packageAdminRef);
        	}
        }
        for (int i = 0; i < bundles.length; i++)
        {
        	int index = 0;
        	Dictionary headers = bundles[i].getHeaders();
        	
           	BundleObject bundle = new BundleObject();
           	bundle.setId( bundles[i].getBundleId());
           	// Header values are cast to String, and a missing header leaves the name or version
           	// null.
           	bundle.setName((String) headers.get(Constants.BUNDLE_NAME));
           	bundle.setVersion((String) headers.get(Constants.BUNDLE_VERSION));
           	bundle.setState (getStateName(bundles[i].getState()));
           	
            bundleVector.addElement(bundle);
        }
        return (bundleVector);
    }

    /**
     * Only the deploy and undeploy failure paths set this field, and a later success does not
     * clear it.
     */
    public void setErrorMsg(String err){errMsg=err;}
    public String getErrorMsg(){return errMsg;}
    /**
     * Logger.getLogger returns the same named logger on every call. If creation fails, only a line
     * goes to standard error and JLogger stays null.
     */
    public void initLogger() {
    	try {
    		JLogger =  Logger.getLogger("com.ibm.lwi");
    	} //try
    	catch (Exception e) {
    		System.err.println("Logger " + "com.ibm.lwi" + " could not be created because of exception");
    		e.toString();
    	}//catch

    }//initLogger()

    PackageAdmin packageAdminService;
    /**
     * Static and shared by all instances, while packageAdminService is kept separately in each
     * instance.
     */
    static ServiceReference packageAdminRef;

    public static Logger JLogger = null;
    public static final String PACKAGE_ADMIN_CLASS = "org.osgi.service.packageadmin.PackageAdmin";
    String errMsg = null;

    public	static Locale currentLocale = Locale.getDefault();
    /**
     * Loaded once at class initialization for the default locale. A missing bundle fails class
     * loading, and any key absent from it makes getString throw MissingResourceException.
     */
    public	static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment", currentLocale);

} //BundleServicesImpl
