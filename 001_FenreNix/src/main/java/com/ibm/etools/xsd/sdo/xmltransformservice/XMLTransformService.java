package com.ibm.etools.xsd.sdo.xmltransformservice;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * <!-- begin-user-doc -->
 * The <b>XMLFileService</b> interface. Defines the basic operations to create, load
 * and save top-level data objects.
 * <!-- end-user-doc -->
 *
 */
public interface XMLTransformService {
	/**
	 * The options map applied to every load and save; changes to it affect later calls.
	 */
	public Map getOptions();
	/**
	 * Creates an empty document root for a namespace whose package is registered.
	 */
	public DataObject create(String targetnamespaceURI);
	public DataObject load(String uri) throws IOException;
	public DataObject load(InputStream inputStream) throws IOException;
	public void save(DataObject dataObject, String uri) throws IOException;
	public void save(DataObject dataObject, OutputStream outputStream) throws IOException;
}
