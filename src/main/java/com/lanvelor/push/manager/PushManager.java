/*
 * Controls a push Service in the app's own package through explicit intents, using only static
 * methods and static state. `startPushService` or `initContext` must run first. They store the
 * context, and `startPushService` also stores the service name. Until then `stopPushService` does
 * nothing and `setTag` and `unsetTag` return false. `getTag` returns an empty map at that point.
 * Tags and the app uid are read from the "UserInfo" preferences opened in multi-process mode, so
 * values written by another process are picked up.
 */
package com.lanvelor.push.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.welvaren.push.Common;
import com.welvaren.push.Config;
import com.welvaren.push.LogUtil;

import java.util.HashMap;

public class PushManager {
    /**
     * Fixed version string returned by `GetVersion`.
     */
    public static final String		VERSION		= "2.0.0.0";
    /**
     * Shared context set by `initContext` or `startPushService`; null until one of them runs.
     */
    public static Context sContext = null;
    /**
     * Service class name from the last `startPushService`; while it is null, `GetServiceName`
     * falls back to `Config.sServiceName`.
     */
    public static String  sServiceName = null;
      
    public static void initContext(Context ctx)
    {
        sContext = ctx;
    }
    
    /**
     * The asserts only take effect when assertions are enabled; the runtime checks below log and
     * return instead.
     */
    public static void startPushService(Context context, String serviceName, String appid, String appver, String uid, String familynum)
    {
        LogUtil.i("PushManager", "starting push service with appid:" + appid + " uid:" + uid + " family:" + familynum);
        
        assert context != null;
        assert !Common.isEmpty(appid);
        
        if ( context == null )
        {
            LogUtil.e("PushManager", "context is null");
            return;
        }
        // The context is stored before the remaining checks, so even a start rejected for an empty
        // name or appid still lets `stopPushService` and the tag calls reach the service.
        sContext = context;
        
        if ( Common.isEmpty(serviceName) )
        {
            LogUtil.e("PushManager", "servicename is empty");
            return;
        }
        sServiceName = serviceName;
        
        if ( Common.isEmpty(appid) )
        {
            LogUtil.e("PushManager", "appid is empty");
            return;
        }

        // Fall back to the device id when no uid is given
        if ( Common.isEmpty(uid) )
        {
            // `getDeviceId` needs phone-state permission and may return null, in which case a null
            // uid is sent.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uid = tm.getDeviceId();
        }

        LogUtil.i("PushManager", "start push service with uid : " + uid + " service: " + serviceName);

        String pkgName = context.getPackageName();
        Intent it = new Intent();
        // An explicit component in this app's package, so the service class must be declared in
        // this app's manifest.
        it.setClassName(pkgName, serviceName);
        LogUtil.i("PushManager", "start push service: " + context.getPackageName() + ":" + serviceName);

        it.putExtra("appid", appid);
        it.putExtra("uid", uid);
        it.putExtra("family", familynum);
        it.putExtra("appver", appver);
        it.putExtra("servicename", serviceName);
        it.putExtra("pkgname", pkgName);
        
        // `startService` only dispatches the intent; the service handles it asynchronously.
        context.startService(it);

        LogUtil.i("PushManager", "start push service, intent sent");
    }
    
    public static void stopPushService()
    {
        LogUtil.i("PushManager", "stop push service, sContext="+sContext);
        
        if ( sContext != null )
        {
            Intent it = new Intent();
            // Targets the service last started, or the configured default name when none was
            // started.
            it.setClassName(sContext.getPackageName(), GetServiceName());
            sContext.stopService(it);            
        }
    }

    public static String GetPhoneType()
    {
        return Common.GetOSType().toString();
    }
    
    public static String GetVersion()
    {
        return VERSION;
    }
    
    /**
     * The return value only says an intent was sent, not that the tag was stored. The service is
     * told to set the tag through the "trigger_operation" extra "settag".
     */
    public static boolean setTag(String name, String value)
    {
        assert !Common.isEmpty(name);
        LogUtil.i("PushManager", "set tag: " + name + " value:" + value);
        
        boolean ret = false;
        if ( sContext != null )
        {
            Intent it = new Intent();
            it.setClassName(sContext.getPackageName(), GetServiceName());
            
            it.putExtra("trigger_operation", "settag");
            it.putExtra("tagname", name);
            it.putExtra("tagvalue", value);
            sContext.startService(it);
            
            ret = true;
        }
        return ret;
    }
    
    /**
     * Same as `setTag`, but with the operation "unsettag"; returns false when no context was ever
     * set.
     */
    public static boolean unsetTag(String name, String value)
    {
        assert !Common.isEmpty(name); //tag name cannot be empty
        LogUtil.i("PushManager", "unset tag: " + name + " value:" + value);
        
        boolean ret = false;
        if ( sContext != null )
        {
            Intent it = new Intent();
            it.setClassName(sContext.getPackageName(), GetServiceName());
            
            it.putExtra("trigger_operation", "unsettag");
            it.putExtra("tagname", name);
            it.putExtra("tagvalue", value);
            LogUtil.i("sending intent to " + GetServiceName() + "unset tag");
            sContext.startService(it);
            
            ret = true;            
        }
        return ret;
    }

    /**
     * Returns null when ctx is null or no "APPUID" value has been saved.
     */
    public static String GetAppUid(Context ctx)
    {
        String ret = null;
        
        if ( ctx != null )
        {
            SharedPreferences prefs = ctx.getSharedPreferences("UserInfo", Context.MODE_MULTI_PROCESS);
            ret = prefs.getString("APPUID", null);
        }
        LogUtil.i("PushManager", "AppUid: " + ret);
        return ret;
    }

    /**
     * "TAGNAME" holds tag names separated by ';', and each tag's value is stored under its own
     * name. For example "a;;b" splits into "a", "" and "b"; the empty entry is skipped, giving
     * {a=valueOfA, b=valueOfB}, and a missing value maps to null.
     */
    public static HashMap<String, String> getTag()
    {
        HashMap<String, String> mapTag = new HashMap<String, String>();
        
        if ( sContext != null )
        {
            SharedPreferences prefs = sContext.getSharedPreferences("UserInfo", Context.MODE_MULTI_PROCESS);
            String tag = prefs.getString("TAGNAME", null );
            if ( !Common.isEmpty(tag) )
            {
                LogUtil.i("PushManager", "TagName: " + tag);

                String strs[] = tag.split(";");
                for ( int m = 0; m < strs.length; ++m )
                {
                    if ( !Common.isEmpty( strs[m] ) )
                    {
                        String valTmp = prefs.getString(strs[m], null);
                        mapTag.put(strs[m], valTmp);
                    }
                }
            }
            LogUtil.i("PushManager", "TagMap: " + mapTag.toString());            
        }
        return mapTag;
    }

    
    public static String GetServiceName()
    {
        return sServiceName == null ? Config.sServiceName : sServiceName;
    }


    /**
     * Only logs; no binding is done here or in `bindService`.
     */
    public static void unBindService( Context context )
    {
    	LogUtil.i("PushManager", "unBindService called");
    }
    
    public static void bindService( Context context ) 
    {
    	LogUtil.i("PushManager", "bindService called");
    }
    
	/**
	 * Only sets the debug flag; the context is not used.
	 */
	public static void initFLog(Context context, boolean isDebug)
    {
        LogUtil.sDebug = isDebug;
    }
}
