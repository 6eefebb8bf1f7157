/*
 * Shows an information dialog explaining the time and access figures when the history legend is
 * tapped.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.view.View;

final class LegendClickListener implements View.OnClickListener 
{
    final UsageHistoryFragment owner;

    LegendClickListener(UsageHistoryFragment fragment) {
    this.owner = fragment;
  }
  
    public final void onClick(View paramView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        AlertDialog alertDialog; 

        String title = owner.getString(R.string.time_access_title);
        String content = owner.getString(R.string.time_access_desc);

        // The dialog is not cancelable, so back presses and outside taps leave it open; only the
        // OK button closes it, through CancelDialogListener2.
        builder.setTitle(title)
               .setMessage(content)
               .setIcon(android.R.drawable.ic_dialog_info)
               .setCancelable(false)
               .setPositiveButton(owner.getString(R.string.ok), new CancelDialogListener2(owner));
    
        alertDialog = builder.create();

        alertDialog.show();
    
    }
}
