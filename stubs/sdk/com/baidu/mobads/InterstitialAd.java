/*
 * Stand-in for the Baidu ad SDK's interstitial (com.baidu.mobads.InterstitialAd), which cannot be
 * had here. It is compiled with the library and left out of the library jar, like AdService.
 *
 * loadAd() asks the Baidu ad server for an interstitial (see AdService.request) with the
 * credentials set through setAppSid / setAppSec, and calls onAdReady or onAdFailed from its own
 * thread. showAd(activity) shows the loaded ad in a dialog (onAdPresent); a tap on the ad opens its
 * url (onAdClick), and closing the dialog calls onAdDismissed.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class InterstitialAd {

	static String appSid;
	static String appSec;

	private InterstitialAdListener listener;
	private JSONObject ad;

	public static void setAppSid(Activity activity, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Activity activity, String sec) {
		appSec = sec;
	}

	public InterstitialAd(Activity activity) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Thread(new Runnable() {
			public void run() {
				try {
					ad = AdService.request(appSid, appSec, "interstitial");
					listener.onAdReady();
				} catch (Exception e) {
					listener.onAdFailed(String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	public void showAd(final Activity host) {
		if (ad == null) {
			return;
		}
		final Dialog dialog = new Dialog(host);
		TextView view = new TextView(host);
		view.setText(ad.optString("title"));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick(InterstitialAd.this);
				host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url"))));
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onAdDismissed();
			}
		});
		dialog.show();
		listener.onAdPresent();
	}
}
