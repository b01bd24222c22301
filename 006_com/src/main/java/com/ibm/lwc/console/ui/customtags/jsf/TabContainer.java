package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIInput;

/**
 * 
 * Renders a Tab container table for all of the tabs to sit into.
 *
 */
public class TabContainer extends UIInput { 

    /**
     * This must match the family TabContainerRenderer is registered under.
     */
    public String getFamily() {
        return "com.ibm.lwc.console.ui.customtags.tabcontainer";
    }
	
	public TabContainer() {
		setRendererType("com.ibm.lwc.console.ui.customtags.TabContainerRenderer");
		
	}

}
