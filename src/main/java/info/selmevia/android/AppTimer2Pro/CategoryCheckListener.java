/*
 * Copies a user's check change into SelectAppForCat.checked at the row's position and refreshes
 * the title count. Changes caused by the adapter's own setChecked are skipped through the
 * updatingChecks flag.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class CategoryCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final CategoryAppAdapter adapter;
    private final int position;

    CategoryCheckListener(CategoryAppAdapter a, int p)
    {
        this.adapter = a;
        this.position = p;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (this.adapter.activity.updatingChecks)
            return;

        SelectAppForCat.checked[position] = isChecked;

        // The selection is saved by Done; only the count in the title changes here

        SelectAppForCat.updateTitle(adapter.activity);

    }
}
