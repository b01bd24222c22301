/*
 * A plain bean that holds one employment date through its getter and setter.
 */
package com.lorrevan.jsf;

import java.util.Date;

public class TestBean {

	private Date employmentDate;

	public Date getEmploymentDate() {
		return employmentDate;
	}

	public void setEmploymentDate(Date date) {
		employmentDate = date;
	}
	
}
