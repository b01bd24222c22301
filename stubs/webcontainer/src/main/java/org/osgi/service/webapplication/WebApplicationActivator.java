/*
 * Stand-in for the web container host class org.osgi.service.webapplication.WebApplicationActivator
 * (no registry serves it). A web application bundle's activator extends it and calls
 * super.start(context): the servlets that the bundle's WEB-INF/web.xml declares are registered,
 * under the context root of the bundle's com.ibm.pvc.webcontainer.application extension (element
 * contextRoot in its plugin.xml), with the OSGi HttpService (Equinox http.jetty).
 */
package org.osgi.service.webapplication;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebApplicationActivator implements BundleActivator {

	public static final String APPLICATION_POINT = "com.ibm.pvc.webcontainer.application";

	private ServiceTracker tracker = null;

	private ServiceTracker registryTracker = null;

	// The extension registry may come up after this bundle (a bundle started from saved state at
	// launch), so the servlets are registered once the registry service is there.
	public void start(final BundleContext context) throws Exception {
		registryTracker = new ServiceTracker(context, IExtensionRegistry.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				IExtensionRegistry registry = (IExtensionRegistry) super.addingService(reference);
				if (tracker == null) {
					try {
						register(context, registry);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return registry;
			}
		};
		registryTracker.open();
	}

	private void register(BundleContext context, IExtensionRegistry registry) throws Exception {
		final Bundle bundle = context.getBundle();
		final Hashtable aliases = new Hashtable(); // alias -> servlet class name
		String contextRoot = getContextRoot(registry, bundle);

		InputStream in = bundle.getEntry("WEB-INF/web.xml").openStream();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		in.close();
		Hashtable classes = new Hashtable(); // servlet-name -> servlet-class
		NodeList servlets = doc.getElementsByTagName("servlet");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element servlet = (Element) servlets.item(i);
			classes.put(text(servlet, "servlet-name"), text(servlet, "servlet-class"));
		}
		NodeList mappings = doc.getElementsByTagName("servlet-mapping");
		for (int i = 0; i < mappings.getLength(); i++) {
			Element mapping = (Element) mappings.item(i);
			String pattern = text(mapping, "url-pattern");
			if (pattern.endsWith("/*"))
				pattern = pattern.substring(0, pattern.length() - 2);
			aliases.put(contextRoot + pattern, classes.get(text(mapping, "servlet-name")));
		}

		tracker = new ServiceTracker(context, HttpService.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpService http = (HttpService) super.addingService(reference);
				for (Enumeration e = aliases.keys(); e.hasMoreElements();) {
					String alias = (String) e.nextElement();
					try {
						Servlet servlet = (Servlet) bundle.loadClass((String) aliases.get(alias)).newInstance();
						http.registerServlet(alias, servlet, null, null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return http;
			}

			public void removedService(ServiceReference reference, Object service) {
				for (Enumeration e = aliases.keys(); e.hasMoreElements();) {
					try {
						((HttpService) service).unregister((String) e.nextElement());
					} catch (IllegalArgumentException ex) {
						// not registered
					}
				}
				super.removedService(reference, service);
			}
		};
		tracker.open();
	}

	public void stop(BundleContext context) throws Exception {
		if (tracker != null)
			tracker.close();
		tracker = null;
		registryTracker.close();
	}

	// The contextRoot value of the bundle's own extension of com.ibm.pvc.webcontainer.application.
	private static String getContextRoot(IExtensionRegistry registry, Bundle bundle) {
		IExtensionPoint point = registry.getExtensionPoint(APPLICATION_POINT);
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			if (!bundle.getSymbolicName().equals(extensions[i].getContributor().getName()))
				continue;
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				if ("contextRoot".equals(elements[j].getName()))
					return elements[j].getValue().trim();
			}
		}
		return "";
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
