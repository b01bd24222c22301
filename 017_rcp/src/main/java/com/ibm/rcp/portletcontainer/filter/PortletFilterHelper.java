package com.ibm.rcp.portletcontainer.filter;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helper class for the PortletFilter to support handling of specialized
 * portlet URIs
 *
 */
public class PortletFilterHelper {

	/**
	 * Constructs a portlet URI based on the current request URI and current
	 * portlet mode (i.e. http://host:port/param1/param2/restparam) where
	 * param1 is the portal context and param2 is the portlet context and restparam is
	 * any parameterized string information
	 *
	 * @param  request
	 *  the http request
	 * @param  portletMode
	 *  the portets mode
	 * @return PortletURI
	 *
	 */
	public static String assemblePortletURI(HttpServletRequest request, PortletMode portletMode) {
		String portletURI = "";
		// Only the first two segments of the request URI are kept. A URI with fewer than two
		// segments makes nextToken throw NoSuchElementException. For "/ctx/app/x" in view mode the
		// result is "/ctx/app/default/ver=1.0/mode=view".
		StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

		/** the context root */
		String contextRoot = st.nextToken();
		if (contextRoot != null) portletURI += "/".concat(contextRoot);

		/** the portlet name */
		String portletName = st.nextToken();
		if (portletName != null) portletURI += "/".concat(portletName);

		/** portlet namespace */
		portletURI += "/default";

		/** api version */
		portletURI += "/ver=1.0";

		/** the portlet mode */
		if (PortletMode.VIEW.toString().equalsIgnoreCase(portletMode.toString())) portletURI += "/mode=view";
		// A mode other than view, edit or help adds no mode segment. A null mode throws
		// NullPointerException.
		if (PortletMode.EDIT.toString().equalsIgnoreCase(portletMode.toString())) portletURI += "/mode=edit";
		if (PortletMode.HELP.toString().equalsIgnoreCase(portletMode.toString())) portletURI += "/mode=help";

		return portletURI;
	}

	/**
	 * Constructs a portlet URI based on the current request URI and current
	 * portlet mode and state (i.e. http://host:port/param1/param2/restparam) where
	 * param1 is the portal context and param2 is the portlet context and restparam is
	 * any parameterized string information
	 *
	 * @param  request
	 *  the http request
	 * @param  portletMode
	 *  the portets mode
	 * @param  windowState
	 *  the portet window state
	 * @return PortletURI
	 *
	 */
	public static String assemblePortletURI(HttpServletRequest request, String portletMode, WindowState windowState) {
		String portletURI = "";
		StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

		/** the context root */
		String contextRoot = st.nextToken();
		if (contextRoot != null) portletURI += "/".concat(contextRoot);

		/** the portlet name */
		String portletName = st.nextToken();
		if (portletName != null) portletURI += "/".concat(portletName);

		/** portlet namespace */
		portletURI += "/default";

		/** api version */
		portletURI += "/ver=1.0";

		/** the portlet mode */
		if (portletMode != null && portletMode.length() > 0) {
			if (portletMode.equalsIgnoreCase(PortletMode.VIEW.toString())) portletURI += "/mode=view";
			else if (portletMode.equalsIgnoreCase(PortletMode.EDIT.toString())) portletURI += "/mode=edit";
			else if (portletMode.equalsIgnoreCase(PortletMode.HELP.toString())) portletURI += "/mode=help";
			else portletURI += "/mode=" + portletMode;
		}

		/** the window state */
		if (windowState!=null) {
			// A null or unrecognized window state adds no state segment.
			if (WindowState.MAXIMIZED.toString().equalsIgnoreCase(windowState.toString())) portletURI += "/state=maximized";
			if (WindowState.MINIMIZED.toString().equalsIgnoreCase(windowState.toString())) portletURI += "/state=minimized";
			if (WindowState.NORMAL.toString().equalsIgnoreCase(windowState.toString())) portletURI += "/state=normal";
		}

		return portletURI;
	}

