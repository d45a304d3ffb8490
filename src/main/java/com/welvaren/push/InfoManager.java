/*
 * Keeps the push client's profile (app id, user id, version, family, package name, the
 * server-issued app uid, a third-party push id and custom tags) in the "UserInfo" shared
 * preferences and syncs it with the push server over HTTP. The constructor loads the cached values
 * and Resume starts work: it requests an app uid when none is cached, then sends the profile
 * through UpdateUserInfo. When an app uid arrives it is saved, the push channel for the detected
 * OS type is started, and the profile is sent again. Profile and log requests carry an MD5 flag
 * built from the payload, a seconds timestamp and a constant. Failed requests retry through shared
 * counters and give up by setting dirty flags that are saved to preferences.
 */
package com.welvaren.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.xutils.HttpUtils;
import com.xutils.exception.HttpException;
import com.xutils.http.RequestParams;
import com.xutils.http.ResponseInfo;
import com.xutils.http.callback.RequestCallBack;
import com.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoManager {

	public enum NetState {
		NET_NO, // 没有网络
		NET_2G, // 2g网络
		NET_3G, // 3g网络
		NET_4G, // 4g网络
		NET_WIFI, // wifi
		NET_UNKNOWN
		// 未知网络
	}

	/**
	 * Chooses the push channel. OS_DEFAULT uses PushClientService's own connection and sends tags
	 * inside the server profile; OS_XIAOMI and OS_HUAWEI start and tag through PushXm and PushHw.
	 */
	public enum OSType {
		OS_XIAOMI, OS_HUAWEI, OS_DEFAULT
	}

	private Context mContext = null;
	/**
	 * False after construction and after Pause, true after Resume. The failure callbacks retry
	 * only while this is true; otherwise they give up at once and mark the data dirty.
	 */
	private boolean mActive = true;

	/**
	 * These values mirror the preference keys APPID, UID, GAMEVERSION, FAMILY, APPUID, THIRDPARTID
	 * and PKGNAME. An empty mAppUid means no app uid has been obtained yet, and updateUserInfo
	 * sends nothing in that state.
	 */
	public String mAppId = null;
	public String mAppUid = null;
	public String mUid = null;
	public String mAppVer = null;
	public String mThirdPartId = null;
	public String mFamily = null;
	public String mPkgName = null;
	/**
	 * Each tag is saved as its own preference entry, plus a key list joined with ';' under
	 * TAGNAME. For example, tags {vip=1, lang=en} give TAGNAME "vip;lang;", in HashMap iteration
	 * order.
	 */
	public HashMap<String, String> mTagMap = null; // 自定义的键值对
	/**
	 * Only markAppUidDirty and markAppInfoDirty save these flags to preferences, under APPUIDDIRTY
	 * and APPINFODIRTY; loadInfo reads them back.
	 */
	private boolean mAppUidDirty = false;
	private boolean mAppInfoDirty = false;
	/**
	 * Static, so every instance shares it. The constructor sets it from Common.GetOSType().
	 */
	public static OSType sOsType = OSType.OS_DEFAULT;

	// 记录的appuid
	private boolean mAppUidPendingReq = false;
	/**
	 * The pending flag stops RequestAppUidAndRestartService from sending a second request while
	 * one is outstanding. The counter grows by one per request and is reset on success or when the
	 * code gives up.
	 */
	private int mAppUidRetryCount = 0;
	/**
	 * Created once and reused for every retry, so all attempts share the same closure over this
	 * instance's fields.
	 */
	private RequestCallBack<String> mAppUidCallBack = null;

	// 记录的Userinfo
	private int mUpdateRetryCount = 0;
	private RequestCallBack<String> mUpdateCallBack = null;

	// 记录的事件日志
	private static String EVENT_LOG_FILE = "statistics_log_push";
	private static String EVENT_LOG_FIELD = "logData";
	private RequestCallBack<String> mLogCallBack = null;
	// Timer 回调
	private static Timer mTimer = null;
	/**
	 * mTimer and reTry are static, so all instances share one resend timer: each SendLog cancels
	 * the earlier timer and resets the countdown.
	 */
	private static int reTry = 3;// 日志发送3次

	public InfoManager(Context ctx) {

		assert ctx != null;

		LogUtil.i("InfoManager", "init InfoManager");

		mContext = ctx;

		// 从保存的fs中 读取APPID,UID,FAMILY,GAMEVERSION 等信息
		loadInfo();

		InfoManager.sOsType = Common.GetOSType();

		// The object stays inactive until Resume, so no failure callback retries before then.
		mActive = false;
	}

	public void Pause() {

		LogUtil.i("InfoManager", "Pause InfoManager");

		// Failure callbacks that arrive after this point stop retrying and set the dirty flags
		// instead.
		mActive = false;
	}

	public void Resume() {

		LogUtil.i("InfoManager", "Resume InfoManager");

		mActive = true; // start self check

		// An app uid is requested only when none is cached. The UpdateUserInfo call below still
		// runs, but updateUserInfo sends nothing while mAppUid is empty; the success callback of
		// the app uid request sends the profile once the id arrives.
		mAppUidDirty = Common.isEmpty(mAppUid);
		if (mAppUidDirty) {
			mAppInfoDirty = false;
			RequestAppUidAndRestartService();
		}
		// 不论APPUID 是否发生变化 都与服务器同步一次
		UpdateUserInfo();
	}

	/**
	 * 保存登录信息，appId 变化时返回 true。
	 * (appId:登录手回的)appId,(appVer:游戏或app版本),(uid:登录手回的)userName
	 * （family:族名）,(pkgname:包名)
	 */
	public boolean StoreInfo(String appId, String appVer, String uid,
			String family, String pkgName) {


		// The APPUID value is reloaded from preferences first, so the branch below depends on the
		// saved app uid and not on the field.
		assert mContext != null;

		boolean isNew = false;

		/** 从存储数据中读入已经缓存的APPUID */
		loadAppuid();
		/** 重置uid 到mUid中，因为无论如何 服务器那边都需要这个uid 来获取对应的APPUID */
		mUid = uid;
		/** 之前没有get到APPUID */
		if (Common.isEmpty(mAppUid)) {
			// With no app uid yet, all login fields are taken and both dirty flags are set, in
			// memory only, because storeInfo does not write them. The method returns false here
			// even when appId is new.
			isNew = false;
			mAppId = appId;
			mAppVer = appVer;
			mUid = uid;
			mFamily = family;

			/** 有必要，则重新请求APPUID */
			mAppUidDirty = true; // mark dirty，请求完APPUID，需要更新用户信息
			mAppInfoDirty = true;

			mPkgName = pkgName;
			storeInfo();
		} /** 已经获取到APPUID */
		else {
			// With an app uid cached, the fields are replaced only when appId is non-empty and
			// Common.isNotEquals(appId, mAppId) holds. For example, cached "a1" and a call with
			// "a2" replace the fields and return true; a call with "" or "a1" returns false and
			// changes only mUid.
			if (!Common.isEmpty(appId) && Common.isNotEquals(appId, mAppId)) {
				/** appId 变化了 */
				isNew = true;

				mAppId = appId;
				mAppVer = appVer;
				mUid = uid;
				mFamily = family;
				
				mAppInfoDirty = true;
				
				mPkgName = pkgName;

				storeInfo();
				
			}
		}
		

		// Runs on every path, so mUid, which is always overwritten above, always reaches
		// preferences.
		storeInfo();
		
		LogUtil.i("InfoManager", "isNew=" + isNew);

		return isNew;
	}

	/**
	 * 请求获得APPUID
	 */
	public void RequestAppUidAndRestartService() {

		/** 没有挂起的请求时才申请APPUID */
		if (!mAppUidPendingReq) {

			/** 设置APPUID重试回调 */
			if (mAppUidCallBack == null) {
				mAppUidCallBack = new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						// 请求成功，获取APPUID
						LogUtil.i("InfoManager",
								"http get appuid success response!");
						try {
							JSONObject json = new JSONObject(
									stringResponseInfo.result);
							LogUtil.i("InfoManager", "appuid json response: "
									+ json);
							// Only the JSON "result" field is read. A response without it falls
							// through to the reset below, so nothing is stored and no retry
							// happens.
							if (json.has("result")) {
								mAppUid = json.getString("result");
								/** 获取APPUID成功 */
								if (!Common.isEmpty(mAppUid)) {
									/*
									 * socket 重新请求连接服务器
									 */
									storeAppUid();
									// Once the app uid is saved, the channel for sOsType is
									// started or reconnected, and the profile is sent, now that
									// updateUserInfo has an app uid to include.
									if (sOsType == OSType.OS_DEFAULT) {
										PushClientService.ReConnect();
									} else if (sOsType == OSType.OS_XIAOMI) {
										PushXm.startPushService(mContext, mAppUid, mAppId); // 通过appid和appuid来订阅。
									} else if (sOsType == OSType.OS_HUAWEI) {
										PushHw.startPushService(mContext);
									}
									UpdateUserInfo();
								} else {
									// 超过重试本次不再继续请求
									if (mAppUidRetryCount <= 5) {
										// push up this retry task
										mAppUidPendingReq = false;
										// An empty result retries at once while the count is at
										// most 5. The count is incremented before each send, so
										// this allows six requests in total. The pending flag must
										// be cleared first or the guard would block the retry; the
										// return skips the reset below so the count keeps rising.
										RequestAppUidAndRestartService();
										return;
									} else {
										// The code gives up here: the counters are reset and
										// APPUIDDIRTY is saved. The code then falls through to the
										// same reset below.
										LogUtil.e("failed to get appuid");
										// stop retry
										mAppUidRetryCount = 0;
										mAppUidPendingReq = false;
										markAppUidDirty();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// reset
						mAppUidRetryCount = 0;
						mAppUidPendingReq = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败，重试
						LogUtil.i("InfoManager",
								"http get appuid failed response!" + " error:"
										+ error + " msg:" + msg);
						// Retries are immediate, with no delay, and follow the same six-request
						// limit as an empty result. While paused, the request is dropped and
						// marked dirty instead.
						if (mActive) {
							if (mAppUidRetryCount <= 5) {
								mAppUidPendingReq = false;
								RequestAppUidAndRestartService();
							} else {
								LogUtil.e("failed to get appuid");
								// stop retry
								mAppUidRetryCount = 0;
								mAppUidPendingReq = false;
								markAppUidDirty();
							}
						} else {
							mAppUidRetryCount = 0;
							mAppUidPendingReq = false;
							markAppUidDirty();
						}
					}
				};
			}

			// request
			mAppUidRetryCount++;
			// Each call counts as one attempt; both callbacks compare this counter with 5.
			LogUtil.i("InfoManager", "RequestAppUid with Uid : " + mUid);
			LogUtil.i("InfoManager", "RequestAppUidAndRestartService: mAppUidRetryCount=" + mAppUidRetryCount);
			requestAppUid(mAppId, mUid, mAppUidCallBack);

			mAppUidPendingReq = true;
		}
	}

	/**
	 * Sends the profile using one lazily created callback. On failure it retries at once while
	 * active, up to six attempts; when it gives up or is paused it saves APPINFODIRTY. On success
	 * it only logs the reply and resets the count. There is no pending guard, so overlapping calls
	 * share mUpdateRetryCount.
	 */
	public void UpdateUserInfo() {
		LogUtil.i("UpdateUserInfo");
		if (mUpdateCallBack == null) {
			mUpdateCallBack = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> stringResponseInfo) {
					// 请求成功获取
					LogUtil.i("InfoManager", "HTTP update info Success!");
					try {
						JSONObject json = new JSONObject(
								stringResponseInfo.result);
						LogUtil.i("InfoManager", "HTTP get ret = json : " + json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// reset
					mUpdateRetryCount = 0;
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("InfoManager",
							"http update info failed response!" + " error:"
									+ error + " msg:" + msg);
					if (mActive) {
						if (mUpdateRetryCount <= 5) {
							UpdateUserInfo();
						} else {
							LogUtil.e("failed to update");
							// stop retry
							mUpdateRetryCount = 0;
							markAppInfoDirty();
						}
					} else {
						mUpdateRetryCount = 0;
						markAppInfoDirty();
					}
				}
			};
		}

		// request
		mUpdateRetryCount++;
		LogUtil.i("InfoManager", "UpdateUserInfo: mUpdateRetryCount="
				+ mUpdateRetryCount);
		updateUserInfo(mUpdateCallBack);
	}

	/**
	 * Sends one event log now and resends it every 10 s until a reply carries code "200". With no
	 * such reply, sends happen at 0 s, 10 s (reTry 1) and 20 s (reTry 0, timer cancelled), three
	 * in total.
	 */
	public void SendLog(String name, String msgId) {
		LogUtil.i("InfoManager", "SendLog name=" + name + " msgId=" + msgId);

		if (mLogCallBack == null) {
			mLogCallBack = new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> stringResponseInfo) {
					LogUtil.i("InfoManager", "send log success!");
					try {
						JSONObject json = new JSONObject(
								stringResponseInfo.result);
						if (json.has("code")) {
							String code = json.getString("code");
							LogUtil.i("InfoManager", "code:" + code);
							// 发送成功后停止定时重发
							if ("200".equals(code)) {
								// Cancels whichever timer is current when the reply arrives; after
								// a newer SendLog, that is the newer call's timer.
								if (mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}
							}
						}
						LogUtil.i("InfoManager", "json:" + json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failure only logs; any resend comes from the timer alone.
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("InfoManager", "send log error, msg: " + msg);
				}

			};

		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// The local copy lets the task cancel its own timer even after mTimer has been replaced or
		// set to null by a later call or by the success callback.
		Timer timer = mTimer = new Timer();
		reTry = 2;// 首次发送在下面，定时器再重发2次
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				reTry--;
				sendLog(name, msgId, mLogCallBack);
				if (reTry <= 0) {
					timer.cancel();
				}
			}
		}, 10* 1000, 10* 1000);
		sendLog(name, msgId, mLogCallBack);
	}

	/**
	 * A null value is stored as "1". If the tag already has the same value, the method returns
	 * false and sends nothing. Otherwise it saves the tag and passes it on: on the default OS by
	 * resending the whole profile, on vendor OS types through their SDK.
	 */
	public boolean AddTag(String tagName, String tagValue) {
		LogUtil.i("InfoManager", "set tag:" + tagName + " value:" + tagValue);

		// Rebuilds the map from preferences when it is null. The constructor normally fills it
		// already through loadInfo.
		if (mTagMap == null) {
			mTagMap = new HashMap<String, String>();
			loadTags();
		}

		if (tagValue == null) {
			tagValue = "1";
		}
		boolean ret = true;
		String oldTagValue = mTagMap.get(tagName);
		if (oldTagValue == null || !tagValue.equals(oldTagValue)) {
			mTagMap.put(tagName, tagValue);
			storeTags();
			// 1. update userInfo(Tag 属性)
			if (sOsType == OSType.OS_DEFAULT) {
				UpdateUserInfo();// 更新tag
			} else if (sOsType == OSType.OS_XIAOMI) {
				PushXm.SetTag(mContext, tagName, tagValue);
			} else if (sOsType == OSType.OS_HUAWEI) {
				PushHw.SetTag(mContext, tagName, tagValue);
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns the removed value, or null when the tag is absent, in which case nothing is saved or
	 * sent. tagValue is passed only to the vendor SDK calls.
	 */
	public String RemoveTag(String tagName, String tagValue) {
		LogUtil.i("InfoManager", "unset tag:" + tagName);

		if (mTagMap == null) {
			mTagMap = new HashMap<String, String>();
			loadTags();
		}

		String ret = mTagMap.get(tagName);
		if (ret != null) {
			mTagMap.remove(tagName);
			storeTags();
			// 1. update userInfo(Tag 属性)
			if (sOsType == OSType.OS_DEFAULT) {
				UpdateUserInfo();// 更新tag
			} else if (sOsType == OSType.OS_XIAOMI) {

				PushXm.UnsetTag(mContext, tagName, tagValue);
			} else if (sOsType == OSType.OS_HUAWEI) {
				PushHw.UnsetTag(mContext, tagName, tagValue);
			}
		}

		return ret;
	}

	/**
	 * 更新第三方推送的id
	 */
	public void UpdateThirdPartId(String thirdPartId) {

		LogUtil.i("InfoManager", "third part Id:" + thirdPartId);

		// Null or unchanged ids are ignored. A new id is saved and APPINFODIRTY is set. The
		// profile is resent only on vendor OS types, which are the only ones whose profile
		// includes thirdpartid.
		if (thirdPartId != null && !thirdPartId.equals(mThirdPartId)) {
			mThirdPartId = thirdPartId;
			mAppInfoDirty = true;
			storeThirdPartId();
			markAppInfoDirty();
			if (sOsType == OSType.OS_XIAOMI) {
				// 更新userInfo
				UpdateUserInfo();
			} else if (sOsType == OSType.OS_HUAWEI) {
				// 更新userinfo
				UpdateUserInfo();
			}
		}
	}
	

	/**
	 * http 请求push uid
	 */
	private void requestAppUid(String appid, String uid,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();

		// generate flags
		long time = System.currentTimeMillis() / 1000;
		// The flag is the MD5 of the appid, then the seconds timestamp, then a constant. For
		// example, appid "a1" at time 1000 hashes "a11000" followed by the constant. The rectime
		// sent below must be this same time value.
		String flag = Common.md5(appid + time + "YOUR_SIGN_SALT");

		params.addQueryStringParameter("act",
				URLEncoder.encode("getDid"));
		params.addQueryStringParameter("rectime",
				URLEncoder.encode("" + time));
		params.addQueryStringParameter("appid",
				URLEncoder.encode(appid));
		params.addQueryStringParameter("uid", URLEncoder.encode(uid));
		params.addQueryStringParameter("flag", URLEncoder.encode(flag));

		HttpUtils http = new HttpUtils(Config.UserAgent);
		http.configCurrentHttpCacheExpiry(100);
		LogUtil.i("InfoManager", "http get appuid:" + params.toString());
		http.send(HttpRequest.HttpMethod.GET, Config.serverAddr, params, callBack);

	}

	/**
	 * http send user info
	 */
	private void updateUserInfo(RequestCallBack<String> callBack) {
		LogUtil.i("InfoManager", "updateUserInfo uid=" + mUid + " appuid="
				+ mAppUid);
		/** APPUID不存在时不用同步 */
		if (Common.isEmpty(mAppUid)) {
			// Returns without sending, so the callback never runs and mUpdateRetryCount keeps its
			// incremented value.
			return;
		}

		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis() / 1000;
		JSONObject data = new JSONObject();
		JSONObject tag = new JSONObject();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();

		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();
		// Used when the telephony service returns no device id.
		String did = "000000000000";
		if (deviceId != null) {
			did = deviceId;
		}
		int W = dm.widthPixels; // 屏幕宽度
		int H = dm.heightPixels; // 屏幕高度

		if (mTagMap != null) {
			Iterator<String> iter = mTagMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = mTagMap.get(key);
				try {
					tag.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			data.put("uid", mUid);
			data.put("ip", Common.GetLocalHostIp());
			data.put("did", did);
			data.put("appuid", mAppUid);
			Log.i("Update info", "Appuid : " + mAppUid);
			// 第三方推送的id
			if (sOsType != OSType.OS_DEFAULT && !Common.isEmpty(mThirdPartId)) {
				data.put("thirdpartid", mThirdPartId);
				Log.i("thirdpartid id : ", mThirdPartId);
			}else{
				Log.i("thirdpartid id", "thirdpartid null");
			}
			data.put("appver", mAppVer);
			data.put("sdkver", Config.sSdkVer);
			data.put("cid", "0");
			data.put("appid", mAppId);
			data.put("os", "android");
			data.put("ostype", InfoManager.sOsType.toString());
			data.put("osver", Common.GetSystemVersion());
			data.put("dev", Common.GetPhoneModel());
			data.put("screen", W + "*" + H);
			data.put("mno", Common.GetOperators(mContext));
			try {
				// getActiveNetworkInfo returns null when no network is active. This inner catch
				// then leaves "nm" out without dropping the rest of the payload.
				String netType = mNetworkInfo.getTypeName(); // 获得网络类型
				data.put("nm", netType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tag != null) {
				data.put("tag", tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// generate flags
		String flag = Common.md5(URLEncoder.encode(data.toString()) + time
				+ "YOUR_SIGN_SALT");
		// The flag above hashes the URL-encoded data text, then the seconds timestamp, then a
		// constant. The data and rectime parameters below must carry exactly those values.
		LogUtil.i("InfoManager", "json" + data.toString());
		LogUtil.i("InfoManager", "flag" + URLEncoder.encode(data.toString()));
		params.addQueryStringParameter("act", URLEncoder.encode("store"));
		LogUtil.i("InfoManager", "act" + URLEncoder.encode("store"));
		params.addQueryStringParameter("rectime",
				URLEncoder.encode(time + ""));
		LogUtil.i("InfoManager", "rectime" + URLEncoder.encode(time + ""));
		params.addQueryStringParameter("flag", URLEncoder.encode(flag));
		LogUtil.i("InfoManager", "flag" + URLEncoder.encode(flag));
		params.addQueryStringParameter("data",
				URLEncoder.encode(data.toString()));
		LogUtil.i("InfoManager", "data" + URLEncoder.encode(data.toString()));

		HttpUtils http = new HttpUtils(Config.UserAgent);
		http.configCurrentHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, Config.serverAddr, params, callBack);
	}

	/**
	 * http send log
	 */
	private void sendLog(String name, String msgId,
			RequestCallBack<String> callBack) {

		// Returns without sending when the context is missing or name or msgId is empty; the timer
		// in SendLog still counts down.
		if (mContext == null || Common.isEmpty(name) || Common.isEmpty(msgId))
			return;

		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();

		mContext.getResources().getDisplayMetrics();

		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis() / 1000;
		JSONObject send = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject event = new JSONObject();
		JSONObject common = new JSONObject();

		try {
			event.put("appid", mAppId);
			event.put("appuid", mAppUid);
			event.put("uid", mUid);
			event.put("appVersion", mAppVer);
			event.put("eventTime", time);
			try {
				String netType = mNetworkInfo.getTypeName(); // 获得网络类型
				event.put("nm", netType);
			} catch (Exception e) {
				// org.json removes a key when it is given null, so "nm" is absent when there is no
				// active network.
				event.put("nm", null);
			}
			event.put("sdkVersion", Config.sSdkVer);
			common.put("device", Common.GetPhoneModel());
			common.put("did", 0);
			common.put("msgId", msgId);
			// The event is keyed by name. For example, name "open" and msgId "m1" give
			// {"data":{"open":{…event…},"common":{"device":…,"did":0,"msgId":"m1"}}}.
			data.put(name, event);
			data.put("common", common);
			send.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure stops this send entirely.
			return;
		}
		// Unlike the profile request, the log is signed with a different constant, uses a "time"
		// parameter, and goes by POST to Config.serverLogAddr.
		String flag = Common.md5(URLEncoder.encode(send.toString()) + time
				+ "YOUR_LOG_SIGN_KEY");
		params.addQueryStringParameter("act", URLEncoder.encode("log"));
		params.addQueryStringParameter("time",
				URLEncoder.encode(time + ""));
		params.addQueryStringParameter("flag", URLEncoder.encode(flag));
		params.addQueryStringParameter("data",
				URLEncoder.encode(send.toString()));

		HttpUtils http = new HttpUtils(Config.UserAgent);
		http.configCurrentHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.POST, Config.serverLogAddr, params, callBack);
	}

	/**
	 * Load info
	 */
	private void loadAppuid() {

		// Reads only the APPUID key; StoreInfo relies on this to refresh the field before it
		// branches.
		SharedPreferences sp = mContext.getSharedPreferences(
				"UserInfo", Context.MODE_MULTI_PROCESS);
		mAppUid = sp.getString("APPUID", null);
		LogUtil.i("InfoManager", "Load AppUid: " + mAppUid);
	}

	private void loadUid() {

		SharedPreferences sp = mContext.getSharedPreferences(
				"UserInfo", Context.MODE_MULTI_PROCESS);
		mUid = sp.getString("UID", null);
		LogUtil.i("InfoManager", "Load Uid: " + mUid);
	}

	private void loadInfo() {

		LogUtil.i("InfoManager", "Load Info");

		assert mContext != null;

		if (mContext != null) {
			/** 读取本地缓存数据，包括appid、uid、gameversion、family等 */
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			// PKGNAME is written by storeInfo but is not read back here.
			mAppId = sp.getString("APPID", null);
			LogUtil.i("InfoManager", "AppId : " + mAppId);
			mUid = sp.getString("UID", null);
			LogUtil.i("InfoManager", "Uid : " + mUid);
			mFamily = sp.getString("FAMILY", null);
			LogUtil.i("InfoManager", "Family: " + mFamily);
			mAppVer = sp.getString("GAMEVERSION", null);
			LogUtil.i("InfoManager", "GameVersion: " + mAppVer);
			mAppUid = sp.getString("APPUID", null);
			LogUtil.i("InfoManager", "AppUid: " + mAppUid);
			mThirdPartId = sp.getString("THIRDPARTID", null);
			LogUtil.i("InfoManager", "Token: " + mThirdPartId);
			mAppUidDirty = sp.getBoolean("APPUIDDIRTY", false);
			LogUtil.i("InfoManager", "AppUidDirty: " + mAppUidDirty);
			mAppInfoDirty = sp.getBoolean("APPINFODIRTY", false);
			LogUtil.i("InfoManager", "AppInfoDirty: " + mAppInfoDirty);

			assert mTagMap == null;
			if (mTagMap == null) {
				mTagMap = new HashMap<String, String>();
			}

			// TAGNAME holds the key list joined with ';'. String.split drops trailing empty
			// pieces, and the isEmpty check skips inner empty ones. For example, "vip;lang;" gives
			// "vip" and "lang", and each value is read from its own key.
			String tagname = sp.getString("TAGNAME", null);

			if (!Common.isEmpty(tagname)) {
				LogUtil.i("InfoManager", "TagName: " + tagname);
				String[] tag = tagname.split(";");
				for (int i = 0; i < tag.length; i++) {
					if (!Common.isEmpty(tag[i])) {
						String valTmp = sp.getString(tag[i], null);
						mTagMap.put(tag[i], valTmp);
					}
				}
			}

			LogUtil.i("InfoManager", "TagMap: " + mTagMap.toString());
		}
	}

	/**
	 * Merges the saved tags into the existing map. Entries already in the map but not in
	 * preferences are kept.
	 */
	private void loadTags() {

		assert mContext != null;

		if (mContext != null) {

			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);

			if (mTagMap == null) {
				mTagMap = new HashMap<String, String>();
			}

			String tagname = sp.getString("TAGNAME", null);

			if (!Common.isEmpty(tagname)) {
				LogUtil.i("InfoManager", "TagName: " + tagname);
				String[] tag = tagname.split(";");
				for (int i = 0; i < tag.length; i++) {
					if (!Common.isEmpty(tag[i])) {
						String valTmp = sp.getString(tag[i], null);
						mTagMap.put(tag[i], valTmp);
					}
				}
			}

			LogUtil.i("InfoManager", "TagMap: " + mTagMap.toString());
		}

	}

	private void storeInfo() {
		LogUtil.i("InfoManager", "store info");

		assert mContext != null;

		if (mContext != null) {
			/** 保存用户登录的各项信息 */
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("APPID", mAppId);
			editor.putString("UID", mUid);
			editor.putString("GAMEVERSION", mAppVer);
			editor.putString("FAMILY", mFamily);
			editor.putString("APPUID", mAppUid);
			editor.putString("PKGNAME", mPkgName);
			// The tag list is rewritten from the current map. A key removed from the map keeps its
			// own preference entry but drops out of TAGNAME, so loadInfo and loadTags no longer
			// read it.
			if (mTagMap != null) {
				String tagname = "";
				Iterator<String> iter = mTagMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					tagname += key + ";";
					String value = mTagMap.get(key);
					editor.putString(key, value);
				}
				editor.putString("TAGNAME", tagname);
			}
			editor.commit();
		}
	}

	private void storeAppUid() {

		assert mContext != null;
		assert !Common.isEmpty(mAppUid);

		// Writes only a non-empty app uid, so a failed or empty reply never clears the cached one.
		if (mContext != null && !Common.isEmpty(mAppUid)) {

			LogUtil.i("InfoManager", "store appuid: " + mAppUid);

			/** 存储AppUid 用服务端生成的UUID做唯一识别 */
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("APPUID", mAppUid);
			editor.commit();
		}
	}

	private void storeThirdPartId() {

		assert mContext != null;
		assert !Common.isEmpty(mThirdPartId);

		if (mContext != null && !Common.isEmpty(mThirdPartId)) {

			LogUtil.i("InfoManager", "store mThirdPartId: " + mThirdPartId);

			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("THIRDPARTID", mThirdPartId);
			editor.commit();
		}
	}

	private void markAppUidDirty() {

		assert mContext != null;

		if (mContext != null) {

			LogUtil.i("InfoManager", "mark appuid info dirty");
			// Sets the flag both in memory and in preferences. No method here writes APPUIDDIRTY
			// back to false.
			mAppUidDirty = true;
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("APPUIDDIRTY", true);
			editor.commit();

		}
	}

	private void markAppInfoDirty() {

		assert mContext != null;

		if (mContext != null) {

			LogUtil.i("InfoManager", "mark app info dirty ");
			// Like markAppUidDirty, this only ever saves true; no method here clears APPINFODIRTY
			// in preferences.
			mAppInfoDirty = true;
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("APPINFODIRTY", true);
			editor.commit();

		}
	}

	private void storeTags() {

		assert mContext != null;

		// Uses the same tag layout as storeInfo, with per-key entries plus the ';'-joined TAGNAME
		// list, but leaves the other profile fields unchanged.
		if (mContext != null && mTagMap != null) {
			SharedPreferences sp = mContext.getSharedPreferences(
					"UserInfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			String tagname = "";
			Iterator<String> iter = mTagMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				tagname += key + ";";
				String value = mTagMap.get(key);
				editor.putString(key, value);
			}
			editor.putString("TAGNAME", tagname);
			editor.commit();
		}
	}

}
