package info.selmevia.android.AppTimer2Pro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

final class DialogKeyListener implements OnKeyListener
{
	final AppTimerActivity	activity;
	
	private final Dialog	dialog;
	
	DialogKeyListener(AppTimerActivity activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	{
		// Back dismisses the dialog and clears locationPickerOpen. Returning false leaves the key
		// unconsumed for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dialog.dismiss();
			AppTimerService.locationPickerOpen = false;
		}
		
		return false;
	}
}
