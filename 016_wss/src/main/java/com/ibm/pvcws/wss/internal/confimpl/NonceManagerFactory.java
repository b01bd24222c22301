package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;

/**
 * This class generates <cod>NonceManager</cod> instance.  Since only
 * one instance is allowed during JVM execution, this class manages
 * the <cod>NonceManager</cod> instance.
 *
 */ 
public class NonceManagerFactory {
	private static final String clsName = NonceManagerFactory.class.getName();
	/** Singleton <cod>NonceManager</cod> instance. */
	private static NonceManager _instance;
	/** Factory initialization indicator. */
	private static volatile boolean _initialized = false;


    //================================
    //== CONSTRUCTOR
    //================================
 	private NonceManagerFactory() {}

    //================================
    //== PUBLIC METHODS
    //================================
	/**
	 * Gets a <cod>NonceManager</cod> singleton instance. 
	 * 
	 * @return  NonceManager
	 */
	public static NonceManager getInstance() {
		NonceManager nm = null;
		// Returns null both before init and after init with the cache disabled. Only the first
		// case logs a message.
		if (!_initialized)
			Logger.log((byte) 1, clsName, WSSMessages.getString("453"));
		else
			nm = _instance;
		return nm;
	}

	/**
	 * Initializes this factory.  Once this class is initialized, initialization
	 * method does nothing at all.  This is to make this factory to manage a singleton 
	 * <cod>NonceManager</cod> instance.
	 * 
	 * @param useCache					Nonce cache indicator.
	 * @param cacheSize					Nonce cache size.
	 * @param cleanCacheInterval		Cache cleanup interval.
	 * @param nonceLength				Nonce length.
	 */
	public synchronized static void init(boolean useCache, int cacheSize, int cleanCacheInterval, int nonceLength) {
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("> init(");
			sb.append("boolean useCache[").append(useCache).append("],");
			sb.append("int cacheSize[").append(cacheSize).append("],");
			sb.append("int cacheTimeout[").append(cleanCacheInterval).append("],");
			sb.append("int nonceLength[").append(nonceLength).append("])");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		// Only the first call takes effect. Later calls with other settings are ignored, even if
		// the first call disabled the cache.
		if (!_initialized) {
			if (useCache)
				_instance = new NonceManagerImpl(cacheSize, cleanCacheInterval, nonceLength);
			else
				_instance = null;
			// The flag is set even when no manager is created, so a disabled cache cannot be
			// enabled later in the same JVM.
			_initialized = true;
		}
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< init(boolean, int, int, int)");
	}

	/**
	 * Returns a string representation of this factory.
	 *
	 * @return A new string representation of the object.
	 */ 
	public String toString() {
		return NonceManagerFactory.clsName;
	}
}
