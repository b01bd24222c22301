package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxp.util.AttributesImpl;
import com.ibm.pvcws.jaxp.util.CharUtils;
import com.ibm.pvcws.jaxp.util.WSMessages;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.jaxrpc.util.Comparator;
import com.ibm.pvcws.jaxrpc.util.QuickSort;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.TransformHandlerContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Handles transforms with the exclusive XML canonicalization
 * algorithm.
 *
 */
public final class ExcC14nHandler implements TransformHandler {

    static {
        // The blank final field is assigned here, before its declaration. This is allowed because
        // it is a plain assignment by simple name and not a read.
        clsName = ExcC14nHandler.class.getName();
    }

    private static final String clsName;

    /**
     * The algorithm URI.
     *
     */
    private static final String ALGORITHM =
        "http://www.w3.org/2001/10/xml-exc-c14n#";

    // Synthesized prefix for default namespace
    private static final String defaultNSPrefix = "#default";


    /**
     * @see com.ibm.pvcws.wss.internal.dsig.TransformHandler#getAlias()
     */
    public String getAlias() {
        return ALGORITHM;
    }

    /**
     * @see com.ibm.pvcws.wss.internal.dsig.TransformHandler
     *      #marshalParameter(Elem,AlgorithmParameterSpec,Context)
     */
    public void marshalParameter(Elem elem, AlgorithmParameterSpec spec,
                                 Context context) throws WSSException {

        // Each entry and exit message is built only when entry logging is on, so the string work
        // costs nothing otherwise.
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> marshalParameter(");
            Object eName = ((elem == null) ? null : elem.getQName());
            buf.append("Elem elem[").append(eName).append("], ");
            buf.append("AlgorithmParameterSpec spec[").append(spec).append("], ");
            buf.append("Context context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check arguments
        WSSFactory factory = context.getFactory();
        WSSConstants constants = factory.getConstants();
        // A spec of any other type is rejected with ERROR_INVALID_SECURITY. A null spec is not an
        // instance either.
        if (!(spec instanceof ExcC14nParameterSpec)) {
            String args[] = { spec.getClass().getName(),
                              ExcC14nParameterSpec.class.getName(),
                             };

            String msg = WSSMessages.getString("047", args);
            throw new WSSException(constants.ERROR_INVALID_SECURITY, msg);
        }

        // Create Transform Parameters element only if prefix list is available
        String pfxList =
            ((ExcC14nParameterSpec)spec).getPrefixList();
        // With a null prefix list, no InclusiveNamespaces child is written, so elem is left
        // unchanged.
        if (pfxList != null) {

            // Create child inclusive namespace element
            Vector nsDecls = null;
            String uri = ALGORITHM;

            // Get preferred prefix
            String prefix = null;
            // Reuses a prefix already bound to the algorithm URI in elem's scope. In that case no
            // new declaration is needed.
            if (elem != null) {
                prefix = NamespaceResolver.getPrefix(uri, elem);
            }

            // If preferred prefix not found get another one. In this
            // case we need a namespace declaration at the inclusive ns elem.
            if (prefix == null) {
                // When no prefix is bound, a new one is generated from the hint "c". The
                // declaration is then placed on the InclusiveNamespaces element itself.
                prefix = WSSUtils.getNewPrefix(elem, "c", uri);
                nsDecls = new Vector();
                NSDecl nsDecl = new NSDecl(prefix, uri);
                nsDecls.addElement(nsDecl);
            }
             

            QName qname = new QName(uri, "InclusiveNamespaces", prefix);
            Elem inclusiveNSElem = new Elem(qname, null, nsDecls);

            // Add the inclusive NS element to the transform parameters
            elem.addChild(inclusiveNSElem);

            // Add the prefix list as attribute of the inclusive NS element
            Attribute attr = new Attribute(WSSConstants.ATTR_PREFIX_LIST, pfxList);
            inclusiveNSElem.addAttribute(attr);
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< marshalParameter(");
            buf.append("Elem, AlgorithmParameterSpec, Context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }
    }

    /**
     * @see com.ibm.pvcws.wss.internal.dsig.TransformHandler#unmarshalParameter(Elem,Context)
     */
    public AlgorithmParameterSpec unmarshalParameter(Elem elem, Context context)
                                              throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> unmarshalParameter(");
            Object eName = ((elem == null) ? null : elem.getQName());
            buf.append("Elem elem[").append(eName).append("], ");
            buf.append("Context context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Initialize return value
        ExcC14nParameterSpec ec14nPS = null;

        // Check if there are elements to unmarshall
        if (elem == null) {
            // With no parameter element, the spec carries a null prefix list, the same as when the
            // InclusiveNamespaces child is absent.
            ec14nPS = new ExcC14nParameterSpec(null, context);
         
        } else {

            // Check if there is an inclusive namespace element
            Elem inclusiveNSElem =
                elem.getChild(WSSConstants.QNAME_INCLUSIVENS);
            if (inclusiveNSElem == null) {
                ec14nPS = new ExcC14nParameterSpec(null, context);
             
            } else {

                // Check if it has a prefix list
                WSSConstants constants = context.getFactory().getConstants();
                Attribute attr =
                    inclusiveNSElem.getAttribute(WSSConstants.ATTR_PREFIX_LIST);
                // An InclusiveNamespaces child without a PrefixList attribute is rejected. This is
                // different from a missing child, which yields a null list.
                if (attr == null) {
                    Object args[] = { inclusiveNSElem.getQName(),
                                      WSSConstants.ATTR_PREFIX_LIST,
                                      clsName + ".unmarshalParameter()", };
                    String msg = WSSMessages.getString("000", args);
                    throw new WSSException(constants.ERROR_INVALID_SECURITY,
                                           msg);

                } else {
                    String rawList = attr.value;
                    // Surrounding whitespace is trimmed before the list is stored, so later token
                    // checks are not thrown off by leading or trailing spaces.
                    String prefixList = WSSUtils.trim(rawList);
                    ec14nPS = new ExcC14nParameterSpec(prefixList, context);
                 
                }
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< unmarshalParameter(");
            buf.append("Elem, Context) ");
            buf.append("returns AlgorithmParameterSpec[").append(ec14nPS).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return ec14nPS;
    }

    /**
     * @see com.ibm.pvcws.wss.internal.dsig.TransformHandler#convertParameter(Context)
     */
    public AlgorithmParameterSpec convertParameter(Context context)
                                                   throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> convertParameter(");
            buf.append("Context context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check context
        WSSFactory factory = context.getFactory();
        WSSConstants constants = factory.getConstants();
        if (context instanceof TransformHandlerContext) {

            TransformHandlerContext targetContext = (TransformHandlerContext)context;
            String prefixList = null;
            ExcC14nParameterSpec ec14nPS = null;

            // Check if we are transforming the SignedInfo on a server
            // other than WAS 6.0; a null prefix list is used then.
            if (targetContext.processSignedInfo() &&
                                          !"WAS 6.0".equals(factory.getServerType())) {

                // When the SignedInfo itself is transformed, a null prefix list is used, unless
                // the factory reports the server type string compared here. In that case the
                // SignedInfo also gets the full prefix list.
                ec14nPS = new ExcC14nParameterSpec(null, targetContext);

            } else {

                // Otherwise create list of all namespace prefixes in current scope
                prefixList = createIncNS(targetContext.getTarget());
                // The prefix list names every prefix in scope at the target and every prefix
                // declared below it, so all of them are emitted as inclusive namespaces.
                ec14nPS = new ExcC14nParameterSpec(prefixList, targetContext);
            }

            if (Logger.isEntryLogged()) {
                StringBuffer buf = new StringBuffer("< convertParameter(Context) ");
                buf.append("returns AlgorithmParameterSpec[").append(ec14nPS).append("]");
                Logger.log((byte) 3, clsName, buf.toString());
            }

            return ec14nPS;

        } else {
            Object[] args = {context.getClass().getName(),
                             TransformHandlerContext.class.getName(),
                             };

            String msg = WSSMessages.getString("047", args);
            throw new WSSException(constants.ERROR_INVALID_SECURITY, msg);
        }
    }


    /**
     * @see com.ibm.pvcws.wss.internal.dsig.TransformHandler#transform(AlgorithmParameterSpec,Elem)
     */
    public Elem transform(AlgorithmParameterSpec spec, Elem elemIn)
                   throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> transform(");
            buf.append("AlgorithmParameterSpec spec[").append(spec).append("], ");
            Object eName = ((elemIn == null) ? null : elemIn.getQName());
            buf.append("Elem e[").append(eName).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check arguments
        if (!(spec instanceof ExcC14nParameterSpec)) {
            // Unlike marshalParameter, this rejection carries no error code, only the message.
            Object[] args = {spec.getClass().getName(),
                             ExcC14nParameterSpec.class.getName(),
                            };

            String msg = WSSMessages.getString("047", args);
            throw new WSSException(msg);
        }

        // Get inclusive NS prefixes.
        // This is the value of the InclusiveNamespaces' 'PrefixList' attribute,
        // thus it is space delimited. It may contain the token '#default'
        // to denote the default namespace.
        String inclusiveNSPrefixes =
            ((ExcC14nParameterSpec)spec).getPrefixList();

        // Step1: Collect all inherited namespaces
        boolean existDefault = collectInheritedNS(elemIn);

        // Step2: Remove all unused namespaces
        removeUnusedNS(elemIn, existDefault, inclusiveNSPrefixes);

        // Step3: Re-declare namespaces
        redeclareNS(elemIn,inclusiveNSPrefixes);

        // Step4: Order attributes
        orderAttributes(elemIn);

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< transform(");
            buf.append("AlgorithmParameterSpec, Elem) ");
            Object eName = ((elemIn == null) ? null : elemIn.getQName());
            buf.append("returns Elem[").append(eName).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // elemIn is modified in place, and the same object is returned. The step order matters.
        // Inherited declarations must be merged in before pruning can judge them. Pruning must
        // come before redeclaration, so that only surviving declarations are copied. Sorting comes
        // last, because redeclaration appends entries in discovery order.
        return elemIn;
    }


    /**
     * Scan the namespaces declared in the given element and all its
     * descendants.
     *
     * @param elem          the element.
     * @param nsPrefixes    <code>Vector</code> used for collecting
     *                      namespace prefixes.
     */
    private static void scanNamespaceDecls(Elem elem, Vector nsPrefixes) {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> scanNamespaceDecls(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("Vector prefixes[").append(nsPrefixes).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Collect the own namespaces
        if (elem.nsDecls != null) {
            Enumeration cur = elem.nsDecls.elements();
            while (cur.hasMoreElements()) {
                NSDecl nsDecl = (NSDecl)cur.nextElement();
                String nsPrefix = nsDecl.getPrefix();
                // A null or empty prefix is recorded as "#default", the token a PrefixList uses
                // for the default namespace.
                if (nsPrefix != null && !nsPrefix.equals("")) {
                    if (!nsPrefixes.contains(nsPrefix)) {
                        nsPrefixes.addElement(nsPrefix);
                    }
                } else if (!nsPrefixes.contains(defaultNSPrefix)) {
                    nsPrefixes.addElement(defaultNSPrefix);
                }
            }
        }

        // Collect the children namespaces
        if (elem.children != null) {
            Enumeration cur = elem.children.elements();
            while (cur.hasMoreElements()) {
                // The recursion casts every child to Elem, and Text children are scanned like
                // elements.
                scanNamespaceDecls((Elem)cur.nextElement(), nsPrefixes);
            }
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< scanNamespaceDecls(Elem, Vector)");
        }
    }


    /**
     * Create the inclusive NS list (PrefixList) from the namespaces
     * in scope of the given element and declared in its descendants.
     */
    private static String createIncNS(Elem elem) {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> createIncNS(");
            Object eName = ((elem == null) ? null : elem.getQName());
            buf.append("Elem e[").append(eName).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Initialize return value
        String incNS = null;

        // Check for target element
        if (elem != null) {

            // Collect inherited namespaces
            Vector nsPrefixes = new Vector();
            Elem current = elem;
            // Collects prefixes from elem and then each ancestor, nearest first. Each prefix is
            // kept once, and an empty or null prefix is recorded as "#default". The descendant
            // scan below then appends prefixes first seen deeper in the tree.
            while (current != null) {
                if (current.nsDecls != null) {
                    Enumeration cur = current.nsDecls.elements();
                    while (cur.hasMoreElements()) {
                        NSDecl nsDecl = (NSDecl)cur.nextElement();
                        String nsPrefix = nsDecl.getPrefix();
                        if (nsPrefix != null && !nsPrefix.equals("")) {
                            if (!nsPrefixes.contains(nsPrefix)) {
                                nsPrefixes.addElement(nsPrefix);
                            }
                        } else if (!nsPrefixes.contains(defaultNSPrefix)) {
                            nsPrefixes.addElement(defaultNSPrefix);
                        }
                    }
                }
                current = current.getParent();
            }

            // Collect all namespaces in target element 
            scanNamespaceDecls(elem, nsPrefixes);

            // Create inclusive ns list
            int nPrefixes = nsPrefixes.size();
            // The tokens are joined with single spaces and the trailing space is removed. For
            // example, elem declaring ds and a default namespace, under a parent declaring soap,
            // gives "ds #default soap". When nothing is found, null is returned instead of an
            // empty string.
            if (nPrefixes > 0) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < nPrefixes; i++) {
                    buf.append(nsPrefixes.elementAt(i)).append(" ");
                }
                buf.deleteCharAt(buf.length() - 1);
                incNS = buf.toString();
            }

        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< createIncNS(");
            buf.append("Elem) returns String[").append(incNS).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return incNS;
    }

    /**
     * Collect all namespaces inherited by the given element.
     * The namespaces are incorporated into the element's namespace array.
     * The own namespaces are not changed.
     *
     * @param elem          the element.
     * @return              <code>true</code> if a default namespace has
     *                      been found and it's value is not an empty
     *                      string, <code>false</code> otherwise.
     * @throws WSSException          if an error occurs.
     */
    private static boolean collectInheritedNS(Elem elem)
                              throws WSSException {

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "> collectInheritedNS(Elem e[" +
                       elem.getQName() + "])");
        }

        boolean existDefault = false;
        String defaultURI = null;

        // Collect all parent namespaces
        Elem curr = elem.getParent();
        // Every ancestor up to the document root is merged into elem's own nsDecls. This makes the
        // subtree carry all declarations it inherits before unused ones are pruned.
        while (curr != null) {

            // Merge parent namespaces
            defaultURI = mergeNSDecls(elem, curr);

            // Do we have a non-empty default namespace?
            if (!existDefault && defaultURI != null) {
                // Once a non-empty default has been seen, the flag stays true. A later xmlns=""
                // from a more distant ancestor cannot clear it.
                if (defaultURI.length() > 0) {
                    existDefault = true;
                }
            }

            // Move to ancestors
            curr = curr.getParent();
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< collectInheritedNS(Elem) returns " +
                       "boolean[" + existDefault + "]");
        }

        return existDefault;
    }


    /**
     * Merge the namespace decls of the given container element into the
     * namespace decls of the given element.
     *
     * @param elem          the element.
     * @param container     the container element.
     * @return              the default namespace if present, <code>null</code>
     *                      otherwise. (potentially empty string).
     * @throws WSSException if an exception occurs.
     */
    private static String mergeNSDecls(Elem elem, Elem container)
                          throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> mergeNSDecls(");
            buf.append("Elem ee[").append(elem.getQName()).append("], ");
            buf.append("Elem e[").append(container.getQName()).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Initialize return value
        String defaultURI = null;

        // Check for inherited namespaces
        if (container.nsDecls != null) {
            Enumeration cur = container.nsDecls.elements();
            while (cur.hasMoreElements()) {
                NSDecl nsDecl = (NSDecl)cur.nextElement();
                // Inherited declarations are matched by URL and by prefix. Because the caller
                // walks from the parent upward, a URL or prefix already present (own or from a
                // nearer ancestor) keeps that nearer declaration, and more distant ones for the
                // same URL or prefix are ignored.
                if (!containsNS(elem, nsDecl.getURL()) &&
                    !declaresPrefix(elem, nsDecl.getPrefix())) {
                    // A declaration counts as the default namespace when either its prefix or its
                    // URL is empty. If a container has several, the last one added here is
                    // returned. If it has none, null is returned, even when earlier containers had
                    // one.
                    if ("".equals(nsDecl.getPrefix()) ||
                        "".equals(nsDecl.getURL())) {
                        defaultURI = nsDecl.getURL();
                    }
                    if (elem.nsDecls == null) {
                        elem.nsDecls = new Vector();
                    }
                    // The NSDecl object from the ancestor is added itself, so the element and the
                    // ancestor then share that entry.
                    elem.nsDecls.addElement(nsDecl);
                }
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< mergeNSDecls(");
            buf.append("Elem, Elem) returns String[").append(defaultURI).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return defaultURI;
    }

    /**
     * Check if the namespace declarations of the specified element bind
     * the given prefix.
     */
    private static boolean declaresPrefix(Elem elem, String prefix) {
        if (elem.nsDecls != null) {
            Enumeration cur = elem.nsDecls.elements();
            while (cur.hasMoreElements()) {
                String p = ((NSDecl)cur.nextElement()).getPrefix();
                if (prefix == null ? p == null : prefix.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Check if the namespace declarations of the specified element contain
     * the namespace URL.
     *
     * @param elem          the related element.
     * @param nsURL         the namespace URL.
     * @return              <code>true</code> when URL is contained,
     *                      <code>false</code> otherwise.
     * @throws WSSException          if an error occurs.
     */
    private static boolean containsNS(Elem elem, String nsURL)
                              throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> containsNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("String url[").append(nsURL).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Initialize return value
        boolean contained = false;

        // Check arguments
        NSDecl nsDecl = null;
        // A null URL is rejected with an exception instead of being treated as not contained.
        if (nsURL == null) throw new WSSException(WSMessages.getString("ExcC14N.illegal_arg"));

        // Check for namespaces
        if (elem.nsDecls != null) {
            Enumeration cur = elem.nsDecls.elements();
            while (cur.hasMoreElements()) {
                nsDecl = (NSDecl)cur.nextElement();
                if (nsURL.equals(nsDecl.getURL())) {
                    contained = true;
                    break;
                }
            }
        }

        // Generate debug log
        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                      "< containsNS(Elem, String) returns " +
                      "boolean[" + contained + "]");
        }

        return contained;
    }


    /**
     * Remove all unused namespace declarations from the given element and
     * its descendants. A declaration is kept only when it is used by the
     * element or one of its descendants, or when its prefix is in the
     * inclusive prefix list.
     *
     * @param elem          the element.
     * @param existDefault  <code>true</code> if a default namespace has
     *                      been declared in one of this elements ancestors,
     *                      <code>false</code> otherwise.
     * @param incNSPrefixes list of inclusive namespace prefixes.
     * @throws WSSException          if an error occurs.
     */
    private static void removeUnusedNS(Elem elem, boolean existDefault,
                                       String incNSPrefixes)
                                       throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> removeUnusedNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("boolean existDefault[").append(existDefault).append("], ");
            buf.append("String incNSPfxList[").append(incNSPrefixes).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Leave if no namespace declarations are present
        if (elem.nsDecls == null) {
            // Do nothing
        // Otherwise go ahead
        } else {

            int i = 0;
            // The index advances only when a declaration is kept. A removal shifts the next entry
            // into slot i, so incrementing after removeElementAt would skip that entry.
            while (i < elem.nsDecls.size()) {
                NSDecl nsDecl = (NSDecl)elem.nsDecls.elementAt(i);
                if (!("".equals(nsDecl.getPrefix()) ||
                      "".equals(nsDecl.getURL()))) {
                    if (usesNS(elem, nsDecl)) {
                        i++;
                    } else if (isInNSPfxList(nsDecl, incNSPrefixes)) {
                        i++;
                    } else {
                        elem.nsDecls.removeElementAt(i);
                    }
                } else {
                    // The first default-like declaration of an element (prefix "" or URL "") is
                    // handled specially while an ancestor still has a non-empty default. It is
                    // kept only if it is used or listed. The flag is cleared so that later
                    // default-like declarations on this element fall to the branches below.
                    if (existDefault) {
                        existDefault = false;
                        if (usesNS(elem, nsDecl)) {
                            i++;
                        } else if (isInNSPfxList(nsDecl, incNSPrefixes)) {
                            i++;
                        } else {
                            elem.nsDecls.removeElementAt(i);
                        }
                    } else if ("".equals(nsDecl.getPrefix())) {
                        // An unprefixed declaration resets the flag for this element's
                        // descendants. It becomes true for xmlns="uri" and false for xmlns="".
                        existDefault =
                            !"".equals(nsDecl.getURL());
                        if (usesNS(elem, nsDecl)) {
                            i++;
                        } else if (isInNSPfxList(nsDecl, incNSPrefixes)) {
                            i++;
                        } else {
                            elem.nsDecls.removeElementAt(i);
                        }
                    } else {
                        // Prefixed declaration of the empty namespace
                        elem.nsDecls.removeElementAt(i);
                    }
                }
            }
        }

        // Remove unused namespaces from all children
        if (elem.children != null) {
            Enumeration cur = elem.children.elements();
            while (cur.hasMoreElements()) {
                // Children receive existDefault as it stands after this element's own declarations
                // were processed, not the value the method was called with.
                removeUnusedNS((Elem)cur.nextElement(), existDefault, incNSPrefixes);
            }
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< removeUnusedNS(Elem, boolean, String)");
        }
    }


    /**
     * Check if the specified namespace is used by the specified element
     * and/or any of its descendants.
     *
     * @param elem          the related element.
     * @param n             the namespace declaration.
     * @return              <code>true</code> when the namespace is used,
     *                      <code>false</code> otherwise.
     * @throws WSSException          if an error occurs.
     */
    private static boolean usesNS(Elem elem, NSDecl n)
                              throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> usesNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("NSDecl n[").append(n).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Traverse the tree to find out if namespace is used
        NSUseHandler nh = new NSUseHandler(n);
        traverse(elem, nh);

        // Store return value
        boolean used = nh.used;

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< usesNS(");
            buf.append("Elem, NSDecl) returns boolean[").append(used).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return used;
    }


    /**
     * Check if the prefix of the given namespace declaration can be found in
     * the space-delimited list of namespace prefixes.
     *
     * @param n             the namespace declaration.
     * @param incNSPfxList  the inclusive namespace prefix list.
     * @return              <code>true</code> if the prefix is contained in
     *                      the list, <code>false</code> otherwise.
     */
    private static boolean isInNSPfxList(NSDecl n, String incNSPfxList) {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> isInNSPfxList(");
            buf.append("NSDecl n[").append(n).append("], ");
            buf.append("String incNSPfxList[").append(incNSPfxList).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Get synthesized prefix
        String nsPrefix = n.getPrefix();
        if (nsPrefix == "") {
            nsPrefix = defaultNSPrefix;
        }

        // Check for contained prefix
        boolean contained = containsNSPrefix(nsPrefix, incNSPfxList);

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< isInNSPfxList(NSDecl, String) ");
            buf.append("returns boolean[").append(contained).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return contained;
    }


    /**
     * Reevaluate the namespace declarations for current element
     *        using inherited namespaces.
     *
     * @param elem the element.
     * @param incNSPfxList list of inclusive namespace prefixes.
     * @throws WSSException if an error occurs.
     */
    private static void redeclareNS(Elem elem, String incNSPfxList)
                                   throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> redeclareNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("String incNSPfxList[").append(incNSPfxList).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Re-declare element namespaces
        elem.redeclNS = elem.nsDecls;

        // Evaluate all children
        if (elem.children != null) {
            // The root keeps its own (already merged and pruned) declarations as its redeclared
            // set. The children are evaluated against that set. The swap after this loop must run
            // only after every redeclNS list is filled, because getNSDecl with fromAttrList false
            // still reads the original nsDecls of the ancestors. Swapping earlier would make those
            // lookups see the reduced sets.
            Enumeration cur = elem.children.elements();
            while (cur.hasMoreElements()) {
                redeclareNS((Elem)cur.nextElement(), elem, incNSPfxList);
            }
        }

        // Substitute re-declared namespaces
        traverse(elem, new SwapNSDecls());

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< redeclareNS(Elem, String)");
        }
    }


    /**
     * Reevaluate the namespace declarations for current element
     * using inherited namespaces up to the specified root element.
     *
     * @param elem the element.
     * @param pRedeclElem the root element of the redeclaration.
     * @param incNSPfxList list of inclusive namespace prefixes.
     * @throws WSSException if an error occurs.
     */
    private static void redeclareNS(Elem elem, Elem pRedeclElem,
                                    String incNSPfxList)
                                    throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> redeclareNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("Elem root[").append(pRedeclElem.getQName()).append("], ");
            buf.append("String incNSPfxList[").append(incNSPfxList).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Leave if element is a text node
        if (elem instanceof Text) {
            // Do nothing
        // Otherwise go ahead
        } else {

            // Check for element namespace
            redeclare(elem, elem.qName.getNamespaceURI(), elem.qName.getPrefix(), pRedeclElem);

            // Check for attribute namespaces
            if (elem.attrs != null) {
                // Attribute URIs are redeclared after the element's own URI. A null or empty
                // attribute URI is skipped, since an unprefixed attribute needs no declaration.
                for (int i = 0; i < elem.attrs.getLength(); i++) {
                    String aU = elem.attrs.getURI(i);
                    if (aU != null && !"".equals(aU)) {
                        redeclare(elem, aU, null, pRedeclElem);
                    }
                }
            }

            // Redeclare inclusive namespaces prefixes specified by
            // the PrefixList attribute of an InclusiveNamespaces element
            // even if these are not in namespace scope for descendents.
            if (incNSPfxList != null) {
                // This runs after the element and attribute URIs have been handled, so a listed
                // prefix already redeclared for one of them is not added twice. Only prefixes
                // declared on this element itself are considered here.
                redeclareInclusiveNSPrefix(elem,incNSPfxList);
            }

            // Re-declare element namespaces
            if (elem.children != null) {
                Enumeration cur = elem.children.elements();
                while (cur.hasMoreElements()) {
                    redeclareNS((Elem) cur.nextElement(), pRedeclElem, incNSPfxList);
                }
            }

        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< redeclareNS(Elem, Elem, String)");
        }
    }

    /**
     * Get the namespace declaration for a specific url.
     *
     * @param elem          the related element.
     * @param nsURL         the namespace's url.
     * @param nsPfx         the prefix the declaration must bind, or <code>null</code> for any.
     * @param pRedeclElem   the element that is the root of the redeclaration.
     * @param fromAttrList  <code>true</code> if the re-declared namespaces
     *                      should be searched, <code>false</code> for the
     *                      declared ones.
     * @return              the namespace declaration if defined, <code>null</code>
     *                      otherwise.
     * @throws WSSException if an error occurs.
     */
    private static NSDecl getNSDecl(Elem elem, String nsURL, String nsPfx, Elem pRedeclElem,
                                    boolean fromAttrList)
                                    throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> getNSDecl(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("String uri[").append(nsURL).append("], ");
            buf.append("Elem root[").append(pRedeclElem.getQName()).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check arguments
        NSDecl retVal = null;
        if (nsURL == null) {
            throw new IllegalArgumentException();
        }

        // Search the element and its ancestors. Stop after root element.
        Elem curr = elem; 
        // The outer walk stops at the first element that matches, so the nearest declaration is
        // returned. Otherwise it keeps climbing until it reaches pRedeclElem. When
        // fromAttrList is true, the caller only tests for null, so the result means "some element
        // from elem up to and including the root holds a declaration for this URL". If pRedeclElem
        // is not an ancestor of elem, the walk goes on until getParent() returns null.
        while (curr != null) {

            // Check namespaces
            Vector nsDecls = null;
            if (fromAttrList) {
                nsDecls = curr.redeclNS;
            } else {
                nsDecls = curr.nsDecls;
            }
            if (nsDecls != null) {
                Enumeration cur = nsDecls.elements();
                while (cur.hasMoreElements()) {
                    NSDecl nsDecl = (NSDecl)cur.nextElement();
                    if (nsURL.equals(nsDecl.getURL()) && (nsPfx == null || nsPfx.equals(nsDecl.getPrefix()))) {
                        retVal = nsDecl;
                        break;
                    }
                }
            }

            // Leave if a declaration was found or root element has been reached
            if (retVal != null || curr == pRedeclElem) {
                break;
            }

            // Get parent
            curr = curr.getParent();
        }

        // Generate debug log
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< getNSDecl(");
            buf.append("Elem, String, Elem) returns NSDecl[").append(retVal).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return retVal;
    }


    /**
     * Re-declare the namespace for given URL at the specified element if
     * there's no such re-declaration.
     *
     * @param elem the related element.
     * @param nsURL the namespace's url.
     * @param nsPfx the prefix the declaration must bind, or <code>null</code> for any.
     * @param pRedeclElem the element that is the root of the redeclaration.
     * @throws WSSException if an error occurs.
     */
    private static void redeclare(Elem elem, String nsURL, String nsPfx, Elem pRedeclElem)
                                  throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> redeclare(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("String uri[").append(nsURL).append("], ");
            buf.append("Elem root[").append(pRedeclElem.getQName()).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check namespace
        if (getNSDecl(elem,nsURL,nsPfx,pRedeclElem,true) == null) {

            // Process referenced namespace
            NSDecl nsDecl =
                getNSDecl(elem,nsURL,nsPfx,pRedeclElem,false);

            // Re-declare referenced namespace
            if (nsDecl != null) {
                // This point is reached only when no element between elem and the root already
                // redeclares the URL. The declaration is then copied from the original
                // declarations on that same path. A URL with no declaration on the path adds
                // nothing.
                if (elem.redeclNS == null) {
                    elem.redeclNS = new Vector();
                }
                elem.redeclNS.addElement(nsDecl);
            }
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< redeclare(Elem, String, Elem)");
        }
    }


    /**
     * Traverse the given element and its descendants.
     *
     * @param elem the element.
     * @param eh the handler for each element.
     * @throws WSSException if an error occurs.
     */
    private static void traverse(Elem elem, ElemHandler eh)
                                 throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> traverse(");
            buf.append("Elem ee[").append(elem.getQName()).append("], ");
            buf.append("ElemHandler eh[").append(eh).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Process current element
        eh.handle(elem);

        // Process children if requested
        if (eh.continueTraversal()) {
            if (elem.children != null) {
                Enumeration cur = elem.children.elements();
                while (cur.hasMoreElements()) {
                    Elem child = (Elem)cur.nextElement();
                    // skipElem filters children only. The element passed to traverse is always
                    // handled, even if it is a Text.
                    if(!eh.skipElem(child)) {
                        traverse(child, eh);
                    }
                }
            }
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< traverse(Elem, ElemHandler)");
        }
    }


    /**
     * Order the attributes and namespace declarations of the specified
     * element and its descendants:
     * <ol><li> namespace declarations are ordered alphabetically on prefix,</li>
     * <li> attributes without namespace URI come before the others,</li>
     * <li> all other attributes are ordered alphabetically by namespace URI. </li>
     * <li> attribute nodes with the same namespace URI are ordered alphabetically
     *      by local name.</li></ol>
     *
     * @param elem   the element.
     * @throws WSSException if an error occurs.
     */
    private static void orderAttributes(Elem elem) throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> orderAttributes(");
            buf.append("Elem e[").append(elem.getQName()).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Traverse dom tree
        traverse(elem, new AttributeSorter());

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "< orderAttributes(Elem)");
        }

    }


    /**
     * Check if the specified prefix can be found in
     * the given space-delimited list of namespace prefixes.
     *
     * @param nsPfx         the namespace prefix
     * @param pfxList       the prefix list.
     * @return              <code>true</code> if the prefix is contained in
     *                      the list, <code>false</code> otherwise.
     */
    private static boolean containsNSPrefix(String nsPfx, String pfxList) {

        // Initialize return value
        boolean containsNSPfx = true;

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> containsNSPrefix(");
            buf.append("String pfx[").append(nsPfx).append("], ");
            buf.append("String pfxList[").append(pfxList).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Check arguments
        if (nsPfx == null ||
            nsPfx == "" ||
            pfxList == null ||
            pfxList.length() == 0) {

            // A null or empty prefix, or a null or empty list, never matches.
            containsNSPfx = false;

        // Check if prefix is contained -------------------------------
        } else {

            // Check if prefix is found and is surrounded by spaces
            int startPos = indexOfToken(nsPfx, pfxList);
            // The prefix must appear as a whole space-delimited token. For "ds" in "soap ds wsu",
            // startPos is 5 and the character at 4 is a space. endPos is 7 and the character at 7
            // is a space, so the result is true. For "d" in the same list, endPos is 6 and the
            // character there is 's', so the result is false.
            int endPos   = startPos + nsPfx.length();

            // Check if prefix was found
            if (startPos < 0) {
                containsNSPfx = false;

            // If prefix was found in byte sequence, check word boundaries
            } else if (startPos > 0) {
                // A match that is not at the start of the list must be preceded by a space.
                if (!CharUtils.isSpace(pfxList.charAt(startPos - 1))) {
                    containsNSPfx = false;
                }
            }

            // If boundary checks have been ok, check end of byte sequence
            if (containsNSPfx) {
                if (endPos > pfxList.length()) {
                    containsNSPfx = false;
                } else if (endPos == pfxList.length()) {
                    // Nothing to do. This would be ok.
                } else if (!CharUtils.isSpace(pfxList.charAt(endPos))) {
                    // A match that does not end the list must be followed by a space.
                    containsNSPfx = false;
                }
            }

        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< containsNSPrefix(String, String) ");
            buf.append("returns boolean[").append(containsNSPfx).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return containsNSPfx;
    }

    /**
     * Find the first position where the prefix occurs as a whole
     * space-delimited token in the list, or -1 if there is none.
     */
    private static int indexOfToken(String nsPfx, String pfxList) {
        int pos = pfxList.indexOf(nsPfx);
        while (pos >= 0) {
            int end = pos + nsPfx.length();
            if ((pos == 0 || CharUtils.isSpace(pfxList.charAt(pos - 1))) &&
                (end == pfxList.length() || CharUtils.isSpace(pfxList.charAt(end)))) {
                break;
            }
            pos = pfxList.indexOf(nsPfx, pos + 1);
        }
        return pos;
    }


    /**
     * Redeclare all namespace prefix specified in the prefix list of
     * an <code>InclusiveNamespaces</code> element at the specified 
     * element regardless of whether the namespace prefix is within
     * namespace scope for the element.
     *
     * @param elem          the related element.
     * @param incNSPfxList  the inclusive namespace prefixes.
     */
    private static void redeclareInclusiveNSPrefix(Elem elem,String incNSPfxList) {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> redeclareInclusiveNSPrefix(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("String incNSPfxList[").append(incNSPfxList).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Collect all own namespaces present in the inclusive prefix list
        if (elem.nsDecls != null) {
            Enumeration cur = elem.nsDecls.elements();
            while (cur.hasMoreElements()) {
                NSDecl nsDecl = (NSDecl)cur.nextElement();
                // Listed prefixes are matched by prefix, while redeclare() matches by URL (and an
                // element's namespace also by its prefix).
                // isInRedeclaredNS therefore checks the prefix before adding.
                if (isInNSPfxList(nsDecl, incNSPfxList)) {
                    // we have a matching inclusive namespace prefix
                    if (!isInRedeclaredNS(elem,nsDecl)) {
                        // we don't already have a namespace redeclaration
                        // for this namespace prefix
                        if (elem.redeclNS == null) {
                            elem.redeclNS = new Vector();
                        }
                        elem.redeclNS.addElement(nsDecl);
                    }
                }
            }
        }

        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName,
                       "< redeclareInclusiveNSPrefix(Elem, String)");
        }
    }

    /**
     * Check if there's already a namespace redeclaration for the prefix
     * of the specified namespace declaration at the given element.
     *
     * @param elem            the related element.
     * @param ns              the namespace declaration.
     * @return                <code>true</code> when declared, <code>false</code> otherwise.
     */
    private static boolean isInRedeclaredNS(Elem elem,NSDecl ns) {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> isInRedeclaredNS(");
            buf.append("Elem e[").append(elem.getQName()).append("], ");
            buf.append("NSDecl ns[").append(ns).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        boolean isNSRedeclared = false;

        // Get prefix of the namespace declaration
        String prefix = ns.getPrefix();

        // Check if re-declared namespaces are present
        if (elem.redeclNS != null) {
            String hPrefix;
            Enumeration cur = elem.redeclNS.elements();
            while (cur.hasMoreElements()) {
                hPrefix = ((NSDecl)cur.nextElement()).getPrefix();
                // A null prefix matches only another null prefix. For non-null prefixes, equals is
                // used.
                if (prefix == null && hPrefix == null) {
                    isNSRedeclared = true;
                    break;
                } else if ( (prefix != null) &&
                            (prefix.equals(hPrefix)) ) {
                    isNSRedeclared = true;
                    break;
                }
            }
        }

        // Generate debug log
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< isInRedeclaredNS(Elem, NSDecl) ");
            buf.append("returns boolean[").append(isNSRedeclared).append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return isNSRedeclared;
    }

    /**
     * Internal interface for handling element traversal.
     *
     */
    private interface ElemHandler {

        /**
         * Processes current element.
         *
         * @param elem the element to handle.
         * @throws WSSException if an error occurs.
         */
        void handle(Elem elem) throws WSSException;

        /**
         * Tells whether the children of the current element should be
         * traversed.
         *
         * @return true to continue the traversal.
         */
        boolean continueTraversal();

        /**
         * Tells whether the given child element should be skipped.
         *
         * @param elem the element.
         * @return true if the element should be skipped.
         */
        boolean skipElem(Elem elem);
    }


    /**
     * Used for sorting attributes.
     *
     */
    private static class AttributeNameComparator implements Comparator {

        // API Implementation -------------------------

        /**
         * @see Comparator#compareTo(Object,Object)
         */
        public int compareTo(Object one, Object other) {

            if (one != null && other != null) {
                int retVal = 0;
                Attribute o = (Attribute)one;
                Attribute t = (Attribute)other;
                String s1uri = o.name.getNamespaceURI();
                String s2uri = t.name.getNamespaceURI();
                String s1Name = o.name.getLocalPart();
                String s2Name = t.name.getLocalPart();

                // Attributes with a null namespace URI sort before all others and are ordered by
                // local name among themselves. The others are ordered by URI, then by local name.
                // An empty URI is not null, so it is compared as a string.
                if (s1uri == null) {
                    if (s2uri == null) {
                        retVal  = s1Name.compareTo(s2Name);
                    } else {
                        retVal = -1;
                    }
                } else if (s2uri == null) {
                    retVal = 1;
                } else {
                    retVal = s1uri.compareTo(s2uri);
                    if (retVal == 0) {
                        retVal = s1Name.compareTo(s2Name);
                    }
                }

                return retVal;

            } else {
                // Null entries are rejected instead of being ordered.
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Used for sorting namespace declarations.
     *
     */
    private static class NSDeclComparator implements Comparator {

        // Implementation --------------------------

        /**
         * @see Comparator#compareTo(Object,Object)
         */
        public int compareTo(Object one, Object other) {

            int retVal = 0;
            NSDecl o = ((NSDecl)one);
            NSDecl t = ((NSDecl)other);
            String s1Prefix = o.getPrefix();
            String s2Prefix = t.getPrefix();
            // Ordering is by prefix alone. The default namespace's empty prefix sorts before every
            // non-empty prefix.
            retVal = s1Prefix.compareTo(s2Prefix);

            return retVal;
        }
    }


    /**
     * Class responsible for sorting an Elem's attributes.
     *
     */
    private static class AttributeSorter implements ElemHandler {

        // API Implementation ----------------------

        /**
         * @see ElemHandler#handle(Elem)
         */
        public void handle(Elem elem) throws WSSException {

            // Order attributes
            if (elem.attrs != null) {
                AttributeNameComparator comparator =
                    new AttributeNameComparator();
                Vector attrs =
                    ((AttributesImpl)elem.attrs).getAttributes();
                if (attrs != null) {
                    // Sorts the Vector held by the attribute list in place. This assumes
                    // elem.attrs is an AttributesImpl.
                    QuickSort.sort(attrs, 0, attrs.size()-1, comparator);
                }
            }

            // Order namespaces
            if (elem.nsDecls != null) {
                NSDeclComparator comparator =
                    new NSDeclComparator();
                // The declarations are sorted in place, and after the swap these are the
                // redeclared sets.
                QuickSort.sort(elem.nsDecls, 0, elem.nsDecls.size()-1, comparator);
            }
        }

        /**
         * @see ElemHandler#continueTraversal()
         */
        public boolean continueTraversal() {
            return true;
        }

        /**
         * @see ElemHandler#skipElem(Elem)
         */
        public boolean skipElem(Elem elem) {
            // Text nodes carry no attributes or declarations to sort.
            if(elem instanceof Text)
  	       return true;
            return false;
        }
    }

    /**
     * Class responsible for checking if a namespace is used.
     *
     */
    private static class NSUseHandler implements ElemHandler {

        // Private ---------------------------------

        private NSDecl decl = null;
        private String url = null;

        boolean used = false;

        // Implementation --------------------------

        /**
         * Creates a new <code>NSUseHandler</code> instance.
         *
         * @param ns the namespace declaration.
         */
        NSUseHandler(NSDecl ns) {
            decl = ns;
            url = ns.getURL();
        }

        /**
         * @see ElemHandler#handle(Elem)
         */
        public void handle(Elem elem) throws WSSException {
            // Check if namespace is used

            // Namespace is used by element
            if (elem.qName.getNamespaceURI().equals(url)) {
                // A no-namespace element has an empty URI, so it counts as using a declaration
                // whose URL is empty.
                used = true;

           // Otherwise we look at the attributes
            } else if (elem.attrs != null) {
                boolean done = false;
                // Stops at the first attribute in the declaration's namespace. A null attribute
                // URI never matches.
                for (int i = 0; i < elem.attrs.getLength() && !done; i++) {
                    String aU = elem.attrs.getURI(i);
                    if (aU != null && aU.equals(url)) {
                        used = true;
                        done = true;
                    }
                }
            }
        }

        /**
         * @see ElemHandler#continueTraversal()
         */
        public boolean continueTraversal() {
            // Once used is set it stays true, and the children of later visited elements are not
            // descended into.
            return !used;
        }

        /**
         * @see ElemHandler#skipElem(Elem)
         */
        public boolean skipElem(Elem elem) {
            if(elem instanceof Text)
  	       return true;
            return false;
        }
    }


    /**
     * Class responsible for swapping the namespaces of the 
     *        whole tree.
     */
    private static class SwapNSDecls implements ElemHandler {

        // API Implementation ----------------------

        /**
         * @see ElemHandler#handle(Elem)
         */
        public void handle(Elem elem) throws WSSException {
            // Substitute re-declared namespaces
            elem.nsDecls = elem.redeclNS;
        }

        /**
         * @see ElemHandler#continueTraversal()
         */
        public boolean continueTraversal() {
            return true;
        }

        /**
         * @see ElemHandler#skipElem(Elem)
         */
        public boolean skipElem(Elem elem) {
            // Text nodes are left out of the swap, as they were left out when the redeclared sets
            // were built.
            if(elem instanceof Text)
                return true;
            return false;
        }
    }

}
