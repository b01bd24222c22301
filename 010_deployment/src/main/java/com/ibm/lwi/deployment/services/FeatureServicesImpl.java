/*
 * Installs, lists and removes Eclipse Update Manager features on the configured sites of the local
 * installation. The public install and undeploy methods first set up the shared static logger and
 * log a localized message. They then hand off to invokeUpdateManager or undeployComponent and map
 * the boolean outcome to 1 or -1. The helpers store their latest outcome text in errMsg, which
 * callers read back through getErrorMsg to build the error log entry. The fields form, args and op
 * are overwritten by every call, so one instance serves one operation at a time, and each update
 * operation is waited on by polling its listener before changes are applied.
 */
package com.ibm.lwi.deployment.services;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.FeatureReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.OperationsManager;

public class FeatureServicesImpl implements IFeatureServices{

	/**
	 * Shared by all instances and set lazily by initLogger from the public entry points; unconfig,
	 * findFeature and getTargetSite use it without setting it up, so one of those entry points
	 * must run first.
	 */
	public static Logger JLogger= null;
	private MessageFormat form;
	/**
	 * Reusable two-slot argument array for MessageFormat; messages with a single placeholder set
	 * the second slot to null.
	 */
	private Object args[] = new Object[2];
	private IOperation op;
	public static Locale currentLocale = Locale.getDefault();
	/**
	 * Loaded once at class initialization for the default locale, so a missing bundle makes
	 * loading this class fail.
	 */
	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment", currentLocale);
		
	/**
	 * Overwritten by each install call with a system property value, so the "default" value is
	 * only seen before the first install.
	 */
	private String targetSite = "default";
	String errMsg=null;  
			
	public FeatureServicesImpl() {
	}

	/*
	 * This is the main installation method
	 */
	public long install(String file, String featureId, String version) {
		String updateSite;
		if (JLogger==null) {
			initLogger();
		}
		JLogger.entering("FeatureServicesImpl", "install");
		JLogger.log(Level.FINE,"FeatureServicesImpl.install: " + file + " version " + version);
		
		// An unset property yields "", and because every URL string ends with "", the suffix match
		// in invokeUpdateManager then picks the first configured site.
		targetSite=System.getProperty("com.ibm.osg.service.deviceagent.nativeinstall.default","");
		
	    updateSite = file;
	    
		form = new MessageFormat(msgs.getString("ALR0265I_DEPLOY_UPDATESITE"));
		args[0]=updateSite;
	    args[1]=null;
	    JLogger.log(Level.INFO, form.format(args));
	    
	    // Returns false on any failure and leaves the reason in errMsg, which the error branch
	    // below formats into the log.
	    boolean rc=invokeUpdateManager(updateSite, targetSite, featureId, version);
		
		JLogger.log(Level.FINE,"rc = "+rc);
		JLogger.exiting("FeatureServicesImpl", "install");
		
		if (!rc) {
			form = new MessageFormat(msgs.getString("ALR0266E_DEPLOY_ERROR"));
			args[0]=getErrorMsg();
			args[1]=null;
			JLogger.log(Level.SEVERE, form.format(args));			
			return -1;
		}
		JLogger.log(Level.INFO, msgs.getString("ALR0267I_DEPLOY_SUCCESS"));		
		return 1;
	}
	
	/*
	 * This is the secondary installation method, this one will install 
	 * all features in the updateSite location.
	 */
	public long install(String file) {
		String updateSite;
		if (JLogger==null) {
			initLogger();
		}
		JLogger.entering("FeatureServicesImpl", "install");
		JLogger.log(Level.FINE,"FeatureServicesImpl.install: " + file);
		
		targetSite=System.getProperty("com.ibm.osg.service.deviceagent.nativeinstall.default","");
		
	    updateSite = file;
	    
		form = new MessageFormat(msgs.getString("ALR0265I_DEPLOY_UPDATESITE"));
		args[0]=updateSite;
	    args[1]=null;
	    JLogger.log(Level.INFO, form.format(args));
	    
	    // Null feature id and version make every feature on the update site match the filters.
	    boolean rc=invokeUpdateManager(updateSite, targetSite, null, null);
		
		JLogger.log(Level.FINE,"rc = "+rc);
		JLogger.exiting("FeatureServicesImpl", "install");
		
		if (!rc) {
			form = new MessageFormat(msgs.getString("ALR0266E_DEPLOY_ERROR"));
			args[0]=getErrorMsg();
			args[1]=null;
			JLogger.log(Level.SEVERE, form.format(args));			
			return -1;
		}
		JLogger.log(Level.INFO, msgs.getString("ALR0267I_DEPLOY_SUCCESS"));		
		return 1;
	}
	
