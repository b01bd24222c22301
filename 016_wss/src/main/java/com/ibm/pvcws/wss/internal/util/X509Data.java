/*
 * Converts distinguished-name strings between two escaping styles, parsing each type=value pair
 * the same way in both directions. encodeDName writes each value with backslash escapes and joins
 * pairs with bare ',' or '+'. decodeDName writes each value double-quoted where needed and puts ",
 * " between pairs. For each pair, decodeAttributeType copies the type and '=' straight into the
 * output. decodeAttributeValue then unescapes the value into a scratch buffer that is cleared each
 * round, and encodeXS or encodeJ appends it.
 */
package com.ibm.pvcws.wss.internal.util;

public abstract class X509Data {


    static String copyright() {
        return "\n\n(C) Copyright Example Ltd. 2003, 2005.\n\n";
    }

    /**
     * Appends value with backslash escapes. A leading '#' and each of , + " \ < > ; get a
     * backslash. A control character up to 0x1f becomes a backslash and two lowercase hex digits.
     * A space becomes \20 only when it is the last character. For example a,b gives a\,b and a tab
     * (0x09) gives \09. An empty value appends nothing.
     */
    private static void encodeXS(StringBuffer buffer, StringBuffer value) {

        int length = value.length();
        if (length < 1) {
            return;
        }

        if (value.charAt(0) == '#') buffer.append('\\');

        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if (",+\"\\<>;".indexOf(ch) >= 0) {
                buffer.append('\\');
                buffer.append(ch);
            } else if (ch <= 0x1f) {
                buffer.append('\\');
                buffer.append("0123456789abcdef".charAt((ch >> 4) & 0xf));
                buffer.append("0123456789abcdef".charAt(ch & 0xf));
            } else if (ch == ' ') {
                if (i == length - 1) buffer.append("\\20");
                else buffer.append(ch);
            } else {
                buffer.append(ch);
            }
        }
    }

    /**
     * Wraps value in double quotes when it begins with '#' or a space, ends with a space, or holds
     * any of , = + < > # ; and otherwise appends it bare. Either way each backslash or double
     * quote inside gets a backslash before it, so a,b gives "a,b" and x"y gives x\"y unquoted.
     */
    private static void encodeJ(StringBuffer buffer, StringBuffer value) {

        int length = value.length();
        if (length < 1) {
            return;
        }

        boolean quoted = (value.charAt(0) == '#' || value.charAt(0) == ' ' ||
                value.charAt(length - 1) == ' ');
        if (!quoted) for (int i = 0; i < length; i++) {
            if (",=+<>#;".indexOf(value.charAt(i)) >= 0) {
                quoted = true;
                break;
            }
        }
        if (quoted) buffer.append('"');

        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '"') buffer.append('\\');
            buffer.append(ch);
        }
        if (quoted) buffer.append('"');
    }
    
    /**
     * Skips spaces from start, then copies everything up to the next '=' into buffer followed by
     * '='. Spaces just before the '=' are included. Returns the index just past that '='. When
     * only spaces or no '=' remain, it appends nothing and returns an index at or past the end,
     * which both callers treat as the end of the name.
     */
    private static int decodeAttributeType(StringBuffer buffer, String label, int start) {
        
        int length = label.length();
        int i = start;
        for (; i < length; i++) {
            char ch = label.charAt(i);
            if (ch == ' ') continue;
            break;
        }
        if (i >= length) return i;

        int j = i;
        for (; i < length; i++) {
            char ch = label.charAt(i);
            if (ch == '=') break;
        }
        if (i >= length) return i;

        buffer.append(label.substring(j, i));
        buffer.append('=');

        return i + 1;
    }
    
    /**
     * Reads one value from start into buffer, undoing escapes, and returns the index where the
     * caller should look for a separator. An opening double quote switches to quoted mode, where
     * commas and plus signs are kept as text.
     */
    private static int decodeAttributeValue(StringBuffer buffer, String label, int start) {

        int length = label.length();
        if (start >= length) return start;

        int i = start;
        boolean quoted = label.charAt(start) == '"';
        if (quoted) i++;

        for (; i < length; ) {
            char ch = label.charAt(i++);
            if (ch == '\\') {
                if (i >= length) {
                    buffer.append(ch);
                    continue;
                }
                // A backslash followed by a non-hex character yields that character alone, so \,
                // gives a comma.
                char c1 = label.charAt(i++);
                if ("0123456789abcdefABCDEF".indexOf(c1) < 0) {
                    buffer.append(c1);
                    continue;
                } 
                // A hex pair becomes one character: \2C gives 2<<4 plus 12, which is 44, a comma.
                // If the second digit is missing or not hex, the backslash and the digits are kept
                // literally.
                char c2 = (char) ("0123456789abcdef".indexOf(
                        Character.toLowerCase(c1)) << 4);
                if (i >= length) {
                    buffer.append('\\');
                    buffer.append(c1);
                    continue;
                }
                char c3 = label.charAt(i++);
                if ("0123456789abcdefABCDEF".indexOf(c3) < 0) {
                    buffer.append('\\');
                    buffer.append(c1);
                    buffer.append(c3);
                    continue;
                }
                c2 += "0123456789abcdef".indexOf(
                        Character.toLowerCase(c3));
                buffer.append(c2);
                continue;
            }
            if (quoted && ch == '"') {
                // getName() writes "CN=\"a,b\" + OU=x": spaces after the quote belong to the separator.
                while (i < length && label.charAt(i) == ' ') i++;
                break;
            }
            if (!quoted && ch == ' ') {
                // So do the spaces before '+' in "CN=a + OU=x"; they are not part of the value.
                int k = i;
                while (k < length && label.charAt(k) == ' ') k++;
                if (k < length && label.charAt(k) == '+') {
                    i = k;
                    break;
                }
            }
            if (!quoted && (ch == ',' || ch == '+')) {
                // Step back so the caller sees the separator and emits it itself.
                i--;
                break;
            }
            buffer.append(ch);
        }
        return i;
    }
    
    
    public static String encodeDName(String label) {
        int length = label.length();
        StringBuffer buffer = new StringBuffer(length * 2);
        StringBuffer value = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            // decode at
            int j = decodeAttributeType(buffer, label, i);
            // A type with nothing after its '=', as in a trailing CN=, stays in the output with an
            // empty value.
            if (j >= length) break;
            
            // decode av
            value.setLength(0);
            i = decodeAttributeValue(value, label, j);
            
            // encode XS
            encodeXS(buffer, value);
            
            if (i < length) {
                char ch = label.charAt(i);
                // Only the separator itself is copied, without spaces, so CN=a, OU=b becomes
                // CN=a,OU=b.
                if (ch == ',' || ch == '+') {
                    buffer.append(ch);
                    i++;
                }
            }
            
        }
        return new String(buffer);
    }
    
    public static String decodeDName(String label) {
        int length = label.length();
        StringBuffer buffer = new StringBuffer(length * 2);
        StringBuffer value = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            // decode at
            int j = decodeAttributeType(buffer, label, i);
            if (j >= length) break;
            
            // decode av
            value.setLength(0);
            i = decodeAttributeValue(value, label, j);
            
            // encode J
            encodeJ(buffer, value);
            
            if (i < length) {
                char ch = label.charAt(i);
                // A comma becomes comma plus space while a plus is copied bare, so CN=a,OU=b comes
                // out as CN=a, OU=b.
                if (ch == ',') {
                    buffer.append(',').append(' ');
                    i++;
                } else if (ch == '+') {
                    buffer.append(ch);
                    i++;
                }
            }
            
        }
        return new String(buffer);
    }
}
