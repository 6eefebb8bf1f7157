/*
 * Handles the confirm click of a single-choice dialog and, from the checked row, opens either the
 * app picker or the category-creation dialog on the given AlertListFragment.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ChoiceClickListener
  implements DialogInterface.OnClickListener
{
  final AlertListFragment fragment;
  
  ChoiceClickListener(AlertListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Only row 0 opens the app picker; every other position, including -1 when no row is checked,
    // opens the category dialog.
    if (((AlertDialog)dialog).getListView().getCheckedItemPosition() == 0) {
      AlertListFragment.showSelectAppDialog(this.fragment);
    } else {
      AlertListFragment.showCreateCategoryDialog(this.fragment);
    }
  }
}
