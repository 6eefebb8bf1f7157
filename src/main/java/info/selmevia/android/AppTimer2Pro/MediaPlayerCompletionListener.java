/*
 * Once alarm playback ends, resets and releases the shared player and nulls its static reference.
 */
package info.selmevia.android.AppTimer2Pro;

import android.media.MediaPlayer;

final class MediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer player) {
        AppTimerService.alarmPlayer.reset();
        AppTimerService.alarmPlayer.release();
        AppTimerService.alarmPlayer = null;
    }
}
