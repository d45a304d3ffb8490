/*
 * Constants shared by the push client: the service class name used to start the push service,
 * server and push endpoints, keys, event names, the SDK version and a user-agent template.
 */
package com.welvaren.push;

public class Config {
	public static final String sServiceName = "com.welvaren.push.PushClientService";
	/**
	 * The addresses and the port can be overridden by JVM system properties, read once at class
	 * load; otherwise the defaults apply.
	 */
	public static final String serverAddr = System.getProperty("push.serverAddr", "http://push.example/cloud.php");
	public static final String serverLogAddr = System.getProperty("push.serverLogAddr", "http://push.example/cloud.php");
	public static final String key = "YOUR_PUSH_KEY";
	public static final String sendLogKey = "YOUR_SEND_LOG_KEY";
	public static final String pushAddr = System.getProperty("push.pushAddr", "203.0.113.10");
	public static final int pushPort = Integer.getInteger("push.pushPort", 4800);
	public static final String NAME_NOTIFY_CLICK = "notify_click";
	public static final String NAME_NOTIFY_RECEIVE = "notify_receive";
	public static final String sSdkVer = "2.0.0.0";
	/**
	 * Template with two %s placeholders.
	 */
	public static final String UserAgent = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 %sSafari/533.1";
}
