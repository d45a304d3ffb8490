/* Plain stand-in for the FN SDK's result callback. */
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
    void onCallback(int ret, String msg, SsjjFNParams data);
}
