/*
 * Dialog button handler on the license screen that closes the dialog and opens the system
 * uninstall prompt for this app's own package.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallListener implements
  DialogInterface.OnClickListener {
    final LicenseActivity activity;

    UninstallListener(LicenseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      Uri packageUri = Uri.parse("package:info.selmevia.android.AppTimer2Pro");
      Intent uninstallIntent =
          new Intent(Intent.ACTION_DELETE, packageUri);
      activity.startActivity(uninstallIntent);
    }
}
