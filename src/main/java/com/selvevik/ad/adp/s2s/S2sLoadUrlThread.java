/*
 * Sends a GET to each URL in list order and logs its status code. An exception on one URL is
 * logged and the loop moves on to the next; a null or empty list does nothing.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

import java.util.ArrayList;

final class S2sLoadUrlThread extends Thread {
	
	private ArrayList<String> urls;
	
	public S2sLoadUrlThread(final ArrayList<String> urls){
		this.urls = urls;
	}

	@Override
	public final void run() {
		if(urls != null && urls.size() > 0){
			for(String url : urls){
				try{
					L.i("AdsMOGO SDK", "LoadUrl StatusCode:" + 
							new AdNetWorkHelper().getStatusCodeByGetType(url));
				}catch(Exception e) {
					L.e("AdsMOGO SDK", "s2s banner LoadUrlThread err:" + e);
				}
			}
		}
	}

	
}
