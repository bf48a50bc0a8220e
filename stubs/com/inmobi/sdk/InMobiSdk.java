// Stand-in for the InMobi ad SDK, which the game brings: it keeps the account id that banner
// loads check, and serves no ads.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public enum LogLevel {
        NONE,
        DEBUG
    }

    private static String accountId = null;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static boolean isInitialized() {
        return accountId != null && !accountId.isEmpty();
    }

    public static void setLogLevel(LogLevel logLevel) {

        // The stand-in logs nothing.

    }

    public static String getVersion() {
        return "stand-in";
    }
}
