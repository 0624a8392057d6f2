// Stand-in for the Play Games helper (not served by any registry here). There is no games
// server: signing in is the user's tap, and it is kept in the preferences "games_stand_in" so
// that the player stays signed in on the other screens and on the next start.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	private final Activity mActivity;
	private final GoogleApiClient mApiClient = new GoogleApiClient();

	/**
	 * clientsToUse is ignored here; the real helper adds those APIs.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	/** The stand-in never prompts on its own, so it has no attempts to count. */
	public void setMaxAutoSignInAttempts(int max) {
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	/** Connects a player who signed in before, without a prompt; true when signed in. */
	boolean connect() {
		setSignedIn(prefs().getBoolean("signed_in", false));
		return mApiClient.mConnected;
	}

	void setSignedIn(boolean signedIn) {
		prefs().edit().putBoolean("signed_in", signedIn).commit();
		mApiClient.mConnected = signedIn;
		mApiClient.mPlayer = signedIn ? new Player("Player") : null;
	}

	private SharedPreferences prefs() {
		return mActivity.getSharedPreferences("games_stand_in", Activity.MODE_PRIVATE);
	}
}
