// Stand-in for the host SOAP runtime's character helpers.
package com.ibm.pvcws.jaxp.util;

public class CharUtils {

    /** XML white space: space, tab, line feed, carriage return. */
    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }
}
