/*
 * Dialog button listener for SelectApp whose onClick does nothing. Pressing the button only lets
 * AlertDialog's standard handling close the dialog.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    final SelectApp activity;

    NoOpClickListener(SelectApp a)
    {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
