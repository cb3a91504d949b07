// Stand-in for the ads service (Google's ads library is not served here): no network and no ad.
// loadAd makes the interstitial ready at once, and show() closes it at once through the
// listener's onAdClosed(), so the caller's code after an ad runs.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (adListener != null) adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		if (adListener != null) adListener.onAdClosed();
	}
}
