/*
 * Passes the game's offerwall calls to the services AdSystem.Add placed in services. Refresh and
 * the listener calls reach every service, while Show asks them in build order and stops at the
 * first that shows an offerwall.
 */
package com.obvovel.adsystem;

import android.support.annotation.NonNull;

import com.obvovel.adsystem.modulesservices.IOfferwallsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The offerwalls module: passes the game's calls on to the providers that serve offerwalls, in
 * build order.
 */
public class Offerwalls {

    public interface IOfferwalls {

        void OnOfferwallsShow(@NonNull Parameters.EProviders provider);

        void OnOfferwallsHide(@NonNull Parameters.EProviders provider);
    }

    /**
     * Filled by AdSystem.Add during Init, in build order.
     */
    @NonNull final List<IOfferwallsService> services = new ArrayList<>();

    public void Refresh() {

        for (IOfferwallsService service : services) {
            service.Refresh();
        }
    }

    /**
     * Returns true once a service has shown its offerwall.
     */
    public boolean Show() {

        // Returns false when no service shows one, including when there are no services; once one
        // has shown, later services are not asked.
        for (IOfferwallsService service : services) {

            if (service.OfferwallsShow()) {
                return true;
            }
        }

        return false;
    }

    public void AddListener(@NonNull IOfferwalls listener) {

        for (IOfferwallsService service : services) {
            service.OfferwallsAddListener(listener);
        }
    }

    public void RemoveListener(@NonNull IOfferwalls listener) {

        for (IOfferwallsService service : services) {
            service.OfferwallsRemoveListener(listener);
        }
    }
}
