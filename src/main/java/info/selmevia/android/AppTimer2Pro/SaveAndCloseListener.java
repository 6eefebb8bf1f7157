/*
 * Saves SelectApp's current selection with saveSelection, then finishes the activity; the save
 * completes before finish is called.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class SaveAndCloseListener implements View.OnClickListener
{
    final SelectApp activity;

    SaveAndCloseListener(SelectApp a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        activity.saveSelection();
        activity.finish();
    }
}
