/*
 * Reports readiness of an AdItlAdapter's web ad. If adsmogoJsFlag is 0 or less, a finished page
 * reports ready. Otherwise the page calls back through the adsmogo scheme host: "?action=load"
 * URLs are counted until the count reaches the flag, and "?action=error" reports failure. Any
 * other URL goes to handleClick. Every URL returns true, so the WebView never loads it itself.
 */
package com.selvevik.ad.adp.s2s;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.util.L;

final class S2sWebViewClient extends WebViewClient {

    private AdItlAdapter adapter;
	
	S2sWebViewClient(final AdItlAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		if(adapter.adsmogoJsFlag <= 0) {
			L.d("AdsMOGO SDK", "s2s succeed");
			adapter.notifyReady();
		}
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    	if(url.startsWith(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo"))) {
    		if(adapter.adsmogoJsFlag > 0){
	    		if(url.equals(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=load")) {
	    			adapter.pendingCount++;
					// For example, with a flag of 3, the third load callback reports ready, and so
					// does each load after it.
					if(adapter.pendingCount >= adapter.adsmogoJsFlag) {
						L.d("AdsMOGO SDK", "s2s succeed");
						adapter.notifyReady();
					}
	    		} else if(url.equals(String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=error")) {
	    			L.e("AdsMOGO SDK", "s2s img err");
	    			adapter.notifyResult(false);
	    		} else {
	    			L.e("AdsMOGO SDK", "nonsupport url:" + url);
	    		}
    		} else {
    			L.e("AdsMOGO SDK", "s2s shouldOverrideUrlLoading err:adsmogoJs<=0");
    		}
    	} else {
    		adapter.handleClick(url);
    	}
    	return true;
	}
	
}
