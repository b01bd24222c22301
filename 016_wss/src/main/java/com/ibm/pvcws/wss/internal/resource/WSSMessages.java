/*
 * Loads a localized message table once, when the class initializes. getLocalizedPropertiesFile
 * picks the most specific properties resource for the user.language and user.region system
 * properties, and loadMessages parses it with its own character-by-character reader into the
 * shared static Hashtable. The getString variants look a key up in that table and fall back to the
 * key itself, so callers get a string even with no resource. The fill-in variants then pass the
 * text through format, which replaces single-digit placeholders such as {0} with the string forms
 * of the arguments.
 */
package com.ibm.pvcws.wss.internal.resource;

public class WSSMessages
{
    /**
     * Stays null when no resource is found or reading it fails; every lookup then treats the key
     * as the message text.
     */
    private static java.util.Hashtable messages = null;

    static
    {
        // An IOException is swallowed, so a read failure leaves the table null rather than failing
        // class initialization.
        try 
        {
            java.io.InputStream stream = getLocalizedPropertiesFile("wctme-wss");
            if (stream != null)
                messages = loadMessages(stream);
        } 
        catch (java.io.IOException _ex) 
        {

        }
    }

    /**
     * Instances are created only inside getLocalizedPropertiesFile, to reach the class object.
     */
    private WSSMessages(){}

    public static String getString(String key) 
    {
        if (messages == null)
            return key;
        String msg = (String) messages.get(key);
        return msg == null ? key : msg;
    }

    public static String getString(String key, Object fillIn)
    {
        return getString(key, new Object[] { fillIn });
    }

    /**
     * Unlike the one-argument lookup, the text is always formatted, so a missing key such as "x
     * {0}" still has its placeholder filled.
     */
    public static String getString(String key, Object fillIns[])
    {
        String msg = key;
        if (messages != null)
        {
            msg = (String) messages.get(key);
            if (msg == null)
                msg = key;
        }
        return format(msg, fillIns);
    }

    private static String format(String msg, Object fillIns[])
    {
        StringBuffer buf = new StringBuffer();
        // Each argument is converted to text up front, with null shown as <null>; the array length
        // limits which placeholder digits are valid.
        String strs[] = new String[fillIns.length];
        for (int j = 0; j < strs.length; j++)
            strs[j] = fillIns[j] == null ? "<null>" : fillIns[j].toString();

        int sub = 0;
        // Each pass finds the next '{' at or after sub and copies the text before it into buf; sub
        // always marks the first character not yet copied.
        for (int i = msg.indexOf('{', sub); i >= 0; i = msg.indexOf('{', sub))
        {
            // A '{' without a backslash before it may start a placeholder; an escaped brace is
            // handled after this branch.
            if (i == 0 || msg.charAt(i - 1) != '\\')
            {
                // Fewer than three characters from the brace leave no room for a full {n}, so the
                // rest is copied verbatim and the next search, starting past the end, ends the
                // loop.
                if (i > msg.length() - 3)
                {
                    buf.append(msg.substring(sub, msg.length()));
                    sub = msg.length();
                    continue;
                }
                // Only a single decimal digit followed by '}' forms a placeholder, so {0} to {9}
                // are recognised and {10} stays plain text.
                byte ptr = (byte) Character.digit(msg.charAt(i + 1), 10);
                // Otherwise the brace is kept literally and scanning resumes just after it.
                if (ptr < 0 || msg.charAt(i + 2) != '}')
                {
                    buf.append(msg.substring(sub, i + 1));
                    sub = i + 1;
                } else
                {
                    buf.append(msg.substring(sub, i));
                    // Example: "Value {0} of {1}" with the one argument "a" becomes "Value a of
                    // <missing argument>".
                    if (ptr >= strs.length)
                        buf.append("<missing argument>");
                    else
                        buf.append(strs[ptr]);
                    sub = i + 3;
                }
                continue;
            } 
            // Escaped brace: the text before the backslash is copied, the backslash is dropped and
            // a literal '{' is written.
            if (i != 1)
                buf.append(msg.substring(sub, i - 1));
            buf.append('{');
            sub = i + 1;
        }

        // Copies whatever follows the last placeholder or brace.
        if (sub < msg.length())
            buf.append(msg.substring(sub, msg.length()));
        return buf.toString();
    }

