/*
 * Implemented by providers that serve offerwalls; AdSystem.Add routes any provider implementing it
 * into Offerwalls, whose Show stops at the first of these that returns true.
 */
package com.obvovel.adsystem.modulesservices;

import android.support.annotation.NonNull;

import com.obvovel.adsystem.Offerwalls;

public interface IOfferwallsService {

    void Refresh();

    /**
     * Returns true when an offerwall was shown.
     */
    boolean OfferwallsShow();

    void OfferwallsAddListener(@NonNull Offerwalls.IOfferwalls listener);

    void OfferwallsRemoveListener(@NonNull Offerwalls.IOfferwalls listener);
}
