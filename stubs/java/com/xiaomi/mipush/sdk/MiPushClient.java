/*
 * Plain stand-in for the Xiaomi push SDK's MiPushClient (a vendor push service can't be had here):
 * it keeps the registration and the topics it was given.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    public static String sAppId;
    public static String sAppKey;
    public static final Set<String> sTopics = new HashSet<String>();

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void unregisterPush(Context context) {
        sAppId = null;
        sAppKey = null;
        sTopics.clear();
    }

    public static void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sTopics.remove(topic);
    }
}
