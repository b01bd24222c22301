/*
 * Renders an HTML table with a header row and three indented rows, each holding a Struts link to
 * the /navigation action aimed at the detail target, with link text Test 1 to Test 3. _jspService
 * writes fixed markup and shares one parameter map with the link tag through the page attribute
 * newValues. It then runs the link tag once per row; initTaglibLookup fetches its single handler
 * before the request and cleanupTaglibLookup hands it back in the finally block.
 */
package cynovik.secure.isclite.tiles;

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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.struts.taglib.html.LinkTag;

public final class _mytest extends HttpJspBase implements JspClassInformation {
	private static String[] _jspx_dependants = new String[1];
	static {
		_jspx_dependants[0] = "/WEB-INF/tld/struts-html.tld^1148591304712^Thu May 25 17:08:24 EDT 2006";
	}
	private static String _jspx_classVersion = new String("unknown");
	private static boolean _jspx_isDebugClassFile = false;
	private static final char[] _jsp_string1;
	private static final char[] _jsp_string2;
	private static final char[] _jsp_string3;
	private static final char[] _jsp_string4;
	private static final char[] _jsp_string5;
	private static final char[] _jsp_string6;
	private static final char[] _jsp_string7;
	private static ProtectedFunctionMapper _jspx_fnmap;
	static {
		_jsp_string1 = "\n".toCharArray();
		_jsp_string2 = "\n\n".toCharArray();
		// The table opens here with its header row and stays open through the loop; only
		// _jsp_string7 after the loop closes it.
		_jsp_string3 = "\n\n\n\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n  <tr>\n    <td colspan=\"2\">\n      <div class=\"indent1\"><b>Mara's Testenv</b></div>\n    </td>\n  </tr>\n"
				.toCharArray();
		_jsp_string4 = "\n\n<tr>\n  <td>&nbsp;</td>\n  <td>\n<div class=\"indent2\">\n".toCharArray();
		_jsp_string5 = "Test ".toCharArray();
		_jsp_string6 = "\n</div>\n  </td>\n\n".toCharArray();
		_jsp_string7 = "\n</table>\n<br>\n\n\n\n".toCharArray();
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
		// The page writer, kept apart from out while a tag body is pushed
		JspWriter _jspx_page_out = null;
		// This runs before the try block, so an exception while fetching the handler leaves
		// _jspService directly, without the catch or the finally cleanup.
		HashMap _jspx_th_map = initTaglibLookup(request);
		Object _jspx_saved_JspException = null;
		int _jspx_after_body_eval_2 = 0;
		Object _jspx_saved_JspContext = null;

		try {
			{
				_jspx_factory = JspFactory.getDefaultFactory();
				response.setContentType("text/html; charset=UTF-8");
				pageContext = _jspx_factory.getPageContext(this, request, response, null, true, 8192, true);
				ServletContext application = pageContext.getServletContext();
				ServletConfig config = pageContext.getServletConfig();
				HttpSession session = pageContext.getSession();
				out = pageContext.getOut();
				_jspx_page_out = out;
				out.write(_jsp_string1);
				out.write(_jsp_string2);
				out.write(_jsp_string3);

				// Stored as a page attribute because the link tag looks the map up by the name
				// newValues and, as the Struts link tag does with a named Map, turns its entries
				// into query parameters.
				HashMap newValues = new HashMap();
				pageContext.setAttribute("newValues", newValues);

				// i runs 1, 2, 3, giving three rows; the one page_oid entry in the shared map is
				// overwritten each time, so for i = 2 the link carries page_oid=test2 and the text
				// Test 2.
				for (int i = 1; i < 4; i++) {
					newValues.put("page_oid", "test" + i);

					out.write(_jsp_string4);
					// The same handler is reset with page context, parent, target, action and name
					// on each pass, so nothing from the previous row is relied on.
					LinkTag _jspx_th_html_link_0 = (org.apache.struts.taglib.html.LinkTag) _jspx_th_map.get("_jspx_th_html_link_0");
					_jspx_th_html_link_0.setPageContext(pageContext);
					_jspx_th_html_link_0.setParent(null);
					// 	|- _jspx_meth:html:link_0(Start tag invoke)
					_jspx_th_html_link_0.setTarget("detail");
					_jspx_th_html_link_0.setAction("/navigation");
					_jspx_th_html_link_0.setName("newValues");
					int _jspx_eval__jspx_meth_html_link_0 = _jspx_th_html_link_0.doStartTag();
					// With EVAL_BODY_INCLUDE the body text goes straight to the page; any other
					// non-skip result sends out to a pushed BodyContent so the tag can read the
					// text as its label, and popBody must follow to restore the page writer.
					if (_jspx_eval__jspx_meth_html_link_0 != Tag.SKIP_BODY) {
						if (_jspx_eval__jspx_meth_html_link_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
							out = pageContext.pushBody();
							_jspx_th_html_link_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
							_jspx_th_html_link_0.doInitBody();
						}
						// Writes Test and the row number, repeating while doAfterBody returns 2,
						// which is IterationTag.EVAL_BODY_AGAIN.
						do {
							out.write(_jsp_string5);
							out.print(i);
						} while (_jspx_th_html_link_0.doAfterBody() == 2);
						if (_jspx_eval__jspx_meth_html_link_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
							out = pageContext.popBody();
						}
					}

					// SKIP_PAGE returns inside the try, so the remaining rows and the table close
					// are never written, but the finally block still releases the context and
					// handler.
					if (_jspx_th_html_link_0.doEndTag() == Tag.SKIP_PAGE) {
						return;
					}
					out.write(_jsp_string6);
				}

				out.write(_jsp_string7);

			}
		} catch (Throwable _jspx_ex) {
			if (_jspx_ex instanceof SkipPageException) {
				if (_jspx_ex instanceof WsSkipPageException) {
					((WsSkipPageException) _jspx_ex).printStackTraceIfTraceEnabled();
				}

				return;
			}

			// Uses the page writer rather than out, because an exception inside the link body can
			// leave out pointing at a pushed BodyContent; only a buffered writer can have its
			// output dropped.
			JspWriter _jspx_out = _jspx_page_out;
			if ((_jspx_out != null) && (_jspx_out.getBufferSize() != 0)) {
				_jspx_out.clearBuffer();
			}

			if (pageContext != null) {
				pageContext.handlePageException(_jspx_ex);
			}
		} finally {
			// The page context is released first, then the link handler is handed back; a null
			// factory means the failure came before getDefaultFactory returned.
			if (_jspx_factory != null) {
				_jspx_factory.releasePageContext(pageContext);
			}
			cleanupTaglibLookup(request, _jspx_th_map);
		}
	}

	/**
	 * Fetches the single LinkTag handler by its pool key and class name; cleanupTaglibLookup must
	 * hand it back under the same key.
	 */
	private HashMap initTaglibLookup(HttpServletRequest request) {
		HashMap _jspx_th_map = new HashMap();
		_jspx_th_map.put("_jspx_th_html_link_0", (LinkTag) (getTagHandler(request, "org.apache.struts.taglib.html.LinkTag_55366189", "org.apache.struts.taglib.html.LinkTag")));
		return _jspx_th_map;
	}

	private void cleanupTaglibLookup(HttpServletRequest request, HashMap _jspx_th_map) {
		putTagHandler(request, "org.apache.struts.taglib.html.LinkTag_55366189", (LinkTag) (_jspx_th_map.get("_jspx_th_html_link_0")));
	}

}
