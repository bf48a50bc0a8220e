/*
 * Builds the ad providers by class name, keeps one device id per install, and routes each provider
 * by the interfaces it implements: into the lifecycle list and into the services lists of the
 * banners, interstitials and offerwalls modules. Init must run before anything else, because it
 * sets the static instance that every Provider constructor reads. It hands the device id to the
 * providers only after all of them are built. The game's activity then forwards its lifecycle to
 * the providers through the On methods, and its ad calls through the three modules.
 */
package com.obvovel.adsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.LinearLayout;

import com.obvovel.adsystem.modulesservices.IBannersService;
import com.obvovel.adsystem.modulesservices.IInterstitialsService;
import com.obvovel.adsystem.modulesservices.IOfferwallsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The one class the game calls: Init builds the providers, and the modules pass the game's calls
 * on to them. The game's activity passes its lifecycle on through OnCreate to OnActivityResult.
 */
public class AdSystem {

    /**
     * The providers' lifecycle callbacks, passed on from the game's activity.
     */
    public interface IAdSystemNotification {

        void OnCreate();

        void OnStart();

        void OnResume();

        void OnPause();

        void OnStop();

        void OnDestroy();

        void OnActivityResult(int requestCode, int resultCode, Intent data);

        void OnAdvertisingIdReceived();
    }

    // The providers are package-private, so their factories are made by name.
    @NonNull private static final String[] PROVIDER_FACTORIES = {
            "com.obvovel.adproviders.InMobi$Factory",
            "com.obvovel.adproviders.Tapjoy$Factory"
    };

    /**
     * Name of the private preferences file that holds the device id, shared by every AdSystem the
     * app builds.
     */
    private static final String PREFERENCES_NAME = "AdSystem";
    private static final String DEVICE_ID_KEY = "DeviceId";

    /**
     * The AdSystem that Provider.GetAdSystem returns, set before any provider is built.
     */
    @Nullable static AdSystem instance = null;

    @NonNull private final Activity activity;
    @Nullable private final LinearLayout bannersLayout;
    private final boolean debugMode;
    @NonNull private final String deviceId;

    /**
     * Every provider built, in the order of PROVIDER_FACTORIES, which is also the order
     * GetProvider searches and the order the device id is sent in.
     */
    @NonNull private final List<Provider> providers = new ArrayList<>();
    /**
     * The providers that also implement IAdSystemNotification, in the same order; the On methods
     * call only these.
     */
    @NonNull private final List<IAdSystemNotification> notifications = new ArrayList<>();

    @NonNull private final Banners banners;
    @NonNull private final Interstitials interstitials = new Interstitials();
    @NonNull private final Offerwalls offerwalls = new Offerwalls();

    /**
     * Builds each provider whose parameters are given. bannersLayout may be null, and then no
     * banner is shown.
     */
    @NonNull
    public static AdSystem Init(@NonNull Activity activity, @Nullable LinearLayout bannersLayout, @NonNull Map<Integer, Object> parameters, boolean debugMode) {

        AdSystem adSystem = new AdSystem(activity, bannersLayout, debugMode);

        // Set before the factories run, since each Provider constructor copies this field; a later
        // Init replaces it, but providers already built keep the AdSystem they were built with.
        instance = adSystem;

        for (String factoryName : PROVIDER_FACTORIES) {

            try {

                // The class must have a no-argument constructor and implement Provider.Factory;
                // Build gets the game's map as passed and a key base of 0.
                Provider provider = ((Provider.Factory)Class.forName(factoryName).getDeclaredConstructor().newInstance()).Build(parameters, 0);

                // A null from Build means the provider declined, so no module ever reaches it.
                if (provider != null) {
                    adSystem.Add(provider);
                }

            } catch (ReflectiveOperationException e) {

                // Only reflection failures are caught: a factory class that is absent or cannot be
                // constructed is logged and skipped, and Init goes on with the rest.
                Log.e("AdSystem", "No provider factory " + factoryName);
            }
        }

        // Sent only now, when every provider is built and added, in build order.
        for (Provider provider : adSystem.providers) {
            provider.OnDeviceIdGenerated(adSystem.deviceId);
        }

        return adSystem;
    }

    private AdSystem(@NonNull Activity activity, @Nullable LinearLayout bannersLayout, boolean debugMode) {

        this.activity = activity;
        this.bannersLayout = bannersLayout;
        this.debugMode = debugMode;
        this.banners = new Banners(this);

        // Generated once and kept, so an install keeps its device id.
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A null default, so only a missing key makes a new id.
        String storedDeviceId = preferences.getString(DEVICE_ID_KEY, null);

        if (storedDeviceId == null) {
            storedDeviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // second Init in the same process reads the same id, as deviceIdIsKeptAcrossStarts
            // checks.
            preferences.edit().putString(DEVICE_ID_KEY, storedDeviceId).apply();
        }

        this.deviceId = storedDeviceId;
    }

    /**
     * A provider may land in several lists, one per interface it implements, and each list keeps
     * build order.
     */
    private void Add(@NonNull Provider provider) {

        providers.add(provider);

        if (provider instanceof IAdSystemNotification) {
            notifications.add((IAdSystemNotification)provider);
        }

        if (provider instanceof IBannersService) {
            banners.services.add((IBannersService)provider);
        }

        if (provider instanceof IInterstitialsService) {
            interstitials.services.add((IInterstitialsService)provider);
        }

        if (provider instanceof IOfferwallsService) {
            offerwalls.services.add((IOfferwallsService)provider);
        }
    }

    @NonNull
    public Activity GetActivity() {
        return activity;
    }

    @Nullable
    public LinearLayout GetBannersLayout() {
        return bannersLayout;
    }

    public boolean IsInDebugMode() {
        return debugMode;
    }

    @NonNull
    public String GetDeviceId() {
        return deviceId;
    }

    /**
     * Returns the first provider that responds to the title, or null.
     */
    @Nullable
    public Provider GetProvider(@NonNull String title) {

        // Searches in build order; what counts as a match is up to each provider's RespondsTo, and
        // the tests find the InMobi provider by " inmobi " as well as "InMobi".
        for (Provider provider : providers) {

            if (provider.RespondsTo(title)) {
                return provider;
            }
        }

        return null;
    }

    @NonNull
    public Banners GetBanners() {
        return banners;
    }

    @NonNull
    public Interstitials GetInterstitials() {
        return interstitials;
    }

    @NonNull
    public Offerwalls GetOfferwalls() {
        return offerwalls;
    }

    /**
     * Each lifecycle call reaches the notified providers in build order; nothing here registers
     * with the activity, so the game's activity must call these itself.
     */
    public void OnCreate() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnCreate();
        }
    }

    public void OnStart() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnStart();
        }
    }

    public void OnResume() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnResume();
        }
    }

    public void OnPause() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnPause();
        }
    }

    public void OnStop() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnStop();
        }
    }

    public void OnDestroy() {

        for (IAdSystemNotification notification : notifications) {
            notification.OnDestroy();
        }
    }

    /**
     * Passed to every notified provider whatever the request code, with data as received, which
     * may be null.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

        for (IAdSystemNotification notification : notifications) {
            notification.OnActivityResult(requestCode, resultCode, data);
        }
    }
}
