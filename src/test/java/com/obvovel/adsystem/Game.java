/*
 * Plays the game's side in the tests. It owns a Robolectric activity whose content view is the
 * banners layout, a parameters map filled with working values for both providers, and one listener
 * of every module kind that appends each event to heard and prints it. Init builds a new AdSystem
 * from the current map, so a test changes a value and calls Init again. The static Idle and
 * AnswerPermissionRequest drive the main looper and the system's permission request for the
 * permission tests.
 */
package com.obvovel.adsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the game's part: an activity with a banners layout, the parameters, and
 * a listener of each kind that records and prints what it hears.
 */
public class Game implements Banners.IBanners, Interstitials.IInterstitials, Offerwalls.IOfferwalls {

    /**
     * Taken through create, start and resume by setup before the layout is made.
     */
    @NonNull public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    @NonNull public final LinearLayout bannersLayout = new LinearLayout(activity);
    @NonNull public final Map<Integer, Object> parameters = new HashMap<>();
    @NonNull public final List<String> heard = new ArrayList<>();

    public Game() {

        // Attaches the layout to the activity's window, so banner views added to it sit in the
        // activity's view tree.
        activity.setContentView(bannersLayout);

        // Values every provider accepts; tests replace or remove one before calling Init to reach
        // the failure cases.
        parameters.put(Parameters.EKey.INMOBI_APP_ID, "inmobi-account");
        parameters.put(Parameters.EKey.INMOBI_PLACEMENT_ID, "1234567890");
        parameters.put(Parameters.EKey.TAPJOY_SDK_KEY, "tapjoy-key");
        parameters.put(Parameters.EKey.TAPJOY_INTERSTITIAL_NAME, "interstitial");
        parameters.put(Parameters.EKey.TAPJOY_OFFERWALL_NAME, "offerwall");
    }

    /**
     * Initializes the ad system and listens to each module.
     */
    @NonNull
    public AdSystem Init(@Nullable LinearLayout layout) {

        // Debug mode is always on here.
        AdSystem adSystem = AdSystem.Init(activity, layout, parameters, true);

        // Registered after Init, when every service exists, so each service gets this listener.
        adSystem.GetBanners().AddListener(this);
        adSystem.GetInterstitials().AddListener(this);
        adSystem.GetOfferwalls().AddListener(this);

        return adSystem;
    }

    public static void Idle() {
        // Runs everything posted to the main looper that is due now, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Answers the system's permission request as a user would; null answers nothing, as an
     * interrupted request does.
     */
    public static void AnswerPermissionRequest(@NonNull Activity activity, @Nullable int[] grantResults) {

        // Needs a request the activity started for result; the answer is delivered against that
        // same intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = null;

        if (grantResults != null) {
            answer = new Intent();
            // The names are copied from the request, so each result is paired by position with the
            // permission it answers.
            answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        }

        // RESULT_OK even when answer is null, and Idle then runs whatever handling the result
        // posts.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        Idle();
    }

    private void Heard(@NonNull String event, @NonNull Parameters.EProviders provider) {

        // Recorded as the event and the provider's enum name, for example "OnBannersLoaded
        // INMOBI".
        heard.add(event + " " + provider);
        System.out.println(event + " " + provider);
    }

    @Override
    public void OnBannersLoaded(@NonNull Parameters.EProviders provider) {
        Heard("OnBannersLoaded", provider);
    }

    @Override
    public void OnBannersLoadFailed(@NonNull Parameters.EProviders provider) {
        Heard("OnBannersLoadFailed", provider);
    }

    @Override
    public void OnBannersOpen(@NonNull Parameters.EProviders provider) {
        Heard("OnBannersOpen", provider);
    }

    @Override
    public void OnBannersClose(@NonNull Parameters.EProviders provider) {
        Heard("OnBannersClose", provider);
    }

    @Override
    public void OnInterstitialsLoadStarted(@NonNull Parameters.EProviders provider) {
        Heard("OnInterstitialsLoadStarted", provider);
    }

    @Override
    public void OnInterstitialsLoadCompleted(@NonNull Parameters.EProviders provider) {
        Heard("OnInterstitialsLoadCompleted", provider);
    }

    @Override
    public void OnInterstitialsLoadFailed(@NonNull Parameters.EProviders provider) {
        Heard("OnInterstitialsLoadFailed", provider);
    }

    @Override
    public void OnInterstitialsShow(@NonNull Parameters.EProviders provider) {
        Heard("OnInterstitialsShow", provider);
    }

    @Override
    public void OnInterstitialsHide(@NonNull Parameters.EProviders provider) {
        Heard("OnInterstitialsHide", provider);
    }

    @Override
    public void OnOfferwallsShow(@NonNull Parameters.EProviders provider) {
        Heard("OnOfferwallsShow", provider);
    }

    @Override
    public void OnOfferwallsHide(@NonNull Parameters.EProviders provider) {
        Heard("OnOfferwallsHide", provider);
    }
}
