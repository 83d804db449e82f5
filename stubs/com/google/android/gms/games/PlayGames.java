package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Play Games Services v2, which is not served here. It keeps in memory whether the
 * player is signed in and the game's achievements, and answers with real Tasks.
 */
public final class PlayGames {
    static boolean signedIn;
    static final List<Achievement> ACHIEVEMENTS = new ArrayList<>();

    private PlayGames() {
    }

    /**
     * Starts a session as the Play Console would: the player signed out, the game's achievements as
     * listed here. The example and the tests call it.
     */
    public static void startSession(Achievement... gameAchievements) {
        signedIn = false;
        ACHIEVEMENTS.clear();
        ACHIEVEMENTS.addAll(Arrays.asList(gameAchievements));
    }

    /**
     * Both client getters ignore the activity, which Play Games binds each client to.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
