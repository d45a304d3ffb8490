/*
 * Runs a push plugin that forwards every SDK call to its parent adapter and also starts or stops a
 * push service, depending on a server-side plugin switch. `init` registers a config listener and
 * stores the activity. The config callback reads the switch cached in SharedPreferences and
 * refreshes it when the config loaded. It then starts push for the last known uid or stops it.
 * `logLoginFinish` records the uid and makes the same start-or-stop decision with whatever switch
 * value is currently held.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNConfig;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.push.manager.PushManager;
import com.welvaren.push.Config;

import java.util.Map;

/**
 * Push推送
 *
 */
@SuppressWarnings({"AccessStaticViaInstance","unused"})
public class FNPlugin4399Push extends FNAdapter4399{

    // Activity used for SharedPreferences, the package name and starting the service; set by both
    // `init` and `login`.
    private Activity mActivity;
    // Uid from the last `logLoginFinish`; it stays "0" until then, so a config callback that
    // arrives before login starts push with the placeholder user.
    private String mUid = "0";
    
    // True when the server config turned the plugin off. It is only loaded from preferences inside
    // the config callback, so until that callback runs it is false and `logLoginFinish` starts
    // push.
    private boolean isCfgStop = false;
    
    // The switch is persisted here so that an "off" state saved on an earlier run still applies
    // when the config request fails.
    private String SP_FILE = "fn_ssjjpush";
    private String SP_KEY = "isStop";
    
    FNPlugin4399Push() {
    }

    // Joins three parts with underscores; for example game id 100, platform id 5 and package
    // com.x.y give "100_5_com.x.y".
    private String getAppId() {
        return FNConfig.fn_gameId + "_" + SsjjFNLogManager.fnPlatId + "_" + mActivity.getPackageName();
    }
    
    // Does nothing without an activity, sends a null family number, and prints and swallows any
    // exception so a push failure never reaches the caller.
    private void startPush(String uid) {
        LogUtil.i("plugin: startPush(" +uid+") -> "+getAppId() );

        try {
            if (mActivity != null) {
                String gamever = getAppVersionName(mActivity);
                // Because of the trim, a uid of only spaces is also sent as "0".
                if (uid == null || uid.trim().length() == 0) {
                    uid = "0";
                }
                String appid = getAppId();
                PushManager.startPushService(mActivity, Config.sServiceName, appid, gamever, uid, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    
    // Exceptions are printed and swallowed, like in `startPush`.
    private void stopPush() {
        LogUtil.i("plugin: stopPush");
        try {
            PushManager.stopPushService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Receives the config result; ret 1 means the config loaded, and only then is the cached
    // switch replaced by the server's value.
    private SsjjFNListener mOnCfgResultListener = new SsjjFNListener() {
        @Override
        public void onCallback(int ret, String msg, SsjjFNParams data) {
            LogUtil.i("plugin: cfg back, "+(ret==1));
            SharedPreferences sp = mActivity.getSharedPreferences(SP_FILE, 0);
            // Load the cached value first, so a failed config request (ret other than 1) still
            // acts on the last known state.
            isCfgStop = sp.getBoolean(SP_KEY, false);
            
            if(ret == 1){
                Map<String, SsjjFNConfig.CfgItem> plugins = SsjjFNConfig.getInstance().getPluginItems();
                boolean cfgStop = false;
                if(plugins != null){
                    SsjjFNConfig.CfgItem item = plugins.get(FNPluginConfig4399Push.fn_pluginId);
                    // Only an explicit enable value of "0", in any case, disables push; a missing
                    // plugin map, a missing item or a null enable all leave push on.
                    if(item != null && item.enable != null && item.enable.equalsIgnoreCase("0")){
                        cfgStop = true;
                    }
                }
                // Preferences are written only when the value changes; `commit` writes
                // synchronously.
                if(isCfgStop != cfgStop){
                    isCfgStop = cfgStop;
                    sp.edit().putBoolean(SP_KEY, isCfgStop).commit();
                }
            }
            
            // This start-or-stop decision runs on every callback, successful or not.
            if(isCfgStop){
                stopPush();
            }else{
                startPush(mUid);
            }
        }

    };


    @Override
    public boolean isSurportFunc(String funcName) {
        return super.isSurportFunc(funcName);
    }

    public boolean invoke(Activity activity, String funcName, SsjjFNParams in, SsjjFNListener listener) {
        return super.invoke(activity, funcName, in, listener);
    }

    public void init(Activity activity, SsjjFNInitListener initListener) {
        // 服务端没有配置插件，则不启动
        LogUtil.i("plugin: init -> " + FNPluginConfig4399Push.fn_pluginTag);
        // The listener is registered before the parent init; the callback it receives is where
        // push first gets started or stopped.
        SsjjFNConfig.getInstance().addConfigResultListener(mOnCfgResultListener);
        super.init(activity, initListener);
        mActivity = activity;
    }

    public void exit(final SsjjFNExitListener exitListener) {
        super.exit(exitListener);
        LogUtil.i("plugin: exit");
    }

    // The uid is stored before the decision, so later config callbacks restart push with the
    // logged-in user rather than "0".
    public void logLoginFinish(String uid) {
        super.logLoginFinish(uid);
        mUid = uid;
        LogUtil.i("plugin: logLoginFinish(" +uid+")");
		if(isCfgStop){
		    stopPush();
		}else{
		    startPush(uid);
		}
    }
    

    // Replaces the stored activity, so later push calls use the login activity.
    public void login(Activity activity) {
        super.login(activity);
        mActivity = activity;
        LogUtil.i("plugin: login");
    }

    // This and the overrides that follow only forward to the parent adapter without adding push
    // behaviour.
    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener payListener) {
        super.pay(activity, product, payListener);
    }



    public void logout(Activity activity) {
        super.logout(activity);
    }

    public void logCreateRole(String roleID, String roleName, String serverId, String serverName) {
        super.logCreateRole(roleID, roleName, serverId, serverName);
    }

    public void logSelectServer(String roleLevel, String userName, String serverId) {
        super.logSelectServer(roleLevel, userName, serverId);
    }

    public void logRoleLevel(String roleLevel, String serverId) {
        super.logRoleLevel(roleLevel, serverId);
    }

    public void logEnterGame(String roleID, String roleName, String roleLevel, String serverId, String serverName) {
        super.logEnterGame(roleID, roleName, roleLevel, serverId, serverName);
    }

    public void setUserListener(SsjjFNUserListener userListener) {
        super.setUserListener(userListener);
    }


    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener updateListener) {
        super.checkAndUpdateVersion(activity, updateListener);
    }


    public void hideFloatBar(Activity activity) {
        super.hideFloatBar(activity);
    }

    public void showFloatBar(Activity activity) {
        super.showFloatBar(activity);
    }

    public void showBBS(Activity activity) {
        super.showBBS(activity);
    }

    public void showGameCenter(Activity activity) {
        super.showGameCenter(activity);
    }


    public void showPlatformExitDialog(final SsjjFNExitDialogListener exitDialogListener) {
        super.showPlatformExitDialog(exitDialogListener);
    }


    public void showUserCenter(Activity activity) {
        super.showUserCenter(activity);
    }

    public void switchUser(Activity activity) {
        super.switchUser(activity);
    }

    public void share(Activity activity) {
        super.share(activity);
    }
    


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    
    // Returns "" when the package lookup fails; otherwise it returns the manifest's `versionName`
    // as is.
    private String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
