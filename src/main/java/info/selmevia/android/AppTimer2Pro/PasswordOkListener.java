/*
 * Positive-button handler of the set-password dialog. When both fields are non-empty and equal, it
 * stores AppUtils.md5 of the text plus a fixed suffix in AppTimerService.encryptedPassword. It
 * then saves all protection preferences, redraws the fragment, hides the keyboard and shows a
 * confirmation toast. If either field is empty or they differ, nothing is stored and no message is
 * shown.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class PasswordOkListener implements DialogInterface.OnClickListener
{
    final ProtectionFragment fragment;
    private final EditText passwordField1;
    private final EditText passwordField2;

    PasswordOkListener(ProtectionFragment f, EditText passwordField1, EditText passwordField2)
    {
        fragment = f;
        this.passwordField1 = passwordField1;
        this.passwordField2 = passwordField2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String password1 = passwordField1.getText().toString();
        String password2 = passwordField2.getText().toString();
        if (!password1.equals("") && !password2.equals("") && password1.equals(password2))
        {
            AppTimerService.encryptedPassword = AppUtils.md5(password1 + "atm2_salt");

            // Must follow the assignment above, because savePreferences copies whatever the static
            // fields hold at the time of the call.
            ProtectionFragment.savePreferences(fragment);

            // Redrawing turns the red missing-password text into the password-set text now that
            // encryptedPassword is non-empty.
            fragment.refreshPasswordViews();

            // hide keyboard
            AppUtils.hideKeyboard(fragment.activity.getApplicationContext(), passwordField1);
            AppUtils.hideKeyboard(fragment.activity.getApplicationContext(), passwordField2);

            Toast.makeText(fragment.activity, fragment.activity.getString(R.string.change_password_ok), Toast.LENGTH_LONG).show();
        }
    }
}
