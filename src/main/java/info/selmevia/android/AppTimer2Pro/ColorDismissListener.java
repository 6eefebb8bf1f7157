/*
 * Dismiss listener of AppTimerActivity's colour dialog that copies the three seek bar values into
 * AppTimerService, paints the picker button, repaints the overlay text and saves preferences.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.graphics.Color;

final class ColorDismissListener implements DialogInterface.OnDismissListener
{
	final AppTimerActivity activity;
	
	ColorDismissListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Applies the colour on every dismissal, including back, as the alert profile's picker does.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		AppTimerService.customRed = activity.redSeek.getProgress();
		AppTimerService.customGreen = activity.greenSeek.getProgress();
		AppTimerService.customBlue = activity.blueSeek.getProgress();
		// The button shows the colour just stored, fully opaque.
		activity.pickColorButton.setBackgroundColor(Color.argb(255, AppTimerService.customRed, AppTimerService.customGreen, AppTimerService.customBlue));
		AppTimerService.updateTextColor();
		activity.savePrefs();
	}
}
