package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

/**
 * 
 * Table component holding up to three columns of data and a summary.
 *
 */
public class Table extends UIOutput { 

    public String getFamily() {
        return "com.ibm.lwc.console.ui.customtags.table";
    }
	
	public Table() {
		
		setRendererType("com.ibm.lwc.console.ui.customtags.TableRenderer");
		
	}	

	/**
	 * The column arrays are stored and returned as given, without copying, so the caller and the
	 * component share them.
	 */
	public String[] getCol1data() {
		return col1data;
	}

	public void setCol1data(String[] col1data) {
		this.col1data = col1data;
	}

	public String[] getCol2data() {
		return col2data;
	}

	public void setCol2data(String[] col2data) {
		this.col2data = col2data;
	}

	public String[] getCol3data() {
		return col3data;
	}

	public void setCol3data(String[] col3data) {
		this.col3data = col3data;
	}

	/**
	 * The three columns are independent arrays, and nothing here requires them to be the same
	 * length.
	 */
	private String[] col1data;
	private String[] col2data;
	private String[] col3data;
	 	
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	private String summary;

	/**
	 * The tag sets these values only when it creates the component, so they are kept with the
	 * view state for the renders after a postback.
	 */
	public Object saveState(FacesContext context) {
		return new Object[] { super.saveState(context), col1data, col2data, col3data, summary };
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		col1data = (String[]) values[1];
		col2data = (String[]) values[2];
		col3data = (String[]) values[3];
		summary = (String) values[4];
	}
}
