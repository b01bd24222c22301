/*
 * Static helpers for the WS-Security layer. They compare byte and char arrays, search `Elem` trees
 * depth-first by attribute, ID, name or `wsse:Reference` URI, and walk up the parent chain to an
 * enclosing header, envelope or named ancestor. They also convert between UTC timestamp text and
 * `Calendar`, do base64 and hex coding, and map configuration keywords to index codes. The only
 * shared state is the static `Random` behind `makeUniqueId`. `getValueType` and `getEncodingType`
 * both resolve through `getQName`, and `str2cal` depends on `parseDate`. `cal2str` writes exactly
 * the `YYYY-MM-DDTHH:MM:SS.mmmZ` layout that `parseDate` reads back.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxp.util.CharUtils;
import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Declared abstract and holding only static members, so it is used as a set of helpers and never
 * instantiated.
 */
public abstract class WSSUtils {
    static String copyright() { return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n"; }

    /**
     * Fully qualified class name, joined with a method name to say where the error came from in
     * messages built by `getValueType` and `getEncodingType`.
     */
    private static final String clsName = WSSUtils.class.getName();


    /**
     * Slot indexes into the seven-element array that `parseDate` fills and `str2cal` reads, from
     * year down to millisecond.
     */
    public static final byte YEAR = 0;
    public static final byte MONTH = 1;
    public static final byte DAY = 2;
    public static final byte HOUR = 3;
    public static final byte MINUTE = 4;
    public static final byte SECOND = 5;
    public static final byte MILLISECOND = 6;


    /**
     * Words that `isTrue` accepts after trimming, compared ignoring case.
     */
    private static final String[] TRUE_VALUES = {
        // YES
        "yes",
        // ON
        "on",
        // TRUE
        "true",
        // 1
        "1",
    };


    /**
     * Held as string literals, which Java interns, so `isSecretKeyAlgorithm` can match them by
     * identity against an interned input.
     */
    private static final String[] SECRETKEY_ALGORITHMS = {
        // Triple DES
        "http://www.w3.org/2001/04/xmlenc#tripledes-cbc",
        // AES
        "http://www.w3.org/2001/04/xmlenc#aes128-cbc",
        // Triple DES Key Wrap
        "http://www.w3.org/2001/04/xmlenc#kw-tripledes",
    };

    /**
     * The position of each entry is the code that `isKeyInfoType` returns, so "KEYNAME" yields 1.
     */
    private static final String[] KEYINFO_TYPES = {
        "KEYID", "KEYNAME", "STRREF",
    };

    /**
     * Codes returned by `isUsage`; each value equals the position of the matching word in
     * `USAGE_VALUES`.
     */
    public static final byte USAGE_REQUIRED = 0;
    public static final byte USAGE_OPTIONAL = 1;
    public static final byte USAGE_REJECTED = 2;
    public static final byte USAGE_OBSERVED = 3;
    public static final byte USAGE_IGNORED = 4;

    /**
     * Order must stay aligned with the `USAGE_` constants above, because `isUsage` returns the
     * array index directly.
     */
    private static final String[] USAGE_VALUES = {
        "required", "optional", "rejected", "observed", "ignored",
    };


    /**
     * @return true if there are the same values
     */
    public static boolean equals(byte[] v1, int o1, int l1, byte[] v2, int o2, int l2) {
        // Either array being null gives false, so unlike the two-argument overload, two nulls are
        // never equal here.
        if ( v1 != null && v2 != null ) {
        } else {
            return false;
        }

        if ( l1 != l2 ) return false;

        // A range that runs past the end of its array is treated as unequal rather than throwing.
        // For example, offset 3 with length 4 on a 6-byte array gives false.
        if ((v1.length < (o1 + l1)) || (v2.length < (o2 + l2))) {
            return false;
        }

        // Equal lengths are already known here; a length of zero with in-range offsets falls
        // through to true.
        for ( int i = 0; i < l1; i++ ) {
            if ( v1[o1+i] != v2[o2+i] ) return false;
        }
        return true;
    }


    /**
     * @return true if the values are the same.
     */
    public static boolean equals(byte[] v1, byte[] v2) {
        // Same reference, including both null, counts as equal before the null check rejects a
        // single null.
        if ( v1 == v2 ) return true;
        if ( v1 != null && v2 != null ) {
        } else {
            return false;
        }

        if ( v1.length != v2.length ) return false;

        for ( int i = 0, len = v1.length; i < len; i++ ) {
            if ( v1[i] != v2[i] ) return false;
        }
        return true;
    }


    /**
     * @return true if the values are the same.
     */
    public static boolean equals(char[] v1, int o1, int l1, char[] v2, int o2, int l2) {
        if ( v1 != null && v2 != null ) {
        } else {
            return false;
        }

        if ( l1 != l2 ) return false;

        // As in the byte overload, a range that overruns its array gives false instead of an index
        // exception.
        if ((v1.length < (o1 + l1)) || (v2.length < (o2 + l2))) {
            return false;
        }

        for ( int i = 0; i < l1; i++ ) {
            if ( v1[o1+i] != v2[o2+i] ) return false;
        }
        return true;
    }


    /**
     * @return true if the values are the same.
     */
    public static boolean equals(char[] v1, char[] v2) {
        // Identity first, so two null arrays compare equal while one null alone does not.
        if ( v1 == v2 ) return true;
        if ( v1 != null && v2 != null ) {
        } else {
            return false;
        }

        if ( v1.length != v2.length ) return false;

        for ( int i = 0, len = v1.length; i < len; i++ ) {
            if ( v1[i] != v2[i] ) return false;
        }
        return true;
    }


    /**
     * Read input stream and fill into a byte array.
     * @return a fulfilled byte array (may be zero length), or null if the stream is null.
     */
    public static byte[] readInputStream(InputStream fi) throws IOException {
        // Only the caller's stream may be null; it is read to its end but never closed here, so
        // the caller keeps ownership.
        if ( fi == null ) return null;
        ByteArrayOutputStream fo = new ByteArrayOutputStream();

        try {
            // Copies in chunks of up to 1024 bytes; an empty stream produces a zero-length array,
            // not null.
            byte[] buffer = new byte[1024];
            int ln;
            while ( (ln = fi.read(buffer)) != -1 ) {
                fo.write(buffer, 0, ln);
            }
            fo.close();
            return  fo.toByteArray();
        }
        finally {}
    }


    /**
     * One generator is shared by every call to `makeUniqueId`; `java.util.Random` is synchronized
     * internally, so concurrent callers draw from the same sequence.
     */
    private static Random _randomgen = new Random();
    /**
     * Generate an unique ID.
     * @param prefix prefix string. Any string.
     */
    public static String makeUniqueId(String prefix) {
        String p = prefix;
        // A null prefix adds nothing, while any other prefix, even an empty one, is followed by an
        // underscore.
        if ( p == null ) {
            p = "";
        }
        else p = new StringBuffer(p).append("_").toString();

        // The result is prefix, the absolute value of a random long, an underscore and the current
        // millisecond clock, for example "id_" + random digits + "_" + millis.
        return new StringBuffer(p).append(String.valueOf(Math.abs(_randomgen.nextLong()))).append("_")
            .append(String.valueOf(System.currentTimeMillis())).toString();
    }


    /**
     * Get the string value in the specified Elem object. The specified Elem object
     * must contain only Text elements.
     */
    public static String getTextValue(Elem e) throws WSSException {
        String value = null;
        if ( e != null ) {
            // A null element falls through to null, and an element with no children also returns
            // null rather than an empty string.
            switch ( e.getNbrChildren() ) {
            case 0:
                return null;
            default:
                StringBuffer sb = new StringBuffer();
                for ( Enumeration ee = e.getChildren(); ee.hasMoreElements(); ) {
                    Elem te = (Elem)ee.nextElement();
                    // Adjacent text nodes are concatenated, so children "ab" and "c" give "abc".
                    if ( te instanceof Text ) {
                        sb.append(((Text)te).getValue());
                    } else {
                        // Any non-text child aborts with message 650, which names both the
                        // offending child and its parent.
                        String msg = WSSMessages.getString("650",
                                                            new Object[] { te.getQName(), e.getQName() });
                        throw new WSSException(msg);
                    }
                }
                value = sb.toString();
            }
        }
        return value;
    }


    /**
     * Erase space character.
     */
    public static String eraseSpaces(String param) throws WSSException {
        String value = null;
        if ( param != null ) {
        } else {
            return value;
        }
        StringBuffer sb = new StringBuffer();
        for ( int i = 0, len = param.length(); i < len; i++ ) {
            char ch = param.charAt(i);
            // Drops every character that `CharUtils.isSpace` reports, including inner ones, not
            // just leading and trailing ones.
            if ( !CharUtils.isSpace(ch) ) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }


    /**
     * Get the first element that has the attribute specified by the attribute name.
     * This method searches the child elements in the Depth-First policy.
     */
    public static Elem getElementByAttr(Elem elem, QName attrName, String id) {
        if ( elem != null && attrName != null ) {
        } else {
            return null;
        }

        // Checks the element itself before its children, so this is a pre-order search. A null
        // `id` never matches, since `equals(null)` is false.
        Attribute aAttr = elem.getAttribute(attrName);
        if ( aAttr != null && aAttr.value != null && aAttr.value.equals(id) ) {
            return elem;
        }

        // The null test guards a missing enumeration; the loop then ends when the enumeration is
        // exhausted.
        for ( Enumeration ee = elem.getChildren(); ee != null; ) {
            if ( ee.hasMoreElements() ) {
            } else {
                break;
            }
            Elem child = (Elem)ee.nextElement();
            // The first match found in any subtree is returned at once, so later siblings are not
            // visited.
            Elem result = getElementByAttr(child, attrName, id);
            if ( result != null ) {
                return result;
            }
        }
        return null;
    }


    /**
     * Get the first wsse:Reference element whose URI attribute equals the specified id.
     * This method searches the child elements in the Depth-First policy.
     */
    public static Elem getWsseReferenceById(Elem elem, WSSConstants wssc, String id) {
        // `elem` itself must be non-null, because the child loop below calls `getNbrChildren` on
        // it.
        if ( matchReferenceId(elem, wssc, id) ) {
            return elem;
        }
        for ( int i = 0, len = elem.getNbrChildren(); i < len; i++ ) {
            Elem child = elem.getChild(i);
            Elem result = getWsseReferenceById(child, wssc, id);
            if ( result != null ) {
                return result;
            }
        }
        return null;
    }
    /**
     * True only for an element whose qualified name equals the configured Reference name and whose
     * URI attribute equals `id` exactly, with no stripping of a leading '#'.
     */
    private static boolean matchReferenceId(Elem elem, WSSConstants wssc, String id) {
        if ( elem != null && wssc != null && id != null ) {
        } else {
            return false;
        }

        Elem e = elem;
        QName qName = e.qName;
        if ( !wssc.QNAME_WSS_REFERENCE.equals(qName) ) return false;
        Attribute aAttr = e.getAttribute(WSSConstants.ATTR_URI);
        if ( aAttr == null ) return false;
        String value = aAttr.value;
        if ( value == null || !value.equals(id) ) return false;
        return true;
    }


    /**
     * Get the first element that has the specified ID.
     * This method searches the child elements in the Depth-First policy.
     */
    public static Elem getElementById(Elem elem, WSSConstants wssc, String id) {
        // Pre-order search like `getElementByAttr`, but the ID is taken through `getId`, so both
        // local and global ID attributes count. `elem` must be non-null.
        if ( matchId(elem, wssc, false, id) ) {
            return elem;
        }

        for ( int i = 0, len = elem.getNbrChildren(); i < len; i++ ) {
            Elem child = elem.getChild(i);
            Elem result = getElementById(child, wssc, id);
            if ( result != null ) {
                return result;
            }
        }
        return null;
    }


    /**
     * Check the match condition of id and an ID attribute.
     */
    private static boolean matchId(Elem elem, WSSConstants wssc, boolean getFirstMatch, String id) {
        if ( elem == null || elem.qName == null || wssc == null || id == null ) {
            return false;
        }

        // Compares `id` with the single value `getId` picks, so an element carrying several ID
        // attributes matches only on the one found first.
        String v = getId(elem, wssc, getFirstMatch);
        if ( v != null && v.equals(id) ) {
            return true;
        }
        return false;
    }


    /**
     * Get ID of both local Id and gId.
     */
    public static String getId(Elem elem, WSSConstants wssc, boolean getFirstMatch) {
        if ( elem == null || elem.qName == null || wssc == null ) {
            return null;
        }

        QName qName = elem.qName;
        String uri = qName.getNamespaceURI();
        String bType = qName.getLocalPart();
        // Each `ATTR_IDS` row holds a namespace URI, a local name or "*", and the ID attribute's
        // `QName`. A row applies when the namespace matches and the local name matches or is "*".
        for ( int j = 0, idLength = wssc.ATTR_IDS.length; j < idLength; j++ ) {
            if ( !wssc.ATTR_IDS[j][0].equals(uri) ) continue;
            if ( wssc.ATTR_IDS[j][1].equals("*") || wssc.ATTR_IDS[j][1].equals(bType) ) {
                Attribute aAttr = elem.getAttribute((QName)wssc.ATTR_IDS[j][2]);
                if ( aAttr != null ) {
                    return aAttr.value;
                }
            }
        }
        // Global ID attributes are tried only when no element-specific ID attribute was found, so
        // local IDs take precedence on any element.
        for ( int j = 0, gIdLength = wssc.ATTR_GIDS.length; j < gIdLength; j++ ) {
            Attribute aAttr = elem.getAttribute(wssc.ATTR_GIDS[j]);
            if ( aAttr != null ) {
                return aAttr.value;
            }
        }
        return null;
    }


    /**
     * Get the element whose name is the specified one.
     * This method get elements in Depth-First style.
     * This method returns an Elem array, or null if no element is found.
     */
    public static Elem[] getElementsByName(Elem e, QName name) {
        // Collects matches in document order, including `e` itself when it has the name.
        Vector v = new Vector();

        getElementsByName(v, e, name);
        int sz = v.size();
        // No match yields null rather than an empty array, so callers must null-check.
        if ( sz == 0 ) {
            return null;
        }
        Elem[] array = new Elem[sz];
        for ( int i = 0; i < sz; i++ ) {
            array[i] = (Elem)v.elementAt(i);
        }

        return array;
    }


    private static void getElementsByName(Vector v, Elem e, QName name) {
        // The name test is skipped when `e` is null, but the child loop still needs a non-null
        // `e`.
        if ( e != null && name != null
            && name.equals(e.qName) ) {
            v.addElement(e);
        }
        for ( int i = 0, len = e.getNbrChildren(); i < len; i++ ) {
            Elem child = e.getChild(i);
            getElementsByName(v, child, name);
        }
    }


    /**
     * Check the specified element is the descendant of soap:Header element.
     */
    public static boolean isHeaderElement(Elem e) {
        Elem p = e;
        // The walk starts at `e` itself, so a Header element counts as inside a header, as does
        // any descendant of it.
        for ( Elem tmp = p; tmp != null; tmp = tmp.getParent() ) {
            QName qName = tmp.getQName();
            if ( qName != null && qName.equals(Message.headerName) ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Get soap: Envelope element which contains the specified element.
     */
    public static Elem getEnvelope(Elem e) {
        Elem p = e;
        // Returns the nearest enclosing Envelope, starting from `e` itself; null when `e` is null
        // or no ancestor matches.
        for ( Elem tmp = p; tmp != null; tmp = tmp.getParent() ) {
            QName qName = tmp.getQName();
            if ( qName != null && qName.equals(Message.envelopeName) ) {
                return tmp;
            }
        }
        return null;
    }


    /**
     * Get an ancestor element that has the specified name.
     */
    public static Elem getAncestor(Elem param, QName ancestorName) {
        if ( ancestorName != null ) {
        } else {
            return null;
        }
        // Includes `param` itself, so an element whose own name matches is returned.
        for ( Elem e = param; e != null; e = e.getParent() ) {
            if ( ancestorName.equals(e.getQName()) ) {
                return e;
            }
        }
        return null;
    }


    /**
     * Create QName object from the specified raw name and the namespace resolver.
     */
    public static QName getQName(Elem elem, String rawName, WSSConstants wssc) throws WSSException {
        if ( rawName != null ) {
        } else {
            return null;
        }

        QName qName = null;
        // Simple-Hack to resolve QName
        String namespaceUri = "";
        if ( rawName.startsWith("http://") ) {
            qName = new QName(namespaceUri, rawName);
        }
        else {
            try {
                qName = NamespaceResolver.createQName(rawName, false, elem);
            } catch (Exception e) {
                String errMsg = WSSMessages.getString("154", rawName);
                throw new WSSException(wssc.ERROR_INVALID_SECURITY, errMsg);
            }
        }
        return qName;
    }


    public static QName getValueType(Elem elem, boolean mandatory, WSSConstants wssc) throws WSSException {
        // A null element is always an error here, even when the attribute is optional.
        if ( elem == null ) {
            String errMsg = WSSMessages.getString("504", clsName + ".getValueType()");
            throw new WSSException(wssc.ERROR_INVALID_SECURITY, errMsg);
        }
        Attribute aAttr = elem.getAttribute(WSSConstants.ATTR_VALUE_TYPE);
        // A missing attribute is an error only when `mandatory` is true; otherwise null signals
        // absence.
        if ( aAttr == null ) {
            if ( mandatory ) {
                String errMsg = WSSMessages.getString("000", new Object[] {
                    elem.qName.getLocalPart(), WSSConstants.ATTR_VALUE_TYPE, clsName + ".getValueType()" });
                throw new WSSException(wssc.ERROR_INVALID_SECURITY, errMsg);
            }
            else {
                return null;
            }
        }
        // The raw attribute text becomes a `QName` through the URI-or-prefix rules of `getQName`.
        return getQName(elem, aAttr.value, wssc);
    }


    /**
     * Same contract as `getValueType`, applied to the EncodingType attribute.
     */
    public static QName getEncodingType(Elem elem, boolean mandatory, WSSConstants wssc) throws WSSException {
        if ( elem == null ) {
            String errMsg = WSSMessages.getString("504", clsName + ".getEncodingType()");
            throw new WSSException(wssc.ERROR_INVALID_SECURITY, errMsg);
        }
        Attribute aAttr = elem.getAttribute(WSSConstants.ATTR_ENCODING_TYPE);
        if ( aAttr == null ) {
            if ( mandatory ) {
                String errMsg = WSSMessages.getString("000", new Object[] {
                    elem.qName.getLocalPart(), WSSConstants.ATTR_ENCODING_TYPE,
                    clsName + ".getEncodingType()" });
                throw new WSSException(wssc.ERROR_INVALID_SECURITY, errMsg);
            }
            else {
                return null;
            }
        }
        return getQName(elem, aAttr.value, wssc);
    }


    /**
     * Create a Calendar object with the specified timestring.
     */
    public static Calendar str2cal(String str) {
        int[] dates = parseDate(str);
        // The calendar is in UTC because the parsed text is always a Z time.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal.set(Calendar.YEAR, dates[YEAR]);
        // Text months run 1 to 12 while `Calendar.MONTH` is zero-based, so a text month 3 is
        // stored as 2.
        cal.set(Calendar.MONTH, dates[MONTH] - 1);
        cal.set(Calendar.DAY_OF_MONTH, dates[DAY]);
        cal.set(Calendar.HOUR_OF_DAY, dates[HOUR]);
        cal.set(Calendar.MINUTE, dates[MINUTE]);
        cal.set(Calendar.SECOND, dates[SECOND]);
        // Milliseconds stay 0 when the text had no fraction, since `parseDate` leaves that slot
        // unset.
        cal.set(Calendar.MILLISECOND, dates[MILLISECOND]);

        return cal;
    }


    /**
     * Parse given String as Date and Time.
     * Parsed values are stored in a integer array by the specified order.
     */
    private static final int[] parseDate(String str) throws NumberFormatException {
        int from = 0;
        int to;

        // Seven slots, addressed by the `YEAR` to `MILLISECOND` constants.
        int[] r = new int[7];
        // Fields are cut at separators in fixed order: '-', '-', 'T', ':', ':', then '.' or 'Z'. A
        // missing separator throws `NumberFormatException` with a distinct message, 730 through
        // 736.
        to = str.indexOf('-');
        if ( to == -1 ) {
            throw new NumberFormatException(WSSMessages.getString("730", str));
        }

        r[YEAR] = Integer.parseInt(str.substring(from, to));
        from = to + 1;
        to = str.indexOf('-', from);
        if ( to == -1 ) {
            throw new NumberFormatException(WSSMessages.getString("731", str));
        }

        r[MONTH] = Integer.parseInt(str.substring(from, to));
        from = to + 1;
        to = str.indexOf('T', from);
        if ( to == -1 ) {
            throw new NumberFormatException(WSSMessages.getString("732", str));
        }

        r[DAY] = Integer.parseInt(str.substring(from, to));
        from = to + 1;
        to = str.indexOf(':', from);
        if ( to == -1 ) {
            throw new NumberFormatException(WSSMessages.getString("733", str));
        }

        r[HOUR] = Integer.parseInt(str.substring(from, to));
        from = to + 1;
        to = str.indexOf(':', from);
        if ( to == -1 ) {
            throw new NumberFormatException(WSSMessages.getString("734", str));
        }
        r[MINUTE] = Integer.parseInt(str.substring(from, to));

        from = to + 1;
        // Seconds end at '.' when a fraction is present, otherwise at 'Z'; text without a final Z,
        // for example one with a numeric offset, throws message 735 or 736.
        to = str.indexOf('.', from);
        if ( to == -1 ) {
            to = str.indexOf('Z', from);
            if ( to == -1 ) {
                throw new NumberFormatException(WSSMessages.getString("735", str));
            }

            r[SECOND] = Integer.parseInt(str.substring(from, to));
        } else {
            r[SECOND] = Integer.parseInt(str.substring(from, to));

            from = to + 1;
            to = str.indexOf('Z', from);
            if ( to == -1 ) {
                throw new NumberFormatException(WSSMessages.getString("736", str));
            }
            // The fraction is read as milliseconds: padded or cut to three digits.
            String frac = str.substring(from, to);
            if ( frac.length() > 0 ) {
                // For example, fraction "7" becomes "700" and 700 ms, and "12345" becomes "123".
                // An empty fraction, as in "06.Z", reaches `parseInt` as "" and throws.
                frac = (frac + "00").substring(0, 3);
            }
            r[MILLISECOND] = Integer.parseInt(frac);
        }
        return r;
    }


    /**
     * Create a time String that is UTC time.
     */
    public static final String cal2str(Calendar cal) {
        StringBuffer sb = new StringBuffer();
        // Used as the padding character for every field.
        final int ZERO = (int)'0';

        // YEAR
        String y = String.valueOf(cal.get(Calendar.YEAR));
        for ( int i = y.length(); i < 4; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(y).append('-');

        // MONTH
        String m = String.valueOf(cal.get(Calendar.MONTH) + 1);
        for ( int i = m.length(); i < 2; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(m).append('-');

        // DAY
        String d = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        for ( int i = d.length(); i < 2; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(d).append('T');

        // HOUR
        String h = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        for ( int i = h.length(); i < 2; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(h).append(':');

        // MINUTE
        String min = String.valueOf(cal.get(Calendar.MINUTE));
        for ( int i = min.length(); i < 2; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(min).append(':');

        // SECOND
        String s = String.valueOf(cal.get(Calendar.SECOND));
        for ( int i = s.length(); i < 2; i++ ) {
            sb.append((char)ZERO);
        }
        sb.append(s).append('.');

        // MILLIS
        String ms = String.valueOf(cal.get(Calendar.MILLISECOND));
        for ( int i = ms.length(); i < 3; i++ ) {
            sb.append((char)ZERO);
        }
        // Fields are read in the calendar's own time zone and 'Z' is appended regardless, so the
        // text is a true UTC time only for a UTC calendar such as `str2cal` returns.
        sb.append(ms).append('Z');

        return sb.toString();
    }


    /**
     * Encode bytes into Base64.
     */
    public static String encode_base64(byte[] bytes) throws WSSException {
        String value = null;
        if ( bytes != null ) {
        } else {
            return null;
        }

        try {
            // Null input returns null; otherwise the encoded bytes are turned into a string as
            // UTF-8, and an `IOException` becomes a `WSSException` with message 651.
            byte[] bs = PrimitiveSerializer.encode_base64(bytes);
            value = new String(bs, "utf-8");
        }
        catch (IOException ignore) {
            throw new WSSException(WSSMessages.getString("651"), ignore);
        }
        finally {}
        return value;
    }


    /**
     * Decode the specified string that is encoded in Base64 format.
     */
    public static byte[] decode_base64(String param) throws WSSException {
        byte[] value = null;
        if ( param != null ) {
        } else {
            return null;
        }

        try {
            // The text goes to the decoder as UTF-8 bytes; a decoding failure is wrapped with
            // message 652 carrying the input.
            value = PrimitiveSerializer.decode_base64(param.getBytes("utf-8"));
        }
        catch (IOException ignore) {
            throw new WSSException(WSSMessages.getString("652", param), ignore);
        }
        finally {}
        return value;
    }


    /**
     * Encode bytes into Hex.
     */
    public static String encode_hex(byte[] bytes) throws WSSException {
        String value = null;
        if ( bytes != null ) {
        } else {
            return null;
        }

        try {
            int len = bytes.length;
            // Two characters per byte, so the output is always twice the input length.
            char[] cs = new char[len * 2];
            for ( int i = 0, j = 0; i < len; i++, j++ ) {
                // The mask after the shift discards sign extension. Byte 0xAB is -85, and shifting
                // gives -6, which masked becomes 10; the low nibble masks to 11.
                cs[i * 2] = PrimitiveSerializer.int2Hex((bytes[i] >> 4) & 0xf);
                cs[i * 2 + 1] = PrimitiveSerializer.int2Hex(bytes[i] & 0xf);
            }
            value = new String(cs);
        }
        catch (IOException ignore) {
            throw new WSSException(WSSMessages.getString("653"), ignore);
        }
        finally {}
        return value;
    }


    /**
     * Decode the specified string that is encoded in Hex format.
     */
    public static byte[] decode_hex(String param) throws WSSException {
        byte[] value = null;
        if ( param != null ) {
        } else {
            return null;
        }

        int len = param.length();
        // Odd-length text cannot form whole bytes and is rejected with message 654 before any
        // decoding.
        if ( (len % 2) == 0 ) {
        } else {
            throw new WSSException(WSSMessages.getString("654", param));
        }
        try {
            value = new byte[ len / 2 ];
            for ( int i = 0, index = 0; i < len; index++ ) {
                // Each pair gives high digit times 16 plus low digit, so "1f" is 31. The byte cast
                // wraps values over 127, so "ff" becomes -1.
                value[index] = (byte)(PrimitiveSerializer.hex2Int(param.charAt(i++)) * 16
                                    + PrimitiveSerializer.hex2Int(param.charAt(i++)));
            }
        }
        catch (IOException ignore) {
            throw new WSSException(WSSMessages.getString("655", param), ignore);
        }
        finally {}
        return value;
    }


    /**
     * Create a new NS prefix that is not yet defined in the scope of the specified element.
     * returns null if the element is null.
     */
    public static String getNewPrefix(Elem elem, String prefix, String namespaceUri) {
        if ( elem != null ) {
        } else {
            return null;
        }
        String p = prefix;

        // Tries the given prefix, then prefix with 1, 2 and so on appended, until one is not
        // declared in scope at `elem`. For example, with "wsse" and "wsse1" taken it returns
        // "wsse2".
        for ( int i = 0; NamespaceResolver.isDefinedPrefix(p, elem); p = new StringBuffer(prefix).append(++i).toString() ) {}
        return p;
    }


    /**
     * Make the specified value string as fixed length value.
     */
    public static String toFixedLength(String value, int length) {
        String v = null;
        // Null is treated as empty, so the result is then `length` spaces.
        if ( value == null || value.length() == 0 ) {
            value = "";
        }

        int lackingSize = length - value.length();
        // Shorter values are right-padded with spaces and longer ones cut. ("abc", 5) gives "abc
        // " and ("abcdef", 4) gives "abcd".
        if ( lackingSize >= 0 ) {
            StringBuffer sb = new StringBuffer();
            sb.append(value);
            for ( int i = 0; i < lackingSize; i++ ) {
                sb.append(" ");
            }
            v = sb.toString();
        } else {
            v = value.substring(0, length);
        }
        return v;
    }


    /**
     * Check the given value is "true" (true or false).
     */
    public static boolean isTrue(String str) {
        if ( str != null ) {
        } else {
            return false;
        }
        // Surrounding whitespace is ignored and case does not matter, so " TRUE " and "On" are
        // true. Null and any other word are false.
        String param = str.trim();

        for ( int i = 0, len = TRUE_VALUES.length; i < len; i++ ) {
            if ( TRUE_VALUES[i].equalsIgnoreCase(param) ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Check the given value is one of predefined integral keywords.
     */
    public static int isPredefinedIntegralKeywords(String param) {
        if ( param != null ) {
        } else {
            return -1;
        }

        // Interned and then compared by identity, so the match is exact and case-sensitive, unlike
        // `isKeyInfoType` and `isUsage`.
        String value = param.trim().intern();
        // Returns the index of the matching keyword in `IntegralElementSelector.KEYWORDS`, or -1.
        for ( int i = 0, len = IntegralElementSelector.KEYWORDS.length; i < len; i++ ) {
            if ( IntegralElementSelector.KEYWORDS[i] ==  value ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Same identity match as `isPredefinedIntegralKeywords`, against
     * `ConfidentialElementSelector.KEYWORDS`; returns the index or -1.
     */
    public static int isPredefinedConfidentialKeywords(String param) {
        if ( param != null ) {
        } else {
            return -1;
        }

        String value = param.trim().intern();
        for ( int i = 0, len = ConfidentialElementSelector.KEYWORDS.length; i < len; i++ ) {
            if ( ConfidentialElementSelector.KEYWORDS[i] == value ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Check the specified string value is the URI that declares WSS predefined SecretKey algorithm.
     */
    public static boolean isSecretKeyAlgorithm(String param) {
        if ( param != null ) {
        } else {
            return false;
        }

        // Trimming and interning let the identity test below match the interned literals, so only
        // exact URIs in the same case succeed.
        String value = param.trim().intern();
        for ( int i = 0, len = SECRETKEY_ALGORITHMS.length; i < len; i++ ) {
            if ( SECRETKEY_ALGORITHMS[i] == value ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Check the specified string value is KeyInfo type identifier.
     */
    public static int isKeyInfoType(String param) {
        if ( param != null ) {
        } else {
            return -1;
        }

        // Case-insensitive after trimming, so " keyname " yields 1.
        String value = param.trim();
        for ( int i = 0, len = KEYINFO_TYPES.length; i < len; i++ ) {
            if ( KEYINFO_TYPES[i].equalsIgnoreCase(value) ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Check the specified string value is one of predefined Timestamp keywords.
     */
    public static int isPredefinedTimestampKeywords(String param) {
        if ( param != null ) {
        } else {
            return -1;
        }

        // Identity match after interning, against `TimestampElementSelector.KEYWORDS`; returns the
        // index or -1.
        String value = param.trim().intern();
        for ( int i = 0, len = TimestampElementSelector.KEYWORDS.length; i < len; i++ ) {
            if ( TimestampElementSelector.KEYWORDS[i] == value ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Check the specified string value is one of usage identifier.
     * @return if the given value is an usage identifier, return an integer value identifing usage:
     *  <br>    0:required
     *  <br>    1:optional
     *  <br>    2:rejected
     *  <br>    3:observed
     *  <br>    4:ignored
     *  <br>   -1:other
     */
    public static int isUsage(String param) {
        if ( param != null ) {
        } else {
            return -1;
        }

        // Case-insensitive after trimming, so "Optional" yields 1, equal to `USAGE_OPTIONAL`.
        String value = param.trim();
        for ( int i = 0, len = USAGE_VALUES.length; i < len; i++ ) {
            if ( USAGE_VALUES[i].equalsIgnoreCase(value) ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Invoke String#trim(), returning null for a null value.
     */
    public static String trim(String value) {
        String param = null;
        if ( value != null ) {
            param = value.trim();
        }
        return param;
    }


    /**
     * Copy all elements from soruce Hashtable to target one.
     */
    public static void copyHashtable(Hashtable source, Hashtable target) {
        // Does nothing for a null or empty source or a null target.
        if ( source != null && target != null && source.size() > 0 ) {
        } else {
            return ;
        }

        for ( Enumeration e = source.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = source.get(key);
            // Entries already in `target` under the same key are overwritten. Keys and values are
            // shared references, not copies.
            target.put(key, value);
        }
    }


}
