/*
 * Works out the device address from the phone's Wi-Fi state and runs a native init, start and
 * deinit sequence for it on a dedicated handler thread. It also builds the stream URL. After its
 * checks pass, init(Context, Runnable) posts m_broadInitRunnable, which calls native init and
 * start, waits one second, then runs m_broadDeinitRunnable. That runnable calls native deinit and
 * then the caller's finish callback, on the handler thread.
 */
package com.fenverio.video.ftrsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class fBroad {
	
	static {
		System.loadLibrary("hello-jni");
	}
	
	public static boolean useInternelURL = false;
	private static final int port = 8080;
	private final String TAG = "BroadDebug";

	private WIFIManage m_wifiManage;

	private String deviceIP;
	
	private Handler m_handler;
	private HandlerThread m_ServerHandlerThread = new HandlerThread("fBroadServer");
	public fBroad() {
		m_wifiManage = new WIFIManage();
		m_ServerHandlerThread.start();
		m_handler = new Handler(m_ServerHandlerThread.getLooper());
	}

	private Runnable m_broadInitRunnable = new Runnable() {
		public void run() {
			init(deviceIP);
			start();

			Log.e(TAG, "broad start");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_broadDeinitRunnable.run();
		}

	};

	private Runnable m_broadDeinitRunnable = new Runnable() {
		public void run() {
			deinit();

			Log.e(TAG, "broad start finish");
			synchronized (fBroad.this) {
				if (m_BroadInitFinishCallback != null) {
					m_BroadInitFinishCallback.run();
				}
			} 
			
		}

	};

	private Runnable m_BroadInitFinishCallback;
	public fBroad init(Context context, Runnable _BroadInitFinishCallback)
	{
		String ap_mac;
		ap_mac = net.getAPMac(context);
		if( ap_mac == null ){
			Log.e(TAG, "can't get ap mac, error....");
			return null;
		}

		if( net.isFTRAP(ap_mac) == false ){
			Log.i(TAG, "not ftr ap....");
			return null;
		}

		String currentIP = net.getWifiIP(context);
		if( currentIP == null ){
			Log.e(TAG, "none wifi ip");
			return null;
		}

		if(deviceIP == null)
		{
			if( currentIP.startsWith("10.10.10") )
			{
				deviceIP = "10.10.10.254";
			}
			else if (currentIP.startsWith("192.168.3.")) 
			{
				deviceIP = "192.168.3.1";
			}
			else
			{
				Log.e(TAG, "wrong wifi ip");
				return null;
			}
		}
		
		setDeviceIP(deviceIP);	// init for http url
		m_BroadInitFinishCallback = _BroadInitFinishCallback;
		// Removing a queued run that has not started yet means repeated init calls leave only one
		// pending sequence.
		m_handler.removeCallbacks(m_broadInitRunnable);
		m_handler.post(m_broadInitRunnable);
		
		return this;
	}
	
	public void setWIFIChannel(String channelNo) {
		m_wifiManage.setWifiType(WIFIManage.WIFI_TYPE_SOC);
		m_wifiManage.setChannel(deviceIP, channelNo);
	}

	public String getDeviceIP() {
		return deviceIP;
	}
	

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}
	
	public String getHttpUrl() {
		if(deviceIP == null) {
			if(useInternelURL) {
				return "http://" + "192.168.1.1" + ":" + port + "/mjpeg-streaming";
			} else
				return null;
		} else {	
			return "http://" + deviceIP + ":" + port + "/?action=stream";
		}
	}

	private native int init(String deviceIP);
	private native int start();
	private native int deinit();
}
