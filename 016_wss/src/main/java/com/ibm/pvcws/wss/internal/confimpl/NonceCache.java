package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.util.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This class manages a cache for previously used nonces.  The cache tables are
 * rotated every 'timeout' seconds.
 *
 */ 
class NonceCache {
	private static final String clsName = NonceCache.class.getName();
	private final Timer _timer;
	/**
	 * The tables are three generations of seen nonces. The timer shifts them one step per
	 * interval, and a hit in an older table moves the entry back to the active one.
	 */
	private Vector _1stTable, _2ndTable, _3rdTable;
	private int _minSize;
	private boolean _wipeCache;

	//===================================
	//  constructor
	//===================================
	/**
	 * Constructor creates a cache.  
	 * 
	 * @param minSize	Minimum number of nonces in the cache. 
	 * @param interval	Cleanup interval in seconds. 
	 * @param wipeCache	Value to decide cleanup policy. 
	 */
	protected NonceCache(int minSize, int interval, boolean wipeCache) {
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("> NonceCache(");
			sb.append("int size[").append(minSize).append("],");
			sb.append("int timeout[").append(interval).append("],");
			sb.append("boolean wipeCache[").append(wipeCache).append("])");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		_timer = new Timer(true); 
		_1stTable = new Vector(minSize);
		_2ndTable = new Vector(minSize);
		_3rdTable = new Vector(minSize);
		_minSize = minSize;
		_wipeCache = wipeCache;
		// The interval is given in seconds and Timer expects milliseconds, so 300 becomes 300000
		// for both the first delay and the period. An interval of 0 or less makes Timer throw
		// IllegalArgumentException. The int product overflows above 2147483 seconds.
		_timer.scheduleAtFixedRate(new Alarm(this, this), interval*1000, interval*1000);
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< NonceCache(int, int, boolean)");
	}

	//===================================
	//  contains method
	//===================================
	/**
	 * Determines if an object is in the cache.  An object not yet in the cache
	 * is added to the active table.
	 *
	 * @param object	Object to be checked in cache.
	 * @return  boolean	True if object in cache; otherwise, false.
	 */
	public synchronized boolean contains(Object object) {
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("> contains(");
			sb.append("Object key[").append(object).append("])");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		boolean cont = false;
		// This lookup also records: an unseen object is added, so asking twice returns false then
		// true. The lookups, moves and additions all run while holding the cache's monitor,
		// which mark also holds.
		if (_1stTable.contains(object)) {
			cont = true;
			if (Logger.isDebugLogged()) {
				StringBuffer sb = new StringBuffer("Found cached nonce corresponding to the key [");
				sb.append(object).append("] in the active table.");
				Logger.log((byte) 4, clsName, sb.toString());
			}
		}
		else if (_2ndTable.contains(object)) {
			cont = true;
			if (Logger.isDebugLogged()) {
				StringBuffer sb = new StringBuffer("Found cached nonce corresponding to the key [");
				sb.append(object).append("] in the secondary table.");
				Logger.log((byte) 4, clsName, sb.toString());
			}
			// The entry moves back into the active table so that it survives the next rotations.
			_2ndTable.removeElement(object);
			_1stTable.addElement(object);
		}
		else if (_3rdTable.contains(object)) {
			cont = true;
			if (Logger.isDebugLogged()) {
				StringBuffer sb = new StringBuffer("Found cached nonce corresponding to the key [");
				sb.append(object).append("] in the tertiary table.");
				Logger.log((byte) 4, clsName, sb.toString());
			}
			_3rdTable.removeElement(object);
			_1stTable.addElement(object);
		}
		else {
			cont = false;
			synchronized (_1stTable) {
				if (Logger.isDebugLogged()) {
					int size1, size2, size3;
					size1 = _1stTable.size();
					size2 = _2ndTable.size();
					size3 = _3rdTable.size();
					// The entry count is logged only when the total is a multiple of 100, for
					// example 100 or 200, to keep debug output small.
					if ((size1+size2+size3) % 100 == 0) {
						StringBuffer sb = new StringBuffer("Number of entries: ");
						sb.append(size1+size2+size3);
						Logger.log((byte) 4, clsName, sb.toString());
					}
				}
				_1stTable.addElement(object);
				if (Logger.isDebugLogged()) {
					StringBuffer sb = new StringBuffer("Created a new cache corresponding the key [");
					sb.append(object).append("] in the active table.");
					Logger.log((byte) 4, clsName, sb.toString());
				}
			}
		}
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("< contains(Object) returns boolean[");
			sb.append(cont).append("]");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		return cont;
  	}
	//===================================
	/**
	  * Rotates the cache tables: the active table becomes the secondary one,
	  * the secondary one moves to the tertiary one, and a new active table is created.
	  */
	private synchronized void mark() {
		/**
		 * Store elements of 2nd cache table
		 */
		if (!_wipeCache) {
			// Without wiping, the tertiary table keeps every entry it ever received. With wiping,
			// it is replaced each rotation, so an entry not seen again is dropped on the third
			// rotation after it was added.
			int size = _2ndTable.size();
			for (int i = 0; i < size; i++) {
				_3rdTable.addElement(_2ndTable.elementAt(i));
			}
		}
		else
			_3rdTable = _2ndTable;
		/**
		 * Rotate cache
		 */
		_2ndTable = _1stTable;
		// The new capacity is at least minSize, or the previous active size plus 100 when that
		// size is larger. For example, minSize 1000 with 200 entries gives 1000, and with 1500
		// entries gives 1600.
		_1stTable = new Vector((_minSize>_2ndTable.size()?_minSize:_2ndTable.size() + 100));
	}

	//===================================
	//  alarm method
	//===================================
	/**
	  * Rotates the cache tables by calling the mark() method.
	  */
	private void alarm() {
		long start = System.currentTimeMillis();
		mark();
		if (Logger.isDebugLogged()) {
			StringBuffer sb = new StringBuffer();
			sb.append(" Time elapsed cleaning cache: ");
			sb.append(System.currentTimeMillis() - start);
			sb.append(" milliseconds, ");
			sb.append("Primary cache size: ");
			sb.append(_1stTable.size());
			sb.append(", ");
			sb.append("Secondary cache size: ");
			sb.append(_2ndTable.size());
			sb.append(", ");
			sb.append("Tertiary cache size: ");
			sb.append(_3rdTable.size());
			Logger.log((byte) 4, clsName, sb.toString());
		}
	}
	//===================================
	/**
	  * TimerTask subclass that rotates NonceCache
	  * instances on a periodic basis (at a fixed rate).
	  */
	private static class Alarm extends TimerTask {
		//== Class Variables
		private NonceCache _cache;

		//===================================
		//  Timer constructor
		//===================================
		Alarm(NonceCache parent, NonceCache cache) {
			// Only the second argument is kept; it is the cache rotated on each tick.
			_cache = cache;
		}
		//================================
		//  run method 
		//================================
		/**
		 * This method is executed by the Timer Scheduler.
		 */
		 public void run() {
			// Runs on the Timer thread, at the same time as contains calls from request threads.
			_cache.alarm();
		 }
	}
}
