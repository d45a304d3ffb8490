package com.welvaren.push;

import android.content.Context;

import com.huawei.android.pushagent.PushException;
import com.huawei.android.pushagent.api.PushManager;

import java.util.HashMap;

public class PushHw
{
	public static String mToken;
	
	public static void startPushService(Context context){
		LogUtil.i("request huawei push service token");
		
		if(mToken == null){
			PushManager.requestToken(context);
		}
	}
	
	public static void stopPushService(Context context){
		LogUtil.i("deregister huawei push service token: " + mToken);
		PushManager.deregisterToken(context, mToken);
	}
	
	public static boolean SetTag(Context context, String tagName, String tagValue){
		LogUtil.i("set tag:"+tagName);
		
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put(tagName, tagValue);
		try 
		{
			PushManager.setTags(context, tags);
		} catch (PushException e) 
		{
			e.printStackTrace();
		}

		return true;
	}
	
	public static boolean UnsetTag(Context context, String tagName, String tagValue){
		LogUtil.i("unset tag:"+tagName);
		
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put(tagName, tagValue);
		try 
		{
			PushManager.setTags(context, tags);
		} catch (PushException e) 
		{
			e.printStackTrace();
		}

		return true;
	}
}
