/*
 * Maps the tab container tag to its component type and renderer; it sets no properties beyond
 * those the base tag handles.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class TabContainerTag extends UIComponentTag {
    public String getComponentType() {
        return "com.ibm.lwc.console.ui.customtags.tabcontainer";
    }

    public String getRendererType() {
        return "com.ibm.lwc.console.ui.customtags.TabContainerRenderer";
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        
    }

}
