package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

/**
 * Once a second, finds the foreground package, adds to its TimerState and posts the result to
 * uiHandler. It runs until timerRunning is false, overlayHidden is true, or the thread is
 * interrupted.
 */
final class ForegroundAppMonitorThread extends Thread {
    private final Context context;
    private String packageName;
    private TimerState timerState;
    private boolean screenBlocked = false;
    private boolean isTimed = false;
    private boolean wasTimed = false;
    private boolean isSystemUi = false;
    private boolean isMatched = false;
    private boolean checkPassed = false;
    
    
    ForegroundAppMonitorThread(Context actx) {
        this.context = actx;
    }

    @Override
    public final void run() {
        super.run();
        
        try {
            while (AppTimerService.timerRunning && !AppTimerService.overlayHidden) {
                // check for foreground package every 1 sec
                Thread.sleep(1000);

                if (AppTimerService.powerManager == null)
                    AppTimerService.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                // With the screen off or the indicator disabled, the tick is skipped. With the
                // keyguard locked or dreaming set, message 4 hides the overlay and the tick
                // is skipped.
                if (AppTimerService.powerManager.isScreenOn() && AppTimerService.indicatorOn) {
                    screenBlocked = AppTimerService.isKeyguardLocked();
                    
                    if (AppTimerService.dreaming)
                    	screenBlocked = true;

                    if (screenBlocked) {
                        Message msg = new Message();
                        msg.obj = context;
                        msg.what = 4;
                        AppTimerService.uiHandler.sendMessage(msg);
                    }
                } else {
                	screenBlocked = true;
                }

                if (!screenBlocked) {
                	// FOREGROUND PACKAGE IS DETECTED
                    packageName = AppTimerService.getForegroundPackage(context);
                    
                    isTimed = AppTimerService.isTimedPackage(packageName);
                    // Applies the same test to the previous package, not the current
                    // one.
                    wasTimed = AppTimerService.isTimedPackage(AppTimerService.lastForegroundPackage);
                    // While the system UI is in front, time goes to lastForegroundPackage, and
                    // lastForegroundPackage is left unchanged.
                    isSystemUi = (packageName.equals("com.android.systemui"));
                    isMatched = false;

                    // && binds tighter than ||, so this reads settingsScreenShown || isTimed ||
                    // (wasTimed && isSystemUi). When it is false, message 1 hides the overlay
                    // and stops the sound.
                    if (AppTimerService.settingsScreenShown || isTimed || wasTimed && isSystemUi) {
                        if (isSystemUi) packageName = AppTimerService.lastForegroundPackage;

                        timerState = AppTimerService.getTimerState(packageName);

                        // CHECK IF APPLICATION IS SET TO BE 'SHARE' TO GROUP
                        if (AppTimerService.isInGroup(packageName)) {
                            isMatched = true;

                            // set the entered in group to true
                            timerState.setInGroup(true);

                            // call 'selectGroup' only when its new package
                            if (!isSystemUi && !packageName.equals(AppTimerService.lastForegroundPackage)) {
                                AppTimerService.selectGroup(packageName, AppTimerService.lastForegroundPackage);
                            }
                        } else {
                            timerState.setInGroup(false);

                            if (!isSystemUi && !packageName.equals(AppTimerService.lastForegroundPackage)) {
                                // Moving to a new app outside any group clears currentSoundUri.
                                AppTimerService.currentSoundUri = "";
                            }
                        }

                        // check if day has passed
                        checkPassed = AppTimerService.checkSameDay(timerState);

                        // On a day change, the previous package's usage is saved before the reset.
                        // The state is then fetched again, so this tick does not add to the state
                        // held before the reset.
                        if (!checkPassed) {
                            // call usage one last time to save usage data
                            AppTimerService.saveUsageRecord(context, AppTimerService.lastForegroundPackage);

                            // reset time state
                            AppTimerService.resetStateCache();
                            timerState = AppTimerService.getTimerState(packageName);
                        }

                        // this app came to the foreground after a timed package, save that package's usage
                        if (wasTimed && packageName.contains("info.selmevia.android.AppTimer2")) {
                            AppTimerService.saveUsageRecord(context, AppTimerService.lastForegroundPackage);
                        }

                        // add elapsed seconds
                        timerState.addElapsedSeconds();

                        if (isMatched) {
                            AppTimerService.incrementGroupUsage();
                        }

                        // Message 2 carries the TimerState to ServiceMessageHandler for the limit
                        // checks and the display update.
                        Message msg = new Message();
                        msg.obj = timerState;
                        msg.what = 2;
                        AppTimerService.uiHandler.sendMessage(msg);
                  } else {
                        Message msg = new Message();
                        msg.obj = context;
                        msg.what = 1;
                        AppTimerService.uiHandler.sendMessage(msg);
                    }

                    // update the last foreground package only when last foreground package is different from package name
                    if (!isSystemUi && !packageName.equals(AppTimerService.lastForegroundPackage)) {
                        // execute is true exactly when the new package is timed.
                        boolean execute = isTimed == true;

                        // record a timeline event when switching to a timed package
                        if (execute) {
                            AppTimerService.saveTimelineEvent(context, packageName, AppTimerService.lastForegroundPackage, false, false, false, false);
                            AppTimerService.alertColorShown = true;
                        }

                        // save usage of the previous package when it was a timed one
                        if (!isSystemUi && wasTimed && !packageName.equals(AppTimerService.lastForegroundPackage))
                            AppTimerService.saveUsageRecord(context, AppTimerService.lastForegroundPackage);

                        // reassign last used package
                        AppTimerService.lastForegroundPackage = packageName;
                    }
                }
            }
        } catch (InterruptedException e) {
            // When threadStopping is set, only the cache is cleared. An unplanned interrupt, like
            // any other exception below, also flushes usage and saves the states before the thread
            // ends.
            Log.d("atm", "THREAD STOPPED (INT USER) ---------------------");

            if (AppTimerService.threadStopping) {
                AppTimerService.clearTimerCache();
            } else {
                e.printStackTrace();

                AppTimerService.clearTimerCache();
                AppTimerService.flushCurrentUsage();
                AppTimerService.saveTimerStates();
            }
        } catch (Exception e) {
            Log.d("atm", "THREAD STOPPED (EX) ---------------------");

            e.printStackTrace();
            AppTimerService.clearTimerCache();
            AppTimerService.flushCurrentUsage();
            AppTimerService.saveTimerStates();
        }        
    }
}
