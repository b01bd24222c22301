/*
 * Looks an installed bundle up through the platform by symbolic name and starts it.
 */
package com.ibm.rcp.internal.util;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Starts installed bundles by symbolic name.
 */
public class BundleManager {

	public static void start(String symbolicName) throws BundleException {
		Bundle bundle = Platform.getBundle(symbolicName);
		// An absent bundle becomes a BundleException rather than a null dereference.
		if (bundle == null)
			throw new BundleException(symbolicName + " is not installed");
		bundle.start();
	}
}
