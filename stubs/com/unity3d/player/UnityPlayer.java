// Stand-in for the Unity player (the host that loads this plug-in): only what the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game activity, set when it is created. */
    public static Activity currentActivity;
}
