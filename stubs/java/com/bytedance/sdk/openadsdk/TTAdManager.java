// Stand-in for the Pangle (CSJ/TT) ad SDK with its GroMore mediation layer (not served by any registry): hands out the ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** No permission is needed without a real ad network. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