    private static java.util.Hashtable loadMessages(java.io.InputStream stream)
        throws java.io.IOException
    {
        java.util.Hashtable props = new java.util.Hashtable();
        // result holds the current entry's key and value back to back; seperater is the index
        // where the value starts, and the buffer doubles whenever it fills.
        char result[] = new char[40];
        // status: 0 = plain text, 1 = after a backslash, 2 = reading unicode digits,
        // 3 = after an escaped CR, 4 = whitespace after a key, 5 = continued line
        int status = 0;
        int seperater = -1;
        int outChar = 0;
        int max = 4;
        int part = 0;
        // Stays 1 until a character is stored, so '#' or '!' after leading whitespace still starts
        // a comment line.
        int beginningOfLine = 1;
        int c;
        while ((c = stream.read()) != -1) 
        {
            if (part == result.length) 
            {
                char newResult[] = new char[result.length * 2];
                System.arraycopy(result, 0, newResult, 0, part);
                result = newResult;
            }
            // Inside a unicode escape, hex digits are shifted into outChar four bits at a time;
            // after the fourth digit the finished character is stored.
            if (status == 2)
            {
                int digit = Character.digit((char) c, 16);
                if (digit >= 0) 
                {
                    outChar = (outChar << 4) + digit;
                    if (--max > 0)
                        continue;
                }
                status = 0;
                result[part++] = (char) outChar;
                if (c != 10)
                    continue;
            }
            APPEND: 
            {
                if (status != 1) 
                {
                    LINE: 
                    {
                        switch (c) 
                        {
                            // The first unescaped '=' or ':' marks where the value begins and is
                            // not itself stored; later ones are ordinary value characters.
                            case 61:
                            case 58:
                                if (seperater == -1)
                                {
                                    seperater = part;
                                    continue;
                                }
                                break;

                            // '!' or '#' at the start of a line discards everything up to the next
                            // CR or LF.
                            case 33:
                            case 35:
                                if (beginningOfLine == 1) 
                                {                                    
                                    while ((c = stream.read()) != -1 && c != '\r' && c != '\n') ;
                                    continue;
                                }                                    
                                break;
                            // A backslash hands the next character to the escape handling below.
                            case 92:
                                status = 1;
                                continue;
                            // An LF right after an escaped CR completes a CRLF line continuation
                            // instead of ending the entry.
                            case 10:
                                if (status == 3)
                                {
                                    status = 5;
                                    continue;
                                }
                                break LINE;
                            case 13:
                                break LINE;
                        }
                        // Whitespace is dropped before the key, right after the separator and at
                        // the start of a continued line; whitespace ending a key with no separator
                        // yet sets status 4, so the next real character becomes the value start,
                        // as in "key value".
                        if (isWhitespace((char) c)) 
                        {
                            if (status == 3)
                                status = 5;
                            if (part == 0 || part == seperater || status == 5)
                                continue;
                            if (seperater == -1) 
                            {
                                status = 4;
                                continue;
                            }
                        }
                        // Any other character ends a continuation and is stored as it is.
                        if (status == 5 || status == 3)
                            status = 0;
                        break APPEND;
                    }
                    // end of line: store the finished pair
                    status = 0;
                    beginningOfLine = 1;
                    // Lines with no separator at all, such as a bare key, are discarded rather
                    // than stored with an empty value.
                    if (seperater >= 0)
                    {
                        String key = new String(result, 0, part);
                        // Example: "greeting = Hi there" stores key "greeting" with value "Hi
                        // there".
                        props.put(key.substring(0, seperater), key.substring(seperater));
                    }
                    seperater = -1;
                    part = 0;
                    continue;
                } 
                // After a backslash, a newline continues the line, a CR waits for an optional LF,
                // b f n r t become control characters, u starts a four-digit hex escape, and any
                // other character, including '=' or ':', is stored literally.
                status = 0;
                switch (c) 
                {
                    case 10: // '\n'
                        status = 5;
                        continue;
                    case 13: // '\r'
                        status = 3;
                        continue;
                    case 98: // '\b'
                        c = 8;
                        break;
                    case 102: // '\f'
                        c = 12;
                        break;
                    case 110: // '\n'
                        c = 10;
                        break;
                    case 114: // '\r'
                        c = 13;
                        break;
                    case 116: // '\t'
                        c = 9;
                        break;
                    case 117: // 'u'
                        status = 2;
                        max = 4;
                        outChar = 0;
                        continue;
                    default:
                        break;
                }
            }
            beginningOfLine = 0;
            if (status == 4) 
            {
                status = 0;
                seperater = part;
            }
            result[part++] = (char) c;
        }
        // Stores a final entry that has no trailing newline.
        if (seperater >= 0)
        {
            String key = new String(result, 0, part);
            props.put(key.substring(0, seperater), key.substring(seperater));
        }
        stream.close();
        return props;
    }

    private static boolean isWhitespace(char c)
    {
        // Treats ASCII controls 9 to 13 and 28 to 32 (space included) as whitespace, plus the
        // Unicode spaces U+2000 to U+200B, the line and paragraph separators and the ideographic
        // space.
        if (c >= 28 && c <= 32 || c >= 9 && c <= 13)
            return true;
        if (c < 0x2000)
            return false;
        return c <= 0x200b || c == 0x2028 || c == 0x2029 || c == 0x3000;
    }

    /**
     * Get a properties file for the language and region given by the system
     * properties, falling back to the language alone and then to the base file.
     *
     * @param name Basic name of file, without locale suffix and extension
     * @return an InputStream containing the contents of the properties file, or null
     *         if no file was found.
     */
    private static java.io.InputStream getLocalizedPropertiesFile(String name)
    {
        String language = System.getProperty("user.language");
        String country = System.getProperty("user.region");
        // Missing properties default to English and US, so with neither set the first resource
        // tried is name_en_US.properties.
        if (language == null)
            language = "en";
        if (country == null)
            country = "US";
        WSSMessages   msgs = new WSSMessages();
        Class bundleClass = msgs.getClass();

        // Names without a leading slash are resolved relative to this class's package; for
        // example, language fr and region CA try wctme-wss_fr_CA, then wctme-wss_fr, then
        // wctme-wss.
        java.io.InputStream stream = bundleClass.getResourceAsStream(name + "_" + language + "_" + country + ".properties");
        if (stream != null)
            return stream;
        stream = bundleClass.getResourceAsStream(name + "_" + language + ".properties");
        if (stream != null)
            return stream;
        stream = bundleClass.getResourceAsStream(name + ".properties");
        if (stream != null)
            return stream;
        else
            return null;
    }

}
