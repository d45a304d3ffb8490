/*
 * Static helpers for the push client. They convert between protobuf key/value Parameter messages
 * and a string map, and read device facts: the vendor ROM type from system properties, the carrier
 * from the subscriber ID, the model, the OS version, the first IPv4 address and the network
 * generation. They also provide an MD5 hex digest and small null-tolerant string checks. GetOSType
 * relies on getProperties, which runs the getprop command, and on isEmpty to judge its output. No
 * method keeps state, so they can be called in any order.
 */
package com.welvaren.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.protobuf.ByteString;
import com.welvaren.push.proto.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class Common {
	/**
	 * @param k: key v:value
	 * @return 产生一个Parameter对象
	 */
	public static Type.Parameter makeParameter(String k, String v){
		Type.Parameter.Builder builder=Type.Parameter.newBuilder();
		// Keys and values travel as UTF-8 bytes, and kvPairAsMap reverses this with toStringUtf8.
		builder.setKey(ByteString.copyFromUtf8(k));
		builder.setVal(ByteString.copyFromUtf8(v));
		return builder.build();
	}
	
	/**
	 * 转换成HashMap以方便操作
	 */
	public static Map<String, String> kvPairAsMap(List<Type.Parameter> kvPairs){
		// The map is presized to the list length. On a repeated key the later Parameter overwrites
		// the earlier one.
		Map<String, String> maps=new HashMap<String ,String>(kvPairs.size());
		Iterator<Type.Parameter> it = kvPairs.iterator();
	    while(it.hasNext()){
	    	Type.Parameter kv = it.next();
	    	String key=kv.getKey().toStringUtf8();
	    	String val=kv.getVal().toStringUtf8();

	    	maps.put(key, val);
	    }
	    return maps;
	}
	
	/**
	 * 获得操作系统的类型
	 */
	public static InfoManager.OSType GetOSType(){
		
		// Each check spawns a getprop process, so one call may start up to five processes. MIUI
		// properties are tried first, so a device reporting both property sets is classed as
		// OS_XIAOMI. A property counts as present unless it is null, blank or the literal text
		// "null".
		if (!isEmpty(getProperties("ro.miui.ui.version.code")) || !isEmpty(getProperties("ro.miui.ui.version.name")) ||
	            !isEmpty(getProperties("ro.miui.internal.storage"))) {
			return InfoManager.OSType.OS_XIAOMI;
		}
		
		if (!isEmpty(getProperties("ro.build.version.emui")) || !isEmpty(getProperties("ro.config.hwtheme"))) {
	    	return InfoManager.OSType.OS_HUAWEI;
	    }
		
		return InfoManager.OSType.OS_DEFAULT;
	}
	
	/**
	 * 获取运营商信息
	 */
	public static String GetOperators(Context context){
		assert(context != null);
		// The assert fires only when assertions are enabled; without them this check returns
		// "unknown" for a null context.
		if(context == null)
			return "unknown";
		String pOperators = null;
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = mTelephonyManager.getSubscriberId();
		// A missing or empty subscriber ID yields null rather than "unknown", so callers must
		// handle both.
		if(IMSI == null || IMSI.equals(""))
			return pOperators;

			// A prefix match on the subscriber ID picks one of four carrier names. Any other
			// prefix leaves the result null.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
				pOperators = "中国移动";
			else if (IMSI.startsWith("46001"))
				pOperators = "中国联通";
			else if (IMSI.startsWith("46003"))
				pOperators = "中国电信";
			else if (IMSI.startsWith("46020")) 
				pOperators = "中国铁通";

		return pOperators;
	}
	
	/**
	 * 获取手机型号
	 */
	public static  String GetPhoneModel(){
		return Build.MODEL; 
	}
	
	
	public static String GetSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	/**
	 * 获得本机的ip地址
	 */
	public static String GetLocalHostIp(){
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();//得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// Returns the first non-loopback IPv4 address, in interface enumeration order,
					// and skips IPv6 addresses. If none is found, or a SocketException occurs, the
					// result is the empty string.
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) 
					{
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e("获取本地ip地址失败");
			e.printStackTrace();
		}
    	return ipaddress;
	}
	
	/**
	 * 获得当前的网络状态
	 */
	public static InfoManager.NetState GetNetState(Context context){
		
		// NET_NO is returned when there is no active network or the active one is neither
		// connected nor connecting.
		InfoManager.NetState stateCode = InfoManager.NetState.NET_NO;  
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ni = cm.getActiveNetworkInfo();  
        if (ni != null && ni.isConnectedOrConnecting()) {  
            switch (ni.getType()) {
            case ConnectivityManager.TYPE_WIFI:  
                stateCode = InfoManager.NetState.NET_WIFI;  
                break;
            case ConnectivityManager.TYPE_MOBILE:  
                // Mobile subtypes are bucketed by generation: HSPAP gives NET_3G and LTE gives
                // NET_4G. An unlisted subtype, or a type that is neither Wi-Fi nor mobile, gives
                // NET_UNKNOWN.
                switch (ni.getSubtype()) {  
                case TelephonyManager.NETWORK_TYPE_GPRS: // 2G  
                case TelephonyManager.NETWORK_TYPE_EDGE:  
                case TelephonyManager.NETWORK_TYPE_CDMA:  
                case TelephonyManager.NETWORK_TYPE_1xRTT:  
                case TelephonyManager.NETWORK_TYPE_IDEN:  
                    stateCode = InfoManager.NetState.NET_2G;  
                    break;  
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3G  
                case TelephonyManager.NETWORK_TYPE_EVDO_0:  
                case TelephonyManager.NETWORK_TYPE_EVDO_A:  
                case TelephonyManager.NETWORK_TYPE_HSDPA:  
                case TelephonyManager.NETWORK_TYPE_HSUPA:  
                case TelephonyManager.NETWORK_TYPE_HSPA:  
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:  
                    stateCode = InfoManager.NetState.NET_3G;  
                    break;  
                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    stateCode = InfoManager.NetState.NET_4G;  
                    break;  
                default:  
                    stateCode = InfoManager.NetState.NET_UNKNOWN;  
                }  
                break;  
            default:  
                stateCode = InfoManager.NetState.NET_UNKNOWN;  
            }  
        }  
       return stateCode;  
	}
	
	 public static String md5(String str){  
	        MessageDigest md5 = null;  
	        try{  
	            md5 = MessageDigest.getInstance("MD5");  
	        }catch(NoSuchAlgorithmException e){  
	            e.printStackTrace();  
	            // Returns null if the MD5 algorithm is unavailable.
	            return null;
	        }  
	        
	        // getBytes() uses the platform default charset, so the digest of non-ASCII text
	        // depends on that charset.
	        md5.update(str.getBytes());  
	        byte bs[] = md5.digest();
	        StringBuffer buf = new StringBuffer("");
	        for(int offset=0; offset<bs.length; offset++){
	            // Each signed byte is mapped to 0..255 and zero-padded to two hex digits. For
	            // example, byte -5 becomes 251, written "fb", and byte 10 becomes "0a". The
	            // 16-byte digest therefore gives 32 lowercase hex characters.
	            int i = bs[offset];
	            if(i<0)
	                i+= 256;
	            if(i<16)
	                buf.append("0");
	            buf.append(Integer.toHexString(i));
	        }
	        return buf.toString();
	    }
	 
	 public static  boolean isEmpty(String str){
		 // Treats null, whitespace-only text and "null" in any letter case as empty. The "null"
		 // comparison is not trimmed, so " null" with a leading space is not empty.
		 return (str == null || str.trim().length() == 0) || "null".equalsIgnoreCase(str);
	 }
	 
	 public static boolean isNotEquals(String s1, String s2){
		 boolean ret = false;
		 // Null-tolerant inequality. Two nulls count as equal and give false, exactly one null
		 // gives true, and otherwise String.equals decides.
		 if(s1 != null && s2 != null )
		 {
			ret	= !s1.equals(s2);
		 }else if(s1 != null || s2 != null ){
			ret = true;
		 }
		 
		 return ret;
	 }
	 
	 
	 public static String getProperties(String key){
		    String ret = null;
		    try {
		    	// Runs getprop with the key and keeps only the first output line. An IOException
		    	// yields null.
		    	Process process= Runtime.getRuntime().exec("getprop "+key);
			    InputStreamReader ir = new InputStreamReader(process.getInputStream());
			    BufferedReader out = new BufferedReader(ir);
			    ret = out.readLine();
			    LogUtil.i("Os key "+key+" info : "+ret);
			    out.close();
			    process.destroy();
			} catch (IOException e) {
			    LogUtil.e(key + "not exist");
			}
		    
		    return ret;
	 }
}
