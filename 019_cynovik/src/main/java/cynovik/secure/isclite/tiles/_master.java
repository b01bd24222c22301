/*
 * Renders a page frame as HTML. It writes fixed markup, sends no-cache headers and runs a locale
 * tag. Then, inside a Struts html tag, it inserts the Tiles attributes head, body and footer
 * around a body element whose direction is ltr or rtl. _jspService drives the whole request.
 * initTaglibLookup fetches the tag handlers into a per-request map, and cleanupTaglibLookup hands
 * them back in the finally block, so both methods must list the same keys. Each helper returns
 * true when its tag's doEndTag asks to skip the rest of the page, and _jspService then returns at
 * once.
 */
package cynovik.secure.isclite.tiles;

import com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag;
import com.ibm.ws.console.taglib.common.DetectLocaleTag;
import com.ibm.ws.jsp.runtime.HttpJspBase;
import com.ibm.ws.jsp.runtime.JspClassInformation;
import com.ibm.ws.jsp.runtime.WsSkipPageException;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.tiles.InsertTag;

public final class _master extends HttpJspBase implements JspClassInformation {
	/**
	 * Lists the tag library descriptors this page depends on; getDependants returns this same
	 * static array, so any caller that writes into it changes it for every instance.
	 */
	private static String[] _jspx_dependants = new String[3];
	static {
		_jspx_dependants[0] = "/WEB-INF/tld/struts-html.tld^1150830076000^Tue Jun 20 15:01:16 EDT 2006";
		_jspx_dependants[1] = "/WEB-INF/tld/isc.tld^1147477920000^Fri May 12 19:52:00 EDT 2006";
		_jspx_dependants[2] = "/WEB-INF/tld/struts-tiles.tld^1150830077000^Tue Jun 20 15:01:17 EDT 2006";
	}
	private static String _jspx_classVersion = new String("unknown");
	private static boolean _jspx_isDebugClassFile = false;
	/**
	 * Fixed markup pieces written in order by _jspService; some, such as _jsp_string1 and
	 * _jsp_string4, are written in many places, so editing one text changes every spot it is
	 * emitted.
	 */
	private static final char[] _jsp_string1;
	private static final char[] _jsp_string2;
	private static final char[] _jsp_string3;
	private static final char[] _jsp_string4;
	private static final char[] _jsp_string5;
	private static final char[] _jsp_string6;
	private static final char[] _jsp_string7;
	private static final char[] _jsp_string8;
	private static final char[] _jsp_string9;
	private static final char[] _jsp_string10;
	private static final char[] _jsp_string11;
	private static ProtectedFunctionMapper _jspx_fnmap;
	static {
		_jsp_string1 = "\n".toCharArray();
		_jsp_string2 = "<!-- 5648-C83, 5648-C84 (C) COPYRIGHT International Business Machines Corp., 2000 -->".toCharArray();
		_jsp_string3 = "<!-- All rights reserved * Licensed Materials - Property of IBM                   -->".toCharArray();
		_jsp_string4 = "\n\n".toCharArray();
		_jsp_string5 = "    ".toCharArray();
		_jsp_string6 = "\n<head>\n  ".toCharArray();
		_jsp_string7 = "\n</head>\n".toCharArray();
		// _jsp_string8 ends inside the body element's style attribute and _jsp_string9 begins by
		// closing it, so whatever is printed between them must be a bare CSS direction value such
		// as ltr or rtl.
		_jsp_string8 = "\n\n<body style=\"direction:".toCharArray();
		_jsp_string9 = "\">\n<div style=\"direction:ltr\">\n\n\n  ".toCharArray();
		_jsp_string10 = "\n  ".toCharArray();
		_jsp_string11 = "\n</body>\n".toCharArray();
		_jspx_fnmap = null;
	}

	public String[] getDependants() {
		return _jspx_dependants;
	}

	public String getVersionInformation() {
		return _jspx_classVersion;
	}

