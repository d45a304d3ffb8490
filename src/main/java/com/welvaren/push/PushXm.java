/*
 * Registers the app with Xiaomi push using an app id and key cached in the "UserInfo" shared
 * preferences. When either value is missing, it first fetches them from Config.serverAddr with a
 * signed HTTP GET. The success callback looks under "OS_XIAOMI" and, given a non-empty pair,
 * stores both values, copies them into APP_ID and APP_KEY and calls MiPushClient.registerPush.
 * startPushService must run first, because it sets the static context, app id and active flag that
 * the asynchronous callback reads. Failed requests are retried through the same callback up to a
 * fixed count.
 */
package com.welvaren.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xutils.HttpUtils;
import com.xutils.exception.HttpException;
import com.xutils.http.RequestParams;
import com.xutils.http.ResponseInfo;
import com.xutils.http.callback.RequestCallBack;
import com.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushXm {

	public static String APP_ID = null;// 消息推送APP_ID(小米)

	public static String APP_KEY = null;// 消息推送APP_KEY(小米)

	private static Context mContext;
	private static  String mAppid;
	
	/**
	 * Read by the failure callback; retries continue only while this is true.
	 */
	private static boolean mActive = false;

	/**
	 * Built once on first use and reused for every retry, so all attempts share the same static
	 * counter and context.
	 */
	private static RequestCallBack<String> mAppAuthCallBack = null;

	/**
	 * Incremented before each request and reset to 0 when the retries give up.
	 */
	private static int mAppAuthCount = 0;

	public static void startPushService(Context context, String appUid, String appId) {
		LogUtil.i("register xiaomi service");
		if (context == null){
			LogUtil.e("start XM push with context null");
			return;
		}
		
		mContext = context;
		
		// Returns before mAppid and mActive are set when appUid is null; it is appId, not appUid,
		// that the auth request later sends.
		if(appUid == null){
			LogUtil.e("start XM push with appid null");
			return;
		}
		
		mAppid = appId;
		
		mActive = true;

		APP_ID = getId(context);
		APP_KEY = getKey(context);

		// Cached credentials skip the network round trip. Otherwise registration happens later,
		// inside the success callback.
		if (Common.isEmpty(APP_ID) || Common.isEmpty(APP_KEY)) {
			GetAuthAndStartXMpush();// 获取小米推送auth，开启推送服务
		}else{
			MiPushClient.registerPush(context, APP_ID, APP_KEY);	
		}
	}

	public static void stopPushService(Context context){
		LogUtil.i("stop xiaomi push service");
		MiPushClient.unregisterPush(context);
	}
	
	/**
	 * Returns true without checking any outcome of MiPushClient.subscribe; UnsetTag does the same.
	 */
	public static boolean SetTag(Context context, String key,
			String value) {
		LogUtil.i("PUSH SDK", "set Tag:" + key);
		MiPushClient.subscribe(context, key, value);
		return true;
	}

	public static boolean UnsetTag(Context context, String key,
			String value) {
		LogUtil.i("PUSH SDK", "unset Tag:" + key);
		MiPushClient.unsubscribe(context, key, value);
		return true;
	}
	
	// 到服务器请求小米推送的auth
	private static void requestAppAuth(String pkgName, String appId,
			RequestCallBack<String> callBack) {

		RequestParams params = new RequestParams();

		// Seconds since the epoch; the same value is sent as "rectime" and mixed into the
		// signature.
		long time = System.currentTimeMillis() / 1000;

		// The "flag" parameter is the MD5 of package name, app id, timestamp and a fixed suffix,
		// concatenated in that order.
		String sign = Common.md5(pkgName + appId + time + "SIGN_SALT_PLACEHOLDER");


		params.addQueryStringParameter("act",
				URLEncoder.encode("getAuth"));
		params.addQueryStringParameter("rectime",
				URLEncoder.encode(time + ""));
		params.addQueryStringParameter("appid",
				URLEncoder.encode(appId));
		params.addQueryStringParameter("pkgname",
				URLEncoder.encode(pkgName));
		params.addQueryStringParameter("flag",
				URLEncoder.encode(sign));
		HttpUtils http = new HttpUtils(Config.UserAgent);
		http.configCurrentHttpCacheExpiry(100);
		LogUtil.i("InfoManager", "http get XM auth:"+params.toString());
		http.send(HttpRequest.HttpMethod.GET, Config.serverAddr, params, callBack);

	}

	private static void GetAuthAndStartXMpush() {
		if (mAppAuthCallBack == null) {
			mAppAuthCallBack = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.i("InfoManager", "Get XM auth success!");

					try {
						JSONObject json = new JSONObject(responseInfo.result);
						LogUtil.i("InfoManager", "json:" + json);

						// The expected shape is {"OS_XIAOMI": {"APPIDTP": id, "KEYTP": key}}. A
						// missing level or an empty value leaves APP_ID and APP_KEY unchanged and
						// registers nothing.
						if (!json
								.has("OS_XIAOMI")) {
							LogUtil.e("result type error!");
						} else {
							json = json
									.getJSONObject("OS_XIAOMI");

							if (json
									.has("APPIDTP")) {
								String id = json
										.getString("APPIDTP");
								if (json
										.has("KEYTP")) {
									String key = json
											.getString("KEYTP");

									if (!Common.isEmpty(id)
											&& !Common.isEmpty(key)) {
										// The values are persisted before registering, so the next
										// startPushService finds them in preferences and skips the
										// server request.
										storeId(mContext, id);
										storeKey(mContext, key);
										APP_ID = id;
										APP_KEY = key;

										MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
									}

								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("InfoManager",
							"http get XM auth error:" + error + " msg:" + msg);

					if (mActive){
						// The count is incremented before each request, so with this limit the
						// request goes out six times. Failures at counts 1 through 5 start another
						// attempt, and a failure at count 6 logs and resets the count to 0.
						if (mAppAuthCount <= 5) {
							GetAuthAndStartXMpush();
						} else {
							LogUtil.e("failed to update");
							mAppAuthCount = 0;					
						}
					} else {
						mAppAuthCount = 0;
					}

				}
			};

		}

		mAppAuthCount++;
		LogUtil.i("InfoManager", "Get XM Auth: mAppAuthCount= "
				+ mAppAuthCount + "PkgName" + mContext.getPackageName());
		// mContext must already be set by startPushService; a null context makes getPackageName
		// throw here.
		requestAppAuth(mContext.getPackageName(), mAppid,
				mAppAuthCallBack);

	}

/**
 *  ################################## key，id 获取和存储
 */
	private static String getKey(Context context){
		// Returns null when the context is null or no "XM_KEY" has been stored. MODE_MULTI_PROCESS
		// makes the preferences reload, so a value written by another process is seen; getId works
		// the same way for "XM_ID".
		String KEY = null;
		if (context != null) {
			SharedPreferences preferences = context
					.getSharedPreferences("UserInfo",
							Context.MODE_MULTI_PROCESS);
			KEY = preferences.getString("XM_KEY",
					null);
		}
		LogUtil.i("Push XM", "XM_KEY: " + KEY);
		return KEY;
	}
	
	private static String getId(Context context){
		String ID = null;
		if (context != null) {
			SharedPreferences preferences = context
					.getSharedPreferences("UserInfo",
							Context.MODE_MULTI_PROCESS);
			ID = preferences.getString("XM_ID",
					null);
		}
		LogUtil.i("Push XM", "XM_ID: " + ID);
		return ID;
	}

	private static void storeKey(Context context, String key){
		// A null context or empty key only logs. commit writes synchronously before returning, so
		// a later getKey sees the value.
		if ((context != null) && !Common.isEmpty(key)) {
			SharedPreferences preferences = context
					.getSharedPreferences("UserInfo",
							Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("XM_KEY",
					key);
			editor.commit();
		} else {
			LogUtil.i("store XM_KEY ERROR");
		}
	}
	
	private static void storeId (Context context, String id){
		if ((context != null) && !Common.isEmpty(id)) {
			SharedPreferences preferences = context
					.getSharedPreferences("UserInfo",
							Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("XM_ID",
					id);
			editor.commit();
		} else {
			LogUtil.i("store XM_ID ERROR");
		}
	}
	
}
