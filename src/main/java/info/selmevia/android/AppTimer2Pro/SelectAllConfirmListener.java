/*
 * Confirmation handler for the select-all prompt on the SelectApp screen. It ignores whichButton,
 * so any button it is attached to selects every row.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class SelectAllConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SelectApp activity;
    SelectAllConfirmListener(SelectApp activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.selectAll();

    } // end of onClick
}