	public boolean isDebugClassFile() {
		return _jspx_isDebugClassFile;
	}

	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		JspFactory _jspx_factory = null;
		PageContext pageContext = null;
		Object page = this;
		JspWriter out = null;
		// This runs before the try block, so an exception thrown while fetching handlers leaves
		// _jspService directly, without the page-exception handling or the cleanup below.
		HashMap _jspx_th_map = initTaglibLookup(request);
		Object _jspx_saved_JspException = null;
		int _jspx_after_body_eval_2 = 0;
		Object _jspx_saved_JspContext = null;
		int _jspx_eval__jspx_meth_tiles_insert_1 = 0;

		try {
			{
				_jspx_factory = JspFactory.getDefaultFactory();
				response.setContentType("text/html; charset=UTF-8");
				// Requests a page context with no error page, a session, an 8192-character buffer
				// and auto-flush; the buffer is what lets the catch block discard partial output
				// on error.
				pageContext = _jspx_factory.getPageContext(this, request, response, null, true, 8192, true);
				ServletContext application = pageContext.getServletContext();
				ServletConfig config = pageContext.getServletConfig();
				HttpSession session = pageContext.getSession();
				out = pageContext.getOut();
				out.write(_jsp_string1);
				out.write(_jsp_string2);
				out.write(_jsp_string1);
				out.write(_jsp_string3);
				out.write(_jsp_string1);

				//  Add headers to disable cache
				try {
					response.setHeader("Cache-Control","no-cache");  
					response.addHeader("Cache-Control","no-store");  //HTTP 1.1  
					response.setDateHeader("Expires", 0);  
					response.setHeader("Pragma","no-cache");   // HTTP 1.0  
				}
				catch (Exception cacheEx)  { }

				out.write(_jsp_string4);
				out.write(_jsp_string1);
				out.write(_jsp_string1);
				out.write(_jsp_string5);
				out.write(_jsp_string1);
				out.write(_jsp_string4);
				// Runs before any other tag; if its doEndTag returns SKIP_PAGE, nothing after this
				// point is written.
				if (_jspx_meth_isc_detectLocale_0(_jspx_th_map, pageContext)) {
					return;
				}

				out.write(_jsp_string4);
				// Every handler comes from the map filled by initTaglibLookup; a key absent from
				// that map yields null and fails here with a NullPointerException.
				HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_th_map.get("_jspx_th_html_html_0");
				_jspx_th_html_html_0.setPageContext(pageContext);
				_jspx_th_html_html_0.setParent(null);
				// 	|- _jspx_meth:html:html_0(Start tag invoke)
				int _jspx_eval__jspx_meth_html_html_0 = _jspx_th_html_html_0.doStartTag();
				// The html tag's body holds all the head and body markup; it is skipped entirely
				// when doStartTag returns SKIP_BODY and repeats while doAfterBody returns 2, which
				// is IterationTag.EVAL_BODY_AGAIN.
				if (_jspx_eval__jspx_meth_html_html_0 != Tag.SKIP_BODY) {
					do {
						out.write(_jsp_string6);
						if (_jspx_meth_tiles_insert_0(_jspx_th_map, _jspx_th_html_html_0, pageContext)) {
							return;
						}

						out.write(_jsp_string7);
						// Reset to ltr on every pass of the html body loop, so an rtl choice from
						// an earlier pass never carries over.
						String direction = "ltr";
						out.write(_jsp_string1);
						BidiLayoutTag _jspx_th_isc_bidiLayout_0 = (com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag) _jspx_th_map.get("_jspx_th_isc_bidiLayout_0");
						_jspx_th_isc_bidiLayout_0.setPageContext(pageContext);
						_jspx_th_isc_bidiLayout_0.setParent(_jspx_th_html_html_0);
						// 	|- _jspx_meth:isc:bidiLayout_0(Start tag invoke)
						// The direction switches to rtl only when the bidiLayout tag evaluates its body
						if (_jspx_th_isc_bidiLayout_0.doStartTag() != Tag.SKIP_BODY) {
							do {
								out.write(_jsp_string1);
								direction = "rtl";
								out.write(_jsp_string1);
							} while (_jspx_th_isc_bidiLayout_0.doAfterBody() == 2);
						}
						// doEndTag runs even when the body was skipped; only SKIP_PAGE stops the
						// page, and returning inside the try still lets the finally block release
						// the context and handlers.
						int _jspx_eval__jspx_meth_isc_bidiLayout_0 = _jspx_th_isc_bidiLayout_0.doEndTag();
						if (_jspx_eval__jspx_meth_isc_bidiLayout_0 == Tag.SKIP_PAGE) {
							return;
						}

						// For example, when bidiLayout skips its body the output reads <body
						// style="direction:ltr">, and the inner div that follows sets ltr again
						// either way.
						out.write(_jsp_string8);
						out.print(direction);
						out.write(_jsp_string9);
						if (_jspx_meth_tiles_insert_1(_jspx_th_map, _jspx_th_html_html_0, pageContext)) {
							return;
						}

						out.write(_jsp_string10);
						if (_jspx_meth_tiles_insert_2(_jspx_th_map, _jspx_th_html_html_0, pageContext)) {
							return;
						}

						out.write(_jsp_string11);
						// Holds the html tag's doAfterBody result, which decides whether the outer
						// loop writes the head and body markup once more.
						_jspx_eval__jspx_meth_tiles_insert_1 = _jspx_th_html_html_0.doAfterBody();
					}

					while (_jspx_eval__jspx_meth_tiles_insert_1 == 2);
				}

				if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE)
					return;

			}

