/*
 * Holds the GDT app ID and ad position IDs read by GdtController. Splash and reward ads each have
 * a standard ID and a variant ID, and GdtController chooses between them through AdGate.
 */
package com.rensavan.schurter.gdt;

public class GdtIds {
	public static final String APP_ID = "YOUR_GDT_APP_ID";
	public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
	public static final String REWARD_POS_ID = "YOUR_REWARD_POS_ID";

    public static final String REWARD_POS_ID_VARIANT = "YOUR_REWARD_POS_ID_VARIANT";
    public static final String SPLASH_POS_ID_VARIANT = "YOUR_SPLASH_POS_ID_VARIANT";

    public static final String BANNER_POS_ID = "";

	public static final String INTERSTITIAL_POS_ID = "";

	public static final String NATIVE_POS_ID = "";
	public static final String NATIVE_EXPRESS_POS_ID = "";
	public static final String FEED_POS_ID = "";

	public static final String DRAW_VIDEO_POS_ID = "";
}
