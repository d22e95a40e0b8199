/*
 * signOut only logs and does not sign the client out, and scores stay in a process-wide map
 * instead of reaching Play Games.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games: the local user is the signed-in player, and leaderboards keep each
 * id's best score in memory.
 */
public final class Games {
    private static final String TAG = "Games";
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signOut");
    }

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Leaderboards {
        public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
        private static final Map<String, Long> best = new HashMap<>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ALL);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score + ", best " + best.merge(leaderboardId, score, Math::max));
        }
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player(System.getProperty("user.name")) : null;
        }
    }
}
