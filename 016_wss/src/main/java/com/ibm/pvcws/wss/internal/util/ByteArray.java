/*
 * Wraps a byte array so it can serve as a hash key compared by content. hashCode folds the bytes
 * as h = 31*h + b and caches the result, and setArray clears that cache.
 */
package com.ibm.pvcws.wss.internal.util;

public class ByteArray
{
	private byte[] _byteArray;
	private int hash = 0;

	public ByteArray(byte[] byteArray)
	{
		_byteArray = byteArray;
	}

	public byte[] getArray()
	{
		return _byteArray;
	}

	public void setArray(byte[] array)
	{
		hash = 0;

		_byteArray = array;
	}

	public boolean equals(Object object)
	{
		ByteArray another = (ByteArray)object;

		return WSSUtils.equals(_byteArray, another.getArray());
	}

	public int hashCode() {
		int h = hash;
		if (h == 0) {
			int len = _byteArray.length;
            for (int i = 0; i < len; i++) {
				h = 31*h + _byteArray[i];
			}
			hash = h;
		}
		return h;
	}

}
