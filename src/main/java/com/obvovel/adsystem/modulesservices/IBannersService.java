/*
 * Implemented by providers that serve banners; AdSystem.Add routes any provider implementing it
 * into Banners, which calls these methods.
 */
package com.obvovel.adsystem.modulesservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvovel.adsystem.Banners;

public interface IBannersService {

    void BannersShow();

    void BannersHide();

    void BannersRefresh();

    boolean BannersAvailable();

    /**
     * May be null: Banners.Show then adds nothing to the layout, though it still calls
     * BannersShow.
     */
    @Nullable
    View BannersGetView();

    void BannersAddListener(@NonNull Banners.IBanners listener);

    void BannersRemoveListener(@NonNull Banners.IBanners listener);
}
