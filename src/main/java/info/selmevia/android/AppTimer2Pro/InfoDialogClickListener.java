/*
 * Keeps a context and fixed title and message strings, and builds a new AlertDialog on each click,
 * so every click shows its own dialog.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Shows an info dialog with the given title and message; OK only closes it.
 */
final class InfoDialogClickListener implements View.OnClickListener
{
	/**
	 * Used to build and show a dialog, so it needs to be a context that can host one, such as an
	 * Activity.
	 */
	final Context context;
	
	private final String title;
	
	private final String message;
	
	InfoDialogClickListener(Context context, String title, String message)
	{
		this.context = context;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public final void onClick(View v)
	{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(context.getString(R.string.ok), null)
			.show();
	}
}
