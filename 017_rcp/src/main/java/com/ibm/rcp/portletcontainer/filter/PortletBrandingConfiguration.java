/*
 * Holds the branding theme values as plain strings with a getter and setter for each. No value is
 * parsed or checked, and every field stays null until it is set.
 */
package com.ibm.rcp.portletcontainer.filter;

/**
 * The theme of the portlet window: bundle-relative paths of the style sheet and icons of the branding
 * bundle, and the title bar and content colours.
 */
public class PortletBrandingConfiguration {

	/**
	 * Paths are taken relative to the branding bundle, as the class comment states.
	 */
	private String styleSheet = null;
	private String maximizeIcon = null;
	private String minimizeIcon = null;
	private String restoreIcon = null;
	private String editIcon = null;
	private String helpIcon = null;
	/**
	 * Colours are stored as given, with no check of their format.
	 */
	private String titleBarColor = null;
	private String contentColor = null;

	public String getStyleSheet() { return styleSheet; }
	public void setStyleSheet(String styleSheet) { this.styleSheet = styleSheet; }
	public String getMaximizeIcon() { return maximizeIcon; }
	public void setMaximizeIcon(String maximizeIcon) { this.maximizeIcon = maximizeIcon; }
	public String getMinimizeIcon() { return minimizeIcon; }
	public void setMinimizeIcon(String minimizeIcon) { this.minimizeIcon = minimizeIcon; }
	public String getRestoreIcon() { return restoreIcon; }
	public void setRestoreIcon(String restoreIcon) { this.restoreIcon = restoreIcon; }
	public String getEditIcon() { return editIcon; }
	public void setEditIcon(String editIcon) { this.editIcon = editIcon; }
	public String getHelpIcon() { return helpIcon; }
	public void setHelpIcon(String helpIcon) { this.helpIcon = helpIcon; }
	public String getTitleBarColor() { return titleBarColor; }
	public void setTitleBarColor(String titleBarColor) { this.titleBarColor = titleBarColor; }
	public String getContentColor() { return contentColor; }
	public void setContentColor(String contentColor) { this.contentColor = contentColor; }
}
