/*
 * Seek bar handler for the overlay's custom width. Each change stores the value in the service,
 * shows it as text, saves the settings and lays the overlay out again.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class WidthSeekListener implements OnSeekBarChangeListener
{
	final AppTimerActivity activity;
		
	WidthSeekListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// fromUser is not read, so a progress set from code is stored and saved as well.
		AppTimerService.customWidth = seekBar.getProgress();
		activity.customWidthValue.setText(seekBar.getProgress() + "");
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
