/*
 * Receives Huawei push callbacks and hands them to the app. A new token is stored in PushHw.mToken
 * and sent to the push client service as a third-party ID. Each message is rebroadcast within the
 * app's own package. Notification events dismiss the notification and log its content. onPushMsg
 * reads PushClientService.sInfoMgr.mAppId, so that info manager must already be set when a message
 * arrives.
 */
package com.welvaren.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

public class HWReceiver extends PushEventReceiver {

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// extras must be non-null here; belongId is only logged.
		String belongId = extras.getString("belongId");
		LogUtil.i("HWReceiver", "获取token和belongId成功，token = " + token + ",belongId = " + belongId);
		
		PushHw.mToken = token;
		
		
		Intent intent = new Intent();
    	// Starts the service named by Config.sServiceName in this package, with trigger_operation
    	// set to update3rdid and the token passed as thirdpartid.
    	intent.setClassName(context.getPackageName(), Config.sServiceName);
    	intent.putExtra("trigger_operation", "update3rdid");
    	intent.putExtra("thirdpartid", token);
    	context.startService(intent);
	}

	

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		boolean ret = false;
		try {
			// The UTF-8 decoding is used only for logging; the broadcast payload below is decoded
			// with the platform default charset. True is returned only when no
			// UnsupportedEncodingException occurs.
			String content = new String(msg, "UTF-8");
			LogUtil.i("HWReceiver", "收到一条Push消息： " + content);
			
			Intent intent = new Intent();
			// The action combines the package name and the app id, and the package limits the
			// broadcast to this app's own receivers registered for that exact action.
			String action = context.getPackageName() + ".action." + PushClientService.sInfoMgr.mAppId;
			LogUtil.i("HWReceiver", "set intent action:" + action);
			intent.setAction(action);
			intent.setPackage(context.getPackageName());
			intent.putExtra("payLoadMsg", new String(msg));
			context.sendBroadcast(intent);
    		LogUtil.i("HWReceiver", "send payload intent by broadcast:" + intent);
			
			ret = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		  if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
		        int notifyId = extras.getInt("pushNotifyId", 0);
		        // An ID of 0 is the getInt default, meaning no ID was supplied, so nothing is
		        // cancelled.
		        if (0 != notifyId) {
		            NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		            notiMgr.cancel(notifyId);
		        }

		        String content = extras.getString("pushMsg");
		        LogUtil.i("HWReceiver", "收到通知附加消息： " + content);
		    } else if (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
		        int notifyId = extras.getInt("pushNotifyId", 0);
		        if (0 != notifyId) {
		            NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		            notiMgr.cancel(notifyId);
		        }

		        String content = extras.getString("pushMsg");
		        LogUtil.i("HWReceiver", "收到通知附加消息： " + content);
		    } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
		        final int TAG_OPERATE_RESULT = 2;
		        int operType = extras.getInt("reportType", -1);
		        boolean rstCode = extras.getBoolean("isReportSuccess", false);
		        // Report type 2 is a tag operation result; any other type is logged as unknown.
		        if (TAG_OPERATE_RESULT == operType) {
		            // 设置标签
		        	LogUtil.i("HWReceiver", "tag update " + rstCode);
		        } else  {
		            // unknown event
		        	LogUtil.w("HWReceiver", "unknown event " + operType);
		        }
		    }
		// The superclass handler runs for every event, after the branches above.
		super.onEvent(context, event, extras);
	}

	
}