	/**
	 * Gets the branding configuration for the portlet container.
	 *
	 * @return PortletBrandingConfiguration
	 *  The portlet branding configuration
	 */
	public static PortletBrandingConfiguration getPortletBranding() {
		// Null means the branding bundle is not installed, while an empty configuration means no
		// theme was supplied.
		Bundle brandingBundle = Platform.getBundle("com.ibm.rcp.portletcontainer.branding");
		if (brandingBundle == null) return null;
		PortletBrandingConfiguration pbc = new PortletBrandingConfiguration();

		//Check for a portal theme static resource root provided by plugin extension
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rcp.portletcontainer.branding.theme");

		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();

			//Only one decoration theme may be used
			if (extensions != null && extensions.length > 1) return null;

			for (int i=0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
				for (int j=0; j < configurationElements.length; j++) {
					if ("theme".equals(configurationElements[j].getName())) {
						URL url = null;
						// Any failure while reading one theme element is swallowed. Attributes set
						// before the failure stay in the configuration.
						try {

							//Attempt to get style sheet
							String styleSheetStaticResouceRoot = configurationElements[j].getAttribute("styleSheet");
							if (styleSheetStaticResouceRoot != null) {
								// Paths are made bundle-relative with a leading slash, and a
								// setter is called only when the entry exists in the branding
								// bundle.
								if (!styleSheetStaticResouceRoot.startsWith("/")) styleSheetStaticResouceRoot = "/".concat(styleSheetStaticResouceRoot);
								url = brandingBundle.getEntry(styleSheetStaticResouceRoot);
								if (url != null) pbc.setStyleSheet(styleSheetStaticResouceRoot);
							}

							//Attempt to get maximize portlet icon
							String maxIconStaticResouceRoot = configurationElements[j].getAttribute("maximizeIcon");
							if (maxIconStaticResouceRoot != null) {
								if (!maxIconStaticResouceRoot.startsWith("/")) maxIconStaticResouceRoot = "/".concat(maxIconStaticResouceRoot);
								url = brandingBundle.getEntry(maxIconStaticResouceRoot);
								if (url != null) pbc.setMaximizeIcon(maxIconStaticResouceRoot);
							}

							//Attempt to get minimize portlet icon
							String minIconStaticResouceRoot = configurationElements[j].getAttribute("minimizeIcon");
							if (minIconStaticResouceRoot != null) {
								if (!minIconStaticResouceRoot.startsWith("/")) minIconStaticResouceRoot = "/".concat(minIconStaticResouceRoot);
								url = brandingBundle.getEntry(minIconStaticResouceRoot);
								if (url != null) pbc.setMinimizeIcon(minIconStaticResouceRoot);
							}

							//Attempt to get restore portlet icon
							String restoreIconStaticResouceRoot = configurationElements[j].getAttribute("restoreIcon");
							if (restoreIconStaticResouceRoot != null) {
								if (!restoreIconStaticResouceRoot.startsWith("/")) restoreIconStaticResouceRoot = "/".concat(restoreIconStaticResouceRoot);
								url = brandingBundle.getEntry(restoreIconStaticResouceRoot);
								if (url != null) pbc.setRestoreIcon(restoreIconStaticResouceRoot);
							}

							//Attempt to get edit portlet icon
							String editIconStaticResouceRoot = configurationElements[j].getAttribute("editIcon");
							if (editIconStaticResouceRoot != null) {
								if (!editIconStaticResouceRoot.startsWith("/")) editIconStaticResouceRoot = "/".concat(editIconStaticResouceRoot);
								url = brandingBundle.getEntry(editIconStaticResouceRoot);
								if (url != null) pbc.setEditIcon(editIconStaticResouceRoot);
							}

							//Attempt to get help portlet icon
							String helpIconStaticResouceRoot = configurationElements[j].getAttribute("helpIcon");
							if (helpIconStaticResouceRoot != null) {
								if (!helpIconStaticResouceRoot.startsWith("/")) helpIconStaticResouceRoot = "/".concat(helpIconStaticResouceRoot);
								url = brandingBundle.getEntry(helpIconStaticResouceRoot);
								if (url != null) pbc.setHelpIcon(helpIconStaticResouceRoot);
							}

							//Attempt to get title bar color
							String titleBarColor = configurationElements[j].getAttribute("titleBarColor");
							// Colors are stored as given, without any check.
							if (titleBarColor != null) pbc.setTitleBarColor(titleBarColor);

							//Attempt to get content color
							String contentColor = configurationElements[j].getAttribute("contentColor");
							if (contentColor != null) pbc.setContentColor(contentColor);

						} catch (Throwable t) {}
					}
				}
			}
		} else return pbc;
		return pbc;
	}

	/**
	 * Gets the portlet mode for the current request.
	 *
	 * @param  request
	 *  the http request
	 * @return The portlet mode
	 *
	 */
	public static String getPortletMode(HttpServletRequest request) {
		StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");
		while (st.hasMoreTokens()) {
			Object tokenObject = st.nextToken();
			if (tokenObject instanceof String) {
				String token = (String)tokenObject;
				// "mode=" may appear anywhere in a segment. Only an exact "mode=view", "mode=edit"
				// or "mode=help" segment maps to a standard mode, ignoring case. Any other match
				// returns the text after "mode=", so "xmode=foo" yields "foo".
				int i = token.indexOf("mode=");
				if (i != -1) {
					String portletMode = "/".concat(token);
					if (portletMode.equalsIgnoreCase("/mode=view")) return PortletMode.VIEW.toString();
					else if (portletMode.equalsIgnoreCase("/mode=edit")) return PortletMode.EDIT.toString();
					else if (portletMode.equalsIgnoreCase("/mode=help")) return PortletMode.HELP.toString();
					else return token.substring(i + 5);
				}
			}
		}
		// An empty string means the URI has no mode segment.
		return "";
	}

	private static PortletConfiguration portletConfig;

	/**
	 * Analyze the portet request and build a configuration based on
	 * portlet and portlet application entries in the portlet extension
	 * registries.
	 *
	 * @param  request
	 *  the http request
	 * @return PortletConfiguration
	 *
	 */
	public static synchronized PortletConfiguration analyzePortletURI(HttpServletRequest request) {
		// The result lives in a static field that the private helpers below fill in. They must run
		// only inside this call, after the field is set.
		portletConfig = null;
		try {
			// Slash, comma and backslash all split segments. Any failure returns null, including a
			// URI with fewer than two segments or a bad percent escape in the name.
			StringTokenizer tokens = new StringTokenizer(request.getRequestURI(), "/,\\");
			String contextRoot = "/".concat(tokens.nextToken());
			String portletName = tokens.nextToken();
			// The portlet name is percent-decoded as UTF-8, so "My%20Portlet" becomes "My Portlet"
			// before it is compared with portlet-name values.
			portletName = URLDecoder.decode(portletName, "UTF-8");
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IExtensionPoint webApplicationPoint = extensionRegistry.getExtensionPoint("com.ibm.pvc.webcontainer.application");
			if (webApplicationPoint != null) {
				IExtension[] extensions = webApplicationPoint.getExtensions();
				if (extensions != null) {
					for (int i=0; i<extensions.length; i++) {
						IConfigurationElement[] childConfigurationElements = extensions[i].getConfigurationElements();
						for(int j=0; j<childConfigurationElements.length; j++) {
							// The first web application whose contextRoot value equals "/" plus
							// the first URI segment wins. If none matches, null is returned.
							if("contextRoot".equals(childConfigurationElements[j].getName()) && childConfigurationElements[j].getValue().equals(contextRoot)) {
								portletConfig = new PortletConfiguration();
								portletConfig.setContextRoot(contextRoot);
								portletConfig.setPortletName(portletName);
								analyzePortletApplication(extensions[i]);
								return portletConfig;
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			return null;
		}
		return portletConfig;
	}

	private static void analyzePortletApplication(IExtension extension) {
		IConfigurationElement[] childConfigurationElements = extension.getConfigurationElements();
		for(int i=0; i<childConfigurationElements.length; i++) {
			if("portletOptions".equals(childConfigurationElements[i].getName())) {
				IConfigurationElement[] portletConfigurationElements = childConfigurationElements[i].getChildren();
				for(int j=0; j<portletConfigurationElements.length; j++) {
					if("portlet".equals(portletConfigurationElements[j].getName())) {
						IConfigurationElement[] portletElements = portletConfigurationElements[j].getChildren();
						for(int k=0; k<portletElements.length; k++) {
							// Only the first portlet whose portlet-name equals the decoded name is
							// analyzed. If none matches, the configuration keeps no modes or
							// preferences.
							if("portlet-name".equals(portletElements[k].getName()) &&
									portletConfig.getPortletName().equals(portletElements[k].getValue())) {
								analyzePortlet(portletElements);
								return;
							}
						}
					}
				}
			}
		}
	}

	private static void analyzePortlet(IConfigurationElement[] portletElements) {

		ArrayList portletModes = new ArrayList();
		HashMap portletPreferences = new HashMap();

		// A pending name or value pairs with the next opposite entry of the same preference element.
		// Names and values pair in either order, for example name=color then value=red gives
		// {color=red}. A repeated name overwrites the earlier value.
		String portletPreferenceName = null;
		String portletPreferenceValue = null;

		for (int i=0; i < portletElements.length; i++) {
			if ("supports".equals(portletElements[i].getName())) {
				IConfigurationElement[] portletMoeElements = portletElements[i].getChildren();
				for (int j=0; j < portletMoeElements.length; j++) {
					if ("portlet-mode".equals(portletMoeElements[j].getName())) portletModes.add(portletMoeElements[j].getValue());
				}
				// VIEW is always added to the supported modes, but only when a supports element
				// exists.
				if (!portletModes.contains(PortletMode.VIEW.toString())) portletModes.add(PortletMode.VIEW.toString());
			}

			if ("portlet-preferences".equals(portletElements[i].getName())) {
				IConfigurationElement[] preferencElements = portletElements[i].getChildren();
				for (int j=0; j < preferencElements.length; j++) {
					if ("preference".equals(preferencElements[j].getName())) {
						IConfigurationElement[] preferencElements2 = preferencElements[j].getChildren();
						portletPreferenceName = null;
						portletPreferenceValue = null;
						for (int k=0; k < preferencElements2.length; k++) {
							if ("name".equals(preferencElements2[k].getName())) {
								portletPreferenceName = preferencElements2[k].getValue();
								if (portletPreferenceValue != null) {
									portletPreferences.put(portletPreferenceName, portletPreferenceValue);
									portletPreferenceName = null;
									portletPreferenceValue = null;
								}
							}
							if ("value".equals(preferencElements2[k].getName())) {
								portletPreferenceValue = preferencElements2[k].getValue();
								if (portletPreferenceName != null) {
									portletPreferences.put(portletPreferenceName, portletPreferenceValue);
									portletPreferenceName = null;
									portletPreferenceValue = null;
								}
							}
						}
					}
				}
			}
		}
		portletConfig.setPortletModes(portletModes);
		portletConfig.setPortletPreferences(portletPreferences);
	}
}
