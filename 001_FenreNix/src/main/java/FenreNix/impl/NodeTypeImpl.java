package FenreNix.impl;

import FenreNix.FenreNixPackage;
import FenreNix.NodeType;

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

/**
 * An implementation of the model object '<em><b>Node Type</b></em>'.
 */
public class NodeTypeImpl extends EDataObjectImpl implements NodeType {
    /**
     * The cached value of the '{@link #getNode <em>Node</em>}' containment reference list.
     */
    protected EList node = null;


    /**
     * The default value of the '{@link #getURLPointer <em>URL Pointer</em>}' attribute.
     */
    protected static final String URL_POINTER_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getURLPointer <em>URL Pointer</em>}' attribute.
     */
    protected String uRLPointer = URL_POINTER_EDEFAULT;


    /**
     * The default value of the '{@link #getPortlet <em>Portlet</em>}' attribute.
     */
    protected static final String PORTLET_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPortlet <em>Portlet</em>}' attribute.
     */
    protected String portlet = PORTLET_EDEFAULT;


    /**
     * The default value of the '{@link #getName <em>Name</em>}' attribute.
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName <em>Name</em>}' attribute.
     */
    protected String name = NAME_EDEFAULT;


    /**
     * The default value of the '{@link #getROLE <em>ROLE</em>}' attribute.
     */
    protected static final String ROLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getROLE <em>ROLE</em>}' attribute.
     */
    protected String rOLE = ROLE_EDEFAULT;


    /**
     * Creates a NodeTypeImpl.
     */
    protected NodeTypeImpl() {
        super();
    }


    /**
     * Returns the Node Type meta-class from the package.
     */
    protected EClass eStaticClass() {
        // The feature IDs used throughout this class are positions in this meta-class.
        return FenreNixPackage.eINSTANCE.getNodeType();
    }

    /**
     * Returns the value of the '<em><b>Node</b></em>' containment reference list.
     * The list contents are of type <code>FenreNix.NodeType</code>.
     */
    public List getNode() {
        // The list is created on first access, so an untouched node holds no list. eIsSet treats
        // that null as empty.
        if (node == null) {
            // Feature ID 0 ties the list to the Node reference, so added nodes get this object as
            // their container. The element class is loaded once and then cached in the static
            // field.
            node = new EObjectContainmentEList(nodeTypeClass == null ? (nodeTypeClass = classForName("FenreNix.NodeType")) : nodeTypeClass, this, 0);
        }
        return node;
    }


    /**
     * Returns the value of the '<em><b>URL Pointer</b></em>' attribute.
     * The default value is <code>null</code>.
     */
    public String getURLPointer() {
        return uRLPointer;
    }


    /**
     * Sets the value of the '{@link FenreNix.NodeType#getURLPointer <em>URL Pointer</em>}' attribute.
     */
    public void setURLPointer(String newURLPointer) {
        // The old value is captured before assignment so the notification carries both values. It
        // is sent only when something listens, and it is sent even if the value did not change.
        String oldURLPointer = uRLPointer;
        uRLPointer = newURLPointer;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldURLPointer, uRLPointer));
    }


    /**
     * Returns the value of the '<em><b>Portlet</b></em>' attribute.
     * The default value is <code>null</code>.
     */
    public String getPortlet() {
        return portlet;
    }


    /**
     * Sets the value of the '{@link FenreNix.NodeType#getPortlet <em>Portlet</em>}' attribute.
     */
    public void setPortlet(String newPortlet) {
        String oldPortlet = portlet;
        portlet = newPortlet;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 2, oldPortlet, portlet));
    }


    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * The default value is <code>null</code>.
     */
    public String getName() {
        return name;
    }


    /**
     * Sets the value of the '{@link FenreNix.NodeType#getName <em>Name</em>}' attribute.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3, oldName, name));
    }


    /**
     * Returns the value of the '<em><b>ROLE</b></em>' attribute.
     * The default value is <code>null</code>.
     */
    public String getROLE() {
        return rOLE;
    }


    /**
     * Sets the value of the '{@link FenreNix.NodeType#getROLE <em>ROLE</em>}' attribute.
     */
    public void setROLE(String newROLE) {
        String oldROLE = rOLE;
        rOLE = newROLE;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldROLE, rOLE));
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
        // A non-negative ID names one of this object's own features. A negative ID means this
        // object is leaving its container, which the last line handles.
        if (featureID >= 0) {
            switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
                // Only the Node list holds other objects, so it is the only feature here needing
                // an inverse removal.
                case 0: return ((InternalEList)getNode()).basicRemove(otherEnd, msgs);
                default: return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }


    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        // IDs 0..4 follow the creation order in the package. Any other ID falls through to dynamic
        // handling.
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0: return getNode();
            case 1: return getURLPointer();
            case 2: return getPortlet();
            case 3: return getName();
            case 4: return getROLE();
            default: return eDynamicGet(eFeature, resolve);
        }
    }

    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                // This replaces the list contents. newValue must be a Collection of NodeType, and
                // if addAll throws, the list stays cleared.
                getNode().clear();
                getNode().addAll((Collection)newValue);
                return;
            case 1:
                setURLPointer((String)newValue);
                return;
            case 2:
                setPortlet((String)newValue);
                return;
            case 3:
                setName((String)newValue);
                return;
            case 4:
                setROLE((String)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }


    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                // Unsetting empties the list but keeps the list object.
                getNode().clear();
                return;
            case 1:
                setURLPointer(URL_POINTER_EDEFAULT);
                return;
            case 2:
                setPortlet(PORTLET_EDEFAULT);
                return;
            case 3:
                setName(NAME_EDEFAULT);
                return;
            case 4:
                setROLE(ROLE_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }


    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                // An empty list and a list never created both count as unset.
                return node != null && !node.isEmpty();
            case 1:
                // All defaults are null, so an attribute counts as set exactly when it is
                // non-null. The equals branch applies only to a non-null default.
                return URL_POINTER_EDEFAULT == null ? uRLPointer != null : !URL_POINTER_EDEFAULT.equals(uRLPointer);
            case 2:
                return PORTLET_EDEFAULT == null ? portlet != null : !PORTLET_EDEFAULT.equals(portlet);
            case 3:
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
            case 4:
                return ROLE_EDEFAULT == null ? rOLE != null : !ROLE_EDEFAULT.equals(rOLE);
        }
        return eDynamicIsSet(eFeature);
    }


    public String toString() {
        // A proxy prints only the base form, without attribute values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (uRLPointer: ");
        result.append(uRLPointer);
        result.append(", portlet: ");
        result.append(portlet);
        result.append(", name: ");
        result.append(name);
        result.append(", rOLE: ");
        result.append(rOLE);
        result.append(')');
        return result.toString();
    }

	/**
	 * getNode fills this field on first use.
	 */
	static Class nodeTypeClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception) {
			// The checked exception is rethrown as an Error, so callers need not declare it.
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
