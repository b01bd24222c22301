/*
 * Starts one install, deploys the example portlet bundle with lwiplugin, and fetches pages over
 * HTTP to check the portlet window filter and the branding tags. The framed page must carry the
 * theme stylesheet, title bar and mode links. A request from the portlet viewer must return the
 * portlet bare and set a cookie. The branding page must show the theme values and the URL prefix.
 */
package com.ibm.lwi.dist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Portlet window filter and branding / URL prefix tags of 017 in the running program, through the web
 * application bundle of examples/portlet (deployed with lwiplugin as a user does).
 */
class PortletTest {

   static Install inst;
   /**
    * Request for the Hello portlet in view mode.
    */
   static final String HELLO = "/portletexample/Hello/default/ver=1.0/mode=view";

   @BeforeAll
   static void start() throws Exception {
      inst = new Install();
      inst.start();
      String jar = Paths.get("../examples/portlet/target/examples-portlet-1.0.0.jar").toAbsolutePath().normalize().toString();
      // the deployment servlet comes up a little after the HTTP port
      for (int i = 0; i < 60; i++) {
         // ProcessBuilder truncates the output file on each launch, so the check sees only the
         // latest run; up to 60 tries at 500 ms.
         inst.launch("lwiplugin", "-deploy", jar).waitFor();
         if (inst.output("lwiplugin").contains("Bundle id is")) break;
         Thread.sleep(500);
      }
      assertTrue(inst.output("lwiplugin").contains("Bundle id is"), inst.output("lwiplugin"));
      // Waits up to 100 × 100 ms while the portlet still answers 404; body asserts the final
      // status.
      for (int i = 0; i < 100 && get(HELLO).getResponseCode() == 404; i++) Thread.sleep(100);
   }

   @AfterAll
   static void stop() throws Exception {
      inst.stop();
   }

   static HttpURLConnection get(String path) throws IOException {
      // Only opens the connection; the request is sent when the response code or body is first
      // read.
      return (HttpURLConnection) new URL("http://127.0.0.1:" + inst.port + path).openConnection();
   }

   static String body(HttpURLConnection c) throws IOException {
      assertEquals(200, c.getResponseCode(), c.getURL().toString());
      // The delimiter \A makes the whole stream one token; an empty body has no token and gives
      // "".
      try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
         return s.hasNext() ? s.next() : "";
      }
   }

   @Test
   void portletComesBackFramedWithTheThemeAndModeLinks() throws Exception {
      String page = body(get(HELLO));
      String prefix = "http://127.0.0.1:" + inst.port + "/portletContainerBranding/theme/";
      // Theme resources use an absolute prefix with host and port; in view mode the edit link
      // comes first in the title bar.
      assertTrue(page.contains("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"" + prefix + "portlet.css\" />\n"
            + "<BODY><TABLE BORDER=\"1\" WIDTH=\"100%\" CELLPADDING=\"0\" CELLSPACING=\"0\" BORDERCOLOR=\"#336699\"><TR><TD BGCOLOR=\"#336699\"><B>\n"
            + "Hello portlet\n</B></TD>\n<TD BGCOLOR=\"#336699\" ALIGN=\"RIGHT\">\n"
            + "<A href=\"/portletexample/Hello/default/ver=1.0/mode=edit\">\n<img src=\"" + prefix + "edit.svg\""), page);
      assertTrue(page.contains("<A href=\"/portletexample/Hello/default/ver=1.0/mode=help\">"), page);
      assertTrue(page.contains("<A href=\"/portletexample/Hello/default/ver=1.0/mode=view/state=maximized\">\n<img src=\""
            + prefix + "maximize.svg\" width=\"12\" height=\"12\" border=\"0\" title=\"Maximize\" />"), page);
      // No back button, since the portlet is in view mode.
      assertFalse(page.contains("title=\"Back\""), page);
      assertTrue(page.endsWith("</TD></TR><TR>\n<TD colspan=\"2\" bgcolor=\"#F4F4F4\">\n<P>Hello from the portlet, mode view</P>\n"
            + "</TD>\n</TR>\n</TABLE></BODY></HTML>\n"), page);
      assertEquals(200, get("/portletContainerBranding/theme/portlet.css").getResponseCode());
   }

   @Test
   void portletViewerGetsTheBarePortlet() throws Exception {
      HttpURLConnection c = get(HELLO + "?fromportletviewer=true");
      // The viewer gets no frame, and the stylesheet href has no host prefix.
      assertEquals("<HTML>\n<HEAD><TITLE>\nHello portlet\n</TITLE></HEAD>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/theme/portlet.css\" />\n"
            + "<BODY>\n<P>Hello from the portlet, mode view</P>\n</BODY></HTML>\n", body(c));
      assertTrue(c.getHeaderField("Set-Cookie").startsWith("fromportletviewer=true"));
   }

   @Test
   void pageShowsThemeValuesAndUrlPrefix() throws Exception {
      String page = body(get("/portletexample/branding.jsp"));
      String url = "http://127.0.0.1:" + inst.port + "/";
      // The tag's output and the page variable it sets hold the same prefix.
      assertTrue(page.contains("<P>URL prefix: " + url + " (var urlPrefix: " + url + ")</P>"), page);
      assertTrue(page.contains("<TR><TD>helpIcon</TD><TD>" + url + "portletContainerBranding/theme/help.svg</TD></TR>"), page);
      assertTrue(page.contains("<TR><TD>titleBarColor</TD><TD>#336699</TD></TR>"), page);
      assertTrue(page.contains("<TR><TD>contentColor</TD><TD>#F4F4F4</TD></TR>"), page);
   }
}
