/*
 * Base class of every ad provider: its constructor ties the provider to AdSystem.instance, so a
 * provider must be built inside AdSystem.Init, after that field is set. It reads debug mode and
 * the device id through that AdSystem on every call. Its subclasses answer the title lookup and
 * report their parameters.
 */
package com.obvovel.adsystem;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

/**
 * An ad provider. It belongs to the AdSystem that was being initialized when it was built.
 */
public abstract class Provider {

    @NonNull private final String name;
    @NonNull private final AdSystem adSystem;

    protected Provider(@NonNull String name) {

        this.name = name;
        // Built outside Init, a provider takes whatever AdSystem was last initialized, or null
        // before any.
        this.adSystem = AdSystem.instance;
    }

    @NonNull
    public String GetName() {
        return name;
    }

    @NonNull
    public AdSystem GetAdSystem() {
        return adSystem;
    }

    public boolean IsInDebugMode() {
        return adSystem.IsInDebugMode();
    }

    @NonNull
    public String GetDeviceId() {
        return adSystem.GetDeviceId();
    }

    /**
     * Called once per Init, after every provider is built.
     */
    protected abstract void OnDeviceIdGenerated(@NonNull String generatedDeviceId);

    public abstract boolean RespondsTo(@NonNull String title);

    @NonNull
    public abstract JSONObject GetParameters(@NonNull JSONObject result);

    /**
     * Constructed by name through its no-argument constructor in AdSystem.Init, then asked once
     * with the game's map and a key base of 0.
     */
    public interface Factory {

        /**
         * Returns null when the parameters lack what the provider needs.
         */
        Provider Build(@NonNull Map<Integer, Object> parameters, int keyBase);
    }
}
