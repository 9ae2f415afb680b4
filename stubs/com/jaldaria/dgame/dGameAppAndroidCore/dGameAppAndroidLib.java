// Stand-in for the game's native library (the game engine, not in these sources), which receives
// these events: logs each one under the tag dGameAppAndroidLib.
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.util.Log;

public class dGameAppAndroidLib {

    public static void sendEvent(int type, int param, float x, float y, String key, String value) {
        Log.i("dGameAppAndroidLib", type + " " + param + " " + x + " " + y + " " + key + " " + value);
    }
}
