/* Plain stand-in for the FN SDK's log helper (the game's SDK framework is not part of this project). */
package com.lanvelor.fnsdk.core;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("FNSDK", msg);
    }
}
