/*
 * Click handler for an app-name label on AppDetailActivitiy that leaves the app for the system
 * settings screen of the package held in activity.packageName.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class AppNameClickListener implements View.OnClickListener {
    final AppDetailActivitiy activity;

    AppNameClickListener(AppDetailActivitiy activity) {
        this.activity = activity;
    }

    /** Opens the system app-info page of the package shown, as the service notification does. */
    public final void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts yields a "package:<name>" URI, the form this settings action reads the
        // target package from.
        intent.setData(Uri.fromParts("package", activity.packageName, null));
        activity.startActivity(intent);
    }
}
