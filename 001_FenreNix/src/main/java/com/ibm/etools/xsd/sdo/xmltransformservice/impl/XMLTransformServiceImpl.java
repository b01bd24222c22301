/*
 * Creates, loads and saves top-level SDO data objects, each held in its own EMF EDataGraph. create
 * builds a DocumentRoot instance from a package found by its namespace URI, and load parses a
 * stream or URI into the graph's root resource. save writes the root resource of the graph the
 * object belongs to, so it expects objects produced by create or load. All loads and saves share
 * one lazily built options map.
 */
package com.ibm.etools.xsd.sdo.xmltransformservice.impl;

import com.ibm.etools.xsd.sdo.xmltransformservice.XMLTransformService;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.sdo.EDataGraph;
import org.eclipse.emf.ecore.sdo.EDataObject;
import org.eclipse.emf.ecore.sdo.SDOFactory;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * <!-- begin-user-doc -->
 * The <b>XMLFileService</b> provides the basic operations to create, load and save
 * top-level data objects.
 * <!-- end-user-doc -->
 *
 */
public class XMLTransformServiceImpl implements XMLTransformService {
    private Map options;
    
    public EPackage.Registry getPackageRegistry() {
        return EPackage.Registry.INSTANCE;
    }
    
	protected EPackage getEPackage(String uri) {
		EPackage.Registry packageRegistry = getPackageRegistry();
		// The global registry returns null for an unregistered namespace, and create then fails on
		// it; the package must also define a DocumentRoot class.
		EPackage ePackage = packageRegistry.getEPackage(uri);
		return ePackage;
	}
	
    public DataObject create(String targetnamespaceURI) {
		EPackage ePackage = getEPackage(targetnamespaceURI);
		EDataGraph datagraph = createDataGraph();
		EClass type = (EClass) ePackage.getEClassifier("DocumentRoot");
        EObject root = EcoreUtil.create(type);
		// Attaching the root to the graph is what lets save find the graph later through
		// getDataGraph.
		datagraph.setERootObject(root);
		return (DataObject)root;
    }
    
    /**
     * Returns a new data graph.
     */
    protected EDataGraph createDataGraph() {
        EDataGraph dataGraph = SDOFactory.eINSTANCE.createEDataGraph();
        dataGraph.getDataGraphResource();
        dataGraph.getRootResource();
        return dataGraph;
    }
    
    /**
     * The same map is returned every time, so changes a caller makes to it apply to every later
     * load and save.
     */
    public Map getOptions() {
        if (options == null) {
            options = new HashMap();
            options.put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
            options.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE); 
        }
        return options; 
    } 
    
    /**
     * Loads a root object from the given stream, or from the given URI when the stream is null.
     */
    protected DataObject load(InputStream inputStream, String uri) throws IOException {
        EDataGraph dataGraph = createDataGraph();
        Resource doResource = dataGraph.getRootResource();
        // Unloading leaves the root resource empty before parsing.
        doResource.unload();
            
        boolean opened = false;
        // Without a stream, the URI is opened through the graph's URI converter. Only a stream
        // opened here is closed here; a caller's stream is left open.
        if (inputStream == null) {
            inputStream = dataGraph.getResourceSet().getURIConverter().createInputStream(URI.createURI(uri));
            opened = true;
        }
            
        try {
            doResource.load(inputStream, getOptions());
        } finally {
            if (opened)
                inputStream.close();
        }
        EDataObject root = null;
            
        // An empty document yields null; otherwise the first top-level object becomes the graph's
        // root.
        if (!doResource.getContents().isEmpty()) {
            root = (EDataObject)doResource.getContents().get(0);
            dataGraph.setERootObject(root);
        }
        return root;
    }
    
    public DataObject load(String uri) throws IOException {
        return load(null, uri);
    }
    
    public DataObject load(InputStream inputStream) throws IOException {
        return load(inputStream, null);
    }
    
    /**
     * Saves the data object's root resource to the given URI.
     */
    public void save(DataObject dataObject, String uri) throws IOException {
        EDataGraph eDataGraph = (EDataGraph)dataObject.getDataGraph();
		URI physicalURI = URI.createURI(uri);
		OutputStream outputStream = eDataGraph.getResourceSet().getURIConverter().createOutputStream(physicalURI);
		Resource doResource = eDataGraph.getRootResource();
        try {
            doResource.save(outputStream, getOptions());
        } finally {
            // The stream is closed even when saving fails.
            outputStream.close();
        }
    }
    public void save(DataObject dataObject, OutputStream outputStream) throws IOException {
        EDataGraph eDataGraph = (EDataGraph)dataObject.getDataGraph();
		Resource doResource = eDataGraph.getRootResource();
        // The caller's stream is left open, and the caller must close it.
        doResource.save(outputStream, getOptions());
    }
}
