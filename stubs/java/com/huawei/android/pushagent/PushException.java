/* Plain stand-in for the Huawei push SDK's PushException. */
package com.huawei.android.pushagent;

public class PushException extends Exception {
    public PushException(String msg) {
        super(msg);
    }
}
