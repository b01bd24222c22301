/*
 * Holds a plugin entry made of an ordered list of owned node children and a uniqueName string. The
 * node list is built on the first getNode call and then reused by the reflective methods.
 * uniqueName sits in a plain field whose setter sends a SET notification to any listeners. eGet,
 * eSet, eUnset and eIsSet route by feature ID from FenreNixPackage and pass unknown IDs to the
 * dynamic handlers of EDataObjectImpl.
 */
package FenreNix.impl;

import FenreNix.LWCPluginType;
import FenreNix.FenreNixPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class LWCPluginTypeImpl extends EDataObjectImpl implements
		LWCPluginType {
	/**
	 * The cached value of the '{@link #getNode() <em>Node</em>}' containment reference list.
	 * 
	 * @see #getNode()
	 * @ordered
	 */
	protected EList node = null;

	/**
	 * The default value of the '{@link #getUniqueName() <em>Unique Name</em>}' attribute.
	 * 
	 * @see #getUniqueName()
	 * @ordered
	 */
	protected static final String UNIQUE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUniqueName() <em>Unique Name</em>}' attribute.
	 * 
	 * @see #getUniqueName()
	 * @ordered
	 */
	protected String uniqueName = UNIQUE_NAME_EDEFAULT;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances through
	 * FenreNixFactoryImpl.createLWCPluginType.
	 */
	protected LWCPluginTypeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FenreNixPackage.eINSTANCE.getLWCPluginType();
	}

	/**
	 * Lazily loaded element class of the node list.
	 */
	static Class nodeTypeClass;

	public List getNode() {
		if (node == null) {
			// As an EMF containment list, it makes this object the container of each node that is
			// added; the element class is loaded by name on the first call and cached in the
			// static nodeTypeClass.
			node = new EObjectContainmentEList(nodeTypeClass == null
					? (nodeTypeClass = loadClass("FenreNix.NodeType"))
					: nodeTypeClass,
					this,
					FenreNixPackage.LWC_PLUGIN_TYPE__NODE);
		}
		return node;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String newUniqueName) {
		String oldUniqueName = uniqueName;
		uniqueName = newUniqueName;
		// The field changes first, and a notification is built only when a listener needs one; it
		// carries the old and new values, for example null and "a" on the first
		// setUniqueName("a").
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this,
					Notification.SET,
					FenreNixPackage.LWC_PLUGIN_TYPE__UNIQUE_NAME,
					oldUniqueName,
					uniqueName));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID,
			Class baseClass,
			NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case FenreNixPackage.LWC_PLUGIN_TYPE__NODE :
					// Runs when a contained node is detached from the other side, so the node
					// leaves the list without a second inverse call back to it.
					return ((InternalEList) getNode()).basicRemove(otherEnd,
							msgs);
				default :
					return eDynamicInverseRemove(otherEnd,
							featureID,
							baseClass,
							msgs);
			}
		}
		// A negative ID refers to this object's own container link, which is cleared here.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.LWC_PLUGIN_TYPE__NODE :
				return getNode();
			case FenreNixPackage.LWC_PLUGIN_TYPE__UNIQUE_NAME :
				return getUniqueName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.LWC_PLUGIN_TYPE__NODE :
				// Clearing first detaches the current nodes from this container before the nodes
				// from newValue are added.
				getNode().clear();
				getNode().addAll((Collection) newValue);
				return;
			case FenreNixPackage.LWC_PLUGIN_TYPE__UNIQUE_NAME :
				setUniqueName((String) newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.LWC_PLUGIN_TYPE__NODE :
				getNode().clear();
				return;
			case FenreNixPackage.LWC_PLUGIN_TYPE__UNIQUE_NAME :
				// Unset restores the default, null, through the setter, so listeners still get a
				// SET notification.
				setUniqueName(UNIQUE_NAME_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case FenreNixPackage.LWC_PLUGIN_TYPE__NODE :
				// Tests the field rather than calling getNode, so the check never creates the
				// list; a list that exists but is empty counts as unset.
				return node != null && !node.isEmpty();
			case FenreNixPackage.LWC_PLUGIN_TYPE__UNIQUE_NAME :
				// Because the default is null, the attribute counts as set exactly when uniqueName
				// is non-null; for example, this is true after setUniqueName("a") and false after
				// eUnset.
				return UNIQUE_NAME_EDEFAULT == null
						? uniqueName != null
						: !UNIQUE_NAME_EDEFAULT.equals(uniqueName);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base form; otherwise uniqueName is appended.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uniqueName: ");
		result.append(uniqueName);
		result.append(')');
		return result.toString();
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so getNode can load the
	 * element class without declaring an exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

} //LWCPluginTypeImpl
