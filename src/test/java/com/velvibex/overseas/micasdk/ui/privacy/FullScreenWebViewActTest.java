/*
 * Robolectric tests of the full-screen web page, started with title and URL extras, plus a test of
 * the click throttle. Each page test runs the activity through its lifecycle, then advances the
 * main looper's clock to reach timed steps such as the delayed loading dialog and the auto-close.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.overseas.micasdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebViewActTest {

    /**
     * setup runs create, start, resume and visible, so the page is on screen when returned.
     */
    private static FullScreenWebViewAct open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenWebViewAct.class)
                .putExtra("key_title_name", title).putExtra("key_webview_url", url);
        return Robolectric.buildActivity(FullScreenWebViewAct.class, intent).setup().get();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due, such as
     * postDelayed callbacks.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pageShowsTitleAndLoadingAfter500msUntilLoadedAndBackCloses() {
        FullScreenWebViewAct page = open("Notice", "https://example.com/notice?id=7");
        assertEquals("Notice", ((TextView) page.findViewById(R.id.tv_mts_full_web_title)).getText().toString());
        WebView webView = page.findViewById(R.id.wv_mts_full_web_content);
        // Extra query parameters are expected after the given ones, joined with "&" because the
        // URL already has a query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://example.com/notice?id=7&os=1&game_channel_id="));

        // Waiting 400 ms and then 200 more brackets the 500 ms delay: no spinner at 400 ms, a
        // showing one at 600 ms.
        idleFor(400);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        idleFor(200);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Calls the page's own client the way a finished load would; the spinner must close then.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(loading.isShowing());

        page.findViewById(R.id.ll_mts_full_web_title_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingUrlShowsTheServiceErrorAndClosesThePageAfter4s() {
        // With no URL the page shows the service-error alert and hides the title view.
        FullScreenWebViewAct page = open(null, null);
        assertEquals(page.getString(R.string.mts_service_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_mts_full_web_title).getVisibility());

        // Waiting 3900 ms and then 200 more brackets the 4 s close delay.
        idleFor(3900);
        assertFalse(page.isFinishing());
        idleFor(200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappedLinksOpenInTheBrowserAndAWrongOneShowsAMessage() {
        FullScreenWebViewAct page = open("Notice", "https://example.com/notice");
        WebView webView = page.findViewById(R.id.wv_mts_full_web_content);
        ShadowWebView shadowWebView = shadowOf(webView);

        // An SRC_ANCHOR_TYPE hit makes the load count as a tapped link; returning true means the
        // page handled it by starting a browser intent.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/news"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "game://shop"));
        assertEquals(page.getString(R.string.mts_announce_href_is_wrong),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // Without an anchor hit the load isn't treated as a tap, and false lets the WebView load
        // it.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
    }

    @Test
    public void onceClickDropsARepeatThatComesTooSoon() {
        // An array, so the anonymous listener can change the count.
        int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // The clock doesn't move between these two clicks, so the second falls within 800 ms and
        // is dropped.
        view.performClick();
        assertEquals(1, clicks[0]);

        // After exactly 800 ms the gap is no longer below the interval, so the third click passes.
        idleFor(OnceClickListener.MIN_CLICK_INTERVAL_MILLIS);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
