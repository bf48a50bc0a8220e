/*
 * Drives the ad system the way the game would, printing what the listener hears, the banner count,
 * whether an offerwall showed and each provider's parameters. It then asks for each permission
 * index and answers each request. Game plays the game's part and prints each event as it arrives.
 */
package com.obvovel;

import android.content.pm.PackageManager;

import com.obvilor.unityplugins.NoodlePermissionGranter;
import com.obvovel.adsystem.AdSystem;
import com.obvovel.adsystem.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as the Unity game uses it, under Robolectric: run with mvn -B test -Dtest=Example.
 * It prints what comes back and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {

        Game game = new Game();
        AdSystem adSystem = game.Init(game.bannersLayout);

        adSystem.GetBanners().Refresh();
        // Lets the banner load finish on the main looper before Show checks availability.
        Game.Idle();
        adSystem.GetBanners().Show();
        System.out.println("Banner views in the layout: " + game.bannersLayout.getChildCount());

        adSystem.GetInterstitials().Load();
        adSystem.GetInterstitials().Show();

        adSystem.GetOfferwalls().Refresh();
        System.out.println("Offerwall shown: " + adSystem.GetOfferwalls().Show());

        // GetProvider returns null if that provider's factory declined, which would end the run
        // here.
        System.out.println("InMobi: " + adSystem.GetProvider("InMobi").GetParameters(new JSONObject()));
        System.out.println("Tapjoy: " + adSystem.GetProvider("Tapjoy").GetParameters(new JSONObject()));

        // From here the log shows the permission requests and what Unity receives.
        ShadowLog.stream = System.out;

        for (int permissionIndex = 0; permissionIndex <= 3; permissionIndex++) {

            NoodlePermissionGranter.grantPermission(game.activity, permissionIndex);
            // Lets the request reach the started activities before it is answered.
            Game.Idle();

            // The user allows the first and the third, and refuses the second; the fourth index is
            // unknown and asks nothing.
            if (permissionIndex < 3) {
                Game.AnswerPermissionRequest(game.activity, new int[]{(permissionIndex == 1) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED});
            }
        }
    }
}
