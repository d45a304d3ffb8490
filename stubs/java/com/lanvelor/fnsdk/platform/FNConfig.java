/* Plain stand-in for the FN SDK's game config: the game id the host sets. */
package com.lanvelor.fnsdk.platform;

public class FNConfig {
    public static String fn_gameId = "0";
}
