/*
 * Serves feature install, uninstall and listing over HTTP, using the admin-pattern check from
 * BundleServicesServlet. After that check it looks up IFeatureServices in the OSGi registry and
 * runs the operation named by the type parameter. It then releases the service and writes the
 * collected text as the response. Install and uninstall report through getErrorMsg rather than
 * through their return code.
 */
package com.ibm.lwi.deployment.servlet;

import com.ibm.lwi.deployment.LWIDeploymentActivator;
import com.ibm.lwi.deployment.services.IFeatureServices;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class FeatureServicesServlet extends HttpServlet
	{
		private BundleContext mContext = null;
		private boolean logging = true;
	
		public void doGet(HttpServletRequest request,
                 HttpServletResponse response)
           throws ServletException, IOException {
		 String output = new String();
		 
		 String type  = request.getParameter("type");
		 request.getSession();
		 
	
		 // A login is required to access Features
		 if (BundleServicesServlet.requestIsAuthenticated(request, response, true) == false)
  		      return; 
		 
		  LWIDeploymentActivator.getBundleContext();
		  
		         
		 	mContext = LWIDeploymentActivator.getBundleContext();
		// looking up the service object
		ServiceReference servref = mContext
			.getServiceReference("com.ibm.lwi.deployment.services.IFeatureServices");
      IFeatureServices service = (IFeatureServices) mContext.getService(servref);
         
		long rc;
			 
		 // Here the operation names need the leading dash for install-style types; for example,
		 // "deploy" without a dash matches nothing and returns an empty body.
		 if (type.equalsIgnoreCase("-install") || type.equalsIgnoreCase("-deploy"))
		 {
    		 String file = request.getParameter("file");
    		 String featureId = request.getParameter("feature");
			 String version = request.getParameter("version");
			   // The literal text "null" selects the one-argument install that uses only the file.
			   // Any other value passes the file, feature id and version.
			   if (featureId.equals("null"))
    		 {
    		     rc = service.install(file);
    		 }
    		 else
    		 {
    		     rc = service.install(file, featureId, version);
    		 }
    		 // rc is never inspected, so the service's message is sent whatever the outcome.
    		 output = service.getErrorMsg();
         }
		  
		 else if (type.equalsIgnoreCase("-undeploy") || type.equalsIgnoreCase("-uninstall"))
		 {
		     String file = request.getParameter("file");
			 String version = request.getParameter("version");
			 // The text "null" becomes a Java null version, so the feature is undeployed by file
			 // alone.
			 if (version.equals("null"))
			 {
			     rc = service.undeploy(file, null);
			 }
		     else
		    	 
		     {
			     rc = service.undeploy(file, version);
		     }
		     output = service.getErrorMsg();
		 }
		 else if (type.equalsIgnoreCase("-list"))
		 {
		     IFeatureReference[] features = service.getFeatures();
		     
		     if (features != null)
		     {
		         // Each feature adds one "id:version" line; for example, two features give
		         // "a:1.0\nb:2.0\n".
		         for(int i =0; i<features.length; i++)
		         {
		             try
		             {
		             IFeatureReference ftRef = features[i];
		             // getFeature receives null in place of a progress monitor.
		             IFeature ft = ftRef.getFeature(null);
		             VersionedIdentifier vi = ft.getVersionedIdentifier();
		             output += vi.getIdentifier()+":"+vi.getVersion() + "\n";
		             }
		             catch (Exception e)
		             {
		                 // When one feature fails, its message is added as a line and the loop
		                 // goes on with the rest.
		                 output += e.getLocalizedMessage() + "\n";
		             }
		         }
		     }
		 }
		 
		  
		 
		 
		  // The service is released before the response is written, on every branch including
		  // unknown types.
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
