package info.selmevia.android.AppTimer2Pro;

import android.media.MediaPlayer;

final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Frees the player and drops the static reference. Returning true reports the error as
        // handled, so the completion listener does not run on the dropped player.
        player.reset();
        player.release();
        AppTimerService.alarmPlayer = null;
        return true;
    }
}
