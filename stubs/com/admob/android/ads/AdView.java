// Stand-in for the AdMob ad SDK's AdView, which no registry serves. The ad service is not rebuilt:
// this plain View keeps what FlashWebView gives it and requests, fetches and shows no ads.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdListener adListener;
	public int primaryTextColor;
	public int secondaryTextColor;
	public String keywords;
	public int requestInterval;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setPrimaryTextColor(int color) {
		primaryTextColor = color;
	}

	public void setSecondaryTextColor(int color) {
		secondaryTextColor = color;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}
}
