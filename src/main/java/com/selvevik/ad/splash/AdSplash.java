package com.selvevik.ad.splash;

/**
 * Splash ad entry; splashListener is told when the splash's click page is closed with BACK.
 */
public class AdSplash {

    public static AdSplashListener splashListener;
}
