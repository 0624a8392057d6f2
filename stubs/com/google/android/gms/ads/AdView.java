// Stand-in for Google Mobile Ads' AdView, a banner view. There is no ad server here: a load
// reports onAdFailedToLoad to the listener and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Reports synchronously here; the real view reports later.
	 */
	public void loadAd(AdRequest request) {
		if (mAdListener != null) {
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	/** Nothing is loaded to release; the listener is dropped, so no later load reports to it. */
	public void destroy() {
		mAdListener = null;
	}
}
