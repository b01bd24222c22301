/*
 * Switches which tab body of the view's "form1:mytabcontainer" component is visible: myfunction
 * collapses and hides the child at index rendered, then expands and shows the child at index
 * selected. The class also exposes a column-name array, and a FacesContext shared by all
 * instances.
 */
package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class sillybean {

	static FacesContext fc;
	private int rendered;
	private int selected;
	private String cols[] = { "MYWESDFKJ", "ASFASDA", "asdfasdfasd" };

	/**
	 * When rendered equals selected (both start at 0), that child ends up expanded and shown,
	 * because the show steps run after the hide steps.
	 */
	public void myfunction() {
		System.out.println(" myfunction called");
		UIComponent c = FacesContext.getCurrentInstance().getViewRoot()
				.findComponent("form1:mytabcontainer");
		c.getChildren();
		((TabBody) c.getChildren().get(rendered)).setExpanded(false);
		((TabBody) c.getChildren().get(rendered)).setRendered(false);
		((TabBody) c.getChildren().get(selected)).setExpanded(true);
		((TabBody) c.getChildren().get(selected)).setRendered(true);
	}

	public FacesContext getFc() {
		return fc;
	}

	public void setFc(FacesContext fc) {
		// Assigns the static field, so every instance sees the last context set.
		sillybean.fc = fc;
	}

	public String[] getCols() {
		return cols;
	}

	public void setCols(String[] cols) {
		this.cols = cols;
	}

}
