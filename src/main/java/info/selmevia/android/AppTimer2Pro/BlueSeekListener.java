/*
 * Seek bar listener for the blue bar of AppTimerActivity's colour dialog; it changes only the
 * label and preview, leaving AppTimerService untouched.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Tracks the blue channel of the overlay colour picker and repaints the preview from all three bars.
 */
final class BlueSeekListener implements OnSeekBarChangeListener
{
	final AppTimerActivity activity;
		
	BlueSeekListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Concatenating "" turns the int into text, e.g. 200 becomes "200".
		activity.blueValueLabel.setText(seekBar.getProgress() + "");
		// Alpha is fixed at 255, so the preview is always opaque; the saved colour is taken later
		// by ColorDismissListener.
		activity.colorPreview.setBackgroundColor(Color.argb(255, activity.redSeek.getProgress(), activity.greenSeek.getProgress(), activity.blueSeek.getProgress()));
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
