/*
 * Runnable that sends one HTTP GET to the given url and calls AdSplashCore.onExmetFailed with the
 * stored fallback arguments and context when the request fails: a status other than 200, a
 * protocol error or an I/O error. A 200 response triggers no callback and its body is never read.
 * A fresh client is built on each run and shut down in the finally block.
 */
package com.selvevik.ad.splash;

import android.content.Context;

import com.selvevik.ad.util.L;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class SplashUrlFetcher implements Runnable
{
  private Context context;
  private Object[] fallbackArgs = new Object[11];
  private String url;

  public SplashUrlFetcher(String url, Object[] fallbackArgs, Context context)
  {
    this.url = url;
    this.fallbackArgs = fallbackArgs;
    this.context = context;
  }

  @Override
  public final void run()
  {
    L.i("AdsMOGO SDK", "splash url: " + this.url);
    BasicHttpParams httpParams = new BasicHttpParams();
    // Both timeouts are in milliseconds, so 30000 is 30 seconds to connect and 30 seconds per
    // socket read; going over either raises an IOException, which the catch below turns into the
    // failure callback.
    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
    HttpConnectionParams.setSoTimeout(httpParams, 30000);
    HttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpGet httpGet = new HttpGet(this.url);
    try
    {
      HttpResponse httpResponse = httpClient.execute(httpGet);
      L.i("AdsMOGO SDK", "splash Code:" + httpResponse.getStatusLine().getStatusCode());
      // Only the status code decides the outcome, so a 204 or a redirect status counts as a
      // failure just like a 500.
      if (httpResponse.getStatusLine().getStatusCode() != 200)
        AdSplashCore.onExmetFailed(this.fallbackArgs, this.context);
    }
    catch (ClientProtocolException e)
    {
      AdSplashCore.onExmetFailed(this.fallbackArgs, this.context);
      L.e("AdsMOGO SDK", "splash exmetUrlRunnable" + e.getMessage());
      e.printStackTrace();
    }
    catch (IOException e)
    {
      AdSplashCore.onExmetFailed(this.fallbackArgs, this.context);
      L.e("AdsMOGO SDK", "splash exmetUrlRunnable" + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      // Running in finally releases the connection on the success path and on both caught failure
      // paths.
      httpClient.getConnectionManager().shutdown();
    }
  }
}
