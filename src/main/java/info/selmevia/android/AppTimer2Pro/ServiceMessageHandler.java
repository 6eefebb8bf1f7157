/*
 * Applies timer state to the overlay, switching on msg.what. Code 1 hides the overlay and stops
 * the alert sound, 2 carries a TimerState for one tick, 3 clears the timer text, 4 only hides the
 * overlay, and 5 adds a string to the timer list. Codes 1, 2 and 4 are the ones the foreground
 * monitor thread posts. For a tick, the handler first picks the counter and prefix to show from
 * resetMode and group membership. Then, unless silentMode is set, it tests the quotas, sets the
 * alert colour and sound, and redraws the text. All of this state lives in static fields of
 * AppTimerService.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ServiceMessageHandler extends Handler {

    // Restores the normal text color after an alert color was applied.
    private static void clearAlert() {
        // Acts only while alertColorShown is set, so normal ticks do not reapply the text colour
        // every second.
        if (AppTimerService.alertColorShown) {
            AppTimerService.updateTextColor();
            AppTimerService.alertColorShown = false;
        }    	
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        	case 1:	
                AppTimerService.hideOverlay();
                AppTimerService.stopAlertSound();
        		break;
        		
            case 2: {
                // Update OVERLAY TIMER
                if (AppTimerService.indicatorOn == false && AppTimerService.settingsScreenShown == false)
                    AppTimerService.timerLayout.setVisibility(View.GONE);

                // A null payload skips the whole tick, so the text, colour and sound stay as they
                // were.
                if (msg.obj != null) {
                    TimerState timerState = (TimerState) msg.obj;
                    
                    boolean overDailyLimit = false;
                    boolean overWeeklyLimit = false;
                    boolean overMonthlyLimit = false;
                    String limitLabel = "";
                    AppRecord appRecord = null;
                    
                    // CHECK & UPDATE TIMER VALUES
                    boolean isGroup = timerState.isInGroup();
                    
                    // Group totals are used only when a group record is loaded and the monitor
                    // thread flagged the state as in-group. Otherwise the app's own counters are
                    // used. Example: resetMode 1 in a group shows groupWeeklySeconds with the
                    // prefix "G" plus weekLabel.
                    if (AppTimerService.currentGroupRecord != null && isGroup) {
                    	switch (AppTimerService.resetMode) {
                    		case 0: {
                    			AppTimerService.currentTimerSeconds = AppTimerService.groupDailySeconds;
                    			AppTimerService.timerPrefix = "G" + AppTimerService.todayLabel;
                    			
                    		} break;
                    		
                    		case 1: {
                    			AppTimerService.currentTimerSeconds = AppTimerService.groupWeeklySeconds;
                    			AppTimerService.timerPrefix = "G" + AppTimerService.weekLabel;
                    		} break;

                    		case 2: {
                    			AppTimerService.currentTimerSeconds = AppTimerService.groupMonthlySeconds;
                    			AppTimerService.timerPrefix = "G" + AppTimerService.monthLabel;
                    		} break;

                    		
                    		// Any resetMode other than 0, 1 or 2 falls back to the daily group
                    		// total.
                    		default:
                    		{
                    			AppTimerService.currentTimerSeconds = AppTimerService.groupDailySeconds;
                    			AppTimerService.timerPrefix = "G" + AppTimerService.todayLabel;
                    		} break;
                    	}
                    	
                    } else {
                        AppTimerService.currentTimerSeconds = timerState.getDailySeconds();
                    	
                    	
                    	// This is the same selection for a single app, but the counters come from
                    	// the TimerState and the prefix has no "G".
                    	switch (AppTimerService.resetMode) {
                			case 0: {
                        		// DAILY
                        		AppTimerService.currentTimerSeconds = timerState.getDailySeconds();
                        		AppTimerService.timerPrefix = AppTimerService.todayLabel;
                    		} break;
                	
                			case 1: {
                				// WEEKLY
                				AppTimerService.currentTimerSeconds = timerState.getWeeklySeconds();
                				AppTimerService.timerPrefix = AppTimerService.weekLabel;
                				
                	    	} break;
                	    	
                	    	case 2: {
                	    		// MONTHLY
                	    		AppTimerService.currentTimerSeconds = timerState.getMonthlySeconds();
                	    		AppTimerService.timerPrefix = AppTimerService.monthLabel;
                	    	} break;
                	    	
                			default:
                			{
                        		// DAILY
                        		AppTimerService.currentTimerSeconds = timerState.getDailySeconds();
                        		AppTimerService.timerPrefix = AppTimerService.todayLabel;
                			}
                	     }
                    }
                    
                    
                    // CHECK LIMITS TO ALERT
                    if (AppTimerService.silentMode && !AppTimerActivity.resumed) {
                        // In silent mode the overlay stays hidden unless AppTimerActivity.resumed
                        // is set.
                        AppTimerService.timerLayout.setVisibility(View.GONE);
                        
                    } else {
                        AppTimerService.timerLayout.setVisibility(View.VISIBLE);
                    }
                        
                    // SOUND ALERT
                    if (!AppTimerService.silentMode) {
                        // In-group quotas come from currentAppRecord and are compared with the
                        // group totals, not with the app's own counters.
                        if (timerState.isInGroup()) {
                        	appRecord = AppTimerService.currentAppRecord;
                            
                            if (appRecord != null) {
                                // check monthly limit
                                if (appRecord.monthQuotaEnabled == 1 && appRecord.monthQuota != 0) {
                                    // Quotas are in minutes, so they are scaled by 60. The test is
                                    // strict, so a 30 minute quota trips at 1801 seconds, not at
                                    // 1800.
                                    if (AppTimerService.groupMonthlySeconds > appRecord.monthQuota * 60) {
                                    	overMonthlyLimit = true;
                                    	limitLabel = "OM";
                                    }
                                }

                                // check weekly limit
                                if (appRecord.weekQuotaEnabled == 1 && appRecord.weekQuota != 0) {
                                    if (AppTimerService.groupWeeklySeconds > appRecord.weekQuota * 60) {
                                    	overWeeklyLimit = true;
                                    	limitLabel = "OW";
                                    }
                                }
                                
                                // check daily limit
                                if (appRecord.dayQuotaEnabled == 1 && appRecord.dayQuota != 0) {
                                    // The checks run monthly, weekly, then daily, so when several
                                    // limits are passed the last one sets the label. With both
                                    // weekly and daily passed, the label is "OT", not "OW".
                                    if (AppTimerService.groupDailySeconds > appRecord.dayQuota * 60) {
                                    	overDailyLimit = true;
                                    	limitLabel = "OT";
                                    }
                                }
                            }

                        } else {
                            // A quota of zero, or an enabled flag other than 1, turns that check
                            // off.
                            appRecord = timerState.getAppRecord();
                            
                            if (appRecord != null) {
                                // check monthly limit
                                if (appRecord.monthQuotaEnabled == 1 && appRecord.monthQuota != 0) {
                                    if (timerState.getMonthlySeconds() > appRecord.monthQuota * 60) {
                                    	overMonthlyLimit = true;
                                    	limitLabel = "OM";
                                    }
                                }

                                // check weekly limit
                                if (appRecord.weekQuotaEnabled == 1 && appRecord.weekQuota != 0) {
                                    if (timerState.getWeeklySeconds() > appRecord.weekQuota * 60) {
                                    	overWeeklyLimit = true;
                                    	limitLabel = "OW";
                                    }
                                }

                                // check daily limit
                                if (appRecord.dayQuotaEnabled == 1 && appRecord.dayQuota != 0) {
                                    if (timerState.getDailySeconds() > appRecord.dayQuota * 60) {
                                    	overDailyLimit = true;
                                    	limitLabel = "OT";
                                    }
                                }
                            }
                        }

                        if (appRecord != null) {
                            // Only the text label is dropped here. The colour and the sound below
                            // still apply when a limit is passed.
                            if (appRecord.overtimePrefixEnabled == 0) limitLabel = ""; // alert is not enabled
                            
                            if (overDailyLimit || overWeeklyLimit || overMonthlyLimit) {
                                if (appRecord.color != null) {
                                    if (appRecord.color.contains("#")) {
                                        // Strips "#" and parses the rest as hex. For example,
                                        // "#FF3366" gives red 255, green 51 and blue 102. The
                                        // masks drop any alpha byte of an eight-digit colour, and
                                        // Color.rgb makes the result opaque.
                                        long colorLong = Long.parseLong(appRecord.color.replace("#", ""), 16);
                                        int color = (int) colorLong;

                                        int red = (color >> 16) & 0xff;
                                        int green = (color >> 8) & 0xff;
                                        int blue = (color >> 0) & 0xff;
                                        int rgb = Color.rgb(red, green, blue);
                                        
                                        AppTimerService.timerView.setTextColor(rgb);
                                        // Marking the colour as shown lets clearAlert restore the
                                        // normal colour once the app is back under its limits.
                                        AppTimerService.alertColorShown = true;
                                    } else {
                                    	// A colour string without "#" is not parsed, and the alert
                                    	// colour is cleared instead.
                                    	clearAlert();
                                    }
                                } else {
                                	clearAlert();
                                }
                                
                                // A missing or empty sound stops any alert already playing, so a
                                // record without a sound silences the previous one.
                                if (appRecord.soundUri == null || appRecord.soundUri.equals("")) {
                                    AppTimerService.stopAlertSound();
                                } else {
                                    AppTimerService.playAlertSound(appRecord.soundUri);
                                }
                                
                            } else {
                            	// With every limit still unpassed, the alert colour is dropped and
                            	// the sound is stopped.
                            	clearAlert();
                                AppTimerService.stopAlertSound();
                            }
                            
                        } else {
                        	// A null record skips every quota check, but the text is still redrawn
                        	// below.
                        	clearAlert();
                            AppTimerService.stopAlertSound();
                        }
                        
                        // Runs on every non-silent tick. limitLabel is empty when no limit was
                        // passed or the prefix is turned off.
                        AppTimerService.updateTimerText(AppTimerService.currentTimerSeconds, limitLabel, AppTimerService.timerPrefix);
                        
                    } else {
                        // stop the sound alert
                        AppTimerService.stopAlertSound();
                    }
                }
            
            } break;

        	case 3: 
        	{
        		// Resets the text to zero seconds with no label or prefix, then shows or hides the
        		// layout by indicatorOn alone.
        		AppTimerService.updateTimerText(0, "", "");
        		
        		if (AppTimerService.indicatorOn)
        			AppTimerService.timerLayout.setVisibility(View.VISIBLE);
        		else
            		AppTimerService.timerLayout.setVisibility(View.GONE);
        		
        	} break;
        	
        	case 4:
        	{
        		// Unlike code 1, this leaves the alert sound playing.
        		AppTimerService.hideOverlay();
        		
        	} break;
        	
        	case 5: {
                // The payload is cast to String, and a null payload is ignored.
                if (msg != null && msg.obj != null) {
                    String msg_obj = (String) msg.obj;
                    AppTimerService.addToTimerList(msg_obj);
                }
        	} break;
        }
    }
}
