/*
 * Wraps a portlet's markup in an HTML page before it reaches the client, and lets requests that
 * already produced a document or that carry a portlet action pass straight down the filter chain.
 * doFilter marks the request as a document, then runs the chain into a StoredResponse buffer,
 * copies the buffer's cookies to the real response and writes a page around the buffered markup.
 * Whether the request came from the portlet viewer is decided by the request parameter, then a
 * request cookie, then a buffered response cookie. Viewer pages get only a title, stylesheet and
 * body, while other pages get a branded title bar with mode and window-state links built from the
 * branding configuration; missing branding values are reported through the trace component and
 * their markup is left out.
 */
package com.ibm.rcp.portletcontainer.filter;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.rcp.internal.portletcontainer.Messages;
import com.ibm.rcp.internal.portletcontainer.PortletContainerBundleActivator;
import com.ibm.websphere.servlet.response.StoredResponse;
import com.ibm.wsspi.portletcontainer.InvalidURLException;
import com.ibm.wsspi.portletcontainer.util.FilterRequestHelper;
import com.ibm.wsspi.portletcontainer.util.PortletURLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The portlet extended filter prepares the response from a portlet to be sent back to the client.
 * The filter integrates the content of the response into a window (titlebar and content area) and
 * renders it in case it was a normal extended portlet request. In case the request was from a
 * Portlet Viewer the window around the content gets not rendered.
 *
 */
public class PortletExtendedFilter implements Filter {

