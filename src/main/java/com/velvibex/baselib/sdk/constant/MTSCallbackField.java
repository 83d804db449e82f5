/*
 * Names the values an SDK event can carry in its params map.
 */
package com.velvibex.baselib.sdk.constant;

public enum MTSCallbackField {
    USER_ID,
    EMAIL,
    TOKEN,
    COLLECT_RES,
    GAME_RES_URLS,
    PERMISSION_IS_NECESSARY,
    PERMISSION_SUCCESS_ARR,
    PERMISSION_FAILED_ARR
}
