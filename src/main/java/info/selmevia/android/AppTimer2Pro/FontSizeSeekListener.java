/*
 * Applies the font-size bar live. Each progress change stores the size in the service's static
 * customFontSize, shows it in the value label, saves prefs and asks the overlay to lay out again.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class FontSizeSeekListener implements OnSeekBarChangeListener
{
	final AppTimerActivity activity;
		
	FontSizeSeekListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// updateOverlayLayout applies the font size while the custom size is on.
		AppTimerService.customFontSize = seekBar.getProgress();
		activity.customFontValue.setText(seekBar.getProgress() + "");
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
