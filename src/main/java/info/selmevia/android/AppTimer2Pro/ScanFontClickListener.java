/*
 * Rescan button of the font settings. It rebuilds the font spinner's adapter through the activity,
 * then selects AppTimerService.customFontName again.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.ArrayAdapter;
import android.view.View;
import android.view.View.OnClickListener;

final class ScanFontClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
		
	ScanFontClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{              
		// The font list is built again from the font folders and the saved font is selected again.
		activity.setupFontSpinner();
		int index = ((ArrayAdapter) activity.customFontSpinner.getAdapter()).getPosition(AppTimerService.customFontName);
		// getPosition returns -1 when the saved font is no longer in the list; the first entry is
		// selected instead.
		activity.customFontSpinner.setSelection(index == -1 ? 0 : index);
	}	
}
