// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.common.impl;

import java.util.ArrayList;

public class SecurityRoleRefSetImpl extends ArrayList {
}
