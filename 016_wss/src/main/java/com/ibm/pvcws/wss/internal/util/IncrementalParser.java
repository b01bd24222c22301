package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;

import org.xml.sax.SAXException;

/**
 * Defines the interface for an incremental parser.
 */
public interface IncrementalParser {
    // constants
    public static final String INC_PARSE_NS_URI = "http:\\\\www.zurich.ibm.com\\IncParse";
    /**
     * These are compile-time constants, so classes using them hold a copy of the value; after
     * changing one, recompile every class that refers to it.
     */
    public static final String INC_PARSE_NS_PFX = "incParseNS";
    public static final String INC_PARSE_ELEM_TAG = "incParseDoc";
    
    /**
     * Creates a new Elem node from a document.
     * 
     * @param docBytes is the array of byte containing an XML document.
     * @param encName is the character encoding
     * @param parent the parent node
     * @return the new Elem node
     * @throws SAXException if the document cannot be parsed
     */
    public Elem parse(byte [] docBytes, String encName, Elem parent) throws SAXException; 
}
