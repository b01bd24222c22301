/*
 * Selects elements of a SOAP envelope named by a keyword of the form
 * namespace<>localName<>order<>encryptionType. getElements parses the keyword into a QName and an
 * order, then takes one of two paths. In mode 5 it moves the context's timestamp under the first
 * matching element. Otherwise it returns the matching elements, wrapped in EncElem for modes 0 and
 * 1, with the wrap kind depending on whether the encryption type equals "content". Both paths
 * search through getElementByQN and getElementByQNin, a depth-first walk from the envelope that
 * collects every match when order is 0 and only the order-th match otherwise. A missing envelope
 * or timestamp, a bad keyword, or no match raises WSSException.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.enc.EncElem;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

public class XPathLikeElementSelector implements ElementSelector {

    //
    // Class constants and variables
    //
    private static final String clsName;


    /**
     * Loaded by name in the static block, which rethrows a ClassNotFoundException as
     * NoClassDefFoundError. Its name becomes clsName and so ALIAS, which getAlias returns.
     */
    static Class classRef;
    static {
        if (classRef == null) {
            try {
                classRef = Class.forName(
                        "com.ibm.pvcws.wss.internal.util.XPathLikeElementSelector");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        clsName = classRef.getName();
    }
    public static final String ALIAS = clsName;
    private static final String SEPARATOR = "<>";
    private static final String CONTENT_TYPE = "content";

    static String copyright() {
        return "\n\n(C) Copyright Example Ltd. 2003, 2005.\n\n";
    }

    //
    // Public methods
    //

    public String getAlias() {
        return ALIAS;
    }

    public Elem[] getElements(ElementSelectorContext context) throws WSSException {

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "> getElements(ElementSelectorContext context)");
        }

        byte mode = context.getMode();
        String keyword = context.getKeyword();
        Envelope soapEnvelope = context.getSOAPEnvelope();
        WSSConstants consts = context.getFactory().getConstants();

        if (soapEnvelope == null) {
            String text = WSSMessages.getString("504", 
                    clsName + ".getElements");
            throw new WSSException(consts.ERROR_INVALID_SECURITY, text);
        }

        if (Logger.isDebugLogged()) {
            StringBuffer buffer = new StringBuffer("Mode = \"").append(mode).append("\".");
            Logger.log((byte) 4, clsName, buffer.toString());
            buffer = new StringBuffer("Keyword = \"").append(keyword).append("\".");
            Logger.log((byte) 4, clsName, buffer.toString());
        }

        QName name = null;
        int order = 0;
        String enType = null;

        // Keyword format: namespace<>localName<>order<>encryptionType
        try {
            // The first three fields must not be empty: an index of 0 throws at once. A missing
            // separator makes indexOf return -1, which substring rejects, and a non-numeric order
            // fails in parseInt; all of these land in the catch below. For example
            // urn:x<>Body<>2<>content gives namespace urn:x, local name Body, order 2 and type
            // content. The type is the whole remainder, so it may be empty.
            int idx;
            String space, local;
            idx = keyword.indexOf(SEPARATOR);
            if (idx == 0) throw new IllegalArgumentException();
            space = keyword.substring(0, idx); // Same as String#substring(int, int).
            keyword = keyword.substring(idx + SEPARATOR.length());
            idx = keyword.indexOf(SEPARATOR);
            if (idx == 0) throw new IllegalArgumentException();
            local = keyword.substring(0, idx); // Same as String#substring(int, int).
            keyword = keyword.substring(idx + SEPARATOR.length());
            idx = keyword.indexOf(SEPARATOR);
            if (idx == 0) throw new IllegalArgumentException();
            order = Integer.parseInt(keyword.substring(0, idx));
			
            enType = keyword.substring(idx + SEPARATOR.length());
            name = new QName(space, local);
        } catch (Exception ex) {
            // keyword has been shortened as each field was parsed, so the message carries only the
            // unparsed remainder.
            throw new WSSException(WSSMessages.getString("508", 
                    keyword), ex);
        }

        boolean[] needWrap = new boolean[1];
        needWrap[0] = false;
        // Only modes 0 and 1 use the encryption type. For them needWrap is true exactly when the
        // type is content, and it is passed on as the EncElem wrap flag.
        boolean hasEncType = (mode == 0 || mode == 1);
        if (hasEncType) {
            needWrap[0] = CONTENT_TYPE.equals(enType);
            if (Logger.isDebugLogged()) {
                StringBuffer text = new StringBuffer("Encryption type is #Content [");
                text.append(needWrap[0]).append("].");
                Logger.log((byte) 4, clsName, text.toString());
            }
        }

        Elem[] elements = null;

        // Mode 5 relocates the timestamp instead of selecting elements, and returns it as the only
        // entry.
        if (mode == 5) {
            Elem timestamp = context.getTimestamp();
            if (timestamp == null) {
                String text = WSSMessages.getString("454", 
                        clsName + ".getElements");
                throw new WSSException(consts.ERROR_INVALID_SECURITY, text);
            }
            elements = moveTimestamp(soapEnvelope, timestamp, name, order, consts);
        } else {
            // Get the target elements; for encryption modes they are
            // wrapped according to the encryption type.
            elements = getElements(soapEnvelope, name, order,
                    hasEncType, needWrap[0], consts);
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "< getElements(ElementSelectorContext context) returns Elem[]");
        }

        return elements;
    }

    //
    // Private methods
    //

    private static Elem[] moveTimestamp(Envelope envelope, Elem timestamp,
            QName objQname, int order, WSSConstants consts) throws WSSException {
        // Removes timestamp from its parent and appends it as the last child of the first element
        // found for objQname and order. Returns the timestamp in a one-element array.
        if (Logger.isEntryLogged()) {
            StringBuffer buffer = new StringBuffer("> moveTimestamp(");
            QName qname = (envelope == null) ? null : envelope.qName;
            buffer.append("Envelope envelope[").append(qname).append("],");
            qname = (timestamp == null) ? null : timestamp.qName;
            buffer.append("Elem timestamp[").append(qname).append("],");
            buffer.append("QName objQname[").append(objQname).append("],");
            buffer.append("int order[").append(order).append("],");
            buffer.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Delete Timestamp from original location
        Elem origParent = timestamp.parent;
        // The old position is found by identity before deletion so that a failed search can put
        // the timestamp back where it was. If the timestamp is not among the children, the index
        // ends at the child count.
        int origIndex = 0;
        while (origIndex < origParent.getNbrChildren() && origParent.getChild(origIndex) != timestamp) origIndex++;
        origParent.delChild(timestamp);
        Elem[] eTimestamp = new Elem[1];
        eTimestamp[0] = timestamp;

        // Move timestamp to the last child of specified element.
        if (Logger.isDebugLogged()) {
            StringBuffer text = new StringBuffer("Moving to the last of the first element specified by: ");
            text.append("QName = \"").append(objQname).append("\", ");
            text.append("order = \"").append(order).append("\".");
            Logger.log((byte) 4, clsName, text.toString());
        }

        // With order 0 the vector holds every match and only the first, in depth-first order,
        // receives the timestamp. With order n it holds just the n-th match.
        Vector vs = getElementByQN(envelope, objQname, order);
        if (vs != null && vs.size() != 0) {
            ((Elem) vs.elementAt(0)).addChild(timestamp);
            if (Logger.isEntryLogged()) {
                StringBuffer buffer = new StringBuffer("< moveTimestamp(Envelope, Elem, QName, ");
                buffer.append("int, consts) return Elem[]");
                Logger.log((byte) 3, clsName, buffer.toString());
            }
            return eTimestamp;
        }
        // No match: the timestamp goes back to its old parent and index before the error is
        // raised.
        origParent.insertChildAt(timestamp, origIndex);
        String text = WSSMessages.getString("509", 
                new Object[]{objQname, new Integer(order)});
        throw new WSSException(text);
    }

    private static Elem[] getElements(Envelope envelope,
            QName objQname, int order, boolean encrypt,
            boolean needWrap, WSSConstants consts) throws WSSException {
        // The log labels needWrap and isContent show the encrypt and needWrap arguments
        // respectively.
        if (Logger.isEntryLogged()) {
            StringBuffer buffer = new StringBuffer("> getElements(");
            QName qname = (envelope == null) ? null : envelope.qName;
            buffer.append("Envelope envelope[").append(qname).append("],");
            buffer.append("QName objQname[").append(objQname).append("],");
            buffer.append("int order[").append(order).append("],");
            buffer.append("boolean needWrap[").append(encrypt).append("],");
            buffer.append("boolean isContent[").append(needWrap).append("],");
            buffer.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Get elements.
        Elem[] elements = ElementSelector.emptyElems;

        if (Logger.isDebugLogged()) {
            StringBuffer text = new StringBuffer("Getting the elements specified by: ");
            text.append("QName = \"").append(objQname).append("\", ");
            text.append("order = \"").append(order).append("\".");
            Logger.log((byte) 4, clsName, text.toString());
        }

        // An order larger than the number of matches leaves the vector empty, which ends in the
        // same error as a name that matches nothing.
        Vector vs = getElementByQN(envelope, objQname, order);
        if (vs == null || vs.size() == 0) {
            String text = WSSMessages.getString("509", 
                    new Object[]{objQname, new Integer(order)});
            throw new WSSException(text);
        }

        int len = vs.size();
        elements = new Elem[len];
        for (int i = 0; i < len; i++) {
            Elem res = (Elem) vs.elementAt(i);

            // Outside modes 0 and 1 the matched elements are returned as found, in depth-first
            // order.
            if (encrypt) {
                // Create Enc Element.

                // Content. Add encrypt tag internal the element.
                if (needWrap) {
                    res = new EncElem(true, res);
                } else { // Element. Enclose element by encrypt tag.
                    res = new EncElem(false, res);
                }
            }
            elements[i] = res;
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buffer = new StringBuffer("< getElements(Envelope, QName, int, ");
            buffer.append("boolean, boolean, WSSConstants) return Elem[]");
            Logger.log((byte) 3, clsName, buffer.toString());
        }
        return elements;
    }

    private static Vector getElementByQN(Elem parent,
            QName objQname, int order) {
        // A null root gives null rather than an empty vector; both callers treat the two alike.
        if (parent != null) {
            // An order of 0 collects every matching element.
            if (order == 0) order = -1;
            Vector vs = new Vector();
            // Any negative order from the keyword also collects every match, because
            // getElementByQNin only counts down when count is not negative.
            getElementByQNin(vs, parent, objQname, order);
            return vs;
        }
        return null;
    }

    private static int getElementByQNin(Vector result, Elem elem,
            QName objQname, int count) {

        // Visits elem before its children and passes count through every call. A negative count
        // adds every match and never changes. A positive count drops by one per match, and the
        // match that takes it to 0 is added and ends the whole walk. For order 2, the first match
        // lowers 2 to 1 and the second lowers it to 0 and is added.
        if (elem == null) return count;

        // QName equality compares namespace URI and local part, so prefixes do not affect
        // matching.
        QName qname = elem.getQName();
        // Does this element match the requested name?
        if (qname != null && qname.equals(objQname)) {
            if (count < 0) {
                result.addElement(elem);
            } else {
                if (--count == 0) { // Stop searching.
                    result.addElement(elem);
                    return 0;
                }
            }
        }

        Enumeration children = elem.getChildren();
        // A null enumeration counts as no children, and the count is handed back unchanged for the
        // next sibling.
        if (children == null) return count;
        while (children.hasMoreElements()) {
            Elem child = (Elem) children.nextElement();
            count = getElementByQNin(result, child, objQname, count);
            // Returning 0 here also stops the sibling loop of every ancestor, since each checks
            // for 0 after its recursive call.
            if (count == 0) return 0; // Stop searching.
        }
        return count;
    }

}
