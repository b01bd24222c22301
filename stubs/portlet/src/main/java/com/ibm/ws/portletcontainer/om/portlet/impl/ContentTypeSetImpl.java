// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import java.util.ArrayList;

public class ContentTypeSetImpl extends ArrayList {
}
