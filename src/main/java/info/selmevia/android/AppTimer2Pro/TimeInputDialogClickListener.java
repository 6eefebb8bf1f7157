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
    private final int max;
    private final Dialog dialog;
    private final EditText editText;
    private final Button button;
    private final SeekBar seekBar;

    TimeInputDialogClickListener(AppTimerActivity appTimerActivity, int max, Dialog dialog, EditText editText, Button button, SeekBar seekBar) {
        activity = appTimerActivity;
        this.max = max;
        this.dialog = dialog;
        this.editText = editText;
        this.button = button;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(View view) {
        // Passes editText for both text arguments.
        AppTimerActivity.applyNumberInput(activity, max, dialog, editText, editText, seekBar);
    }
}
