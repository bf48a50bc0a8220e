/*
 * Runs the ad system with its real providers under Robolectric, through a Game that records each
 * listener event in heard. Each test starts from a fresh Game and its default parameters, may
 * change one value, and calls Init again so that new providers read it. The checks cover banner,
 * interstitial and offerwall events, the parameters each provider reports, and the device id.
 */
package com.obvovel.adsystem;

import android.view.ViewGroup;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    private final Game game = new Game();

    @Test
    public void bannerLoadsShowsOpensAndHides() throws Exception {

        AdSystem adSystem = game.Init(game.bannersLayout);
        Banners banners = adSystem.GetBanners();

        banners.Refresh();
        // Runs the main looper so the load finishes and its event arrives before IsAvailable.
        Game.Idle();
        assertTrue(banners.IsAvailable());

        banners.Show();
        assertEquals(1, game.bannersLayout.getChildCount());
        // The expected list shows a load, then one open and one close across the click and the
        // Hide.
        game.bannersLayout.getChildAt(0).performClick();
        banners.Hide();
        assertEquals(0, game.bannersLayout.getChildCount());
        assertEquals(Arrays.asList("OnBannersLoaded INMOBI", "OnBannersOpen INMOBI", "OnBannersClose INMOBI"), game.heard);

        // The title with spaces and lower case still finds the InMobi provider.
        JSONObject status = adSystem.GetProvider(" inmobi ").GetParameters(new JSONObject());
        assertEquals("inmobi-account", status.getString("App ID"));
        assertEquals("1234567890", status.getString("Placement ID"));
        assertEquals("stand-in", status.getString("Version"));
        assertEquals("initialized", status.getString("Status"));
    }

    @Test
    public void bannerFailedAndEarlyLoads() {

        // An empty app id makes the load fail; Init runs after the change so the new providers
        // read it.
        game.parameters.put(Parameters.EKey.INMOBI_APP_ID, "");
        Banners banners = game.Init(game.bannersLayout).GetBanners();
        banners.Refresh();
        Game.Idle();
        assertEquals(Arrays.asList("OnBannersLoadFailed INMOBI"), game.heard);
        assertFalse(banners.IsAvailable());

        // A refresh sooner than the SDK allows changes neither the events nor the availability.
        game.heard.clear();
        game.parameters.put(Parameters.EKey.INMOBI_APP_ID, "inmobi-account");
        banners = game.Init(game.bannersLayout).GetBanners();
        banners.Refresh();
        Game.Idle();
        banners.Refresh();
        Game.Idle();
        assertEquals(Arrays.asList("OnBannersLoaded INMOBI"), game.heard);
        assertTrue(banners.IsAvailable());
    }

    @Test
    public void inMobiStatusAndBadPlacement() throws Exception {

        // Right after an Init with no banners layout, the status reads "advertisers-only".
        AdSystem adSystem = game.Init(null);
        assertEquals("advertisers-only", adSystem.GetProvider("InMobi").GetParameters(new JSONObject()).getString("Status"));

        // This placement id makes the InMobi factory decline, so GetProvider returns null while
        // the Tapjoy provider is still built.
        game.parameters.put(Parameters.EKey.INMOBI_PLACEMENT_ID, "placement");
        adSystem = game.Init(game.bannersLayout);
        assertNull(adSystem.GetProvider("InMobi"));
        assertTrue(adSystem.GetProvider("Tapjoy") != null);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerSlotSizeFitsTheLayoutWidth() {

        // Each row is layout width, expected slot width and expected slot height in pixels: 1500
        // fits the 1456-wide slot, 1000 is too narrow for it and gets 936, and 935 is one short of
        // 936 and gets 640.
        int[][] widthAndSlotSize = {{1500, 1456, 180}, {1000, 936, 120}, {935, 640, 100}};

        for (int[] expected : widthAndSlotSize) {

            // Only the width varies between rounds; the height stays 200.
            game.bannersLayout.layout(0, 0, expected[0], 200);
            Banners banners = game.Init(game.bannersLayout).GetBanners();
            banners.Refresh();
            Game.Idle();
            banners.Show();

            ViewGroup.LayoutParams slot = game.bannersLayout.getChildAt(0).getLayoutParams();
            assertEquals(expected[1], slot.width);
            assertEquals(expected[2], slot.height);
            // Hidden so that the next round's view is child 0 again.
            banners.Hide();
        }
    }

    @Test
    public void interstitialLoadsShowsAndHides() {

        Interstitials interstitials = game.Init(game.bannersLayout).GetInterstitials();

        // Before content is ready, Show does nothing.
        interstitials.Show();
        assertTrue(game.heard.isEmpty());

        interstitials.Load();
        interstitials.Show();
        interstitials.Show();
        // Each Show shows, hides and at once starts the next load, so two shows after one Load
        // give three started and completed pairs.
        assertEquals(Arrays.asList("OnInterstitialsLoadStarted TAPJOY", "OnInterstitialsLoadCompleted TAPJOY",
                "OnInterstitialsShow TAPJOY", "OnInterstitialsHide TAPJOY", "OnInterstitialsLoadStarted TAPJOY", "OnInterstitialsLoadCompleted TAPJOY",
                "OnInterstitialsShow TAPJOY", "OnInterstitialsHide TAPJOY", "OnInterstitialsLoadStarted TAPJOY", "OnInterstitialsLoadCompleted TAPJOY"), game.heard);
    }

    @Test
    public void offerwallShowsAndHides() {

        Offerwalls offerwalls = game.Init(game.bannersLayout).GetOfferwalls();

        offerwalls.Refresh();
        assertTrue(offerwalls.Show());
        assertEquals(Arrays.asList("OnOfferwallsShow TAPJOY", "OnOfferwallsHide TAPJOY"), game.heard);

        // Without an offerwall name the rebuilt provider shows nothing, so Show returns false.
        game.parameters.remove(Parameters.EKey.TAPJOY_OFFERWALL_NAME);
        offerwalls = game.Init(game.bannersLayout).GetOfferwalls();
        offerwalls.Refresh();
        assertFalse(offerwalls.Show());
    }

    @Test
    public void tapjoyConnectsOnTheRetryAfterAFailure() throws Exception {

        // An empty SDK key makes the first connection fail.
        game.parameters.put(Parameters.EKey.TAPJOY_SDK_KEY, "");
        Provider tapjoy = game.Init(game.bannersLayout).GetProvider("Tapjoy");

        JSONObject given = new JSONObject();
        // Before connecting, GetParameters returns the object it was given, untouched.
        assertSame(given, tapjoy.GetParameters(given));
        assertEquals(0, given.length());

        // Changed in the same map the provider was built with; the retry reads it, as the
        // connected status below shows.
        game.parameters.put(Parameters.EKey.TAPJOY_SDK_KEY, "tapjoy-key");
        // At 14 seconds the retry has not run, and one more second later it has, so it falls
        // between 14 and 15 seconds after Init.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(0, tapjoy.GetParameters(new JSONObject()).length());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("connected", tapjoy.GetParameters(new JSONObject()).getString("Status"));
    }

    @Test
    public void removedListenerHearsNothingMore() {

        AdSystem adSystem = game.Init(game.bannersLayout);

        // Removed from every module before any call, so no event reaches heard.
        adSystem.GetBanners().RemoveListener(game);
        adSystem.GetInterstitials().RemoveListener(game);
        adSystem.GetOfferwalls().RemoveListener(game);

        adSystem.GetBanners().Refresh();
        Game.Idle();
        adSystem.GetInterstitials().Load();
        adSystem.GetOfferwalls().Refresh();
        adSystem.GetOfferwalls().Show();
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void deviceIdIsKeptAcrossStarts() {

        String deviceId = game.Init(game.bannersLayout).GetDeviceId();

        // The second Init reads the id the first one stored, whether or not a banners layout is
        // given.
        assertEquals(deviceId, game.Init(null).GetDeviceId());
    }
}
