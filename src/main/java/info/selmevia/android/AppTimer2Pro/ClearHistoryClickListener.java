/*
 * Opens the clear-history dialog when the history screen's button is pressed: a single-choice list
 * of retention options with OK and Cancel buttons, whose OK handler applies the checked option.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.view.View;

final class ClearHistoryClickListener implements View.OnClickListener 
{
    final UsageHistoryFragment owner;

    ClearHistoryClickListener(UsageHistoryFragment fragment) {
        this.owner = fragment;
    }

    public final void onClick(View v) {
      String title = owner.activity.getString(R.string.clear_history_dialog_title);
      String content = owner.activity.getString(R.string.clear_history_dialog_content);
      String btnOkStr = owner.activity.getString(R.string.ok);
      String btnCancelStr = owner.activity.getString(R.string.cancel);
      DialogInterface.OnClickListener okListener = new ClearHistoryOptionListener(owner);
      DialogInterface.OnClickListener cancelListener = new ClearHistoryCancelListener(owner);
      // The order of this array must match the checked positions that ClearHistoryOptionListener
      // maps to 7, 14 and 21 days and to clearing everything.
      String[] opts = owner.getResources().getStringArray(R.array.clear_history_option_array);
      
      AppUtils.showSingleChoiceDialog(owner.activity, title, btnOkStr, btnCancelStr, okListener, cancelListener, opts);
    }
}
