/*
 * Frames a tab body's content with two horizontal rules: encodeBegin writes one before the
 * children and encodeEnd one after. Both skip output for an unrendered component, so a hidden tab
 * body leaves no rules.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.TabBody;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class TabBodyRenderer extends Renderer {


	/**
	 * Reads nothing from the request; which body shows is set by the header renderer's decode.
	 */
	public void decode(FacesContext context, UIComponent component) {
		 
	}
	public void encodeBegin(FacesContext context, UIComponent component)
	       throws IOException {
		// Exit if not rendered
		if (!component.isRendered()) {
			return;
		}
		
	     component.getClientId(context);
	
	     ResponseWriter writer = context.getResponseWriter();
	     TabBody grid = (TabBody) component;
	     writer.startElement("hr",component);
	     writer.endElement("hr");
	}
	
	public void encodeEnd(FacesContext context, UIComponent component)
    throws IOException {
    // Exit if not rendered
		if (!component.isRendered()) {
			return;
		}
		
	     component.getClientId(context);
		
	     ResponseWriter writer = context.getResponseWriter();
	     TabBody grid = (TabBody) component;
	     writer.startElement("hr",component);
	     writer.endElement("hr");
	

	}
	
    
    
 
}
