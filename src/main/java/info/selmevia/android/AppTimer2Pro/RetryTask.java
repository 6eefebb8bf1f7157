/*
 * A TimerTask that logs the failure count and calls checkLicense again on the Timer's thread after
 * an application error.
 */
package info.selmevia.android.AppTimer2Pro;

import android.util.Log;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
    final LicenseCallback owner;

    RetryTask(LicenseCallback licenseCallback) {
        owner = licenseCallback;
    }

    @Override
    public final void run() {
        Log.d("atm2", "RETRY->" + String.valueOf(AppTimerService.displayCounter));
        owner.service.checkLicense();
    }

}
