package com.ibm.lwi.utils.cli;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/*
 * Base of the administration tools (lwiplugin, lwistop/lwistatus, the feature tool). They run in
 * <install>/runtime/base and read the ports and the admin pattern of that install.
 */
public class LWIUtils {

	public static Logger JLogger = null;
	public static Locale currentLocale = Locale.getDefault();
	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", currentLocale);
	public static MessageFormat form;
	public static Object[] margs = new Object[2];
	public static String sep = String.valueOf(File.separatorChar);

	// the platform's install folder (plugins/, features/) below the working directory runtime/base
	public static String DEFAULT_INSTALL_DIR = System.getProperty("user.dir") + sep + "eclipse";
	public static String CONFIG_FILE = ".." + sep + ".." + sep + "conf" + sep + "config.properties";
	public static String ADMIN_AUTH_FILE = ".." + sep + ".." + sep + "conf" + sep + "admin" + sep + "adminAuth.properties";
	public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";

	// The tools only call the server of this machine, by its host name.
	public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			try {
				return hostname.equals(InetAddress.getLocalHost().getHostName());
			} catch (IOException e) {
				return false;
			}
		}
	};

	public static void initLogger() {
		try {
			JLogger = Logger.getLogger("com.ibm.lwi");
		} catch (Exception e) {
			System.err.println("Logger com.ibm.lwi could not be created because of exception");
		}
	}

	private static Properties loadProperties(String file) {
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
		} catch (IOException e) {
			// a missing file gives the defaults
		}
		return props;
	}

	/*
	 * The HTTP port (first element) and the HTTPS port of the web container, as Integers, from
	 * conf/config.properties.
	 */
	public static Vector getPorts() {
		Properties config = loadProperties(CONFIG_FILE);
		Vector ports = new Vector();
		ports.addElement(Integer.valueOf(config.getProperty("org.osgi.service.http.port", "80").trim()));
		ports.addElement(Integer.valueOf(config.getProperty("org.osgi.service.http.port.secure", "443").trim()));
		return ports;
	}

	public static int getPort() {
		return ((Integer) getPorts().elementAt(0)).intValue();
	}

	public static int getSecurePort() {
		return ((Integer) getPorts().elementAt(1)).intValue();
	}

	/*
	 * The admin pattern the running server expects: from conf/admin/adminAuth.properties, or from
	 * this VM's system property when fromFile is false.
	 */
	public static String getAdminAuthPattern(boolean fromFile) {
		if (!fromFile)
			return System.getProperty(ADMIN_AUTH_PROPERTY);
		return loadProperties(ADMIN_AUTH_FILE).getProperty(ADMIN_AUTH_PROPERTY);
	}

	/*
	 * Trust the web container's own key store (its HTTPS settings in conf/config.properties).
	 */
	public static void setSecurityStores() {
		Properties config = loadProperties(CONFIG_FILE);
		String keystore = config.getProperty("org.eclipse.equinox.http.jetty.ssl.keystore");
		if (keystore != null) {
			System.setProperty("javax.net.ssl.trustStore", keystore);
			System.setProperty("javax.net.ssl.trustStorePassword", config.getProperty("org.eclipse.equinox.http.jetty.ssl.password", ""));
		}
	}

	public static void acceptCert() {
		setSecurityStores();
	}

	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteDir(new File(dir, children[i])))
					return false;
			}
		}
		return dir.delete();
	}

	/*
	 * Copies a file, or the contents of a folder into another folder.
	 */
	public static void copyDirectory(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			dest.mkdirs();
			String[] children = src.list();
			for (int i = 0; i < children.length; i++)
				copyDirectory(new File(src, children[i]), new File(dest, children[i]));
		} else
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
