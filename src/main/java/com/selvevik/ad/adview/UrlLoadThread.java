/*
 * Requests each URL in list order on a background thread and logs the returned status code. A
 * failure on one URL is logged and the loop moves on to the next.
 */
package com.selvevik.ad.adview;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

import java.util.ArrayList;
import java.util.Iterator;

final class UrlLoadThread extends Thread
{
  private ArrayList urls;

  public UrlLoadThread(ArrayList urls)
  {
    this.urls = urls;
  }

  @Override
  public final void run()
  {
    // A null or empty list ends the thread at once.
    if ((this.urls == null) || (this.urls.size() <= 0))
      return;
    Iterator iterator = this.urls.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      String url = (String)iterator.next();
      try
      {
        // A new AdNetWorkHelper is made for every URL.
        L.i("AdsMOGO SDK", "mogoP LoadUrl:" + url + ", StatusCode:" + new AdNetWorkHelper().getStatusCodeByGetType(url));
      }
      catch (Exception e)
      {
        L.e("AdsMOGO SDK", "mogoP LoadUrlThread err:" + e);
      }
    }
  }
}
