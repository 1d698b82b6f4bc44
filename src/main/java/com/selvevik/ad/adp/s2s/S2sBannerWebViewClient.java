/*
 * Watches the ad's WebView to decide when the ad counts as loaded and what happens on a tap.
 * Success is reported either when the page finishes or once the page's script has sent enough load
 * messages through special scheme URLs. After success, the impression URL is fetched on an
 * S2sLoadUrlThread. Other navigations are either blocked, checked against a touch area built from
 * the entity's cc insets, or passed to the adapter as clicks.
 */
package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;

final class S2sBannerWebViewClient extends WebViewClient {

	private AdS2sAdapter adapter;

	S2sBannerWebViewClient(AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// When adsmogoJsFlag is zero or less, the page finishing is itself the success signal.
		// Otherwise success waits for load messages in shouldOverrideUrlLoading.
		if(adapter.adsmogoJsFlag <= 0) {
			L.d("AdsMOGO SDK", "s2s succeed");
			adapter.notifyResult(true, view);
	 		if(adapter.s2sEntity.getImp_url() != null) {
				new S2sLoadUrlThread(adapter.s2sEntity.getImp_url()).start();
			}
		}
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String loadurl) {

		// URLs built from schemeHostFormat are messages from the ad's script, not real navigation.
		// The method returns true, so the WebView never loads them.
		if(loadurl.startsWith(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo"))){
			if(adapter.adsmogoJsFlag > 0) {
				if(loadurl.equals(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=load")) {
					adapter.pendingCount++;
					// adsmogoJsFlag is the number of load messages needed. With a value of 3,
					// success is reported on the third "?action=load" message.
					if(adapter.pendingCount >= adapter.adsmogoJsFlag) {
						L.d("AdsMOGO SDK", "s2s succeed");
						adapter.notifyResult(true, view);
				    	if(adapter.s2sEntity.getImp_url() != null) {
							new S2sLoadUrlThread(adapter.s2sEntity.getImp_url()).start();
						}
					}
				} else if(loadurl.equals(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=error")) {
					L.e("AdsMOGO SDK", "s2s img err");
					adapter.notifyResult(false, null);
				} else {
					L.e("AdsMOGO SDK", "nonsupport url:" + loadurl);
				}
			} else {
				L.e("AdsMOGO SDK", "s2s shouldOverrideUrlLoading err:adsmogoJs<=0");
			}
		} else {
			// For these entity types, navigation is blocked and no click is sent.
			if((adapter.s2sEntity != null && adapter.s2sEntity.getType() == 1051) || adapter.s2sEntity.getType() == 2051 || adapter.s2sEntity.getType() == 1039 || adapter.s2sEntity.getType() == 2039){
				return true;
			}
			// In cc mode, the target is kept in pendingUrl. A click only counts if the user has
			// actually touched the view.
			if(adapter.s2sEntity != null && adapter.s2sEntity.isCc()){
				adapter.pendingUrl = loadurl;
				if(adapter.hasTouched == false){ 
					return true;
				} else {
					// Default insets in density-independent units: 32 left and right, 10 top and
					// bottom.
					int left = 32;
					int top = 10;
					int right = 32;
					int bottom = 10;
					try{
						if(adapter.s2sEntity != null && TextUtils.isEmpty(adapter.s2sEntity.getCc()) == false && adapter.s2sEntity.getCc().equals("cc") == false){	
							String[] insets = adapter.s2sEntity.getCc().split(",");
							// cc must hold at least four comma-separated integers. For example,
							// "20,5,20,5" gives left 20, top 5, right 20, bottom 5. Shorter lists
							// keep the defaults.
							if(insets.length >3){
								left = Integer.parseInt(insets[0]);
								top = Integer.parseInt(insets[1]);
								right = Integer.parseInt(insets[2]);
								bottom = Integer.parseInt(insets[3]);
							}
						}
					}catch(Exception e){
						// Any parse failure leaves all four insets at their defaults.
						L.i("AdsMOGO SDK", "get xy err:" + e);
						left = 32;
						right = 32;
						top = 10;
					}
	 				int leftPadding = AdScreenCalc.convertToScreenPixels(left, adapter.density);
					int topPadding = AdScreenCalc.convertToScreenPixels(top, adapter.density);
					int rightPadding = AdScreenCalc.convertToScreenPixels(right, adapter.density);
					int bottomPadding = AdScreenCalc.convertToScreenPixels(bottom, adapter.density);
					
					L.i("AdsMOGO SDK", "ad onTouch , touchX:" + adapter.touchX + ",touchY:" + adapter.touchY
							+ ",left："+leftPadding +",top:"+topPadding+",right:"+rightPadding+",below:"+bottomPadding);
					
					// The touch must fall inside the ad minus the padding. With adWidth 320 and 32
					// px of padding on each side, x=20 or x=300 counts as a misclick.
					if(adapter.touchX < leftPadding || adapter.touchX > adapter.adWidth-rightPadding || adapter.touchY < topPadding || adapter.touchY > adapter.adHeight-bottomPadding){ //不在触发范围内，系统判定为误点
						adapter.handleMisclick((int)adapter.touchX, (int)adapter.touchY);
					} else {
						// While the tip view is showing, any tap is handled as a misclick at
						// (0,0). Returning false lets the WebView load the URL itself.
						if(adapter.tipView != null && adapter.tipView.getVisibility() == View.VISIBLE){
							if(adapter.tipView == null){ 
							} else {
								adapter.handleMisclick(0,0); 
								return false;
							}
						}else{
							// The touch point is truncated into the ration's cc. A touch at
							// (120.7, 25.3) gives "/0?cp=120,25&".
							adapter.getRation().cc = "/0?cp="+(int)adapter.touchX+","+(int)adapter.touchY +"&";
							adapter.handleClick(loadurl); 
						}
					}
	 	 			return true;
				}
			} else {
				// Outside cc mode, every real navigation becomes a click, and the WebView is kept
				// from loading it.
				adapter.handleClick(loadurl); 
				return true;
			}
		}
		return true;
	}

}
