// Stand-in for the portlet container host's object model (no registry serves it): a plain holder that the portlet.xml parser fills.
package com.ibm.ws.portletcontainer.om.portlet;

public class TransportGuarantee {
	public static final TransportGuarantee NONE = new TransportGuarantee("NONE");
	public static final TransportGuarantee INTEGRAL = new TransportGuarantee("INTEGRAL");
	public static final TransportGuarantee CONFIDENTIAL = new TransportGuarantee("CONFIDENTIAL");

	private final String name;

	private TransportGuarantee(String name) { this.name = name; }
	public String toString() { return name; }
}
