/*
 * Runnable that uploads stored offline data once and clears it after success. It opens an
 * OfflineDataStore on the activity, reads its data and, if any, posts appid, data and a hex
 * signature (nid) as a UTF-8 form to a config URL on a randomly chosen domain. Only an HTTP 200
 * clears the store; any other status keeps the data for a later run. IOExceptions are logged and
 * end the run.
 */
package com.selvevik.ad.informationflow.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

public final class OfflineDataSender implements Runnable {
    private String appId;
    private Activity activity;

    public OfflineDataSender( Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * Picks a domain at random each call: nextDouble in [0,1) times the count floors to a valid
     * index, so with three domains 0.7 gives 2.1 and index 2.
     */
    private static String getConfigUrl() {
        int domainCount = AdRequestDomain.getThirdDomains().size();
        int index = (int)(new Random().nextDouble()*domainCount);
        return "http://cfg." + AdRequestDomain.getSecondDomain() + AdRequestDomain.getThirdDomains().get(index)
                + AdRequestDomain.urlRecordData;
    }

    @Override
    public final void run() {
        L.i("AdsMOGO SDK", "SendOfflineData ..");

        // Without an activity the data store cannot be opened, so the run ends here.
        if (activity == null) {
            L.e("AdsMOGO SDK", "activity is null");
            return;
        }
        try {
            OfflineDataStore dataStore = new OfflineDataStore();
            dataStore.open(activity);
            String data = dataStore.readOfflineData();
            if ( !TextUtils.isEmpty(data)) {
                L.v("AdsMOGO SDK", "offline data>" + data);

                // The signature hashes appId, the data and a fixed suffix together, so the server
                // can check that the posted fields belong together.
                String nid = AdUtilTool.convertToHex(appId+data+"YOUR_SIGNING_SECRET");
                // getConfigUrl is called again for the request, so the logged URL may point at a
                // different domain than the one actually posted to.
                L.v("AdsMOGO SDK", "send Offline Data url>>>" + getConfigUrl());
                HttpPost request = new HttpPost(getConfigUrl());

                // Create a new HttpClient and set timeouts
                HttpParams httpParams = new BasicHttpParams();

                // Both the connect and the socket read timeout are 20 seconds.
                HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
                HttpConnectionParams.setSoTimeout(httpParams, 20000);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                paramsList.add(new BasicNameValuePair("appid", appId));
                paramsList.add(new BasicNameValuePair("data", data));
                paramsList.add(new BasicNameValuePair("nid", nid));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(paramsList, "UTF-8");
                request.setEntity(urlEncodedFormEntity);

                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Log.d("AdsMOGO SDK", "Data Backup Success");
                    // Data is cleared only after the server answered 200, so a failed upload keeps
                    // it for the next attempt.
                    if (dataStore.clearOfflineData()) {
                        Log.d("AdsMOGO SDK", "Data Clear");
                    }
                }
            }else {
                L.d("AdsMOGO SDK", "No off-line data");
            }
            dataStore.close();
        } catch (IOException e) {
            Log.e("AdsMOGO SDK", "Caught IOException in Send Data", e);
        }
    }
}
