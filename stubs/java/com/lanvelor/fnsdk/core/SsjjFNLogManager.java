/* Plain stand-in for the FN SDK's log manager: the platform id the host sets. */
package com.lanvelor.fnsdk.core;

public class SsjjFNLogManager {
    public static String fnPlatId = "0";
}
