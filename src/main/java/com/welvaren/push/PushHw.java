/*
 * Wraps the Huawei PushManager for the push client. startPushService requests a token only while
 * mToken is null, and stopPushService deregisters mToken and then clears it, so a later start
 * requests a token again. The tag methods set or delete one tag and return false when PushManager
 * throws PushException.
 */
package com.welvaren.push;

import android.content.Context;

import com.huawei.android.pushagent.PushException;
import com.huawei.android.pushagent.api.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
		mToken = null;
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
			return false;
		}

		return true;
	}
	
	/**
	 * Deletion goes by tag name only; tagValue is not sent.
	 */
	public static boolean UnsetTag(Context context, String tagName, String tagValue){
		LogUtil.i("unset tag:"+tagName);
		
		List<String> tags = new ArrayList<String>();
		tags.add(tagName);
		try 
		{
			PushManager.deleteTags(context, tags);
		} catch (PushException e) 
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
