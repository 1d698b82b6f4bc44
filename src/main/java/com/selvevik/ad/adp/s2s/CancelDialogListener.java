/*
 * Closes the dialog on a button press by cancelling it, and does nothing else.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
