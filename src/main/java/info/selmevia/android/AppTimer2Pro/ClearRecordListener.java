/*
 * Debug click handler bound to a DBActivity that empties the category table through a fresh
 * CategoryDbHelper, then calls showRecords.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

/**
 * btnClear: deletes every category, then redraws the list.
 */
final class ClearRecordListener implements View.OnClickListener
{
    final DBActivity activity;

    ClearRecordListener(DBActivity a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        new CategoryDbHelper(activity.context).deleteAll();
        activity.showRecords();
    }
}
