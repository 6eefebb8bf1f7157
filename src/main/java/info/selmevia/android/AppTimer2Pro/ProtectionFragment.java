/*
 * Settings screen for password protection. onCreateView loads four protection values from the
 * default SharedPreferences into AppTimerService's static fields, wires each toggle and the
 * set-password button to its listener, and draws the views from those fields. The listeners write
 * back to the same static fields and call savePreferences, which stores all four together. The
 * updating flag is raised across view setup so the guarded listeners ignore events fired while
 * views are filled. The static helpers run the set-password dialog: showSetPasswordDialog wires
 * its fields and buttons, and checkPasswords validates the two entries.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class ProtectionFragment extends Fragment
{
    private View rootView;

    // /////////////////////////////////////////////////////////////////////////////////
    // /// Various UI variables are defined
    // /////////////////////////////////////////////////////////////////////////////////
    private Button setPasswordButton;
    private ToggleButton passwordProtectedToggle;
    private TextView protectionDescView;
    private ToggleButton protectSettingToggle;
    private ToggleButton statisticsToggle;
    private ToggleButton alertToggle;

    /**
     * True only while onCreateView builds the views. PasswordProtectedListener and
     * SetPasswordClickListener return early while it is set.
     */
    boolean updating = false;
    /**
     * Assigned from getActivity in onCreateView. The listeners and static helpers use it for
     * strings, inflation and context, so they need onCreateView to have run first.
     */
    FragmentActivity activity;

    /**
     * Default shared preferences, loaded lazily by onCreateView or savePreferences, whichever runs
     * first.
     */
    SharedPreferences prefs;

    /**
     * Reads a string preference, falling back to defaultValue. If the read throws, for example a
     * ClassCastException because the key holds another type, the default is committed over that
     * key so later reads succeed.
     */
    private String getStringPref(String tag, String defaultValue)
    {
        String prefValue;
        try
        {
            prefValue = prefs.getString(tag, defaultValue);
        }
        catch (Exception e)
        {
            prefValue = defaultValue;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(tag, prefValue);
            editor.commit();
        }

        return prefValue;
    }

    /**
     * Redraws every protection view from AppTimerService's static fields; call it after any of
     * them changes. The set-password button and the statistics and alert toggles are usable only
     * while protection is on. The description has three states: red for protection on with no
     * password, blue for protection on with a password, black for protection off.
     */
    final void refreshPasswordViews()
    {
        // When called from onCreateView, this can fire PasswordProtectedListener, which returns
        // early because updating is still true.
        passwordProtectedToggle.setChecked(AppTimerService.passwordProtected);
        setPasswordButton.setEnabled(AppTimerService.passwordProtected);
        if (AppTimerService.passwordProtected)
            setPasswordButton.setVisibility(View.VISIBLE);
        else
            setPasswordButton.setVisibility(View.GONE);

        if (AppTimerService.passwordProtected && (AppTimerService.encryptedPassword.equals("") || AppTimerService.encryptedPassword == null)) // password
        // not
        // set
        // properly
        {
            protectionDescView.setText(activity.getString(R.string.password_missing));
            protectionDescView.setTextColor(Color.RED);
        }
        else
        // password is set.
        if (AppTimerService.passwordProtected && !AppTimerService.encryptedPassword.equals(""))
        {
            protectionDescView.setText(activity.getString(R.string.current_session_end_after_screen_off));
            protectionDescView.setTextColor(Color.BLUE);
        }
        else
        // not password protected
        {
            protectionDescView.setText(activity.getString(R.string.password_protection_desc));
            protectionDescView.setTextColor(Color.BLACK);
        }

        // These setChecked calls fire the unguarded statistics and alert listeners whenever the
        // value changes, and each of those saves preferences.
        statisticsToggle.setChecked(AppTimerService.protectStatistics);
        statisticsToggle.setEnabled(AppTimerService.passwordProtected);
        alertToggle.setChecked(AppTimerService.protectAlert);
        alertToggle.setEnabled(AppTimerService.passwordProtected);
    }

    // compare password 1 and password 2, enabling OK only when they match
    static void checkPasswords(TextView messageView, EditText passwordField1, EditText passwordField2, AlertDialog dialog)
    {
        // The first matching branch wins: empty first field, empty second field, first field
        // shorter than 4, match, mismatch. Only a match of at least 4 characters enables OK. For
        // example, "abc"/"abc" shows the too-short message, "abcd"/"abce" the mismatch message,
        // and "abcd"/"abcd" the match message with OK enabled.
        String password1 = passwordField1.getText().toString();
        String password2 = passwordField2.getText().toString();
        if (password1.equals(""))
        {
            // An empty field clears the message instead of showing an error, so no warning appears
            // before both fields have input.
            messageView.setText("");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        else if (password2.equals(""))
        {
            messageView.setText("");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        else if (password1.length() < 4)
        {
            messageView.setText(R.string.password_too_short);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        else if (password1.equals(password2))
        {
            messageView.setText(R.string.password_match);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        else
        {
            messageView.setText(R.string.password_not_match);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Reads a boolean preference, falling back to defaultValue. If the read throws because the key
     * holds another type, the default is committed over that key.
     */
    private boolean getBooleanPref(String tag, boolean defaultValue)
    {
        boolean boolValue;
        try
        {
            boolValue = prefs.getBoolean(tag, defaultValue);
        }
        catch (Exception e)
        {
            boolValue = defaultValue;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(tag, boolValue);
            editor.commit();
        }

        return boolValue;
    }

    static void showSetPasswordDialog(ProtectionFragment fragment)
    {
        // Requires fragment.activity, so this works only after onCreateView has run.
        LayoutInflater inflater = fragment.activity.getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        builder.setTitle(R.string.enter_new_password);

        View setPasswordView = inflater.inflate(R.layout.set_password, null);
        builder.setView(setPasswordView);

        // The dialog is created before the watchers are built because they keep a reference to it
        // to toggle its OK button.
        final AlertDialog dialog = builder.create();

        final TextView messageView = (TextView) setPasswordView.findViewById(R.id.tvSetPasswordMessage);

        final EditText passwordField1 = (EditText) setPasswordView.findViewById(R.id.txtPassword1);
        final EditText passwordField2 = (EditText) setPasswordView.findViewById(R.id.txtPassword2);

        // Both fields get a watcher that runs the same checkPasswords, so the button state follows
        // whichever field was edited last.
        passwordField1.addTextChangedListener(new FirstPasswordWatcher(fragment, messageView, passwordField1, passwordField2, dialog));

        passwordField2.addTextChangedListener(new SecondPasswordWatcher(fragment, messageView, passwordField1, passwordField2, dialog));

        // Buttons are added to the created AlertDialog rather than the builder; OK goes to
        // PasswordOkListener and Cancel to CancelPasswordListener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.activity.getString(R.string.ok), new PasswordOkListener(fragment, passwordField1, passwordField2));

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.activity.getString(R.string.cancel), new CancelPasswordListener(fragment, passwordField1, passwordField2));

        dialog.setCancelable(true);
        // AlertDialog creates its buttons during show, so OK can only be disabled after this call.
        // It then stays disabled until checkPasswords sees a valid match.
        dialog.show();

        // hide the ok button by default when alert is showing
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Writes all four protection values in one synchronous commit, so saving one toggle also
     * rewrites the others from their current static values. It loads prefs itself when
     * onCreateView has not yet done so, but still needs fragment.activity.
     */
    static void savePreferences(ProtectionFragment fragment)
    {
        if (fragment.prefs == null)
            fragment.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.activity);

        SharedPreferences.Editor editor = fragment.prefs.edit();
        editor.putBoolean("bpasswordprotected", AppTimerService.passwordProtected);
        editor.putString("encryptedpasswordstring", AppTimerService.encryptedPassword);

        editor.putBoolean("bprotectstatistics", AppTimerService.protectStatistics);
        editor.putBoolean("bprotectalert", AppTimerService.protectAlert);
        editor.commit();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Raised first so that listener events fired by the setChecked calls during setup are
        // ignored by the guarded listeners.
        updating = true;
        activity = getActivity();
        rootView = inflater.inflate(R.layout.protection, container, false);

        setPasswordButton = (Button) rootView.findViewById(R.id.btnSetPassword);
        passwordProtectedToggle = (ToggleButton) rootView.findViewById(R.id.togglePasswordProtected);
        protectionDescView = (TextView) rootView.findViewById(R.id.tvProtectionDesc);
        setPasswordButton.setOnClickListener(new SetPasswordClickListener(this));

        passwordProtectedToggle.setOnCheckedChangeListener(new PasswordProtectedListener(this));

        protectSettingToggle = (ToggleButton) rootView.findViewById(R.id.toggleProtectSetting);
        // This toggle is always shown on and disabled; it has no listener and is never saved.
        protectSettingToggle.setChecked(true);
        protectSettingToggle.setEnabled(false);

        statisticsToggle = (ToggleButton) rootView.findViewById(R.id.toggleProtectStatistics);
        statisticsToggle.setOnCheckedChangeListener(new ProtectStatisticsListener(this));

        alertToggle = (ToggleButton) rootView.findViewById(R.id.toggleProtectAlert);
        alertToggle.setOnCheckedChangeListener(new ProtectAlertListener(this));

        // Use the holo toggle background on Android 4.4 or newer
        try
        {
            // Only devices on KITKAT or newer get the holo toggle background; an exception here is
            // printed and the default look is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                passwordProtectedToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
                statisticsToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
                protectSettingToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
                alertToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Each read uses the current static value as its default, so a missing key leaves
        // AppTimerService's value unchanged.
        AppTimerService.passwordProtected = getBooleanPref("bpasswordprotected", AppTimerService.passwordProtected);
        AppTimerService.encryptedPassword = getStringPref("encryptedpasswordstring", AppTimerService.encryptedPassword);

        AppTimerService.protectStatistics = getBooleanPref("bprotectstatistics", AppTimerService.protectStatistics);
        AppTimerService.protectAlert = getBooleanPref("bprotectalert", AppTimerService.protectAlert);

        // Runs while updating is still true, so the password toggle's listener ignores the change
        // this makes.
        refreshPasswordViews();

        updating = false;
        return rootView;
    }

}
