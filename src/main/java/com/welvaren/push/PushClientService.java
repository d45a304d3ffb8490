/*
 * Runs the push client as a sticky Android service. onCreate builds the shared InfoManager and,
 * when sOsType is OS_DEFAULT, starts a SocketThread that already holds a heartbeat packet.
 * onStartCommand then routes each start intent, by its trigger_operation extra, to tag handling,
 * third-party id updates, click handling or startup work. Once an app uid is known, a login packet
 * is built and the socket thread is activated, and NetNotify pauses or resumes both when
 * connectivity changes. Received frames go through MsgReceiver to PushMessage, which drops empty,
 * repeated and expired ids, logs receipt and shows each message now or by timer through PushMsg.
 * Almost all state is static and is shared by the callbacks, the timer threads and the static
 * entry points.
 */
package com.welvaren.push;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.welvaren.push.proto.PushRequest;
import com.welvaren.push.proto.PushResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClientService extends Service {
	/**
	 * Application context captured in onCreate; it is static so that NetNotify, the static request
	 * builders and checkMsgRepeat can reach it.
	 */
	public static Context sContext;

	public static InfoManager sInfoMgr = null;
	/**
	 * Starts from Config but is overwritten in onStart with the intent's servicename extra, which
	 * is null when that extra is absent.
	 */
	public static String sServiceName = Config.sServiceName;

	/**
	 * These are only initial values; onCreate replaces both with Config.pushAddr and
	 * Config.pushPort.
	 */
	public static String sAddr = "msgserver.example";
	public static int sPort = 4800;

	/**
	 * Created only when sOsType is OS_DEFAULT at onCreate, and set back to null in onDestroy.
	 */
	private static SocketThread sSocketThread = null;

	/**
	 * Last connectivity state seen; NetNotify compares it with the new state to detect a change to
	 * or from NET_NO.
	 */
	private static InfoManager.NetState sNetState;

	/**
	 * Previous and current SocketThread status codes, kept for logging; -1 means no status has
	 * been reported yet.
	 */
	private static int sPrevState = 0;
	private static int sCurrState = -1;

	/**
	 * Set by the first onStartCommand and never cleared, so the 3-second fallback in onCreate runs
	 * at most once per process, and only if no start has arrived by then.
	 */
	private static boolean InitonStartCommand = false;

	/**
	 * Moves the current status into sPrevState before storing the new one, then logs both values
	 * and the message.
	 */
	class SsjjStatusListener implements SocketThread.StatusListener{

		@Override
		public void onStatusChanged(int status, String msg) {
			sPrevState = sCurrState;
			sCurrState = status;
			LogUtil.i("PushClientService", "socket state changed from : "+sPrevState+" to : "+sCurrState);
			LogUtil.i("PushClientService", msg);
		}
	}

	private SocketThread.StatusListener mStatusListener = null;
	private SocketThread.ReceiveListener mReceiveListener = null;
	
	@Override
	public void onCreate() {
		LogUtil.i("PushClientService", "=====onCreate=====");
		
		sContext = this.getApplicationContext();
		sAddr = Config.pushAddr;
		sPort = Config.pushPort;
		sNetState = Common.GetNetState(sContext);
		
		// InfoManager is built before sOsType is read below. It holds the app uid, app id and
		// family that the request builders use.
		sInfoMgr = new InfoManager(sContext);
		
		LogUtil.i("PushClientService", "NetState: " + sNetState.toString() + "  OSType: "+ InfoManager.sOsType.toString());
		
		// On Xiaomi and Huawei no socket thread is created; onStart starts the vendor push service
		// instead.
		if(InfoManager.sOsType == InfoManager.OSType.OS_DEFAULT){ //非小米，华为
			mStatusListener = new SsjjStatusListener();
			mReceiveListener = new MsgReceiver();
			sSocketThread = new SocketThread(mStatusListener, mReceiveListener);
			// The heartbeat is fixed, so it is set once here. The login packet needs the app uid
			// and is set later by onStart, onResume or ReConnect.
			PushRequest.RequestMessage hb = PushClientService.BuildHeartBeat();
			sSocketThread.SetHeartbeatPacket(hb.toByteArray());
			sSocketThread.start();
		}
		
		//用于监测3s内onStartCommand()是否已执行
		Timer timer = new Timer();
		// If no start request has reached the service within 3000 ms, onStartCommand is called
		// with a null intent on the timer thread, which routes to onResume. The timer cancels
		// itself after its single run either way.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!InitonStartCommand){ //说明onStartCommand没有执行，强制执行
					LogUtil.i("PushClientService", "---强制启动onStartCommand---");
					PushClientService.this.onStartCommand(null, 0, 1);
					LogUtil.i("PushClientService", "---强制启动onStartCommand finish---");
				}
				timer.cancel();
			}
		}, 3 * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("PushClientService", "=====onStartCommand=====");
		
		//设置一个flag，用于判断onStartCommand()是否被执行
		InitonStartCommand = true;
		
		// An intent with a non-empty trigger_operation is a command and never reaches onStart; an
		// unrecognised value is ignored. Without that extra, the intent is a plain start carrying
		// app info. A null intent, from a sticky restart or from the forced call in onCreate,
		// resumes with the stored info.
		if (intent != null) {
			String openType = intent.getStringExtra("trigger_operation");
			if (!isEmpty(openType)) {
				if (openType.equals("open_url"))
					onOpenUrlClick(intent, startId);
				else if (openType.equals("open_app"))
					onOpenAppClick(intent, startId);
				else if (openType.equals("settag"))
					onSetTag(intent, startId);
				else if (openType.equals("unsettag"))
					onUnsetTag(intent, startId);
				else if (openType.equals("update3rdid"))
					onUpdate3rdId(intent, startId);
			} else
				onStart(intent, startId);
		} else
			onResume();

		// START_STICKY asks the system to recreate the service after it is killed; onStartCommand
		// then runs again with a null intent when no start is pending.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i("PushClientService", "=====onBind=====");
		// Binding is not supported, so clients reach the service only through start intents.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.i("PushClientService", "=====onUnbind=====");
		return true;
	}

	@Override
	public void onDestroy() {
		LogUtil.i("PushClientService", "=====onDestory=====");

		// SetStop is called before SetPause, and join waits for the thread to end before the
		// reference is dropped. An interruption is only printed, and the reference is cleared
		// anyway.
		if(sSocketThread != null){
			sSocketThread.SetStop();
			sSocketThread.SetPause();

			try{
				sSocketThread.join();
			}catch(InterruptedException e){
				e.printStackTrace();
			}

			sSocketThread = null;
		}
		// The vendor push service to stop is chosen by the OS type detected at startup.
		if(InfoManager.sOsType == InfoManager.OSType.OS_XIAOMI){
			PushXm.stopPushService(sContext);
		}
		else if(InfoManager.sOsType == InfoManager.OSType.OS_HUAWEI){
			PushHw.stopPushService(sContext);
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		LogUtil.i("PushClientService", "=====onLowMemory=====");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.i("PushClientService", "=====onStart=====");
		
		// Any of these extras may be absent, in which case StoreInfo receives null for it.
		String family = intent.getStringExtra("family");
		String uid = intent.getStringExtra("uid");

		String appId = intent.getStringExtra("appid");
		String appVer = intent.getStringExtra("appver");
		sServiceName = intent.getStringExtra("servicename");
		String pkgName = intent.getStringExtra("pkgname");
		// A true result forces a new login packet below, so the server sees the updated app info
		// on the next connect.
		boolean isNewInfo = sInfoMgr.StoreInfo(appId, appVer, uid, family, pkgName);//获取base info并存储

		sInfoMgr.UpdateUserInfo();//获取更新用户信息
		
		// With no app uid there is nothing to log in with. InfoManager is resumed if there is
		// network, and the socket thread is not activated in this case.
		if (Common.isEmpty(sInfoMgr.mAppUid))
		{
			if (sNetState != InfoManager.NetState.NET_NO)//获取uid 
			{
				LogUtil.i("PushClientService", "Resume InfoManager to get new AppUid");
				sInfoMgr.Resume();
			}
		}
		else if(InfoManager.sOsType == InfoManager.OSType.OS_DEFAULT){
			// The login packet is rebuilt when the stored info changed or when none has been set
			// yet; otherwise the existing packet is kept.
			if(isNewInfo || (sSocketThread!=null&&sSocketThread.mLoginPacket==null)){
				//build login request message
		    	LogUtil.i("PushClientService", "build login packet for SocketThread");

		    	PushRequest.RequestMessage login = PushClientService.BuildRequestCommon();
		    	sSocketThread.SetLoginPacket(login.toByteArray());
			}
			if (sNetState != InfoManager.NetState.NET_NO)
			{
				LogUtil.i("PushClientService", "Network OK, resume InfoManager");
				sInfoMgr.Resume();

				if(sSocketThread != null){
					LogUtil.i("PushClientService", "Network OK, start socketthread");
					sSocketThread.SetActive();
				}
			}
		}
		else if(InfoManager.sOsType == InfoManager.OSType.OS_XIAOMI){
			// Xiaomi push is started with the stored uid and app id; Huawei push needs only the
			// context.
			LogUtil.i("PushClientService", "restart xiaomi service");
			PushXm.startPushService(sContext, sInfoMgr.mAppUid, sInfoMgr.mAppId);
		}
		else if(InfoManager.sOsType == InfoManager.OSType.OS_HUAWEI){
			LogUtil.i("PushClientService", "restart huawei service");
			PushHw.startPushService(sContext);
		}
	}

	/**
	 * Passes the tagname and tagvalue extras straight to InfoManager; startId is not used.
	 */
	private void onSetTag(Intent intent, int startId) {
		LogUtil.i("PushClientService", "=====onSetTag=====");
		
		String tagName = intent.getStringExtra("tagname");
		String tagValue = intent.getStringExtra("tagvalue");
		
		sInfoMgr.AddTag(tagName, tagValue);
	}
	
	private void onUnsetTag(Intent intent, int startId) {
		LogUtil.i("PushClientService", "=====onUnsetTag=====");
		
		String tagName = intent.getStringExtra("tagname");
		String tagValue = intent.getStringExtra("tagvalue");
		
		sInfoMgr.RemoveTag(tagName, tagValue);
	}
	
	/**
	 * Stores the token from the thirdpartid extra through InfoManager.
	 */
	private void onUpdate3rdId(Intent intent, int startId){
		LogUtil.i("PushClientService", "=====onUpdate3rdId=====");

		String token = intent.getStringExtra("thirdpartid");
		sInfoMgr.UpdateThirdPartId(token);
	}
	
	/**
	 * Handles a tap on an open_url notification: it reports the click for msgId, then opens the
	 * url with ACTION_VIEW. NEW_TASK is needed because the activity is started from a non-activity
	 * context.
	 */
	private void onOpenUrlClick(Intent intent, int startId) {
		LogUtil.i("PushClientService", "=====onOpenUrlClick=====");
		
		String msgId = intent.getStringExtra("msgId");
		sInfoMgr.SendLog(Config.NAME_NOTIFY_CLICK, msgId);
		
		String webAddr = intent.getStringExtra("url");
		LogUtil.i("PushClientService", "Message " + msgId + " openUrl clicked: " + webAddr);
		
		Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddr));
		intentAction
	      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	        | Intent.FLAG_ACTIVITY_SINGLE_TOP
	        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		sContext.startActivity(intentAction);
	}

	/**
	 * Reports the click the same way as onOpenUrlClick, then launches the package named by
	 * package_name through its launcher intent. Nothing opens when the package has no launcher
	 * intent.
	 */
	private void onOpenAppClick(Intent intent, int startId) {
		LogUtil.i("PushClientService", "=====onOpenAppClick=====");
		
		String msgId = intent.getStringExtra("msgId");
		sInfoMgr.SendLog(Config.NAME_NOTIFY_CLICK, msgId);
		
		String appName = intent.getStringExtra("package_name");
		LogUtil.i("PushClientService", "Message " + msgId + " openApp clicked: " + appName);
		
		Intent intentAction = sContext.getPackageManager().getLaunchIntentForPackage(appName);
		//包未安装或没有启动入口
		if (intentAction == null)
			return;
		intentAction
	      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	        | Intent.FLAG_ACTIVITY_SINGLE_TOP
	        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		sContext.startActivity(intentAction);
	}

	/**
	 * Unlike onResume, this always rebuilds the login packet, so the current uid and app id are
	 * picked up. It does nothing when there is no socket thread.
	 */
	public static void ReConnect()
	{
		LogUtil.i("PushClientService", "Reconnect to pushserver");

		if (sSocketThread != null)
		{
			//build login request message
	    	LogUtil.i("PushClientService", "rebuild login packet for SocketThread");

			PushRequest.RequestMessage login = BuildRequestCommon();
		    sSocketThread.SetLoginPacket(login.toByteArray());

			//start sSocketThread if network OK
			if (sNetState != InfoManager.NetState.NET_NO)
			{
				LogUtil.i("PushClientService", "reactive the thread");
				sSocketThread.SetActive();
			}
		}
	}

	/**
	 * Runs for null start intents. It follows the same no-uid and OS_DEFAULT branches as onStart,
	 * but with no new app info, so the login packet is built only if none exists yet. Once a uid
	 * is known, Xiaomi and Huawei devices do nothing here.
	 */
	private void onResume() {
		LogUtil.i("PushClientService", "=====onResume=====");

		if (Common.isEmpty(sInfoMgr.mAppUid))
		{
			if (sNetState != InfoManager.NetState.NET_NO)
			{
				LogUtil.i("PushClientService", "Resume InfoManager to get new AppUid");
				sInfoMgr.Resume();
			}
		}
		else if(InfoManager.sOsType == InfoManager.OSType.OS_DEFAULT){
			//if data ready, do the following
			if (sSocketThread!=null && sSocketThread.mLoginPacket==null){
				//build login request message
		    	LogUtil.i("PushClientService", "build login packet for SocketThread");

		    	PushRequest.RequestMessage login = PushClientService.BuildRequestCommon();
		    	sSocketThread.SetLoginPacket(login.toByteArray());
			}

			//start sSocketThread if network OK
			if (sNetState != InfoManager.NetState.NET_NO)
			{
				LogUtil.i("PushClientService", "Network OK, resume InfoManager");
				sInfoMgr.Resume();

				if(sSocketThread != null){
					LogUtil.i("PushClientService", "Network OK, start socketthread");
					sSocketThread.SetActive();
				}
			}
		}
	}

	/**
	 * Acts only on a change to or from NET_NO. Losing the network pauses the socket thread and
	 * InfoManager, and regaining it reactivates both. A change between two connected states only
	 * updates sNetState.
	 */
	public static void NetNotify(Context context)
	{
		InfoManager.NetState oldNetState = sNetState;
		sNetState = Common.GetNetState(context);
		if (oldNetState != InfoManager.NetState.NET_NO && sNetState == InfoManager.NetState.NET_NO) {
			// Network Lost
			LogUtil.i("PushClientService", "network KO------>");
			if (sSocketThread != null){
				LogUtil.i("PushClientService", "pause sSocketThread");
				sSocketThread.SetPause();
			}
			if(sInfoMgr != null){
				LogUtil.i("PushClientService", "pause InfoManager operations");
				sInfoMgr.Pause();
			}
		} else if (oldNetState == InfoManager.NetState.NET_NO && sNetState != InfoManager.NetState.NET_NO) {
			// Network On
			LogUtil.i("PushClientService", "network OK(" + sNetState.toString() + ")");
			if (sSocketThread != null){
				LogUtil.i("PushClientService", "restarting socketThread");
				sSocketThread.SetActive();
			}
			if(sInfoMgr != null){
				LogUtil.i("PushClientService", "resume InfoManager");
				sInfoMgr.Resume();
			}
		}
	}

	/**
	 * Parses each received frame as a ResponseMessage. A parse failure is printed and the frame is
	 * dropped.
	 */
	class MsgReceiver implements SocketThread.ReceiveListener {

		@Override
		public void onReceive(byte[] data, int start, int len) {
			// try to parse data to pb, then check if its a push message
			try {
				boolean keepAliveFlag = true;
				PushResponse.ResponseMessage response = PushResponse.ResponseMessage.parseFrom(data);
				LogUtil.i("PushClientService", "receive message, binary length: " + len);
				
				int cmd = response.getCmd().getNumber();
				// A heartbeat acknowledgement leaves keepAliveFlag true; for any other command,
				// the server's will-disconnect field decides.
				if(cmd != PushResponse.ResponseMessage.ResponseCmd.CMD_REQUEST_ACCEPT_VALUE){ //非心跳包
					keepAliveFlag = !response.getWillDisconnect();
					LogUtil.i("PushClientService", "keepAliveFlag : "+keepAliveFlag);
				}
				
				// When the server will disconnect, get_message_interval (in seconds) sets the
				// keep-alive period, with a floor of 300000 ms. For example, "600" gives 600000
				// ms, while "60" gives 60000, which is below the floor, so 300000 is kept.
				if (!keepAliveFlag){
					Map<String, String> tmpKvMap = Common.kvPairAsMap(response.getKvPairList());
					
					String tmpPeriod = tmpKvMap.get("get_message_interval");
					if(!isEmpty(tmpPeriod))
					{
						int period = 300000;//默认
						if(Integer.parseInt(tmpPeriod)*1000 > 300000) //read from server
							period = Integer.parseInt(tmpPeriod)*1000;
						
						if(sSocketThread != null)
							sSocketThread.SetKeepAlive(period);
					}
				}
				
				// Only CMD_PUSH_MESSAGE carries messages; any other command is only logged after
				// the keep-alive handling above.
				if (cmd == PushResponse.ResponseMessage.ResponseCmd.CMD_PUSH_MESSAGE_VALUE) { //推送消息
					PushClientService.this.PushMessage(response);
				}
				else{
					LogUtil.i("PushClientService", "unknown message cmd:" + cmd);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each entry in the msg list is a UTF-8 JSON object, and a JSON error skips only that entry.
	 * Empty ids, ids already in the local id store and messages past expire_time are dropped
	 * before receipt is logged.
	 */
	private void PushMessage(PushResponse.ResponseMessage response){
		LogUtil.i("PushClientService", "receive messages, count=" + response.getMsgCount());

		int msgCount = response.getMsgCount();
		for (int i = 0; i < msgCount; ++i)
		{
			try {
				JSONObject json = new JSONObject(response.getMsg(i).toStringUtf8());
				LogUtil.i("PushClientService", "receive message: " + json.toString());
				String msgId = json.getString("id");

				if(isEmpty(msgId)){
					LogUtil.w("PushClientService", "empty message id, discard!");
					continue;
				}
				else{	
					// checkMsgRepeat also records the id, so the first delivery passes and every
					// later one with the same id is skipped.
					if(checkMsgRepeat(msgId)){
						LogUtil.w("PushClientService", "message id "+msgId+" repeat, skip");
						continue;
					}
					else{
						LogUtil.i("PushClientService", "message id : "+msgId);
					}
				}
				
				// Times in the JSON are in seconds, so now is truncated to whole seconds for the
				// expire_time check.
				Long show_time = Long.MAX_VALUE;
				Long now =  System.currentTimeMillis() / 1000;
				
				if(json.has("expire_time"))
				{
					Long expireTime = json.getLong("expire_time");
					if(expireTime < now)
					{
						LogUtil.w("PushClientService", "message "+msgId+" already expired, discard!");
						continue;
					}
				}
				
				sInfoMgr.SendLog(Config.NAME_NOTIFY_RECEIVE, msgId);
				
				if(json.has("show_time"))//has this field, it is a delay message
				{
					LogUtil.i("PushClientService", "it is a delay message: "+json.toString());
					show_time = json.getLong("show_time");
					// show_time is converted to milliseconds. A show_time 90 seconds ahead gives
					// an interval near 90000 ms and starts a timer; a past show_time gives an
					// interval of zero or less, and the message is shown at once.
					Long interval = show_time * 1000 - System.currentTimeMillis();
                    if(interval <= 0){
                    	LogUtil.i("PushClientService", "request delay show in: "+interval+" miliseconds, do it now");
                    	PushMsg(json);
                    }
					else{
						// Each delayed message gets its own Timer thread, cancelled after its
						// single run. A JSONException inside run is printed because it cannot
						// propagate from there.
						Timer tmpTimer = new Timer();
						TimerTask tmptask = new TimerTask()
						{
							public void run() {
								try {
									LogUtil.i("timer trigger to show delay mesage: " + json.toString());
									PushMsg(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								tmpTimer.cancel();
							}
						};

						tmpTimer.schedule(tmptask, interval);
						LogUtil.i("PushClientService", "request delay show in: "+interval+" miliseconds, timer started");
					}
				}
				else
					PushMsg(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches on the prefix of trigger_operation, since indexOf == 0 means the text starts with
	 * that word. The id, title, description and trigger_operation fields are required, and a
	 * missing one throws JSONException to the caller. A trigger that matches no prefix shows
	 * nothing.
	 */
	protected void PushMsg(JSONObject json) throws JSONException{
		
		String msgId = json.getString("id");
		
		String title = json.getString("title");
		String desc = json.getString("description");
		String trigger = json.getString("trigger_operation");
		if (trigger.indexOf("open_url") == 0){
            String url = json.getString("url");

            int icon =getPackageIcon(sContext, getPackageName());
            LogUtil.i("PushClientService", "receive message to openurl: " + url + " using icon:" + icon);
            PushNotify.OpenUrl(sContext, msgId, icon, title, desc, url);
        }
        else if (trigger.indexOf("open_app") == 0){
        	// open_app always opens this app's own package rather than one named in the message,
        	// and it is skipped when no icon is found (icon 0).
        	String openPackageName = getPackageName();
         	LogUtil.i("PushClientService", "receive message to openapp: " + openPackageName);
         	if(!Common.isEmpty(openPackageName)){
             	openPackageName = openPackageName.trim();
                 int icon =getPackageIcon(sContext, openPackageName);
                 if(icon != 0){
                	 LogUtil.i("PushClientService", "openapp packege: " + openPackageName + " using icon:" + icon);
                	 PushNotify.OpenApp(sContext, msgId,icon, title,desc, openPackageName);
                 }
         	 }
        }
        else if (trigger.indexOf("payload") == 0){
        	// A payload message is not shown. Its description is broadcast under the payLoadMsg
        	// extra, limited to this package, with the action built from the package name and the
        	// app id.
        	Intent payLoadIntent = new Intent();
        	String act = getPackageName()+".action."+sInfoMgr.mAppId;
            LogUtil.i("PushClientService", "get payload message, set intent action:"+act);
            payLoadIntent.setAction(act);
            payLoadIntent.setPackage(getPackageName());
            payLoadIntent.putExtra("payLoadMsg", desc);
            sContext.sendBroadcast(payLoadIntent);
            LogUtil.i("PushClientService", "broadcast payload intent: "+payLoadIntent);
        }
        else if (trigger.indexOf("display_Notice") == 0){
        	int icon = getPackageIcon(sContext, getPackageName());
        	LogUtil.i("PushClientService", "display notice message, using icon " + icon);
        	PushNotify.DisplayMsg(sContext, msgId, icon, title, desc);
        }
	}

	/**
	 * Builds the login request. The did is the app uid, or the fixed "00000100000" when the uid is
	 * empty or "null" or contains a space. The app id is always sent under the key ssjjGames, and
	 * family only when it is not empty.
	 */
	private static PushRequest.RequestMessage BuildRequestCommon() {
		PushRequest.RequestMessage.Builder builder = PushRequest.RequestMessage.newBuilder();

		builder.setCmd(PushRequest.RequestMessage.RequestCmd.CMD_GET_MESSAGE);
		builder.setVer(1);
		builder.setSdkVersion(Config.sSdkVer);

		if (isEmpty(sInfoMgr.mAppUid))
			builder.setDid("00000100000");
		else {
			if (sInfoMgr.mAppUid.indexOf(" ") != -1) {
				LogUtil.e("Appuid has space Error!");
				builder.setDid("00000100000");
			} else {
				builder.setDid(sInfoMgr.mAppUid);
			}
		}

		builder.addKvPair(Common.makeParameter("ssjjGames", sInfoMgr.mAppId));

		if (!isEmpty(sInfoMgr.mFamily))
			builder.addKvPair(Common.makeParameter("family", sInfoMgr.mFamily));

		return builder.build();
	}

	/**
	 * The heartbeat carries only the command and version, so onCreate can build it once.
	 */
	private static PushRequest.RequestMessage BuildHeartBeat(){
		PushRequest.RequestMessage.Builder builder = PushRequest.RequestMessage.newBuilder();
		builder.setCmd(PushRequest.RequestMessage.RequestCmd.CMD_HEART_BEAT);
		builder.setVer(1);
		return builder.build();
	}
	
	//获取应用图标
	public static int getPackageIcon(Context context, String targetName) {
		List<PackageInfo> packageinfo = context.getPackageManager().getInstalledPackages(0);
		if(packageinfo!=null && packageinfo.size()>=1){			
			for (int j = 0; j < packageinfo.size(); j++) {
				PackageInfo packageinfo_t = packageinfo.get(j);
				if (packageinfo_t.packageName.equalsIgnoreCase(targetName)) {
					return packageinfo_t.applicationInfo.icon;
				}
			}
		}
		else{
			Intent intent = new Intent();
			intent.setAction("com.welvaren.sdk.action.SDK_RECEIVER");
			List<ResolveInfo> receives = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            for (int i = 0; i < receives.size(); i++) {
           	 if(receives.get(i).activityInfo.packageName.equalsIgnoreCase(targetName)){
           		 return receives.get(i).icon;
           	 }
            }
		}
		return 0;
	}
	
	/**
	 * Also treats whitespace-only strings and the literal text "null", in any case, as empty.
	 */
	private static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0
				|| "null".equalsIgnoreCase(str);
	}
	
	 /**
	  * Returns true only if msgId was stored earlier; otherwise it stores the id and returns
	  * false. The database sits under external storage when that is writable, else under the app's
	  * files directory, so ids persist across restarts. A directory error returns false. The id
	  * "0" is never reported as a repeat and is inserted each time.
	  */
	 private static boolean checkMsgRepeat(String msgId){
		 boolean repeat = false;
		 String dbPath = "";
		 String dbFile = "";
		 if(Environment.getExternalStorageDirectory().canWrite())
			 dbPath = Environment.getExternalStorageDirectory().toString()+"/welvaren/push/";
		 else
			 dbPath =  sContext.getFilesDir().getAbsolutePath()+"/welvaren/push/";
			
		 dbFile = dbPath+"msgid.db";
		 
		 try
		   {
		    File f = new File(dbPath);
		    if (!f.exists())
		    {
		     f.mkdirs();
		    }
		   } catch (Exception e)
		   {
		    LogUtil.i("PushClientService", "mkdir error : " + e);
		    return false;
		   }
		   
		   SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		   String sql = "CREATE TABLE IF NOT EXISTS test_table(msgId" + " text)";
		   db.execSQL(sql);
		   sql = "select msgId from test_table where msgId = ?";
		   Cursor cursor = db.rawQuery(sql, new String[]{msgId});
		   if (cursor == null || cursor.getCount() == 0 || msgId.equals("0"))  
		   {
		    //不存在这条记录
		    ContentValues values = new ContentValues();
		    values.put("msgId", msgId);
		    LogUtil.i("PushClientService", "values : " + values);
		    db.insert("test_table", null, values);
		   } else
		   {    
		    repeat = true;
		    LogUtil.i("PushClientService", "message id " + msgId + " repeat");
		   }
		   if (cursor != null) cursor.close();
		   db.close();
		   
		return repeat;
	 }
	 
}
