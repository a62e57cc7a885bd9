// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not served by any registry): the global settings, kept and otherwise unused.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {

    private static final Map<String, String> extraUserData = new HashMap<>();
    private static boolean collectAppInstallStatus = true;

    public static void setExtraUserData(Map<String, String> data) {
        extraUserData.clear();
        if (data != null) {
            extraUserData.putAll(data);
        }
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
