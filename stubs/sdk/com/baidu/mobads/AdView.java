/*
 * Stand-in for the Baidu ad SDK's banner view (com.baidu.mobads.AdView), which cannot be had here
 * (see AdService). It shows the ad's title; a tap opens the ad's url and is reported to the
 * listener's onAdClick. setAppSid / setAppSec hold the banner credentials.
 */
package com.baidu.mobads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {

	static String appSid;
	static String appSec;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}

	AdView(final Context context, final JSONObject ad, final AdViewListener listener) {
		super(context);
		setText(ad.optString("title"));
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick(ad);
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url")))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
	}
}
