/*
 * Applies the custom height bar live. Every progress change stores the value in
 * AppTimerService.customHeightDp, shows it in the label, saves prefs and relayouts the overlay.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class HeightSeekListener implements OnSeekBarChangeListener
{
	final AppTimerActivity activity;
		
	HeightSeekListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Progress is stored as is, so the bar's range is the height range in dp. fromUser is
		// ignored, so changes made from code are saved too.
		AppTimerService.customHeightDp = seekBar.getProgress();
		activity.customHeightValue.setText(seekBar.getProgress() + "");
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
