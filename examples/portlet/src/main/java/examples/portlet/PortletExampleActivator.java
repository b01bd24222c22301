package examples.portlet;

import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.webapplication.WebApplicationActivator;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

/**
 * The web application bundle of the example. Its servlets are registered by the web container
 * (stand-in); beside that this plays the web container's and portlet container's other parts: it
 * tells HTTP setting listeners (the URL prefix tag) this server's address and port, and serves the
 * branding bundle's files under /portletContainerBranding.
 */
public class PortletExampleActivator extends WebApplicationActivator {
	private ServiceTracker listeners;
	private ServiceTracker http;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		listeners = new ServiceTracker(context, HttpSettingListener.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpSettingListener listener = (HttpSettingListener) super.addingService(reference);
				Hashtable settings = new Hashtable();
				settings.put("http.address", System.getProperty("org.eclipse.equinox.http.jetty.http.host", "localhost"));
				settings.put("http.port", Integer.valueOf(System.getProperty("org.osgi.service.http.port", "80")));
				listener.settingsAdded("examples.portlet.http", settings);
				return listener;
			}
		};
		listeners.open();
		http = new ServiceTracker(context, HttpService.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpService service = (HttpService) super.addingService(reference);
				try {
					service.registerResources("/portletContainerBranding", "/", new HttpContext() {
						public boolean handleSecurity(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
							return true;
						}

						public java.net.URL getResource(String name) {
							return Platform.getBundle("com.ibm.rcp.portletcontainer.branding").getEntry(name);
						}

						public String getMimeType(String name) {
							return name.endsWith(".svg") ? "image/svg+xml" : null;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return service;
			}
		};
		http.open();
	}

	public void stop(BundleContext context) throws Exception {
		http.close();
		listeners.close();
		super.stop(context);
	}
}
