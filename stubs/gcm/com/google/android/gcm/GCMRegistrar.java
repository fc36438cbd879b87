package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM push client, which is not served: there is no push service here, so a
 * device is never registered. The app never calls registerGCM, which is its only user.
 */
public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    /**
     * Does nothing here, whereas the real GCMRegistrar sends a registration request to GCM.
     */
    public static void register(Context context, String... senderIds) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    public static void onDestroy(Context context) {
    }
}
