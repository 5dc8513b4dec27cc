/*
 * Sends a text command to the camera over UDP and reports its single reply through a callback.
 * adjustResolution runs that exchange on a new thread and turns the outcome into Handler messages.
 */
package com.rentalin.app.Utils;

import android.os.Handler;
import android.os.Message;

import com.rentalin.app.app.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpCommand {
	public static String HANDSHAKE = "sENDSCOPE";
	
	/**
	 * Blocks the caller. It sends one datagram to Constants.CAMERA_IP and CAMERA_PORT, then waits
	 * up to 2000 ms for one reply of at most 1024 bytes; a longer reply is cut off. A timeout, a
	 * lookup error or any other exception ends in fail, and the socket is closed either way.
	 */
	public static void send(final String command,final Callback callback){
			DatagramSocket ds = null;
		        try {
		            ds = new DatagramSocket();
		            byte[] bufData = command.getBytes();
		            InetAddress ipServer = InetAddress.getByName(Constants.CAMERA_IP);
		            DatagramPacket dp = new DatagramPacket(bufData, bufData.length, ipServer, Constants.CAMERA_PORT);
		            ds.send(dp);
		            
		            byte[] bufRece = new byte[1024];                
		            DatagramPacket dpRece = new DatagramPacket(bufRece, bufRece.length);
		            ds.setSoTimeout(2000);
		            ds.receive(dpRece);              
		            callback.success(new String(dpRece.getData(), 0, dpRece.getLength()));
		            
		        }catch (Exception e) {
		        	callback.fail();
		            e.printStackTrace();
		        }finally{
		    	  if(ds!=null){
		    	  ds.close();
		    	  }
		      }		
	}
	
	public interface Callback{
		void success(String returnStr);
		void fail();
	}
	
	public static void adjustResolution(final String command,final Handler handler){
		new Thread(){
			public void run() {
				send(command,new UdpCommand.Callback() {				
					@Override
					public void success(String returnStr) {	
						// On success the handler gets what=4 with the reply text as obj. On
						// failure it gets an empty message with what=-1, so the handler tells the
						// two cases apart by what.
						Message msg=handler.obtainMessage();
						msg.what=4;
						msg.obj=returnStr;
						handler.sendMessage(msg);
					}				
					@Override
					public void fail() {
						handler.sendEmptyMessage(-1);
					}
				});
			};
		}.start();
	}
}
