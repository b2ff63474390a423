package com.galravex.gamesdk.dialog;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no generated R class.
 */
public class MCHInflaterUtils {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getControl(Context context, String name) {
        return getIdByName(context, "id", name);
    }
}
