/*
 * Implemented by providers that serve interstitials; AdSystem.Add routes any provider implementing
 * it into Interstitials, which calls these methods in build order.
 */
package com.obvovel.adsystem.modulesservices;

import android.support.annotation.NonNull;

import com.obvovel.adsystem.Interstitials;

public interface IInterstitialsService {

    void InterstitialShow();

    void InterstitialLoad();

    void InterstitialAddListener(@NonNull Interstitials.IInterstitials listener);

    void InterstitialRemoveListener(@NonNull Interstitials.IInterstitials listener);
}
