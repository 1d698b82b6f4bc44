/*
 * Sends one tracking GET per call for a request, impression or blank event, and stores the failed
 * ones. reportStatus gets the URL from buildRequestUrl and issues it through AdNetWorkHelper. On a
 * non-200 status for a non-video ration, it passes the same fields to backupData, which saves them
 * via CountDataBackup. Request types other than 1, 2 and 3 produce no URL, so nothing is sent or
 * saved for them.
 */
package com.selvevik.ad.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.count.CountDataBackup;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.L;

public final class AdTrackingReporter {

    /**
     * Returns the full URL, or null when params is null, the type is not 1 to 3, or formatting
     * fails. For types 1 to 3 the ration must be non-null, because its videoend, nid and type are
     * read without a check.
     */
    private static String buildRequestUrl(AdRequestParams params) {
        String url = null;
        if (params != null) {
            String urlString = "";
            String thirdDomain = AdRequestDomain.getThirdDomain();

            // A non-empty thirdDomain on the ration overrides the global one; a null or empty
            // value keeps the one from AdRequestDomain.
            if (params.getRation() != null && params.getRation().thirdDomain != null
                    && !params.getRation().thirdDomain.equals("")) {
                thirdDomain = params.getRation().thirdDomain;
            }

            switch (params.getRequestType()) {
                case 1:
                    urlString = "http://req." + AdRequestDomain.getSecondDomain() + thirdDomain + "/exrequest.ashx?" ;
                    break;
                case 2:
                    urlString = "http://imp." + AdRequestDomain.getSecondDomain() + thirdDomain + "/exmet.ashx?" ;
                    break;
                case 3:
                    urlString = "http://blk." + AdRequestDomain.getSecondDomain() + thirdDomain + "/blank.ashx?" ;
                    break;
                default:
                    return url;
            }

            if (!TextUtils.isEmpty(urlString)) {
                // any other videoend value keeps the bare base url
                if (params.getRation().videoend == 0) {
                    // type and appver fill %d slots and take ints; appver is always sent as 320.
                    String pattern = urlString + "appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&appver=%d&country=%s";
                    try {
                        urlString = String.format(pattern, params.getAppId(), params.getRation().nid,
                                params.getRation().type, params.getDeviceId(),
                                params.getAdType(), 320,
                                params.getConfigData());
                    } catch (Exception ex) {
                        L.e("AdsMOGO SDK", "reurl format err:" + ex);
                        // Nulling the string makes the emptiness check below leave url as null.
                        urlString = null;
                    }
                } else if (params.getRation().videoend == 1) {
                    String pattern = urlString + "appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&appver=%d&country=%s&vt=%s";
                    try {
                        urlString = String.format(pattern, params.getAppId(), params.getRation().nid,
                                params.getRation().type, params.getDeviceId(),
                                params.getAdType(), 320,
                                params.getConfigData(), params.getRation().videoplaytime);
                    } catch (Exception ex) {
                        L.e("AdsMOGO SDK", "reurl format err:" + ex);
                        urlString = null;
                    }
                }
                if (!TextUtils.isEmpty(urlString)) {
                    url = urlString;
                }
            }

        }

        return url;
    }

    /**
     * Static and synchronized, so backups from concurrent reports run one at a time. Each call
     * builds a fresh CountDataBackup, inits it with the context, then sets the data and saves, in
     * that order.
     */
    private static synchronized void backupData(Object[] data, Context context) {
        Log.d("AdsMOGO SDK", "Data Backup");
        CountDataBackup backupData = new CountDataBackup();
        backupData.init(context);
        backupData.setData(data);
        backupData.save();
    }

    public final void reportStatus(AdRequestParams params, Context context) {
        if (params != null && context != null) {
            String url = buildRequestUrl(params);
            if (!TextUtils.isEmpty(url)) {
                String reportType = "";
                String req = "";
                String imp = "";
                String bla = "";
                // Exactly one of req, imp and bla becomes "1". The default branch is not reached,
                // because buildRequestUrl already returns null for any other type.
                switch (params.getRequestType()) {
                    case 1:
                        reportType = " Req ";
                        req = "1";
                        imp = "0";
                        bla = "0";
                        break;
                    case 2:
                        reportType = " Imp ";
                        req = "0";
                        imp = "1";
                        bla = "0";
                        break;
                    case 3:
                        reportType = " Bla ";
                        req = "0";
                        imp = "0";
                        bla = "1";
                        break;
                    default:
                        break;
                }
                final AdNetWorkHelper networkHelper = new AdNetWorkHelper();
                int statusCode = networkHelper.getStatusCodeByGetType(url);
                L.i("AdsMOGO SDK", "Full" + reportType + "url:" + url);
                L.i("AdsMOGO SDK", "Full" + reportType + "StatusCode:" + statusCode);


                // A 200 ends the call; only other statuses can lead to a backup.
                if (statusCode != 200) {
                    // Failed video reports (isVideo non-zero) are not stored.
                    if (params.getRation().isVideo != 0) {
                        return;
                    }
                    if (!TextUtils.isEmpty(req) && !TextUtils.isEmpty(imp)
                            && !TextUtils.isEmpty(bla)) {
                        // Nine values are saved in fixed order: app id, nid, ration type, ad type,
                        // config data, then req, imp, a constant "0" and bla.
                        backupData(new Object[] { params.getAppId(), params.getRation().nid,
                                params.getRation().type, params.getAdType(),
                                params.getConfigData(), req, imp, "0", bla }, context);
                        return;
                    }
                }
            }

        }

    }

}
