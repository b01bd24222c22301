/*
 * Exposes bundle deployment operations over HTTP. Each GET or POST is first checked against an
 * admin pattern, and the type parameter then selects one IBundleServices call whose text result
 * becomes the response body. The service is looked up in the OSGi registry on every request and
 * released before the body is written. requestIsAuthenticated is public and static, so the feature
 * servlet reuses the same check.
 */
package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IBundleServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleServicesServlet extends HttpServlet
	{
		private BundleContext mContext = null;
		
		// Servlet authorization
		public static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
		private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment");
		
		 
		/**
		 * Passes only when the request parameter and the system property, both named by
		 * ADMIN_AUTH_PROPERTY, are non-empty and equal. For example, property "abc" with parameter
		 * "abc" passes, and an unset property rejects every request. When closeOnError is set, it
		 * writes the localized access-denied text and closes the writer, so the caller must not
		 * write again.
		 */
		public static boolean requestIsAuthenticated(HttpServletRequest request, HttpServletResponse response, boolean closeOnError) {
						 			  
			  String requestAdminPattern = request.getParameter(ADMIN_AUTH_PROPERTY);
		      String systemAdminPattern = System.getProperty(ADMIN_AUTH_PROPERTY);
		      if (requestAdminPattern != null && requestAdminPattern.length() != 0 &&
		              systemAdminPattern != null && systemAdminPattern.length() != 0 &&
		              systemAdminPattern.equals(requestAdminPattern))
		      {
		          return true;
		      }
		      
		      if (closeOnError)
		      {
		          String output = msgs.getString("ALR0273E_ACCESS_DENIED");
		          try {
					PrintWriter out = response.getWriter();
					out.write(output);
					out.flush();
					out.close();
					
		
				} catch (Exception e) {
					// A failed write is only printed, and the method still returns false.
					e.printStackTrace();
				}
		          
		      }
		      
		      
		      return false;
		}
		  
		 
		 
		public void doGet(HttpServletRequest request,
                 HttpServletResponse response)
           throws ServletException, IOException {
		 String output = new String();
		 
		 String type  = request.getParameter("type");
		 // The empty default lets the equalsIgnoreCase checks below run without a null, and an
		 // unknown type leaves output empty.
		 if (type == null) type = "";
		 request.getSession();
		 

		  LWIDeploymentActivator.getBundleContext();
		  // Authentication runs before the service lookup, so rejected requests never touch the
		  // registry.
		  if (requestIsAuthenticated(request, response, true) == false)
		      return;  
		 
		 
		 mContext = LWIDeploymentActivator.getBundleContext();
		// looking up the service object
		 ServiceReference servref = mContext
			.getServiceReference("com.ibm.lwi.deployment.services.IBundleServices");
         IBundleServices service = (IBundleServices) mContext.getService(servref);
         
		 
		// Each operation matches case-insensitively with or without a leading dash; for example,
		// "-Deploy" selects deploy.
		if (type.equalsIgnoreCase("deploy") || type.equalsIgnoreCase("-deploy"))
		{
		 String file = request.getParameter("file");
		 long rc;
		 rc = service.deploy(file);
		 // A negative return signals failure, and the text then comes from getErrorMsg; otherwise
		 // rc is the installed bundle's id.
		 if (rc < 0)
		 {
		     output=service.getErrorMsg();
		 }
		 else
		 { 
		     output = "Bundle id is "+rc;
		 }
		}
         
         
        if (type.equalsIgnoreCase("undeploy")|| type.equalsIgnoreCase("-undeploy"))
		 {
		 // Undeploy takes its target from the "file" parameter, not "id".
		 String id = request.getParameter("file");
		 output =service.undeploy(id);
		}
		if ( type.equalsIgnoreCase("start") || type.equalsIgnoreCase("-start"))
		{
		 String id = request.getParameter("id");
		 output =service.start(id);
		}
		 
		 
		 if (type.equalsIgnoreCase("stop") || type.equalsIgnoreCase("-stop"))
		{
		 String id = request.getParameter("id");
		 output =service.stop(id);
		}
		if (type.equalsIgnoreCase("status") || type.equalsIgnoreCase("-status"))
		{
		 String id = request.getParameter("id");
		 output =service.showstatus(id);
		}
		// The service is released on every path after the lookup, before the response is written.
		mContext.ungetService(servref);
		
		  
		 
		 
		  PrintWriter out = response.getWriter();
		  try {
			out.write(output);
			 out.flush();
			out.close();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		  			
		  
		 }
		 public void doPost(HttpServletRequest request,
           HttpServletResponse response)
          throws ServletException, IOException {
			
			// POST is handled exactly like GET.
			this.doGet(request, response);
			
			
}
}
