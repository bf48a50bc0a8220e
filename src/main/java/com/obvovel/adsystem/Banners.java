/*
 * Passes the game's banner calls to every service AdSystem.Add placed in services, except Show,
 * which uses only the first available service. Show and Hide change the banners layout on the UI
 * thread and wait for that before telling the service, so the view is already placed or removed
 * when they return. With no banners layout, Show does nothing at all, while Hide still hides every
 * service.
 */
package com.obvovel.adsystem;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.obvovel.adsystem.modulesservices.IBannersService;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners module: passes the game's calls on to the providers that serve banners, in build
 * order.
 */
public class Banners {

    public interface IBanners {

        void OnBannersLoaded(@NonNull Parameters.EProviders provider);

        void OnBannersLoadFailed(@NonNull Parameters.EProviders provider);

        void OnBannersOpen(@NonNull Parameters.EProviders provider);

        void OnBannersClose(@NonNull Parameters.EProviders provider);
    }

    @NonNull private final AdSystem adSystem;
    /**
     * Filled by AdSystem.Add during Init, in build order.
     */
    @NonNull final List<IBannersService> services = new ArrayList<>();

    Banners(@NonNull AdSystem adSystem) {
        this.adSystem = adSystem;
    }

    public void Refresh() {

        for (IBannersService service : services) {
            service.BannersRefresh();
        }
    }

    /**
     * True as soon as any service has a banner; false when none has one or there are no services.
     */
    public boolean IsAvailable() {

        for (IBannersService service : services) {

            if (service.BannersAvailable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Puts the view of the first available service into the banners layout.
     */
    public void Show() {

        final LinearLayout bannersLayout = adSystem.GetBannersLayout();

        for (final IBannersService service : services) {

            if (bannersLayout != null && service.BannersAvailable()) {

                Utils.RunOnUiThreadSync(adSystem.GetActivity(), new Runnable() {

                    @Override
                    public void run() {

                        View view = service.BannersGetView();

                        // A view that already has a parent is left alone, so a repeated Show adds
                        // no second copy; addView would throw for such a view.
                        if (view != null && view.getParent() == null) {
                            bannersLayout.addView(view);
                        }
                    }
                });

                // Told only after its view is in the layout, because RunOnUiThreadSync waits for
                // the runnable.
                service.BannersShow();

                // Later services are not shown even if they have a banner.
                return;
            }
        }
    }

    public void Hide() {

        final LinearLayout bannersLayout = adSystem.GetBannersLayout();

        // Every service is hidden and its view removed, not only the one Show picked.
        for (final IBannersService service : services) {

            if (bannersLayout != null) {

                Utils.RunOnUiThreadSync(adSystem.GetActivity(), new Runnable() {

                    @Override
                    public void run() {
                        bannersLayout.removeView(service.BannersGetView());
                    }
                });
            }

            service.BannersHide();
        }
    }

    /**
     * Registers with each service present now; Init adds all services before returning, so a
     * listener added after Init reaches them all.
     */
    public void AddListener(@NonNull IBanners listener) {

        for (IBannersService service : services) {
            service.BannersAddListener(listener);
        }
    }

    public void RemoveListener(@NonNull IBanners listener) {

        for (IBannersService service : services) {
            service.BannersRemoveListener(listener);
        }
    }
}
