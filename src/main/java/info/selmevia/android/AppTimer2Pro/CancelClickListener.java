/*
 * Finishes the SelectAppForCat activity when clicked, without the create or save step that
 * DoneClickListener runs before finishing.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    final SelectAppForCat activity;

    CancelClickListener(SelectAppForCat a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
