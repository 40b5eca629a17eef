// Stand-in for the AdMob ad SDK's listener, which no registry serves: the four callbacks that
// FlashWebView implements. The stand-in AdView serves no ads, so nothing calls them.
package com.admob.android.ads;

public interface AdListener {
	public void onFailedToReceiveAd(AdView adView);

	public void onFailedToReceiveRefreshedAd(AdView adView);

	public void onReceiveAd(AdView adView);

	public void onReceiveRefreshedAd(AdView adView);
}