	/**
	 * Resolves the configured target site, reads the update site and builds one install operation
	 * per matching feature. It then runs them as a single batch and applies the changes. Returns
	 * true on success; otherwise returns false with the reason in errMsg, including the text of
	 * any Throwable caught at the end.
	 */
	private boolean invokeUpdateManager(String hostUpdateSite, String targetInstallSite, String featureId, String version) {
	    ILocalSite localSite;
	    ISite updateSite;
	    IInstallFeatureOperation installOps[]=null;
		boolean success = true;
		
		JLogger.log(Level.FINE,"invokeUpdateManager: targetInstallSite = "+targetInstallSite);
	    try
	    {
			localSite = SiteManager.getLocalSite();
	        IInstallConfiguration config = localSite.getCurrentConfiguration();
	        IConfiguredSite[] sites = config.getConfiguredSites();
	        IConfiguredSite targetSite = null;

	        if (targetInstallSite.startsWith("file:///")) {
		        URL urlTargetInstallSite = new URL(targetInstallSite);
		        for(int i=0;i<sites.length; i++) {
		            if(sites[i].getSite().getURL().equals(urlTargetInstallSite)) {
				        targetSite=sites[i];
				        break;
		            }
		        }
	        }
	        else {
		        for(int i=0;i<sites.length; i++) {
		            if (sites[i].getSite().getURL().toString().endsWith(targetInstallSite)) {
				        targetSite=sites[i]; 
				        break;
		            }
		        }	        	
	        }
	        
	        JLogger.log(Level.FINE,"invokeUpdateManager: new targetSite = "+targetSite);
	    	        
	        String url = null;
		    if(targetSite != null)
		    {	
		    	if (hostUpdateSite.startsWith("http:") || hostUpdateSite.startsWith("https:") || hostUpdateSite.startsWith("file:")) 
		    		url=hostUpdateSite;
		    	else
		    		url = "file:///"+hostUpdateSite;
		        updateSite = SiteManager.getSite(new URL(url), null);
	
		        IFeatureReference[] updateSiteFeatures = updateSite.getFeatureReferences();
		        
		        StringBuffer installedFeatures = new StringBuffer();
		        VersionedIdentifier vi;
		        
		        // At most one slot per feature reference on the update site; the matching ones
		        // fill the first n slots.
		        installOps = new IInstallFeatureOperation[updateSiteFeatures.length];	
		        int n = 0;
		        for (int i = 0; i < updateSiteFeatures.length; i++) {
		        	IFeature feature = updateSiteFeatures[i].getFeature(null);
		        	vi=updateSiteFeatures[i].getVersionedIdentifier();
		        	
		        	// A null featureId or version (or the version "null" the tool sends) matches any value.
		        	if (featureId!=null) {
		        		if (!vi.getIdentifier().equals(featureId)) {
		        			JLogger.log(Level.FINE,"found feature, but names dont match");
		        			continue;
		        		}
		        	}
		        	if (version!=null && !version.equals("null")) {
		        		if (!vi.getVersion().toString().equals(version)) {
		        			JLogger.log(Level.FINE,"found feature, but versions dont match");
		        			continue;
		        		}
		        	}

		        	// Builds a comma-separated id:version list of the matched features, e.g.
		        	// "a:1.0.0,b:2.0.0"; if the list is still empty after the loop, nothing
		        	// matched.
		        	if (installedFeatures.length() > 0)
		        		installedFeatures.append(',');
		        	installedFeatures.append(vi.getIdentifier()).append(':').append(vi.getVersion().toString());
		        	
		        	JLogger.log(Level.FINE,"invokeUpdateManager: Installing features: "+installedFeatures);
		        	
		        	try {
		        		vi=feature.getVersionedIdentifier();
		        		// Looks up the installed copies of this feature on the target site by id
		        		// alone; the first slot of the result is null when none is installed.
		        		IFeature oldFeature[] = findFeature(targetSite, vi.getIdentifier(), null);

		        		JLogger.log(Level.FINE,"oldFeature = "+oldFeature[0]);
		        		if (oldFeature[0]!=null) {
		        			// refuse to install unless the new version is greater than the installed one
		        			int f=(vi.getVersion().isGreaterThan(oldFeature[0].getVersionedIdentifier().getVersion()))?1:0;
		        			// Equal versions count as not newer: installed 1.0.0 and offered 1.0.0
		        			// give f=0, so the whole install stops with ALR0272E before any
		        			// operation runs.
		        			if (f==0) {
		        				setErrorMsg(msgs.getString("ALR0272E_NEWER_VERSION"));
		        				return false;
		        			}
		        		}
		        		
		        		JLogger.log(Level.FINE,"adding: targetSite="+targetSite+" feature = "+feature);
		        		// Only features that pass the filters take a slot, so n counts the matches
		        		// and never exceeds the array length.
		        		installOps[n++]=OperationsManager.getOperationFactory().createInstallOperation(targetSite, feature, null, null, null);
		        	}
		        	catch (Exception exi) {
		        		setErrorMsg(exi.getMessage());
		        		return false;
		        	}
		        }
		        
		        // Taken only when the update site lists no features at all, because the array is
		        // sized by the reference count.
		        if (installOps.length==0) {
		        	setErrorMsg(msgs.getString("INVALID_UPDATE_SITE"));
		        	return false;
		        }
		        
		        // Reached when the site has features but none passed the id and version filters;
		        // the message names featureId, or featureId_version when a version was given, e.g.
		        // "abc_1.0.0".
		        if (installedFeatures.length() == 0) {
		        	form = new MessageFormat(msgs.getString("FEATURE_NOT_FOUND"));
		        	if (version == null || version.equals("null")) {
					    args[0]=featureId;
					    args[1]=null;
				    }
				    else {
				    	args[0]=featureId+"_"+version;
					    args[1]=null;				    	
				    }		    
				    JLogger.log(Level.INFO, form.format(args));
				    setErrorMsg(form.format(args));
		        	return false;
		        }
		        // Trims the array to its n filled slots so the batch receives no empty entries.
		        IInstallFeatureOperation ops[] = new IInstallFeatureOperation[n];
		        System.arraycopy(installOps, 0, ops, 0, n);
		        op=OperationsManager.getOperationFactory().createBatchInstallOperation(ops);		        
		        
		        boolean result = true;
		        try {
					ProgressMonitor pm = new ProgressMonitor();
					OperationListener ol=new OperationListener();
				    // The loop below blocks until the listener reports completion, checking every
				    // 100 ms; success is decided by exceptions, not by this result.
				    result = op.execute(pm, ol);
					
					while(!ol.amIDone())
						Thread.sleep(100);
				}
				catch (InvocationTargetException ie) {
					// Reports the wrapped cause's message rather than the wrapper's.
					setErrorMsg(ie.getCause().getMessage());
					return false;
				}
				catch (Exception ex) {
					setErrorMsg(ex.getMessage());
					return false;
					
				}

				// Changes are applied only after the batch has finished, and a failed run returns
				// before this point.
				OperationsManager.applyChangesNow();
		        
		        installedFeatures.toString();
		        setErrorMsg(msgs.getString("SUCCESS"));
		    }
		    else		    	
		    {	
		    	// The configured site could not be resolved from targetInstallSite, and the
		    	// message names that value.
		    	form = new MessageFormat(msgs.getString("SITE_NOT_FOUND"));
			    args[0]=targetInstallSite;
			    args[1]=null;
			    JLogger.log(Level.SEVERE, form.format(args));
			    setErrorMsg(form.format(args));
			    success = false;
		    }
		    
	    }
	    catch(Throwable t) {
	    	success = false;
	    	t.printStackTrace();
	    	setErrorMsg(t.getMessage());
	    }
	    
	    return success;
	}
	
