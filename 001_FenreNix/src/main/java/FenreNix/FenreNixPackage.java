package FenreNix;

import FenreNix.impl.FenreNixPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Metadata IDs for the model. The class IDs DOCUMENT_ROOT 0, LWC_PLUGIN_TYPE 1 and NODE_TYPE 2 are
 * the classifier IDs that FenreNixFactoryImpl.create switches on. Feature IDs count from 0
 * within each class, so DOCUMENT_ROOT__MIXED, LWC_PLUGIN_TYPE__NODE and NODE_TYPE__NODE all being
 * 0 is not a clash. Each FEATURE_COUNT is the last ID plus one: NodeType runs from NODE 0 to ROLE
 * 4, giving 5. The impl classes switch on these same numbers in eGet, eSet, eUnset, eIsSet and
 * eInverseRemove. DocumentRootImpl also passes MIXED and the two map IDs when it builds its
 * containers. Renumbering a feature therefore means changing every one of those places together.
 * eINSTANCE comes from FenreNixPackageImpl.init() when this interface is first initialized, and
 * the impl classes read their metadata through it.
 */
public interface FenreNixPackage extends EPackage {
	/**
	 * The package name.
	 */
	public static final String eNAME = "FenreNix";

	/**
	 * The package namespace URI.
	 */
	public static final String eNS_URI = "file:/C:/rational/workspace/sdo/com/ibm/test/FenreNix.xsd";

	/**
	 * The package namespace prefix.
	 */
	public static final String eNS_PREFIX = "FenreNix";

	/**
	 * The singleton package instance.
	 */
	public static final FenreNixPackage eINSTANCE = FenreNixPackageImpl.init();

	/**
	 * The meta Id for the '{@link FenreNix.impl.DocumentRootImpl <em>Document Root</em>}' class.
	 * 
	 * @see FenreNix.impl.DocumentRootImpl
	 * @see FenreNix.impl.FenreNixPackageImpl#getDocumentRoot()
	 */
	public static final int DOCUMENT_ROOT = 0;

	/**
	 * The meta Id for the '<em><b>Mixed</b></em>' data feature.
	 * 
	 */
	public static final int DOCUMENT_ROOT__MIXED = 0;

	/**
	 * The meta Id for the '<em><b>XMLNS Prefix Map</b></em>' data feature.
	 * 
	 */
	public static final int DOCUMENT_ROOT__XMLNS_PREFIX_MAP = 1;

	/**
	 * The meta Id for the '<em><b>XSI Schema Location</b></em>' data feature.
	 * 
	 */
	public static final int DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = 2;

	/**
	 * The meta Id for the '{@link FenreNix.impl.DocumentRootImpl#getLwcPlugin <em>Lwc Plugin</em>}' feature.
	 * 
	 * @see FenreNix.impl.DocumentRootImpl#getLwcPlugin
	 */
	public static final int DOCUMENT_ROOT__LWC_PLUGIN = 3;

	/**
	 * The meta Id for the '{@link FenreNix.impl.DocumentRootImpl#getNode <em>Node</em>}' feature.
	 * 
	 * @see FenreNix.impl.DocumentRootImpl#getNode
	 */
	public static final int DOCUMENT_ROOT__NODE = 4;

	/**
	 * The feature count of the '<em>Document Root</em>' class.
	 */
	public static final int DOCUMENT_ROOT_FEATURE_COUNT = 5;

	/**
	 * The meta Id for the '{@link FenreNix.impl.LWCPluginTypeImpl <em>Lwc Plugin Type</em>}' class.
	 * 
	 * @see FenreNix.impl.LWCPluginTypeImpl
	 * @see FenreNix.impl.FenreNixPackageImpl#getLWCPluginType()
	 */
	public static final int LWC_PLUGIN_TYPE = 1;

	/**
	 * The meta Id for the '{@link FenreNix.impl.LWCPluginTypeImpl#getNode <em>Node</em>}' feature.
	 * 
	 * @see FenreNix.impl.LWCPluginTypeImpl#getNode
	 */
	public static final int LWC_PLUGIN_TYPE__NODE = 0;

	/**
	 * The meta Id for the '{@link FenreNix.impl.LWCPluginTypeImpl#getUniqueName <em>Unique Name</em>}' feature.
	 * 
	 * @see FenreNix.impl.LWCPluginTypeImpl#getUniqueName
	 */
	public static final int LWC_PLUGIN_TYPE__UNIQUE_NAME = 1;