    /** The tracing component. */
    protected static TraceComponent tc = Tr.register( PortletExtendedFilter.class,
                                                      "Portlet Container",
                                                      "com.ibm.rcp.portletcontainer.resources.messages" );

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init( final FilterConfig filterConfig ) throws ServletException {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter( ServletRequest request,
                          ServletResponse response,
                          FilterChain filterChain )
        throws IOException, ServletException {

        // The document flag is tested before it is set below, so the first call for a request
        // renders the page and any later call with the same request forwards it untouched.
        if (FilterRequestHelper.isDocument( request )) {
            // A document was already produced, therefore we have just to
            // pass it along.
            filterChain.doFilter( request, response );
        } else {
            // A document wasn't already produced, therefore we have to
            // produce it and display it.

            FilterRequestHelper.setDocument( request );

            // The casts assume an HTTP request and response; any other servlet type raises
            // ClassCastException here, after the document flag has already been set.
            final HttpServletRequest httpReq = (HttpServletRequest) request;
            final HttpServletResponse httpRes = (HttpServletResponse) response;

            // Ensure the request will be decoded in UTF-8.
            httpReq.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$

            // Action requests are marked for redirect and passed along
            // without rendering.
            try {
                // The path info is parsed with two empty strings as the other arguments. An action
                // URL sets the redirect flag and runs the chain against the real response, so
                // nothing is buffered or wrapped for it.
                PortletURLHelper urlHelper = new PortletURLHelper( "", "", httpReq.getPathInfo() );
                if (urlHelper.isAction()) {
                    FilterRequestHelper.setRedirect( request );
                    filterChain.doFilter( request, response );
                    return;
                }
            } catch (InvalidURLException e) {
                // A portlet URL that cannot be parsed ends the request with the status code and
                // message carried by the exception, and no page is written.
                httpRes.sendError( e.getStatusCode(), e.getMessage() );
                return;
            }
            // Prepare a response to be given to the portlet, which buffers
            // the markup the portlet writes.
            StoredResponse storedRsp = new StoredResponse();
            // Ensure we pass text/html to the portlet.
            storedRsp.setContentType( "text/html" ); //$NON-NLS-1$
            storedRsp.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$

            // Execute the included portlet and buffer the result.
            try {
                // The portlet writes into storedRsp rather than the client response, so its markup
                // can be placed inside the page later; an InvalidURLException from the chain
                // becomes an error status exactly as in the action check above.
                filterChain.doFilter( request, storedRsp );
            } catch (InvalidURLException e) {
                httpRes.sendError( e.getStatusCode(), e.getMessage() );
                return;
            }

            // Ensure the response will be sent in UTF-8.
            response.setContentType( "text/html" ); //$NON-NLS-1$
            // Content type and encoding are set on the real response before getWriter is called
            // below, because the servlet API ignores a character encoding set after the writer has
            // been obtained.
            response.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$

            // Copy all StoredResponse cookies to the real response.
            Cookie[] rspCookies = storedRsp.getCookies();
            // Cookies the portlet set went into the buffer, so this copy is what makes them reach
            // the client; an empty array simply skips the loop.
            for (int i = 0; i < rspCookies.length; i++) {
                httpRes.addCookie( rspCookies[i] );
            }

            // Find out if the request has came from the Portlet Viewer, so
            // no other stuff around content needs to be rendered, only the
            // content itself.
            if (request.getParameter( "fromportletviewer" ) != null) {
                // The cookie is set with the value true whenever the parameter is present,
                // whatever its value, so later requests without the parameter can still be
                // recognised by the cookie lookup below.
                Cookie cookie = new Cookie( "fromportletviewer", "true" );
                httpRes.addCookie( cookie );
            }

            // The parameter takes precedence over any cookie and is used as given; for example
            // fromportletviewer=TRUE selects the viewer page because the later comparison ignores
            // case.
            String fromPortletViewer = request.getParameter( "fromportletviewer" );
            if (fromPortletViewer == null) {
                // Fall back to the cookie from the request, then from the
                // stored response.
                Cookie[] reqCookies = httpReq.getCookies();
                // getCookies returns null when the request carries no cookies, hence the check;
                // the first cookie whose name matches, ignoring case, supplies the value and ends
                // the search.
                if (reqCookies != null) {
                    for (int i = 0; i < reqCookies.length; i++) {
                        Cookie cookie = reqCookies[i];
                        if (cookie.getName().equalsIgnoreCase( "fromportletviewer" )) {
                            fromPortletViewer = cookie.getValue();
                            break;
                        }
                    }
                }

                // The buffered response cookies are searched only when the request had no matching
                // cookie, which lets a cookie the portlet set during this same request select
                // viewer output.
                if (fromPortletViewer == null && rspCookies != null) {
                    for (int i = 0; i < rspCookies.length; i++) {
                        Cookie cookie = rspCookies[i];
                        if (cookie.getName().equalsIgnoreCase( "fromportletviewer" )) {
                            fromPortletViewer = cookie.getValue();
                            break;
                        }
                    }
                }
            }

            // This filter can run in 2 modes :
            // Portlet Viewer : in this case only content should be rendered.
            // Portal Driver : Normal extended render, render a window with content.
            PortletBrandingConfiguration pbc = PortletFilterHelper.getPortletBranding();
            // The same title text is written into the head of both page variants and, in the
            // framed variant, again inside the title bar.
            String dynamicTitle = FilterRequestHelper.getDynamicTitle( request );

            // Only the value true, in any letter case, selects the viewer page; null, false or any
            // other value falls through to the framed window.
            if ((fromPortletViewer != null) && fromPortletViewer.equalsIgnoreCase( "true" )) {
                // Portlet Viewer, only render the content without window decoration.

                PrintWriter writer = response.getWriter();
                // The viewer page carries only the title, an optional stylesheet and the buffered
                // markup, with no title bar or icon links.
                writer.println( "<HTML>" );
                writer.println( "<HEAD><TITLE>" );
                writer.println( dynamicTitle );
                writer.println( "</TITLE></HEAD>" );
                // Here the stylesheet href is the branding value as given, whereas the framed page
                // below prefixes it with the container URL and portletContainerBranding.
                if (pbc != null) {
                    writer.println( "<LINK rel=\"stylesheet\" type=\"text/css\" href=\""
                                    + pbc.getStyleSheet() + "\" />" );
                }
                writer.println( "<BODY>" );
                writer.println( storedRsp.getOutputBufferAsString() );
                writer.println( "</BODY></HTML>" );
            } else {
                // Normal case, generate window content to frame the content of the portlet.
                PrintWriter writer = response.getWriter();
                // The framed page has three outcomes: no branding configuration gives a plain
                // body, branding without a portlet configuration gives a title bar only, and
                // branding with one adds icon links and a content cell.
                writer.println( "<HTML>" );

                writer.println( "<HEAD><TITLE>" );
                writer.println( dynamicTitle );
                writer.println( "</TITLE></HEAD>" );
                if (pbc != null) {
                    // Prepare strings needed to custom render portlet window around portlet
                    // content.
                    String styleSheet = pbc.getStyleSheet();
                    String titleBarColor = pbc.getTitleBarColor();
                    String contentColor = pbc.getContentColor();
                    String minimizeIcon = pbc.getMinimizeIcon();
                    String maximizeIcon = pbc.getMaximizeIcon();
                    String editIcon = pbc.getEditIcon();
                    String helpIcon = pbc.getHelpIcon();
                    String restoreIcon = pbc.getRestoreIcon();
                    // Every branding resource URL below is built as container URL, then
                    // portletContainerBranding, then the resource value; a prefix P and a
                    // stylesheet value /x.css give P followed by portletContainerBranding/x.css.
                    String serverContainerUrlPrefixURLString = PortletContainerBundleActivator.getPortletContainerUrl();

                    if (styleSheet != null) {
                        writer.println( "<LINK rel=\"stylesheet\" type=\"text/css\" href=\""
                                        + serverContainerUrlPrefixURLString
                                        + "portletContainerBranding"
                                        + styleSheet + "\" />" );
                    } else {
                        // Each missing branding value is reported through the trace component with
                        // the unfound-resource message key and the value's name as parameter, and
                        // rendering continues without that piece of markup.
                        Tr.warning( tc,
                                    "PortletExtendedFilter.Unable_to_find_branding_resource",
                                    "styleSheet" );
                    }
                    // The table is opened only when a title bar colour exists. The
                    // closing cell at the matching check below uses the same condition.
                    if (titleBarColor != null) {
                        // With a title bar colour the body opens a full-width table whose border
                        // and first cell use that colour, and the title is then written in bold
                        // inside that cell.
                        writer.println( "<BODY><TABLE BORDER=\"1\" WIDTH=\"100%\"" + " CELLPADDING=\"0\""
                                        + " CELLSPACING=\"0\"" + " BORDERCOLOR=\"" + titleBarColor
                                        + "\"><TR><TD BGCOLOR=\"" + titleBarColor + "\"><B>" );
                    } else {
                        writer.println( "<BODY>" );
                        Tr.warning( tc,
                                    "PortletExtendedFilter.Unable_to_find_branding_resource",
                                    "titleBarColor" );
                    }
                    // The title is written in either case; it sits inside the bold coloured cell
                    // only when a title bar colour exists.
                    writer.println( dynamicTitle );
                    if (titleBarColor != null) {
                        writer.println( "</B></TD>" );
                    } else {
                        Tr.warning( tc,
                                    "PortletExtendedFilter.Unable_to_find_branding_resource",
                                    "titleBarColor" );
                    }

                    // The portlet configuration is derived from the request URI; when it is null
                    // no icon links can be offered and the else branch below only closes the title
                    // bar.
                    PortletConfiguration portletConfig = PortletFilterHelper.analyzePortletURI( httpReq );
                    if (portletConfig != null) {
                        if (titleBarColor != null) {
                            // This right-aligned cell holds the icon links and shares the first
                            // row with the title cell.
                            writer.println( "<TD BGCOLOR=\"" + titleBarColor + "\" ALIGN=\"RIGHT\">" );
                        } else {
                            Tr.warning( tc,
                                        "PortletExtendedFilter.Unable_to_find_branding_resource",
                                        "titleBarColor" );
                        }
                        // Only offer buttons for the modes the portlet supports.
                        String currentPortletMode = PortletFilterHelper.getPortletMode( httpReq );
                        // Modes are matched by the string form of PortletMode values, so contains
                        // finds an entry only if the list holds strings such as view, edit or
                        // help.
                        ArrayList allowedPortletmodes = portletConfig.getPortletModes();

                        // The back-to-view link appears only when view is allowed, the current
                        // mode is not view and the current mode is not empty; the last test calls
                        // equalsIgnoreCase on currentPortletMode, so that value must not be null
                        // here.
                        if (allowedPortletmodes.contains( PortletMode.VIEW.toString() )
                            && !PortletMode.VIEW.toString()
                                                .equalsIgnoreCase( currentPortletMode )
                            && !currentPortletMode.equalsIgnoreCase( "" )) {
                            // Each icon link targets a URI assembled for the new mode, shows a 12
                            // by 12 pixel image and takes its tooltip from Messages in the request
                            // locale, which returns the key wrapped in exclamation marks when the
                            // bundle lacks it.
                            if (restoreIcon != null) {
                                writer.println( "<A href=\""
                                                + PortletFilterHelper.assemblePortletURI( httpReq,
                                                                                          PortletMode.VIEW )
                                                + "\">" );
                                writer.println( "<img src=\"" + serverContainerUrlPrefixURLString
                                                + "portletContainerBranding"
                                                + restoreIcon
                                                + "\" width=\"12\" height=\"12\" border=\"0\" title=\""
                                                + Messages.getString( request.getLocale(),
                                                                      "PortletExtendedFilter.Back_tooltip" )
                                                + "\" />" );
                                writer.print( "</A>" );
                            } else {
                                Tr.warning( tc,
                                            "PortletExtendedFilter.Unable_to_find_branding_resource",
                                            "restoreIcon" );
                            }
                        }
                        // Edit and help links have no empty-mode test, so each appears whenever
                        // its mode is allowed and differs from the current one, ignoring case.
                        if (allowedPortletmodes.contains( PortletMode.EDIT.toString() )
                            && !PortletMode.EDIT.toString()
                                                .equalsIgnoreCase( currentPortletMode )) {
                            if (editIcon != null) {
                                writer.println( "<A href=\""
                                                + PortletFilterHelper.assemblePortletURI( httpReq,
                                                                                          PortletMode.EDIT )
                                                + "\">" );
                                writer.println( "<img src=\"" + serverContainerUrlPrefixURLString
                                                + "portletContainerBranding"
                                                + editIcon
                                                + "\" width=\"12\" height=\"12\" border=\"0\" title=\""
                                                + Messages.getString( request.getLocale(),
                                                                      "PortletExtendedFilter.Edit_tooltip" )
                                                + "\" />" );
                                writer.print( "</A>" );
                            } else {
                                Tr.warning( tc,
                                            "PortletExtendedFilter.Unable_to_find_branding_resource",
                                            "editIcon" );
                            }
                        }
                        if (allowedPortletmodes.contains( PortletMode.HELP.toString() )
                            && !PortletMode.HELP.toString()
                                                .equalsIgnoreCase( currentPortletMode )) {
                            if (helpIcon != null) {
                                writer.println( "<A href=\""
                                                + PortletFilterHelper.assemblePortletURI( httpReq,
                                                                                          PortletMode.HELP )
                                                + "\">" );
                                writer.println( "<img src=\"" + serverContainerUrlPrefixURLString
                                                + "portletContainerBranding"
                                                + helpIcon
                                                + "\" width=\"12\" height=\"12\" border=\"0\" title=\""
                                                + Messages.getString( request.getLocale(),
                                                                      "PortletExtendedFilter.Help_tooltip" )
                                                + "\" />" );
                                writer.print( "</A>" );
                            } else {
                                Tr.warning( tc,
                                            "PortletExtendedFilter.Unable_to_find_branding_resource",
                                            "helpIcon" );
                            }
                        }
                        // Minimize and maximize links keep the current mode and change only the
                        // window state, and they are offered regardless of which modes the portlet
                        // allows.
                        if (minimizeIcon != null) {
                            writer.println( "<A href=\""
                                            + PortletFilterHelper.assemblePortletURI( httpReq,
                                                                                      currentPortletMode,
                                                                                      WindowState.MINIMIZED )
                                            + "\">" );
                            writer.println( "<img src=\"" + serverContainerUrlPrefixURLString
                                            + "portletContainerBranding"
                                            + minimizeIcon
                                            + "\" width=\"12\" height=\"12\" border=\"0\" title=\""
                                            + Messages.getString( request.getLocale(),
                                                                  "PortletExtendedFitler.Minimize_tooltip" )
                                            + "\" />" );
                            writer.print( "</A>" );
                        } else {
                            Tr.warning( tc,
                                        "PortletExtendedFilter.Unable_to_find_branding_resource",
                                        "minimizeIcon" );
                        }
                        // When no maximize icon is configured, the maximize link is left out.
                        if (maximizeIcon != null) {
                            writer.println( "<A href=\""
                                            + PortletFilterHelper.assemblePortletURI( httpReq,
                                                                                      currentPortletMode,
                                                                                      WindowState.MAXIMIZED )
                                            + "\">" );
                            writer.println( "<img src=\"" + serverContainerUrlPrefixURLString
                                            + "portletContainerBranding"
                                            + maximizeIcon
                                            + "\" width=\"12\" height=\"12\" border=\"0\" title=\""
                                            + Messages.getString( request.getLocale(),
                                                                  "PortletExtendedFilter.Maximize_tooltip" )
                                            + "\" />" );
                            writer.print( "</A>" );
                        }

                        // The row with title and icons is closed and a second row opened for the
                        // content only when the table exists, matching the condition that opened
                        // it.
                        if (titleBarColor != null) writer.println( "</TD></TR><TR>" );

                        if (contentColor != null) {
                            // The content cell spans both columns of the first row, so it lines up
                            // beneath the title cell and the icon cell together.
                            writer.println( "<TD colspan=\"2\" bgcolor=\"" + contentColor + "\">" );
                            writer.println( storedRsp.getOutputBufferAsString() );
                            writer.println( "</TD>" );
                        } else {
                            // No content colour, render the content as is.
                            Tr.warning( tc,
                                        "PortletExtendedFilter.Unable_to_find_branding_resource",
                                        "contentColor" );
                            // Without a content colour the markup is written bare, still inside
                            // the open second row when a table exists.
                            writer.println( storedRsp.getOutputBufferAsString() );
                        }
                        if (titleBarColor != null) writer.println( "</TR>" );
                        // The closing tags again follow titleBarColor, so the table is closed only
                        // if it was opened above.
                        writer.println( titleBarColor != null ? "</TABLE></BODY></HTML>" : "</BODY></HTML>" );
                    } else {
                        // Without a portlet configuration no icon cell is drawn; the row and table
                        // are closed right after the title when they were opened, and the portlet
                        // markup follows outside the table.
                        if (titleBarColor != null) writer.println( "</TR></TABLE>" );
                        writer.println( storedRsp.getOutputBufferAsString() );
                        writer.println( "</BODY></HTML>" );
                    }
                } else {
                    // Without any branding configuration the portlet markup is placed directly in
                    // the body after the title head, with no stylesheet or window frame.
                    writer.println( "<BODY>" );
                    writer.println( storedRsp.getOutputBufferAsString() );
                    writer.println( "</BODY></HTML>" );
                }
            } // End of extended rendering.
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

}
