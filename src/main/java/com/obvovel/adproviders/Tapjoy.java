/*
 * Adapts the Tapjoy SDK to the ad system as an interstitial and offerwall provider that also
 * receives the activity's lifecycle events. Nothing connects until the device id is generated.
 * Connect then starts an asynchronous Tapjoy connection, and onConnectSuccess marks the provider
 * ready, creates a placement for each configured name and gives Tapjoy the device id as the user
 * id. A failed connection is retried after 15 seconds, again on each failure. The provider is the
 * listener for both placements, so the placement callbacks tell interstitial from offerwall by
 * comparing with interstitialPlacement and forward events to weakly held listener sets.
 */
package com.obvovel.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.obvovel.adsystem.AdSystem;
import com.obvovel.adsystem.Interstitials;
import com.obvovel.adsystem.Offerwalls;
import com.obvovel.adsystem.Parameters;
import com.obvovel.adsystem.Provider;
import com.obvovel.adsystem.Utils;
import com.obvovel.adsystem.modulesservices.IInterstitialsService;
import com.obvovel.adsystem.modulesservices.IOfferwallsService;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@Keep
class Tapjoy extends Provider implements IInterstitialsService,
                                         IOfferwallsService,
                                         AdSystem.IAdSystemNotification,
                                         TJPlacementListener,
                                         TJConnectListener {

    /**
     * Weak references let listeners be collected without unregistering. Each add wraps the
     * listener in a new reference, so a duplicate registration yields a second entry.
     */
    @NonNull private final Set<WeakReference<Offerwalls.IOfferwalls>>       offerwallsListeners     = new HashSet<>();
    @NonNull private final Set<WeakReference<Interstitials.IInterstitials>> interstitialsListeners  = new HashSet<>();

    /**
     * ready becomes true only in onConnectSuccess and is never reset. connecting is true only
     * while a connect call awaits its callback, and together they keep Connect from starting a
     * second attempt.
     */
    private boolean ready = false;
    private boolean connecting = false;

    /**
     * Remain null until connection succeeds, and a placement stays null for good if its name is
     * missing from the parameters.
     */
    private TJPlacement offerwallPlacement      = null;
    private TJPlacement interstitialPlacement   = null;

    @NonNull private final Map<Integer, Object> parameters;

    @Override
    public void OnCreate() {

        // Stub.

    }

    @Override
    public void OnStart() {

        // Tapjoy is told about activity start and stop only after connecting. Before that,
        // onConnectSuccess makes the start call itself.
        if (ready) {
            com.tapjoy.Tapjoy.onActivityStart(GetAdSystem().GetActivity());
        }
    }

    @Override
    public void OnResume() {

        // Stub.

    }

    @Override
    public void OnStop() {

        if (ready) {
            com.tapjoy.Tapjoy.onActivityStop(GetAdSystem().GetActivity());
        }
    }

    @Override
    public void OnPause() {

        // Stub.

    }

    @Override
    public void OnDestroy() {

        // Stub.

    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

        // Stub.

    }

    @Override
    public void OnAdvertisingIdReceived() {

        // Stub.

    }

    @Override
    public void onConnectSuccess() {

        ready = true;
        // connecting is cleared here, and any later Connect call is then blocked by ready.
        connecting = false;

        Activity activity = GetAdSystem().GetActivity();

        String  placement = (String)parameters.get(Parameters.EKey.TAPJOY_INTERSTITIAL_NAME);

        if (placement != null) {
            // Both placements report to this object, which is why the callbacks below compare the
            // placement argument by identity.
            interstitialPlacement = new TJPlacement(activity, placement, this);
        }

        placement = (String)parameters.get(Parameters.EKey.TAPJOY_OFFERWALL_NAME);

        if (placement != null) {
            offerwallPlacement = new TJPlacement(activity, placement, this);
        }

        com.tapjoy.Tapjoy.setUserID(GetDeviceId());
        com.tapjoy.Tapjoy.setDebugEnabled(IsInDebugMode());

        // Reports the activity as started right away, because OnStart calls made before the
        // connection were skipped.
        com.tapjoy.Tapjoy.onActivityStart(activity);
    }

    @Override
    public void onConnectFailure() {

        // connecting is cleared first so the delayed Connect call passes its guard. With ready
        // still false, each failure schedules another attempt 15000 ms later on the main looper.
        connecting = false;

        Handler handler = new Handler(GetAdSystem().GetActivity().getMainLooper());

        // Retry the connection after a delay
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Connect();
            }
        }, 15000);
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {

        // Stub.

    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

        // Only interstitial failures are forwarded; an offerwall request failure produces no
        // notification.
        if (tjPlacement == interstitialPlacement) {
            Utils.ForEach(interstitialsListeners, new Utils.SimpleAction<Interstitials.IInterstitials>() {

                public void simplePerform(Interstitials.IInterstitials element) {
                    element.OnInterstitialsLoadFailed(Parameters.EProviders.TAPJOY);
                }
            });
        }
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {

        if (tjPlacement == interstitialPlacement) {
            Utils.ForEach(interstitialsListeners, new Utils.SimpleAction<Interstitials.IInterstitials>() {

                public void simplePerform(Interstitials.IInterstitials element) {
                    element.OnInterstitialsLoadCompleted(Parameters.EProviders.TAPJOY);
                }
            });
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {

        // Any placement other than the interstitial is treated as the offerwall, here and in
        // onContentDismiss.
        if (tjPlacement == interstitialPlacement) {

            Utils.ForEach(interstitialsListeners, new Utils.SimpleAction<Interstitials.IInterstitials>() {

                @Override
                public void simplePerform(Interstitials.IInterstitials element) {
                    element.OnInterstitialsShow(Parameters.EProviders.TAPJOY);
                }
            });

        } else {

            Utils.ForEach(offerwallsListeners, new Utils.SimpleAction<Offerwalls.IOfferwalls>() {
                @Override
                public void simplePerform(Offerwalls.IOfferwalls element) {
                    element.OnOfferwallsShow(Parameters.EProviders.TAPJOY);
                }
            });
        }
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {

        if (tjPlacement == interstitialPlacement) {

            Utils.ForEach(interstitialsListeners, new Utils.SimpleAction<Interstitials.IInterstitials>() {

                @Override
                public void simplePerform(Interstitials.IInterstitials element) {
                    element.OnInterstitialsHide(Parameters.EProviders.TAPJOY);
                    // Listeners hear hide and then load started, matching the requestContent call
                    // at the end of this method that fetches the next ad.
                    element.OnInterstitialsLoadStarted(Parameters.EProviders.TAPJOY);
                }
            });

        } else {

            Utils.ForEach(offerwallsListeners, new Utils.SimpleAction<Offerwalls.IOfferwalls>() {
                @Override
                public void simplePerform(Offerwalls.IOfferwalls element) {
                    element.OnOfferwallsHide(Parameters.EProviders.TAPJOY);
                }
            });
        }

        // Reloads whichever placement was dismissed, so a later show can find content ready.
        tjPlacement.requestContent();
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

        // Stub.

    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        // Stub.

    }

    @Override
    public void InterstitialShow() {
        // Does nothing unless content is already loaded, and unlike OfferwallsShow it gives the
        // caller no result.
        if (ready && interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            interstitialPlacement.showContent();
        }
    }

    @Override
    public void InterstitialLoad() {

        // Before connection, or without an interstitial name, the request is dropped and no
        // load-started event is sent.
        if (ready && interstitialPlacement != null) {

            Utils.ForEach(interstitialsListeners, new Utils.SimpleAction<Interstitials.IInterstitials>() {

                @Override
                public void simplePerform(Interstitials.IInterstitials element) {
                    element.OnInterstitialsLoadStarted(Parameters.EProviders.TAPJOY);
                }
            });

            interstitialPlacement.requestContent();
        }
    }

    @Override
    public void InterstitialAddListener(@NonNull Interstitials.IInterstitials listener) {
        interstitialsListeners.add(new WeakReference<Interstitials.IInterstitials>(listener));
    }

    @Override
    public void InterstitialRemoveListener(@NonNull final Interstitials.IInterstitials listener) {

        // The predicate matches the given listener by identity; what happens to a matching entry
        // is decided by Utils.ForEach.
        Utils.ForEach(interstitialsListeners, new Utils.Action<Interstitials.IInterstitials>() {

            @Override
            public boolean perform(Interstitials.IInterstitials element) {
                return element == listener;
            }
        });
    }

    @Override
    public void Refresh() {

        // Only the offerwall is refreshed here. Interstitials load through InterstitialLoad and
        // again after each dismissal.
        if (offerwallPlacement != null) {
            offerwallPlacement.requestContent();
        }
    }

    @Override
    public boolean OfferwallsShow() {

        boolean result = false;

        // True only when showing started, which needs a connection and already loaded content. For
        // example, a call before Refresh has loaded anything returns false.
        if (ready && offerwallPlacement != null && offerwallPlacement.isContentReady()) {
            offerwallPlacement.showContent();
            result = true;
        }

        return result;
    }

    @Override
    public void OfferwallsAddListener(@NonNull Offerwalls.IOfferwalls listener) {
        offerwallsListeners.add(new WeakReference<Offerwalls.IOfferwalls>(listener));
    }

    @Override
    public void OfferwallsRemoveListener(@NonNull final Offerwalls.IOfferwalls listener) {

        Utils.ForEach(offerwallsListeners, new Utils.Action<Offerwalls.IOfferwalls>() {

            @Override
            public boolean perform(Offerwalls.IOfferwalls element) {
                return element == listener;
            }
        });
    }

    @Override
    protected void OnDeviceIdGenerated(@NonNull String generatedDeviceId) {

        // The generated device id is what first triggers connecting, and the guard keeps a second
        // generated id from opening a parallel connection.
        if (!ready && !connecting) {
            Connect();
        }
    }

    @Override
    public boolean RespondsTo(@NonNull String title) {
        return (title.trim().compareToIgnoreCase(GetName()) == 0);
    }

    @Override
    @NonNull
    public JSONObject GetParameters(@NonNull JSONObject result) {

        // Before connection the object is returned exactly as passed, without the null handling
        // applied below.
        if (ready) {

            result = Utils.JSONEmptyIfNull(result);

            Utils.JSONPut(result, "SDK Key", parameters.get(Parameters.EKey.TAPJOY_SDK_KEY));

            if (offerwallPlacement != null) {
                Utils.JSONPut(result, "Offerwall Placement Name", offerwallPlacement.getName());
            }

            if (interstitialPlacement != null) {
                Utils.JSONPut(result, "Interstitial Placement Name", interstitialPlacement.getName());
            }

            Utils.JSONPut(result, "Version", com.tapjoy.Tapjoy.getVersion());
            // Once ready, the SDK's isConnected choice decides which of the two status strings is
            // reported.
            Utils.JSONPut(result, "Status", com.tapjoy.Tapjoy.isConnected() ? "connected" : "initialized");
        }

        return result;
    }

    private Tapjoy(@NonNull Map<Integer, Object> parameters) {

        super("Tapjoy");

        this.parameters = parameters;
    }

    private void Connect() {

        // The same guard as in OnDeviceIdGenerated, repeated because onConnectFailure also calls
        // this method.
        if (!ready && !connecting) {

            connecting = true;

            Activity activity = GetAdSystem().GetActivity();

            Hashtable<String, Object> connectFlags = null;

            // Without Google Play services there is no advertising id to check
            try {
                // Only whether the lookup throws matters here; the returned package info is not
                // used.
                activity.getPackageManager().getPackageInfo("com.google.android.gms", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                connectFlags = new Hashtable<>();
                // When the package is found, connectFlags stays null and connect gets no extra
                // options.
                connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
            }

            com.tapjoy.Tapjoy.connect(activity, (String)parameters.get(Parameters.EKey.TAPJOY_SDK_KEY), connectFlags, this);
        }
    }

    @Keep
    public static class Factory implements Provider.Factory {

        @Override
        @Keep
        public Provider Build(@NonNull Map<Integer, Object> parameters, int keyBase) {

            // Only the SDK key is required. The placement names are optional, and a missing one
            // just leaves its placement null after connection.
            if (parameters.get(Parameters.EKey.TAPJOY_SDK_KEY) != null) {
                return new Tapjoy(parameters);
            }

            return null;
        }
    }
}
