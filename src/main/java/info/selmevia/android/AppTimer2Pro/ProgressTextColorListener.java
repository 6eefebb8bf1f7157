/*
 * Applies the text alpha seek bar. The label shows the step out of ten, in red at 5 or below and
 * in the activity's gray above that, and the index is then stored, applied and saved.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class ProgressTextColorListener implements OnSeekBarChangeListener
{
	final AppTimerActivity	activity;

	ProgressTextColorListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// For example, progress 3 shows "3/10" in red, while 7 shows "7/10" in gray.
		if (seekBar.getProgress() <= 5)
		{
			activity.textAlphaLabel.setTextColor(Color.RED);
		}
		else
		{
			activity.textAlphaLabel.setTextColor(activity.grayTextColor);
		}

		activity.textAlphaLabel.setText(seekBar.getProgress() + "/10");
		AppTimerService.textAlphaIndex = seekBar.getProgress();
		AppTimerService.updateTextAlpha();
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
