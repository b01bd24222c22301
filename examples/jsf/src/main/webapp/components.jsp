<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="urn:com.ibm.lwc.console.ui.customtags.jsf" prefix="app" %>
<html><head><title>JSF components</title></head><body>
<f:view>
<h:form id="form1">
<h:messages id="messages"/>
<app:portletbody id="portlet" portlettitle="Components" helpurl="help.html" tablewidth="640" tableheight="200">
  <app:table id="table1" summary="First data set" col1data="#{sillybean.cols}"/>
  <app:table id="table2" summary="Second data set" col1data="#{moreData.cols}"/>
  <app:date id="hired" value="#{testBean.employmentDate}"/>
  <app:tablabel id="save"><h:outputText id="saveText" value="Save"/></app:tablabel>
  <app:tabcontainer id="mytabcontainer">
    <app:tabheader id="tab1"><f:facet name="label"><h:outputText id="tab1Text" value="First"/></f:facet></app:tabheader>
    <app:tabheader id="tab2"><f:facet name="label"><h:outputText id="tab2Text" value="Second"/></f:facet></app:tabheader>
    <app:tabbody id="body1" isRendered="true" expanded="true"><h:outputText id="body1Text" value="Body of the first tab"/></app:tabbody>
    <app:tabbody id="body2" isRendered="false" expanded="false"><h:outputText id="body2Text" value="Body of the second tab"/></app:tabbody>
  </app:tabcontainer>
</app:portletbody>
</h:form>
</f:view>
</body></html>
