package com.ibm.lwc.console.plugin;

import com.ibm.lwc.console.deployer.ILWCPluginDeployerManager;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;
import com.ibm.lwc.console.role.ILWCRoleService;
import com.ibm.lwc.console.ui.beans.TreeRoot;
import com.ibm.lwc.console.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class is a concrete implementation of ILWCPluginManager
 * 
 * 
 * 
 */
public class LWCPluginManagerImpl implements ILWCPluginManager
{
    /**
     * These static fields are set and cleared by PMBundleActivator as services come and go. All
     * instances share them, and each may be null at call time.
     */
    private static ILWCPluginRegistry pluginReg = null;
    
    private static ILWCPluginDeployerManager pluginDep  = null;
	private static ILWCRoleService roleService = null;
    
    private boolean extensionsProcessed = false;
    /**
     * <code>registerPlugin</code> concrete implementation
     * of ILWCPluginManager interface used to register 
     * a new plugin topology has to be passed as a 
     * local file system	
     * @param pth local path to the topology xml
     * @return true on success false otherwise
     */
    public boolean registerPlugin(String pth)
    {
        boolean success = false;
        
        // With no deployer set, nothing is deployed and false is returned.
        if(pluginDep!=null)
        {
            success = pluginDep.deployPlugin(pth);
        }
        else
        {
            Debug.println("PluginDeployerManager not set aborting !");
        }
        return success;
    }
    
    /**
     * <code>unregisterPlugin</code> concrete implementation
     * of ILWCPluginManager interface; unregistering is not
     * supported	
     * @param uuid UUID of the requested plugin
     * @return always false
     */
    public boolean unregisterPlugin(String uuid) {
        return false;
    }
    
    private void visitTree(TreeRoot t)
    {
        TreeRoot[] children = t.getChildren();
        for(int i=0;i<children.length;i++)
        {
            if(children[i]!=null)
            {
                visitTree(children[i]);
            }
        }
    }
    
