/*
 * Passes the game's interstitial calls to every service AdSystem.Add placed in services. Load and
 * Show reach all services in build order with no check of their own, so with two interstitial
 * providers both would be asked to show; each service decides whether it has content ready.
 */
package com.obvovel.adsystem;

import android.support.annotation.NonNull;

import com.obvovel.adsystem.modulesservices.IInterstitialsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The interstitials module: passes the game's calls on to the providers that serve
 * interstitials, in build order.
 */
public class Interstitials {

    public interface IInterstitials {

        void OnInterstitialsLoadStarted(@NonNull Parameters.EProviders provider);

        void OnInterstitialsLoadCompleted(@NonNull Parameters.EProviders provider);

        void OnInterstitialsLoadFailed(@NonNull Parameters.EProviders provider);

        void OnInterstitialsShow(@NonNull Parameters.EProviders provider);

        void OnInterstitialsHide(@NonNull Parameters.EProviders provider);
    }

    /**
     * Filled by AdSystem.Add during Init, in build order.
     */
    @NonNull final List<IInterstitialsService> services = new ArrayList<>();

    public void Load() {

        for (IInterstitialsService service : services) {
            service.InterstitialLoad();
        }
    }

    /**
     * The tests show that a Show before any Load does nothing, and that each show ends with a hide
     * followed by a fresh load.
     */
    public void Show() {

        for (IInterstitialsService service : services) {
            service.InterstitialShow();
        }
    }

    public void AddListener(@NonNull IInterstitials listener) {

        for (IInterstitialsService service : services) {
            service.InterstitialAddListener(listener);
        }
    }

    public void RemoveListener(@NonNull IInterstitials listener) {

        for (IInterstitialsService service : services) {
            service.InterstitialRemoveListener(listener);
        }
    }
}
