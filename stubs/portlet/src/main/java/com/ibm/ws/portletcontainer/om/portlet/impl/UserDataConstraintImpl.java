// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet.impl;

import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;
import com.ibm.ws.portletcontainer.om.portlet.TransportGuarantee;

public class UserDataConstraintImpl {
	private TransportGuarantee transportGuarantee;
	private DescriptionSetImpl descriptions;

	public void setTransportGuarantee(TransportGuarantee transportGuarantee) { this.transportGuarantee = transportGuarantee; }
	public void setDescriptions(DescriptionSetImpl descriptions) { this.descriptions = descriptions; }
	public String toString() { return transportGuarantee + " " + descriptions; }
}
