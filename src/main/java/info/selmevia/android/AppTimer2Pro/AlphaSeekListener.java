/*
 * Seek bar listener that writes the chosen overlay opacity into AppTimerService's static state,
 * shows it on the activity's label and saves preferences.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class AlphaSeekListener implements OnSeekBarChangeListener
{
	final AppTimerActivity activity;
		
	AlphaSeekListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Background alpha, 0 to 10; updateTextAlpha repaints the overlay background.
		AppTimerService.overlayAlpha = seekBar.getProgress();
		// Progress 7 shows "7/10".
		activity.alphaLevel.setText(seekBar.getProgress() + "/10");
		AppTimerService.updateTextAlpha();
		// Saved on every progress step, drags included, so the tracking callbacks below can stay
		// empty.
		activity.savePrefs();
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
