/*
 * A command component for one tab's header; its renderer draws the label facet as a link whose
 * request parameter lets decode pick which tab body to show.
 */
package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UICommand;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

/**
 * 
 * Header of a single tab.
 *
 */
public class TabHeader extends UICommand { 

    public String getFamily() {
        return "com.ibm.lwc.console.ui.customtags.tabheader";
    }
	
	public TabHeader() {
		setRendererType("com.ibm.lwc.console.ui.customtags.TabHeaderRenderer");		
	}
	
	public class MyActionHandler implements ActionListener{

		/**
		 * Prints a fixed line to standard output for each event it receives.
		 */
		public void processAction(ActionEvent arg0) throws AbortProcessingException {
			System.out.println(" WE HAVE SEEN AN EVENT HAPPEN");		
		}		
				 
	}
	
	
	

}
