/*
 * Holds the id, name, version and state of one bundle, each filled in through its own setter.
 */
package com.ibm.lwi.deployment.services;

/*
 * One installed bundle as BundleServicesImpl.getBundles lists it.
 */
public class BundleObject {

	/**
	 * A long, as OSGi bundle ids are.
	 */
	private long id;
	private String name;
	private String version;
	private String state;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setState(String state) {
		this.state = state;
	}
}
