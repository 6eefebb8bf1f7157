/*
 * Dialog button handler that closes the dialog and opens this app's store listing through a
 * market-scheme view intent.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements
  DialogInterface.OnClickListener {
    final Activity activity;

    MarketLinkListener(Activity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
        		Uri.parse("market://details?id=info.selmevia.android.AppTimer2Pro"));
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // scheme.
        activity.startActivity(marketIntent);
    }
}
