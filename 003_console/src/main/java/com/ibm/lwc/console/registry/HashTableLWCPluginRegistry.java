/*
 * Keeps plugins in memory in a Hashtable keyed by uuid and writes the whole table to pluginreg.dat
 * with Java serialization after each add and after each remove of a present uuid. The constructor
 * calls loadPluginRegistry, which does not read the file but overwrites it with the current empty
 * table, so each new instance starts empty. addPlugin and removePlugin change the table first and
 * then call savePluginRegistry.
 */
package com.ibm.lwc.console.registry;

import com.ibm.lwc.console.plugin.ILWCPlugin;
import com.ibm.lwc.console.utils.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * HashTable implemenatation of a plugin registry
 */
public class HashTableLWCPluginRegistry implements ILWCPluginRegistry {

	/**
	 * Maps uuid strings to ILWCPlugin objects; as a Hashtable it throws NullPointerException for a
	 * null key or value.
	 */
	private Hashtable pluginRegistry = new Hashtable();
	/**
	 * Relative path, so the file is resolved against the process's working directory.
	 */
	private String rep_path = "pluginreg.dat";

	/* Constructor for the HashTableLWCPluginRegistry object */
	public HashTableLWCPluginRegistry() {
		loadPluginRegistry();
	}

	public boolean loadPluginRegistry() {
		boolean success = true;
		Debug.println("PluginRegistry.loadPluginRegistry");

		// Any existing registry file is replaced by the current (empty) registry
		try {
			File f = new File(this.rep_path);
			if (f.exists()) {
				f.delete();
				savePluginRegistry();
			} else {
				savePluginRegistry();
			}
		} catch (Exception e) {
		}

		return success;
	}

	public boolean savePluginRegistry() {
		boolean success = true;

		try {
			// If opening or writing fails, the result becomes false and the stack trace is
			// printed; the in-memory table is left unchanged.
			FileOutputStream fos = new FileOutputStream(this.rep_path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.pluginRegistry);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}

	public ArrayList getPluginList() {

		Debug.println("PluginRegistry:getpluginList");

		ArrayList pList = new ArrayList();
		Set keyst = this.pluginRegistry.keySet();

		Iterator keystIt = keyst.iterator();

		while (keystIt.hasNext()) {
			Object id = keystIt.next();
			Debug.println("\tkey" + id);
			ILWCPlugin pObj = (ILWCPlugin) this.pluginRegistry.get(id);
			Debug.println("\tvalue: " + pObj);
			pList.add(pObj);
		}

		return pList;

	}

	public boolean addPlugin(ILWCPlugin ip) {
		boolean success = true;

		Debug.println("PluginRegistry: addPlugin " + ip.getUuid());

		// For a uuid already present, the old entry is removed (which saves once) and then
		// replaced, so the file is written twice; the result is true either way.
		if (!this.pluginRegistry.containsKey(ip.getUuid())) {
			this.pluginRegistry.put(ip.getUuid(), ip);
			this.savePluginRegistry();
		} else {
			this.removePlugin(ip.getUuid());
			this.pluginRegistry.put(ip.getUuid(), ip);
			this.savePluginRegistry();
		}

		return success;
	}

	public boolean removePlugin(String uuid) {
		boolean success = true;

		// An unknown uuid returns false without writing the file.
		if (this.pluginRegistry.containsKey(uuid)) {
			this.pluginRegistry.remove(uuid);
			savePluginRegistry();
		} else {
			Debug.println("plugin with" + uuid + "doesn't exists");
			success = false;
		}

		return success;
	}

	public boolean updatePlugin(String uuid, ILWCPlugin ip) {
		return false;
	}

	public boolean pluginExists(String uuid) {
		Debug.println("PluginRegistry: pluginexists " + uuid);
		return this.pluginRegistry.containsKey(uuid);
	}
}
