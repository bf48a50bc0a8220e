/*
 * Checks, under Robolectric, what NoodlePermissionGranter logs to the Unity tag after a permission
 * request. Request asks for a permission by index, runs the main looper, and answers the started
 * request through Game; LastUnityMessage reads the last message logged. The last test covers
 * indexes that answer without asking the system at all.
 */
package com.obvilor.unityplugins;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvovel.adsystem.Game;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoodlePermissionGranterTest {

    /**
     * Fresh for each test, since JUnit makes a new instance of the class per test method.
     */
    @NonNull private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @NonNull
    private static String LastUnityMessage() {

        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");

        // "none" when nothing was logged under the tag, so a failed assertion shows that rather
        // than failing on an empty list.
        return messages.isEmpty() ? "none" : messages.get(messages.size() - 1).msg;
    }

    private void Request(int permissionIndex, @Nullable int[] grantResults) {

        NoodlePermissionGranter.grantPermission(activity, permissionIndex);
        // Runs whatever grantPermission posted to the main looper before the answer looks for the
        // started request.
        Game.Idle();
        Game.AnswerPermissionRequest(activity, grantResults);
    }

    @Test
    public void grantedAfterTheUserAllows() {

        Request(1, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("NoodlePermissionGranter.permissionRequestCallbackInternal(PERMISSION_GRANTED)", LastUnityMessage());
    }

    @Test
    public void deniedAfterTheUserRefusesOrNoAnswer() {

        Request(0, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("NoodlePermissionGranter.permissionRequestCallbackInternal(PERMISSION_DENIED)", LastUnityMessage());

        // Cleared so the second check sees only what the unanswered request logs, not the first
        // message.
        ShadowLog.clear();
        // Index 2 with no answer data still ends as denied.
        Request(2, null);
        assertEquals("NoodlePermissionGranter.permissionRequestCallbackInternal(PERMISSION_DENIED)", LastUnityMessage());
    }

    @Test
    public void answersAtOnceWhenGrantedOrUnknown() {

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission already held, index 2 answers at once, before any idling.
        NoodlePermissionGranter.grantPermission(activity, 2);
        assertEquals("NoodlePermissionGranter.permissionRequestCallbackInternal(PERMISSION_GRANTED)", LastUnityMessage());

        // Index 3 answers denied at once.
        NoodlePermissionGranter.grantPermission(activity, 3);
        assertEquals("NoodlePermissionGranter.permissionRequestCallbackInternal(PERMISSION_DENIED)", LastUnityMessage());

        // Runs any posted work, then checks that neither call started a system request.
        Game.Idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
