/*
 * Builds an ad request URL describing the device, fetches it over HTTP with timeouts and signature
 * headers, and turns the parsed ad into a small HTML snippet. The JSON goes to
 * APIAdapter.parseResponse, whose result is read back from adapter.ad. The HTML is then posted to
 * the config interface's handler as an APIPostTask, which builds the WebView on that handler's
 * thread. Format errors, non-200 statuses and request exceptions report
 * APIAdapter.sendRequestResult(false). The appId written to the adapter here is later read by
 * BannerWebViewClient for its show report.
 */
package com.selvevik.ad.adp.s2s;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.util.AdPone;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class ApiRequestTask implements Runnable {
    private APIAdapter adapter;

    public ApiRequestTask(APIAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Every device query below needs the activity; without one the task ends without reporting
        // any result.
        if (this.adapter.activity == null) {
            L.e("AdsMOGO SDK", "Request API activity=null");
            return;
        }

        // Stays empty if building the URL throws, which makes the request block below skip the
        // network call.
        String url = "";
        try {
            String version = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String manufacturer = URLEncoder.encode(Build.MANUFACTURER);
            String mac = GetUserInfo.getIDByMAC(this.adapter.activity);
            String imei = GetUserInfo.getImei(this.adapter.activity);
            String imsi = GetUserInfo.getImsi(this.adapter.activity);
            String operator = GetUserInfo.getOperators(this.adapter.activity);
            String sdkVersion = this.adapter.version;
            String network = GetUserInfo.getNetworkType(this.adapter.activity);
            String cell = GetUserInfo.getCell(this.adapter.activity);
            String lac = GetUserInfo.getLac(this.adapter.activity);
            String screenSize = GetUserInfo.getScreenSize(this.adapter.activity);
            // Screen size is expected as width*height; the bracket form matches * literally, so
            // "480*800" splits into 480 and 800.
            String[] screenSizeParts = screenSize.split("[*]");

            String sdCardUsable = GetUserInfo.IsCanUseSdCard() ? "1" : "0";

            float density = this.adapter.activity.getApplicationContext().getResources().getDisplayMetrics().density;

            String packageName = this.adapter.activity.getApplicationContext().getPackageName();
            String pone = AdPone.PONE_NUM;
            String android_id = GetUserInfo.getAndroidId(this.adapter.activity);

            String screen_width;
            String screen_height;
            if (screenSizeParts.length == 2) {
                screen_width = screenSizeParts[0];
                screen_height = screenSizeParts[1];
            } else {
                // Any other shape, such as a missing separator, falls back to 320 by 480.
                screen_width = "320";
                screen_height = "480";
            }

            String appid = this.adapter.configCenter.getAppid();
            // Kept on the adapter so BannerWebViewClient can put it in the show event report.
            this.adapter.appId = appid;

            LocationManager locm = (LocationManager) this.adapter.activity.getSystemService("location");

            String location = "";
            try {
                // A GPS fix is preferred, then the network provider; no fix or a thrown exception,
                // for example a denied permission, leaves location empty.
                Location loc = locm.getLastKnownLocation("gps");
                if (loc == null)
                    loc = locm.getLastKnownLocation("network");
                if (loc != null)
                    location = loc.getLatitude() + " " + loc.getLongitude();
            } catch (Exception e) {
                // no location available, send it empty
            }

            // 1-appid
            // 2-width
            // 3-height
            // 4-imei
            // 5-mac
            // 6-version
            // 7-imsi
            // 8-networkCode
            // 9-carrier
            // 10-manufacturer
            // 11-model
            // 12-osVer
            // 13-screen_width
            // 14-screen_height
            // 15-location
            // 16-ua
            // 17-cell
            // 18-lac
            // 19-canvolume, support SDCard or not (1 is support, 0 is not support)
            // 20-scale
            // 21-pkgname
            // 22-pone
            // 23-android_id

            String urlTemplate = APIAdapter.adRequestUrlTemplate;
            // Argument order must match the numbered list above, 23 values; the ad size slots are
            // fixed at 320 by 50, while the real screen goes into slots 13 and 14.
            url = String.format(urlTemplate, new Object[]{appid, "320", "50",
                  imei, mac, sdkVersion, imsi,
                    network, operator, manufacturer, model,
                  version, screen_width, screen_height,
                  location, APIAdapter.userAgent,
                    cell, lac, sdCardUsable, Float.valueOf(density), packageName, pone, android_id});
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "API parse JSON or Stringformat err :" + e);
            // Reports failure but does not return; with url still empty the request below is
            // skipped and only the client is shut down.
            APIAdapter.sendRequestResult(this.adapter, false, null);
        }
        HttpParams httpParameters = new BasicHttpParams();
        // The same TIMEOUT_TIME, in milliseconds, limits both connecting and each socket read.
        HttpConnectionParams.setConnectionTimeout(httpParameters, APIAdapter.TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParameters, APIAdapter.TIMEOUT_TIME);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            if (!TextUtils.isEmpty(url)) {
                L.i("AdsMOGO SDK", url);

                // The signature input is the text after the first question mark; a URL without one
                // throws here and ends in the catch below as a failure.
                String[] urlParts = url.split("[?]");
                // Only spaces are escaped, such as the one between latitude and longitude, so
                // HttpGet accepts the URL; the signature is computed from the unescaped query.
                String encodedUrl = url.replace(" ", "%20");
                // signature: hex of the query string followed by the shared secret
                String signKey = urlParts[1] + "YOUR_API_SIGN_SECRET";
                signKey = AdUtilTool.convertToHex(signKey);

                HttpGet httpRequest = new HttpGet(encodedUrl);
                httpRequest.setHeader("MOGO_API_AUTHKEY", "YOUR_API_AUTH_KEY");
                httpRequest.setHeader("MOGO_API_SIGNATURE", signKey);

                HttpResponse response = httpClient.execute(httpRequest);
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The body is decoded as UTF-8 and logged before parsing.
                    String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                    L.i("json", "/" + json);

                    // When parsing leaves ad null, nothing is rendered and no result is sent from
                    // here.
                    APIAdapter.parseResponse(this.adapter, json);

                    if (this.adapter.ad != null) {
                        // Header shared by all types: a UTF-8 meta tag and a reset of padding,
                        // margin and link underline.
                        String bodyString = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
                        // Types 1, 2, 3 and 7 append markup sized for a 320 by 50 banner; any
                        // other type keeps only the header.
                        switch (this.adapter.ad.getAdType()) {
                            case 1:
                                bodyString = (bodyString + String.format("<a href='%s'><img width='320' height='50' src='%s'></img></a>", new Object[]{htmlEncode(this.adapter.ad.linkUrl), htmlEncode(this.adapter.ad.adImg)}));
                                break;
                            case 2:
                                bodyString = (bodyString + String.format("<a href='%s'><div style='width:320px;height:50px;'><img style='width:45px;height:45px;float:left;padding:2px' src='%s'></img> <p style='line-height:50px;color:#000;'>%s</p></div></a>", new Object[]{htmlEncode(this.adapter.ad.linkUrl), htmlEncode(this.adapter.ad.adImg), htmlEncode(this.adapter.ad.adText)}));
                                break;
                            case 3:
                                // Type 3 inserts adText without escaping, so its text is rendered
                                // as markup.
                                bodyString = (bodyString + String.format("<div style='width:320px;height:50px;'>%s</div>", new Object[]{this.adapter.ad.adText}));
                                break;
                            case 7:
                                bodyString = (bodyString + String.format("<a href='%s'><div style='width:320px;height:50px;'><p style='line-height:50px;text-align:center'>%s</p></div></a>", new Object[]{htmlEncode(this.adapter.ad.linkUrl), htmlEncode(this.adapter.ad.adText)}));
                                break;
                            default:
                                break;
                        }

                        // WebView creation is posted to the config interface's handler instead of
                        // running on this worker thread; with no interface or handler the ad is
                        // dropped without a result.
                        if (this.adapter.configInterface != null) {
                            Handler handler = this.adapter.configInterface.getHandler();
                            if (handler != null)
                                handler.post(new APIPostTask(this.adapter, bodyString));
                        }
                    }
                } else {
                    L.e("AdsMOGO SDK", "API request StatusCode:" + response.getStatusLine().getStatusCode());
                    APIAdapter.sendRequestResult(this.adapter, false, null);
                }
            }
        } catch (Exception e) {
            APIAdapter.sendRequestResult(this.adapter, false, null);
            L.e("AdsMOGO SDK", "API request err:" + e);
            e.printStackTrace();
        } finally {
            // Runs on every path, including a skipped request, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Escapes String.valueOf(value), so a null field becomes the text "null" instead of throwing.
     */
    private static String htmlEncode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
