/*
 * Applies the typed time when the keyboard's done or enter action fires. It uses the same
 * AppTimerActivity.applyNumberInput call that the dialog's confirm button makes.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

final class TimeInputEditorActionListener implements TextView.OnEditorActionListener {
    final AppTimerActivity activity;
    private final int max;
    private final Dialog dialog;
    private final EditText editText;
    private final Button button;
    private final SeekBar seekBar;

    TimeInputEditorActionListener(AppTimerActivity appTimerActivity, int max, Dialog dialog, EditText editText, Button button, SeekBar seekBar) {
        activity = appTimerActivity;
        this.max = max;
        this.dialog = dialog;
        this.editText = editText;
        this.button = button;
        this.seekBar = seekBar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the enter key. Other actions are consumed without applying anything,
        // because both paths return true.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL)
            return true;

        AppTimerActivity.applyNumberInput(activity, max, dialog, editText, editText, seekBar);

        // Returning true marks the action as handled, so the editor does not run its default
        // handling afterwards.
        return true;
    }
}
