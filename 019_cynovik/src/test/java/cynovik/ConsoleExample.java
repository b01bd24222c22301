package cynovik;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.webapp.WebAppContext;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;

/**
 * Example: serves the console web app of 019 (WEB-INF from the classpath) at /ibm/console from
 * Jetty on 127.0.0.1, and plays the console's aggregation at /ibm/console/window: it renders a
 * page of two windows (w1 normal, w2 minimized) through Content.jsp. ?error=key leaves a pending
 * aggregation error (an ISCMessages key) in the session first.
 * Run: java cynovik.ConsoleExample [port], then open /ibm/console/secure/isclite/tiles/mytest.jsp,
 * /ibm/console/navigation.do?page_oid=test1 or /ibm/console/window.
 */
public class ConsoleExample extends HttpServlet {
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getParameter("error") != null) {
			request.getSession().setAttribute(Constants.AggregationError, request.getParameter("error"));
		}
		Window[] windows = {
				new Window("w1", "Servers", "<p>server list</p>", new String[] { "view", "edit", "help" }, "view", WindowState.NORMAL),
				new Window("w2", "Applications", "<p>application list</p>", new String[] { "view", "edit" }, "edit", WindowState.MINIMIZED) };
		response.setContentType("text/html; charset=UTF-8");
		for (int i = 0; i < windows.length; i++) {
			request.setAttribute(Constants.RENDER_ELEMENT, windows[i]);
			request.getRequestDispatcher("/html/isclite/Content.jsp").include(request, response);
		}
	}

	public static Server start(int port) throws Exception {
		Server server = new Server();
		// Jetty 6's isRunning() reads the state twice: read as the state turns from starting to started, it is
		// false once and the acceptor ends for good. Starting first, then started, cannot miss both.
		SelectChannelConnector connector = new SelectChannelConnector() {
			public boolean isRunning() {
				return isStarting() || isStarted();
			}
		};
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		URL webXml = ConsoleExample.class.getResource("/WEB-INF/web.xml");
		WebAppContext context = new WebAppContext(new URL(webXml, "..").toString(), "/ibm/console");
		context.setParentLoaderPriority(true);
		context.addServlet(new ServletHolder(new ConsoleExample()), "/window");
		server.addHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
		System.out.println("console at http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/ibm/console/");
		server.join();
	}
}
