package com.fenverio.video.ftrsdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


public class net {
	
	public static String intToIp(int paramInt)
	{
	    return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
	}
	
	public static String getWifiIP(Context context)
	{
	    WifiManager localWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    if (!localWifiManager.isWifiEnabled())
	      return null;

	    WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
	    return intToIp(localWifiInfo.getIpAddress());
	}
	
	public static boolean isFTRAP(String apMac) {
		if(apMac == null) {
			return false;
		}
		return apMac.startsWith("00:0c:0f") || apMac.startsWith("00:0C:0F");
	}
	
	static public String getAPMac(Context context)
	{
	    WifiManager localWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    if (!localWifiManager.isWifiEnabled())
	      return null;

	    WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
	    return localWifiInfo.getBSSID();
	}

}
