/*
 * Wraps the InMobi SDK as a banner provider for the surrounding ad system. The private constructor
 * is reached only through Factory.Build, after it checks that an app id and a numeric placement id
 * are present. It initializes the SDK on the UI thread and, when the ad system has a banner
 * layout, creates a banner view sized to that layout with auto refresh off. Loads happen only when
 * BannersRefresh calls load, and the SDK listener callbacks update the available flag and fan out
 * to weakly held listeners. GetParameters reports the configuration and a three-state status
 * derived from initialized and adView.
 */
package com.obvovel.adproviders;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.obvovel.adsystem.Banners;
import com.obvovel.adsystem.Parameters;
import com.obvovel.adsystem.Provider;
import com.obvovel.adsystem.Utils;
import com.obvovel.adsystem.modulesservices.IBannersService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@Keep
class InMobi extends Provider implements IBannersService {

    /**
     * Listeners are held through weak references, so registering here does not keep a listener
     * alive. Each add wraps the listener in a new reference, and the set compares those wrappers
     * by identity, so adding the same listener twice stores two entries.
     */
    @NonNull private final Set<WeakReference<Banners.IBanners>> bannersListeners = new HashSet<>();

    /**
     * Stays null when the ad system had no banner layout during construction, and BannersGetView
     * then hands out null.
     */
    @Nullable private InMobiBanner adView = null;

    /**
     * initialized is set right after the SDK init call. available turns true on a successful load
     * and false on a load failure that is not one of the two skipped status codes.
     */
    private boolean initialized = false;
    private boolean available = false;

    @NonNull private final Map<Integer, Object> parameters;

    @Override
    public void BannersShow() {

    }

    @Override
    public void BannersHide() {

    }

    @Override
    public void BannersRefresh() {

        // The load is posted to the layout's message queue so it runs on the UI thread that owns
        // the banner view. Without a layout nothing is loaded.
        LinearLayout bannersLayout = GetAdSystem().GetBannersLayout();

        if (bannersLayout != null) {

            bannersLayout.post(new Runnable() {

                @Override
                public void run() {

                    if (adView != null) {
                        adView.load();
                    }
                }
            });
        }
    }

    @Override
    public boolean BannersAvailable() {
        return available;
    }

    @Override
    public View BannersGetView() {
        return adView;
    }

    @Override
    public void BannersAddListener(@NonNull Banners.IBanners listener) {
        bannersListeners.add(new WeakReference<Banners.IBanners>(listener));
    }

    @Override
    public void BannersRemoveListener(@NonNull final Banners.IBanners listener) {

        // The predicate matches the given listener by identity; what happens to a matching entry
        // is decided by Utils.ForEach.
        Utils.ForEach(bannersListeners, new Utils.Action<Banners.IBanners>() {

            @Override
            public boolean perform(Banners.IBanners element) {
                return element == listener;
            }
        });
    }

    @Override
    protected void OnDeviceIdGenerated(@NonNull String generatedDeviceId) {

        // Do nothing.

    }

    @Override
    public boolean RespondsTo(@NonNull String title) {
        // Compares with the name passed to super, ignoring case and surrounding whitespace, so "
        // inmobi " responds.
        return (title.trim().compareToIgnoreCase(GetName()) == 0);
    }

    @Override
    @NonNull
    public JSONObject GetParameters(@NonNull JSONObject result) {

        result = Utils.JSONEmptyIfNull(result);

        Utils.JSONPut(result, "App ID", parameters.get(Parameters.EKey.INMOBI_APP_ID));
        Utils.JSONPut(result, "Placement ID", parameters.get(Parameters.EKey.INMOBI_PLACEMENT_ID));
        Utils.JSONPut(result, "Version", InMobiSdk.getVersion());

        // A non-null adView means a banner exists. initialized without adView means the SDK
        // started but no banner layout was available, and neither means the UI-thread setup block
        // has not run.
        Utils.JSONPut(result, "Status", (adView != null) ? "initialized" : (initialized ? "advertisers-only" : "not-initialized"));

        return result;
    }

