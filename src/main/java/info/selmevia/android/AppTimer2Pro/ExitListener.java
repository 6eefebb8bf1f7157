/*
 * Dialog button handler that closes the license screen by finishing its activity.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class ExitListener implements
  DialogInterface.OnClickListener {
    final LicenseActivity activity;

    ExitListener(LicenseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
      activity.finish();
    }
}
