/*
 * Implements the document root of an SDO/EMF data object model. Its state is one mixed sequence,
 * whose feature map holds the lwcPlugin and node children in order, plus two string-to-string maps
 * for namespace prefixes and schema locations. Each container is created on first access by its
 * getter, and the reflective methods (eGet, eSet, eUnset, eInverseRemove) reach the containers
 * through those getters. The lwcPlugin and node accessors keep no fields of their own; they read
 * and write entries of the mixed feature map, which they obtain through getMixed. Feature numbers
 * in every switch come from FenreNixPackage.
 */
package FenreNix.impl;

import FenreNix.DocumentRoot;
import FenreNix.LWCPluginType;
import FenreNix.FenreNixPackage;
import FenreNix.NodeType;

import commonj.sdo.Sequence;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.sdo.util.BasicESequence;
import org.eclipse.emf.ecore.sdo.util.ESequence;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Extending EDataObjectImpl makes each instance both an EMF object and an SDO data object; its
 * metadata class is the one returned by eStaticClass.
 */
public class DocumentRootImpl extends EDataObjectImpl implements DocumentRoot {
	/**
	 * The cached value of the '{@link #getMixed() <em>Mixed</em>}' attribute.
	 * 
	 * @see #getMixed()
	 * @ordered
	 */
	protected ESequence mixed = null;

	/**
	 * The cached value of the '{@link #getXMLNSPrefixMap() <em>XMLNS Prefix Map</em>}' map.
	 * 
	 * @see #getXMLNSPrefixMap()
	 * @ordered
	 */
	protected EMap xMLNSPrefixMap = null;

	/**
	 * The cached value of the '{@link #getXSISchemaLocation() <em>XSI Schema Location</em>}' map.
	 * 
	 * @see #getXSISchemaLocation()
	 * @ordered
	 */
	protected EMap xSISchemaLocation = null;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances through
	 * FenreNixFactoryImpl.createDocumentRoot.
	 */
	protected DocumentRootImpl() {
		super();
	}

	/**
	 * Reading FenreNixPackage.eINSTANCE here starts package initialization through
	 * FenreNixPackageImpl.init() if the interface has not been initialized yet.
	 */
	protected EClass eStaticClass() {
		return FenreNixPackage.eINSTANCE.getDocumentRoot();
	}

	public Sequence getMixed() {
		// Built once and then reused; the feature map is tied to this owner and the MIXED feature
		// ID, and every other accessor in this class goes through this sequence.
		if (mixed == null) {
			mixed = new BasicESequence(new BasicFeatureMap(this, FenreNixPackage.DOCUMENT_ROOT__MIXED));
		}
		return mixed;
	}

	/**
	 * Lazily loaded entry class for the string-to-string maps.
	 */
	static Class eStringToStringMapEntryImplClass;

