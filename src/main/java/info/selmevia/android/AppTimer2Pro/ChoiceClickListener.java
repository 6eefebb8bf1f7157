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
      AlertListFragment.access$1800(this.fragment);
    } else {
      AlertListFragment.access$1500(this.fragment);
    }
  }
}
