/*
 * Draws a portlet frame as nested HTML tables around the component's children. encodeBegin writes
 * theme stylesheet links, an outer table sized from the component, and an inner table whose first
 * row holds the title and a help link. It then leaves the second row's cell open for the children.
 * encodeEnd closes that cell and the elements around it, so the two must run as a pair.
 */
package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.PortletBody;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class PortletBodyRenderer extends Renderer {


	/**
	 * Reads nothing from the request, so no submitted value is set on the component.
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
	     PortletBody grid = (PortletBody) component;
		 // The title, the help URL and the outer table's width and height change the output.
		 String title = grid.getPortlet_title();
		 String help = grid.getHelp_url();
		 String width = grid.getTable_width();
		 String height = grid.getTable_height();
		 
	     writer.write("\n\t");
	     // Conditional comments give Internet Explorer three theme sheets from the ie folder and
	     // other browsers one sheet; this text goes out raw, before the table.
	     writer.write("<!--[if IE]><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/Styles.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/LWP_Styles.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/HelpStyles.css\" /><![endif]--><![if !IE]><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/Styles.css\" /><![endif]>");
	     writer.startElement("table", component);
	     writer.writeAttribute("border", "0", "id");
		     // A null width or height from the tag falls back to 100% wide and 100 high, e.g. a
		     // null height writes height="100".
		     writer.writeAttribute("width", width != null ? width : "100%", "id");
		     writer.writeAttribute("height", height != null ? height : "100", "id");
		     writer.writeAttribute("cellpadding", "0", "id");
		     writer.writeAttribute("cellspacing", "5", "id");
//	     Row 2	     		 		     		 		     
		     writer.startElement("tr",component);
		
//		     Column 1
		     writer.startElement("td",component);
		     
		     
		     writer.startElement("table",component);
		     writer.writeAttribute("border", "0", "id");
		     writer.writeAttribute("Height", "100%", "id");
		     writer.writeAttribute("width", "100%", "id");
		     writer.writeAttribute("cellspacing", "0", "id");
		     writer.writeAttribute("cellpadding", "0", "id");
		     
/*
  		     Row 1		      
*/		     
		     writer.startElement("tr",component);
		     // The title row asks for height 1 and the content row for 100%, so spare height goes
		     // to the content area.
		     writer.writeAttribute("height", "1", "id");
//		     Column 1
		     writer.startElement("td",component);
		     writer.writeAttribute("width", "100%", "id");
		     writer.writeAttribute("height", "12", "id");


		     writer.startElement("table",component);
		     writer.writeAttribute("border", "0", "id");
		 	 writer.writeAttribute("width", "100%", "id");
		 	 writer.writeAttribute("cellspacing", "0", "id");
		 	 writer.writeAttribute("cellpadding", "0", "id");
	 	     writer.startElement("tr",component);
//		     Cell 0
	    	 writer.startElement("td",component);
		 	 writer.writeAttribute("class", "wpsPortletTitle", "id");
		 	 writer.writeAttribute("width", "100%", "id");
		 	 writer.writeAttribute("align", "left", "id");
		 	 writer.writeAttribute("valign", "middle", "id");
		 	 
		 	 // Only a non-null title is written, as raw text ahead of the skip link.
		 	 if (title != null)
		     	writer.write(title);
		      	
	     	 writer.startElement("a",component);
		     writer.writeAttribute("href", "#", "id");

		     writer.startElement("img",component);
		     writer.writeAttribute("border", "0", "id");
		     writer.writeAttribute("src", ".ibmjsfres/images/dot.gif", "id");
		     writer.writeAttribute("alt", "Skip portlet", "id");
		     writer.writeAttribute("title", "", "id");
		     writer.endElement("img");
		     writer.endElement("a");
		     
		     
		     // This 1 by 12 spacer image keeps the title cell at least 12 pixels tall even with no
		     // title.
		     writer.startElement("img",component);
			 
		 	 writer.writeAttribute("alt", "", "id");
		 	 writer.writeAttribute("border", "0", "id");
		 	 writer.writeAttribute("width", "1", "id");
		 	 writer.writeAttribute("height", "12", "id");
		 	 writer.writeAttribute("align", "absmiddle", "id");
		 	 writer.writeAttribute("src", ".ibmjsfres/images/title_minheight.gif", "id");
		 	 writer.endElement("img");
	 	     writer.endElement("td");
//		     Cell 1
	    	 writer.startElement("td",component);
		 	 writer.writeAttribute("class", "wpsPortletTitleIconBackground", "id");
		 	 
		     writer.startElement("a",component);
		     // Only a null help URL selects /help. The onclick opens the URL in a 740 by 290
		     // window named helpwin and returns false, so the browser does not also follow the
		     // href; help=/docs/a.html gives window.open('/docs/a.html', 'helpwin', ...).
		     if (help == null) {
				 writer.writeAttribute("href", "/help", "id");
				 writer.writeAttribute("onclick", "window.open('/help', 'helpwin', 'status,resizable,scrollbars,width=740,height=290'); return false;", "id");
		     } else {
		    	 writer.writeAttribute("href", help, "id");
				 writer.writeAttribute("onclick", new  StringBuffer("window.open('").append(help).append("', 'helpwin', 'status,resizable,scrollbars,width=740,height=290'); return false;").toString(), "id");		    	 		     	
			 }
		 	 // With target helpwin, the href opens in the same named window when scripts do not
		 	 // run.
		 	 writer.writeAttribute("target", "helpwin", "id");
		     
		 	 writer.startElement("img",component);

		 	 writer.writeAttribute("border", "0", "id");
		 	 writer.writeAttribute("align", "absmiddle", "id");
		 	 writer.writeAttribute("class", "wpsPortletTitleIcon", "id");
		     writer.writeAttribute("src", ".ibmjsfres/images/title_help.gif", "id");
		     writer.writeAttribute("alt", "Help", "id");
		     writer.writeAttribute("title", "Help", "id");
		     writer.endElement("img");
		     writer.endElement("a");
	 	     writer.endElement("td");
		     writer.endElement("tr");
		     writer.endElement("table");
	 		 writer.endElement("td");
		     writer.endElement("tr");
/*
		     Row 2
*/		     
		    writer.startElement("tr",component);
		    writer.writeAttribute("height", "100%", "id");
		   	    

//		     Cell 0
// 	     This cell will render with children		     
		     writer.startElement("td",component);
		     writer.writeAttribute("width", "100%", "id");
		     writer.writeAttribute("valign", "top", "id");
		     writer.writeAttribute("class", "wpsPortletBorder", "id");
		     writer.writeAttribute("style", "padding:5px;", "id");
		     writer.writeAttribute("dir", "ltr", "id");


	}
	
	/**
	 * Closes, innermost first, the six elements encodeBegin left open: content cell and row, inner
	 * table, outer cell and row, outer table. Its early return matches encodeBegin's, so an
	 * unrendered frame writes neither half.
	 */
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
		 writer.endElement("table");
	 	 writer.endElement("td");
	     writer.endElement("tr");
		 writer.endElement("table");
    }

}
