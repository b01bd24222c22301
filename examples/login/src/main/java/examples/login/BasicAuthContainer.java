package examples.login;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.ibm.isclite.indus.deployruntime.servlet.BasicAuthServlet;
import com.ibm.lwi.jaas.JAASConfigFileMerger;

/**
 * Example servlet container for BasicAuthServlet (a base class nothing registers): Jetty on
 * the loopback address serves a subclass at /hello. Run from <install>/runtime/base, so the
 * install's JAAS configuration is set as LaunchLWI does: BasicAuthContainer <port>
 */
public class BasicAuthContainer {

  public static class HelloServlet extends BasicAuthServlet {
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
      res.setContentType("text/plain");
      res.getWriter().println("hello " + req.getSession().getAttribute("userid"));
    }
  }

  public static void main(String[] args) throws Exception {
    new JAASConfigFileMerger().overrideBaseConfiguration();
    Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.addServlet(HelloServlet.class, "/hello");
    server.setHandler(context);
    server.start();
    System.out.println("serving http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + args[0] + "/hello");
    server.join();
  }
}
