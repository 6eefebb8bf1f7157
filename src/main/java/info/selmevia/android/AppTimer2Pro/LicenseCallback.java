/*
 * Receives results from the Play licensing checker. An allow resets displayCounter and marks the
 * session valid. An error or a denial either schedules another check or gives up, depending on the
 * counter. When it gives up, an error records its code and calls launchLicenseInfo, while a denial
 * calls launchLicenseError.
 */
package info.selmevia.android.AppTimer2Pro;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.Timer;

final class LicenseCallback implements LicenseCheckerCallback {
    final AppTimerService service;

    LicenseCallback(AppTimerService appTimerService) {
        service = appTimerService;
    }

    @Override
    public final void allow(int i) {
        AppTimerService.displayCounter = 0;
        Log.d("atm2", "OK->" + String.valueOf(i));
        AppTimerService.sessionValid = true;
    }

    @Override
    public final void applicationError(int i) {
        // Results that arrive while the overlay is hidden are dropped, and no retry is scheduled.
        if (AppTimerService.overlayHidden) return;

        // only failures while connected count towards the retry limit
        if (AppUtils.isNetworkConnected(AppTimerService.appContext)) AppTimerService.displayCounter++;
        Log.d("atm2", "RETRY->" + String.valueOf(i));

        // The test is strictly greater. With a limit of 3, connected failures 1 to 3 each retry
        // and the 4th gives up. Offline failures never raise the count, so those retries continue.
        if (AppTimerService.displayCounter > AppTimerService.defaultTextSize) {
            AppTimerService.licenseErrorCode = i;
            AppTimerService.sessionValid = false;

            service.launchLicenseInfo();
        } else {
            // Each retry gets a new Timer, stored in updateTimer, that fires once after
            // timerLimitMillis.
            service.updateTimer = new Timer();
            service.updateTimer.schedule(new RetryTask(this), AppTimerService.timerLimitMillis);
        }
    }

    @Override
    public final void dontAllow(int i) {
        if (AppTimerService.overlayHidden) return;

        if (AppUtils.isNetworkConnected(AppTimerService.appContext)) AppTimerService.displayCounter++;
        Log.d("atm2", "RETRY->" + String.valueOf(i));

        if (AppTimerService.displayCounter > AppTimerService.defaultTextSize) {
            AppTimerService.sessionValid = false;
            service.launchLicenseError();
        } else {
            service.updateTimer = new Timer();
            service.updateTimer.schedule(new DenyRetryTask(this), AppTimerService.timerLimitMillis);
        }
    }

}
