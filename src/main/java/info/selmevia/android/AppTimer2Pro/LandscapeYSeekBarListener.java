/*
 * Keeps the landscape Y offset in step with its seek bar: each progress change stores the value,
 * shows it in the label, saves preferences and relays out the overlay.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class LandscapeYSeekBarListener implements OnSeekBarChangeListener
{   
	final AppTimerActivity activity;
		
	LandscapeYSeekBarListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// This runs for programmatic setProgress calls as well as drags, so the reset button also
		// passes through here.
		AppTimerService.landscapeY = seekBar.getProgress();
		activity.landYLabel.setText(seekBar.getProgress() + "");
		activity.savePrefs();
		AppTimerService.updateOverlayLayout(activity.context);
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
