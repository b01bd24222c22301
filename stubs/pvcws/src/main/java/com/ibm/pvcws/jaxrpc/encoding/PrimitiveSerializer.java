// Stand-in for the host SOAP runtime's primitive value codec; Base64 is handed on to java.util.Base64.
package com.ibm.pvcws.jaxrpc.encoding;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

public class PrimitiveSerializer {

    private static final String HEX = "0123456789ABCDEF";

    public static byte[] encode_base64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /** Line breaks and other white space in the text are skipped. */
    public static byte[] decode_base64(byte[] data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** xsd:dateTime in UTC with milliseconds, e.g. 2006-01-31T12:00:00.000Z. */
    public static String date2Str(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    public static char int2Hex(int n) throws IOException {
        if (n < 0 || n > 15) {
            throw new IOException("Not a hex digit value: " + n);
        }
        return HEX.charAt(n);
    }

    public static int hex2Int(char c) throws IOException {
        int n = Character.digit(c, 16);
        if (n < 0) {
            throw new IOException("Not a hex digit: " + c);
        }
        return n;
    }
}
