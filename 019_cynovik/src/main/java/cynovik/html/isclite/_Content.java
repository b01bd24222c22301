/*
 * Renders one portlet window frame of the console as HTML: a title bar of mode and window-state
 * icon links, then the window's content and any pending aggregation error, unless the window is
 * minimized. _jspService drives the whole page. It borrows one handler per tag class from a
 * request pool through initTaglibLookup, runs the handlers in page order, and hands them back
 * through cleanupTaglibLookup in its finally block. Each _jspx_meth helper configures and runs one
 * pooled handler and returns true when the page must stop. The bidi layout tag chooses a
 * left-to-right or a mirrored title bar, and the session's window state decides whether the
 * content row appears.
 */
package cynovik.html.isclite;

import com.ibm.isclite.runtime.Constants;
import com.ibm.isclite.runtime.aggregation.state.StateControlFactory;
import com.ibm.isclite.runtime.aggregation.tags.BackModeTag;
import com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag;
import com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag;
import com.ibm.isclite.runtime.aggregation.tags.EditModeTag;
import com.ibm.isclite.runtime.aggregation.tags.HelpModeTag;
import com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag;
import com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag;
import com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag;
import com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag;
import com.ibm.isclite.runtime.topology.Window;
import com.ibm.isclite.runtime.topology.WindowState;
import com.ibm.ws.console.taglib.common.DetectLocaleTag;
import com.ibm.ws.jsp.runtime.HttpJspBase;
import com.ibm.ws.jsp.runtime.JspClassInformation;
import com.ibm.ws.jsp.runtime.WsSkipPageException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;

import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.struts.taglib.bean.MessageTag;

/**
 * Page class for the window frame. The container calls _jspService once per request. The three
 * JspClassInformation methods only report the static build fields declared further down.
 */
