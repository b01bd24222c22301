/*
 * Command-line client for the running server. It maps -status, -service [name] and -stop to a
 * command type, sends it over HTTP to the command endpoint on the first configured port, and
 * echoes the reply. -fullversion is answered locally from a version.properties file and always
 * exits before any request. Exit status 2 means -status found the server inactive, and 3 means the
 * reply began with ALR0273E.
 */
package com.ibm.lwi.utils.cli;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

class StopStatusUtils extends LWIUtils {
	public static void main(String[] args) {

		String action = null;
		String servicename = null;
		BufferedInputStream dis = null;
		String inputLine = null;
		byte[] buffer = new byte[40960];

		if (JLogger == null)
			initLogger();

		try {

			// When several actions are given, the last one wins.
			for (int x = 0; x < args.length; x++) {
				if (args[x].equals("-status"))
					action = "status";
				else if (args[x].equals("-service")) {
					action = "service";
					// -service takes an optional name. The next argument is used only when it does
					// not start with '-'.
					if (x == args.length - 1) {
					} else if (args[x + 1].charAt(0) != '-') {
						x++;
						servicename = args[x];
					}
				} else if (args[x].equals("-stop"))
					action = "stop";
				else if (args[x].equals("-fullversion")) {
					action = "fullversion";
					String versionFile = null;
					String sep = String.valueOf(java.io.File.separatorChar);
					try {
						String workingDir = System.getProperty("user.dir");
						
						// Resolves two levels above the working directory: from /a/b/c it reads
						// /a/version.properties.
						versionFile = workingDir + sep + ".." + sep + ".." + sep + "version.properties";
						
						File v = new File(versionFile);
						if (v.exists()) {
							// The file is loaded into the system properties so that its build keys
							// can be read with getProperty below.
							System.getProperties().load(new FileInputStream(v));
							
							System.out.println(msgs.getString("PRODUCT_NAME") + " "
									+ System.getProperty("com.ibm.lwi.buildversion") + "  "
									+ msgs.getString("VENDOR_NAME") + "  " + System.getProperty("os.name") + "  "
									+ System.getProperty("os.arch") + "  "
									+ System.getProperty("com.ibm.lwi.buildlevel") + "-"
									+ System.getProperty("com.ibm.lwi.builddate"));
							System.exit(0);
						} else {
							System.err.println(msgs.getString("ALR0406E_VERSION_FILE_ERROR"));
						}
						// Reached only when the file is missing, because the found case already
						// exited with status 0.
						System.exit(1);
					} catch (Throwable e) {
						System.err.println(msgs.getString("ALR0406E_VERSION_FILE_ERROR"));
						e.printStackTrace();
						System.exit(1);
					}
				} else {
					System.err.println(msgs.getString("ALR0402E_UNKNOWN_PARAMETER") + " " + args[x]);
					// The usage text printed depends on the action seen before the unknown option,
					// and none is printed if there was no action.
					if ("stop".equals(action)) {
						System.err.println(msgs.getString("ALR0404E_LWISTOP_USAGE"));
					} else if ("status".equals(action)) {
						System.err.println(msgs.getString("ALR0405E_LWISTATUS_USAGE"));
					}
					System.exit(1);
				}
			}

			String hostname = InetAddress.getLocalHost().getHostName();
			Vector ports = getPorts();
			int port = ((Integer) ports.elementAt(0)).intValue();
			String urlString = "http://" + hostname
					+ ":" + port + "/LWIApplication/command?type=" + action + "&com.ibm.lwi.adminAuthPattern="
					+ LWIUtils.getAdminAuthPattern(true);

			if (servicename != null) {
				// The service name is sent in the file parameter as given, without URL encoding.
				urlString += "&file=" + servicename;
			}
			URL url = new URL(urlString);
			setSecurityStores();
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			URLConnection connection = url.openConnection();

			try {
				dis = new BufferedInputStream(connection.getInputStream(), buffer.length);

			} catch (ConnectException ce) {
				// For -status, a refused connection is a normal answer: "INACTIVE" is printed and
				// the program exits with status 2. Other actions report an error and exit with
				// status 1.
				if ("status".equals(action)) {
					System.out.println("INACTIVE");
					System.exit(2);
				} else {
					System.err.println(msgs.getString("ALR0401E_CONNECTION_REFUSED"));
				}
				System.exit(1);
			} catch (FileNotFoundException fnf) {
				System.err.println(fnf);
				System.exit(1);
			}

			int read;
			while ((read = dis.read(buffer)) != -1) {
				inputLine = new String(buffer, 0, read);
				System.out.println(inputLine);
				// Only the ALR0273E code triggers exit status 3. Other output is just printed.
				if (inputLine.startsWith("ALR0273E"))
					System.exit(3);
			}
			dis.close();
		} catch (MalformedURLException me) {
			System.out.println("MalformedURLException: " + me);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.exit(1);
		}
	}
}
