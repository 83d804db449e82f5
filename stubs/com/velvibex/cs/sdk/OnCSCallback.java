package com.velvibex.cs.sdk;

/**
 * Stand-in for the customer-service SDK's callback (see CSLib).
 */
public interface OnCSCallback {
    void onHaveNewMsg(boolean haveNewMsg);
}
