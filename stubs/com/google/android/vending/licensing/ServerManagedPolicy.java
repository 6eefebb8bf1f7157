// Stand-in for Google Play licensing (LVL): always refuses; not the real library.
package com.google.android.vending.licensing;

import android.content.Context;

/** Holds nothing: the stand-in LicenseChecker refuses whatever the policy. */
public class ServerManagedPolicy {
	/**
	 * Reads and stores no preferences, unlike the library.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
