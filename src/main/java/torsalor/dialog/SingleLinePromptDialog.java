/*
 * The constructor does all the work and the object keeps no state. An EditText filled with
 * defaultValue becomes the dialog's view, and its text is read only when OK is tapped.
 */
package torsalor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

/**
 * Shows a one-line prompt at once. OK hands the text typed to the callback; Cancel closes it.
 */
public class SingleLinePromptDialog {

	public interface SingleLinePromptDialogCallback {
		public void run(String input);
	}

	public SingleLinePromptDialog(Context context, Drawable icon, String title, String message, String defaultValue, final SingleLinePromptDialogCallback callback) {
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setText(defaultValue);
		new AlertDialog.Builder(context)
			.setIcon(icon)
			.setTitle(title)
			.setMessage(message)
			.setView(input)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The text is read at click time, so it holds whatever was typed; an empty
					// field gives "". Cancel has a null listener, so it only dismisses and never
					// calls back.
					callback.run(input.getText().toString());
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
