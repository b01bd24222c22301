/*
 * Wraps an element chosen for encryption, recording what gets encrypted and, afterwards, the Id of
 * the EncryptedData that replaced it.
 */
package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxrpc.msg.Elem;

/**
 * This class is used for generation.
 */
public class EncElem	extends	Elem
{
	static String copyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n";
	}

	////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * constructor.
	 * @param type
	 * @param elem
	 */
	public EncElem(boolean type, Elem elem)
	{
		// Takes the name and parent of the wrapped element but none of its children; serialization
		// works from _elem.
		super(elem.qName, elem.parent);
		_type = type;
		_elem = elem;
	}

	/**
	 * True means only the children of _elem are encrypted; false means the whole element is.
	 */
	protected boolean _type;
	protected Elem _elem;
	protected String _uri;
}
