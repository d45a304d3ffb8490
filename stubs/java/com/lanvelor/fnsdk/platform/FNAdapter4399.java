/*
 * Plain stand-in for the FN SDK's adapter base class: each call a plugin passes on to it does
 * nothing here.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/**
 * Each method body is empty; isSurportFunc and invoke always answer false, so a caller that checks
 * support first treats every named function as unsupported.
 */
public class FNAdapter4399 {
    public boolean isSurportFunc(String funcName) { return false; }
    public boolean invoke(Activity activity, String funcName, SsjjFNParams in, SsjjFNListener listener) { return false; }
    public void init(Activity activity, SsjjFNInitListener initListener) {}
    public void exit(SsjjFNExitListener exitListener) {}
    public void logLoginFinish(String uid) {}
    public void login(Activity activity) {}
    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener payListener) {}
    public void logout(Activity activity) {}
    public void logCreateRole(String roleID, String roleName, String serverId, String serverName) {}
    public void logSelectServer(String roleLevel, String userName, String serverId) {}
    public void logRoleLevel(String roleLevel, String serverId) {}
    public void logEnterGame(String roleID, String roleName, String roleLevel, String serverId, String serverName) {}
    public void setUserListener(SsjjFNUserListener userListener) {}
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener updateListener) {}
    public void hideFloatBar(Activity activity) {}
    public void showFloatBar(Activity activity) {}
    public void showBBS(Activity activity) {}
    public void showGameCenter(Activity activity) {}
    public void showPlatformExitDialog(SsjjFNExitDialogListener exitDialogListener) {}
    public void showUserCenter(Activity activity) {}
    public void switchUser(Activity activity) {}
    public void share(Activity activity) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Intent intent) {}
    public void onStart() {}
    public void onResume() {}
    public void onRestart() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
}
