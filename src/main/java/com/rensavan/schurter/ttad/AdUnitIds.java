/*
 * Holds the ad unit id strings that GmIdManager chooses between for each ad type and device case.
 * The ids are public static constants, so callers read them straight from the class. The lazily
 * created singleton instance carries no state of its own.
 */
package com.rensavan.schurter.ttad;

public class AdUnitIds {

    public static AdUnitIds getInstance() {
        // The instance is built the first time this runs, when InstanceHolder is initialised, and
        // the JVM does that once even across threads.
        return AdUnitIds.InstanceHolder.INSTANCE;
    }

    private AdUnitIds() {

    }

    private static class InstanceHolder {
        public static final AdUnitIds INSTANCE = new AdUnitIds();
    }

    public static final String AD_UNIT_ID_A = "5003600";
    public static final String AD_UNIT_ID_B = "887748558";
    public static final String AD_UNIT_ID_C = "887748566";
    public static final String AD_UNIT_ID_D = "102121727";
    public static final String AD_UNIT_ID_E = "948398859";
    public static final String AD_UNIT_ID_F = "948398858";

    public static final String AD_UNIT_ID_G = "102296384";
    public static final String AD_UNIT_ID_H = "102308538";
    public static final String AD_UNIT_ID_I = "102425376";
    public static final String AD_UNIT_ID_J = "102426610";

    /**
     * K through O, plus Q, are what GmIdManager returns on non-tablets when AdGate.isAdAllowed is
     * true.
     */
    public static final String AD_UNIT_ID_K = "103006619";
    public static final String AD_UNIT_ID_L = "103005230";
    public static final String AD_UNIT_ID_M = "103006531";
    public static final String AD_UNIT_ID_N = "103006063";
    public static final String AD_UNIT_ID_O = "103005974";

    /**
     * R through W are returned only on tablets, one per ad type, with V shared by reward and
     * splash.
     */
    public static final String AD_UNIT_ID_P = "103012649";
    public static final String AD_UNIT_ID_Q = "103765780";
    public static final String AD_UNIT_ID_R = "103012379";
    public static final String AD_UNIT_ID_S = "103012380";
    public static final String AD_UNIT_ID_T = "103011163";
    public static final String AD_UNIT_ID_U = "103012647";
    public static final String AD_UNIT_ID_V = "103012194";
    public static final String AD_UNIT_ID_W = "103012195";
}
