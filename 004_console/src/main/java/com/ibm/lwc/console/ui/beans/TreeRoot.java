package com.ibm.lwc.console.ui.beans;

import java.io.Serializable;

/**
 * One node of a console plug-in's navigation tree: name, URL and the role that may see it.
 * A new node has room for the given number of children, all null until set.
 */
public class TreeRoot implements Serializable
{
    private String name;
    private String url;
    private String roleID;
    private TreeRoot[] children;

    public TreeRoot(int size)
    {
        children = new TreeRoot[size];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public TreeRoot[] getChildren() {
        return children;
    }

    public void setChildren(TreeRoot[] children) {
        this.children = children;
    }
}
