package com.selvevik.ad.interstitial;

/**
 * Two no-argument callbacks for interstitial closing, one for automatic closing.
 */
public abstract interface AdInterstitialCloseedListener
{
  public abstract void onInterstitialAutomaticClosingCloseed();

  public abstract void onInterstitialCloseed();
}
