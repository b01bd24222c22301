package com.ibm.lwc.console.plugin;

import com.ibm.lwc.console.ui.beans.TreeRoot;

/**
 * This OSGi Service Interface is exposed to all plugins and 
 * also the User	
 * 
 */
public interface ILWCPluginManager
{
    /**
     * The name of the registered Service
     */
    public static final String SERVICE_NAME = "com.ibm.lwc.console.plugin.ILWCPluginManager"; 
    
    /**
     * <code>registerPlugin</code> used to register 
     * a new plugin topology has to be passed as a 
     * local file system
     * @param pth local path to the topology xml
     * @return true on success false otherwise
     */
    public boolean registerPlugin(String pth);
    
    /**
     * <code>unregisterPlugin</code> 
     * unregisters and removes from the PluginRegistry
     * @param uuid UUID of the plugin to be removed
     * @return true on success false otherwise
     */
    public boolean unregisterPlugin(String uuid);
    /**
     * <code>getPluginTree</code> retrieves the tree
     * @param <code>t</code> TreeRoot
     * @return true on success false otherwise
     */
    public boolean getPluginTree(TreeRoot t);
    
    /**
     * <code>setCurrentUser</code> the name of the current user
     * @param usr user name
     */
    public void setCurrentUser(String usr);
    
    /**
     * <code>getCurrentUser</code> name of the user who is currently logged in
     * @return currentUser
     */
    public String getCurrentUser();

}
