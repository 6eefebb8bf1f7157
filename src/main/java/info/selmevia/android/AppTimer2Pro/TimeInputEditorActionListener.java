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
    private final int position;
    private final Dialog dialog;
    private final EditText editText;
    private final Button button;
    private final SeekBar seekBar;

    TimeInputEditorActionListener(AppTimerActivity appTimerActivity, int p, Dialog d, EditText e, Button b, SeekBar s) {
        activity = appTimerActivity;
        position = p;
        dialog = d;
        editText = e;
        button = b;
        seekBar = s;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL)
            return true;

        AppTimerActivity.applyNumberInput(activity, position, dialog, editText, editText, seekBar);

        return true;
    }
}
