/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). It is a plain view that
 * the activity shows, and UnitySendMessage only logs each message under the tag "Unity", so that a
 * run shows what the game's scripts would have received.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
