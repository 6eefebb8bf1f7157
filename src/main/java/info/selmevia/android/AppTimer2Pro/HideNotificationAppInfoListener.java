/*
 * Implements both click interfaces, so one instance can serve as a dialog button and as a view
 * listener. Both paths end in the same settings intent.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens this app's details page in system settings, where its notification and autostart
 * settings are. Serves the notification dialogs' buttons and the Xiaomi/Huawei warning row.
 */
final class HideNotificationAppInfoListener implements DialogInterface.OnClickListener, View.OnClickListener
{
	final AppTimerActivity activity;
	
	HideNotificationAppInfoListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The dialog path passes a null view; the view overload never reads v.
		onClick((View) null);
	}
	
	@Override
	public final void onClick(View v)
	{
		// Same intent as the hidden notification's tap in AppTimerService.showNotification.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Uri.fromParts with the scheme "package" gives a package:name URI.
		// ACTION_APPLICATION_DETAILS_SETTINGS uses it to pick which app's page to open.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
