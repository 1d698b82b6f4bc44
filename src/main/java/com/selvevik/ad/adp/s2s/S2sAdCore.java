/*
 * Lets an AdS2sAdapter drive one SDK-backed network adapter through the AdCore machinery. Most
 * rotation, pause and listener overrides are empty, and getAdListener returns null.
 * buildAndRequestAdapter builds the network adapter, finishes the one added last, stores a weak
 * reference under pendingKey and starts it with this core as its listener. requestAdSuccess
 * promotes pendingKey to currentKey and reports to the s2s adapter. requestAdFail drops the
 * pending entry, then posts view removal, cleanup and S2sFinishTask to the layout handler.
 */
package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.count.AdsCount;
import com.selvevik.ad.controller.listener.AdListener;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class S2sAdCore extends AdCore {
	
	private AdS2sAdapter adapter;
	
	public S2sAdCore(AdS2sAdapter adapter, AdLayout layout) {
		super(layout);
		this.adapter = adapter;
	}
	
	public final AdsCount getAdsCount() {
		return adsCount;
	}

	@Override
	public final void setAdListener(final AdListener listener) {
		
	}

	@Override
	protected final void buildAndRequestAdapter(final Ration ration) {
		L.i("AdsMOGO SDK", "s2s bulidAndRequestAdapter");

		// adsCount is created lazily from the layout's activity, which must still be reachable and
		// be a Context.
		if (adsCount == null) {
			adsCount = new AdsCount((android.content.Context) adLayout.activityReference.get());
		}
		AdAdapter adapter = AdConfigParser.buildAdapter(adLayout, ration, true);
		if(adapter != null) {
			StringBuilder s2sLog = new StringBuilder();
			s2sLog.append(String.format("s2s request sdkad info: \nkey: %s\ntype: %s", 
					ration.key, 
					ration.type));
			L.i("AdsMOGO SDK", s2sLog.toString());
			
			// Offsetting by 2000 keeps these counts apart from plain types; for example, type 5 is
			// stored as "/2005" for both key and value, matching the type set on success.
			adsCount.getNidAndType().put("/" + (ration.type + 2000), "/" + (ration.type + 2000));

			// finish the adapter added last before registering the new one
			if (adapterMap != null && adapterMap.size() > 0) {
				// After the loop, key holds the last key in iteration order; the size check above
				// skips an empty map.
				Iterator<String> iter = adapterMap.keySet().iterator();
				String key = null;

				while (iter.hasNext()) {
					key = iter.next();
				}

				if (!TextUtils.isEmpty(key)) {
					AdAdapter lastAdapter = adapterMap.get(key).get();
					if (null != lastAdapter)
						lastAdapter.finish();
				}
			}

			// The adapter's toString is its map key; it stays pending until a success callback
			// copies it to currentKey.
			pendingKey = adapter.toString();

			// A weak reference keeps the map from holding the adapter alive, so later get() calls
			// can return null.
			WeakReference<AdAdapter> adapterReference = new WeakReference<AdAdapter>(adapter);
			if(adapterMap != null) {
				adapterMap.put(pendingKey, adapterReference);
			}

			// The core is registered before handle() so the adapter's results reach
			// requestAdSuccess or requestAdFail.
			adapter.setAdCoreListener(this);
			adapter.setAdCore(this);
			adapter.handle();
		} else {
			// With no adapter built, the failure path runs with no view to remove.
			requestAdFail(null);
		}
	}

	@Override
	public final void pauseRotate() {
		
	}

	public final AdAdapter getCurrentAdapter() {
		AdAdapter adAdapter = null;
		if (!TextUtils.isEmpty(currentKey) && adapterMap != null) {
			// currentKey must still be present in the map; the returned adapter is null if it has
			// been collected.
			adAdapter = adapterMap.get(currentKey).get();
		}
		return adAdapter;
	}

	public final AdAdapter removeCurrentAdapter() {
		AdAdapter adAdapter = null;
		if (!TextUtils.isEmpty(currentKey) && adapterMap != null) {
			// Removes the entry so the core no longer tracks it, and returns the adapter only if
			// it is still reachable.
			adAdapter = adapterMap.remove(currentKey).get();
		}
		return adAdapter;
	}

	@Override
	public final void countClick(final Ration ration) {
		// The passed ration is ignored, so the click is always counted against the s2s adapter's
		// own ration.
		super.countClick(adapter.getRation());
	}

	@Override
	public final void pauseAd() {
		
	}

	@Override
	public final void resumeAd() {
		
	}

	@Override
	public final AdListener getAdListener() {
		return null;
	}

	@Override
	public final void stopAd() {
		
	}

	@Override
	public final void requestAdFail(final ViewGroup adView) {
		L.i("AdsMOGO SDK", "S2sAdapterCore (requestAdFail)");
		if(adView != null && adLayout != null) {
			adLayout.handler.post(new S2sRemoveViewTask(this, adView));
		}
		// The pending entry is removed even when adLayout is null, so adapterMap must be non-null
		// here.
		final WeakReference<AdAdapter> adapterRef = adapterMap.remove(pendingKey);
		if(adLayout != null) {
			adLayout.handler.post(new S2sAdapterCleanupTask(adapterRef));
			// Failure moves the s2s adapter on to its next network (or fails it when none is left).
			adLayout.handler.post(new S2sFinishTask(adapter));
		}
	}

	@Override
	public final void requestAdSuccess(final ViewGroup adView, final int type) {
		// The requesting flag is cleared before the result is reported.
		AdS2sAdapter.setRequesting(adapter, false);
		
		currentKey = pendingKey;
		// This uses the same 2000 offset as the count key; for example, type 5 becomes 2005.
		adapter.getRation().type = type + 2000;
		adapter.notifyResult(true, adView, true);
	}

	@Override
	public final void requestAdSuccess(final ViewGroup adView, final int type, final int width, final int height) {
		AdS2sAdapter.setRequesting(adapter, false);
		
		currentKey = pendingKey;
		adapter.getRation().type = type + 2000;
		adapter.notifyResult(true, adView, width, height);
	}

	@Override
	public final void startRotate(final boolean now) {
		
	}
	
}
