/*
 * Shows a web page full screen under a title bar with a back row, taking the title and URL from
 * the launching intent. onCreate binds the views, sets up the WebView with zoom, JavaScript,
 * caching and extra windows turned off, wires the back row, then loads the page. loadData adds os,
 * game channel and language query parameters before loading, and a check 500 ms later shows a
 * loading dialog only if the page has not finished yet. The flag isLoadingStillNeed links that
 * delayed check to onPageFinished, which clears it and dismisses the dialog. Tapped http or https
 * links open outside the app, and onDestroy stops and destroys the WebView.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * Performance：全屏WebView界面
 */
public class FullScreenWebViewAct extends BasicNormalActivity {
    LinearLayout ll_mts_full_web_title_back;
    TextView tv_mts_full_web_title;
    /**
     * Bound in initViews and set to null in onDestroy after destroy(), so later code must check it
     * for null.
     */
    WebView wv_mts_full_web_content;
    /**
     * 展示加载框
     */
    private LoadingDialog loadingDialog;
    /**
     * 网页是否处于加载状态
     */
    private boolean isLoadingStillNeed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_full_screen_web_view_act);

        // The order matters: the later steps use the views bound here, and the client must be
        // attached before loadData calls loadUrl so the first page already reports onPageFinished
        // and has its link handling.
        initViews();
        initWebView();

        setViewsEvent();

        loadData();
        StatusBarNavigationBarU.setEdgeToEdgeForPortrait(this);
    }

    private void initViews() {
        ll_mts_full_web_title_back = findViewById(R.id.ll_mts_full_web_title_back);
        tv_mts_full_web_title = findViewById(R.id.tv_mts_full_web_title);
        wv_mts_full_web_content = findViewById(R.id.wv_mts_full_web_content);

        // Built here but shown only by the delayed check in loadData; its text asks the user to
        // check the network setting.
        loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
    }

    private void initWebView() {
        // The layout behind shows through until the page draws.
        wv_mts_full_web_content.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = wv_mts_full_web_content.getSettings();
        //设置不支持页面缩放
        settings.setSupportZoom(false);
        //设置默认编码格式
        settings.setDefaultTextEncodingName("UTF-8");
        //设置WebView不支持JS
        settings.setJavaScriptEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        //设置缓存模式(不使用缓存，只从网络加载数据。)
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置布局算法，这里SINGLE_COLUMN是单列，就算和其他内容同行排列，也只会占一行。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置WebView窗口是否需要调整大小保持适合屏幕
        settings.setLoadWithOverviewMode(true);

        // Reset before the client is attached, so a page that has not reported finishing counts as
        // still loading.
        isLoadingStillNeed = true;
        wv_mts_full_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogU.d("onReceivedError");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogU.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Skips the work when the screen is no longer valid, and checks again inside the
                // runnable because it may run later.
                if (!ActivityU.isActivityValid(FullScreenWebViewAct.this)) {
                    return;
                }
                // runOnUiThread runs the block at once on the main thread or posts it there
                // otherwise, so the flag and dialog are only touched on the main thread, as in the
                // delayed check.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d("onPageFinished");

                        // Cleared before the validity check, so a late delayed check will not show
                        // the dialog even on a closing screen. onPageFinished may fire more than
                        // once, and each time it simply dismisses again.
                        isLoadingStillNeed = false;
                        if (!ActivityU.isActivityValid(FullScreenWebViewAct.this)) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击的链接交给外部浏览器打开
                WebView.HitTestResult hr = view.getHitTestResult();
                if (hr != null) {
                    int hrType = hr.getType();
                    // Only taps on a link or an image wrapped in a link leave the app;
                    // redirects and other navigations report a different hit type and fall through
                    // to the default handling below.
                    if (hrType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || hrType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(FullScreenWebViewAct.this)) {
                            return true;
                        }

                        // The test is a substring match anywhere in the URL. A link such as
                        // mailto:x contains neither scheme, so it shows a message and the page
                        // stays where it is.
                        if (!url.contains("https://") && !url.contains("http://")) {
                            InterfaceImplHelper.getInstance().newMsgDialog(FullScreenWebViewAct.this).show(getString(R.string.mts_announce_href_is_wrong));
                            return true;
                        }

                        /** 创建Intent对象 */
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        /** 构建Uri对象*/
                        Uri uri = Uri.parse(url);
                        /** 设置intent的data属性 */
                        intent.setData(uri);
                        /** 跳转到该Activity*/
                        startActivity(intent);
                        // Returning true keeps the WebView from also loading the link itself.
                        return true;
                    }
                }
                // Returns false, as the base client does, so the WebView loads the URL in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setViewsEvent() {
        ll_mts_full_web_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The back row behaves the same as the system back key.
                onBackPressed();
            }
        });
    }

    public void loadData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                // With no intent there is no URL; the message is given a 4000 ms duration, and
                // cancelling it closes this screen.
                new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                return;
            }

            String title = intent.getStringExtra("key_title_name");
            String webViewUrl = intent.getStringExtra("key_webview_url");
            LogU.d("webViewUrl = " + webViewUrl);
            // A missing or empty title hides the title text view instead of showing a blank one.
            if (StringU.isNullOrEmpty(title)) {
                tv_mts_full_web_title.setVisibility(View.GONE);
            } else {
                tv_mts_full_web_title.setText(title);
                tv_mts_full_web_title.setVisibility(View.VISIBLE);
            }

            if (StringU.isNullOrEmpty(webViewUrl)) {
                new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                return;
            }

            // The separator depends on an existing query: a URL without "?" gets
            // "?os=1&game_channel_id=…&language=…", and one ending in "?a=1" gets "&os=1…"
            // appended.
            webViewUrl = webViewUrl + (webViewUrl.contains("?") ? "&" : "?") + "os=1"
                    + "&game_channel_id=" + InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID)
                    + "&language=" + ConfigsHelper.getInstance().getLanguageCode(this);
            wv_mts_full_web_content.loadUrl(webViewUrl);

            // After 500 ms on the main thread, the dialog appears only if onPageFinished has not
            // yet cleared the flag. A page that finishes within 500 ms never shows it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isLoadingStillNeed) {
                    isLoadingStillNeed = false;

                    if (!ActivityU.isActivityValid(FullScreenWebViewAct.this)) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
            }, 500);

        } catch (Exception e) {
            // Any failure while reading the extras or building the URL is only logged, and the
            // screen stays open.
            LogCatU.e("loadData() , try-catch-exception:" + e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs only in portrait, and is repeated on each resume after onCreate's edge-to-edge
            // setup.
            if (AndroidU.isPortrait(this)) {
                StatusBarNavigationBarU.resetDoNotReachToDisplayCutout(this);
            }
        } catch (Exception e) {
            LogCatU.e("FullScreenWebViewAct.onResume(), when display is isPortrait, StatusBarNavigationBarU.resetDoNotReachToDisplayCutout is error:" + e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any load in progress before destroy(), and the null check lets this run safely
        // even if the view was never bound.
        if (wv_mts_full_web_content != null) {
            wv_mts_full_web_content.stopLoading();
            wv_mts_full_web_content.destroy();
            wv_mts_full_web_content = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade animations apply to this screen's closing
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
