/*
 * Runs the customer-service calls in one order: before init they start nothing, then after init
 * and a Google sign-in the unread count and the CS page follow the ServerStandIn's data for the
 * signed-in user's token.
 */
package com.velvibex.sdk.helper;

import static com.velvibex.sdk.helper.GameSide.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.ServerStandIn;

/**
 * Customer service from a fresh start (surefire gives each test class its own process): nothing
 * before the CS init, then the page and the unread messages of the user's token.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

    @Test
    public void csPageAndUnreadMessagesFollowTheCsInitAndTheUsersToken() throws Exception {
        ServerStandIn server = new ServerStandIn();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MTSDKHelper.csEnter(game);
        MTSDKHelper.csQueryUnreadMsg(game);
        // Before init neither csEnter nor csQueryUnreadMsg starts an activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        MTSDKHelper.init(game, GameSide.initJson(server, "abc"));
        MTSDKHelper.login();
        GameSide.answerSignIn(GameSide.openedLoginPage(game), GameSide.account("u1", "ann@example.com", "token-1"));
        MTSDKHelper.csQueryUnreadMsg(game);
        assertEquals("0", awaitMessage("OnHaveNewMsg"));

        // A POST to /cs/msg for token-1 gives that user one unread message on the ServerStandIn,
        // so the next count turns from 0 into 1.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/cs/msg?token=token-1").openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());
        // Clearing drops the earlier "0" payload; otherwise awaitMessage would find it at once and
        // return it before the new reply arrives.
        ShadowLog.clear();
        MTSDKHelper.csQueryUnreadMsg(game);
        assertEquals("1", awaitMessage("OnHaveNewMsg"));

        MTSDKHelper.csEnter(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The channel id reads 0 where this init passed "abc" rather than a number, while the
        // token comes from the sign-in and the language from LANGUAGE_TYPE.
        assertEquals(server.baseUrl() + "/cs?token=token-1&game_channel_id=0&language=en", page.getDataString());
        server.stop();
    }
}
