/*
 * A TimerTask that logs the current failure count and asks the service to run the license check
 * again on the Timer's thread.
 */
package info.selmevia.android.AppTimer2Pro;

import android.util.Log;

import java.util.TimerTask;

final class DenyRetryTask extends TimerTask {
    final LicenseCallback owner;

    DenyRetryTask(LicenseCallback licenseCallback) {
        owner = licenseCallback;
    }

    @Override
    public final void run() {
        Log.d("atm2", "SCH RETRY->" + String.valueOf(AppTimerService.displayCounter));
        owner.service.checkLicense();
    }

}
