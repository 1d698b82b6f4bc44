/*
 * Dialog button handler that only cancels the dialog it belongs to; it touches no adapter state.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;

final class PublicCustomCancelListener implements DialogInterface.OnClickListener {

	PublicCustomCancelListener(){
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
