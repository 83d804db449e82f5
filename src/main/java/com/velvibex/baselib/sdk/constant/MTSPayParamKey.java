/*
 * Names the values a pay request can carry; pay reads only PRODUCT_ID.
 */
package com.velvibex.baselib.sdk.constant;

public enum MTSPayParamKey {
    PRODUCT_ID
}
