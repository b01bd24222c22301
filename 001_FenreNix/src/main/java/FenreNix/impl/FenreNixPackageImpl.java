package FenreNix.impl;

import FenreNix.DocumentRoot;
import FenreNix.LWCPluginType;
import FenreNix.FenreNixFactory;
import FenreNix.FenreNixPackage;
import FenreNix.NodeType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.eclipse.emf.ecore.xml.type.impl.XMLTypePackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class FenreNixPackageImpl extends EPackageImpl implements FenreNixPackage {
    /**
     * These meta-classes are filled by createPackageContents. Until then they are null, so the
     * getters below return null or throw.
     */
    private EClass documentRootEClass = null;
    private EClass lwcPluginTypeEClass = null;
    private EClass nodeTypeEClass = null;
    /**
     * This flag is static so that a later init() call, including one made again while dependencies
     * initialize, returns the registered package instead of building another.
     */
    private static boolean isInited = false;
    /**
     * The two guard flags make the create and initialize steps run at most once for each instance.
     */
    private boolean isCreated = false;
    private boolean isInitialized = false;

    /**
     * Creates an instance of the model <b>Package</b> for the package namespace URI.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     */
    private FenreNixPackageImpl() {
        // The EMF base constructor registers this package under the namespace URI given here, and
        // init() looks it up by that URI.
        super("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd", FenreNixFactory.eINSTANCE);
    }

    /**
     * Creates and initializes the <b>Package</b> for this model, or returns
     * the registered package if it has already been initialized.  Simple
     * dependencies are satisfied by calling this method on all
     * dependent packages before doing anything else.
     */
    public static FenreNixPackage init() {
        // After the first call, the package comes from the global registry by namespace URI. The
        // same URI string must be used in the constructor, here and in setNsURI.
        if (isInited) return (FenreNixPackage)EPackage.Registry.INSTANCE.getEPackage("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd");

        // Obtain or create and register package
        FenreNixPackageImpl theFenreNixPackage = (FenreNixPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd") instanceof FenreNixPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd") : new FenreNixPackageImpl());

        // The flag is set before any dependency is initialized, so a cyclic call back into init()
        // returns early instead of recursing.
        isInited = true;

        // Initialize simple dependencies
        XMLTypePackageImpl.init();

        // Create package meta-data objects
        theFenreNixPackage.createPackageContents();

        // Initialize created meta-data
        theFenreNixPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theFenreNixPackage.freeze();

        // The steps above must stay in this order. Initialization reads the features made by
        // createPackageContents, and freeze comes last because the meta-data cannot change
        // afterwards.
        return theFenreNixPackage;
    }


    /**
     * Returns the meta-object for class '{@link FenreNix.DocumentRoot <em>Document Root</em>}'.
     */
    public EClass getDocumentRoot() {
        return documentRootEClass;
    }


    /**
     * Returns the meta-object for the attribute list '{@link FenreNix.DocumentRoot#getMixed <em>Mixed</em>}'.
     */
    public EAttribute getDocumentRoot_Mixed() {
        // Each feature getter reads by position. The index must equal the creation order in
        // createPackageContents and the feature ID that the model classes switch on and put in
        // their notifications.
        return (EAttribute)documentRootEClass.getEStructuralFeatures().get(0);
    }


    /**
     * Returns the meta-object for the map '{@link FenreNix.DocumentRoot#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}'.
     */
    public EReference getDocumentRoot_XMLNSPrefixMap() {
        return (EReference)documentRootEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta-object for the map '{@link FenreNix.DocumentRoot#getXSISchemaLocation <em>XSI Schema Location</em>}'.
     */
    public EReference getDocumentRoot_XSISchemaLocation() {
        return (EReference)documentRootEClass.getEStructuralFeatures().get(2);
    }


    /**
     * Returns the meta-object for the containment reference '{@link FenreNix.DocumentRoot#getLwcPlugin <em>Lwc Plugin</em>}'.
     */
    public EReference getDocumentRoot_LwcPlugin() {
        return (EReference)documentRootEClass.getEStructuralFeatures().get(3);
    }


    /**
     * Returns the meta-object for the containment reference '{@link FenreNix.DocumentRoot#getNode_ <em>Node</em>}'.
     */
    public EReference getDocumentRoot_Node() {
        return (EReference)documentRootEClass.getEStructuralFeatures().get(4);
    }


    /**
     * Returns the meta-object for class '{@link FenreNix.LWCPluginType <em>Lwc Plugin Type</em>}'.
     */
    public EClass getLWCPluginType() {
        return lwcPluginTypeEClass;
    }


    /**
     * Returns the meta-object for the containment reference list '{@link FenreNix.LWCPluginType#getNode <em>Node</em>}'.
     */
    public EReference getLWCPluginType_Node() {
        return (EReference)lwcPluginTypeEClass.getEStructuralFeatures().get(0);
    }


    /**
     * Returns the meta-object for the attribute '{@link FenreNix.LWCPluginType#getUniqueName <em>Unique Name</em>}'.
     */
    public EAttribute getLWCPluginType_UniqueName() {
        return (EAttribute)lwcPluginTypeEClass.getEStructuralFeatures().get(1);
    }


    /**
     * Returns the meta-object for class '{@link FenreNix.NodeType <em>Node Type</em>}'.
     */
    public EClass getNodeType() {
        return nodeTypeEClass;
    }


    /**
     * Returns the meta-object for the containment reference list '{@link FenreNix.NodeType#getNode <em>Node</em>}'.
     */
    public EReference getNodeType_Node() {
        return (EReference)nodeTypeEClass.getEStructuralFeatures().get(0);
    }


    /**
     * Returns the meta-object for the attribute '{@link FenreNix.NodeType#getURLPointer <em>URL Pointer</em>}'.
     */
    public EAttribute getNodeType_URLPointer() {
        return (EAttribute)nodeTypeEClass.getEStructuralFeatures().get(1);
    }


    /**
     * Returns the meta-object for the attribute '{@link FenreNix.NodeType#getPortlet <em>Portlet</em>}'.
     */
    public EAttribute getNodeType_Portlet() {
        return (EAttribute)nodeTypeEClass.getEStructuralFeatures().get(2);
    }


    /**
     * Returns the meta-object for the attribute '{@link FenreNix.NodeType#getName <em>Name</em>}'.
     */
    public EAttribute getNodeType_Name() {
        return (EAttribute)nodeTypeEClass.getEStructuralFeatures().get(3);
    }


    /**
     * Returns the meta-object for the attribute '{@link FenreNix.NodeType#getROLE <em>ROLE</em>}'.
     */
    public EAttribute getNodeType_ROLE() {
        return (EAttribute)nodeTypeEClass.getEStructuralFeatures().get(4);
    }


    /**
     * Returns the factory that creates the instances of the model.
     */
    public FenreNixFactory getFenreNixFactory() {
        return (FenreNixFactory)getEFactoryInstance();
    }

    /**
     * This method is guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // The flag is checked and set before anything is created, so a repeat call never adds
        // duplicate classes or features.
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        documentRootEClass = createEClass(0);
        // The second argument is the feature ID. IDs run 0..4 in creation order and fix the
        // positions that the getters read.
        createEAttribute(documentRootEClass, 0);
        createEReference(documentRootEClass, 1);
        createEReference(documentRootEClass, 2);
        createEReference(documentRootEClass, 3);
        createEReference(documentRootEClass, 4);

        // The class IDs 0, 1 and 2 give each meta-class its place within this package.
        lwcPluginTypeEClass = createEClass(1);
        createEReference(lwcPluginTypeEClass, 0);
        createEAttribute(lwcPluginTypeEClass, 1);

        // NodeTypeImpl switches on these IDs 0..4 in eGet, eSet, eUnset and eIsSet, and passes
        // them in its change notifications.
        nodeTypeEClass = createEClass(2);
        createEReference(nodeTypeEClass, 0);
        createEAttribute(nodeTypeEClass, 1);
        createEAttribute(nodeTypeEClass, 2);
        createEAttribute(nodeTypeEClass, 3);
        createEAttribute(nodeTypeEClass, 4);
    }

    /**
     * This method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // The flag is checked and set first, so the package name, classes and annotations are set
        // up only once.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("FenreNix");
        setNsPrefix("FenreNix");
        // This must be the same URI that init() uses for its registry lookup.
        setNsURI("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd");

        // Obtain other dependent packages
        XMLTypePackageImpl theXMLTypePackage = (XMLTypePackageImpl)EPackage.Registry.INSTANCE.getEPackage(XMLTypePackage.eNS_URI);

        // Initialize classes and features
        initEClass(documentRootEClass, DocumentRoot.class, "DocumentRoot", false, false, true);
        // An upper bound of -1 means unbounded. This feature map holds the document's top-level
        // content in order.
        initEAttribute(getDocumentRoot_Mixed(), ecorePackage.getEFeatureMapEntry(), "mixed", null, 0, -1, null, false, false, true, false, false, false, false, true);
        initEReference(getDocumentRoot_XMLNSPrefixMap(), ecorePackage.getEStringToStringMapEntry(), null, "xMLNSPrefixMap", null, 0, -1, null, true, false, true, true, false, false, false, false, true);
        initEReference(getDocumentRoot_XSISchemaLocation(), ecorePackage.getEStringToStringMapEntry(), null, "xSISchemaLocation", null, 0, -1, null, true, false, true, true, false, false, false, false, true);
        // An upper bound of -2 is EMF's unspecified multiplicity. These root element features are
        // transient, volatile and derived, and their values live in the mixed feature map.
        initEReference(getDocumentRoot_LwcPlugin(), this.getLWCPluginType(), null, "lwcPlugin", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
        initEReference(getDocumentRoot_Node(), this.getNodeType(), null, "node", null, 0, -2, null, true, true, true, true, false, false, true, true, true);

        initEClass(lwcPluginTypeEClass, LWCPluginType.class, "LWCPluginType", false, false, true);
        // A lower bound of 1 means a plugin must contain at least one Node. The upper bound of -1
        // leaves the count open.
        initEReference(getLWCPluginType_Node(), this.getNodeType(), null, "node", null, 1, -1, LWCPluginType.class, false, false, true, true, false, false, true, false, true);
        initEAttribute(getLWCPluginType_UniqueName(), theXMLTypePackage.getString(), "uniqueName", null, 0, 1, LWCPluginType.class, false, false, true, false, false, false, false, true);

        initEClass(nodeTypeEClass, NodeType.class, "NodeType", false, false, true);
        // NodeType contains NodeType, so nodes nest to any depth. A lower bound of 0 allows leaf
        // nodes.
        initEReference(getNodeType_Node(), this.getNodeType(), null, "node", null, 0, -1, NodeType.class, false, false, true, true, false, false, true, false, true);
        initEAttribute(getNodeType_URLPointer(), theXMLTypePackage.getString(), "uRLPointer", null, 0, 1, NodeType.class, false, false, true, false, false, false, false, true);
        initEAttribute(getNodeType_Portlet(), theXMLTypePackage.getString(), "portlet", null, 0, 1, NodeType.class, false, false, true, false, false, false, false, true);
        initEAttribute(getNodeType_Name(), theXMLTypePackage.getString(), "name", null, 0, 1, NodeType.class, false, false, true, false, false, false, false, true);
        // The Java feature name is rOLE, and the annotations map it to the XML attribute ROLE.
        initEAttribute(getNodeType_ROLE(), theXMLTypePackage.getString(), "rOLE", null, 0, 1, NodeType.class, false, false, true, false, false, false, false, true);

        // Create resource
        createResource("file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd");

        // Create annotations
        // http:///org/eclipse/emf/ecore/util/ExtendedMetaData
        createExtendedMetaDataAnnotations();
    }

    /**
     * Initializes the annotations for <b>http:///org/eclipse/emf/ecore/util/ExtendedMetaData</b>.
     */
    protected void createExtendedMetaDataAnnotations() {
        // These annotations tell EMF's XML handling which XML element or attribute each feature
        // reads from and writes to.
        String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";		
        addAnnotation
          (this, 
           source, 
           new String[] {
             "qualified", "false"
           });		
        // An empty name marks this class as the document root. Its features are the allowed
        // top-level elements and the xmlns and xsi attributes.
        addAnnotation
          (documentRootEClass, 
           source, 
           new String[] {
             "name", "",
             "kind", "mixed"
           });		
        addAnnotation
          (getDocumentRoot_Mixed(), 
           source, 
           new String[] {
             "kind", "elementWildcard",
             "name", ":mixed"
           });		
        addAnnotation
          (getDocumentRoot_XMLNSPrefixMap(), 
           source, 
           new String[] {
             "kind", "attribute",
             "name", "xmlns:prefix"
           });		
        addAnnotation
          (getDocumentRoot_XSISchemaLocation(), 
           source, 
           new String[] {
             "kind", "attribute",
             "name", "xsi:schemaLocation"
           });		
        addAnnotation
          (getDocumentRoot_LwcPlugin(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "LWCPlugin",
             "namespace", "##targetNamespace"
           });		
        // The element name Node is shared by the root, by LWCPlugin and by Node itself. Each
        // feature maps it within its own parent.
        addAnnotation
          (getDocumentRoot_Node(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "Node",
             "namespace", "##targetNamespace"
           });		
        // The _._type suffix names the anonymous type of the LWCPlugin element. The elementOnly
        // kind means it has child elements and no text content.
        addAnnotation
          (lwcPluginTypeEClass, 
           source, 
           new String[] {
             "name", "LWCPlugin_._type",
             "kind", "elementOnly"
           });		
        addAnnotation
          (getLWCPluginType_Node(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "Node",
             "namespace", "##targetNamespace"
           });		
        addAnnotation
          (getLWCPluginType_UniqueName(), 
           source, 
           new String[] {
             "kind", "attribute",
             "name", "uniqueName",
             "namespace", "##targetNamespace"
           });		
        addAnnotation
          (nodeTypeEClass, 
           source, 
           new String[] {
             "name", "Node_._type",
             "kind", "elementOnly"
           });		
        addAnnotation
          (getNodeType_Node(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "Node",
             "namespace", "##targetNamespace"
           });		
        // URLPointer and Portlet are read as child elements, while name and ROLE are read as XML
        // attributes.
        addAnnotation
          (getNodeType_URLPointer(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "URLPointer",
             "namespace", "##targetNamespace"
           });		
        addAnnotation
          (getNodeType_Portlet(), 
           source, 
           new String[] {
             "kind", "element",
             "name", "Portlet",
             "namespace", "##targetNamespace"
           });		
        addAnnotation
          (getNodeType_Name(), 
           source, 
           new String[] {
             "kind", "attribute",
             "name", "name",
             "namespace", "##targetNamespace"
           });		
        addAnnotation
          (getNodeType_ROLE(), 
           source, 
           new String[] {
             "kind", "attribute",
             "name", "ROLE",
             "namespace", "##targetNamespace"
           });
    }
}