    /**
     * Instances come only from Factory, which has already checked both ids.
     */
    private InMobi(@NonNull Map<Integer, Object> parameters) {
        super("InMobi");

        this.parameters = parameters;

        final Activity activity = GetAdSystem().GetActivity();

        // The SDK setup and the banner view creation go through the activity's UI thread because
        // the banner is a View.
        Utils.RunOnUiThreadSync(activity, new Runnable() {

            @Override
            public void run() {

                InMobiSdk.init(activity, (String)parameters.get(Parameters.EKey.INMOBI_APP_ID));
                InMobiSdk.setLogLevel(IsInDebugMode() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);

                initialized = true;

                LinearLayout bannersLayout = GetAdSystem().GetBannersLayout();

                if (bannersLayout != null) {

                    // Factory.Build already parsed this same placement string successfully before
                    // constructing the provider.
                    adView = new InMobiBanner(activity, Long.parseLong((String)parameters.get(Parameters.EKey.INMOBI_PLACEMENT_ID)));

                    adView.setLayoutParams(GetOptimalSlotSize(activity, bannersLayout));

                    // With auto refresh off, a new ad appears only when BannersRefresh calls load.
                    adView.setEnableAutoRefresh(false);

                    adView.setListener(new InMobiBanner.BannerAdListener() {

                        @Override
                        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {

                            available = true;

                            Utils.ForEach(bannersListeners, new Utils.SimpleAction<Banners.IBanners>() {

                                @Override
                                public void simplePerform(Banners.IBanners element) {
                                    element.OnBannersLoaded(Parameters.EProviders.INMOBI);
                                }
                            });
                        }

                        @Override
                        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {

                            final InMobiAdRequestStatus.StatusCode statusCode = inMobiAdRequestStatus.getStatusCode();

                            // These two status codes are skipped, so a load requested too early or
                            // while another is pending neither clears available nor notifies
                            // listeners.
                            if (statusCode != InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST &&
                                statusCode != InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {

                                available = false;

                                Utils.ForEach(bannersListeners, new Utils.SimpleAction<Banners.IBanners>() {

                                    @Override
                                    public void simplePerform(Banners.IBanners element) {
                                        element.OnBannersLoadFailed(Parameters.EProviders.INMOBI);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdDisplayed(InMobiBanner inMobiBanner) {

                            Utils.ForEach(bannersListeners, new Utils.SimpleAction<Banners.IBanners>() {

                                @Override
                                public void simplePerform(Banners.IBanners element) {
                                    element.OnBannersOpen(Parameters.EProviders.INMOBI);
                                }
                            });
                        }

                        @Override
                        public void onAdDismissed(InMobiBanner inMobiBanner) {

                            Utils.ForEach(bannersListeners, new Utils.SimpleAction<Banners.IBanners>() {

                                @Override
                                public void simplePerform(Banners.IBanners element) {
                                    element.OnBannersClose(Parameters.EProviders.INMOBI);
                                }
                            });
                        }

                        @Override
                        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

                        }

                        @Override
                        public void onUserLeftApplication(InMobiBanner inMobiBanner) {

                        }

                        @Override
                        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

                        }
                    });
                }
            }
        });
    }

    @NonNull
    private static ViewGroup.LayoutParams GetOptimalSlotSize(@NonNull Activity activity, @NonNull LinearLayout bannersLayout) {

        // Density converts the dp banner sizes to pixels, so that they can be compared with the
        // layout width, which is in pixels.
        final WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        final double deviceDensity = displayMetrics.density;
        // If the layout has not been measured yet its width is 0, no check passes, and the
        // smallest 320 by 50 size is used.
        final double viewWidth = bannersLayout.getWidth();

        // Pick the largest standard banner size that fits the layout width
        if ((728.0 * deviceDensity) <= viewWidth) {
            return new ViewGroup.LayoutParams((int)(728.0 * deviceDensity), (int)(90.0 * deviceDensity));
        }

        // Example: with density 2.0 and a width of 1000 px, 728 dp needs 1456 px and fails, while
        // 468 dp needs 936 px and fits, giving a 936 by 120 px slot.
        if ((468 * deviceDensity) <= viewWidth) {
            return new ViewGroup.LayoutParams((int)(468.0 * deviceDensity), (int)(60.0 * deviceDensity));
        }

        return new ViewGroup.LayoutParams((int)(320.0 * deviceDensity), (int)(50 * deviceDensity));
    }

    @Keep
    public static class Factory implements Provider.Factory {

        @Override
        @Keep
        public Provider Build(@NonNull Map<Integer, Object> parameters, int keyBase) {

            // Returns null, so no provider is built, when either id is missing or the placement id
            // is not a parseable long.
            if (parameters.get(Parameters.EKey.INMOBI_APP_ID) != null &&
                parameters.get(Parameters.EKey.INMOBI_PLACEMENT_ID) != null) {

                try {

                    Long.parseLong((String)parameters.get(Parameters.EKey.INMOBI_PLACEMENT_ID));

                } catch (Exception e) {

                    Log.e("AdSystem: Banners", "InMobi: Bad Placement ID value!");

                    return null;
                }

                return new InMobi(parameters);
            }

            return null;
        }
    }
}
