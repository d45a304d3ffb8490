/*
 * Forwards every broadcast it receives to PushClientService.NetNotify, without checking the
 * intent's action.
 */
package com.welvaren.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushClientService.NetNotify(context);
	}
	

}
