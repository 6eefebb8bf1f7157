/*
 * Applies the font chosen in a spinner: the selected item's text becomes the custom font name, the
 * typeface is set from that name and preferences are saved.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

final class ItemSelectedListener implements OnItemSelectedListener {  
	final AppTimerActivity	activity;
		
	ItemSelectedListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        AppTimerService.customFontName = parent.getItemAtPosition(pos).toString();                
        AppTimerService.setTypefaceByName(AppTimerService.customFontName);   
        activity.savePrefs();
    }
   
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
    } 	
}
