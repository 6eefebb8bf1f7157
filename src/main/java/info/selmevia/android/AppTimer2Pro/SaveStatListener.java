/*
 * saveTimerStates runs first, so showRecords reloads the list only after the counters have been
 * written.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

/**
 * btnSaveTodayStat: writes today's usage counters to the usage database, then redraws the list.
 */
final class SaveStatListener implements View.OnClickListener
{
    final DBActivity activity;

    SaveStatListener(DBActivity a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        AppTimerService.saveTimerStates();
        activity.showRecords();
    }
}
