/*
 * Each test starts with two registered achievements, first_brick (1 step) and hundred_bricks (100
 * steps), and a player not yet signed in, then checks the JSON payloads that MTSDKHelper sends the
 * game for each Play Games call. Refusals keep success false with a message, and each payload
 * echoes the id and steps it was given.
 */
package com.velvibex.sdk.helper;

import static com.velvibex.sdk.helper.GameSide.messages;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The Play Games jobs, as the game calls them through MTSDKHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The message expected when Play Games answers status 4, sign-in required.
     */
    private static final String SIGN_IN_REQUIRED = "需要登录 Google Play 游戏（错误码 4）";
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is the step total; an achievement unlocks when its steps reach it.
        PlayGames.startSession(new Achievement("first_brick", "First brick", 1),
                new Achievement("hundred_bricks", "Hundred bricks", 100));
    }

    /**
     * The latest payload for the method; with none, get(-1) throws IndexOutOfBoundsException and
     * fails the test.
     */
    private static String last(String method) {
        List<String> payloads = messages(method);
        return payloads.get(payloads.size() - 1);
    }

    @Test
    public void achievementCallsAreRefusedSignedOutOrWithBadArguments() {
        MTSDKHelper.unlockAchievement(game, "first_brick");
        assertEquals("{\"achievementId\":\"first_brick\",\"success\":false,\"message\":\"" + SIGN_IN_REQUIRED + "\"}",
                last("OnPlayGamesUnlockAchievement"));
        // While signed out the load fails too, with an empty achievements array.
        MTSDKHelper.loadUnlockedAchievements(game);
        assertEquals("{\"success\":false,\"achievements\":[],\"message\":\"" + SIGN_IN_REQUIRED + "\"}",
                last("OnPlayGamesUnlockedAchievements"));

        // Bad arguments get their own messages: an empty id, a null activity and zero steps.
        MTSDKHelper.unlockAchievement(game, "");
        assertEquals("{\"achievementId\":\"\",\"success\":false,\"message\":\"Achievement id is empty\"}",
                last("OnPlayGamesUnlockAchievement"));
        MTSDKHelper.unlockAchievement(null, "first_brick");
        assertEquals("{\"achievementId\":\"first_brick\",\"success\":false,\"message\":\"Activity is null\"}",
                last("OnPlayGamesUnlockAchievement"));
        MTSDKHelper.incrementAchievement(game, "hundred_bricks", 0);
        assertEquals("{\"achievementId\":\"hundred_bricks\",\"steps\":0,\"success\":false,"
                + "\"message\":\"Steps must be greater than 0\"}", last("OnPlayGamesIncrementAchievement"));
    }

    @Test
    public void signedInPlayerUnlocksAndIncrementsAndLoadsOnlyTheUnlocked() {
        // Signing in succeeds with an empty message; the calls below rely on it.
        MTSDKHelper.playGamesSignIn(game);
        assertEquals("{\"success\":true,\"message\":\"\"}", last("OnPlayGamesSignIn"));

        MTSDKHelper.unlockAchievement(game, "first_brick");
        assertEquals("{\"achievementId\":\"first_brick\",\"success\":true,\"message\":\"\"}",
                last("OnPlayGamesUnlockAchievement"));
        // 40 of hundred_bricks' 100 steps still leave it locked, so the load lists only
        // first_brick.
        MTSDKHelper.incrementAchievement(game, "hundred_bricks", 40);
        assertEquals("{\"achievementId\":\"hundred_bricks\",\"steps\":40,\"success\":true,\"message\":\"\"}",
                last("OnPlayGamesIncrementAchievement"));
        MTSDKHelper.loadUnlockedAchievements(game);
        assertEquals("{\"success\":true,\"achievements\":[{\"achievementId\":\"first_brick\",\"name\":\"First brick\"}],"
                + "\"message\":\"\"}", last("OnPlayGamesUnlockedAchievements"));

        // 40 + 60 = 100 reaches the total, so hundred_bricks now appears as well.
        MTSDKHelper.incrementAchievement(game, "hundred_bricks", 60);
        MTSDKHelper.loadUnlockedAchievements(game);
        assertEquals("{\"success\":true,\"achievements\":[{\"achievementId\":\"first_brick\",\"name\":\"First brick\"},"
                + "{\"achievementId\":\"hundred_bricks\",\"name\":\"Hundred bricks\"}],\"message\":\"\"}",
                last("OnPlayGamesUnlockedAchievements"));
    }

    @Test
    public void showAchievementsSignsInFirstAndStartsTheAchievementsScreen() {
        // Called while signed out: it signs in first, then starts the Play Games achievements
        // screen for a result.
        MTSDKHelper.showAchievements(game);

        assertEquals("{\"success\":true,\"message\":\"\"}", last("OnPlayGamesShowAchievements"));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
        assertEquals(10001, started.requestCode);
    }
}
