package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.TabBody;
import com.ibm.lwc.console.ui.customtags.jsf.TabHeader;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class TabHeaderRenderer extends Renderer {


	/**
	 * The header's link sends the header's client id. The n-th header of the container then shows
	 * the n-th tab body and hides the others.
	 */
	public void decode(FacesContext context, UIComponent component) {
		Object clicked = context.getExternalContext().getRequestParameterMap().get(component.getClientId(context));
		if (clicked == null || "".equals(clicked)) {
			return;
		}
		List kids = component.getParent().getChildren();
		int n = 0;
		for (int i = 0; i < kids.indexOf(component); i++) {
			if (kids.get(i) instanceof TabHeader) n++;
		}
		for (int i = 0; i < kids.size(); i++) {
			if (kids.get(i) instanceof TabBody) {
				((TabBody) kids.get(i)).setExpanded(n == 0);
				((TabBody) kids.get(i)).setRendered(n-- == 0);
			}
		}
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
	     // The label facet exists only once the tag body has run, so the link is drawn here.
	     UIComponent label = component.getFacet("label");
	     if (label != null) {
	    	 UIComponent link = getLink(context, (TabHeader) component, label, "label");
	    	 link.encodeBegin(context);
	    	 link.encodeChildren(context);
	    	 link.encodeEnd(context);
	     }
	     writer.endElement("span");
	     writer.endElement("td");
		 

	}
	
    /**
     * Builds a transient command link, which is therefore not saved with the view state. The link
     * wraps the facet component and a parameter carrying the header's client id. The id is the
     * header id followed by the facet name.
     */
    private UIComponent getLink(FacesContext facesContext, TabHeader scroller,
    		UIComponent facetComp, String facetName)
    {
        // build a new link
        facesContext.getApplication();
        HtmlCommandLink link =  new HtmlCommandLink();
        link.setId(scroller.getId()+facetName);
        link.setTransient(true);
        link.setParent(scroller);
        UIParameter param = new UIParameter();
        param.setName(scroller.getClientId(facesContext));
        param.setValue(facetName);
        // get the children
        List kids = link.getChildren();
        
        // add the facet component as a child
        kids.add(param);
        kids.add(facetComp);
        return link;
    }
}
