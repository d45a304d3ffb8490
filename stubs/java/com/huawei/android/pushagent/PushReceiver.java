/*
 * Plain stand-in for the Huawei push SDK's receiver (a vendor push service can't be had here). It
 * names the broadcasts the stand-in PushManager sends to the app's own receiver.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.pushagent.action.TOKEN";
    public static final String ACTION_MESSAGE = "com.huawei.android.pushagent.action.MESSAGE";
    public static final String ACTION_EVENT = "com.huawei.android.pushagent.action.EVENT";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE = "msg";
    public static final String EXTRA_EVENT = "event";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
