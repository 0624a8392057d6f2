// Stand-in for the Play Games client (not served by any registry here). There is no games
// server: the two screens' calls return intents for those screens, and unlocks, increments and
// scores are recorded on the client so that what the game pushed can be read back.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final PlayersApi Players = new PlayersApi();

	public static class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		/**
		 * Keeps the last score; a real leaderboard keeps the player's best.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.mScores.put(leaderboardId, score);
		}
	}

	public static class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String achievementId) {
			client.mUnlocked.add(achievementId);
		}

		public void increment(GoogleApiClient client, String achievementId, int steps) {
			Integer done = client.mIncrements.get(achievementId);
			client.mIncrements.put(achievementId, (done == null ? 0 : done) + steps);
		}
	}

	public static class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return client.mConnected ? client.mPlayer : null;
		}
	}
}
