/*
 * Single-method callback through which a string result is delivered.
 */
package com.lanlanor.webview.utils;

public interface ResultCallback {
    void onResult(String result);
}
