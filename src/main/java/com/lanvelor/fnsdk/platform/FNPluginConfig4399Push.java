package com.lanvelor.fnsdk.platform;

public class FNPluginConfig4399Push {
    // Key of this plugin among the SDK config's plugin items.
    public static final String fn_pluginId = "4399push";
    public static final String fn_pluginTag = "FNPlugin4399Push";
}
