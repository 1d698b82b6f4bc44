/*
 * Carries out the actions that ad creatives ask for through the SZEventListener callbacks:
 * download, app launch, call, browser, mail and SMS. Each callback builds an Intent, starts it
 * with the adapter's context, and usually reports the click with adapter.sendClick and the
 * inherited completeAction. Failures are caught and logged, and some actions fall back to a plain
 * ACTION_VIEW of a URL. The listener shares its adapter with the download dialog's confirm
 * listener, and it registers that adapter for the in-app browser.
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

final class S2sEventListener extends SZEventListener{
	
	/**
	 * Gives access to the context, layout, config and click reporting.
	 */
	final AdS2sAdapter adapter;

	public S2sEventListener( AdS2sAdapter adapter, Context context, WebView adsmogoCoreJavascriptWebView) {
		super(context,adsmogoCoreJavascriptWebView);
		this.adapter = adapter;
	}


	@Override
	public final void downloadApp(String url, String clickapkType, String errorurl) {
		L.d("AdsMOGO SDK", "downloadApp:>" + url);
		// An empty URL is only logged. Nothing is started and no click is sent.
		if(TextUtils.isEmpty(url)) {
			L.e("AdsMOGO SDK", "downloadApp url is null");
		} else {
 			completeAction();
			// The layout decides whether the user must confirm first. In that case the click is
			// reported later, by DownloadConfirmListener.
			if(adapter.layout.getDownloadIsShowDialog()) {
				String contentStr = "Are you sure you want to download?";
				String title = "Message";
				String okLabel = "OK";
				String cancelLabel = "Cancel";
				// The dialog text is Chinese when the country code is "cn", in any letter case,
				// and English otherwise.
				if(adapter.configCenter.getCountryCode().equalsIgnoreCase("cn")){
					contentStr = "确定要下载吗?";
					title = "提示"; 
					okLabel = "确认";
					cancelLabel = "取消";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
				builder.setMessage(contentStr).setTitle(title)
					   .setPositiveButton(okLabel, new DownloadConfirmListener(this, url))
					   .setNegativeButton(cancelLabel, new DownloadCancelListener());
				builder.create();
				builder.show(); 
			} else {
				try { 
					Intent updateIntent = new Intent(adapter.context, UpdateService.class);
					updateIntent.putExtra("mogo_title", "APK");
					updateIntent.putExtra("mogo_link", url);
					updateIntent.putExtra("aduuValidaction", "3");
					adapter.context.startService(updateIntent); 
	 				adapter.sendClick();
				} catch(Exception e) {
					L.e("AdsMOGO SDK", "adsmogo not UpdateService");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					adapter.context.startActivity(intent);
					adapter.sendClick();
				}
			}
		}
	}
	
	@Override
	public final void launchApp(String uri, String backup) {
		L.d("AdsMOGO SDK", "launchApp:" + backup);
		try {
			Uri appUri = Uri.parse(uri);
			Intent launchIntent = new Intent(Intent.ACTION_VIEW,
				appUri);
			adapter.context.startActivity(launchIntent);
			completeAction();
		} catch (Exception e) {
			try {
				Intent backupIntent = new Intent();
				backupIntent.setAction(Intent.ACTION_VIEW);
				backupIntent.setData(Uri.parse(backup));
				adapter.context.startActivity(backupIntent);
			} catch (Exception e1) {
				L.e("AdsMOGO SDK", "Cannot launchApp");
				return;
			}
		}
		adapter.sendClick();
	}

	@Override
	public final void launchWeiboApp(boolean isInstall, String backup) {
		L.d("AdsMOGO SDK", "launchWeiboApp" );
		// When isInstall is true, only completeAction runs before the click. Otherwise the backup
		// URL is opened, and a failure there skips the click.
		if (isInstall) {
			completeAction();
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(backup));
				adapter.context.startActivity(intent);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "Cannot launchWeiboApp");
				return;
			}
		}
		adapter.sendClick();
	}
	
	@Override
	public final void makeCall(String phoneNumber) {
	    L.d("AdsMOGO SDK", "makeCall");
		try {
		    // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		    Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phoneNumber));
		    // NEW_TASK lets the activity start from a context that is not an Activity.
		    myIntentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    adapter.context.startActivity(myIntentDial);
		    adapter.sendClick();
	    	completeAction();
		}catch (Exception e) {
		    L.e("AdsMOGO SDK", "Can't call");
		}  
	}

	@Override
	public final void openExternalBrowser(String urlStr) {
		L.d("AdsMOGO SDK", "openExternalBrowser:" + urlStr);
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urlStr));
			adapter.context.startActivity(intent);
			adapter.sendClick();
			completeAction(); 
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Cannot  openExternalBrowser");
		}
	}

	@Override
	public final void openInnerBrowser(String urlStr) {
		L.d("AdsMOGO SDK", "openInnerBrowser");
		if (TextUtils.isEmpty(urlStr)) {
			L.e("AdsMOGO SDK", "openInnerBrowser url is null");
		} else {
			completeAction();
			AdAdapterRegistry.getInstance();
			// The listener's toString is the key that links the extras to the adapter registered
			// in AdAdapterRegistry's map. On success, this method sends no click itself.
			String singleton = this.toString();
			try {
				Intent intent = new Intent(adapter.context, AdWebView.class);
				Bundle extras = new Bundle();
				extras.putString("link", urlStr);
				AdAdapterRegistry.getAdapterMap().put(singleton,  adapter);
				extras.putString("sendClickSingleton", singleton);
				intent.putExtras(extras);
				adapter.context.startActivity(intent);
			} catch (Exception e) {
				// The registration is undone before falling back to an external ACTION_VIEW, and
				// that fallback reports the click.
				AdAdapterRegistry.getAdapterMap().remove(singleton);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlStr));
 				adapter.context.startActivity(intent);
				adapter.sendClick();
			}
		}
	}

	@Override
	public final void sendMail(String mailAddress, String subject, String text) {
 		L.d("AdsMOGO SDK", "sendMail");
		try {
       		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
       		// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped.
       		String[] tos={mailAddress};
       		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
       		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
       		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
       		// The message/rfc822 type limits the apps that offer to handle the intent to mail
       		// clients.
       		intent.setType("message/rfc822");
       		adapter.context.startActivity(intent);
    		adapter.sendClick();
    		completeAction();
		} catch (Exception e) {
    		L.e("AdsMOGO SDK", "Cannot  sendMail");
		}
	}

	@Override
	public final void sendSMS(String phoneNumber, String message) {
		L.d("AdsMOGO SDK", "sendSMS");
		try {
			// The smsto: URI sets the recipient, and sms_body fills in the message text.
			Intent intent= new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phoneNumber));  
			intent.putExtra("sms_body", message);
			adapter.context.startActivity(intent);
    		adapter.sendClick();
        	completeAction();
    	} catch (Exception e) {
    		L.e("AdsMOGO SDK", "Cannot send a message");
    	}
	}
	

}
