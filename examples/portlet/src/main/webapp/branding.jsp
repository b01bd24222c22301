<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib uri="com.ibm.rcp.portletcontainer.tags" prefix="portlet" %>
<portlet:branding/><portlet:urlPrefix var="urlPrefix"/>
<HTML>
<HEAD><TITLE>Portlet container theme</TITLE>
<LINK rel="stylesheet" type="text/css" href="<%= pageContext.getAttribute("styleSheet") %>"/></HEAD>
<BODY>
<P>URL prefix: <portlet:urlPrefix/> (var urlPrefix: <%= pageContext.getAttribute("urlPrefix") %>)</P>
<TABLE BORDER="1">
<% String[] names = { "styleSheet", "maximizeIcon", "minimizeIcon", "restoreIcon", "editIcon", "helpIcon", "titleBarColor", "contentColor" };
   for (int i = 0; i < names.length; i++) { %>
<TR><TD><%= names[i] %></TD><TD><%= pageContext.getAttribute(names[i]) %></TD></TR>
<% } %>
</TABLE>
</BODY>
</HTML>
