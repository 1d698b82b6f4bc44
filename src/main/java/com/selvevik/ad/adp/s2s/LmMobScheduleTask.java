/*
 * Builds the request url from the ration's JSON key and the adapter's package, device and size
 * fields, then fetches it. parseResponse fills adapter.ad from the answer, and the ad is wrapped
 * in a small HTML page whose loading is posted to the config interface's handler. A bad key
 * reports failure at once.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.model.obj.LmMob;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import org.json.JSONObject;

final class LmMobScheduleTask implements Runnable {
    private LXmXMXoXbAPIAdapter adapter;
    private Ration ration;

    public LmMobScheduleTask(LXmXMXoXbAPIAdapter adapter, Ration ration) {
        this.adapter = adapter;
        this.ration = ration;
    }

    @Override
    public final void run() {
        String url;
        try {
            // the ration key: {"accountId":..., "adunit":..., "minprice":...}
            JSONObject key = new JSONObject(this.ration.key);
            // getString throws when accountId or adunit is missing, which ends in the failure
            // report below; minprice falls back to "0".
            url = String.format(LXmXMXoXbAPIAdapter.requestUrlTemplate,
                    LXmXMXoXbAPIAdapter.urlEncode(key.getString("accountId")),
                    LXmXMXoXbAPIAdapter.urlEncode(key.getString("adunit")),
                    GetUserInfo.getPackageName(this.adapter.activity),
                    LXmXMXoXbAPIAdapter.urlEncode(GetUserInfo.getDeviceID(this.adapter.activity)),
                    LXmXMXoXbAPIAdapter.urlEncode(key.optString("minprice", "0")),
                    this.adapter.adTypeCode, LXmXMXoXbAPIAdapter.getDeviceInfo(),
                    this.adapter.adHeight, this.adapter.adWidth);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "LmMob key err:" + e);
            this.adapter.notifyAdResult(false, null);
            return;
        }
        // parseResponse is expected to leave the parsed ad in adapter.ad; when it stays null,
        // nothing more happens here.
        LXmXMXoXbAPIAdapter.parseResponse(this.adapter,
                new AdNetWorkHelper(LXmXMXoXbAPIAdapter.TIMEOUT_TIME).getContentByGetType(url));
        LmMob ad = this.adapter.ad;
        if (ad == null) {
            return;
        }
        // A type 3 ad is text centred in a full-size link; any other type is an image stretched to
        // 100% inside the link. htmlEncode escapes quotes so the values stay inside the
        // single-quoted attributes, and %% in the format gives a literal %.
        final String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                + (ad.getType() == 3
                ? String.format("<a href='%s'><div style='width:100%%;height:100%%;'><p style='text-align:center'>%s</p></div></a>",
                        TextUtils.htmlEncode(ad.getClickurl()), TextUtils.htmlEncode(ad.getTxt()))
                : String.format("<a href='%s'><img style='width:100%%;height:100%%' src='%s'></img></a>",
                        TextUtils.htmlEncode(ad.getClickurl()), TextUtils.htmlEncode(ad.getImgurl())));
        // The WebView must be built on the handler's thread. With no handler, the HTML is never
        // loaded and no result is reported from here.
        Handler handler = this.adapter.configInterface.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    LXmXMXoXbAPIAdapter.loadHtml(adapter, html);
                }
            });
        }
    }
}
