package com.selvevik.ad.splash;

/**
 * The splash core. Adapters hold it by type only so far; its members come with the splash issue.
 */
public class AdSplashCore {
}
