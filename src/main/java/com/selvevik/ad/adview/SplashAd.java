/*
 * Shows a cached splash image described by SharedPreferences. It reports through SplashHandler
 * messages: 1 for success, 2 for failure, 3 to add the image and 5 to end the splash. The
 * constructor does all the work. With no end date it fails at once. Otherwise it compares today
 * with the end date, loads the image from the app's data directory, and schedules SplashJumpTask
 * on the shared Timer so the splash ends after the stored delay. SplashClickListener and
 * SplashHandler cancel that same timer when the splash ends another way.
 */
package com.selvevik.ad.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.selvevik.ad.controller.listener.AdCoreListener;
import com.selvevik.ad.splash.AdSplashCore;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public final class SplashAd
{
  private long delayMillis;
  /**
   * Built from the iurl and curl JSON arrays. Each is null when its value is missing or not valid
   * JSON, and is then skipped by the success and click handlers.
   */
  public ArrayList impressionUrls;
  public ArrayList clickUrls;
  private String adeValue;
  private boolean expired;
  ImageView imageView;
  Context context;
  String typeString;
  String link;
  String nid;
  private String prefName;
  AdCoreListener listener;
  AdSplashCore splashCore;
  ViewGroup container;
  Timer timer = new Timer();
  TimerTask timerTask = null;
  /**
   * Created as a field, so the handler is bound to the constructing thread's looper. Messages sent
   * in the constructor are therefore handled only after it returns, when all fields are set.
   */
  public Handler handler = new SplashHandler(this);

  public SplashAd(ViewGroup container, String prefName, Context context, AdCoreListener listener, AdSplashCore splashCore)
  {
    this.container = container;
    this.context = context;
    this.prefName = prefName;
    this.listener = listener;
    this.splashCore = splashCore;
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences(this.prefName, 0);
    this.adeValue = localSharedPreferences.getString("ade", "000000");
    // A missing, empty or "000000" end value is treated as no ad. Failure (2) is sent and no timer
    // is scheduled.
    if ((this.adeValue.equals("")) || (this.adeValue.equals("000000")))
    {
      Message localMessage2 = new Message();
      localMessage2.what = 2;
      this.handler.sendMessage(localMessage2);
      return;
    }
    this.link = localSharedPreferences.getString("link", "");
    this.nid = localSharedPreferences.getString("nid", "");
    this.typeString = String.valueOf(localSharedPreferences.getInt("type", 0));
    localSharedPreferences.getString("country", "");
    // "ade" holds the ad's end date as yyMMdd
    int i = Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date()));
    int j = Integer.parseInt(this.adeValue);
    // A yyMMdd value orders like the date within one century, so a plain integer comparison works.
    // Equality counts as expired, so the ad stops on its end date itself.
    this.expired = i >= j;
    this.impressionUrls = parseUrlList(localSharedPreferences.getString("iurl", ""));
    this.clickUrls = parseUrlList(localSharedPreferences.getString("curl", ""));
    // Expired ads wait 2000 ms. Otherwise "adt" is in seconds, and appending "000" makes
    // milliseconds: "3" becomes 3000, and a missing value gives 2000.
    if (this.expired)
      this.delayMillis = Long.parseLong("2000");
    else
      this.delayMillis = Long.parseLong(localSharedPreferences.getString("adt", "2") + "000");
    if (!this.expired)
    {
      this.imageView = new ImageView(this.context);
      if (!TextUtils.isEmpty(this.link))
        this.imageView.setOnClickListener(new SplashClickListener(this));
      Bitmap bitmap = loadBitmap(this.prefName);
      if (bitmap != null)
      {
        Message successMessage = new Message();
        successMessage.what = 1;
        this.handler.sendMessage(successMessage);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setImageBitmap(bitmap);
        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(500L);
        this.imageView.startAnimation(fadeIn);
        Message showMessage = new Message();
        showMessage.what = 3;
        this.handler.sendMessage(showMessage);
        scheduleJump();
        return;
      }
      // Without a cached image nothing is reported, and the splash still ends through the
      // scheduled jump.
      L.i("AdsMOGO SDK", "getBitmapFromFile is null");
      scheduleJump();
      return;
    }
    // An expired ad whose image is still cached reports failure with a reason. Without the image,
    // only the jump is scheduled.
    if (loadBitmap(this.prefName) != null)
    {
      L.e("AdsMOGO SDK", "MOGO Splash ad expired.");
      Message localMessage1 = new Message();
      localMessage1.what = 2;
      localMessage1.obj = "MOGO Splash ad expired.";
      this.handler.sendMessage(localMessage1);
      scheduleJump();
      return;
    }
    L.i("AdsMOGO SDK", " getBitmapFromFile is null");
    scheduleJump();
  }

  private Bitmap loadBitmap(String name)
  {
    Bitmap bitmap = null;
    // The file name is the MD5 of the preference name, directly under the app's data directory.
    String path = "/data/data/" + GetUserInfo.getPackageName(this.context) + "/" + AdUtilTool.getMd5(name);
    try (FileInputStream in = new FileInputStream(path))
    {
      bitmap = BitmapFactory.decodeStream(in);
      return bitmap;
    }
    catch (Exception e)
    {
      // A missing or unreadable file is printed and yields null, which the constructor treats as
      // no image.
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Returns the array's strings in order, or null for an empty string or any parse error. An empty
   * JSON array gives an empty list.
   */
  private static ArrayList parseUrlList(String json)
  {
    try
    {
      if (!TextUtils.isEmpty(json))
      {
        JSONArray array = new JSONArray(json);
        int count = array.length();
        ArrayList urls = new ArrayList();
        for (int i = 0; i < count; i++)
          urls.add(array.getString(i));
        return urls;
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private void scheduleJump()
  {
    this.timerTask = new SplashJumpTask(this);
    // The task fires once, after delayMillis, and sends message 5.
    this.timer.schedule(this.timerTask, this.delayMillis);
  }
}
