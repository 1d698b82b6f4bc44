/*
 * Requests an ad for a ration whose key is a JSON object holding AdSpaceId and PublisherId,
 * filling SXmXaXaXtXoAdapter.urlTemplate with those ids, the device IP, the URL-encoded user agent
 * and the IMEI. A response is accepted only with status 200 and a body containing both a fixed
 * marker string and a closing anchor tag. Accepted HTML goes through the host scheduler to
 * SmaatoPostTask and then through the handler to SmaatoRenderTask. Each rejection notifies failure
 * and returns; a null scheduler drops the HTML without any result.
 */
package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;

import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class SmaatoRequestTask implements Runnable {
    private SXmXaXaXtXoAdapter adapter;
    private SXmXaXaXtXoAdapter target;
    private Ration ration;

    public SmaatoRequestTask(SXmXaXaXtXoAdapter adapter, SXmXaXaXtXoAdapter target, Ration ration) {
        this.adapter = adapter;
        this.target = target;
        this.ration = ration;
    }

    @Override
    public final void run() {
        // Without an activity nothing is requested and no result is sent.
        if (adapter.activity != null) {
            String url = "";
            try {
                // A key that is not JSON or lacks a field throws into the catch below as a
                // failure; an empty value is caught by the explicit check.
                JSONObject json = new JSONObject(ration.key);

                String adSpaceId = json.getString("AdSpaceId");
                String publisherId = json.getString("PublisherId");
                if ((TextUtils.isEmpty(adSpaceId)) || (TextUtils.isEmpty(publisherId))) {
                    this.adapter.notifyResult(false, null);
                    L.e("AdsMOGO SDK", "Smaato key is null");
                    return;
                }

                String ip = GetUserInfo.getIpAddress();
                String userAgent = this.adapter.userAgent;
                String imei = GetUserInfo.getImei(this.adapter.activity);

                // Only the user agent is URL-encoded; the ids, IP and IMEI enter the template as
                // they are.
                url = String.format(SXmXaXaXtXoAdapter.urlTemplate, new Object[]{adSpaceId, publisherId, ip, URLEncoder.encode(userAgent, "UTF-8"), imei});
            } catch (Exception e) {
                this.adapter.notifyResult(false, null);
                L.e("AdsMOGO SDK", "Smaato parse JSON or Stringformat err :" + e);
                return;
            }
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, SXmXaXaXtXoAdapter.TIMEOUT_TIME);
            HttpConnectionParams.setSoTimeout(httpParameters, SXmXaXaXtXoAdapter.TIMEOUT_TIME);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            try {
                // Guard for an empty URL; format errors have already returned from the catch
                // above.
                if (TextUtils.isEmpty(url)) {
                    this.adapter.notifyResult(false, null);
                    L.e("AdsMOGO SDK", "Smaato url isnull");
                    return;
                }

                HttpGet httpRequest = new HttpGet(url);
                // The user agent sent in the URL is also sent as the header.
                httpRequest.addHeader("User-Agent", this.adapter.userAgent);
                HttpResponse response = httpClient.execute(httpRequest);

                if (response.getStatusLine().getStatusCode() == 200) {
                    // No charset is given, so EntityUtils uses the entity's declared charset or
                    // falls back to ISO-8859-1.
                    String html = EntityUtils.toString(response.getEntity());
                    L.v("AdsMOGO SDK", ">>>html>" + html);
                    // A body without the marker string is treated as no ad.
                    if (!html.contains("smaato")) {
                        this.adapter.notifyResult(false, null);
                        return;
                    }
                    // A body with no closing anchor tag is rejected as well.
                    if (!html.contains("</a>")) {
                        this.adapter.notifyResult(false, null);
                        return;
                    }

                    TaskScheduler scheduler = this.adapter.host.getScheduler();
                    if (scheduler != null) {
                        // Zero delay queues the task to run at once; SmaatoPostTask then hands
                        // rendering to the host handler.
                        scheduler.schedule(new SmaatoPostTask(this.adapter, this.target, html), 0L, TimeUnit.SECONDS);
                    }
                } else {
                    this.adapter.notifyResult(false, null);
                    L.e("AdsMOGO SDK", "smaato StatusCode is" + response.getStatusLine().getStatusCode());
                }

            } catch (Exception e) {
                this.adapter.notifyResult(false, null);
                L.e("AdsMOGO SDK", "Smaato request err:" + e);
            } finally {
                // Shut down on every path, including the early returns inside the try block.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

}
