/*
 * Tag handler creating a com.mycompany.TabLabel component drawn by the standard javax.faces.Link
 * renderer.
 */
package com.mycompany.jsf.taglib;

import javax.faces.webapp.UIComponentTag;

public class TabLabelTag extends UIComponentTag {

    public String getComponentType() {
        return "com.mycompany.TabLabel";
    }

    public String getRendererType() {
        return "javax.faces.Link";
    }

}
