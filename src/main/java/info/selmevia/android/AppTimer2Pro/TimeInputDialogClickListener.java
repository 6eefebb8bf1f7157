package info.selmevia.android.AppTimer2Pro;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * Keeps the dialog's widgets so the confirm button can apply the typed time.
 * TimeInputEditorActionListener runs the same applyNumberInput call from the keyboard.
 */
final class TimeInputDialogClickListener implements View.OnClickListener {
    final AppTimerActivity activity;
    private final int position;
    private final Dialog dialog;
    private final EditText editText;
    private final Button button;
    private final SeekBar seekBar;

    TimeInputDialogClickListener(AppTimerActivity appTimerActivity, int p, Dialog d, EditText e, Button b, SeekBar s) {
        activity = appTimerActivity;
        position = p;
        dialog = d;
        editText = e;
        button = b;
        seekBar = s;
    }

    @Override
    public final void onClick(View view) {
        // Passes editText for both text arguments.
        AppTimerActivity.applyNumberInput(activity, position, dialog, editText, editText, seekBar);
    }
}
