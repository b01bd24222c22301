/*
 * Starts the example web app once in Jetty on a free port, then drives its JSF page over HTTP. The
 * tests check the HTML rendered for the table, the portlet frame, the date input and the tabs.
 * request() GETs the page or POSTs a form and keeps the session cookie in an instance field.
 * form() builds a post back from the view state of a page, so each post uses the page from the
 * request before it. JUnit makes a new instance for each test, so every test starts without a
 * cookie.
 */
package jsfexample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The JSF components of 006_com, driven through the example page in MyFaces on Jetty. */
class JsfExampleTest {

	static Server server;
	static String url;
	/**
	 * Set from the first Set-Cookie of the test's requests and sent with the later ones, so posts
	 * reach the same session.
	 */
	String cookie;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets Jetty pick a free port; the port actually bound is read back from the
		// connector.
		server = JsfExample.start(0);
		url = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/jsf/components.faces";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void tableShowsTwoDataSets() throws Exception {
		String page = request(null);
		// first as served, then as rendered again after a post back
		for (int i = 0; i < 2; i++, page = request(form(page, "form1:_idcl=form1:save"))) {
			// The first table is the text between the two summary attributes, and the second runs
			// from its summary to the end of the page.
			int second = page.indexOf("summary=\"Second data set\"");
			String first = page.substring(page.indexOf("summary=\"First data set\""), second);
			assertTrue(first.contains(">MYWESDFKJ</th>") && first.contains(">ASFASDA</td>") && first.contains(">asdfasdfasd</td>"));
			// The Size column must appear only in the second data set.
			assertFalse(first.contains(">Size</td>"));
			assertTrue(page.substring(second).contains(">Size</td>") && page.substring(second).contains(">7</td>"));
		}
	}

	@Test
	void portletBodyFramesChildrenWithTitleHelpAndSize() throws Exception {
		String page = request(null);
		// Checked on the page after a post back, then on the page as first served.
		assertTrue(request(form(page, "form1:_idcl=form1:save")).contains("<table border=\"0\" width=\"640\" height=\"200\""));
		assertTrue(page.contains("<table border=\"0\" width=\"640\" height=\"200\""));
		int title = page.indexOf("class=\"wpsPortletTitle\" width=\"100%\" align=\"left\" valign=\"middle\">Components<a");
		int help = page.indexOf("<a href=\"help.html\" onclick=\"window.open('help.html', 'helpwin'");
		int child = page.indexOf("class=\"wpsPortletBorder\"");
		// title > 0 shows the title was found. The other comparisons need the title, the help
		// link, the portlet border and the table content in that order.
		assertTrue(title > 0 && help > title && child > help && page.indexOf("First data set") > child);
		// Counts the opening and closing tags with count(), so a tag left open would make the
		// counts differ.
		assertEquals(count(page, "<a "), count(page, "</a>"));
		assertEquals(count(page, "<td"), count(page, "</td>"));
		assertEquals(count(page, "<table"), count(page, "</table>"));
	}

	@Test
	void dateInputShowsAndUpdatesTheBeanDate() throws Exception {
		String page = request(null);
		// The month list has 12 options.
		assertEquals(12, count(page, "</option>"));
		page = request(form(page, "form1:hired_month=2&form1:hired_day=15&form1:hired_year=2001&form1:_idcl=form1:save"));
		// A fresh GET shows the values the bean kept, not the values echoed back from the post.
		page = request(null);
		// Value 2 is shown as March, so month values start at 0 for January.
		assertTrue(page.contains("<option value=\"2\" selected=\"selected\">March</option>"));
		assertTrue(page.contains("name=\"form1:hired_day\" size=\"2\" maxLength=\"4\" value=\"15\""));
		assertTrue(page.contains("name=\"form1:hired_year\" size=\"4\" maxLength=\"4\" value=\"2001\""));

		// "20xx" cannot be converted; the page shows the error and keeps the stored year, 2001.
		page = request(form(page, "form1:hired_month=2&form1:hired_day=15&form1:hired_year=20xx&form1:_idcl=form1:save"));
		assertTrue(page.contains("<li><span>Conversion Error</span></li>"), page);
		assertTrue(page.contains("value=\"2001\""));
		// 31 February is no date
		page = request(form(page, "form1:hired_month=1&form1:hired_day=31&form1:hired_year=2001&form1:_idcl=form1:save"));
		assertTrue(page.contains("<li><span>Conversion Error</span></li>"), page);
	}

	@Test
	void tabsRenderClosedAndClickingAnotherTabShowsItsBody() throws Exception {
		String page = request(null);
		// Everything from the opening table of the tabs to the end of the page.
		String tabs = page.substring(page.indexOf("<table cellpadding=\"0\" cellspacing=\"0\"><tbody><tr><td class=\"tabFirst\">"));
		assertTrue(tabs.contains("Body of the first tab</span><hr />"));
		// The body of the first tab is directly followed by the end of the tab table, so it is the
		// last cell.
		assertTrue(tabs.matches("(?s).*Body of the first tab</span><hr />\\s*</td></tr></tbody></table>.*"));
		assertFalse(page.contains("Body of the second tab"));

		// what the second tab's link does when clicked: set its parameter and submit the form
		Matcher click = Pattern.compile("oamSubmitForm\\('form1','form1:tab2label',null,\\[\\['([^']+)','([^']+)'\\]\\]\\)").matcher(page);
		assertTrue(click.find());
		// Sends the parameter name and value taken from the link's script, as a click on the link
		// would.
		page = request(form(page, "form1:_idcl=form1:tab2label&" + click.group(1) + "=" + click.group(2)));
		assertTrue(page.contains("Body of the second tab</span><hr />"));
		assertFalse(page.contains("Body of the first tab"));
	}

	/** The form fields of a post back from page, with the given ones. */
	static String form(String page, String fields) throws Exception {
		// The view state comes from the hidden input of the page given.
		Matcher state = Pattern.compile("name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]+)\"").matcher(page);
		assertTrue(state.find());
		// The view state is URL-encoded. Every colon in fields becomes %3A, names and values
		// alike, e.g. "form1:_idcl=form1:save" becomes "form1%3A_idcl=form1%3Asave".
		return "form1_SUBMIT=1&javax.faces.ViewState=" + URLEncoder.encode(state.group(1), "UTF-8") + "&" + fields.replace(":", "%3A");
	}

	/** GET the page, or POST the form when given; keeps the session. */
	String request(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// Every request must get 200, posts with conversion errors included.
		assertEquals(200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			// Keeps only the name=value part before the first ";".
			cookie = set.split(";")[0];
		}
		try (Scanner in = new Scanner(c.getInputStream(), "ISO-8859-1")) {
			// The \A delimiter makes the whole body one token. ISO-8859-1 maps each byte to one
			// char, so no byte sequence fails to decode.
			return in.useDelimiter("\\A").next();
		}
	}

	static int count(String s, String part) {
		// Limit -1 keeps empty strings at the end, so a match at the very end counts too. For
		// example, count("a<td>b<td>", "<td>") splits into "a", "b" and "" and returns 2.
		return s.split(Pattern.quote(part), -1).length - 1;
	}
}
