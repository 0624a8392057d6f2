// Stand-in for Google Play services' API client, as the games stand-in uses it: connected while
// the player is signed in, it keeps what the game pushed so that it can be read back.
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
	public boolean mConnected;
	public Player mPlayer;
	public final List<String> mUnlocked = new ArrayList<String>();
	public final Map<String, Integer> mIncrements = new HashMap<String, Integer>();
	public final Map<String, Long> mScores = new HashMap<String, Long>();
}
