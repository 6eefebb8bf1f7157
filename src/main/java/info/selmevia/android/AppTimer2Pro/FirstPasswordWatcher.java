/*
 * Re-validates the set-password dialog after every edit to the first password field. It calls
 * ProtectionFragment.checkPasswords, which updates the message line and enables OK only for a
 * valid match. SecondPasswordWatcher does the same for the other field, so editing either field
 * re-checks both. The other two TextWatcher callbacks are left empty because the check needs only
 * the finished text.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

final class FirstPasswordWatcher implements TextWatcher
{
    final ProtectionFragment fragment;
    private final TextView messageView;
    private final EditText passwordField1;
    private final EditText passwordField2;
    private final AlertDialog dialog;

    FirstPasswordWatcher(ProtectionFragment f, TextView messageView, EditText passwordField1, EditText passwordField2, AlertDialog dialog)
    {
        fragment = f;
        this.messageView = messageView;
        this.passwordField1 = passwordField1;
        this.passwordField2 = passwordField2;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // compare password 1 and password2
        ProtectionFragment.checkPasswords(messageView, passwordField1, passwordField2, dialog);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
