/*
 * Plain stand-in for the FN SDK's server config: it holds the plugin items and the config result
 * listeners, and hands a config result to them as the SDK does once its config request ends.
 */
package com.lanvelor.fnsdk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsjjFNConfig {
    public static class CfgItem {
        public String enable;

        public CfgItem(String enable) {
            this.enable = enable;
        }
    }

    private static final SsjjFNConfig sInstance = new SsjjFNConfig();

    private final List<SsjjFNListener> mListeners = new ArrayList<SsjjFNListener>();
    private Map<String, CfgItem> mPluginItems = new HashMap<String, CfgItem>();

    public static SsjjFNConfig getInstance() {
        return sInstance;
    }

    public void addConfigResultListener(SsjjFNListener listener) {
        mListeners.add(listener);
    }

    public Map<String, CfgItem> getPluginItems() {
        return mPluginItems;
    }

    /** The SDK's config result: 1 with the server's plugin items, anything else a failure. */
    public void onConfigResult(int ret, String msg, Map<String, CfgItem> pluginItems) {
        if (ret == 1) {
            mPluginItems = pluginItems;
        }
        for (SsjjFNListener listener : new ArrayList<SsjjFNListener>(mListeners)) {
            listener.onCallback(ret, msg, new SsjjFNParams());
        }
    }
}
