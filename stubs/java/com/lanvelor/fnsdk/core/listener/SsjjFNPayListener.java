/* Plain stand-in for the FN SDK's listener type. */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNPayListener {
}
