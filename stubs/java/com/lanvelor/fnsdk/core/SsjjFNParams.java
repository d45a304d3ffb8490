/* Plain stand-in for the FN SDK's parameter bag. */
package com.lanvelor.fnsdk.core;

public class SsjjFNParams {
}
