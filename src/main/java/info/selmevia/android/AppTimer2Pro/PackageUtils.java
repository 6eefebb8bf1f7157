/*
 * Static forwarding layer. Each method passes its arguments unchanged to an AppUtils method and
 * returns its result, so changes in behaviour belong in AppUtils.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Date;

/**
 * Older names of AppUtils members, kept for their callers.
 */
public final class PackageUtils
{
	/**
	 * Private constructor, so no instance can be made.
	 */
	private PackageUtils() {
	}

	public static String formatDate(Date date) {
		return AppUtils.formatDate(date);
	}

	public static float dpToPx(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return AppUtils.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return AppUtils.getScreenHeight(context);
	}

	// Large screen layout, as AppUtils.isTablet.
	public static boolean isFullHdScreen(Context context) {
		return AppUtils.isTablet(context);
	}

	/**
	 * Arguments keep AppUtils.showConfirmDialog's order, with the yes listener before the no
	 * listener.
	 */
	public static void showTwoButtonDialog(Context context, String title, String message,
			String yesText, String noText, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		AppUtils.showConfirmDialog(context, title, message, yesText, noText, yesListener, noListener);
	}
}
