/*
 * Plain stand-in for the Huawei push SDK's PushManager: requestToken makes a token and hands it to
 * the app's receiver by a broadcast in the app's package; it keeps the token and the tags it was
 * given, less those deleted.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushException;
import com.huawei.android.pushagent.PushReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    public static String sToken;
    public static final Map<String, String> sTags = new HashMap<String, String>();

    public static void requestToken(Context context) {
        sToken = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_TOKEN, sToken);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    public static void deregisterToken(Context context, String token) {
        if (token != null && token.equals(sToken)) {
            sToken = null;
        }
    }

    public static void setTags(Context context, Map<String, String> tags) throws PushException {
        if (sToken == null) {
            throw new PushException("no token");
        }
        sTags.putAll(tags);
    }

    public static void deleteTags(Context context, List<String> tagKeys) throws PushException {
        if (sToken == null) {
            throw new PushException("no token");
        }
        sTags.keySet().removeAll(tagKeys);
    }
}