	/**
	 * The feature count of the '<em>Lwc Plugin Type</em>' class.
	 */
	public static final int LWC_PLUGIN_TYPE_FEATURE_COUNT = 2;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl <em>Node Type</em>}' class.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl
	 * @see FenreNix.impl.FenreNixPackageImpl#getNodeType()
	 */
	public static final int NODE_TYPE = 2;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl#getNode <em>Node</em>}' feature.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl#getNode
	 */
	public static final int NODE_TYPE__NODE = 0;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl#getURLPointer <em>URL Pointer</em>}' feature.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl#getURLPointer
	 */
	public static final int NODE_TYPE__URL_POINTER = 1;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl#getPortlet <em>Portlet</em>}' feature.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl#getPortlet
	 */
	public static final int NODE_TYPE__PORTLET = 2;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl#getName <em>Name</em>}' feature.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl#getName
	 */
	public static final int NODE_TYPE__NAME = 3;

	/**
	 * The meta Id for the '{@link FenreNix.impl.NodeTypeImpl#getROLE <em>ROLE</em>}' feature.
	 * 
	 * @see FenreNix.impl.NodeTypeImpl#getROLE
	 */
	public static final int NODE_TYPE__ROLE = 4;

	/**
	 * The feature count of the '<em>Node Type</em>' class.
	 */
	public static final int NODE_TYPE_FEATURE_COUNT = 5;

	/**
	 * Returns the meta object for class '{@link FenreNix.DocumentRoot <em>Document Root</em>}'.
	 * 
	 * @return the meta object for class '<em>Document Root</em>'.
	 * @see FenreNix.DocumentRoot
	 */
	EClass getDocumentRoot();

	/**
	 * Returns the meta object for the attribute list '{@link FenreNix.DocumentRoot <em>Mixed</em>}'.
	 * 
	 * @return the meta object for the attribute list '<em>Mixed</em>'.
	 * @see FenreNix.DocumentRoot#getMixed
	 */
	EAttribute getDocumentRoot_Mixed();

	/**
	 * Returns the meta object for the map '{@link FenreNix.DocumentRoot <em>XMLNS Prefix Map</em>}'.
	 * 
	 * @return the meta object for the map '<em>XMLNS Prefix Map</em>'.
	 * @see FenreNix.DocumentRoot#getXMLNSPrefixMap
	 */
	EReference getDocumentRoot_XMLNSPrefixMap();

	/**
	 * Returns the meta object for the map '{@link FenreNix.DocumentRoot <em>XSI Schema Location</em>}'.
	 * 
	 * @return the meta object for the map '<em>XSI Schema Location</em>'.
	 * @see FenreNix.DocumentRoot#getXSISchemaLocation
	 */
	EReference getDocumentRoot_XSISchemaLocation();

	/**
	 * Returns the meta object for the reference '{@link FenreNix.DocumentRoot <em>Lwc Plugin</em>}'.
	 * 
	 * @return the meta object for the reference '<em>Lwc Plugin</em>'.
	 * @see FenreNix.DocumentRoot#getLwcPlugin
	 */
	EReference getDocumentRoot_LwcPlugin();

	/**
	 * Returns the meta object for the containment reference '{@link FenreNix.DocumentRoot <em>Node</em>}'.
	 * 
	 * @return the meta object for the containment reference '<em>Node</em>'.
	 * @see FenreNix.DocumentRoot#getNode
	 */
	EReference getDocumentRoot_Node();

	/**
	 * Returns the meta object for class '{@link FenreNix.LWCPluginType <em>Lwc Plugin Type</em>}'.
	 * 
	 * @return the meta object for class '<em>Lwc Plugin Type</em>'.
	 * @see FenreNix.LWCPluginType
	 */
	EClass getLWCPluginType();

	/**
	 * Returns the meta object for the containment reference list '{@link FenreNix.LWCPluginType <em>Node</em>}'.
	 * 
	 * @return the meta object for the containment reference list '<em>Node</em>'.
	 * @see FenreNix.LWCPluginType#getNode
	 */
	EReference getLWCPluginType_Node();

	/**
	 * Returns the meta object for the attribute '{@link FenreNix.LWCPluginType <em>Unique Name</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Unique Name</em>'.
	 * @see FenreNix.LWCPluginType#getUniqueName
	 */
	EAttribute getLWCPluginType_UniqueName();

	/**
	 * Returns the meta object for class '{@link FenreNix.NodeType <em>Node Type</em>}'.
	 * 
	 * @return the meta object for class '<em>Node Type</em>'.
	 * @see FenreNix.NodeType
	 */
	EClass getNodeType();

	/**
	 * Returns the meta object for the containment reference list '{@link FenreNix.NodeType <em>Node</em>}'.
	 * 
	 * @return the meta object for the containment reference list '<em>Node</em>'.
	 * @see FenreNix.NodeType#getNode
	 */
	EReference getNodeType_Node();

	/**
	 * Returns the meta object for the attribute '{@link FenreNix.NodeType <em>URL Pointer</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>URL Pointer</em>'.
	 * @see FenreNix.NodeType#getURLPointer
	 */
	EAttribute getNodeType_URLPointer();

	/**
	 * Returns the meta object for the attribute '{@link FenreNix.NodeType <em>Portlet</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Portlet</em>'.
	 * @see FenreNix.NodeType#getPortlet
	 */
	EAttribute getNodeType_Portlet();

	/**
	 * Returns the meta object for the attribute '{@link FenreNix.NodeType <em>Name</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see FenreNix.NodeType#getName
	 */
	EAttribute getNodeType_Name();

	/**
	 * Returns the meta object for the attribute '{@link FenreNix.NodeType <em>ROLE</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>ROLE</em>'.
	 * @see FenreNix.NodeType#getROLE
	 */
	EAttribute getNodeType_ROLE();

	/**
	 * Returns the factory that creates the instances of the model.
	 * 
	 * @return the factory that creates the instances of the model.
	 */
	FenreNixFactory getFenreNixFactory();

}
