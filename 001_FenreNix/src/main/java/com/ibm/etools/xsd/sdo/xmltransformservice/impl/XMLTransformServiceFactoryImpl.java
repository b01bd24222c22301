/*
 * Wraps an XMLTransformService with convenience calls that load data objects from streams, files
 * and strings, and write them to files or text. The service is created lazily on first use, and
 * that creation also registers the XSD resource factory for the "xsd" extension in the global EMF
 * registry. Most calls print failures and return null, but saveFile rethrows them unchecked. The
 * boolean variants of saveFile and convert first strip empty attribute values from the caller's
 * data object through ObjectUtil.
 */
package com.ibm.etools.xsd.sdo.xmltransformservice.impl;

import com.ibm.etools.xsd.sdo.xmltransform.util.ObjectUtil;
import com.ibm.etools.xsd.sdo.xmltransformservice.XMLTransformService;
import com.ibm.etools.xsd.sdo.xmltransformservice.XMLTransformServiceFactory;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>XMLFileService</b> factory; provides the basic operations to create, load,
 * save and convert top-level data objects.
 * <!-- end-user-doc -->
 *
 */
public class XMLTransformServiceFactoryImpl extends XMLTransformServiceFactory {
	/**
	 * Stays null until first use or until setXmlFileService supplies a service.
	 */
	private XMLTransformService xmlFileService = null;
    
	public XMLTransformService getXmlFileService() {
		if (xmlFileService == null) {
			// register the XSD resource factory for the "xsd" extension.
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(
        		"xsd", 
        		new XSDResourceFactoryImpl());

			xmlFileService = new XMLTransformServiceImpl();
		}
    return xmlFileService;
  }
  
  /**
   * A service set here is used as is, and the "xsd" registration done during lazy creation does
   * not happen.
   */
  public void setXmlFileService(XMLTransformService xmlFileService) {
    this.xmlFileService = xmlFileService;
  }
  
    public DataObject loadStream(InputStream stream) {
        try {
            XMLTransformService service = this.getXmlFileService();
            DataObject dataObject = service.load(stream);
            return dataObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public DataObject loadFile(String xmlFileName) {
        try {
            // getResourceInputStream reads the name as a file path. loadStream swallows its own
            // errors, so this stream is still closed when parsing fails.
            InputStream stream = getResourceInputStream(xmlFileName);
            DataObject dataObject = this.loadStream(stream);
            stream.close();
            return dataObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public DataObject load(String xmlString) {
        try {
            // getBytes uses the platform default charset, so characters that charset cannot encode
            // do not reach the parser intact.
            InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
            DataObject dataObject = this.loadStream(stream);
            stream.close();
            return dataObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void saveFile(DataObject dataObject, String xmlFileName) {
        try {
            this.getXmlFileService().save(dataObject, xmlFileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unlike the load and convert calls, a failed save is passed to the caller as an
            // unchecked exception.
            throw new RuntimeException(ex);
        }
    }
    
    public void saveFile(DataObject dataObject, String xmlFileName, boolean unsetAllEmptyFeature) {
        // Clearing works on the caller's object itself, so its empty values stay unset after the
        // save.
        if (unsetAllEmptyFeature)
            ObjectUtil.INSTANCE.unSetAllEmptyContents(dataObject);
        this.saveFile(dataObject, xmlFileName);
    }
    
    public String convert(DataObject dataObject) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getXmlFileService().save(dataObject, stream);
            // Decoding uses the platform default charset.
            String result = stream.toString();
            stream.close();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public String convert(DataObject dataObject, boolean unSetAllEmptyContents) {
        if (unSetAllEmptyContents)
            ObjectUtil.INSTANCE.unSetAllEmptyContents(dataObject);
        return this.convert(dataObject);
    }

    /**
     * Opens the name as a file path. Only if that throws NoSuchMethodError does it try the system
     * class loader, whose lookup returns null for a missing resource. Errors from that fallback
     * are rewrapped as checked exceptions carrying the original message.
     */
    public static InputStream getResourceInputStream(String fileName) throws Exception{
      InputStream inStream = null;
      try
      {
         Thread.currentThread().getContextClassLoader();
  
         inStream =  new FileInputStream(fileName);
         
         if(inStream == null)
            System.out.println ("***Resource not loaded: "+fileName);
      }
  
      catch (NoSuchMethodError er) // fall back to the system class loader
      {
         try
         {
            inStream = ClassLoader.getSystemResourceAsStream(fileName);
         }
  
         catch (OutOfMemoryError oome) 
         {
            throw new Exception (" Out of memory caused in getResourceInputStream"+oome.toString());
         }
  
         catch (NoSuchMethodError nsme)  
         {
            throw new Exception (" No Such Method Error caused in getResourceInputStream"+nsme.toString());
         }
  
         catch (RuntimeException re) 
         {
            throw new Exception (" A Runtime Exception caused in getResourceInputStream"+re.toString());
         }
  
         catch (Error ee) 
         {
            throw new Exception (" A Runtime Error caused in getResourceInputStream"+ee.toString());
         }
      }
      
     return inStream;
    }
    
    /**
     * Calling this creates the service if needed, so options can be changed before the first load
     * or save.
     */
    public Map getOptions() {
        return this.getXmlFileService().getOptions();
    }
    
    public DataObject create(String targetnamespaceURI) {
        try {
            XMLTransformService service = this.getXmlFileService();
            DataObject dataObject = service.create(targetnamespaceURI);
            return dataObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
