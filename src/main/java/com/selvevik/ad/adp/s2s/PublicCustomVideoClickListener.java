/*
 * While the video plays, any touch pauses it and opens the custom data link in the in-app browser
 * activity, registering the adapter under this listener's string so the activity can find it. If
 * starting that activity fails, the entry is removed, the link goes to the system view intent and
 * a click is counted.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;

final class PublicCustomVideoClickListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomVideoClickListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Touches while the video is not playing do nothing and are not consumed.
		if(adapter.videoView.isPlaying()){
			adapter.setVideoPaused(true);
			AdAdapterRegistry.getInstance();
			String sendClickSingleton = this.toString();
			try{
				AdAdapterRegistry.getAdapterMap().put(sendClickSingleton, adapter);
				Intent intent = new Intent(adapter.activity, AdWebView.class);
				Bundle extras = new Bundle();
				extras.putString("link", adapter.customData.link);
				extras.putString("sendClickSingleton", sendClickSingleton);
				intent.putExtras(extras);
				adapter.activity.startActivity(intent);
			}catch(Exception e){
				AdAdapterRegistry.getAdapterMap().remove(sendClickSingleton);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(adapter.customData.link));
				adapter.activity.startActivity(intent);
				adapter.sendClickCount();
			}
		}
		return false;
	}

}
