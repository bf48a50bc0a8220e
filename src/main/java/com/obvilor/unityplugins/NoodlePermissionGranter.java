/*
 * Asks Android for one runtime permission chosen by an integer code and reports the outcome to
 * Unity as a string message, PERMISSION_GRANTED or PERMISSION_DENIED, sent to a fixed GameObject
 * and method. grantPermission maps the code to a manifest permission through
 * getPermissionStringFromEnumInt. It answers at once when the OS version or an existing grant
 * makes a request needless, and otherwise attaches a headless fragment that makes the request and
 * relays the result. The same integer serves both as the permission selector and as the request
 * code matched in the result callback.
 */
package com.obvilor.unityplugins;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NoodlePermissionGranter {
    /**
     * The two payload strings the Unity callback receives; each reply sent below carries one of
     * them.
     */
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "NoodlePermissionGranter";
    private static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";

    /**
     * Returns before any result is known, since the answer arrives asynchronously through
     * UnitySendMessage. An unknown code, or any exception while setting up the request, is caught
     * below and reported as denied.
     */
    public static void grantPermission(final Activity activity, final int PERMISSIONS_REQUEST_CODE) {
        Log.i("NoodlePermissionGranter", "grantPermission " + PERMISSIONS_REQUEST_CODE);

        // Runtime permissions do not exist before Android 6.0, so report them as granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 ("+Build.VERSION.SDK_INT+")");
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            return;
        }

        try {
            // Throws for codes outside 0 to 2, which sends control straight to the catch block.
            final String permissionFromEnumInt = getPermissionStringFromEnumInt(PERMISSIONS_REQUEST_CODE);

            // An already granted permission is reported without showing any dialog or adding a
            // fragment.
            if (activity.checkCallingOrSelfPermission(permissionFromEnumInt) == PackageManager.PERMISSION_GRANTED) {
                Log.i("NoodlePermissionGranter", "already granted");
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            } else {
                final FragmentManager fragmentManager = activity.getFragmentManager();
                // The fragment has no view and owns the permission request, because
                // Fragment.requestPermissions routes the answer back to this same fragment's
                // onRequestPermissionsResult.
                Fragment fragment = new Fragment() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        Log.i("NoodlePermissionGranter", "fragment start");

                        String[] permissions = new String[]{
                                permissionFromEnumInt
                        };

                        Log.i("NoodlePermissionGranter", "fragment start " + permissions[0]);

                        // Runs only once the fragment has been started after the commit below, so
                        // the system dialog appears after the fragment is attached to the
                        // activity.
                        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        Log.i("NoodlePermissionGranter", "onRequestPermissionsResult");

                        // Results for other request codes are ignored and leave the fragment
                        // attached. An empty grantResults counts as denied.
                        if (requestCode == PERMISSIONS_REQUEST_CODE) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                Log.i("NoodlePermissionGranter", "PERMISSION_GRANTED");
                                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
                            } else {
                                Log.i("NoodlePermissionGranter", "PERMISSION_DENIED");
                                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
                            }

                            // Remove the fragment once the result is handled.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Removing the fragment after answering keeps one headless fragment
                            // from lingering for every request made.
                            transaction.remove(this);
                            transaction.commit();
                        }
                    }
                };

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Container id 0 adds the fragment without placing any view in the layout.
                transaction.add(0, fragment);
                transaction.commit();
            }
        }
        catch(Exception ex)
        {
            Log.w("[NoodlePermissionGranter]", String.format("Unable to request permission: %s", ex.getMessage()));
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
        }
    }

    /**
     * Maps code 0 to WRITE_EXTERNAL_STORAGE, 1 to SET_WALLPAPER and 2 to READ_EXTERNAL_STORAGE.
     * For example grantPermission(activity, 2) asks for READ_EXTERNAL_STORAGE and later matches
     * requestCode 2. Any other value logs an error and throws a plain Exception.
     */
    public static String getPermissionStringFromEnumInt(int permissionEnum) throws Exception {
        String permission;
        switch(permissionEnum)
        {
            case 0:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 1:
                permission = Manifest.permission.SET_WALLPAPER;
                break;
            case 2:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            default:
                String errorMessage = String.format("Error. Unknown permissionEnum %d", permissionEnum);
                Log.e("NoodlePermissionGranter", "Error. Unknown permissionEnum " + permissionEnum);
                throw new Exception(errorMessage);
        }
        return permission;
    }
}
