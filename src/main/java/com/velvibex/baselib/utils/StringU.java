/*
 * Small string checks: null-or-empty tests, a digits-only test, and a Gson-based test for a JSON
 * object or array.
 */
package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class StringU {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * True when the string holds digits only, for example "12"; "abc" or "" is false.
     */
    public static boolean checkStrIsNum(String str) {
        // matches must cover the whole string, so "1a" and "-5" are false; a null gives false
        // instead of throwing.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * True for a JSON object or array only; plain values and broken text are false.
     */
    public static boolean isJson(String str) {
        if (isNullOrEmpty(str)) {
            return false;
        }
        try {
            // Gson throws on malformed text, and the catch turns that into false.
            JsonElement element = JsonParser.parseString(str);
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }
}
