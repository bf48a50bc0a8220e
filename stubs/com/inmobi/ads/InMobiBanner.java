// Stand-in for the InMobi ad SDK's banner, which the game brings: an empty view whose loads
// succeed once the SDK has an account id, no sooner than MIN_REFRESH_INTERVAL_MS apart. A click
// opens and closes the ad at once.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiBanner extends View {

    public interface BannerAdListener {

        void onAdLoadSucceeded(InMobiBanner inMobiBanner);

        void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onAdDisplayed(InMobiBanner inMobiBanner);

        void onAdDismissed(InMobiBanner inMobiBanner);

        void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map);

        void onUserLeftApplication(InMobiBanner inMobiBanner);

        void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map);
    }

    public static final long MIN_REFRESH_INTERVAL_MS = 20000;

    private BannerAdListener listener = null;
    private long lastLoadTime = -1;

    /**
     * The placementId is ignored here, while the SDK uses it to choose which ad to serve.
     */
    public InMobiBanner(Context context, long placementId) {
        super(context);

        // A solid placeholder where the ad would show.
        setBackgroundColor(Color.GRAY);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {

        // The stand-in never loads by itself.

    }

    /**
     * The listener is called before load returns, not later after a network fetch as in the SDK;
     * for example, a second load 5000 ms after a successful one fails with EARLY_REFRESH_REQUEST.
     */
    public void load() {

        long now = SystemClock.uptimeMillis();

        if (!InMobiSdk.isInitialized()) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
        } else if (lastLoadTime >= 0 && now - lastLoadTime < MIN_REFRESH_INTERVAL_MS) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST));
        } else {
            lastLoadTime = now;
            listener.onAdLoadSucceeded(this);
        }
    }

    @Override
    public boolean performClick() {

        super.performClick();

        listener.onAdDisplayed(this);
        listener.onAdDismissed(this);

        return true;
    }
}
