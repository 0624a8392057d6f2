// Stand-in for Google Mobile Ads' AdRequest: a request with no extras, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
	/** There is no ad server here: every load fails with this code. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
