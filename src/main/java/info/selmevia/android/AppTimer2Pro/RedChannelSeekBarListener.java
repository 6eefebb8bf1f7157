/*
 * Handles the red slider of the color picker. Each change stores the value in activity.red, shows
 * it as a number and repaints the preview from all three sliders. The green and blue listeners do
 * the same for their channels.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

final class RedChannelSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AlertProfileActivity activity;
    private final TextView valueView;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    private final TextView previewView;

    RedChannelSeekBarListener(AlertProfileActivity activity_, TextView valueView_, SeekBar redBar_, SeekBar greenBar_, SeekBar blueBar_, TextView previewView_) {
        activity = activity_;
        valueView = valueView_;
        redBar = redBar_;
        greenBar = greenBar_;
        blueBar = blueBar_;
        previewView = previewView_;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.red = seekBar.getProgress();
        valueView.setText(Integer.toString(seekBar.getProgress()));
        // The preview takes every channel from the bars with alpha 255, so red 255, green 0, blue
        // 0 gives opaque 0xFFFF0000.
        int color = Color.argb(255, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
        previewView.setBackgroundColor(color);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
