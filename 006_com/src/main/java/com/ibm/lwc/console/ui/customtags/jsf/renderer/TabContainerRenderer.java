/*
 * Wraps the tab headers in a one-cell table: encodeBegin opens the table, tbody, row and a cell of
 * class tabFirst, and encodeEnd closes those four in reverse order. Both return early for an
 * unrendered component, so the pair stays balanced.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class TabContainerRenderer extends Renderer {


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
	     writer.startElement("table",component);
	     writer.writeAttribute("cellpadding", "0", "");
	     writer.writeAttribute("cellspacing", "0", "");
	     writer.startElement("tbody", component);
	     writer.startElement("tr", component);
	     writer.startElement("td", component);
	     writer.writeAttribute("class", "tabFirst", "");	     
	    
	}
	
	public void encodeEnd(FacesContext context, UIComponent component)
    throws IOException {
    // Exit if not rendered
		if (!component.isRendered()) {
			return;
		}
		
	     component.getClientId(context);
		
	     ResponseWriter writer = context.getResponseWriter();
	     writer.endElement("td");
	     writer.endElement("tr");
	     writer.endElement("tbody");
	     writer.endElement("table");

	}
	/**
	 * Writes nothing, so if this renderer is asked to encode the children it produces no output
	 * for them; the child tags' own output lands in the open cell.
	 */
	public void encodeChildren(FacesContext context, UIComponent component) {
	}
	
    
    
 
}
