/*
 * Creates PortletBody components from a JSP tag and copies its four attributes onto them. A title
 * or help URL written as #{...} is evaluated once as a value binding and the resulting string is
 * stored; width, height and plain strings are copied as given.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.PortletBody;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

public class PortletBodyTag extends UIComponentTag {
    private String portlettitle;
    private String tablewidth;
    private String tableheight;
    private String helpurl;
    
    public String getHelpurl() {
		return helpurl;
	}
	public void setHelpurl(String helpurl) {
		this.helpurl = helpurl;
	}
	public String getPortlettitle() {
		return portlettitle;
	}
	public void setPortlettitle(String portlettitle) {
		this.portlettitle = portlettitle;
	}
	public String getTableheight() {
		return tableheight;
	}
	public void setTableheight(String tableheight) {
		this.tableheight = tableheight;
	}
	public String getTablewidth() {
		return tablewidth;
	}
	public void setTablewidth(String tablewidth) {
		this.tablewidth = tablewidth;
	}
	
	/**
	 * Sets the same portlet title as setPortlettitle; whichever runs last wins.
	 */
	public void setTitle(String title){
		portlettitle = title;
	}
	

	
	public String getComponentType() {
		return "com.ibm.lwc.console.ui.customtags.portletbody";
	}

	public String getRendererType() {
		return "com.ibm.lwc.console.ui.customtags.PortletBodyRenderer";
	}

	protected void setProperties(UIComponent component) {
		super.setProperties(component);
		FacesContext context = getFacesContext();

		// For example portlettitle="#{msgs.title}" stores the binding's current value, while
		// portlettitle="Servers" stores Servers; a null attribute leaves the component's title
		// null. The binding result is cast to String, so a non-string value throws
		// ClassCastException.
		if (portlettitle != null && portlettitle.startsWith("#{")){
			ValueBinding vb = FacesContext.getCurrentInstance().
            getApplication().createValueBinding(portlettitle);
			Object val = vb.getValue(context);	
	        ((PortletBody)component).setPortlet_title((String)val);
		}else{
			((PortletBody)component).setPortlet_title(portlettitle);
			
		}
			

		((PortletBody)component).setTable_height(tableheight);	
		((PortletBody)component).setTable_width(tablewidth);			
		if (helpurl != null && helpurl.startsWith("#{")){
			ValueBinding vb = FacesContext.getCurrentInstance().
            getApplication().createValueBinding(helpurl);
			Object val = vb.getValue(context);	
	        ((PortletBody)component).setHelp_url((String)val);
		}else{
			((PortletBody)component).setHelp_url(helpurl);
			
		}

	}
}
