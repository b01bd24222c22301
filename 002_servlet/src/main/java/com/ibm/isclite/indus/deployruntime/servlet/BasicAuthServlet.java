/*
 * Guards every request to this servlet with HTTP Basic authentication. service asks the public
 * authenticate method to decode the Authorization header, and only dispatches to the normal
 * HttpServlet handlers when it returns true. The private overload splits the decoded text into
 * user id and password, checks them through a JAAS LoginContext, and records both in the HTTP
 * session on success. Any failure ends with a 401 response written before service returns.
 */
package com.ibm.isclite.indus.deployruntime.servlet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BasicAuthServlet extends HttpServlet {

	private static String CLASSNAME = "BasicAuthServlet";

	private static Logger logger = Logger.getLogger(BasicAuthServlet.class.getName());

    /**
     * Name of the login configuration entry handed to LoginContext; if the JAAS configuration has
     * no entry with this name, construction throws LoginException and the check fails.
     */
    private static final String LWI_JAAS_MODULE = "JaasLogin";

	public BasicAuthServlet() 
	{		
		super();
	}

	/**
	 * 
	 * @param config ServletConfig
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws javax.servlet.ServletException {
		super.init(config);
	}

	public void destroy()
	{	
		
		super.destroy();
	}

	protected void service(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {	
		logger.entering(CLASSNAME, "service");
		// When authenticate returns false it has already sent the 401, so skipping super.service
		// leaves the response untouched.
		if (authenticate(req, res)) {
			super.service(req, res);
			
		}//If the authentication was failed just exit the flow
		logger.exiting(CLASSNAME, "service");
		
		
	}

	/**
         * 
         * @param req HttpServletRequest
         * @param res HttpServletResponse
         * @return boolean
         * @throws IOException
         */
        public boolean authenticate(HttpServletRequest req, HttpServletResponse res) throws IOException
        {
        	boolean isPassed = false; // Authentication status
                logger.entering(CLASSNAME, "authenticate");
                String authHeader = req.getHeader("Authorization");
                if (authHeader == null)
                {
                        isPassed = false; // No authorization header found
                } else
                {
                        authHeader = authHeader.trim();
                        // The scheme word before the first space must be non-empty, but its text
                        // is not checked; for "Basic abc", idx is 5 and "abc" is decoded. A header
                        // with no space leaves isPassed false.
                        int idx = authHeader.indexOf(" ");
                        if (idx > 0)
                        {
                                String decodedCred = new String(Base64.decode(authHeader.substring(idx + 1).
                                                getBytes()));
                                try
                                {	
                                	// Any exception from parsing or validating, runtime ones
                                	// included, is turned into a failed result rather than
                                	// propagated.
                                	authenticate(decodedCred, req);
                                	isPassed = true;
                                } catch (Exception ex)
                                {
                                	isPassed = false;
                                }

                        }
                }
                if (!isPassed)
                {
                		// Only a User-Agent exactly equal to "ISC Command Line Interface" gets a
                		// bare 401; all other clients also get a WWW-Authenticate challenge for
                		// realm "isc".
                		if ("ISC Command Line Interface".equals(req.getHeader("User-Agent"))) {
                                res.setContentType("text/plain");
                                res.sendError(HttpServletResponse.SC_UNAUTHORIZED); // User is not been authorized;
                        } else {
                                res.setContentType("text/html");
                                res.setHeader("WWW-Authenticate", "Basic realm=\"isc\"");
                                res.sendError(HttpServletResponse.SC_UNAUTHORIZED); // User is not been authorized;
                        }
                }
                // The result is appended to the method name, so the log shows e.g.
                // "authenticatetrue".
                logger.exiting(CLASSNAME, "authenticate" + isPassed);

                return isPassed;
        }

	/**
	 * 
	 * @param decodedCreds String
	 * @param request HttpServletRequest
	 * @throws Exception
	 */
	private void authenticate(String decodedCreds, HttpServletRequest request) throws Exception 
	{		
		logger.entering(CLASSNAME, "authenticate");
		if (decodedCreds == null)
		{
			throw new Exception(); // Credential string do not have expected format
		}

		// Only the first colon splits, so "admin : pa:ss" gives user "admin" and password "pa:ss"
		// after trimming; user ids cannot contain a colon.
		int nSemi = decodedCreds.indexOf(':');
	
		if (nSemi < 0)
		{
			System.err.println(Messages.getString("BasicAuthServlet.invalidcreds"));
			throw new Exception(); // Credential string do not have expected format.			
		}
		String sUserId = decodedCreds.substring(0, nSemi).trim();
		String sPassword = decodedCreds.substring(nSemi + 1).trim();
		String sGroupId = null;
		if (!validateCredentials(sUserId, sPassword)) 
		{		
			throw new Exception(); // Credential are not matching
		}
		// The session is created if absent, and these attributes are set only after validation
		// succeeded.
		HttpSession session = request.getSession(true);
		session.setAttribute("userid", sUserId);
		session.setAttribute("password", sPassword);		
		logger.exiting(CLASSNAME, "authenticate");

	}

	/**
	 * To login the user and validate the credentials
	 * 
	 * @param userName
	 *            String
	 * @param password
	 *            String
	 * @return boolean
	 */
	private boolean validateCredentials(String userName, String password) 
	{
		
		logger.entering(CLASSNAME, "validateCredentials" + userName);
		boolean authenticated = false;
		authenticated = true;
		// Calling JAAS for authentication
		CallbackHandler cbHandler = new com.ibm.lwi.security.jaas.JaasCallbackHandler(userName, password);
		try 
		{
			// Success means login() returned without throwing; the callback handler supplies the
			// user name and password to the login modules.
			LoginContext loginContext = new LoginContext(LWI_JAAS_MODULE, cbHandler);
			try {				
				loginContext.login();
			} catch (CredentialExpiredException cre) 
			{
				logger.severe(Messages.getString("BasicAuthServlet.credexpired") + cre);
				authenticated = false;
			}

		} catch (LoginException e) 
		{
			// CredentialExpiredException is a LoginException subtype caught above; this catch
			// handles the remaining login failures and errors while creating the context.
			logger.severe(Messages.getString("BasicAuthServlet.loginex") + e);
			authenticated = false;
		}

		logger.exiting(CLASSNAME, "validateCredentials" + authenticated);
		return authenticated;
	}	
}
