// Stand-in for the Tapjoy SDK, which the game brings: a connect succeeds for a non-empty SDK key
// and fails otherwise, and no server is asked.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {

    private static boolean connected = false;

    /**
     * The connectFlags are ignored, and the listener runs before connect returns, while the SDK
     * connects to its servers and reports back later.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {

        connected = (sdkKey != null && !sdkKey.isEmpty());

        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void onActivityStart(Activity activity) {

        // The stand-in keeps no sessions.

    }

    public static void onActivityStop(Activity activity) {

        // The stand-in keeps no sessions.

    }

    public static void setUserID(String userId) {

        // The stand-in reports to no server.

    }

    public static void setDebugEnabled(boolean enabled) {

        // The stand-in logs nothing.

    }

    public static String getVersion() {
        return "stand-in";
    }
}
