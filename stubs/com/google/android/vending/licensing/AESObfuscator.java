// Stand-in for Google Play licensing (LVL): always refuses; not the real library.
package com.google.android.vending.licensing;

/** Holds nothing: the stand-in stores no licence response to obfuscate. */
public class AESObfuscator {
	/**
	 * Derives no key from its arguments, unlike the library.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
