// Stand-in for the Unity engine's UnityPlayer, which the game brings: it logs each message
// instead of delivering it to a GameObject.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
