// Stand-in for Google Play licensing (LVL): always refuses; not the real library.
package com.google.android.vending.licensing;

/** Receives the result of LicenseChecker.checkAccess. */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
