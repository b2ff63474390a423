package com.galravex.gamesdk.network;

/**
 * SDK settings that the game sets before reporting or showing the privacy dialog.
 */
public class HttpConstant {
    public static String SDK_CHANNEL_ID;
    public static String SDK_PACK_NAME;
    public static String SDK_APPID;
    /** Address of the privacy policy (隐私政策) that the privacy dialog links to. */
    public static String SDK_PRIVACY_URL;
    /** Address of the user agreement (用户协议) that the privacy dialog links to. */
    public static String SDK_AGREEMENT_URL;
}
