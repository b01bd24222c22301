package examples.portlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.rcp.portletcontainer.filter.PortletExtendedFilter;
import com.ibm.rcp.portletcontainer.filter.PortletFilterHelper;
import com.ibm.wsspi.portletcontainer.util.FilterRequestHelper;

/**
 * The portlet container's part: a request for the Hello portlet passes PortletExtendedFilter (the web
 * container stand-in registers servlets only, so the filter is run here), then reaches the portlet,
 * which gives its window a title and writes its markup.
 */
public class HelloPortletServlet extends HttpServlet {
	private final Filter filter = new PortletExtendedFilter();

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		filter.doFilter(request, response, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
				FilterRequestHelper.setDynamicTitle(req, "Hello portlet");
				res.getWriter().print("<P>Hello from the portlet, mode " + PortletFilterHelper.getPortletMode((HttpServletRequest) req) + "</P>");
			}
		});
	}
}
