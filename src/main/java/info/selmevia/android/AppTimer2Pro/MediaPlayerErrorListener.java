package info.selmevia.android.AppTimer2Pro;

import android.media.MediaPlayer;

final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Drops the static reference. Returning false means the error is not reported as handled.
        AppTimerService.alarmPlayer = null;
        return false;
    }
}
