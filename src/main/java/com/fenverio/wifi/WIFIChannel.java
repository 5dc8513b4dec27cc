/*
 * Keeps one lazily created connection to the device's command port and sends text commands over
 * it, deferring them through the DelayMessage base class until the TCP link is up. checkDeviceCmd
 * builds the pipeline on first use, and replies are parsed by ReadWIFIChannel into wifiChannelNO.
 * close asks the base class for a delayed close; delayClose here calls deinit, which drops the
 * singleton so the next getInstance starts with fresh state.
 */
package com.fenverio.wifi;

import android.util.Log;

import com.fenverio.tangram.base.DataUnit;
import com.fenverio.tangram.modules.Cmd;
import com.fenverio.tangram.modules.DataInterity;
import com.fenverio.tangram.modules.TCPClient;
import com.fenverio.utils.DelayMessage;
import com.fenverio.utils.FTRCallback;

public class WIFIChannel extends DelayMessage {
	static private WIFIChannel m_instance = null;
	static private Object lock = new Object();
	private int wifiChannelNO;
	
	private String m_broadIP;
	private Cmd m_DeviceCmd;
	private TCPClient m_tcpclient = null;

	public void setWifiChannelNO(int no) {
		wifiChannelNO = no;
	}
	
	public int getWifiChannelNO() {
		return wifiChannelNO;
	}
	
	private WIFIChannel() {
		} 
	private class ReadWIFIChannel extends DataUnit {
		private final String TAG = "ReadChannelDU";
		
		@Override
		public int recv(byte[] buffer, int length) {
			Log.i(TAG, "recv: buffer");
			String respon = new String(buffer);
			// Only the first line is used. "channel=6" yields 6, only the text between the first
			// and any second '=' is parsed, and a non-number there makes Integer.valueOf throw.
			String wifishell = respon.split("\n")[0].trim();
			if (wifishell.indexOf('=') < 0) {
				return 0;
			}
			int wifichannel = Integer.valueOf( wifishell.split("=")[1]);
			
			WIFIChannel.getInstance().setWifiChannelNO(wifichannel);
			Log.i(TAG, "m_wifiChannelNo: " + wifichannel);
			return 0;
		}
		
	}
	
	private void checkDeviceCmd()
	{
		// The pipeline is built only once per instance, so a later setDeviceIP with another
		// address does not reconnect; only deinit followed by a new instance does.
		if(m_DeviceCmd == null)
		{
			Cmd c = new Cmd();
			DataInterity di = new DataInterity();
			String ip = m_broadIP;
			if( ip == null || ip.equals("") )
			{
				ip = "10.10.10.254";
			}
			m_DeviceCmd = c;
			// Port 8855 with reconnect off. The connect runnable marks the link usable, sends a
			// marker command, then hands control to m_cmdCallback, which must already be set.
			TCPClient tcpClient = new TCPClient(getLooper(), ip, 8855, 
					new Runnable() {
						@Override
						public void run() {
							isTcpConnect = true;
							if(m_DeviceCmd != null)
							{
								m_DeviceCmd.send("/bin/echo android>/tmp/android");
								m_cmdCallback.process(null, 0, 0, 0);
							}
						}
						
					});
			tcpClient.setReConnect(false);
			m_tcpclient = tcpClient;
			
			// Outgoing data flows from Cmd to DataInterity to TCPClient; incoming data flows from
			// TCPClient to DataInterity to ReadWIFIChannel.
			c.add(di, DataUnit.DIRECT_UNKNOWN, DataUnit.DIRECT_SEND);
			di.add(tcpClient, DataUnit.DIRECT_UNKNOWN, DataUnit.DIRECT_SEND);
			
			ReadWIFIChannel dc = new ReadWIFIChannel();
			tcpClient.add(di, DataUnit.DIRECT_RECV, DataUnit.DIRECT_UNKNOWN);
			di.add(dc, DataUnit.DIRECT_RECV, DataUnit.DIRECT_UNKNOWN);			
			m_tcpclient.start();
		}
	}
		
	public void setDeviceIP(String ip)
	{
		m_broadIP = ip;
		checkDeviceCmd();
	}

	static public WIFIChannel getInstance() {
		synchronized (lock) {
			if (m_instance == null) {
				m_instance = new WIFIChannel();
			}
		}

		return m_instance;
	}

	public int send(String data)
	{
		checkDeviceCmd();
		return delayReqQueue(data.getBytes());
	}
	public int close() {
		return delayCloseReq(1000L);
	}
	public interface CameraBroadCtrlCallback {
		int process(int channelno,int event,int revision);
	}
	
	private boolean isTcpConnect = false;
	@Override
	public int delayDo(byte[] data) {
		int result = -1;
		 if(m_DeviceCmd != null)
		 {
			 result =  m_DeviceCmd.send(data, data.length);
		 }

		return result;
	}


	@Override
	public int delayClose() {
		deinit();
		return 0;
	}

	@Override
	public boolean isDelay(byte[] data) {
		return !isTcpConnect;
	}


	private FTRCallback<Void> m_cmdCallback;
	public void seCmdCallback(FTRCallback<Void> callback) {
		m_cmdCallback = callback;
	}
	private FTRCallback<Integer> mCallback = new FTRCallback<Integer>() {

		@Override
		public Integer process(Object cookie, int level,
				int eventType, int eventLevel) {
			return 0;
		}
		
	};
	
	private void destroy() {
		if(m_tcpclient != null) {
			m_tcpclient.deinit();
			m_tcpclient = null;
		}
	}
	
	static public void deinit() {
		synchronized (lock) {
			if (m_instance != null) {
				m_instance.destroy();
				m_instance = null;
			}
		}
	}
}
