package com.ibm.lwc.console.ui.customtags.jsf;

import javax.faces.component.UIOutput;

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
}
