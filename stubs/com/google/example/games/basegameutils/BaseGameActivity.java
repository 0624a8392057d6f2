// Stand-in for the Play Games helper's base activity (not served by any registry here): an
// Activity that signs the player in through its GameHelper and reports to its subclass.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;

	private GameHelper mHelper;
	private int mRequestedClients = CLIENT_GAMES;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this, mRequestedClients);
		}
		return mHelper;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports at once, inside onStart; the real helper reports after connecting.
		if (getGameHelper().connect()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	protected boolean isSignedIn() {
		return getApiClient().mConnected;
	}

	protected GoogleApiClient getApiClient() {
		return getGameHelper().getApiClient();
	}

	/** The user's tap: signs in and reports it. */
	protected void beginUserInitiatedSignIn() {
		getGameHelper().setSignedIn(true);
		onSignInSucceeded();
	}

	protected void signOut() {
		getGameHelper().setSignedIn(false);
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