public final class _Content extends HttpJspBase
    implements JspClassInformation
{

  /**
   * Keeps no per-instance fields. Everything a request needs lives in locals of _jspService or in
   * the static fields below.
   */
  public _Content()
  {
  }

  /**
   * Hands out the static five-entry array that the static initializer fills. The same array object
   * is returned on every call.
   */
  public String[] getDependants()
  {
    return _jspx_dependants;
  }

  /**
   * Returns the string assigned at declaration. Nothing shown reassigns it, so the result is
   * always "unknown".
   */
  public String getVersionInformation()
  {
    return _jspx_classVersion;
  }

  /**
   * Nothing shown assigns the static flag, so it keeps the boolean default and this returns false.
   */
  public boolean isDebugClassFile()
  {
    return _jspx_isDebugClassFile;
  }

  /**
   * Writes the frame top to bottom. Steps are title bar, content row, error block, bottom spacer
   * row. Each tag or helper step that reports SKIP_PAGE causes an immediate return, and any
   * throwable is routed to the page's error handling. Handlers and the page context are released
   * in finally on every exit path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {

    // Starts null so the finally block releases a page context only when the factory was actually
    // obtained.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = (HttpSession)null;
    JspWriter out = null;
    // Second reference to the writer, used by the catch block to clear buffered output. It stays
    // null if the failure happened before getOut.
    JspWriter _jspx_out = null;
    // table that holds all the tag handlers for a given request

    java.util.HashMap _jspx_real_tag_handlers = initTaglibLookup(request);


    // The handler map was built just before this try. Once execution enters here, the finally
    // block always returns those handlers to the pool, whatever happens below.
    try
    {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context creates its writer, so the response is declared and encoded as
      // UTF-8 from the first character.
      response.setContentType("text/html; charset=UTF-8");
      // The arguments give no error page URL, a session, an 8192-character buffer and auto-flush
      // on. Requesting the session makes getSession below return it, and the window-state lookup
      // and the error attribute both depend on that session.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // Kept for two later uses: its ID selects the window-state control, and it carries the
      // aggregation error attribute.
      session = (HttpSession) pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// Whitespace-only chunks emitted ahead of the markup. They change nothing visible but are part of
// the response body.
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_2);
out.write(TEXT_1);
// Locale detection runs before any message lookup below. A true result means the tag asked to skip
// the page, and the return still passes through finally.
if (_jspx_meth_isc_detectLocale_0(_jspx_real_tag_handlers, pageContext)) return;
out.write(TEXT_1);
// set when the bidi layout tag evaluates its body (right-to-left title bar)
boolean bidiLayout = false;
out.write(TEXT_1);
//  isc:bidiLayout
BidiLayoutTag _jspx_th_isc_bidiLayout_0 = (com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag) _jspx_real_tag_handlers.get("_jspx_th_isc_bidiLayout_0");
// The pooled handler may have served an earlier request, so page context and parent are set fresh
// before doStartTag. Every tag use below repeats this for the same reason.
_jspx_th_isc_bidiLayout_0.setPageContext(pageContext);
_jspx_th_isc_bidiLayout_0.setParent(null);
// With SKIP_BODY the body never runs and bidiLayout stays false, which selects the left-to-right
// title bar below.
int _jspx_eval_isc_bidiLayout_0 = _jspx_th_isc_bidiLayout_0.doStartTag();
if (_jspx_eval_isc_bidiLayout_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
{
  // Each pass writes the body once. The loop repeats only while doAfterBody returns
  // EVAL_BODY_AGAIN, so a tag returning anything else runs the body exactly once.
  do
  {
out.write(TEXT_1);
bidiLayout = true;
out.write(TEXT_1);
    int evalDoAfterBody = _jspx_th_isc_bidiLayout_0.doAfterBody();
    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
      break;
  }
  while (true);
}
// SKIP_PAGE from doEndTag ends the response here. The finally block still releases the page
// context and returns the handlers.
if (_jspx_th_isc_bidiLayout_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_1);
// Reads the window being rendered from the request attribute set for this render. If the attribute
// is absent, the cast yields null, getObjectID throws, and the catch passes that to
// handlePageException. The ID string goes into every icon link as the .te parameter.
String windowID = ((Window) request.getAttribute("com.ibm.isclite.render.element")).getObjectID().toString();
// TEXT_3 opens the outer frame table with 8-pixel cell spacing, then starts the title row, which
// spans three columns and holds a nested table for title and icons.
out.write(TEXT_3);
// Left-to-right order writes the title cell first, then edit, back, help, minimize, restore and
// maximize icons. The else branch writes the same six icons in reverse order and ends with a
// right-aligned title.
if (!bidiLayout)
{
// The title cell takes width 100% and nowrap, so the icon cells after it shrink to their natural
// width at the right edge.
out.write(TEXT_4);
  if (_jspx_meth_isc_windowTitle_0(_jspx_real_tag_handlers, pageContext)) return;
out.write(TEXT_5);
out.write(TEXT_6);
  //  isc:editMode
  EditModeTag _jspx_th_isc_editMode_0 = (com.ibm.isclite.runtime.aggregation.tags.EditModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_editMode_0");
  _jspx_th_isc_editMode_0.setPageContext(pageContext);
  _jspx_th_isc_editMode_0.setParent(null);
  int _jspx_eval_isc_editMode_0 = _jspx_th_isc_editMode_0.doStartTag();
  // The edit tag's return value alone decides whether the edit icon appears. With SKIP_BODY
  // nothing for this icon is written, not even its table cell.
  if (_jspx_eval_isc_editMode_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// The href is assembled piece by piece. For a window ID w7 and edit-mode constant M, the output
// ends in cwm.do?.wm=M&.te=w7, so .wm carries the mode constant and .te the window ID.
out.write(TEXT_7);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_EDIT_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_10);
// The same message key is looked up twice: the first result fills the image alt attribute and the
// second, after TEXT_11, the title attribute. The enclosing edit tag is passed in to become the
// message tag's parent.
if (_jspx_meth_bean_message_0(_jspx_real_tag_handlers, _jspx_th_isc_editMode_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_1(_jspx_real_tag_handlers, _jspx_th_isc_editMode_0, pageContext)) return;
out.write(TEXT_12);
      // No body content is buffered between passes, so a repeat would write a second copy of the
      // icon cell.
      int evalDoAfterBody = _jspx_th_isc_editMode_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_editMode_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_13);
  //  isc:backMode
  BackModeTag _jspx_th_isc_backMode_0 = (com.ibm.isclite.runtime.aggregation.tags.BackModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_backMode_0");
  _jspx_th_isc_backMode_0.setPageContext(pageContext);
  _jspx_th_isc_backMode_0.setParent(null);
  int _jspx_eval_isc_backMode_0 = _jspx_th_isc_backMode_0.doStartTag();
  // The back icon links with the view mode constant. Following it switches the window from its
  // current mode back to view mode through the same cwm.do link shape as edit.
  if (_jspx_eval_isc_backMode_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_14);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_VIEW_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_2(_jspx_real_tag_handlers, _jspx_th_isc_backMode_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_3(_jspx_real_tag_handlers, _jspx_th_isc_backMode_0, pageContext)) return;
out.write(TEXT_16);
      int evalDoAfterBody = _jspx_th_isc_backMode_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_backMode_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_13);
out.write(TEXT_6);
  //  isc:helpMode
  HelpModeTag _jspx_th_isc_helpMode_0 = (com.ibm.isclite.runtime.aggregation.tags.HelpModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_helpMode_0");
  _jspx_th_isc_helpMode_0.setPageContext(pageContext);
  _jspx_th_isc_helpMode_0.setParent(null);
  int _jspx_eval_isc_helpMode_0 = _jspx_th_isc_helpMode_0.doStartTag();
  // The help icon appears only when this tag evaluates its body. In this branch it sits between
  // back and the window-state icons.
  if (_jspx_eval_isc_helpMode_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_6);
// The help URL is written twice: once as the href, once inside an onclick. The onclick opens a 450
// by 260 popup named PortletHelpWindow and returns false, so a browser running script stays on the
// page. Without script, the href with target _blank opens help in a new window instead.
out.write(TEXT_17);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_HELP_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_18);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_HELP_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_19);
if (_jspx_meth_bean_message_4(_jspx_real_tag_handlers, _jspx_th_isc_helpMode_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_5(_jspx_real_tag_handlers, _jspx_th_isc_helpMode_0, pageContext)) return;
out.write(TEXT_20);
      int evalDoAfterBody = _jspx_th_isc_helpMode_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_helpMode_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_13);
out.write(TEXT_6);
  //  isc:minimizeWindow
  WindowMinimizeTag _jspx_th_isc_minimizeWindow_0 = (com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_minimizeWindow_0");
  _jspx_th_isc_minimizeWindow_0.setPageContext(pageContext);
  _jspx_th_isc_minimizeWindow_0.setParent(null);
  int _jspx_eval_isc_minimizeWindow_0 = _jspx_th_isc_minimizeWindow_0.doStartTag();
  // Window-state icons use the cws.do action with a .ws parameter holding a state constant. Mode
  // icons use cwm.do with .wm. Both carry the same .te window ID.
  if (_jspx_eval_isc_minimizeWindow_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_21);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_MINIMIZED_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_6(_jspx_real_tag_handlers, _jspx_th_isc_minimizeWindow_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_7(_jspx_real_tag_handlers, _jspx_th_isc_minimizeWindow_0, pageContext)) return;
out.write(TEXT_22);
      int evalDoAfterBody = _jspx_th_isc_minimizeWindow_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_minimizeWindow_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_13);
out.write(TEXT_6);
  //  isc:restoreWindow
  WindowRestoreTag _jspx_th_isc_restoreWindow_0 = (com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag) _jspx_real_tag_handlers.get("_jspx_th_isc_restoreWindow_0");
  _jspx_th_isc_restoreWindow_0.setPageContext(pageContext);
  _jspx_th_isc_restoreWindow_0.setParent(null);
  int _jspx_eval_isc_restoreWindow_0 = _jspx_th_isc_restoreWindow_0.doStartTag();
  if (_jspx_eval_isc_restoreWindow_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// TEXT_23 is shared with the maximize icon below. The restore and maximize cells differ only in
// state constant, message key and closing chunk.
out.write(TEXT_23);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_NORMAL_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_8(_jspx_real_tag_handlers, _jspx_th_isc_restoreWindow_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_9(_jspx_real_tag_handlers, _jspx_th_isc_restoreWindow_0, pageContext)) return;
out.write(TEXT_24);
      int evalDoAfterBody = _jspx_th_isc_restoreWindow_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_restoreWindow_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_6);
out.write(TEXT_6);
  //  isc:maximizeWindow
  WindowMaximizeTag _jspx_th_isc_maximizeWindow_0 = (com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_maximizeWindow_0");
  _jspx_th_isc_maximizeWindow_0.setPageContext(pageContext);
  _jspx_th_isc_maximizeWindow_0.setParent(null);
  int _jspx_eval_isc_maximizeWindow_0 = _jspx_th_isc_maximizeWindow_0.doStartTag();
  if (_jspx_eval_isc_maximizeWindow_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// Carries the maximized state constant. In this layout maximize is the last icon before the title
// bar closes.
out.write(TEXT_23);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_MAXIMIZED_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_10(_jspx_real_tag_handlers, _jspx_th_isc_maximizeWindow_0, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_11(_jspx_real_tag_handlers, _jspx_th_isc_maximizeWindow_0, pageContext)) return;
out.write(TEXT_25);
      int evalDoAfterBody = _jspx_th_isc_maximizeWindow_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_maximizeWindow_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
// TEXT_26 ends the left-to-right branch. TEXT_40 after the if/else closes the title row for both
// layouts.
out.write(TEXT_26);
}
else
{
// Mirrored layout for right-to-left text. The icons come in reverse order and the title follows
// them, so the first icon sits at the far left.
out.write(TEXT_27);
out.write(TEXT_6);
  //  isc:maximizeWindow
  WindowMaximizeTag _jspx_th_isc_maximizeWindow_1 = (com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_maximizeWindow_0");
  // Fetches the same pooled maximize handler as the left-to-right branch, under the _0 key. Only
  // one branch runs per request, and the handler is re-initialized either way.
  _jspx_th_isc_maximizeWindow_1.setPageContext(pageContext);
  _jspx_th_isc_maximizeWindow_1.setParent(null);
  int _jspx_eval_isc_maximizeWindow_1 = _jspx_th_isc_maximizeWindow_1.doStartTag();
  if (_jspx_eval_isc_maximizeWindow_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_28);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_MAXIMIZED_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_12(_jspx_real_tag_handlers, _jspx_th_isc_maximizeWindow_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_13(_jspx_real_tag_handlers, _jspx_th_isc_maximizeWindow_1, pageContext)) return;
// TEXT_29 gives this maximize icon the wpsPortletTitleEndIcon class instead of
// wpsPortletTitleIcon, since it is the outermost icon of the mirrored bar.
out.write(TEXT_29);
      int evalDoAfterBody = _jspx_th_isc_maximizeWindow_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_maximizeWindow_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_6);
out.write(TEXT_6);
  //  isc:restoreWindow
  WindowRestoreTag _jspx_th_isc_restoreWindow_1 = (com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag) _jspx_real_tag_handlers.get("_jspx_th_isc_restoreWindow_0");
  _jspx_th_isc_restoreWindow_1.setPageContext(pageContext);
  _jspx_th_isc_restoreWindow_1.setParent(null);
  int _jspx_eval_isc_restoreWindow_1 = _jspx_th_isc_restoreWindow_1.doStartTag();
  if (_jspx_eval_isc_restoreWindow_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// Uses TEXT_21, the same opening chunk the left-to-right minimize icon uses. Only the state
// constant and closing chunk make this a restore link.
out.write(TEXT_21);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_NORMAL_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_14(_jspx_real_tag_handlers, _jspx_th_isc_restoreWindow_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_15(_jspx_real_tag_handlers, _jspx_th_isc_restoreWindow_1, pageContext)) return;
out.write(TEXT_30);
      int evalDoAfterBody = _jspx_th_isc_restoreWindow_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_restoreWindow_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_6);
out.write(TEXT_6);
  //  isc:minimizeWindow
  WindowMinimizeTag _jspx_th_isc_minimizeWindow_1 = (com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_minimizeWindow_0");
  _jspx_th_isc_minimizeWindow_1.setPageContext(pageContext);
  _jspx_th_isc_minimizeWindow_1.setParent(null);
  int _jspx_eval_isc_minimizeWindow_1 = _jspx_th_isc_minimizeWindow_1.doStartTag();
  if (_jspx_eval_isc_minimizeWindow_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_31);
out.print(".ws");
out.write(TEXT_8);
out.print(Constants.WINDOW_MINIMIZED_STATE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_16(_jspx_real_tag_handlers, _jspx_th_isc_minimizeWindow_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_17(_jspx_real_tag_handlers, _jspx_th_isc_minimizeWindow_1, pageContext)) return;
out.write(TEXT_32);
      int evalDoAfterBody = _jspx_th_isc_minimizeWindow_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_minimizeWindow_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_6);
out.write(TEXT_6);
  //  isc:helpMode
  HelpModeTag _jspx_th_isc_helpMode_1 = (com.ibm.isclite.runtime.aggregation.tags.HelpModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_helpMode_0");
  _jspx_th_isc_helpMode_1.setPageContext(pageContext);
  _jspx_th_isc_helpMode_1.setParent(null);
  int _jspx_eval_isc_helpMode_1 = _jspx_th_isc_helpMode_1.doStartTag();
  if (_jspx_eval_isc_helpMode_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
out.write(TEXT_6);
// In this branch the help anchor's href is empty and only the onclick carries the help URL. The
// window ID is therefore written once here, not twice as in the other branch.
out.write(TEXT_33);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_HELP_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_34);
if (_jspx_meth_bean_message_18(_jspx_real_tag_handlers, _jspx_th_isc_helpMode_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_19(_jspx_real_tag_handlers, _jspx_th_isc_helpMode_1, pageContext)) return;
out.write(TEXT_20);
      int evalDoAfterBody = _jspx_th_isc_helpMode_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_helpMode_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_13);
  //  isc:backMode
  BackModeTag _jspx_th_isc_backMode_1 = (com.ibm.isclite.runtime.aggregation.tags.BackModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_backMode_0");
  _jspx_th_isc_backMode_1.setPageContext(pageContext);
  _jspx_th_isc_backMode_1.setParent(null);
  int _jspx_eval_isc_backMode_1 = _jspx_th_isc_backMode_1.doStartTag();
  if (_jspx_eval_isc_backMode_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// Back icon of the mirrored bar. It targets view mode like its left-to-right counterpart, but uses
// TEXT_17 and closes with TEXT_35.
out.write(TEXT_17);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_VIEW_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_20(_jspx_real_tag_handlers, _jspx_th_isc_backMode_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_21(_jspx_real_tag_handlers, _jspx_th_isc_backMode_1, pageContext)) return;
out.write(TEXT_35);
      int evalDoAfterBody = _jspx_th_isc_backMode_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_backMode_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_6);
out.write(TEXT_6);
  //  isc:editMode
  EditModeTag _jspx_th_isc_editMode_1 = (com.ibm.isclite.runtime.aggregation.tags.EditModeTag) _jspx_real_tag_handlers.get("_jspx_th_isc_editMode_0");
  _jspx_th_isc_editMode_1.setPageContext(pageContext);
  _jspx_th_isc_editMode_1.setParent(null);
  int _jspx_eval_isc_editMode_1 = _jspx_th_isc_editMode_1.doStartTag();
  if (_jspx_eval_isc_editMode_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY)
  {
    do
    {
// Edit is the last icon in the mirrored bar, immediately before the right-aligned title cell.
out.write(TEXT_36);
out.print(".wm");
out.write(TEXT_8);
out.print(Constants.PORTLET_EDIT_MODE);
out.write(TEXT_9);
out.print(".te");
out.write(TEXT_8);
out.print(windowID);
out.write(TEXT_15);
if (_jspx_meth_bean_message_22(_jspx_real_tag_handlers, _jspx_th_isc_editMode_1, pageContext)) return;
out.write(TEXT_11);
if (_jspx_meth_bean_message_23(_jspx_real_tag_handlers, _jspx_th_isc_editMode_1, pageContext)) return;
out.write(TEXT_37);
      int evalDoAfterBody = _jspx_th_isc_editMode_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    }
    while (true);
  }
  if (_jspx_th_isc_editMode_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
// TEXT_38 opens the title cell with right alignment, nowrap and width 100%, so the title sits
// flush against the right edge after the icons.
out.write(TEXT_38);
  // The second title helper fetches the same pooled WindowTitleTag as the first.
  if (_jspx_meth_isc_windowTitle_1(_jspx_real_tag_handlers, pageContext)) return;
out.write(TEXT_39);
}
// TEXT_40 appends a one-pixel spacer cell, then closes the nested title table and the title row
// for both layouts.
out.write(TEXT_40);
// Fetches the same request attribute again as a Window object, because the window ID string above
// kept only its object ID.
Window window = (Window) request.getAttribute("com.ibm.isclite.render.element");
// Window state is kept per session. The control is looked up by the session's ID and asked for
// this window's current state. A null state would make the equals call below throw into the catch.
WindowState currentWindowState = StateControlFactory.getStateControl(session.getId()).getCurrentWindowState(window);
// A minimized window keeps only its title bar. The whole content row, including any pending error,
// is skipped, so the error attribute stays in the session until a render where the window is not
// minimized.
boolean windowMinimized = currentWindowState.equals(WindowState.MINIMIZED);
if(!windowMinimized) {
// TEXT_41 opens the content row: one cell spanning all three columns with the portlet border class
// and an inner table with 5-pixel padding.
out.write(TEXT_41);
out.write(TEXT_42);
out.write(TEXT_43);
  // The content render tag writes the window's own content into this cell. Its SKIP_PAGE result
  // ends the response like every other helper.
  if (_jspx_meth_isc_contentRender_0(_jspx_real_tag_handlers, pageContext)) return;
out.write(TEXT_43);
// Checked only after the content has rendered, so the error block always follows the content
// inside the same cell.
String err= (String)session.getAttribute(Constants.AggregationError);
// A null attribute means no pending error, and nothing extra is written.
if (err!=null) {
out.write(TEXT_44);
out.write(TEXT_1);
out.write(TEXT_45);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_1);
out.write(TEXT_45);
// Locale detection runs again just before the error message lookup that depends on it.
if (_jspx_meth_isc_detectLocale_1(_jspx_real_tag_handlers, pageContext)) return;
out.write(TEXT_46);
 
  // Re-reads the same attribute, then removes it. Each stored error is therefore shown once, and
  // the next render of this page in the session finds null.
  String aggregationMessageKey = (String) session.getAttribute(Constants.AggregationError);
  session.removeAttribute(Constants.AggregationError);
// TEXT_47 opens a small table whose single cell uses the portlet-msg-error class and holds the
// message text.
out.write(TEXT_47);
//  bean:message
MessageTag _jspx_th_bean_message_24 = (org.apache.struts.taglib.bean.MessageTag) _jspx_real_tag_handlers.get("_jspx_th_bean_message_0");
// Uses the pooled message handler directly, without a helper, and with no parent tag. Its key is
// whatever string the session held, looked up in the ISCMessages bundle.
_jspx_th_bean_message_24.setPageContext(pageContext);
_jspx_th_bean_message_24.setParent(null);
_jspx_th_bean_message_24.setBundle("ISCMessages");
_jspx_th_bean_message_24.setKey(aggregationMessageKey);
_jspx_th_bean_message_24.doStartTag();
// As with every tag, a SKIP_PAGE end result stops the page. Finally still runs, so the session
// attribute removed above stays removed.
if (_jspx_th_bean_message_24.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
out.write(TEXT_48);
out.write(TEXT_49);
}
// TEXT_50 closes the content cell, its inner table and the content row. This happens only when the
// window was not minimized.
out.write(TEXT_50);
}
// TEXT_51 writes a bottom row of three one-pixel spacer cells and closes both frame tables. It
// runs for minimized windows too, so the frame is always complete.
out.write(TEXT_51);
    }
    catch (Throwable _jspx_exception)
    {
      // SkipPageException means a tag or nested code ended the page on purpose, so it is not
      // reported as an error.
      if (!(_jspx_exception instanceof SkipPageException))
      {
        // Unflushed output is discarded before error handling so the error output does not follow
        // a half-written frame. Output already sent by auto-flush cannot be recalled.
        if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
          _jspx_out.clearBuffer();
        // The page context is null only if getPageContext itself failed. In that case the
        // throwable is dropped here and only the finally block runs.
        if (pageContext != null) pageContext.handlePageException(_jspx_exception);
      }
      else if (_jspx_exception instanceof WsSkipPageException)
      {
        ((WsSkipPageException) _jspx_exception).printStackTraceIfTraceEnabled();
      }
    }
    finally
    {
      // Releasing the page context ends its use for this request. It must come after all writing,
      // which is why it sits in finally.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      // Returns every borrowed handler to the request pool, even after an early return or an
      // exception inside the try.
      cleanupTaglibLookup(request, _jspx_real_tag_handlers);
    }
  }

  /**
   * Lists five resources the page depends on: four tag library descriptors and one page in the
   * tiles folder. Each entry joins a path and two further fields with ^.
   */
  private static String[] _jspx_dependants = new String[5];

  /**
   * Runs once when the class loads, before any call to getDependants can read the array.
   */
  static
  {
    _jspx_dependants[0] = "/WEB-INF/tld/struts-bean.tld^1148591303650^Thu May 25 17:08:23 EDT 2006";
    _jspx_dependants[1] = "/WEB-INF/tld/struts-html.tld^1148591304712^Thu May 25 17:08:24 EDT 2006";
    _jspx_dependants[2] = "/WEB-INF/tld/isc.tld^1147477920000^Fri May 12 19:52:00 EDT 2006";
    _jspx_dependants[3] = "/WEB-INF/tld/struts-logic.tld^1148591305603^Thu May 25 17:08:25 EDT 2006";
    _jspx_dependants[4] = "/secure/isclite/tiles/consoleError.jsp^1147477920000^Fri May 12 19:52:00 EDT 2006";
  }

  private static String _jspx_classVersion = "unknown";
  private static boolean _jspx_isDebugClassFile;
  /**
   * Static text chunks kept as char arrays, so each out.write copies characters without building a
   * String per request. TEXT_1 is a single newline reused wherever the markup has a bare line
   * break.
   */
  private static final char TEXT_1[] = "\n".toCharArray();
  private static final char TEXT_2[] = " \n".toCharArray();
  /**
   * The outer frame's opening markup. It ends inside the title bar's nested table row, where title
   * and icon cells are appended.
   */
  private static final char TEXT_3[] = "\n      \n<table border=\"0\" height=\"100%\" width=\"100%\" cellpadding=\"0\" cellspacing=\"8\">\n    <tr>\n        <td height=\"100%\" >\n            <table border=\"0\" height=\"100%\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" >\n                <tr >\n                    <td colspan=\"3\" class=\"wpsPortletTitle\">\n                        <table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" >\n                            <tr>\n".toCharArray();
  /**
   * Opening of the left-to-right title cell. The window title tag writes its text right after this
   * chunk.
   */
  private static final char TEXT_4[] = "\n                        \n                                <td  width=\"100%\" nowrap valign=\"middle\" class=\"wpsPortletTitleText\">\n            \t\t\t    ".toCharArray();
  private static final char TEXT_5[] = "\n                                </td>\n                                \n                                ".toCharArray();
  /**
   * TEXT_6 is a newline plus indentation written between icon cells. It only affects the layout of
   * the HTML source.
   */
  private static final char TEXT_6[] = "\n                                ".toCharArray();
  /**
   * Starts an edit icon cell and a cwm.do link. The query string is completed by the parameter
   * pieces printed after it.
   */
  private static final char TEXT_7[] = "\n                                <td >\n                                <a href=\"/ibm/console/cwm.do?".toCharArray();
  /**
   * TEXT_8 and TEXT_9 are the = and & separators between query parameters. Every mode and state
   * link depends on them.
   */
  private static final char TEXT_8[] = "=".toCharArray();
  private static final char TEXT_9[] = "&".toCharArray();
  /**
   * Closes the href and opens the image alt attribute. It differs from TEXT_15 only in
   * indentation.
   */
  private static final char TEXT_10[] = "\">\n                                <img alt='".toCharArray();
  /**
   * Ends the alt attribute and begins the title attribute, which is why each icon performs two
   * message lookups around it.
   */
  private static final char TEXT_11[] = "' title='".toCharArray();
  /**
   * Closes the edit image with the title_edit icon and ends its link and cell.
   */
  private static final char TEXT_12[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_edit.gif' class=\"wpsPortletTitleIcon\">\n                                  \n                                 </A>  </td>\n                                ".toCharArray();
  private static final char TEXT_13[] = "\n                                \n                                ".toCharArray();
  private static final char TEXT_14[] = "\n                                <td>\n                                   <a href=\"/ibm/console/cwm.do?".toCharArray();
  private static final char TEXT_15[] = "\">\n                                    <img alt='".toCharArray();
  private static final char TEXT_16[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_back.gif' class=\"wpsPortletTitleIcon\">\n                                   </A>    </td>\n                                ".toCharArray();
  /**
   * Opens a cell and a cwm.do link. It is used by the left-to-right help icon and the mirrored
   * back icon.
   */
  private static final char TEXT_17[] = "\n                                <td>\n                                    <a href=\"/ibm/console/cwm.do?".toCharArray();
  /**
   * Follows the first help URL. It sets target _blank and starts the onclick that opens the same
   * URL in a popup.
   */
  private static final char TEXT_18[] = "\" style=\"wpsPortletTitleIcon\" target=\"_blank\" onclick=\"javascript:window.open('/ibm/console/cwm.do?".toCharArray();
  /**
   * Completes the popup call with window features and returns false from the onclick, then opens
   * the help image's alt attribute.
   */
  private static final char TEXT_19[] = "','PortletHelpWindow','resizable=yes,scrollbars=yes,menubar=no,toolbar=no,status=no,width=450,height=260,screenX=200,screenY=200,top=200,left=200').focus(); return false;\">\n                                    <img alt='".toCharArray();
  private static final char TEXT_20[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_help.gif' class=\"wpsPortletTitleIcon\"></a></td>\n                                ".toCharArray();
  /**
   * Opens a cell and a cws.do window-state link. It is used by left-to-right minimize and mirrored
   * restore.
   */
  private static final char TEXT_21[] = "\n                                <td >\n                                    <a href=\"/ibm/console/cws.do?".toCharArray();
  private static final char TEXT_22[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_minimize.gif' class=\"wpsPortletTitleIcon\">\n                                  </A></td>\n                                ".toCharArray();
  /**
   * Shared opening for left-to-right restore and maximize cells. It also starts a cws.do link.
   */
  private static final char TEXT_23[] = "\n                                <td  >\n                                    <a href=\"/ibm/console/cws.do?".toCharArray();
  private static final char TEXT_24[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_restore.gif' class=\"wpsPortletTitleIcon\">\n                                    </A>                                </td>\n                                ".toCharArray();
  private static final char TEXT_25[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_maximize.gif' class=\"wpsPortletTitleIcon\">\n                                   </A>                                </td>\n                                ".toCharArray();
  private static final char TEXT_26[] = "\n                                      ".toCharArray();
  /**
   * Whitespace that starts the mirrored branch. The layout still comes from the table cells
   * written after it.
   */
  private static final char TEXT_27[] = "                                       \n                                                                      \n                                ".toCharArray();
  /**
   * Opening of the mirrored maximize cell, the first icon in that layout.
   */
  private static final char TEXT_28[] = "\n                                <td>\n                                    <a href=\"/ibm/console/cws.do?".toCharArray();
  /**
   * The only closing chunk using the wpsPortletTitleEndIcon class.
   */
  private static final char TEXT_29[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_maximize.gif' class=\"wpsPortletTitleEndIcon\">\n                                    </A>                                </td>\n                                ".toCharArray();
  private static final char TEXT_30[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_restore.gif' class=\"wpsPortletTitleIcon\">\n                                   </A>\n                                                                   </td>\n                                ".toCharArray();
  private static final char TEXT_31[] = "\n                                <td >\n                                   <a href=\"/ibm/console/cws.do?".toCharArray();
  private static final char TEXT_32[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_minimize.gif' class=\"wpsPortletTitleIcon\">\n                                    </A>                                </td>\n                                ".toCharArray();
  /**
   * Mirrored help opening. The href stays empty and the onclick alone carries the help URL.
   */
  private static final char TEXT_33[] = "\n                                <td>\n                                <a href=\"\" target=\"_blank\" onclick=\"javascript:window.open('/ibm/console/cwm.do?".toCharArray();
  /**
   * Ends the mirrored help onclick and opens the image alt attribute. It matches TEXT_19 except
   * for indentation.
   */
  private static final char TEXT_34[] = "','PortletHelpWindow','resizable=yes,scrollbars=yes,menubar=no,toolbar=no,status=no,width=450,height=260,screenX=200,screenY=200,top=200,left=200').focus(); return false;\">\n                                <img alt='".toCharArray();
  private static final char TEXT_35[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_back.gif' class=\"wpsPortletTitleIcon\">\n                                    </A>                                </td>\n                                ".toCharArray();
  /**
   * Opening of the mirrored edit cell, the last icon before the right-aligned title.
   */
  private static final char TEXT_36[] = "\n                                <td  >\n                                     <a href=\"/ibm/console/cwm.do?".toCharArray();
  private static final char TEXT_37[] = "' border=\"0\" align=\"absmiddle\" src='/ibm/console/images/title_edit.gif' class=\"wpsPortletTitleIcon\">\n                                    </A>                                </td>\n                                ".toCharArray();
  /**
   * Opening of the right-aligned title cell used only in the mirrored layout.
   */
  private static final char TEXT_38[] = "\n                                <td width=\"100%\" nowrap align=\"right\" class=\"wpsPortletTitleText\" >\n                                    ".toCharArray();
  private static final char TEXT_39[] = "\n                                </td>\n                  ".toCharArray();
  /**
   * Spacer cell and closing tags for the title bar. They are written after either layout branch.
   */
  private static final char TEXT_40[] = "\n                                  \n                                <td width=\"1\" ><img alt=\"\" title=\"\" border=\"0\" width=\"1\" height=\"1\" src='/ibm/console/images/isclite/dot.gif'></td>\n                            </tr>\n                        </table>\n                    </td>\n                </tr>\n                ".toCharArray();
  /**
   * Opening of the content row. It is written only when the window is not minimized.
   */
  private static final char TEXT_41[] = "       \n                <tr>\n                    <td width=\"100%\" height=\"100%\" colspan=\"3\" class=\"wpsPortletBorder\" valign=\"top\">\n                        <table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\">\n                            <tr>\n                                <td valign=\"top\">\n                                    ".toCharArray();
  /**
   * An HTML comment written into the response just before the content render tag.
   */
  private static final char TEXT_42[] = "<!-- call content render here -->".toCharArray();
  private static final char TEXT_43[] = "\n                                    ".toCharArray();
  private static final char TEXT_44[] = "\n                          ".toCharArray();
  private static final char TEXT_45[] = "\n\n".toCharArray();
  private static final char TEXT_46[] = "\n  ".toCharArray();
  /**
   * Opening of the error table. The message tag writes the error text directly inside its cell.
   */
  private static final char TEXT_47[] = "\n\n\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n<tr>\n  <td class=\"portlet-msg-error\">\n".toCharArray();
  /**
   * Closes the error table, followed by a line break and blank lines.
   */
  private static final char TEXT_48[] = "  </td>\n</tr>\n</table>\n<br>\n\n\n\n".toCharArray();
  private static final char TEXT_49[] = "\n                            \n                                    ".toCharArray();
  private static final char TEXT_50[] = "\n                                </td>\n                            </tr>\n                        </table>\n                    </td>\n                </tr>\n                ".toCharArray();
  /**
   * Bottom spacer row and the closing tags of both frame tables.
   */
  private static final char TEXT_51[] = "\n                <tr>\n                    <td width=\"1\" height=\"1\"><img alt=\"\" title=\"\" border=\"0\" width=\"1\" height=\"1\" src='/ibm/console/images/isclite/dot.gif'></td>\n                    <td height=\"1\"><img alt=\"\" title=\"\" border=\"0\" width=\"1\" height=\"1\" src='/ibm/console/images/isclite/dot.gif'></td>\n                    <td width=\"1\" height=\"1\"><img alt=\"\" title=\"\" border=\"0\" width=\"1\" height=\"1\" src='/ibm/console/images/isclite/dot.gif'></td>\n                </tr>\n            </table>\n        </td>\n    </tr>\n</table>\n".toCharArray();
  private static ProtectedFunctionMapper _jspx_fnmap = null;


  /**
   * Borrows one handler per tag class from the request-scoped pool with getTagHandler and files it
   * under the name the page code looks up. Each pool key is the class name plus a numeric suffix.
   * There are eleven entries, and an initial capacity of 47 gives a resize threshold of 35 at
   * HashMap's default 0.75 load factor, so the map never grows. Every later use of a tag class
   * gets this same instance.
   */
  private java.util.HashMap initTaglibLookup(HttpServletRequest request)
  {
		java.util.HashMap h = new java.util.HashMap(47);
		Object ijo=null;
		
		// com.ibm.ws.console.taglib.common.DetectLocaleTag
		ijo = (DetectLocaleTag) getTagHandler(request, "com.ibm.ws.console.taglib.common.DetectLocaleTag_-338079394", "com.ibm.ws.console.taglib.common.DetectLocaleTag");
		// Values are stored as plain Objects and cast back at each get site. A mistyped key yields
		// a null handler and a NullPointerException at its first setPageContext call.
		h.put("_jspx_th_isc_detectLocale_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag
		ijo = (BidiLayoutTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag");
		h.put("_jspx_th_isc_bidiLayout_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag
		ijo = (WindowTitleTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag_-338079394", "com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag");
		h.put("_jspx_th_isc_windowTitle_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.EditModeTag
		ijo = (EditModeTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.EditModeTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.EditModeTag");
		h.put("_jspx_th_isc_editMode_0",ijo);
		
		// org.apache.struts.taglib.bean.MessageTag
		ijo = (MessageTag) getTagHandler(request, "org.apache.struts.taglib.bean.MessageTag_672923298", "org.apache.struts.taglib.bean.MessageTag");
		// This one MessageTag serves all twenty-four message helpers and the inline error lookup,
		// because each of them fetches it under this key.
		h.put("_jspx_th_bean_message_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.BackModeTag
		ijo = (BackModeTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BackModeTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.BackModeTag");
		h.put("_jspx_th_isc_backMode_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.HelpModeTag
		ijo = (HelpModeTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.HelpModeTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.HelpModeTag");
		h.put("_jspx_th_isc_helpMode_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag
		ijo = (WindowMinimizeTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag");
		h.put("_jspx_th_isc_minimizeWindow_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag
		ijo = (WindowRestoreTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag");
		h.put("_jspx_th_isc_restoreWindow_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag
		ijo = (WindowMaximizeTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag_-282136662", "com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag");
		h.put("_jspx_th_isc_maximizeWindow_0",ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag
		ijo = (ContentRenderTag) getTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag_-338079394", "com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag");
		h.put("_jspx_th_isc_contentRender_0",ijo);
		
		// The map is owned by the current request and must be passed to cleanupTaglibLookup once
		// the page is done.
		return h;
  }
  
  /**
   * Hands each handler back to the pool under the same pool key it was borrowed with. It runs from
   * _jspService's finally block, so handlers are returned after early returns and failures too.
   * The keys here pair one to one with those in initTaglibLookup and must change together.
   */
  private void cleanupTaglibLookup(HttpServletRequest request, java.util.HashMap h) 
  {
		Object ijo = null;
		
		// com.ibm.ws.console.taglib.common.DetectLocaleTag
		ijo = h.get("_jspx_th_isc_detectLocale_0");
		// The cast checks the handler's type before it goes back. A handler of the wrong type in
		// the map would throw ClassCastException from inside the finally block.
		putTagHandler(request, "com.ibm.ws.console.taglib.common.DetectLocaleTag_-338079394",(DetectLocaleTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag
		ijo = h.get("_jspx_th_isc_bidiLayout_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BidiLayoutTag_-282136662",(BidiLayoutTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag
		ijo = h.get("_jspx_th_isc_windowTitle_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowTitleTag_-338079394",(WindowTitleTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.EditModeTag
		ijo = h.get("_jspx_th_isc_editMode_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.EditModeTag_-282136662",(EditModeTag)ijo);
		
		// org.apache.struts.taglib.bean.MessageTag
		ijo = h.get("_jspx_th_bean_message_0");
		putTagHandler(request, "org.apache.struts.taglib.bean.MessageTag_672923298",(MessageTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.BackModeTag
		ijo = h.get("_jspx_th_isc_backMode_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.BackModeTag_-282136662",(BackModeTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.HelpModeTag
		ijo = h.get("_jspx_th_isc_helpMode_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.HelpModeTag_-282136662",(HelpModeTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag
		ijo = h.get("_jspx_th_isc_minimizeWindow_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowMinimizeTag_-282136662",(WindowMinimizeTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag
		ijo = h.get("_jspx_th_isc_restoreWindow_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowRestoreTag_-282136662",(WindowRestoreTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag
		ijo = h.get("_jspx_th_isc_maximizeWindow_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.WindowMaximizeTag_-282136662",(WindowMaximizeTag)ijo);
		
		// com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag
		ijo = h.get("_jspx_th_isc_contentRender_0");
		putTagHandler(request, "com.ibm.isclite.runtime.aggregation.tags.ContentRenderTag_-338079394",(ContentRenderTag)ijo);
  }
  
  /**
   * Runs the locale detection handler with no body and no parent. It returns true only when
   * doEndTag asks to skip the rest of the page, and the caller turns that into an immediate
   * return.
   */
  private boolean _jspx_meth_isc_detectLocale_0(java.util.HashMap h, PageContext  context)
	throws   Throwable {
		//handle isc:detectLocale
		context.getOut();
		
		DetectLocaleTag _jspx_th_isc_detectLocale_0 = (DetectLocaleTag)h.get("_jspx_th_isc_detectLocale_0");
		  _jspx_th_isc_detectLocale_0.setPageContext(context);
		  _jspx_th_isc_detectLocale_0.setParent(null);
		  _jspx_th_isc_detectLocale_0.doStartTag();
		  if (_jspx_th_isc_detectLocale_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Writes the window title into the left-to-right title cell. It follows the same run-and-report
   * pattern as the other helpers.
   */
  private boolean _jspx_meth_isc_windowTitle_0(java.util.HashMap h, PageContext  context)
	throws   Throwable {
		//handle isc:windowTitle
		context.getOut();
		
		WindowTitleTag _jspx_th_isc_windowTitle_0 = (WindowTitleTag)h.get("_jspx_th_isc_windowTitle_0");
		  _jspx_th_isc_windowTitle_0.setPageContext(context);
		  _jspx_th_isc_windowTitle_0.setParent(null);
		  _jspx_th_isc_windowTitle_0.doStartTag();
		  if (_jspx_th_isc_windowTitle_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Alt text for the left-to-right edit icon. The even-numbered message helpers fill alt
   * attributes and the odd-numbered ones fill title attributes, in pairs per icon, six icons per
   * layout.
   */
  private boolean _jspx_meth_bean_message_0(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_0 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_0.setPageContext(context);
		  // The enclosing mode or state tag becomes the parent, so the message tag can find it
		  // through the standard parent chain. A null argument leaves no parent.
		  _jspx_th_bean_message_0.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  // Bundle and key are set on every call because the shared handler may still hold a key
		  // from the previous lookup, such as an error key set inline.
		  _jspx_th_bean_message_0.setBundle("ISCMessages");
		  _jspx_th_bean_message_0.setKey("portlet.titlebar.edit");
		  _jspx_th_bean_message_0.doStartTag();
		  if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Title attribute text for the left-to-right edit icon, using the same key as helper 0.
   */
  private boolean _jspx_meth_bean_message_1(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_1 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_1.setPageContext(context);
		  _jspx_th_bean_message_1.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_1.setBundle("ISCMessages");
		  _jspx_th_bean_message_1.setKey("portlet.titlebar.edit");
		  _jspx_th_bean_message_1.doStartTag();
		  if (_jspx_th_bean_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Alt and, in helper 3, title text for the left-to-right back icon, both from the back key.
   */
  private boolean _jspx_meth_bean_message_2(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_2 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_2.setPageContext(context);
		  _jspx_th_bean_message_2.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_2.setBundle("ISCMessages");
		  _jspx_th_bean_message_2.setKey("portlet.titlebar.back");
		  _jspx_th_bean_message_2.doStartTag();
		  if (_jspx_th_bean_message_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_3(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_3 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_3.setPageContext(context);
		  _jspx_th_bean_message_3.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_3.setBundle("ISCMessages");
		  _jspx_th_bean_message_3.setKey("portlet.titlebar.back");
		  _jspx_th_bean_message_3.doStartTag();
		  if (_jspx_th_bean_message_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 4 and 5 supply the left-to-right help icon's alt and title from the help key.
   */
  private boolean _jspx_meth_bean_message_4(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_4 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_4.setPageContext(context);
		  _jspx_th_bean_message_4.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_4.setBundle("ISCMessages");
		  _jspx_th_bean_message_4.setKey("portlet.titlebar.help");
		  _jspx_th_bean_message_4.doStartTag();
		  if (_jspx_th_bean_message_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_5(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_5 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_5.setPageContext(context);
		  _jspx_th_bean_message_5.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_5.setBundle("ISCMessages");
		  _jspx_th_bean_message_5.setKey("portlet.titlebar.help");
		  _jspx_th_bean_message_5.doStartTag();
		  if (_jspx_th_bean_message_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 6 and 7 supply the left-to-right minimize icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_6(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_6 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_6.setPageContext(context);
		  _jspx_th_bean_message_6.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_6.setBundle("ISCMessages");
		  _jspx_th_bean_message_6.setKey("portlet.titlebar.minimize");
		  _jspx_th_bean_message_6.doStartTag();
		  if (_jspx_th_bean_message_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_7(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_7 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_7.setPageContext(context);
		  _jspx_th_bean_message_7.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_7.setBundle("ISCMessages");
		  _jspx_th_bean_message_7.setKey("portlet.titlebar.minimize");
		  _jspx_th_bean_message_7.doStartTag();
		  if (_jspx_th_bean_message_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 8 and 9 supply the left-to-right restore icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_8(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_8 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_8.setPageContext(context);
		  _jspx_th_bean_message_8.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_8.setBundle("ISCMessages");
		  _jspx_th_bean_message_8.setKey("portlet.titlebar.restore");
		  _jspx_th_bean_message_8.doStartTag();
		  if (_jspx_th_bean_message_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_9(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_9 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_9.setPageContext(context);
		  _jspx_th_bean_message_9.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_9.setBundle("ISCMessages");
		  _jspx_th_bean_message_9.setKey("portlet.titlebar.restore");
		  _jspx_th_bean_message_9.doStartTag();
		  if (_jspx_th_bean_message_9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 10 and 11 supply the left-to-right maximize icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_10(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_10 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_10.setPageContext(context);
		  _jspx_th_bean_message_10.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_10.setBundle("ISCMessages");
		  _jspx_th_bean_message_10.setKey("portlet.titlebar.maximize");
		  _jspx_th_bean_message_10.doStartTag();
		  if (_jspx_th_bean_message_10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_11(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_11 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_11.setPageContext(context);
		  _jspx_th_bean_message_11.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_11.setBundle("ISCMessages");
		  _jspx_th_bean_message_11.setKey("portlet.titlebar.maximize");
		  _jspx_th_bean_message_11.doStartTag();
		  if (_jspx_th_bean_message_11.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 12 and 13 serve the mirrored maximize icon. They use the same key as 10 and 11 but are
   * called from the other branch.
   */
  private boolean _jspx_meth_bean_message_12(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_12 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_12.setPageContext(context);
		  _jspx_th_bean_message_12.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_12.setBundle("ISCMessages");
		  _jspx_th_bean_message_12.setKey("portlet.titlebar.maximize");
		  _jspx_th_bean_message_12.doStartTag();
		  if (_jspx_th_bean_message_12.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_13(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_13 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_13.setPageContext(context);
		  _jspx_th_bean_message_13.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_13.setBundle("ISCMessages");
		  _jspx_th_bean_message_13.setKey("portlet.titlebar.maximize");
		  _jspx_th_bean_message_13.doStartTag();
		  if (_jspx_th_bean_message_13.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 14 and 15 supply the mirrored restore icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_14(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_14 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_14.setPageContext(context);
		  _jspx_th_bean_message_14.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_14.setBundle("ISCMessages");
		  _jspx_th_bean_message_14.setKey("portlet.titlebar.restore");
		  _jspx_th_bean_message_14.doStartTag();
		  if (_jspx_th_bean_message_14.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_15(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_15 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_15.setPageContext(context);
		  _jspx_th_bean_message_15.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_15.setBundle("ISCMessages");
		  _jspx_th_bean_message_15.setKey("portlet.titlebar.restore");
		  _jspx_th_bean_message_15.doStartTag();
		  if (_jspx_th_bean_message_15.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 16 and 17 supply the mirrored minimize icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_16(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_16 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_16.setPageContext(context);
		  _jspx_th_bean_message_16.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_16.setBundle("ISCMessages");
		  _jspx_th_bean_message_16.setKey("portlet.titlebar.minimize");
		  _jspx_th_bean_message_16.doStartTag();
		  if (_jspx_th_bean_message_16.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_17(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_17 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_17.setPageContext(context);
		  _jspx_th_bean_message_17.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_17.setBundle("ISCMessages");
		  _jspx_th_bean_message_17.setKey("portlet.titlebar.minimize");
		  _jspx_th_bean_message_17.doStartTag();
		  if (_jspx_th_bean_message_17.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 18 and 19 supply the mirrored help icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_18(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_18 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_18.setPageContext(context);
		  _jspx_th_bean_message_18.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_18.setBundle("ISCMessages");
		  _jspx_th_bean_message_18.setKey("portlet.titlebar.help");
		  _jspx_th_bean_message_18.doStartTag();
		  if (_jspx_th_bean_message_18.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_19(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_19 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_19.setPageContext(context);
		  _jspx_th_bean_message_19.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_19.setBundle("ISCMessages");
		  _jspx_th_bean_message_19.setKey("portlet.titlebar.help");
		  _jspx_th_bean_message_19.doStartTag();
		  if (_jspx_th_bean_message_19.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 20 and 21 supply the mirrored back icon's alt and title.
   */
  private boolean _jspx_meth_bean_message_20(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_20 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_20.setPageContext(context);
		  _jspx_th_bean_message_20.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_20.setBundle("ISCMessages");
		  _jspx_th_bean_message_20.setKey("portlet.titlebar.back");
		  _jspx_th_bean_message_20.doStartTag();
		  if (_jspx_th_bean_message_20.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_21(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_21 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_21.setPageContext(context);
		  _jspx_th_bean_message_21.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_21.setBundle("ISCMessages");
		  _jspx_th_bean_message_21.setKey("portlet.titlebar.back");
		  _jspx_th_bean_message_21.doStartTag();
		  if (_jspx_th_bean_message_21.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Helpers 22 and 23 supply the mirrored edit icon's alt and title, the last message lookups
   * before the title cell.
   */
  private boolean _jspx_meth_bean_message_22(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_22 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_22.setPageContext(context);
		  _jspx_th_bean_message_22.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_22.setBundle("ISCMessages");
		  _jspx_th_bean_message_22.setKey("portlet.titlebar.edit");
		  _jspx_th_bean_message_22.doStartTag();
		  if (_jspx_th_bean_message_22.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  private boolean _jspx_meth_bean_message_23(java.util.HashMap h, JspTag jspTag, PageContext context)
	throws Throwable {
		//handle bean:message
		context.getOut();
		
		MessageTag _jspx_th_bean_message_23 = (MessageTag)h.get("_jspx_th_bean_message_0");
		  _jspx_th_bean_message_23.setPageContext(context);
		  _jspx_th_bean_message_23.setParent((jspTag!=null?(javax.servlet.jsp.tagext.Tag)jspTag:null));
		  _jspx_th_bean_message_23.setBundle("ISCMessages");
		  _jspx_th_bean_message_23.setKey("portlet.titlebar.edit");
		  _jspx_th_bean_message_23.doStartTag();
		  if (_jspx_th_bean_message_23.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Writes the title into the right-aligned cell of the mirrored layout. It uses the same pooled
   * handler as the left-to-right title helper.
   */
  private boolean _jspx_meth_isc_windowTitle_1(java.util.HashMap h, PageContext  context)
	throws   Throwable {
		//handle isc:windowTitle
		context.getOut();
		
		WindowTitleTag _jspx_th_isc_windowTitle_1 = (WindowTitleTag)h.get("_jspx_th_isc_windowTitle_0");
		  _jspx_th_isc_windowTitle_1.setPageContext(context);
		  _jspx_th_isc_windowTitle_1.setParent(null);
		  _jspx_th_isc_windowTitle_1.doStartTag();
		  if (_jspx_th_isc_windowTitle_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Renders the window's content inside the content cell. It is called only when the window is not
   * minimized.
   */
  private boolean _jspx_meth_isc_contentRender_0(java.util.HashMap h, PageContext  context)
	throws   Throwable {
		//handle isc:contentRender
		context.getOut();
		
		ContentRenderTag _jspx_th_isc_contentRender_0 = (ContentRenderTag)h.get("_jspx_th_isc_contentRender_0");
		  _jspx_th_isc_contentRender_0.setPageContext(context);
		  _jspx_th_isc_contentRender_0.setParent(null);
		  _jspx_th_isc_contentRender_0.doStartTag();
		  if (_jspx_th_isc_contentRender_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
  /**
   * Second locale detection, run inside the error block just before its message lookup. It uses
   * the same pooled handler as the first.
   */
  private boolean _jspx_meth_isc_detectLocale_1(java.util.HashMap h, PageContext  context)
	throws   Throwable {
		//handle isc:detectLocale
		context.getOut();
		
		DetectLocaleTag _jspx_th_isc_detectLocale_1 = (DetectLocaleTag)h.get("_jspx_th_isc_detectLocale_0");
		  _jspx_th_isc_detectLocale_1.setPageContext(context);
		  _jspx_th_isc_detectLocale_1.setParent(null);
		  _jspx_th_isc_detectLocale_1.doStartTag();
		  if (_jspx_th_isc_detectLocale_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		return false;
  }
}
