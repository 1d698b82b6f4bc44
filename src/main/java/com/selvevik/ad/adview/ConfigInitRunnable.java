/*
 * Sets up a layout's ad configuration. It creates a fresh AdConfigCenter on the layout, fills it
 * from the constructor arguments and the activity's country code and PNG size, then queues the
 * config fetch and the installed-apps load on the layout's scheduler. Afterwards it turns off the
 * layout's scroll bars and loads the close image into layout.closeDrawable. CloseButtonLayout
 * later uses that drawable for the button's background and size.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.selvevik.ad.controller.CountryCodeHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

final class ConfigInitRunnable
  implements Runnable
{
  private AdLayout layout;
  private Activity activity;
  private String appId;
  private int adType;
  private boolean expressMode;
  private int width = 0;
  private int height = 0;
  private boolean rotateDefined = false;
  private AdLayout refLayout;

  public ConfigInitRunnable(AdLayout layout, AdLayout refLayout, Activity activity, String appId, int adType, boolean expressMode, int width, int height, boolean rotateDefined)
  {
    this.layout = layout;
    this.refLayout = refLayout;
    this.activity = activity;
    this.appId = appId;
    this.adType = adType;
    this.expressMode = expressMode;
    this.width = width;
    this.height = height;
    this.rotateDefined = rotateDefined;
  }

  @Override
  public final void run()
  {
    // Each run replaces any earlier AdConfigCenter on the layout rather than updating it.
    this.layout.configCenter = new AdConfigCenter();
    this.layout.configCenter.setAppid(this.appId);
    this.layout.configCenter.setAdType(this.adType);
    this.layout.configCenter.setExpressMode(this.expressMode);
    this.layout.configCenter.setWidth(this.width);
    this.layout.configCenter.setHeight(this.height);
    this.layout.configCenter.setRotate_DEFINED_AD(this.rotateDefined);
    this.layout.configCenter.setCountryCode(CountryCodeHelper.getCountryCode(this.activity));
    this.layout.configCenter.setPngSize(AdScreenCalc.getPngSize(this.activity));
    L.d_developer("AdsMOGO SDK", "getInfo start");
    // The fetch uses refLayout, which can differ from the layout being configured.
    // Both tasks are scheduled with zero delay, so their relative order depends on TaskScheduler.
    this.layout.scheduler.schedule(new ConfigFetchRunnable(this.refLayout), 0L, TimeUnit.SECONDS);
    this.layout.scheduler.schedule(new LoadInstalledAppsRunnable(this.layout), 0L, TimeUnit.SECONDS);
    this.layout.setHorizontalScrollBarEnabled(false);
    this.layout.setVerticalScrollBarEnabled(false);
    try
    {
      InputStream in;
      // A PNG size of 3 selects the _h close image, and any other size uses the plain one. Each is
      // looked up first as a classpath resource and, if absent, as an app asset.
      if (AdScreenCalc.getPngSize(this.activity) == 3)
      {
        in = getClass().getResourceAsStream("/com/selvevik/ad/assets/adsmogo_ad_close_h.png");
        if (in == null)
          in = AdUtilTool.openAsset(this.activity, "adsmogo_ad_close_h.png");
      }
      else
      {
        in = getClass().getResourceAsStream("/com/selvevik/ad/assets/adsmogo_ad_close.png");
        if (in == null)
          in = AdUtilTool.openAsset(this.activity, "adsmogo_ad_close.png");
      }
      this.layout.closeDrawable = new BitmapDrawable(in);
      in.close();
    }
    catch (Exception e)
    {
      // Failures here are printed and not rethrown, so the tasks already scheduled above still
      // run.
      e.printStackTrace();
    }
  }
}
