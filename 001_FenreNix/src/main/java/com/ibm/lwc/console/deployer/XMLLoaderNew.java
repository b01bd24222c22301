package com.ibm.lwc.console.deployer;

import FenreNix.DocumentRoot;
import FenreNix.LWCPluginType;
import FenreNix.FenreNixPackage;
import FenreNix.NodeType;
import FenreNix.impl.FenreNixPackageImpl;
import FenreNix.util.FenreNixResourceFactoryImpl;

import com.ibm.etools.xsd.sdo.xmltransformservice.XMLTransformServiceFactory;
import com.ibm.lwc.console.plugin.ILWCPlugin;
import com.ibm.lwc.console.plugin.LWCPluginImpl;
import com.ibm.lwc.console.ui.beans.TreeRoot;
import com.ibm.lwc.console.utils.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;

/**
 * This class uses EMF/XSDRegistry for the FenreNix.xsd and loads the topology file
 * provided to transform to ILWCPlugin
 *
 */
public class XMLLoaderNew {

    public final String ADMINISTRATOR = "ADMINISTRATOR";

    public XMLLoaderNew() {

        Debug.println("in xml loader constructor");

        //Based on .xsd extension resource factory for XMLSchema
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xsd", new XSDResourceFactoryImpl());

        //Register the topology package in the package registry
        EPackage.Registry.INSTANCE.put(FenreNixPackage.eINSTANCE.getNsURI(), FenreNixPackage.eINSTANCE);
        Debug.println("exiting the constructor");


    }

    // second type of load topology; the loaded document is not transformed, so this returns null
    public ILWCPlugin loadTopology(InputStream topologyXMLInputStream) {
        ILWCPlugin ilwcp=null;
        Debug.println ("XMLLoader: loadtopology2");
        
        FenreNix.DocumentRoot loaded = (FenreNix.DocumentRoot)
            XMLTransformServiceFactory.INSTANCE.loadStream(topologyXMLInputStream);

        return ilwcp;
    }

    /*
      * Loads a topology file and transforms it to an ILWCPlugin
      */
    public ILWCPlugin loadTopology(String topologyFileLocation) {
        ILWCPlugin ilwcp = null;
        
        //Create resource set to return contents
        Resource.Factory.Registry reg = Resource.Factory.Registry.INSTANCE;
        Map m = reg.getExtensionToFactoryMap();
        m.put("xml", new FenreNixResourceFactoryImpl());
        FenreNixPackageImpl.init();
        
        ResourceSet resSet = new ResourceSetImpl();

        //Grab package from registry
        Map registry = EPackage.Registry.INSTANCE;
        FenreNixPackage navigationPackage = (FenreNixPackage) registry.get("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd");

        navigationPackage.getFenreNixFactory();

        //Create URI for the Topology XML
        URI topologyURI = URI.createFileURI(topologyFileLocation);

        Resource topologyRes = resSet.getResource(topologyURI, true);

        DocumentRoot topRoot = (DocumentRoot) topologyRes.getContents().get(0);

        LWCPluginType lpt = topRoot.getLwcPlugin();

        ilwcp = transformToLWCPlugin(lpt);

        return ilwcp;
    }

 
  /**
   * Transform the topology file to ILWCPlugin
   * @param lPgin
   */
    private ILWCPlugin transformToLWCPlugin(LWCPluginType lPgin) {
        ILWCPlugin ilwcp = null;
        
        Debug.println("in transformto lwcplug");
        ilwcp = new LWCPluginImpl();

        ilwcp.setUuid(lPgin.getUniqueName());

        //recurse over nvelements
        TreeRoot root = new TreeRoot(1);
        NodeType n = null;
        List nodeList = lPgin.getNode();
        Iterator nodeListIterator = nodeList.iterator();

        while (nodeListIterator.hasNext()) {//the last top-level node becomes the root of the tree
            n = (NodeType) nodeListIterator.next();
            n.getName();
            root.setName(n.getName());
            root.setUrl(n.getURLPointer());
            root.setRoleID(n.getROLE());
        }
        
        // navelement
        if (n != null) {
            recurseNodeElements(n, root);//currently using 'n' - send this one for root tree
        }
        try {
            ilwcp.setNavTree(root);
        }
        catch (Exception e) {
            Debug.println("ex" + e);
            e.printStackTrace();        }
    return ilwcp;
        
    }

    void recurseNodeElements(NodeType ne, TreeRoot rt) {

        Debug.println("in recursenav ");
        List nodeList = ne.getNode();// naveelement list
        TreeRoot[] childs = null;

        childs = new TreeRoot[nodeList.size()];
        Iterator nodeListIt = nodeList.iterator();
        
        int count = 0;
        while (nodeListIt.hasNext()) {
            NodeType navEl = (NodeType) nodeListIt.next();
            
            TreeRoot chld = new TreeRoot(1); 
            chld.setName(navEl.getName());
            chld.setRoleID(navEl.getROLE());
            if (navEl.getURLPointer() == null) {chld.setUrl("");} else {chld.setUrl(navEl.getURLPointer());}
            childs[count++] = chld;
            recurseNodeElements(navEl, chld);
        }
        rt.setChildren(childs);

        Debug.println("exiting recursenav");
    }
    
    public static void main(String args[]) {
        new XMLLoaderNew();
        InputStream is = null;
        try {
        is = new FileInputStream("c:\\lwc\\LWCTopology.xml");
        }
        catch(FileNotFoundException e)       {
            e.printStackTrace();
        }
        
    }
    
}
