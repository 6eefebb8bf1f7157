/*
 * Stateless helpers grouped by concern: date text, external-storage paths, view styling and
 * keyboard, stream copying, package lookups, hashing, connectivity, screen metrics, the
 * usage-access check and AlertDialog builders. No helper keeps state between calls; each reads
 * only the Context, View or stream it is given. The three list-dialog variants all end in the
 * eight-argument showSingleChoiceDialog and differ only in which item starts checked.
 */
package info.selmevia.android.AppTimer2Pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, listeners and database helpers.
 */
public final class AppUtils
{
	/**
	 * Private so the class is never instantiated.
	 */
	private AppUtils() {
	}

	// "yyyy-MM-dd HH:mm:ss" in local time. The stored dates are compared as text, so every writer
	// and reader uses this. A new formatter per call, since several threads call it.
	public static String formatDate(Date date) {
		// Locale.US keeps the digits ASCII on every device locale, and the zero-padded fields make
		// "09" sort before "10" in text order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	// Backup folder on external storage, without a trailing slash.
	public static String getAppStoragePath() {
		// Built the same way as the folder in AlertDbHelper.backupToSdCard.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ AppTimerService.appTag;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Underlines the text so the label reads as tappable. The text colour is left as it is.
	public static void underline(TextView view) {
		// OR keeps every paint flag already set and adds only the underline bit.
		view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public static void setLinkStyle(TextView view) {
		// Currently the link style is the underline alone.
		underline(view);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A missing service or a null view makes the call do nothing.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// Copies every byte, then closes both streams.
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			// At most 8192 bytes per read; a 20000-byte file read in full chunks goes 8192, 8192,
			// 3616.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// Only count bytes are written, so the last, shorter chunk carries no leftover
				// bytes from the buffer.
				out.write(buffer, 0, count);
			}
		} finally {
			// The nested finally closes out even when in.close throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		try {
			// Flags 0 request only basic package info; a NameNotFoundException is the only way a
			// missing package is reported.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Lowercase hex MD5 of the UTF-8 text, or "" on failure.
	public static String md5(String text) {
		try {
			// MD5 always yields 16 bytes, giving 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints
				// "ff"; %02x pads 10 to "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the null check turns
		// into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// The app's label, or the package name when it is not installed.
	public static String getAppName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			// getApplicationInfo throws for an uninstalled package, which is what sends control to
			// the fallback.
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	// The app's icon, or null when it is not installed.
	public static Drawable getAppIcon(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationIcon(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// "#rrggbb", alpha dropped.
	public static String colorToHex(int color) {
		// Masking keeps the low 24 bits: 0xFF336699 gives "#336699", and 0x000000FF pads to
		// "#0000ff", always lowercase.
		return String.format("#%06x", color & 0xFFFFFF);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// Large or extra-large screen layout.
	public static boolean isTablet(Context context) {
		// The mask isolates the size bits; large and xlarge are the values at or above
		// SCREENLAYOUT_SIZE_LARGE.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// Width in px in the current orientation.
	public static int getScreenWidth(Context context) {
		// Reflects the current orientation, so width and height swap after rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float dpToPx(Context context, float dp) {
		// Multiplies by the display density: 16 dp at density 2.0 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	// Usage access (API 21 and up; callers check the version).
	@SuppressLint("NewApi")
	public static boolean hasUsageStatsPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Only MODE_ALLOWED counts; the default mode and every other mode return false.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	// A single-choice list; the OK listener reads getListView().getCheckedItemPosition().
	public static void showSingleChoiceDialog(Context context, String title, String okText,
			String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String[] items, int checkedItem) {
		// The item listener is null, so tapping an item only moves the check and leaves the dialog
		// open.
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, null)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	// Same with no item checked, so OK does nothing until one is picked.
	public static void showSingleChoiceDialog(Context context, String title, String okText,
			String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String[] items) {
		// -1 checks no item, so getCheckedItemPosition reports -1 until the user picks one.
		showSingleChoiceDialog(context, title, okText, cancelText, okListener, cancelListener,
				items, -1);
	}

	// A single-choice list with the first item checked.
	public static void showListDialog(Context context, String title, String okText,
			String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String[] items) {
		// Index 0 checks the first item, so OK always sees a valid position when items is
		// non-empty.
		showSingleChoiceDialog(context, title, okText, cancelText, okListener, cancelListener,
				items, 0);
	}

	public static void showMessageDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener) {
		// One button only; the dialog is shown immediately and the builder is not kept.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener).show();
	}

	public static void showConfirmDialog(Context context, String title, String message,
			String okText, String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}
}
