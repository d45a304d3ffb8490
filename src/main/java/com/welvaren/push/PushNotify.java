/*
 * Posts status-bar notifications whose tap starts the service class named by
 * PushClientService.sServiceName. OpenApp, OpenUrl and DisplayMsg each build that service intent
 * with the message id, a "trigger_operation" extra naming what the service should do, and any
 * target such as a package name or URL. Each then hands the intent to openNotification, which
 * fills in the notification, wraps the intent in a PendingIntent and posts it through
 * NotificationManager.
 */
package com.welvaren.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PushNotify {

	/**
	 * Incremented after every post, so each notification gets a new id and adds an entry rather
	 * than replacing the previous one.
	 */
	public static int sNotifyId = 1;

	private static void openNotification(Context context, String msgId,
			int icon, String title, String desc, Intent intent) {
		Notification notification = new Notification();
		notification.icon = icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		notification.tickerText = title + ":" + desc;
		notification.when = System.currentTimeMillis();

		// HTML line breaks in the description become real newlines in the body text, while the
		// ticker keeps the raw description.
		String contentText = desc.replace("<br />", "\n");
		// The message id is reused as the request code, so it must parse as an int or a
		// NumberFormatException is thrown. Distinct ids keep separate pending intents whose extras
		// don't overwrite each other, and FLAG_ONE_SHOT lets each be fired only once.
		PendingIntent contentIntent = PendingIntent.getService(context,
				Integer.parseInt(msgId), intent,
				PendingIntent.FLAG_ONE_SHOT);
		Notification.Builder.recoverBuilder(context, notification).setContentTitle(title)
				.setContentText(contentText).setContentIntent(contentIntent).build();
		NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.notify(sNotifyId++, notification);
	}

	public static void OpenApp(Context context, String msgId, int icon,
			String title, String desc, String pkgName) {
		Intent notificationIntent = new Intent();		
		try {			
			// If the class named by sServiceName can't be loaded, the exception is only printed
			// and no notification is posted; the other two builders behave the same way.
			notificationIntent.setClass(context, Class.forName(PushClientService.sServiceName));
			notificationIntent.putExtra("msgId", msgId);
			notificationIntent.putExtra("trigger_operation",
					"open_app");
			notificationIntent.putExtra("package_name", pkgName);
			openNotification(context, msgId, icon, title, desc, notificationIntent);
		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public static void OpenUrl(Context context, String msgId, int icon,
			String title, String desc, String url) {
		Intent notificationIntent = new Intent();
		try {			
			notificationIntent.setClass(context, Class.forName(PushClientService.sServiceName));
			notificationIntent.putExtra("msgId", msgId);
			notificationIntent.putExtra("trigger_operation", "open_url");
			notificationIntent.putExtra("url", url);
			openNotification(context, msgId, icon, title, desc, notificationIntent);
		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void DisplayMsg(Context context, String msgId, int icon,
			String title, String desc) {
		Intent notificationIntent = new Intent();
		try {			
			notificationIntent.setClass(context, Class.forName(PushClientService.sServiceName));
			notificationIntent.putExtra("msgId", msgId);
			notificationIntent.putExtra("trigger_operation",
					"display_notice");			
			openNotification(context, msgId, icon, title, desc, notificationIntent);
		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
