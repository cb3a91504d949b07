// Stand-in for the ads service (Google's ads library is not served here): the callbacks Main uses.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
