/*
 * Tag handler that creates the com.lorrevan.date component, pairs it with the date renderer and
 * applies the tag's value attribute.
 */
package com.lorrevan.jsf.renderer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

public class DateComponentTag extends UIComponentTag {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getComponentType() {
        return "com.lorrevan.date";
    }

    public String getRendererType() {
        return "com.lorrevan.DateComponentRenderer";
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        FacesContext context = getFacesContext();
        if (value != null) {
            // A #{...} expression becomes a value binding, so the value is read from and written
            // to the model. Any other text is set as a literal String, which encodeBegin does not
            // accept as a Date, so it shows today instead.
            if (isValueReference(value)) {
                ValueBinding vb = context.getApplication().createValueBinding(value);
                component.setValueBinding("value", vb);
            } else {
                ((UIInput)component).setValue(value);
            }
        }
    }
}
