/*
 * Pushes a Wi-Fi channel change to the device as shell command strings over the shared WIFIChannel
 * connection. setChannel installs a callback on the singleton and then sets its IP. Once the TCP
 * link comes up, the callback sends the commands chosen by wifiType and asks the channel to close.
 */
package com.fenverio.video.ftrsdk;

import com.fenverio.utils.FTRCallback;
import com.fenverio.wifi.WIFIChannel;

public class WIFIManage {
	private int wifiType = 1;
	
	public static final int WIFI_TYPE_DONGLE = 1;
	public static final int WIFI_TYPE_SOC = 2;
	public void setChannel(String ip, final String channelNo) {
		// The callback has to be installed before setDeviceIP, because the connect handler in
		// WIFIChannel calls it without a null check.
		WIFIChannel.getInstance().seCmdCallback(new FTRCallback<Void>() {
			@Override
			public Void process(Object arg0, int arg1, int arg2, int arg3) {
				if (wifiType == WIFI_TYPE_DONGLE) {
					WIFIChannel.getInstance().send("/bin/echo 'channel=" + channelNo + "'>/tmp/wifichannel");
					WIFIChannel.getInstance().send("/sbin/gen_hostapdconf.sh " + channelNo + ";/ftr/gen_hostapdconf.sh " + channelNo + 
							";killall hostapd;hostapd /tmp/hostapd.conf -B");
				} else {
					WIFIChannel.getInstance().send("/bin/echo 'channel=" + channelNo + "'>/tmp/wifichannel");
					WIFIChannel.getInstance().send("/bin/nvram_set Channel " + channelNo);
					WIFIChannel.getInstance().send("/bin/iwpriv ra0 set Channel=" + channelNo);
				}
				WIFIChannel.getInstance().close();
				return null;
			}
		});
		WIFIChannel.getInstance().setDeviceIP(ip);
	}
	
	public void setWifiType(int type) {
		wifiType = type;
	}
	
	
}
