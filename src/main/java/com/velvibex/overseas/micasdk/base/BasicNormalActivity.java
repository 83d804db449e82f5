package com.velvibex.overseas.micasdk.base;

import android.app.Activity;

/**
 * The base of the SDK's own pages.
 */
public class BasicNormalActivity extends Activity {
}