			out.write(_jsp_string4);
		} catch (Throwable _jspx_exception) {
			// A SkipPageException ends the request quietly: output already written stays, and the
			// finally block still cleans up.
			if (_jspx_exception instanceof SkipPageException) {
				if (_jspx_exception instanceof WsSkipPageException) {
					((WsSkipPageException) _jspx_exception).printStackTraceIfTraceEnabled();
				}

				return;
			}

			JspWriter _jspx_out = out;
			// Partial output is discarded only when the writer has a buffer; the throwable is then
			// handed to the page context, which exists only if getPageContext returned before the
			// failure.
			if ((_jspx_out != null) && (_jspx_out.getBufferSize() != 0)) {
				_jspx_out.clearBuffer();
			}

			if (pageContext != null) {
				pageContext.handlePageException(_jspx_exception);
			}
		} finally {
			// The factory is null only when the failure came before getDefaultFactory returned;
			// cleanupTaglibLookup runs regardless, handing each handler back under the key it was
			// fetched with.
			if (_jspx_factory != null) {
				_jspx_factory.releasePageContext(pageContext);
			}
			cleanupTaglibLookup(request, _jspx_th_map);
		}
	}

	/**
	 * Fetches one handler per tag kind through getTagHandler, keyed by a pool name and class name;
	 * only one InsertTag is fetched, and the three insert helpers use it in turn.
	 */
	private HashMap initTaglibLookup(HttpServletRequest request) {
		HashMap _jspx_th_map = new HashMap();
		_jspx_th_map.put("_jspx_th_isc_detectLocale_0", (DetectLocaleTag) (getTagHandler(request, "com.ibm.ws.console.taglib.common.DetectLocaleTag_-338079394",
				"com.ibm.ws.console.taglib.common.DetectLocaleTag")));
		_jspx_th_map.put("_jspx_th_html_html_0", (HtmlTag) (getTagHandler(request, "org.apache.struts.taglib.html.HtmlTag_386537862", "org.apache.struts.taglib.html.HtmlTag")));
		_jspx_th_map.put("_jspx_th_tiles_insert_0", (InsertTag) (getTagHandler(request, "org.apache.struts.taglib.tiles.InsertTag_-1626195281",
				"org.apache.struts.taglib.tiles.InsertTag")));
		_jspx_th_map.put("_jspx_th_isc_bidiLayout_0",
				(BidiLayoutTag) (getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag_-282136662",
						"com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag")));
		return _jspx_th_map;
	}

	/**
	 * Must mirror initTaglibLookup key for key, since each handler is handed back under the exact
	 * key it was fetched with.
	 */
	private void cleanupTaglibLookup(HttpServletRequest request, HashMap _jspx_th_map) {
		putTagHandler(request, "com.ibm.ws.console.taglib.common.DetectLocaleTag_-338079394", (DetectLocaleTag) (_jspx_th_map.get("_jspx_th_isc_detectLocale_0")));
		putTagHandler(request, "org.apache.struts.taglib.html.HtmlTag_386537862", (HtmlTag) (_jspx_th_map.get("_jspx_th_html_html_0")));
		putTagHandler(request, "org.apache.struts.taglib.tiles.InsertTag_-1626195281", (InsertTag) (_jspx_th_map.get("_jspx_th_tiles_insert_0")));
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag_-282136662", (BidiLayoutTag) (_jspx_th_map.get("_jspx_th_isc_bidiLayout_0")));
	}

	/**
	 * The tag has no body, so doStartTag's result is not checked; only doEndTag returning
	 * SKIP_PAGE matters, and true tells _jspService to stop writing.
	 */
	private boolean _jspx_meth_isc_detectLocale_0(HashMap _jspx_th_map, PageContext _jspx_page_context) throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  isc:detectLocale
		com.ibm.ws.console.taglib.common.DetectLocaleTag _jspx_th_isc_detectLocale_0 = (com.ibm.ws.console.taglib.common.DetectLocaleTag) _jspx_th_map
				.get("_jspx_th_isc_detectLocale_0");
		_jspx_th_isc_detectLocale_0.setPageContext(_jspx_page_context);
		_jspx_th_isc_detectLocale_0.setParent(null);
		int _jspx_eval_isc_detectLocale_0 = _jspx_th_isc_detectLocale_0.doStartTag();
		if (_jspx_th_isc_detectLocale_0.doEndTag() == Tag.SKIP_PAGE) {
			return true;
		}

		return false;
	}

	/**
	 * Inserts the Tiles attribute head inside the html tag, setting page context, parent and
	 * attribute on the shared InsertTag before starting it.
	 */
	private boolean _jspx_meth_tiles_insert_0(HashMap _jspx_th_map, JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  tiles:insert
		org.apache.struts.taglib.tiles.InsertTag _jspx_th_tiles_insert_0 = (org.apache.struts.taglib.tiles.InsertTag) _jspx_th_map.get("_jspx_th_tiles_insert_0");
		_jspx_th_tiles_insert_0.setPageContext(_jspx_page_context);
		_jspx_th_tiles_insert_0.setParent((Tag) _jspx_th_html_html_0);
		_jspx_th_tiles_insert_0.setAttribute("head");
		int _jspx_eval_tiles_insert_0 = _jspx_th_tiles_insert_0.doStartTag();
		if (_jspx_th_tiles_insert_0.doEndTag() == Tag.SKIP_PAGE) {
			return true;
		}

		return false;
	}

	private boolean _jspx_meth_tiles_insert_1(HashMap _jspx_th_map, JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  tiles:insert
		org.apache.struts.taglib.tiles.InsertTag _jspx_th_tiles_insert_1 = (org.apache.struts.taglib.tiles.InsertTag) _jspx_th_map.get("_jspx_th_tiles_insert_0");
		_jspx_th_tiles_insert_1.setPageContext(_jspx_page_context);
		_jspx_th_tiles_insert_1.setParent((Tag) _jspx_th_html_html_0);
		_jspx_th_tiles_insert_1.setAttribute("body");
		int _jspx_eval_tiles_insert_1 = _jspx_th_tiles_insert_1.doStartTag();
		if (_jspx_th_tiles_insert_1.doEndTag() == Tag.SKIP_PAGE) {
			return true;
		}

		return false;
	}

	private boolean _jspx_meth_tiles_insert_2(HashMap _jspx_th_map, JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  tiles:insert
		org.apache.struts.taglib.tiles.InsertTag _jspx_th_tiles_insert_2 = (org.apache.struts.taglib.tiles.InsertTag) _jspx_th_map.get("_jspx_th_tiles_insert_0");
		_jspx_th_tiles_insert_2.setPageContext(_jspx_page_context);
		_jspx_th_tiles_insert_2.setParent((Tag) _jspx_th_html_html_0);
		// Setting footer before doStartTag replaces the body attribute left on the shared handler
		// by the previous insert.
		_jspx_th_tiles_insert_2.setAttribute("footer");
		int _jspx_eval_tiles_insert_2 = _jspx_th_tiles_insert_2.doStartTag();
		if (_jspx_th_tiles_insert_2.doEndTag() == Tag.SKIP_PAGE) {
			return true;
		}

		return false;
	}

}
