package com.selvevik.ad.adview;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.selvevik.ad.util.AdUtilTool;

/**
 * Hands a download the page starts (an APK) to UpdateService, with the CPA tracking extras
 * AdWebView was started with.
 */
final class WebDownloadListener implements DownloadListener {

    private AdWebView host;

    WebDownloadListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
        // The file name is guessed from the URL, Content-Disposition and MIME type; the CPA extras
        // go along for tracking.
        AdUtilTool.startDownload(url, URLUtil.guessFileName(url, contentDisposition, mimetype), host,
                host.packageName, host.installUrl, host.redirectUrl, host.downloadUrl);
    }
}