    /**
     * <code>processExtns</code> discover and process extension points
     * of the lwc application.It looks for a namespace com.ibm.lwc.pluginmanagerservice 
     * and an extension point LWCApp within that namespace.All LWC bundles are is expected 
     * to have the namespace and the extension point.
     * This iterates through all extensions found to the namespace com.ibm.lwc.pluginmanagerservice
     * and an extension point LWCApp. For each bundle that has one LWCApp registered its checked
     * if the bundle(plugin) with the same name is available in the registry, if not a call is 
     * inititated to deploy the plugin
     */
    private void processExtns()
    {
        Debug.println("in processExtns");
        if(!extensionsProcessed)
        {
        IExtensionRegistry extnReg = null;
        
        try
        {
            extnReg = Platform.getExtensionRegistry();
        }catch(Exception e){
            Debug.println("error getting reg"+e);
            e.printStackTrace();
        }
        
        IExtensionPoint extnP = extnReg.getExtensionPoint("com.ibm.lwc.pluginmanagerservice","LWCApp");
        Debug.println("extnP"+extnP);
        IExtensionPoint extnPoint = extnReg.getExtensionPoint("com.ibm.lwc.pluginmanagerservice","LWCApp");

        IExtension[] extns = extnPoint.getExtensions();
        Debug.println("found "+extns.length+"extensions");

        for (int i=0; i<extns.length; i++) 
        {
        	IExtension current = extns[i];
        	// The extension's namespace serves as the bundle name both for the registry lookup and
        	// for Platform.getBundle.
        	String bundleName = current.getNamespace();
        	Debug.println("Found bundle  "+bundleName);
        	if(!pluginReg.pluginExists(bundleName))
        	{
        	   Bundle currBundle = Platform.getBundle(bundleName);
        	   // The topology is read from the FenreNix.xml entry at the contributing bundle's
        	   // root.
        	   URL urrl = currBundle.getEntry("FenreNix.xml");
        	   ILWCPluginDeployerManager pDep = getPluginDep();
        	   if(urrl == null || pDep == null)
        	   {
        	       Debug.println("Topology or PluginDeployerManager not available SKIPPING");
        	       continue;
        	   }
        	   try
        	   {
        	       InputStream topologyXMLStream = urrl.openStream();
        	       try
        	       {
        	           pDep.deployPlugin(topologyXMLStream);
        	       }
        	       finally
        	       {
        	           topologyXMLStream.close();
        	       }
        	   }catch(IOException e){
        	       e.printStackTrace();
        	   }
        	}
        	else
        	{
        	    Debug.println("This plugin is already registered SKIPPING");
        	}
            extensionsProcessed = false;
        }
        }
    }
    /**
     * <code>getPluginTree</code> concrete implementation
     * of ILWCPluginManager interface used to get the tree
     * of all registered plugins	
     * @param <code>t</code> TreeRoot
     * @return always true
     */
    public boolean getPluginTree(TreeRoot t) {
        Debug.println("Pluginmanager:getplugintree");
        if(pluginReg!=null)
        {
            
            // Extensions are scanned on each call while extensionsProcessed is false. LWCApp
            // contributors are therefore deployed when the tree is requested, and only if a
            // registry is set.
            processExtns();
            ArrayList pList = pluginReg.getPluginList();
            if(!pList.isEmpty())
            {
                t.setName("root");
                // Entry i holds the tree of plugin i in registry list order. A plugin whose root
                // role does not match still contributes an empty TreeRoot rather than null.
                TreeRoot[] childs = new TreeRoot[pList.size()];
                for(int i=0;i<pList.size();i++)
                {
                    ILWCPlugin currPug  = (ILWCPlugin)pList.get(i);
                    // Without a RoleService every plugin's tree is returned unfiltered, as for
                    // ADMINISTRATOR. The role is looked up again for each plugin.
                    String role = "ADMINISTRATOR";
                    if (roleService != null) {
                        role = roleService.getCurrentUserRole();
                    }
                    childs[i] = currPug.getNavTree(role);
                }
                t.setChildren(childs);
                return true;
            }
        }
        // When the registry is unset or empty, t is left unchanged and true is still returned.
        // Callers cannot use the result to detect an empty tree.
        return true;
    }
    
    /**
     * <u><b>Getters and Setters</b></u>
     */
    
    public static ILWCPluginRegistry getPluginReg() {
        return pluginReg;
    }
    
    /**
     * Called by PMBundleActivator; null clears the registry, and every instance sees the change.
     */
    public static void setPluginReg(ILWCPluginRegistry registry) {
        pluginReg = registry;
    }
    
    public static void setPluginDeployer(ILWCPluginDeployerManager pdIf) {
        pluginDep = pdIf;
    }
    
    public static ILWCPluginDeployerManager getPluginDep() {
        return pluginDep;
    }
    
    /**
     * <code>setCurrentUser</code> sets the current user
     * to the roleService
     * @param usr the name of the current user
     */
	public void setCurrentUser(String usr) {
		if(roleService!=null)
		{
		    roleService.setCurrentUser(usr);
		}
        else
        {
            Debug.println("roleService not set");
        }
	}

    /**
     * <code>getCurrentUser</code> get the current user
     * from the roleService
     * @return name of the current user
     */
    public String getCurrentUser() {
        // Stays null when no RoleService is set.
        String usr = null;
        if(roleService!=null)
        {
            usr = roleService.getCurrentUser();
        }
        return usr;
    }

	/**
	 * Returns the roleService.
	 * @return ILWCRoleService
	 */
	public static ILWCRoleService getRoleService() {
		return roleService;
	}

	/**
	 * Sets the roleService.
	 * @param roleService The roleService to set
	 */
	public static void setRoleService(ILWCRoleService roleService) {
		LWCPluginManagerImpl.roleService = roleService;
	}

}
