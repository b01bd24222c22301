/*
 * Holds one plugin's identifier and navigation tree, and hands out role-specific views of that
 * tree. Administrators get the stored tree itself, while any other role gets a new tree of copied
 * nodes built by filterTree. filterTree keeps a node only when it and each of its ancestors carry
 * that role, compared without regard to case. Both paths log the returned tree depth-first through
 * visitTree.
 */
package com.ibm.lwc.console.plugin;

import com.ibm.lwc.console.ui.beans.TreeRoot;
import com.ibm.lwc.console.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class implements ILWCPlugin
 * 
 * 
 */

public class LWCPluginImpl implements ILWCPlugin,Serializable{
	
	private String uuid;
	private TreeRoot treeRoot;
	
	private final String ADMINISTRATOR = "ADMINISTRATOR";
	

	/**
	 * Returns the uuid.
	 * @return String
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Sets the uuid.
	 * @param uid The uuid to set
	 */
	public void setUuid(String uid) {
		this.uuid = uid;
	}

	/**
	 * Returns the navTree.
	 * @return TreeRoot
	 */
	public TreeRoot getNavTree() {
		return treeRoot;
	}

	/**
	 * Returns the NavTree filtered to the nodes
	 * visible to the given role	
	 */
	public TreeRoot getNavTree(String roleID)
	{
	    Debug.println("in getNavTree");
	    // roleID must be non-null, and the match ignores case, so "administrator" also receives
	    // the stored tree rather than a copy.
	    if(roleID.equalsIgnoreCase(ADMINISTRATOR))
	    {
	        visitTree(treeRoot);
	        return treeRoot;
	    }
	    // Only new nodes are written by filterTree, so the stored tree is left unaltered for other
	    // roles.
	    TreeRoot filteredTreeRoot = new TreeRoot(1);
	    filterTree(treeRoot,roleID,filteredTreeRoot);
	    visitTree(filteredTreeRoot);
	    return filteredTreeRoot;
	}
	
	private void visitTree(TreeRoot tr)
	{
	    Debug.println("Name:"+tr.getName());
	    Debug.println("URL:"+tr.getUrl());
	    Debug.println("role:"+tr.getRoleID());
	    Debug.println("-------------");
	    TreeRoot[] children = tr.getChildren();
	    // Each node's children array must be non-null, and null entries are skipped.
	    for(int i=0;i<children.length;i++)
	    {
	        TreeRoot chld = children[i];
	        if(chld!=null)
	        {
	            visitTree(chld);
	        }
	    }
	}

	/**
	 * Copies only name, role and URL; filterTree sets the children separately.
	 */
	private void copyTreeRoot(TreeRoot src,TreeRoot dst)
	{
	    dst.setName(src.getName());
	    dst.setRoleID(src.getRoleID());
	    dst.setUrl(src.getUrl());
	}

	private void filterTree(TreeRoot t,String role,TreeRoot filteredTreeRoot)
	{
	    // A non-matching node is not copied, and its whole subtree is dropped. For example, with
	    // role "user", a root "USER" with children A ("User") and B ("ADMIN") yields the root's
	    // copy with only A's copy below it.
	    if (t.getRoleID() != null
	        && t.getRoleID().equalsIgnoreCase(role))
	    {
	        copyTreeRoot(t,filteredTreeRoot);
	        TreeRoot[] children = t.getChildren();
	        ArrayList temp = new ArrayList();
	        int size = 0;
	        for(int i=0;i<children.length;i++)
	        {
	            if(children[i]!=null)
	            {
	                TreeRoot chld = children[i];
	                if((chld.getRoleID()!=null && chld.getRoleID().equalsIgnoreCase(role))
	                        || role.equalsIgnoreCase(ADMINISTRATOR))
	                {
	                    TreeRoot dupChld = new TreeRoot(1);
	                    copyTreeRoot(chld,dupChld);				
	                    temp.add(dupChld);
	                    filterTree(children[i],role,dupChld);
	                }
	                else
	                {
	                     Debug.println("Node: "+chld.getName()+":failed filter skipping");
	                }
	            }
	        }
	        TreeRoot[] temp2 = new TreeRoot[temp.size()];
	        for(int i=0;i<temp.size();i++)
	        {
	            temp2[i] = (TreeRoot)temp.get(i);
	        }
	        filteredTreeRoot.setChildren(temp2);
	    }
	}

	/**
	 * Sets the navTree.
	 * @param tn The navTree to set
	 */
	public void setNavTree(TreeRoot tn) {
		treeRoot = tn;
	}

}
