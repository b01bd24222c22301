/*
 * Abstract facade for loading, creating, saving and converting SDO data objects, reached through
 * the static INSTANCE. It also exposes the underlying XMLTransformService and its options, and
 * offers save and convert variants that clear empty attribute values first.
 */
package com.ibm.etools.xsd.sdo.xmltransformservice;

import com.ibm.etools.xsd.sdo.xmltransformservice.impl.XMLTransformServiceFactoryImpl;

import commonj.sdo.DataObject;

import java.io.InputStream;
import java.util.Map;

/**
 * <!-- begin-user-doc -->
 * The <b>Singleton</b> pattern.
 * <!-- end-user-doc -->
 *
 */

public abstract class XMLTransformServiceFactory {
    /**
     * The field is public and not final, so callers can swap in another factory.
     */
    public static XMLTransformServiceFactory INSTANCE = 
        new XMLTransformServiceFactoryImpl();
    public abstract XMLTransformService getXmlFileService() throws Exception;
	public abstract void setXmlFileService(XMLTransformService xmlFileService);
    public abstract DataObject loadStream(InputStream stream);
    public abstract DataObject loadFile(String xmlFileName);
    public abstract DataObject load(String xmlString);
    public abstract void saveFile(DataObject dataObject, String xmlFileName);
    public abstract void saveFile(DataObject dataObject, String xmlFileName, boolean unsetAllEmptyFeature);
    public abstract String convert(DataObject dataObject);
    public abstract String convert(DataObject dataObject, boolean unsetAllEmptyFeature);
    public abstract Map getOptions();
	public abstract DataObject create(String targetnamespaceURI);
}
