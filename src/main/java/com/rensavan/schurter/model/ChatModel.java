/*
 * Chat list entry with message text, a code, a URL and which side sent it; it can also carry a
 * native express ad view, flagged by isAd.
 */
package com.rensavan.schurter.model;

import com.qq.e.ads.nativ.NativeExpressADView;

public class ChatModel {
    /**
     * Text defaults to an empty string rather than null.
     */
    public String message = "";
    public int code;
    public boolean isMine;
    public String url = "";
    public boolean isAd = false;
    
    public NativeExpressADView nativeExpressADView;
    
    public ChatModel() {
    }

    public ChatModel(String text, boolean isMine) {
        this.message = text;
        this.isMine = isMine;
    }
}
