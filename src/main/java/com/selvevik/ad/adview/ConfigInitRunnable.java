package com.selvevik.ad.adview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.selvevik.ad.controller.CountryCodeHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Builds the layout's config and queues config fetch and layout tasks, then loads the close button
 * image.
 */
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

  public ConfigInitRunnable(AdLayout paramAdLayout1, AdLayout paramAdLayout2, Activity paramActivity, String paramString, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, boolean paramBoolean2)
  {
    this.layout = paramAdLayout1;
    this.refLayout = paramAdLayout2;
    this.activity = paramActivity;
    this.appId = paramString;
    this.adType = paramInt1;
    this.expressMode = paramBoolean1;
    this.width = paramInt2;
    this.height = paramInt3;
    this.rotateDefined = paramBoolean2;
  }

  @Override
  public final void run()
  {
    // The config center must be filled before the tasks below, which read it.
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
    TaskScheduler localTaskScheduler1 = this.layout.scheduler;
    AdLayout localAdLayout1 = this.layout;
    // The fetch uses refLayout, which can differ from the layout being configured.
    ConfigFetchRunnable localConfigFetchRunnable = new ConfigFetchRunnable(this.refLayout);
    TimeUnit localTimeUnit1 = TimeUnit.SECONDS;
    // Both tasks are scheduled with zero delay, so their relative order depends on TaskScheduler.
    localTaskScheduler1.schedule(localConfigFetchRunnable, 0L, localTimeUnit1);
    TaskScheduler localTaskScheduler2 = this.layout.scheduler;
    AdLayoutRunnable localAdLayoutRunnable = new AdLayoutRunnable(this.layout);
    TimeUnit localTimeUnit2 = TimeUnit.SECONDS;
    localTaskScheduler2.schedule(localAdLayoutRunnable, 0L, localTimeUnit2);
    this.layout.setHorizontalScrollBarEnabled(false);
    this.layout.setVerticalScrollBarEnabled(false);
    try
    {
      InputStream localInputStream;
      // Size class 3 uses the "_h" close image. Each image is first looked up as a classpath
      // resource, then as an app asset.
      if (AdScreenCalc.getPngSize(this.activity) == 3)
      {
        localInputStream = getClass().getResourceAsStream("/com/selvevik/ad/assets/adsmogo_ad_close_h.png");
        if (localInputStream == null)
          localInputStream = AdUtilTool.openAsset(this.activity, "adsmogo_ad_close_h.png");
      }
      else
      {
        localInputStream = getClass().getResourceAsStream("/com/selvevik/ad/assets/adsmogo_ad_close.png");
        if (localInputStream == null)
          localInputStream = AdUtilTool.openAsset(this.activity, "adsmogo_ad_close.png");
      }
      // If neither lookup yields a stream, this path throws and is caught, leaving closeDrawable
      // unset.
      this.layout.closeDrawable = new BitmapDrawable(localInputStream);
      localInputStream.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
