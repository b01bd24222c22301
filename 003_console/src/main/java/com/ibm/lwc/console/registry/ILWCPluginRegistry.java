/*
 * Declares the plugin registry contract: saving and loading the collection, listing it, and
 * adding, removing, updating or checking plugins by uuid, plus the service name.
 */
package com.ibm.lwc.console.registry;

import com.ibm.lwc.console.plugin.ILWCPlugin;

import java.util.ArrayList;

/**
 * 
 * Represents a collection of saved plugins
 */
public interface ILWCPluginRegistry {

	public static final String SERVICE_NAME = "com.ibm.lwc.console.registry.ILWCPluginRegistry";

	public boolean loadPluginRegistry();

	public boolean savePluginRegistry();

	public ArrayList getPluginList();

	public boolean addPlugin(ILWCPlugin ip);

	public boolean removePlugin(String uuid);

	public boolean updatePlugin(String uuid, ILWCPlugin ip);

	public boolean pluginExists(String uuid);
}
