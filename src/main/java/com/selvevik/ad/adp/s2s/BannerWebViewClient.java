/*
 * WebViewClient for the banner built by APIAdapter. When the page finishes it reports success with
 * the WebView and queues an event report of type "1" with the adapter's appId and ad sid on
 * APIAdapter.executor. Every link tap is intercepted and routed by the ad's link type to openLink,
 * the UpdateService for APK files, or a DIAL, VIEW or SENDTO intent; the intent branches call
 * reportClick only after the start call returns.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.util.L;

import java.util.concurrent.TimeUnit;

final class BannerWebViewClient extends WebViewClient {
    private APIAdapter adapter;

    private BannerWebViewClient(APIAdapter adapter) {
        this.adapter = adapter;
    }

    // package-visible entry point to the private constructor
    BannerWebViewClient(APIAdapter adapter, byte marker) {
        this(adapter);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The finished WebView itself is passed as the result view.
        APIAdapter.sendRequestResult(this.adapter, true, view);

        // Zero delay runs the report as soon as an executor thread is free; ad is read at this
        // moment, so it must still be set when the page finishes.
        APIAdapter.executor.schedule(
                new EventReportTask("1", this.adapter.appId, this.adapter.ad.sid),
                0, TimeUnit.MILLISECONDS);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true without an activity still stops the WebView from navigating on its own.
        if (this.adapter.activity == null)
            return true;

        // The ad's link type, not the tapped url, picks the action; only types 0, 1 and unknown
        // types use the tapped url, while the others use ad.linkUrl.
        switch (this.adapter.ad.getLinkType()) {
            case 0:
                APIAdapter.openLink(this.adapter, this.adapter.activity, url);
                break;
            case 1:
                APIAdapter.openLink(this.adapter, this.adapter.activity, url);
                break;
            case 2:
                // Only links ending in .apk, in any letter case, go to UpdateService; if starting
                // the service throws, the link is opened instead.
                if (this.adapter.ad.linkUrl.toLowerCase().endsWith(".apk")) {
                    try {
                        Intent intent = new Intent(this.adapter.activity, UpdateService.class);
                        intent.putExtra("mogo_title", "APK");
                        intent.putExtra("mogo_link", this.adapter.ad.linkUrl);
                        this.adapter.activity.startService(intent);
                        this.adapter.reportClick();
                    } catch (Exception e) {
                        APIAdapter.openLink(this.adapter, this.adapter.activity, this.adapter.ad.linkUrl);
                    }
                } else {
                    APIAdapter.openLink(this.adapter, this.adapter.activity, this.adapter.ad.linkUrl);
                }
                break;
            case 3:
                try {
                    String newLinkUrl = this.adapter.ad.linkUrl;
                    if (this.adapter.ad.linkUrl.startsWith("tel")) {
                        newLinkUrl = this.adapter.ad.linkUrl.replace("/", "");
                    }

                    try {
                        // DIAL opens the dialer with the number filled in; a failure is only
                        // logged and no click is reported.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(newLinkUrl));
                        this.adapter.activity.startActivity(intent);
                        this.adapter.reportClick();
                    } catch (Exception e) {
                        L.e("AdsMOGO SDK", "can't call");
                    }
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API open call err:" + e);
                }
                break;
            case 4:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.adapter.ad.linkUrl));
                    // setDataAndType sets the same URI again together with the MIME type, so apps
                    // that play video can match the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(this.adapter.ad.linkUrl), "video/*");
                    this.adapter.activity.startActivity(intent);
                    this.adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API play video err:" + e);
                }
                break;
            case 5:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.adapter.ad.linkUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same as the video branch, matched against audio players.
                    intent.setDataAndType(Uri.parse(this.adapter.ad.linkUrl), "audio/*");
                    this.adapter.activity.startActivity(intent);
                    this.adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API play audio err:" + e);
                }
                break;
            case 6:
                try {
                    Uri uri = Uri.parse(this.adapter.ad.linkUrl);
                    // Plain VIEW on the link, handled by whichever app serves its scheme.
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    this.adapter.activity.startActivity(intent);
                    this.adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API open map err:" + e);
                }
                break;
            case 7:
                try {
                    Uri uri = Uri.parse(this.adapter.ad.linkUrl);
                    // SENDTO on the link URI, so its scheme chooses the target app.
                    Intent intent = new Intent("android.intent.action.SENDTO", uri);
                    this.adapter.activity.startActivity(intent);
                    this.adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API send message err:" + e);
                }
                break;
            case 8:
                try {
                    Uri uri = Uri.parse(this.adapter.ad.linkUrl);
                    // Same intent as type 7; only the log text differs.
                    Intent intent = new Intent("android.intent.action.SENDTO", uri);
                    this.adapter.activity.startActivity(intent);
                    this.adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "API send mail err:" + e);
                }
                break;
            default:
                APIAdapter.openLink(this.adapter, this.adapter.activity, url);
        }
        // Always consumed, so the banner WebView never navigates away from the ad.
        return true;
    }
}
