package com.ibm.rcp.portletcontainer.tags;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.rcp.internal.portletcontainer.PortletContainerBundleActivator;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.osgi.framework.BundleContext;

/**
 * This tag allows to get the URL prefix to the local servlet container
 */
public class PortletUrlPrefixTag extends TagSupport implements HttpSettingListener {

    /** Serial version id */
    private static final long serialVersionUID = 5021425625962434008L;

    /**
     * Name of the page attribute that receives the URL prefix.
     */
    private String var;
    
    /**
     * Has a valid HTTP setting been found?
     */
    private static boolean validSetting = false;

    /**
     * The HTTP port number
     */
    private static int portNumber = 0;

    /** HTTP address for web server */
    private static String httpAddress = null;

    /** 
     * Http port property 
     */
    private static final String PROPERTY_HTTP_PORT = "http.port";

    /** 
     * HTTP address property 
     */
    private static final String PROPERTY_HTTP_ADDRESS = "http.address";
    
    /**
     * Static and keyed by configuration pid; each value is a copy of that pid's dictionary. It is
     * shared by every tag instance, as are the address and port fields.
     */
    private static Map settingsMap = new HashMap();

    /** The bundle context the http setting listener is registered with, if any */
    private static BundleContext listenerContext = null;
    
    /**
     * Default contructor which register the http setting listener
     */
    public PortletUrlPrefixTag() {

        // Only the first tag instance after each start of the bundle registers itself as a
        // listener; it updates the static fields shared by all instances.
        synchronized (PortletUrlPrefixTag.class) {
            BundleContext bundleContext = PortletContainerBundleActivator.getBundleContext();
            if (listenerContext != bundleContext) {
                bundleContext.registerService(HttpSettingListener.class.getName(), (HttpSettingListener) this,null);
                listenerContext = bundleContext;
            }
        }
    }

    /** @see javax.servlet.jsp.tagext.Tag#doStartTag() */
    public int doStartTag() throws JspException {
        return EVAL_BODY_INCLUDE;
    }

    /** @see javax.servlet.jsp.tagext.Tag#doEndTag() */
    public int doEndTag() throws JspException {
        String urlValue = null;
        if (httpAddress != null) {
            String path = "/";
            urlValue = new StringBuffer("http://").append(httpAddress).append(":").append(portNumber)
                           .append(path).toString();
        }
        // Without a var name, or without an address, the value is written into the page output
        // instead of being stored; with no address known nothing is written.
        if (urlValue != null && var != null) {
            pageContext.setAttribute(var, urlValue);
        } else
            try {
                if (urlValue != null) pageContext.getOut().print(urlValue);
            } catch (IOException ex) {
                throw new JspTagException(ex.toString(), ex);
            }
        return EVAL_PAGE;

    }

    /**
     * Set the name of a PageContext attribute in which the JSP application URL
     * should be placed.
     * 
     * @param name
     *            The attribute name
     */
    public void setVar(String name) {
        var = name;
    }

    /**
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsAdded(java.lang.String,
     *      java.util.Dictionary)
     */
    public void settingsAdded(String pid, Dictionary arg1) {
        Map map = new HashMap();
        for(Enumeration enumK = arg1.keys();enumK.hasMoreElements();){
            String key = (String) enumK.nextElement();
            map.put(key,arg1.get(key));
        }
       settingsMap.put(pid,map);
       // Once a valid setting exists, later pids are stored but do not replace it until a modify
       // or remove triggers a rescan.
       if (!validSetting) {
           scanSettings();
       }
        
    }

    /**
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsModified(java.lang.String,
     *      java.util.Dictionary)
     */
    public void settingsModified(String pid,Dictionary arg1) {
        // Values are merged into the existing copy, so keys missing from the new dictionary keep
        // their old values.
        Map map = (Map) settingsMap.get(pid);
        if(map == null)
            map = new HashMap();
        for(Enumeration enumeration = arg1.keys();enumeration.hasMoreElements();){
            String key = (String) enumeration.nextElement();
            map.put(key,arg1.get(key));
        }
        settingsMap.put(pid,map);
        scanSettings();
    }

    /**
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsRemoved(java.lang.String)
     */
    public void settingsRemoved(String pid){
        settingsMap.remove(pid);
        scanSettings();
    }
    
    /**
     * Scan the setting to search valid setting for port and address
     */
    private void scanSettings() {
        boolean found = false;
        portNumber = 0;
        // Stops at the first pid in HashMap order that has an address or a port. Address and port
        // always come from that same pid; one that has only a port leaves httpAddress null.
        for(Iterator iter = settingsMap.keySet().iterator(); !found && iter.hasNext();) {
            Map map = (Map) settingsMap.get(iter.next());
            httpAddress = (String) map.get(PROPERTY_HTTP_ADDRESS);
            if (httpAddress != null) {
                // if we have a valid address, then we consider already that we
                // have a
                // valid setting
                validSetting = true;
                found = true;
            }            
            // The port must be stored as an Integer; any other type fails the cast.
            Integer tmpPort = (Integer) map.get(PROPERTY_HTTP_PORT);
            if (tmpPort != null) {
                portNumber = tmpPort.intValue();
                validSetting = true;
                found = true;
            }
        }        
        // With no usable pid left, the fields go back to their defaults and the tag emits no URL.
        if (!found) {
            validSetting = false;
            portNumber = 0;
            httpAddress = null;
        }
    }
}
