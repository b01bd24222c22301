/*
 * Keeps the bundle context passed to start in a static field that getBundleContext returns; stop
 * does nothing, and before start the getter yields null.
 */
package com.ibm.pvcws.wss.internal.proxy;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class WSSActivator implements BundleActivator {

	static BundleContext _bc;
	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) {
		_bc = context;

	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) {
		
	}
	
	public static BundleContext getBundleContext(){
		return _bc;
	}

}
