/*
 * Static helpers that read the current Wi-Fi connection: the phone's IP as dotted text, the access
 * point's BSSID, and a check of that BSSID against a fixed prefix in lower or upper case. Both
 * readers return null when Wi-Fi is disabled.
 */
package com.fenverio.video.ftrsdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


public class net {
	
	public static String intToIp(int ipAddress)
	{
	    // The int holds the lowest octet first, so 0x0103A8C0 becomes 192.168.3.1.
	    return (ipAddress & 0xFF) + "." + (0xFF & ipAddress >> 8) + "." + (0xFF & ipAddress >> 16) + "." + (0xFF & ipAddress >> 24);
	}
	
	public static String getWifiIP(Context context)
	{
	    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    if (!wifiManager.isWifiEnabled())
	      return null;

	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    return intToIp(wifiInfo.getIpAddress());
	}
	
	public static boolean isFTRAP(String apMac) {
		if(apMac == null) {
			return false;
		}
		return apMac.startsWith("00:0c:0f") || apMac.startsWith("00:0C:0F");
	}
	
	static public String getAPMac(Context context)
	{
	    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    if (!wifiManager.isWifiEnabled())
	      return null;

	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    return wifiInfo.getBSSID();
	}

}
