/*
 * Publishes the portlet container's branding to a JSP page: when the tag closes, it reads every
 * "theme" element contributed to the branding extension point and stores its style sheet URL,
 * window-control icon URLs and colours as page-scope attributes. A style sheet or icon is
 * published only if the branding bundle contains that path, and its URL is built from the
 * container's server URL. The body runs before any of this, so only content after the closing tag
 * sees the attributes. When several theme elements exist, the one read last decides each attribute
 * it sets.
 */
package com.ibm.rcp.portletcontainer.tags;

import com.ibm.rcp.internal.portletcontainer.PortletContainerBundleActivator;

import java.io.IOException;
import java.net.URL;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This tag uses the standard Eclipse extension mechanism to read the theme
 * extension that allow providing the branding of the portlet container.
 */
public class PortletBrandingTag extends TagSupport {
    /** The serial version uid */
    private static final long serialVersionUID = 180113447779962830L;

    /** @see javax.servlet.jsp.tagext.Tag#doStartTag() */
    public int doStartTag() throws JspException {
        // The body is included as is; all branding work happens in doEndTag, after the body has
        // been written.
        return EVAL_BODY_INCLUDE;
    }

    /** @see javax.servlet.jsp.tagext.Tag#doEndTag() */
    public int doEndTag() throws JspException {
        // Every stylesheet and icon path is checked against this one bundle, whichever bundle
        // contributed the extension.
        Bundle bundle = Platform.getBundle("com.ibm.rcp.portletcontainer.branding");
        // Passed through String.valueOf below, so a null server URL becomes the text "null" at the
        // start of each built URL.
        String serverUrl = PortletContainerBundleActivator.getPortletContainerUrl();
        // With no such extension point registered, nothing is set and the page simply continues.
        IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rcp.portletcontainer.branding.theme");
        if (extPoint != null) {
            IExtension[] extensions = extPoint.getExtensions();
            if (extensions != null) {
                for (int i = 0; i < extensions.length; i++) {
                    IExtension extension = extensions[i];
                    IConfigurationElement[] cfg = extension.getConfigurationElements();
                    try {
                        // More than one element in a single extension only writes a notice into
                        // the page output; every element is still processed below.
                        if (cfg.length > 1) {
                            pageContext.getOut().println("Platform cannot define more than 1 theme definition for the Portlet Container");
                        }
                    } catch (IOException e) {
                        // A failure to write the notice ends tag processing, and the IOException
                        // is kept as the cause.
                        throw new JspTagException(e.toString(), e);
                    }
                    // Only records whether the last looked-up path exists in the bundle; each
                    // attribute block reassigns it.
                    URL entry = null;
                    for (int j = 0; j < cfg.length; j++) {
                        // Define our theme
                        IConfigurationElement element = cfg[j];
                        // Elements with any other name are skipped without a message.
                        if ("theme".equals(element.getName())) {
                            String styleSheet = element.getAttribute("styleSheet");
                            if (styleSheet != null) {
                                // Bundle entry paths are given from the bundle root, so a relative
                                // value such as "css/theme.css" becomes "/css/theme.css" before
                                // the lookup and in the URL.
                                if (!styleSheet.startsWith("/")) {
                                    styleSheet = "/".concat(styleSheet);
                                }
                                // A path missing from the bundle publishes nothing, leaving any
                                // value set by an earlier theme element.
                                entry = bundle.getEntry(styleSheet);
                                if (entry != null) {
                                    pageContext.setAttribute("styleSheet", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding").append(styleSheet).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            // Each of the five icons follows the same steps as the style sheet:
                            // add a leading slash, check the bundle, then publish the prefixed URL
                            // under the attribute's own name.
                            String maximizeIcon = element.getAttribute("maximizeIcon");
                            if (maximizeIcon != null) {
                                if (!maximizeIcon.startsWith("/")) {
                                    maximizeIcon = "/".concat(maximizeIcon);
                                }
                                entry = bundle.getEntry(maximizeIcon);
                                if (entry != null) {
                                    pageContext.setAttribute("maximizeIcon", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding")
                                        .append(maximizeIcon).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            String minimizeIcon = element.getAttribute("minimizeIcon");
                            if (minimizeIcon != null) {
                                if (!minimizeIcon.startsWith("/")) {
                                    minimizeIcon = "/".concat(minimizeIcon);
                                }
                                entry = bundle.getEntry(minimizeIcon);
                                if (entry != null) {
                                    pageContext.setAttribute("minimizeIcon", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding")
                                        .append(minimizeIcon).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            String restoreIcon = element.getAttribute("restoreIcon");
                            if (restoreIcon != null) {
                                if (!restoreIcon.startsWith("/")) {
                                    restoreIcon = "/".concat(restoreIcon);
                                }
                                entry = bundle.getEntry(restoreIcon);
                                if (entry != null) {
                                    pageContext.setAttribute("restoreIcon", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding").append(
                                        restoreIcon).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            String editIcon = element.getAttribute("editIcon");
                            if (editIcon != null) {
                                if (!editIcon.startsWith("/")) {
                                    editIcon = "/".concat(editIcon);
                                }
                                entry = bundle.getEntry(editIcon);
                                if (entry != null) {
                                    pageContext.setAttribute("editIcon", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding").append(
                                        editIcon).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            String helpIcon = element.getAttribute("helpIcon");
                            if (helpIcon != null) {
                                if (!helpIcon.startsWith("/")) {
                                    helpIcon = "/".concat(helpIcon);
                                }
                                entry = bundle.getEntry(helpIcon);
                                if (entry != null) {
                                    pageContext.setAttribute("helpIcon", new StringBuffer(String.valueOf(serverUrl)).append("portletContainerBranding").append(
                                        helpIcon).toString(), PageContext.PAGE_SCOPE);
                                }
                            }
                            // Colours are copied as given, with no check and no URL prefix.
                            String titleBarColor = element.getAttribute("titleBarColor");
                            if (titleBarColor != null) {
                                pageContext.setAttribute("titleBarColor", titleBarColor, PageContext.PAGE_SCOPE);
                            }
                            String contentColor = element.getAttribute("contentColor");
                            if (contentColor != null) {
                                pageContext.setAttribute("contentColor", contentColor, PageContext.PAGE_SCOPE);
                            }
                        }
                    }
                }
                // Processing theme elements never skips the rest of the page.
                return EVAL_PAGE;
            }
        }
        // Reached when the extension point or its extension list is null, with no attributes set.
        return EVAL_PAGE;
    }
}
