/*
 * Creates tab body components and copies the tag's rendered and expanded flags onto them when a
 * component is created. Its start value then reads the component's expanded flag, so a body
 * collapsed later by a header click skips its JSP content.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.TabBody;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class TabBodyTag extends UIComponentTag {
    /**
     * Defaults to false, so a tag that never sets it makes the body unrendered.
     */
    private boolean isRendered; // True if this component should be rendered
    public String getComponentType() {
        return "com.ibm.lwc.console.ui.customtags.tabbody";
    }

    public String getRendererType() {
        return "com.ibm.lwc.console.ui.customtags.TabBodyRenderer";
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        getFacesContext();
        ((TabBody) component).setRendered(isRendered);
        ((TabBody) component).setExpanded(isExpanded);
    }
    /**
     * SKIP_BODY leaves the JSP body unprocessed, so the child tags of a collapsed body are not
     * evaluated.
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
}