	/**
	 * Runs an unconfigure operation for one feature on the given site, waits for its listener and
	 * applies the changes. Returns the execute result, or false with errMsg set if anything
	 * throws.
	 */
	public boolean unconfig(IConfiguredSite targetSite, IFeature featureId) {
		 JLogger.entering("FeatureServiceImpl", "unconfig");
		 JLogger.log(Level.FINE, "targetSite = "+targetSite);
		 JLogger.log(Level.FINE, "featureId = "+featureId);
		 boolean result = true;
			
		 op = OperationsManager.getOperationFactory().createUnconfigOperation(targetSite, featureId);
		 try {
		     OperationListener ol = new OperationListener();
	         // No progress monitor is passed here, unlike the install path.
	         result = op.execute(null, ol);
	         
	         while(!ol.amIDone())
	         	Thread.sleep(100);
	             
	         OperationsManager.applyChangesNow();

		 }
		 catch (Exception ex) {
		     setErrorMsg(ex.getMessage());
			 ex.printStackTrace();
			 JLogger.log(Level.SEVERE, ex.getMessage());
		     return false;
		 }
		 JLogger.exiting("FeatureServiceImpl", "unconfig");
			
		 return result;
	 }

	/**
	 * Returns the features on targetSite whose id equals uuid. With a null version it collects
	 * every match; with a version it stops at the first exact version-string match. The array is
	 * never empty: when nothing matches, or reading the site throws, it holds one null element,
	 * which callers test through index 0.
	 */
	public IFeature[] findFeature(IConfiguredSite targetSite, String uuid, String version) {
		 IFeature tmpArray[] = new IFeature[20];
		 IFeature featArray[];
		 boolean found=false;
		 int count=0;
		 
		 JLogger.entering("featureServicesImpl", "findFeature");
		 JLogger.log(Level.FINE, "findFeature: targetSite = "+targetSite);
		 JLogger.log(Level.FINE, "findFeature: featureId = "+uuid);
		 JLogger.log(Level.FINE, "findFeature: version = "+version);
		 tmpArray[0]=null;

		 try {		    		 
			 ISite st = targetSite.getSite();
			 org.eclipse.update.core.IFeatureReference featRef[] = st.getFeatureReferences();
			 VersionedIdentifier vi;
			 for (int i=0; i<featRef.length; i++) {
				 IFeatureReference ftRef = featRef[i];
				 IFeature ft = ftRef.getFeature(null);
				 vi = ft.getVersionedIdentifier();
				 
				 JLogger.log(Level.FINE, "feature: "+vi.getIdentifier());
				 
				 if (vi.getIdentifier().equals(uuid)) {
					 if (version==null) {
						 tmpArray[count++]=ft;
					 }
					 else if (version!=null && vi.getVersion().toString().equals(version)) {
						 tmpArray[count++]=ft;
						 JLogger.log(Level.FINE, "FOUND the feature ");
						 break;
					 }
				 }
			 }
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		 if (count>0)
			 featArray=new IFeature[count];
		 else {
			 featArray=new IFeature[1];
			 featArray[0]=null;
		 }
			 
		 for (int x=0; x<count; x++) {
			 featArray[x]=tmpArray[x];
		 }
		 
		 JLogger.exiting("FeatureServicesImpl", "findFeature");
		 return featArray;
	}

	/*
	 * This undeploy method calls undeployComponent internally with the given version;
	 * a null version tells undeployComponent() to undeploy any features matching the
	 * first parm in the List of features.
	 */
	public long undeploy(String uuid, String version) {
		if (JLogger==null) {
			initLogger();
		}
		JLogger.entering("FeatureServicesImpl", "undeploy");
	    
		form = new MessageFormat(msgs.getString("ALR0269I_UNDEPLOY_FEATURE_VERSION"));
		args[0]=uuid;
	    args[1]=version;
	    JLogger.log(Level.INFO, form.format(args));
	    JLogger.log(Level.INFO, "uuid = "+uuid+", version = "+version);
	    	    
		// A null id is refused with -1 after the request has been logged, and errMsg is left
		// unchanged.
		if (uuid==null) {
			return -1;
		}
		
		// A null version undeploys every installed version of uuid on the first site that holds
		// it.
		boolean rc=undeployComponent(uuid, version);
		JLogger.exiting("FeatureServicesImpl", "undeploy");				
		
		if (!rc) {
			form = new MessageFormat(msgs.getString("ALR0270E_UNDEPLOY_ERROR"));
			args[0]=getErrorMsg();
			args[1]=null;
			JLogger.log(Level.SEVERE, form.format(args));
			return -1;
		}
		JLogger.log(Level.INFO, msgs.getString("ALR0271I_UNDEPLOY_SUCCESS"));
		return 1;
	}
	
	public long undeploy(String uuid) {
		if (JLogger==null) {
			initLogger();
		}
		JLogger.entering("FeatureServicesImpl", "undeploy");
	    
		form = new MessageFormat(msgs.getString("ALR0268I_UNDEPLOY_FEATURE"));
		args[0]=uuid;
	    args[1]=null;
	    JLogger.log(Level.INFO, form.format(args));
	    	    
		if (uuid==null) {
			return -1;
		}
		
		boolean rc=undeployComponent(uuid, null);
		
		if (!rc) {
			form = new MessageFormat(msgs.getString("ALR0270E_UNDEPLOY_ERROR"));
			args[0]=getErrorMsg();
			args[1]=null;
			JLogger.log(Level.SEVERE, form.format(args));
			return -1;
		}
		JLogger.log(Level.INFO, msgs.getString("ALR0271I_UNDEPLOY_SUCCESS"));
		return 1;
	}
	
	/**
	 * Searches the configured sites in order and stops at the first one where findFeature finds
	 * uuid (and version, when given). Each match there is unconfigured and then uninstalled,
	 * waiting on the listener every 100 ms, and changes are applied once at the end. Returns true
	 * with errMsg set to "SUCCESS", or false with errMsg set to the not-found message or the
	 * exception text.
	 */
	public boolean undeployComponent(String uuid, String version) {
		boolean undeployISCComponentSuccess=false;
		boolean found = false;
		IConfiguredSite targetSite=null;
		boolean removeOperationSuccess=true;
		IFeature ft = null;
		IFeatureReference[] featRef = null;
		boolean result = true;
		IFeature[] ftArray= null;
		try {
			// find the feature in all sites
	        ILocalSite localSite = SiteManager.getLocalSite();
	        IInstallConfiguration config = localSite.getCurrentConfiguration();
	        IConfiguredSite[] sites = config.getConfiguredSites();
	        
	        for (int y=0; y<sites.length; y++) {
		        targetSite = getTargetSite(sites[y].getSite().getURL().toString() );
				ISite st = targetSite.getSite();
				featRef = st.getFeatureReferences();
				
				ftArray = findFeature(targetSite, uuid, version);
				if (ftArray[0]!=null) {
					break;
				}
			}
	        // Holds the result from the last site searched, so if no site has a match, index 0 is
	        // null.
	        if (ftArray[0]==null) {
				form = new MessageFormat(msgs.getString("FEATURE_NOT_FOUND"));
				if (version!=null) {
				    args[0]=uuid+"_"+version;
				    args[1]=null;
				}
				else {
					args[0]=uuid;
				    args[1]=null;					
				}
				JLogger.log(Level.INFO, form.format(args));
				setErrorMsg(form.format(args));
        		return false;	        	
	        }
	        
			for (int i=0; i<ftArray.length; i++) {
				ft=ftArray[i];
				// Each feature is unconfigured before its uninstall operation runs on the same
				// site.
				unconfig(targetSite, ft);
				op = OperationsManager.getOperationFactory().createUninstallOperation(targetSite, ft);
				OperationListener ol = new OperationListener();
				result = op.execute(null, ol);
				              
				while(!ol.amIDone())
				   	Thread.sleep(100);
			}   
			OperationsManager.applyChangesNow();

			undeployISCComponentSuccess=true;
			found = true;

			setErrorMsg("SUCCESS");
			return undeployISCComponentSuccess;
		}
		catch(Exception e) {
			setErrorMsg(e.getLocalizedMessage());
		}
		return undeployISCComponentSuccess;
	}


	private IConfiguredSite getTargetSite(String site) {

		JLogger.entering("FeatureInstallImpl", "getTargetSite");
		IConfiguredSite targetSite=null;
		String targetInstallSite=null;

		targetInstallSite = site;
	    
		JLogger.log(Level.FINE,"targetInstallSite = "+targetInstallSite);
		
	    try
	    {
			ILocalSite localSite = SiteManager.getLocalSite();
			IInstallConfiguration config = localSite.getCurrentConfiguration();
			IConfiguredSite[] sites = config.getConfiguredSites();
			
			if (targetInstallSite.startsWith("file:///")) {
			    URL urlTargetInstallSite = new URL(targetInstallSite);
			  
			    for(int i=0;i<sites.length; i++) {
			    	JLogger.log(Level.FINE,"Found configured site: "+sites[i].getSite().getURL().toString());
			        if (sites[i].getSite().getURL().equals(urlTargetInstallSite)) {
			            targetSite=sites[i];
			            break;
			        }
			    }
			}
			else {
			    for(int i=0;i<sites.length; i++) {
			    	JLogger.log(Level.FINE,"Found configured site: "+sites[i].getSite().getURL().toString());
			        if (sites[i].getSite().getURL().toString().endsWith(targetInstallSite)) {
			            targetSite=sites[i];
			            break;
			        }
			    }				
			}
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    	setErrorMsg(ex.getLocalizedMessage());
	    }
		return targetSite;
	
	}

	/**
	 * Lists feature references from all configured sites, skipping any versioned identifier
	 * already seen, so the first site holding a given id and version wins. If the configuration
	 * cannot be read, the result is an empty array with errMsg set. An exception while reading one
	 * site skips the rest of that site's references.
	 */
	public  IFeatureReference[] getFeatures() {
		IConfiguredSite targetSite = null;
		Vector features=new Vector();
		Vector tmpFeatures = new Vector();
		IFeatureReference featRef[] = null;
		IConfiguredSite sites[] = null;
		
		if (JLogger==null) {
			initLogger();
		}		
		JLogger.entering("FeatureServicesImpl", "getFeatures");
		
		try {
			ILocalSite localSite = SiteManager.getLocalSite();
			IInstallConfiguration config = localSite.getCurrentConfiguration();
			sites = config.getConfiguredSites();	
		}
		catch (Exception e) {
			setErrorMsg(e.getLocalizedMessage());
			sites = new IConfiguredSite[0];
		}
		 
		JLogger.log(Level.FINE,"LWI: number of configuration sites: "+sites.length);
        
        for (int x=0; x<sites.length; x++) {
        	targetSite = sites[x];
			ISite st = targetSite.getSite();
			featRef = st.getFeatureReferences();         

			 try {
				 JLogger.log(Level.FINE, x+": "+st.getURL());
				 
				 for (int i=0; i<featRef.length; i++) {
				 	 IFeatureReference ftRef = featRef[i];
					 IFeature ft = ftRef.getFeature(null);
				     
				     // Deduplicates by versioned identifier, that is id plus version, so two
				     // versions of one feature are both kept.
				     if (!tmpFeatures.contains(featRef[i].getVersionedIdentifier())) { 
				     	 tmpFeatures.add(featRef[i].getVersionedIdentifier());
				     	 features.add(featRef[i]);
						 JLogger.log(Level.FINE, "\tadding "+featRef[i]);
				     }	     
				 }
			 }
			 catch (Exception e) {setErrorMsg(e.getLocalizedMessage());}
        }
       
        try {
        	IFeatureReference b[]=new IFeatureReference[features.size()];
            featRef=new org.eclipse.update.core.IFeatureReference[features.size()];

	        for (int z=0; z<features.size(); z++){
	        	featRef[z]=(FeatureReference)features.elementAt(z);        	
	        }
		    return featRef;
        }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }

	    return featRef;
	}

	/**
	 * Keeps only the most recent message; each operation overwrites it.
	 */
	public void setErrorMsg(String err) {
		errMsg=err;
	}
	
	public String getErrorMsg() {
		return errMsg;
	}

	/**
	 * Binds the shared logger named "com.ibm.lwi"; if that throws, a notice goes to stderr and
	 * JLogger stays null.
	 */
	public void initLogger() {
		try
		{
			JLogger = Logger.getLogger("com.ibm.lwi");
		}
		catch (Exception e)
		{
			System.err.println("Logger com.ibm.lwi could not be created because of exception");
			e.toString();
		}
	}
}
