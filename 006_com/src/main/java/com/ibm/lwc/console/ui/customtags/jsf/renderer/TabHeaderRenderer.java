package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.TabHeader;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class TabHeaderRenderer extends Renderer {


	public void decode(FacesContext context, UIComponent component) {
		 
	}
	/**
	 * Every header is drawn with the selected-tab classes. The cell and span opened here stay open
	 * until encodeEnd, so child components render inside the span.
	 */
	public void encodeBegin(FacesContext context, UIComponent component)
	       throws IOException {
		// Exit if not rendered
		if (!component.isRendered()) {
			return;
		}
		
	     component.getClientId(context);
	
	     ResponseWriter writer = context.getResponseWriter();
	     writer.startElement("td",component);
	     writer.writeAttribute("class", "tabFirstSelected", "");
	     writer.startElement("span", component);
	     writer.writeAttribute("class", "tabTextSelected", "");
	}
	
	public void encodeEnd(FacesContext context, UIComponent component)
    throws IOException {
    // Exit if not rendered
		if (!component.isRendered()) {
			return;
		}
		
	     component.getClientId(context);
		
	     ResponseWriter writer = context.getResponseWriter();
	     writer.endElement("span");
	     writer.endElement("td");
		 

	}
	
    /**
     * Builds a transient command link, which is therefore not saved with the view state. The link
     * wraps the facet component as its only child. The id is the header id followed by the fixed
     * text facetName.
     */
    private UIComponent getLink(FacesContext facesContext, TabHeader scroller,
    		UIComponent facetComp, String facetName)
    {
        // build a new link
        facesContext.getApplication();
        HtmlCommandLink link =  new HtmlCommandLink();
        link.setId(scroller.getId()+"facetName");
        link.setTransient(true);
        // get the children
        List kids = link.getChildren();
        
        // add the facet component as a child
        kids.add(facetComp);
        return link;
    }
}
