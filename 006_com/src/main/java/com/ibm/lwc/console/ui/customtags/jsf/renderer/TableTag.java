package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.Table;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

/**
 * JSP tag handler for the table component; passes the summary and the column data
 * to the component rendered by TableRenderer.
 */
public class TableTag extends UIComponentTag
{

	/**
	 * These hold the raw attribute strings from the JSP. The column attributes are expressions,
	 * and the summary is either a literal or an expression.
	 */
	private String summary;
	private String col1data;
	private String col2data;
    private String col3data;
	
	public TableTag(){
		
	}

	/*
	 * The component type
	 */
	public String getComponentType()	{

		// The JSF tag base class creates the component through the application under this type.
		return "com.ibm.lwc.console.ui.customtags.table";
	}

	/*
	 * The renderer type
	 */
	public String getRendererType()	{

		// This selects the renderer registered under this type, which writes the table markup.
		return "com.ibm.lwc.console.ui.customtags.TableRenderer";
	}

	/**
	 * @return the col1data
	 */
	public String getCol1data(){
		return col1data;
	}

	/**
	 * @param col1data the new col1data
	 */
	public void setCol1data(String col1data){
		this.col1data = col1data;
	}
	/**
	 * @return the col2data
	 */
	public String getCol2data(){
		return col2data;
	}

	/**
	 * @param col2data the new col2data
	 */
	public void setCol2data(String col2data){
		this.col2data = col2data;
	}
	/**
	 * @return the col3data
	 */
	public String getCol3data(){
		return col3data;
	}

	/**
	 * @param col3data the new col3data
	 */
	public void setCol3data(String col3data){
		this.col3data = col3data;
	}
	
	
	/**
	 * @return the summary
	 */
	public String getSummary(){
		return summary;
	}

	/**
	 * @param summary the new summary
	 */
	public void setSummary(String summary){
		this.summary = summary;
	}


	/**
	 * Resolves the tag attributes and copies them onto the Table component.
	 */
	protected void setProperties(UIComponent component){
		// The standard attributes such as id, rendered and binding are applied first by the base
		// class.
		super.setProperties(component);

		FacesContext context = getFacesContext();
		
		//Summary needs to handle two types of input
		//can be a string literal OR an Ex. like: #{dynamicData.summary}
		if ((summary == null) || (!this.summary.startsWith("#{"))) {
			((Table) component).setSummary(summary);
		} else {
			// Only a summary starting with "#{" is evaluated. It is evaluated once here, so the
			// component keeps the resulting string, not the expression.
			ValueBinding vb = FacesContext.getCurrentInstance().getApplication().createValueBinding(summary);
			// The expression must yield a String or null; any other type fails the cast below.
			Object val = vb.getValue(context);
			((Table) component).setSummary((String) val);	
		}

		//Col1data is always treated as a value binding expression
		//Col1data is to be passed as something like #{propName.arrayVal} and contain a structure of something like:
		// String [] mydata = {"column data 1", "boolean val", "date"};
		// Init of this tag is in a .jsp or another method. An Example
		// <app:table summary="Summary is here" col1data="#{dynamicData.col1data}" col2data="#{dynamicData.col2data}" col3data="#{dynamicData.col3data}" />
		if (col1data !=null){
			// The column 1 attribute is always treated as an expression and must resolve to a
			// String[] or null. Any other type fails the cast.
			ValueBinding vb = FacesContext.getCurrentInstance().getApplication().createValueBinding(col1data);
			Object val = vb.getValue(context);
			((Table) component).setCol1data((String []) val);
		}else{
			((Table) component).setCol1data(null);
		}

		//Col2data
		if (col2data !=null){
			// This follows the same rule as column 1. A missing attribute sets null, which makes
			// the renderer drop the column.
			ValueBinding vb = FacesContext.getCurrentInstance().getApplication().createValueBinding(col2data);
			Object val = vb.getValue(context);
			((Table) component).setCol2data((String []) val);
		}else{
			((Table) component).setCol2data(null);
		}

		//Col3data
		if (col3data !=null){
			// A missing attribute sets null here too, clearing any earlier value on the component.
			ValueBinding vb = FacesContext.getCurrentInstance().getApplication().createValueBinding(col3data);
			Object val = vb.getValue(context);
			((Table) component).setCol3data((String []) val);
		}else{
			((Table) component).setCol3data(null);
			System.out.println("setProperties - col3data !!=null");
		}
		

	}


}
