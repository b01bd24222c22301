/*
 * Command-line client for plugin bundles. It parses -deploy, -undeploy, -start, -stop or -status,
 * sends them over HTTP to the bundleservices endpoint on the first configured port, and echoes the
 * response. Exit status is 1 for usage or connection errors, 2 when -status returns nothing, and 3
 * when the server replies with an ALR message code. With -passive, a refused -deploy copies the
 * plugin into the install directory instead.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

class PluginUtils extends LWIUtils {
	private static int bundle_id = -99;
	private static boolean passive = false;

	public static void main(String[] args) {

		String action = null;
		String file = null;
		String id = null;
		BufferedInputStream dis = null;
		String inputLine = null;
		byte[] buffer = new byte[40960];

		// The inherited logger is created once if no earlier code has set it.
		if (JLogger == null)
			initLogger();

		try {
			
			for (int x = 0; x < args.length; x++) {

				if (args[x].equals("-passive"))
					passive = true;

				else if (args[x].equals("-status")) {
					// -status takes an optional id: "-status 12" sets id to "12", while "-status
					// -passive" leaves id null and handles -passive on the next pass.
					action = args[x];
					if (x == args.length - 1) {
					} else if (args[x + 1].charAt(0) != '-') {
						x++;
						id = args[x];
					}
				} else if (args[x].equals("-deploy") || args[x].equals("-undeploy")) {
					action = args[x];
					if (x == args.length - 1) {
						form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
						margs[0] = action;
						margs[1] = null;
						System.err.println(form.format(margs));
						System.exit(1);
					}
					x++;
					file = args[x];
				} else if (args[x].equals("-start") || args[x].equals("-stop")) {
					action = args[x];
					if (x == args.length - 1) {
						form = new MessageFormat(msgs.getString("ALR0400E_NEEDS_PARAMATER"));
						margs[0] = action;
						margs[1] = null;
						System.err.println(form.format(margs));
						System.exit(1);
					}
					x++;
					id = args[x];
				} else {
					System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER") + " " + args[x]);
					System.err.println(msgs.getString("ALR0403E_LWIPLUGIN_USAGE"));
					System.exit(1);
				}

			}

			String hostname = InetAddress.getLocalHost().getHostName();
			Vector ports = getPorts();
			int port = ((Integer) ports.elementAt(0)).intValue();

			String urlString = "http://" + hostname
					+ ":" + port + "/LWIDeploy/bundleservices?type=" + action + "&com.ibm.lwi.adminAuthPattern="
					+ LWIUtils.getAdminAuthPattern(true);

			// A file takes precedence over an id, so only one of the two goes into the query.
			if (file != null)
				urlString += "&file=" + URLEncoder.encode(file, "UTF-8");
			else if (id != null)
				urlString += "&id=" + id;

			URL url = new URL(urlString);

			setSecurityStores();
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			URLConnection connection = url.openConnection();

			try {
				dis = new BufferedInputStream(connection.getInputStream(), buffer.length);
			} catch (NumberFormatException ne) {
				ne.printStackTrace();
				System.exit(1);
			} catch (ConnectException ce) {
				// The passive fallback covers only -deploy. Every other action, or a refused
				// connection without -passive, exits with status 1.
				if (!passive || !"-deploy".equals(action)) {
					System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
					System.exit(1);
				} else {
					copyPlugin(file);
					return;
				}
			} catch (FileNotFoundException fnf) {
				System.err.println(fnf);
				System.exit(1);
			}

			int read;
			boolean output = false;
			while ((read = dis.read(buffer)) != -1) {
				inputLine = new String(buffer, 0, read);
				System.out.println(inputLine);
				output = true;
				// A chunk that starts with an ALR code is a server message, so the program exits
				// with status 3 after printing it.
				if (inputLine.startsWith("ALR"))
					System.exit(3);
			}
			dis.close();

			// -status with an empty response means the plugin was not found, which exits with
			// status 2.
			if (!output && "-status".equals(action)) {
				System.err.println(msgs.getString("ALR0408E_CANNOT_FIND_PLUGIN"));
				System.exit(2);
			}

		} catch (MalformedURLException me) {
			System.out.println("MalformedURLException: " + me);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Copies the source into plugins/<last path element> under the install directory. For example,
	 * "/tmp/a.b_1.0" becomes plugins/a.b_1.0.
	 */
	public static void copyPlugin(String file) {
		File src = new File(file);
		File dest = new File(DEFAULT_INSTALL_DIR + sep + "plugins" + sep + src.getName());

		if (src.exists()) {
			try {
				copyDirectory(src, dest);
				System.out.println("SUCCESS");
			} catch (Exception e) {
				System.err.println("Error: Failed to copy " + file + " to " + DEFAULT_INSTALL_DIR + sep + "plugins");
			}
		} else
			System.out.println("Error: Can't find " + src);
	}

}
