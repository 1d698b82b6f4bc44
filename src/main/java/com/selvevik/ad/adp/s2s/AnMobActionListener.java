/*
 * Carries out the actions an ad page asks for, such as downloading, launching apps, browsing,
 * dialing, mailing and texting, by building Android intents on the adapter's context. Handlers
 * report the click through the adapter's handleClick and, on their main paths, call the inherited
 * completeAction; several fall back to a plain view intent when the first intent fails. Downloads
 * may pass through a confirmation dialog whose buttons are ConfirmDownloadListener and
 * CancelDialogListener, and the inner browser path hands the adapter to AdWebView through
 * AdAdapterRegistry.
 */
package com.selvevik.ad.adp.s2s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cc.admore.mobile.ads.lite.SZEventListener;

import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.util.L;

final class AnMobActionListener extends SZEventListener {
	/**
	 * Package-level so ConfirmDownloadListener can reach the adapter's context and handleClick.
	 */
	final AnMobAPIAdapter adapter;

	public AnMobActionListener(AnMobAPIAdapter adapter, Context context,
			WebView webView) {
		super(context, webView);
		this.adapter = adapter;
	}

	@Override
	public final void downloadApp(final String url, String packageName,
			String className) {
		L.d("AdsMOGO SDK", "downloadApp:>" + url);
		if (TextUtils.isEmpty(url)) {
			L.e("AdsMOGO SDK", "downloadApp url is null");
			return;
		}
		// Reached only for a non-empty url; an empty one returns before any action is completed or
		// click reported.
		completeAction();
		// With the dialog on, the download and the click report wait for the OK button; cancelling
		// records nothing.
		if (adapter.adLayout.getDownloadIsShowDialog()) {
			String message = "";
			String cancelText = "";
			String title = "";
			String okText = "";
			// Country code cn, matched case-insensitively, picks the localized dialog text; any
			// other code gets English.
			if (adapter.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
				title = "提示";
				message = "确定要下载吗?";
				okText = "确认";
				cancelText = "取消";
			} else {
				title = "Message";
				message = "Are you sure you want to download?";
				okText = "OK";
				cancelText = "Cancel";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					adapter.context);
			builder
					.setMessage(message)
					.setTitle(title)
					.setPositiveButton(okText,
							new ConfirmDownloadListener(this, url))
					.setNegativeButton(cancelText, new CancelDialogListener());

			builder.create();
			builder.show();
		} else {
			// If the download service can't be started, the raw url is opened with a view intent
			// instead.
			try {
				Intent serviceIntent = new Intent(adapter.context,
						UpdateService.class);
				serviceIntent.putExtra("mogo_title", "APK");
				serviceIntent.putExtra("mogo_link", url);
				serviceIntent.putExtra("aduuValidaction", "3");
				adapter.context.startService(serviceIntent);
				adapter.handleClick();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "adsmogo not UpdateService");
				Intent browserIntent = new Intent();
				browserIntent.setAction("android.intent.action.VIEW");
				browserIntent.setData(Uri.parse(url));
				adapter.context.startActivity(browserIntent);
				adapter.handleClick();
			}
		}
	}

	@Override
	public final void launchApp(String packageName, String playStoreUrl) {
		L.d("AdsMOGO SDK", "launchApp:" + playStoreUrl);
		try {
			// The packageName argument is parsed as a URI and opened; if that throws, playStoreUrl
			// is opened instead, and completeAction runs only on the first path.
			Uri uri = Uri.parse(packageName);
			Intent launchIntent = new Intent("android.intent.action.VIEW",
					uri);
			adapter.context.startActivity(launchIntent);
			completeAction();
		} catch (Exception e) {
			try {
				Intent storeIntent = new Intent();
				storeIntent.setAction("android.intent.action.VIEW");
				storeIntent.setData(Uri.parse(playStoreUrl));
				adapter.context.startActivity(storeIntent);
			} catch (Exception e1) {
			}
		}
		// Runs on every path, even when both intents failed.
		adapter.handleClick();
	}

	@Override
	public final void launchWeiboApp(boolean isInstall, String weiboUrl) {
		L.d("AdsMOGO SDK", "launchWeiboApp");
		// When installed, only completeAction runs; otherwise the url is opened and any failure is
		// ignored.
		if (isInstall) {
			completeAction();
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(weiboUrl));
				adapter.context.startActivity(intent);
			} catch (Exception e) {
			}
		}
		adapter.handleClick();
	}

	@Override
	public final void makeCall(String sipNo) {
		L.d("AdsMOGO SDK", "makeCall");
		try {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call;
			// the new-task flag lets it start from a non-activity context.
			Intent intent = new Intent(
					"android.intent.action.DIAL",
					Uri.parse("tel:" + sipNo));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);
			adapter.handleClick();
			completeAction();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Can't call");
		}
	}

	@Override
	public final void openExternalBrowser(final String url) {
		L.d("AdsMOGO SDK", "openExternalBrowser:" + url);
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			adapter.context.startActivity(intent);
			// Click and completion are reported only after startActivity returns without throwing.
			adapter.handleClick();
			completeAction();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Cannot  openExternalBrowser");
		}
	}

	@Override
	public final void openInnerBrowser(String url) {
		L.d("AdsMOGO SDK", "openInnerBrowser");
		if (TextUtils.isEmpty(url)) {
			L.e("AdsMOGO SDK", "downloadApp url is null");
			return;
		}
		completeAction();
		AdAdapterRegistry.getInstance();
		// The string form of this listener keys the registry entry, and the same key travels in
		// the bundle so AdWebView can look the adapter up.
		String sendClickSingleton = toString();
		try {
			Intent webIntent = new Intent(adapter.context,
					AdWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", url);
			// Registered before the activity starts; on failure the entry is removed again so it
			// is not left behind.
			AdAdapterRegistry.getAdapterMap().put(sendClickSingleton, adapter);
			bundle.putString("sendClickSingleton", sendClickSingleton);
			webIntent.putExtras(bundle);
			adapter.context.startActivity(webIntent);
		} catch (Exception e) {
			AdAdapterRegistry.getAdapterMap().remove(sendClickSingleton);
			Intent browserIntent = new Intent();
			browserIntent.setAction("android.intent.action.VIEW");
			browserIntent.setData(Uri.parse(url));
			adapter.context.startActivity(browserIntent);
			// Only this fallback path reports the click; the AdWebView path does not call
			// handleClick here.
			adapter.handleClick();
		}
	}

	@Override
	public final void sendMail(String email, String subject, String body) {
		L.d("AdsMOGO SDK", "sendMail");
		try {
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped.
			String[] recipients = { email };
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			mailIntent.putExtra(Intent.EXTRA_TEXT, body);
			mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			mailIntent.setType("message/rfc822");
			adapter.context.startActivity(mailIntent);
			adapter.handleClick();
			completeAction();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Cannot  sendMail");
		}
	}

	@Override
	public final void sendSMS(String phoneNumber, String body) {
		L.d("AdsMOGO SDK", "sendSMS");
		try {
			// The smsto URI with the sms_body extra opens a messaging app with recipient and text
			// prefilled.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
					+ phoneNumber));
			smsIntent.putExtra("sms_body", body);
			adapter.context.startActivity(smsIntent);
			adapter.handleClick();
			completeAction();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Cannot send a message");
		}
	}
}
