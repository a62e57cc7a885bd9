/*
 * Keeps per-key flags in app storage, each stored as Base64 of an MD5 digest of the key joined
 * with the Base64 device id, so an entry only verifies while DeviceInfo.getDeviceId returns the
 * same value it had when written. storeLock and setLock write an entry, removeLock and clearLock
 * blank it, and checkLock and isLockedById recompute the digest and compare. Int ids are turned
 * into decimal string keys, so both forms share one namespace. initLocks seeds entries once for
 * listed mode ids that already have records, and checkLock returns true at once whenever
 * AdPolicy.shouldShowAd does.
 */
package com.rensavan.schurter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.garmetra.basebusiness.util.Base64Util;
import com.garmetra.basebusiness.util.DeviceInfo;
import com.garmetra.basebusiness.util.Md5Util;
import com.garmetra.basebusiness.util.AppUtils;

/**
 * Used as one shared instance through getInstance; it holds no fields of its own, and all entries
 * live in AppUtils storage.
 */
public class AppLockManager {

    public static final int CODE_69 = 69;
    public static final int CODE_73 = 73;
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_77 = 77;
    public static final int CODE_78 = 78;
    public static final int CODE_79 = 79;
    public static final String REPEAT_3_KEY = "repeat_3";
    public static final String REPEAT_4_KEY = "repeat_4";
    public static final String REPEAT_5_KEY = "repeat_5";
    public static final String REPEAT_6_KEY = "repeat_6";
    public static final String REPEAT_7_KEY = "repeat_7";
    public static final String REPEAT_8_KEY = "repeat_8";
    public static final String REPEAT_9_KEY = "repeat_9";
    public static final String BACK_REPEAT_3_KEY = "back_repeat_3";
    public static final String BACK_REPEAT_4_KEY = "back_repeat_4";
    public static final String BACK_REPEAT_5_KEY = "back_repeat_5";
    public static final String BACK_REPEAT_6_KEY = "back_repeat_6";
    public static final String BACK_REPEAT_7_KEY = "back_repeat_7";
    public static final String BACK_REPEAT_8_KEY = "back_repeat_8";
    public static final String BACK_REPEAT_9_KEY = "back_repeat_9";
    public static final String VEG_FRU_ACTION_KEY = "listen_action_veg_fru";
    public static final String ANI_PLA_ACTION_KEY = "listen_action_ani_pla";
    public static final String VEG_ANI_ACTION_KEY = "listen_action_veg_ani";
    public static final String FRU_ANI_ACTION_KEY = "listen_action_fru_ani";
    public static final String LET_DIG_ACTION_KEY = "listen_action_let_dig";
    public static final int CODE_101 = 101;
    public static final String AVES_INSECT_ACTION_KEY = "listen_action_aves_insect";
    public static final int CODE_102 = 102;
    public static final String FISH_VEG_ACTION_KEY = "listen_action_fish_veg";
    public static final int CODE_103 = 103;
    public static final String INSECT_VEG_ACTION_KEY = "listen_action_insect_veg";
    public static final int CODE_104 = 104;
    public static final String INSECT_PLA_ACTION_KEY = "listen_action_insect_pla";
    public static final int CODE_105 = 105;
    public static final String AVES_FRU_ACTION_KEY = "listen_action_aves_fru";
    public static final int CODE_106 = 106;
    public static final String FS_2_5_KEY = "fs_2_5";
    public static final int CODE_107 = 107;
    public static final String FS_2_10_KEY = "fs_2_10";
    public static final int CODE_201 = 201;
    public static final String FS_2_15_KEY = "fs_2_15";
    public static final int CODE_202 = 202;
    public static final String FS_2_30_KEY = "fs_2_30";
    public static final int CODE_203 = 203;
    public static final String FS_2_60_KEY = "fs_2_60";
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;
    public static final int CODE_63 = 63;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    // Mode ids that get a lock entry on first init when they already have records
    private static final int[] LOCK_INDICES =
            {6, 7, 8, 9, 2, 23, 24, 26, 27, 28, 29, 33, 34, 35, 36, 37, 38, 39, 46, 47, 48, 49};
    /**
     * Spells out key values literally instead of referring to the constants above, so renaming one
     * of those constants' values means editing this array too.
     */
    public static final String[] ALL_KEYS = new String[]{"repeat_3", "repeat_4", "repeat_5", "repeat_6", "repeat_7", "repeat_8", "repeat_9", "back_repeat_3", "back_repeat_4", "back_repeat_5", "back_repeat_6", "back_repeat_7", "back_repeat_8", "back_repeat_9", "listen_action_veg_fru", "listen_action_ani_pla", "listen_action_veg_ani", "listen_action_fru_ani", "listen_action_let_dig", "listen_action_aves_insect", "listen_action_fish_veg", "listen_action_insect_veg", "listen_action_insect_pla", "listen_action_aves_fru", "fs_2_10", "fs_2_15", "fs_2_30", "fs_2_60"};

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, only
     * on the first getInstance call, with no explicit locking.
     */
    private static final class InstanceHolder {
        private static final AppLockManager instance = new AppLockManager();

