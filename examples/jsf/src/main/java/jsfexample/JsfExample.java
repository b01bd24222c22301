package jsfexample;

import java.net.URL;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Runs the example web app (src/main/webapp) at /jsf on 127.0.0.1 in an embedded Jetty 6 with
 * JSP 2.1 and MyFaces 1.1. Argument: the port (default 8080, 0 for a free one).
 */
public class JsfExample {

	public static Server start(int port) throws Exception {
		Server server = new Server();
		// Jetty 6's isRunning() reads the state twice (started? starting?): read as the state turns from starting to
		// started, it is false once and the acceptor ends for good. Starting first, then started, cannot miss both.
		SocketConnector connector = new SocketConnector() {
			public boolean isRunning() {
				return isStarting() || isStarted();
			}
		};
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		WebAppContext app = new WebAppContext(JsfExample.class.getResource("/webapp").toExternalForm(), "/jsf");
		app.setParentLoaderPriority(true);
		// JSP finds tag libraries only in jars of the web app's class loader
		app.setExtraClasspath(jarOf("/META-INF/customtags.tld") + ";" + jarOf("/META-INF/myfaces_core.tld"));
		server.setHandler(app);
		server.start();
		return server;
	}

	private static String jarOf(String resource) {
		URL url = JsfExample.class.getResource(resource);
		String s = url.toExternalForm();
		return s.substring("jar:file:".length(), s.indexOf("!/"));
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/jsf/components.faces");
		server.join();
	}
}
