package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIInput;

/**
 * 
 * Body of a tab; the expanded flag tells whether its content is shown.
 *
 */
public class TabBody extends UIInput { 

    /**
     * A body starts out expanded, so its content shows unless a tag sets the flag.
     */
    private boolean isExpanded = true;
    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public String getFamily() {
        return "com.ibm.lwc.console.ui.customtags.tabbody";
    }
	
	public TabBody() {
		setRendererType("com.ibm.lwc.console.ui.customtags.TabBodyRenderer");
		
	}

}
