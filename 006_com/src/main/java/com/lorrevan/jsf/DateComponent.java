/*
 * Defines a JSF input component that keeps day, month and year as separate strings beside the
 * value it inherits from UIInput.
 */
package com.lorrevan.jsf;

import javax.faces.component.UIInput;

public class DateComponent extends UIInput {
	  private String day;
	  private String month;
	  private String year;

	public DateComponent() {
		// JSF finds the renderer by this type together with the family that getFamily returns.
		this.setRendererType("com.lorrevan.DateComponentRenderer");

	}

	public String getFamily() {
		return "com.lorrevan.date";
	}

	public String getDay() {
		return day;
	}

	public String getMonth() {
		return month;
	}

	public String getYear() {
		return year;
	}

	public void setDay(String value) {
		day = value;
	}

	public void setMonth(String value) {
		month = value;
	}

	public void setYear(String value) {
		year = value;
	}
}
