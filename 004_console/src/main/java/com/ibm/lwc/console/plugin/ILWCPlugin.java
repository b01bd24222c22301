package com.ibm.lwc.console.plugin;

import com.ibm.lwc.console.ui.beans.TreeRoot;

import java.io.Serializable;

public interface ILWCPlugin extends Serializable{

	/**
	 * Returns the uuid.
	 * @return String
	 */
	public String getUuid();

	/**
	 * Sets the uuid.
	 * @param uuid The uuid to set
	 */
	public void setUuid(String uuid);

	/**
	 * Returns the navTree.
	 * @return TreeRoot
	 */
	public TreeRoot getNavTree();
	/**
	 * Returns the tree as seen by roleID. The implementation returns the full tree for
	 * ADMINISTRATOR, compared ignoring case.
	 */
	public TreeRoot getNavTree(String roleID);

	/**
	 * Sets the navTree.
	 * @param navTree The navTree to set
	 */
	public void setNavTree(TreeRoot navTree);
}
