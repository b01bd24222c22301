/*
 * Starts ConsoleExample's Jetty server once for all tests, fetches pages over HTTP with a chosen
 * Accept-Language, and checks the HTML of the link page, the Tiles master page and the two windows
 * Content.jsp renders. The last connection is kept so a test can read the response headers after
 * the body. The last test also checks that StateControlFactory drops a session's StateControl when
 * the container invalidates that session.
 */
package cynovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import com.ibm.isclite.runtime.aggregation.state.StateControl;
import com.ibm.isclite.runtime.aggregation.state.StateControlFactory;

/** The three compiled console pages, served by a real container. */
class ConsolePagesTest {
	static Server server;
	/**
	 * Set by every get, so it always refers to the most recent request.
	 */
	static HttpURLConnection last;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the connector pick a free port; get reads the bound port back from the
		// connector.
		server = ConsoleExample.start(0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static String get(String path, String language) throws Exception {
		last = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/ibm/console" + path).openConnection();
		last.setRequestProperty("Accept-Language", language);
		assertEquals(200, last.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = last.getInputStream();
		// Bytes are collected first and decoded as UTF-8 at the end, so multi-byte characters are
		// never split.
		for (int b; (b = in.read()) >= 0;) out.write(b);
		return out.toString("UTF-8");
	}

	@Test
	void mytestLinksToNavigation() throws Exception {
		String page = get("/secure/isclite/tiles/mytest.jsp", "en");
		// Allows any quote-free text between navigation.do and the query, and captures the page id
		// and the link number.
		Matcher links = Pattern.compile("<a href=\"/ibm/console/navigation\\.do[^\"]*\\?page_oid=(test\\d)\" target=\"detail\">Test (\\d)</a>").matcher(page);
		for (int i = 1; i <= 3; i++) {
			assertTrue(links.find(), page);
			assertEquals("test" + i, links.group(1));
			assertEquals("" + i, links.group(2));
		}
		// Exactly three links: a fourth match fails the test.
		assertFalse(links.find());
	}

	@Test
	void masterFillsTilesAndTurnsRightToLeft() throws Exception {
		// "ar" is in BidiLayoutTag's right-to-left list, so the body gets direction:rtl; "de"
		// below gets ltr.
		String page = get("/navigation.do?page_oid=test1", "ar");
		assertTrue(page.matches("(?s).*<html>\\s*<head>\\s*<title>Console</title>\\s*</head>.*"), page);
		assertTrue(page.contains("<body style=\"direction:rtl\">"), page);
		assertTrue(page.contains("Mara's Testenv"), page);
		assertTrue(page.matches("(?s).*<div class=\"footer\">Console</div>\\s*</body>\\s*</html>\\s*"), page);
		// Compared as sets, so the order of the header values does not matter.
		assertEquals(new TreeSet(Arrays.asList("no-cache", "no-store")), new TreeSet(last.getHeaderFields().get("Cache-Control")));
		assertTrue(get("/navigation.do?page_oid=test1", "de").contains("<body style=\"direction:ltr\">"));
	}

	@Test
	void contentDrawsTwoWindowsAndPendingError() throws Exception {
		String page = get("/window?error=aggregation.error", "en");
		// Limit -1 keeps a trailing empty piece; five pieces are the text before the first table
		// plus two tables for each of the two windows.
		String[] w = page.split("<table border=\"0\" height=\"100%\"", -1);
		assertEquals(5, w.length, page); // two windows, two tables each
		String w1 = w[1] + w[2], w2 = w[3] + w[4];
		assertTrue(w1.contains("Servers") && w1.contains("<p>server list</p>"), w1);
		// w1 is in view mode and supports edit and help, so both of those links appear and no link
		// back to view.
		assertTrue(w1.contains("cwm.do?.wm=edit&.te=w1") && w1.contains("cwm.do?.wm=help&.te=w1") && !w1.contains(".wm=view"), w1);
		// w1 is normal, so minimize and maximize appear and restore does not.
		assertTrue(w1.contains("cws.do?.ws=minimized&.te=w1") && w1.contains("cws.do?.ws=maximized&.te=w1") && !w1.contains(".ws=normal"), w1);
		assertTrue(w1.contains("<td class=\"portlet-msg-error\">\nThe window content could not be aggregated.  </td>\n</tr>\n</table>"), w1);
		assertTrue(w2.contains("Applications") && !w2.contains("application list") && !w2.contains("portlet-msg-error"), w2);
		// w2 is in edit mode and has no help mode, so only the back link to view appears.
		assertTrue(w2.contains("cwm.do?.wm=view&.te=w2") && !w2.contains(".wm=edit") && !w2.contains(".wm=help"), w2);
		// w2 is minimized, so restore and maximize appear and minimize does not.
		assertTrue(w2.contains("cws.do?.ws=normal&.te=w2") && w2.contains(".ws=maximized") && !w2.contains(".ws=minimized"), w2);
		assertEquals(count(page, "<tr"), count(page, "</tr>"));
		// Without the error parameter no error box is drawn.
		assertFalse(get("/window", "en").contains("portlet-msg-error"));

		// the window states of a session are dropped when the session ends
		String id = last.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1");
		// Invalidating the session calls sessionDestroyed, which removes this StateControl, so the
		// next lookup creates a new one.
		StateControl control = StateControlFactory.getStateControl(id);
		((WebAppContext) server.getChildHandlerByClass(WebAppContext.class)).getSessionHandler().getSessionManager().getHttpSession(id).invalidate();
		assertNotSame(control, StateControlFactory.getStateControl(id));
	}

	static int count(String s, String part) {
		// Limit -1 keeps trailing empty pieces, so pieces minus one is the count: "<tr><tr>"
		// splits into three pieces, giving 2. Only s is lowercased, so part must be given in
		// lowercase.
		return s.toLowerCase().split(part, -1).length - 1;
	}
}
