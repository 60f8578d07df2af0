/*
 * Builds and shows alert dialogs in one call each, returning the shown dialog so the caller can
 * dismiss or keep it. Any listener passed in may be null, in which case the button or item only
 * closes the dialog.
 */
package gr.cyralix.ktel.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Info, list and yes/no dialogs.
 */
public class AndroidUtil {

	private AndroidUtil() {
	}

	public static AlertDialog showInfoDialog(Context context, String title, String message) {
		// With a null OK listener, pressing OK simply closes the dialog.
		return showInfoDialog(context, title, message, null);
	}

	public static AlertDialog showInfoDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener).show();
	}

	public static AlertDialog showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
		// Picking an item calls the listener with the item's index as its which argument, then the
		// dialog closes.
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/** The listener runs only on yes. */
	public static AlertDialog showYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener,
			String yes, String no) {
		// The no button gets no listener, so it only closes the dialog without telling the caller.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener)
				.setNegativeButton(no, null).show();
	}
}