        private InstanceHolder() {
        }
    }

    public static AppLockManager getInstance() {
        return AppLockManager.InstanceHolder.instance;
    }

    /**
     * Both storeLock and checkLock go through this method, so they must keep using it unchanged.
     * For key "6" the digest input is "6" followed by the Base64 form of the device id; if that id
     * changes, every earlier entry stops matching.
     */
    public String hashLockKey(Context context, String lockKey) {
        String salt = DeviceInfo.getDeviceId(context);
        return Md5Util.getInstance().md5(lockKey + Base64Util.encodeString(salt));
    }

    /**
     * Runs its body once per install: the boolean flag gates it, and each mode id in LOCK_INDICES
     * with at least one record from countByMode gets an entry.
     */
    public void initLocks(Context context) {
        if (!AppUtils.getInstance(context).getBoolean("hasInitLockProject")) {
            for (int i : LOCK_INDICES) {
                if (TrainDataController.getInstance().countByMode(context, i) > 0) {
                    this.setLock(context, i);
                }
            }
            // The flag is written only after the loop finishes, so an exception inside the loop
            // leaves it unset and the whole pass runs again on the next call; re-running is
            // harmless because setLock writes the same value for the same id.
            AppUtils.getInstance(context).putBoolean2("hasInitLockProject", true);
        }
    }

    /**
     * Same as checkLock on the decimal string of id, so setLock(ctx, 6) and storeLock(ctx, "6")
     * refer to one entry.
     */
    public boolean isLockedById(Context context, int id) {
        return this.checkLock(context, String.valueOf(id));
    }

    public boolean checkLock(Context context, String key) {
        // Skips storage completely: while the ad policy says true, every key reports true,
        // whatever was stored or removed.
        if (AdPolicy.shouldShowAd(context))
            return true;

        // A key never written, or blanked by removeLock, reads as the empty default and gives
        // false.
        String val = AppUtils.getInstance(context).getString3(key, "");
        try {
            // Decodes the stored Base64 back to the digest string and compares it with a freshly
            // computed one; a value that fails to decode or throws during comparison gives false.
            return TextUtils.isEmpty(val) ? false : Base64Util.decodeToString(val).equals(this.hashLockKey(context, key));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void clearLock(Context context, int id) {
        try {
            removeLock(context, String.valueOf(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLock(Context context, String key) {
        try {
            // Blanks the value rather than deleting it; checkLock treats an empty value the same
            // as a missing one.
            AppUtils.getInstance(context).putString2(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLock(Context context, int id) {
        storeLock(context, String.valueOf(id));
    }

    public void storeLock(Context context, String key) {
        try {
            // Stores Base64 of the hex digest, the exact form checkLock decodes and compares;
            // writing the raw digest instead would make every check fail.
            String encodePass = Base64Util.encodeString(hashLockKey(context, key));
            AppUtils.getInstance(context).putString2(key, encodePass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AppLockManager() {
    }
}
