// Stand-in for Google Analytics' Tracker: nothing is sent anywhere; the tracker keeps each hit,
// with the screen name set at the time, in mHits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screen_name", mScreenName);
		mHits.add(sent);
	}
}
