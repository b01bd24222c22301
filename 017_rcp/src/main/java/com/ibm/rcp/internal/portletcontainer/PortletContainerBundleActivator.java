package com.ibm.rcp.internal.portletcontainer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the portlet container bundle: keeps its bundle context and gives the URL prefix of the
 * local HTTP server the container's pages and branding resources are served from.
 */
public class PortletContainerBundleActivator implements BundleActivator {

	private static BundleContext bundleContext = null;

	public void start(BundleContext context) throws Exception {
		bundleContext = context;
	}

	public void stop(BundleContext context) throws Exception {
		bundleContext = null;
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * @return http://&lt;host&gt;:&lt;port&gt;/ of the HTTP service (settings org.eclipse.equinox.http.jetty.http.host
	 *         and org.osgi.service.http.port)
	 */
	public static String getPortletContainerUrl() {
		return new StringBuffer("http://").append(System.getProperty("org.eclipse.equinox.http.jetty.http.host", "localhost")).append(":")
			.append(System.getProperty("org.osgi.service.http.port", "80")).append("/").toString();
	}
}
