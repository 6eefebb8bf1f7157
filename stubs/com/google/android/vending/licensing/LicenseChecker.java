// Stand-in for Google Play licensing (LVL): always refuses; not the real library.
package com.google.android.vending.licensing;

import android.content.Context;

/** Never contacts a licence server, reads no key and never allows. */
public class LicenseChecker {
	/** Reason code given with every refusal (not licensed). */
	private static final int NOT_LICENSED = 0x0231;

	/**
	 * Ignores all arguments; the library rejects a malformed public key.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/** Answers dontAllow at once, on the calling thread. */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
