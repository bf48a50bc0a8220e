/*
 * Names the integer keys the game fills in the parameters map, and the providers that listener
 * events are reported for.
 */
package com.obvovel.adsystem;

/**
 * The keys of the parameters map that AdSystem.Init hands to each provider's factory, and the
 * providers that the listeners hear from.
 */
public class Parameters {

    public static class EKey {

        public static final int INMOBI_APP_ID               = 0;
        public static final int INMOBI_PLACEMENT_ID         = 1;
        public static final int TAPJOY_SDK_KEY              = 2;
        public static final int TAPJOY_INTERSTITIAL_NAME    = 3;
        public static final int TAPJOY_OFFERWALL_NAME       = 4;
    }

    /**
     * The constant name appears in listener events, as in the tests' "OnBannersLoaded INMOBI".
     */
    public enum EProviders {

        INMOBI,
        TAPJOY
    }
}
