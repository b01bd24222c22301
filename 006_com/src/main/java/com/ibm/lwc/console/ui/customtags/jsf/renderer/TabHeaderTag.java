/*
 * Maps the tab header tag to its component type and renderer and copies only the base tag's
 * attributes onto the component.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.TabBody;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class TabHeaderTag extends UIComponentTag {
    public String getComponentType() {
        return "com.ibm.lwc.console.ui.customtags.tabheader";
    }

    public String getRendererType() {
        return "com.ibm.lwc.console.ui.customtags.TabHeaderRenderer";
    }

    /**
     * Sets only what the base tag handles; the header's label comes from a facet in the tag body.
     */
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        getFacesContext();
    }
    /**
     * Returns SKIP_BODY only for a tab body whose expanded flag is false; any other component, a
     * header included, gets EVAL_BODY_INCLUDE, so the body that supplies the label facet is
     * processed.
     */
    protected int getDoStartValue()
    {
        UIComponent component = getComponentInstance();
        if ( component instanceof TabBody )
        {
            if ( ((TabBody) component).isExpanded() )
                return( EVAL_BODY_INCLUDE );
            else
                return( SKIP_BODY );
        }
        return( EVAL_BODY_INCLUDE );
    }
    public boolean getIsRendered() {
        return isRendered;
    }
    public void setIsRendered(boolean isRendered) {
        this.isRendered = isRendered;
    }
    private boolean isExpanded;
    public boolean isExpanded() {
        return isExpanded;
    }
    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
    private boolean isRendered; // True if this component should be rendered

}
