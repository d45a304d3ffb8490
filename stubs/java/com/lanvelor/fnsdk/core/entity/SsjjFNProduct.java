/* Plain stand-in for the FN SDK's product entity. */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {
}
