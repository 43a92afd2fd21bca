/*
 * Loads a native library at class load and exposes one native lock check.
 */
package pa.slave.jni;

public class Paramset {
	static {
		// An unfound library makes class initialization fail.
		System.loadLibrary("Paramset");
	}

	public native boolean CheckLock(final String lockName);
}
