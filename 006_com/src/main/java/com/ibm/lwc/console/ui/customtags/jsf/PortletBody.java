package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

/**
 * 
 * Renders a portlet container table into which children
 * UIComponents can be set
 *
 */
public class PortletBody extends UIInput { 

    /**
     * The family must match the one this component's renderer is registered under. Otherwise JSF
     * finds no renderer for the pair of family and renderer type.
     */
    public String getFamily() {
        return "com.ibm.lwc.console.ui.customtags.portletbody";
    }
	
	/**
	 * This renderer type must equal the one PortletBodyTag returns, so the component is drawn by
	 * PortletBodyRenderer.
	 */
	public PortletBody() {
		setRendererType("com.ibm.lwc.console.ui.customtags.PortletBodyRenderer");
		
	}
	
	public String getTable_height() {
		return table_height;
	}
	public void setTable_height(String table_height) {
		this.table_height = table_height;
	}
	public String getHelp_url() {
		return help_url;
	}
	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}
	public String getPortlet_title() {
		return portlet_title;
	}
	public void setPortlet_title(String portlet_title) {
		this.portlet_title = portlet_title;
	}
	public String getTable_width() {
		return table_width;
	}
	public void setTable_width(String table_width) {
		this.table_width = table_width;
	}

    private String table_width;
    private String table_height;
    private String help_url;
    private String portlet_title;

	/**
	 * The tag sets these values only when it creates the component, so they are kept with the
	 * view state for the renders after a postback.
	 */
	public Object saveState(FacesContext context) {
		return new Object[] { super.saveState(context), table_width, table_height, help_url, portlet_title };
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		table_width = (String) values[1];
		table_height = (String) values[2];
		help_url = (String) values[3];
		portlet_title = (String) values[4];
	}
}
