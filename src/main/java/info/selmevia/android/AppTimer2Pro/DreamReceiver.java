/*
 * Turns dream broadcasts into screen broadcasts, so the screen-state handling lives in one
 * receiver.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the start of a daydream as screen off and its end as screen on, through ScreenReceiver,
 * which applies the same started and "exit" guard. AppTimerService.dreaming tells the monitor
 * thread that a dream is showing.
 */
public class DreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than DREAMING_STARTED, such as DREAMING_STOPPED, ends the dream and is
        // forwarded as screen on.
        boolean dreaming = "android.intent.action.DREAMING_STARTED".equals(intent.getAction());
        // The field is set before the forwarded call, so it already holds the new value while
        // ScreenReceiver runs.
        AppTimerService.dreaming = dreaming;
        new ScreenReceiver().onReceive(context,
                new Intent(dreaming ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
    }
}
