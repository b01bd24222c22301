package com.ibm.lwc.console.ui.customtags.jsf.renderer;

import com.ibm.lwc.console.ui.customtags.jsf.Table;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renders a Table component as three stacked rows of one outer table: a header bar, a body with
 * column labels and data rows, and a footer bar. All markup is written here, so the children and
 * end phases add nothing.
 */
public class TableRenderer extends Renderer
{
	/**
	 * Writes the complete paging table: header bar, column labels and data rows, footer bar.
	 * Element 0 of each column array is the column label, the remaining elements are the rows.
	 */
	public void encodeBegin(FacesContext context, UIComponent component)
		throws IOException{

		// A component that is not rendered writes nothing at all, not even the stylesheet links.
		if (!component.isRendered())
		{
			return;
		}

		// The component must be a Table, or this cast throws ClassCastException.
		Table table = (Table) component;

		String summary = table.getSummary();
		String [] col1data = table.getCol1data();
		String [] col2data = table.getCol2data();
		String [] col3data = table.getCol3data();

		String clientId = component.getClientId(context);
		ResponseWriter out = context.getResponseWriter();
	
		out.write("\n\t");
		// Conditional comments choose the stylesheets: IE loads the three sheets under ie/, other
		// browsers load only the default Styles.css. The hrefs are relative, so they resolve
		// against the page URL.
		out.write("<!--[if IE]><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/Styles.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/LWP_Styles.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/ie/HelpStyles.css\" /><![endif]-->" +  
	         "<![if !IE]><link rel=\"stylesheet\" type=\"text/css\" href=\".ibmjsfres/theme/Styles.css\" /><![endif]>");
	    
		//Principal TABLE element 
		out.startElement("table", component);
		// The third argument is only the component property name passed to the writer. It is not
		// written to the output.
		out.writeAttribute("width", "100%", "id");
		out.writeAttribute("border", "1", "id");
		out.writeAttribute("cellpadding", "0", "id");
		out.writeAttribute("cellspacing", "0", "id");
		// The summary attribute is always written; a null summary becomes an empty value.
		if (summary !=null)
		{
			out.writeAttribute("summary", summary, "id");
		} 
		else 
		{
			out.writeAttribute("summary", "", "id");
		}

		out.writeAttribute("class", "wpsPagingTable", "id");
		out.writeAttribute("dir", "LTR", "id");
	
		//first TR element 
		//	<tr> 
		out.startElement("tr", component);
				
					//inside TD 
					//	<td class="wpsPagingTableHeader">
					out.startElement("td", component);
					// The header bar is a single cell holding its own seven-cell table. The footer
					// repeats this layout with the Footer classes.
					out.writeAttribute("class", "wpsPagingTableHeader", "id");

						//inside table
						//	<table border="0" cellspacing="0" cellpadding="3" width="100%">
						out.startElement("table", component);
							out.writeAttribute("border", "0", "id");
							out.writeAttribute("cellspacing", "0", "id");
							out.writeAttribute("cellpadding", "3", "id");
							out.writeAttribute("width", "100%", "id");

							//inside first tr
							//	<tr>
							out.startElement("tr", component);
								//first td
								out.startElement("td", component);
									out.writeAttribute("class", "wpsPagingTableHeaderStart", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//second td
								out.startElement("td", component);
									out.writeAttribute("align", "right", "id");
									out.writeAttribute("valign", "middle", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									// This cell takes the spare width, so the surrounding cells
									// shrink to their content.
									out.writeAttribute("width", "100%", "id"); 
									out.writeAttribute("class", "wpsPagingTableHeaderMiddle", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//third td
								out.startElement("td", component);
									out.writeAttribute("valign", "middle", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									out.writeAttribute("class", "wpsPagingTableHeaderMiddle", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//forth td
									out.startElement("td", component);
									out.writeAttribute("valign", "middle", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									out.writeAttribute("class", "wpsPagingTableHeaderMiddle", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//fifth td
								out.startElement("td", component);
									out.writeAttribute("valign", "middle", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									out.writeAttribute("class", "wpsPagingTableHeaderMiddle", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//sixth td
								out.startElement("td", component);
									out.writeAttribute("valign", "middle", "id");
									out.writeAttribute("nowrap", "nowrap", "id");
									out.writeAttribute("class", "wpsPagingTableHeaderMiddle", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

								//seventh td
								out.startElement("td", component);
									out.writeAttribute("class", "wpsPagingTableHeaderEnd", "id");
									out.write("&nbsp;"); 
								out.endElement("td");

							out.endElement("tr");
								//end inside TR
						out.endElement("table");
							//end inside table
					out.endElement("td");
					//end inside TD

		out.endElement("tr"); 
				//end outside TR

		// Second TR
		out.startElement("tr", component);
			//<td class="wpsPagingTableBody">
			out.startElement("td", component);
				out.writeAttribute("class", "wpsPagingTableBody", "id");

					//inside table
					out.startElement("table", component);
						out.writeAttribute("width", "100%", "id");
						out.writeAttribute("border", "0", "id");
						out.writeAttribute("cellspacing", "0", "id");
						out.writeAttribute("cellpadding", "0", "id");
						out.writeAttribute("class", "wpsTable", "id");
						//labels and data are passed in from outside: the first element of each column array is its label
										
										out.startElement("tbody", component);
											//first TR for labels
											/*
												<tr class="wpsTableHead"> 
											*/
												out.startElement("tr", component);
												out.writeAttribute("class", "wpsTableHead", "id");
													//First TH
													out.startElement("th", component);
													out.writeAttribute("valign", "middle", "id");
													out.writeAttribute("nowrap", "nowrap", "id");
													out.writeAttribute("class", "wpsTableHeadStart", "id");
													System.out.println("col1data: "+col1data);
													// The first label cell is always written, with a
													// blank placeholder when there is no column 1. A
													// non-null but empty array throws
													// ArrayIndexOutOfBoundsException here.
													if (col1data != null && col1data[0] != null)
													{
														// writeText escapes the label. The placeholder goes
														// through write so that &nbsp; stays an entity.
														out.writeText(col1data[0], null);
													} else{
														out.write("&nbsp;"); 
													}
														
													out.endElement("th");

												//Second TH
												if (col2data != null){
													out.startElement("th", component);
														out.writeAttribute("valign", "middle", "id");
														out.writeAttribute("nowrap", "nowrap", "id");
														out.writeAttribute("class", "wpsTableHeadEnd", "id");
														if ( col2data != null && col2data[0] != null)
														{
															out.writeText(col2data[0], null);
														} else{
															out.write("&nbsp;");
														}
													out.endElement("th");
												}

												//Third TH: same as-second
												if (col3data != null){
													out.startElement("th", component);
														out.writeAttribute("valign", "middle", "id");
														out.writeAttribute("nowrap", "nowrap", "id");
														out.writeAttribute("class", "wpsTableHeadEnd", "id");
														if ( col3data != null && col3data[0] != null)
														{
															out.writeText(col3data[0], null);
														} else{
															out.write("&nbsp;");
														}
													out.endElement("th");
												}
												//finish first TR inside tbody
												out.endElement("tr");
											// Labels and data rows sit in separate tbody elements.
											out.endElement("tbody");

											//<tbody> for data rows
												out.startElement("tbody", component);
													// Column 1 drives the row count: index 0 is the
													// label, so an array of length 4 gives rows 1 to 3.
													// When column 1 is null, no rows are written even if
													// columns 2 and 3 hold data.
													if (col1data != null){
														for(int i=1; i<col1data.length; i++){

														//generarate loop to create tr for data rows
														//<tr class="wpsTableNrmRow wpsTableTopRow">
														out.startElement("tr", component);
															out.writeAttribute("class", "wpsTableNrmRow wpsTableTopRow", "id");

												//TD 1st
													out.startElement("td", component);
													out.writeAttribute("nowrap", "nowrap", "id");
													out.writeAttribute("class", "wpsTableDataStart", "id");
													// As in columns 2 and 3, a null entry here gets a
													// placeholder.
													if (col1data[i] != null)
													{
														out.writeText(col1data[i], null);
													} else{
														out.write("&nbsp;");
													}
													out.endElement("td");

								
												//TD 2nd
												if (col2data != null){
													out.startElement("td", component);
														out.writeAttribute("nowrap", "nowrap", "id");
														out.writeAttribute("class", "wpsTableDataEnd", "id");
														// Column 2 must be at least as long as column 1, or
														// this throws ArrayIndexOutOfBoundsException. Extra
														// entries beyond that length are never shown.
														if (col2data[i] != null)
														{
															out.writeText(col2data[i], null);
														} else{
															out.write("&nbsp;");
														}	
													out.endElement("td");
												}

												//TD 3rd
												if (col3data != null){
													out.startElement("td", component);
														out.writeAttribute("nowrap", "nowrap", "id");
														out.writeAttribute("class", "wpsTableDataEnd", "id");
														// Column 3 has the same length rule as column 2.
														if (col3data[i] != null)
														{
															out.writeText(col3data[i], null);
														} else{
															out.write("&nbsp;");
														}	
													out.endElement("td");
												}
										
											//finish <tr> for data rows inside tbody
											out.endElement("tr");
												}  //loop for data rows finished
											} //if col1data not null - finished
										//finish tbody for data rows
										out.endElement("tbody");
											//end inside table
											out.endElement("table"); 
										//finish inside TD 
										out.endElement("td");
									//finish second TR
								out.endElement("tr");
			
			//third TR for footer
			out.startElement("tr", component);
				//inside TD
				/*
				<td class="wpsPagingTableFooter">
				*/
				out.startElement("td", component);
				out.writeAttribute("class", "wpsPagingTableFooter", "id");
					//inside table
					/*
					<table border="0" cellspacing="0" cellpadding="3" width="100%">
					*/
					out.startElement("table", component);
					out.writeAttribute("border", "0", "id");
					out.writeAttribute("cellspacing", "0", "id");
					out.writeAttribute("cellpadding", "3", "id");
					out.writeAttribute("width", "100%", "id");
						//first row of footer
						out.startElement("tr", component);
							//first td
							out.startElement("td", component);
								// The footer bar mirrors the header bar cell for cell.
								out.writeAttribute("class", "wpsPagingTableFooterStart", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.write("&nbsp;"); 
							out.endElement("td");
							
							//second td
							out.startElement("td", component);
								out.writeAttribute("align", "right", "id");
								out.writeAttribute("valign", "middle", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.writeAttribute("width", "100%", "id");
								out.writeAttribute("class", "wpsPagingTableFooterMiddle", "id");
								out.write("&nbsp;"); 
							out.endElement("td");
							
							//third td
							out.startElement("td", component);
								out.writeAttribute("valign", "middle", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.writeAttribute("width", "100%", "id");
								out.writeAttribute("class", "wpsPagingTableFooterMiddle", "id");
								out.write("&nbsp;"); 
							out.endElement("td");

							//forth td
							out.startElement("td", component);
								out.writeAttribute("valign", "middle", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.writeAttribute("class", "wpsPagingTableFooterMiddle", "id");
								out.write("&nbsp;"); 
							out.endElement("td");

							//fifth td
							out.startElement("td", component);
								out.writeAttribute("valign", "middle", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.writeAttribute("class", "wpsPagingTableFooterMiddle", "id");
								out.write("&nbsp;"); 
							out.endElement("td");

							//sixth td
							out.startElement("td", component);
								out.writeAttribute("valign", "middle", "id");
								out.writeAttribute("nowrap", "nowrap", "id");
								out.writeAttribute("class", "wpsPagingTableFooterMiddle", "id");
								out.write("&nbsp;"); 
							out.endElement("td");

							//seventh td
							out.startElement("td", component);
								out.writeAttribute("class", "wpsPagingTableFooterEnd", "id");
								out.write("&nbsp;"); 
							out.endElement("td");

						//close table, td, tr
						out.endElement("tr");
						out.endElement("table");
					out.endElement("td");
				out.endElement("tr");
			//close third TR

		//close the principal table
		out.endElement("table");
	}	
}
