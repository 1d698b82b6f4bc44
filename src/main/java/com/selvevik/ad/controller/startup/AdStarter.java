/*
 * Runs the start-up reports at most once per process, whichever view calls start first. A
 * class-wide lock guards a static flag, and the flag is set before any work. If the activity is
 * already gone, or a report fails, the job is not tried again until the process restarts. When it
 * does proceed, it sends the audience report and then hands the app id to OfflineDataSender, which
 * re-sends the saved count reports.
 */
package com.selvevik.ad.controller.startup;

import android.app.Activity;
import android.os.Build;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.informationflow.util.DeviceInfo;
import com.selvevik.ad.informationflow.util.OfflineDataSender;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdUtil;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.net.URLEncoder;

/**
 * The start-up job that the first banner or interstitial to get its config runs, once per process:
 * it sends the audience report and the reports that were kept because they could not be sent.
 * It runs on the view's scheduler thread.
 */
public class AdStarter {
	/**
	 * This is static and never reset, so it is shared by every AdStarter in the process.
	 */
	private static boolean started = false;

	private final AdConfigInterface configInterface;

	public AdStarter(AdConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	public void start() {
		synchronized (AdStarter.class) {
			// A null interface returns before the flag is set, so a later call with a real view
			// can still run the job.
			if (started || configInterface == null) {
				return;
			}
			// The flag is set inside the lock and before the slow network work, so two views
			// starting at once cannot both send.
			started = true;
		}
		Activity activity = (Activity) configInterface.getActivityReference().get();
		if (activity == null) {
			return;
		}
		AdConfigCenter configCenter = configInterface.getAdConfigCenter();
		// The audience report goes first, and its own catch keeps a failure there from stopping
		// the offline re-send.
		sendAudience(activity, configCenter);
		new OfflineDataSender(activity, configCenter.getAppid()).run();
	}

	private static void sendAudience(Activity activity, AdConfigCenter configCenter) {
		try {
			String memory = DeviceInfo.getMemInfo(activity);
			// The 17 values must match the order of the placeholders in urlAudiance. The build
			// strings can hold spaces, so they are URL-encoded; a model "Pixel 7" becomes
			// "Pixel+7".
			String url = AdRequestDomain.firstCfgDomain + AdRequestDomain.getSecondDomain() + AdRequestDomain.getThirdDomain()
					+ String.format(AdRequestDomain.urlAudiance, configCenter.getAppid(), GetUserInfo.getDeviceID(activity),
							AdUtil.VER, DeviceInfo.getPackageName(activity), DeviceInfo.getVersionName(activity),
							DeviceInfo.getVersionCode(activity), DeviceInfo.getNetworkType(activity),
							URLEncoder.encode(Build.MANUFACTURER, "UTF-8"), URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"),
							URLEncoder.encode(Build.MODEL, "UTF-8"), DeviceInfo.getScreenResolution(activity),
							DeviceInfo.getCpuInfo(), memory, DeviceInfo.getSimOperator(activity),
							configCenter.getCountryCode(), configCenter.getLatitudeAndlongitude(),
							AdUtilTool.checkUpdateMark(activity, configCenter.getAppid()));
			// The status is only logged; a failed audience report is not stored for a later retry.
			int status = new AdNetWorkHelper().getStatusCodeByGetType(url);
			L.d("AdsMOGO SDK", "audience report " + status);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "audience report failed", e);
		}
	}
}
