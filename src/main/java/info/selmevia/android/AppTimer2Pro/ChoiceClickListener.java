package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ChoiceClickListener
  implements DialogInterface.OnClickListener
{
  final AlertListFragment fragment;
  
  ChoiceClickListener(AlertListFragment paramAlertListFragment)
  {
    this.fragment = paramAlertListFragment;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (((AlertDialog)paramDialogInterface).getListView().getCheckedItemPosition() == 0) {
      AlertListFragment.showSelectAppDialog(this.fragment);
    } else {
      AlertListFragment.showCreateCategoryDialog(this.fragment);
    }
  }
}
