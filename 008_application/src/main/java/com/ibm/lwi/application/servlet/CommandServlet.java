/*
 * Serves stop, status and service commands to the admin tools once the caller's admin pattern
 * matches the server's own. doGet reads the type parameter, compares the admin-pattern parameter
 * with the system property of the same name, and writes a denial if they differ. Otherwise stop
 * and status each write a bundle text and close the response, stop then ending the application,
 * while service lists the OSGi services registered under a class name. A missing or unknown type
 * writes nothing. doPost runs the same code.
 */
package com.ibm.lwi.application.servlet;

import com.ibm.lwi.application.LWIApplication;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/*
 * /LWIApplication/command: stop, status and service of the running runtime, for lwistop and
 * lwistatus (StopStatusUtils). Callers pass the admin pattern as the LWIDeploy servlets expect it.
 */
public class CommandServlet extends HttpServlet {

	/**
	 * One name serves as both the request parameter and the system property that are compared.
	 */
	public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
	private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.application");

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String type = request.getParameter("type");
		String requestAdminPattern = request.getParameter(ADMIN_AUTH_PROPERTY);
		String systemAdminPattern = System.getProperty(ADMIN_AUTH_PROPERTY);
		PrintWriter out = response.getWriter();

		// Access is denied when the request value is missing or empty, the server property is
		// unset, or the two differ in any character.
		if (requestAdminPattern == null || requestAdminPattern.length() == 0
				|| systemAdminPattern == null || !systemAdminPattern.equals(requestAdminPattern)) {
			out.write(msgs.getString("ALR0273E_ACCESS_DENIED"));
			out.close();
			return;
		}

		if ("stop".equals(type)) {
			out.write(msgs.getString("STOPPING"));
			// The reply is closed before stopping so the caller gets STOPPING before the runtime
			// goes down.
			out.close();
			// ends LWIApplication.run, after which the platform shuts down
			LWIApplication.stop();
		} else if ("status".equals(type)) {
			out.write(msgs.getString("ACTIVE"));
			out.close();
		} else if ("service".equals(type)) {
			// The file parameter carries a service class name; under OSGi a null name matches
			// services of every class.
			String name = request.getParameter("file");
			BundleContext context = FrameworkUtil.getBundle(CommandServlet.class).getBundleContext();
			ServiceReference[] refs = null;
			try {
				refs = context.getAllServiceReferences(name, null);
			} catch (InvalidSyntaxException e) {
				// no filter is given
			}
			// getAllServiceReferences returns null, not an empty array, when no service matches.
			if (refs == null) {
				out.write(MessageFormat.format(msgs.getString("SERVICE_NOT_FOUND"), new Object[] { name }));
			} else {
				// Each service gives one line, service id:object classes joined by commas:bundle
				// symbolic name, for example 12:a.B,a.C:my.bundle.
				StringBuffer output = new StringBuffer();
				for (int i = 0; i < refs.length; i++) {
					String[] classes = (String[]) refs[i].getProperty(Constants.OBJECTCLASS);
					output.append(refs[i].getProperty(Constants.SERVICE_ID)).append(":");
					for (int j = 0; j < classes.length; j++)
						output.append(j > 0 ? "," : "").append(classes[j]);
					output.append(":").append(refs[i].getBundle().getSymbolicName()).append("\n");
				}
				out.write(output.toString());
			}
			out.close();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST requests take the same path, so parameters work in either form.
		this.doGet(request, response);
	}
}
