package com.galravex.gamesdk.buggly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app details for the log reporters, read from the context it was made with.
 */
public class DeviceInfo {
    private final Context mContext;

    private DeviceInfo(Context context) {
        mContext = context;
    }

    public static DeviceInfo instance(Context context) {
        return new DeviceInfo(context);
    }

    public String getId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE", or null when there is none.
     */
    public static String getNetWorkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
