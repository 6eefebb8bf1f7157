/*
 * Negative-button handler of the set-password dialog. It only hides the soft keyboard for both
 * password fields and leaves AppTimerService's password fields and the saved preferences
 * unchanged. AlertDialog's own button handling closes the dialog after this returns.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.EditText;

final class CancelPasswordListener implements DialogInterface.OnClickListener
{
    final ProtectionFragment fragment;
    private final EditText passwordField1;
    private final EditText passwordField2;

    CancelPasswordListener(ProtectionFragment fragment, EditText passwordField1, EditText passwordField2)
    {
        this.fragment = fragment;
        this.passwordField1 = passwordField1;
        this.passwordField2 = passwordField2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // hide keyboard
        AppUtils.hideKeyboard(fragment.activity.getApplicationContext(), passwordField1);
        AppUtils.hideKeyboard(fragment.activity.getApplicationContext(), passwordField2);
    }
}