	public Map getXMLNSPrefixMap() {
		if (xMLNSPrefixMap == null) {
			// The entry class is loaded by name only on the first map creation and is then cached
			// in the static field that getXSISchemaLocation also uses; if the class is missing,
			// loadClass throws NoClassDefFoundError.
			xMLNSPrefixMap = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), eStringToStringMapEntryImplClass == null
					? (eStringToStringMapEntryImplClass = loadClass("org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl"))
					: eStringToStringMapEntryImplClass, this, FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
		}
		// Callers get the java.util.Map view, while eGet and eInverseRemove cast this view back to
		// EMap.InternalMapView to reach the underlying entry list.
		return xMLNSPrefixMap.map();
	}

	public Map getXSISchemaLocation() {
		if (xSISchemaLocation == null) {
			// Built the same way as the prefix map but registered under
			// DOCUMENT_ROOT__XSI_SCHEMA_LOCATION, so the two maps stay separate even though they
			// share the entry class.
			xSISchemaLocation = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), eStringToStringMapEntryImplClass == null
					? (eStringToStringMapEntryImplClass = loadClass("org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl"))
					: eStringToStringMapEntryImplClass, this, FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
		}
		return xSISchemaLocation.map();
	}

	/**
	 * @return DOCUMENT_ROOT__LWC_PLUGIN as a single object value instance.
	 */
	public LWCPluginType getLwcPlugin() {
		// Looks up the lwcPlugin entry in the mixed feature map with proxy resolution on; a null
		// result is what eIsSet treats as unset.
		return (LWCPluginType) ((ESequence) getMixed()).featureMap().get(FenreNixPackage.eINSTANCE.getDocumentRoot_LwcPlugin(), true);
	}

	public NotificationChain basicSetLwcPlugin(LWCPluginType newLwcPlugin, NotificationChain msgs) {
		// Adds the value under the lwcPlugin feature through basicAdd; eInverseRemove calls this
		// with null when the plugin is detached from this root.
		return ((FeatureMap.Internal) ((ESequence) getMixed()).featureMap()).basicAdd(FenreNixPackage.eINSTANCE.getDocumentRoot_LwcPlugin(), newLwcPlugin, null);
	}

	/**
	 * @param newLwcPlugin
	 *            The DOCUMENT_ROOT__LWC_PLUGIN to set.
	 */
	public void setLwcPlugin(LWCPluginType newLwcPlugin) {
		((FeatureMap.Internal) ((ESequence) getMixed()).featureMap()).set(FenreNixPackage.eINSTANCE.getDocumentRoot_LwcPlugin(), newLwcPlugin);
	}

	/**
	 * @return DOCUMENT_ROOT__NODE as a single object value instance.
	 */
	public NodeType getNode() {
		// Same lookup as getLwcPlugin, but for the node entry of the mixed feature map.
		return (NodeType) ((ESequence) getMixed()).featureMap().get(FenreNixPackage.eINSTANCE.getDocumentRoot_Node(), true);
	}

	public NotificationChain basicSetNode(NodeType newNode, NotificationChain msgs) {
		return ((FeatureMap.Internal) ((ESequence) getMixed()).featureMap()).basicAdd(FenreNixPackage.eINSTANCE.getDocumentRoot_Node(), newNode, null);
	}

	/**
	 * @param newNode
	 *            The DOCUMENT_ROOT__NODE to set.
	 */
	public void setNode(NodeType newNode) {
		((FeatureMap.Internal) ((ESequence) getMixed()).featureMap()).set(FenreNixPackage.eINSTANCE.getDocumentRoot_Node(), newNode);
	}

	/**
	 * A non-negative featureID names one of this object's own features and is mapped into this
	 * class's numbering; a negative one refers to the link to this object's container, which is
	 * cleared by eBasicSetContainer.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case FenreNixPackage.DOCUMENT_ROOT__MIXED :
					// Removal goes through the feature map itself, so the child also disappears
					// from the ordered mixed sequence.
					return ((InternalEList) ((ESequence) getMixed()).featureMap()).basicRemove(otherEnd, msgs);
				case FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP :
					return ((InternalEList) ((EMap.InternalMapView) getXMLNSPrefixMap()).eMap()).basicRemove(otherEnd, msgs);
				case FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION :
					return ((InternalEList) ((EMap.InternalMapView) getXSISchemaLocation()).eMap()).basicRemove(otherEnd, msgs);
				case FenreNixPackage.DOCUMENT_ROOT__LWC_PLUGIN :
					return basicSetLwcPlugin(null, msgs);
				case FenreNixPackage.DOCUMENT_ROOT__NODE :
					return basicSetNode(null, msgs);
				default :
					// IDs that are not listed here belong to features handled dynamically by the
					// base class.
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// Collection features return the live EMF structures (the feature map or the entry EMap)
		// rather than the Sequence or Map views returned by the public getters.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.DOCUMENT_ROOT__MIXED :
				return ((ESequence) getMixed()).featureMap();
			case FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP :
				return ((EMap.InternalMapView) getXMLNSPrefixMap()).eMap();
			case FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION :
				return ((EMap.InternalMapView) getXSISchemaLocation()).eMap();
			case FenreNixPackage.DOCUMENT_ROOT__LWC_PLUGIN :
				return getLwcPlugin();
			case FenreNixPackage.DOCUMENT_ROOT__NODE :
				return getNode();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// The list is cleared first and newValue is cast afterwards, so any entry missing from
			// newValue is dropped, and a newValue that is not a Collection throws
			// ClassCastException after the clear has already run.
			case FenreNixPackage.DOCUMENT_ROOT__MIXED :
				((ESequence) getMixed()).featureMap().clear();
				((ESequence) getMixed()).featureMap().addAll((Collection) newValue);
				return;
			case FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP :
				// The map view is cleared, but new entries go into the underlying EMap, so
				// newValue must be a collection of map entries; a plain Map is not a Collection
				// and fails the cast.
				getXMLNSPrefixMap().clear();
				((EMap.InternalMapView) getXMLNSPrefixMap()).eMap().addAll((Collection) newValue);
				return;
			case FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION :
				getXSISchemaLocation().clear();
				((EMap.InternalMapView) getXSISchemaLocation()).eMap().addAll((Collection) newValue);
				return;
			case FenreNixPackage.DOCUMENT_ROOT__LWC_PLUGIN :
				// The two single-valued children delegate to their setters, which replace the
				// entry inside the mixed feature map.
				setLwcPlugin((LWCPluginType) newValue);
				return;
			case FenreNixPackage.DOCUMENT_ROOT__NODE :
				setNode((NodeType) newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.DOCUMENT_ROOT__MIXED :
				((ESequence) getMixed()).featureMap().clear();
				return;
			case FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP :
				getXMLNSPrefixMap().clear();
				return;
			case FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION :
				getXSISchemaLocation().clear();
				return;
			case FenreNixPackage.DOCUMENT_ROOT__LWC_PLUGIN :
				// For the two children, unset means null, which matches the != null test in
				// eIsSet.
				setLwcPlugin((LWCPluginType) null);
				return;
			case FenreNixPackage.DOCUMENT_ROOT__NODE :
				setNode((NodeType) null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.DOCUMENT_ROOT__MIXED :
				// The collection cases test the fields directly, so this check never creates a
				// container; for example, a fresh root gives false here without allocating mixed.
				// The child cases below go through the getters, which do allocate mixed.
				return mixed != null && !mixed.featureMap().isEmpty();
			case FenreNixPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP :
				return xMLNSPrefixMap != null && !xMLNSPrefixMap.isEmpty();
			case FenreNixPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION :
				return xSISchemaLocation != null && !xSISchemaLocation.isEmpty();
			case FenreNixPackage.DOCUMENT_ROOT__LWC_PLUGIN :
				return getLwcPlugin() != null;
			case FenreNixPackage.DOCUMENT_ROOT__NODE :
				return getNode() != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base form; otherwise the mixed sequence is appended, which
		// prints as null if no accessor has created it yet.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mixed: ");
		result.append(mixed);
		result.append(')');
		return result.toString();
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lazy
	 * getters can call this without declaring any exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
