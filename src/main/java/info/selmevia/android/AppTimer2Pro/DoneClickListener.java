/*
 * On Done, creates a new category when isExistingCategory is false, otherwise saves the existing
 * one. The activity is finished only after that create or save returns.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DoneClickListener implements View.OnClickListener
{
    final SelectAppForCat activity;

    DoneClickListener(SelectAppForCat a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        if (!activity.isExistingCategory)
            activity.createCategory();
        else
            activity.saveCategory();

        activity.finish();
    }
}
