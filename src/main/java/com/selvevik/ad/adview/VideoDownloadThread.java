package com.selvevik.ad.adview;

/**
 * Caches the interstitial video to the local path while it plays from the network.
 */
final class VideoDownloadThread implements Runnable {

    private String videoUrl;
    private String localPath;

    VideoDownloadThread(AdWebView host, String videoUrl, String localPath) {
        this.videoUrl = videoUrl;
        this.localPath = localPath;
    }

    @Override
    public final void run() {
        // Runs the download on whatever thread runs this runnable; nothing is started here.
        AdWebView.downloadFile(videoUrl, localPath);
    }
}
