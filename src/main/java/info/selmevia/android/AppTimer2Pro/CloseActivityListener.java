/*
 * Closes SelectApp when clicked, without calling saveSelection first, unlike SaveAndCloseListener.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class CloseActivityListener implements View.OnClickListener
{
    final SelectApp activity;

    CloseActivityListener(SelectApp a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
