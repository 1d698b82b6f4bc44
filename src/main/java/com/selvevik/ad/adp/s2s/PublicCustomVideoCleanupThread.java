/*
 * Deletes the adapter's local video file on a separate thread, reaching the adapter through the
 * error listener, and logs whether the delete succeeded; a missing file is skipped.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.util.L;

import java.io.File;

final class PublicCustomVideoCleanupThread extends Thread {
	
	private PublicCustomVideoErrorListener errorListener;
	
	PublicCustomVideoCleanupThread(PublicCustomVideoErrorListener listener){
		this.errorListener = listener;
	}

	@Override
	public final void run() {
		File videoFile = new File(errorListener.adapter.localVideoPath);
		if (videoFile.exists()) {
			L.d("AdsMOGO SDK", "Delete local video is " + videoFile.delete());
		}
	}
}
