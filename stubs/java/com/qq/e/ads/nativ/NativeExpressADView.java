// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not served by any registry): the view of a native express ad; no ad is served, so it renders nothing.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
