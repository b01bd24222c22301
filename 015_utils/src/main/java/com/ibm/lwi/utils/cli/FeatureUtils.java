/*
 * Command-line client for feature deployment. It parses options, builds an HTTPS request to the
 * featureservices endpoint on this host's name and secure port, and echoes the response body. It
 * uses helpers and fields inherited from LWIUtils (messages, install directory, separator, port
 * and certificate handling). When the server refuses the connection and -passive was given,
 * -deploy copies the feature into the install directory and -undeploy deletes it and its plugins
 * directly on disk.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class FeatureUtils extends LWIUtils {
	/**
	 * Set by -passive and read only when the connection is refused.
	 */
	private static boolean passive = false;

	public static void main(String[] args) {

		String action = null;
		String feature = null;
		String version = null;
		String file = null;

		try {

			// Options are processed left to right. -list stops parsing at once, so any arguments
			// after it are ignored.
			for (int x = 0; x < args.length; x++) {
				if (args[x].equals("-passive"))
					passive = true;
				else if (args[x].equals("-list")) {
					action = args[x];
					break;
				} else if (args[x].equals("-feature")) {
					// A value-taking option given as the last argument prints the needs-parameter
					// message and returns without contacting the server.
					if (x == args.length - 1) {
						form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
						margs[0] = args[x];
						margs[1] = null;
						System.err.println(form.format(margs));
						return;
					}
					x++;
					feature = args[x];
				} else if (args[x].equals("-version")) {
					if (x == args.length - 1) {
						form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
						margs[0] = args[x];
						margs[1] = null;
						System.err.println(form.format(margs));
						return;
					}
					x++;
					version = args[x];

				} else if (args[x].equals("-deploy") || args[x].equals("-undeploy")) {
					action = args[x];
					if (x == args.length - 1) {
						form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
						margs[0] = action;
						margs[1] = null;
						System.err.println(form.format(margs));
						return;
					}
					x++;
					file = args[x];
				} else {
					// An unrecognised option ends the program with status 1.
					System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER") + " " + args[x]);
					System.exit(1);
				}

			}

			String hostname = InetAddress.getLocalHost().getHostName();

			URL url;
			getPort();
			int sport = getSecurePort();
			// With a file, version and feature are also sent. String.valueOf turns an absent value
			// into the text "null", so "-deploy f.zip" alone sends version=null and feature=null.
			if (file != null)
				url = new URL("https://" + hostname + ":" + sport + "/LWIDeploy/featureservices?type=" + action
						+ "&file=" + URLEncoder.encode(file, "UTF-8") + "&version=" + URLEncoder.encode(String.valueOf(version), "UTF-8")
						+ "&feature=" + URLEncoder.encode(String.valueOf(feature), "UTF-8") + "&com.ibm.lwi.adminAuthPattern=" + getAdminAuthPattern(true));
			else
				url = new URL("https://" + hostname + ":" + sport + "/LWIDeploy/featureservices?type="
						+ action + "&com.ibm.lwi.adminAuthPattern=" + getAdminAuthPattern(true));

			// Certificate acceptance and the default hostname verifier are set up before the
			// connection is opened, so they apply to it.
			acceptCert();
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			BufferedInputStream dis = null;
			String inputLine = null;
			byte[] buffer = new byte[40960];

			try {
				// getInputStream is where the connection is actually made, so refused connections
				// and HTTP errors surface here.
				InputStream cdis = (InputStream) connection.getInputStream();
				dis = new BufferedInputStream(cdis, buffer.length);
			} catch (ConnectException ce) {
				// In passive mode -list does nothing at all. Only -deploy and -undeploy fall back
				// to local file operations.
				if (!passive)
					System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
				else {
					if ("-deploy".equals(action))
						copyFeature(file);
					if ("-undeploy".equals(action))
						deleteFeature(file);
				}
				return;
			} catch (FileNotFoundException fnf) {
				System.err.println(fnf);
				System.exit(1);
			}

			int read;
			// Prints each chunk of up to 40960 bytes as it arrives, decoded with the platform
			// charset.
			while ((read = dis.read(buffer)) != -1) {
				inputLine = new String(buffer, 0, read);
				System.out.println(inputLine);
			}
			dis.close();
		} catch (MalformedURLException me) {
			System.out.println("MalformedURLException: " + me);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Reads the feature.xml at the given path and, for each plugin element, removes
	 * plugins/<id>_<version> from the install directory, or plugins/<id> when version is empty.
	 * For example, id "a.b" with version "1.0" removes plugins/a.b_1.0. DOM getAttribute returns
	 * an empty string for a missing attribute, so the version check tests length.
	 */
	public static void deletePlugins(String feature_xml) {
		String pluginid = null;
		String version = null;
		String pluginname = null;
		File src = null;
		try {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(feature_xml));

			doc.getDocumentElement().normalize();

			NodeList listOfPlugins = doc.getElementsByTagName("plugin");

			for (int s = 0; s < listOfPlugins.getLength(); s++) {
				pluginid = null;
				version = null;
				Element pluginName = (Element) listOfPlugins.item(s);
				pluginid = pluginName.getAttribute("id");
				version = pluginName.getAttribute("version");

				if (pluginid != null) {
					pluginname = pluginid;
					if (version != null && version.length() > 0)
						pluginname = pluginname + "_" + version;

					src = new File(DEFAULT_INSTALL_DIR + sep + "plugins" + sep + pluginname);

					if (!deleteDir(src))
						System.out.println("Failed to remove " + src);
				}

			}

		} catch (Exception e) {

		}

	}

	public static void deleteFeature(String file) {
		// Plugins must be removed first, because their list comes from the feature.xml inside the
		// directory deleted next.
		deletePlugins(DEFAULT_INSTALL_DIR + sep + "features" + sep + file + sep + "feature.xml");
		File src = new File(DEFAULT_INSTALL_DIR + sep + "features" + sep + file);

		if (deleteDir(src))
			System.out.println("SUCCESS");
		else
			System.out.println("Failed to remove " + src);
	}

	/**
	 * Copies the given path into the install directory itself, not into a subfolder. Prints
	 * "SUCCESS" or an error, and never throws.
	 */
	public static void copyFeature(String file) {
		File src = new File(file);
		File dest = new File(DEFAULT_INSTALL_DIR);
		boolean exists = false;

		exists = src.exists();
		if (exists) {
			try {
				copyDirectory(src, dest);
				System.out.println("SUCCESS");
			} catch (Exception e) {
				System.err.println("Error: Failed to copy " + file + " to " + DEFAULT_INSTALL_DIR);
			}
		} else
			System.out.println("Error: Can't find " + src);
	}
}
