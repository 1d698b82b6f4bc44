/*
 * Runs when the user confirms the download dialog. It hands the URL to UpdateService as an APK
 * download and reports the click. If starting the service throws, it opens the URL with
 * ACTION_VIEW instead and still reports the click.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.util.L;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	
	/**
	 * Gives access to the adapter's context and to sendClick.
	 */
	private S2sEventListener owner;
	
	private String url;
	
	DownloadConfirmListener(S2sEventListener owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try { 
			Intent updateIntent = new Intent(owner.adapter.context, UpdateService.class);
			updateIntent.putExtra("mogo_title", "APK");
			updateIntent.putExtra("mogo_link", url);
			// This path sends isAduu=false, where the no-dialog path in downloadApp sends
			// aduuValidaction instead.
			updateIntent.putExtra("isAduu", false);
	   		owner.adapter.context.startService(updateIntent);
		 	owner.adapter.sendClick();
		} catch(Exception e) {
			L.e("AdsMOGO SDK", "adsmogo not UpdateService");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
	   		owner.adapter.context.startActivity(intent);
			owner.adapter.sendClick();
		}
	}
	
}
