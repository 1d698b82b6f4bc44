/*
 * Cancels the dialog on a button press and starts nothing else.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
