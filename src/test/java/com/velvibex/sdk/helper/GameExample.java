/*
 * Plays the game's side once against a ServerStandIn: init, Google sign-in, resource and
 * unread-message requests, a purchase, Play Games sign-in and achievements, then logout, and
 * finally prints what the game received.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ServerStandIn;

/**
 * The game's side, played once: it calls MTSDKHelper as the game's C# does and prints every message
 * that the game receives. Left out of the tests; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        ServerStandIn server = new ServerStandIn();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the Play Games session with first_brick, the achievement that is unlocked further
        // down.
        PlayGames.startSession(new Achievement("first_brick", "First brick", 1));

        MTSDKHelper.init(game, GameSide.initJson(server, "12"));
        MTSDKHelper.login();
        GameSide.answerSignIn(GameSide.openedLoginPage(game), GameSide.account("u1", "player@example.com", "token-1"));
        MTSDKHelper.getCollectRes("3");
        // Each awaitMessage waits up to 10 s for a reply that comes from work off the main thread,
        // so all the replies are in the log before it is printed.
        GameSide.awaitMessage("OnGetCollectRes");
        MTSDKHelper.getGameResUrls("bricks.png");
        GameSide.awaitMessage("OnGetGameResUrls");
        MTSDKHelper.csQueryUnreadMsg(game);
        GameSide.awaitMessage("OnHaveNewMsg");
        MTSDKHelper.pay("{\"PRODUCT_ID\":\"gems_100\"}");
        GameSide.awaitMessage("OnPayFinish");
        MTSDKHelper.playGamesSignIn(game);
        MTSDKHelper.unlockAchievement(game, "first_brick");
        MTSDKHelper.loadUnlockedAchievements(game);
        MTSDKHelper.logout();
        // messages idles the main looper, so the logout reply is posted before the server stops
        // and the log is read.
        GameSide.messages("OnLogout");
        server.stop();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("game received: " + item.msg);
        }
    }
}
