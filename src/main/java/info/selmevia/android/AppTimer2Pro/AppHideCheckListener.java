/*
 * Stores a user's change to a row's hide check box in SelectApp's shared checked array at that
 * row's position, then refreshes the activity title.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class AppHideCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final AppListAdapter adapter;
    private final int position;

    AppHideCheckListener(AppListAdapter a, int p)
    {
        this.adapter = a;
        this.position = p;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The adapter raises updatingChecks around its own setChecked call, so this return keeps a
        // rebind from being recorded as a user edit.
        if (this.adapter.activity.updatingChecks)
            return;

        SelectApp.checked[position] = isChecked;

        SelectApp.updateTitle(adapter.activity);
    }
}
