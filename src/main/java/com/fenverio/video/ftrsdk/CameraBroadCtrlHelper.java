/*
 * Builds and parses the protobuf CameraBroadMessage exchanged with the board. Each builder method
 * returns the serialized bytes of one request: a custom command, a device init with a date-time, a
 * GPIO set, a GPIO read or a Wi-Fi channel. process parses received bytes and dispatches them:
 * custom command responses go to processCmdParam, and every other type is treated as GPIO control.
 * Results reach the registered CameraBroadCtrlCallback, except a GPIO entry whose name starts with
 * startapp, which instead brings this app's launch activity forward.
 */
package com.fenverio.video.ftrsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage;
import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage.Builder;
import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage.CustomCmdParam;
import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage.GPIOCtrl;
import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage.GPIOParam;
import com.fenverio.message.CameraBroadMessageProtos.CameraBroadMessage.MsgType;
import com.fenverio.utils.AppManager;
import com.fenverio.video.ftrsdk.CameraBroadCtrl.CameraBroadCtrlCallback;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Calendar;
import java.util.Random;

/**
 * 控制灯泡亮度、无线
 */
public class CameraBroadCtrlHelper{

	private static final String TAG = "CameraBroadCtrlHelper";
	Context mContext;
	/**
	 * May be null; every dispatch checks it before calling.
	 */
	private CameraBroadCtrlCallback mCameraBroadCtrlCallback; 
	
	
	public CameraBroadCtrlHelper(Context context) {
		mContext = context;
	}
	
	
	
	private void processGPIOParam(GPIOCtrl msg){
		
		// Only the first GPIO entry is read. A message with no entries carries nothing to act on.
		GPIOParam param = msg.getParamCount() > 0 ? msg.getParam(0) : null;
		if(param != null){
			int value = param.getVal();
			String name = param.getName();
			// The startapp prefix is handled here and never reaches the callback.
			if(name != null && name.startsWith("startapp")){
				
				String frontpkg = AppManager.getFrontAppPackage(mContext);
				
				String currpkg = mContext.getPackageName();
				// Nothing is done when the front package is empty or is this app; otherwise this
				// package's launch intent is started.
				if("".equals(frontpkg)){
					
				}
				else if(frontpkg.equals(currpkg)){//activity is front show
					
				}else{//activity not front show
					
					Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
					mContext.startActivity(intent);
				}
				return;
			}
			if(mCameraBroadCtrlCallback != null){
				// Any other GPIO entry is reported as MSG_CAMERABROADCTRL_TAKEPHOTOS, with its
				// value as value1 and 0 as value2.
				mCameraBroadCtrlCallback.process(CameraBroadCtrl.MSG_CAMERABROADCTRL_TAKEPHOTOS, value, 0);
			}
			
		}
	}
	
	public void setCameraBroadCtrlCallback(CameraBroadCtrlCallback cb){
		mCameraBroadCtrlCallback = cb;
	}
	public void process(byte[] b){
		CameraBroadMessage msg = null;
		try {
			// Bytes that fail to parse are logged and dropped.
			msg = CameraBroadMessage.parseFrom(b);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		if(msg != null){
			process(msg);
		}
	}
	public void process(CameraBroadMessage msg){
		
		if(msg != null){
			MsgType type = msg.getType();
			// Only MSG_TYPE_CUSTOM_CMD_RESP takes the command path; any other type is read as GPIO
			// control.
			if(type.equals(MsgType.MSG_TYPE_CUSTOM_CMD_RESP)){
				CustomCmdParam param = msg.getCmdParam();
				if(param != null){
					processCmdParam(param);
				}
				
			}else{
				GPIOCtrl gpioctrl = msg.getGpioctrl();
				if(gpioctrl != null){
					processGPIOParam(gpioctrl);
				}	
			}
			
		}
	}
	
	private void processCmdParam(CustomCmdParam param){
		// The name is trimmed first, so " adc " also matches. Any other name is ignored.
		String name = param.getName().trim();
		if(name.equals("adc")){
			Log.i(TAG, "adc===" + param.getParam1() + ","+ param.getParam2());
			if(mCameraBroadCtrlCallback != null){
				mCameraBroadCtrlCallback.process(CameraBroadCtrl.MSG_CAMERABROADCTRL_AD_VALUE, param.getParam1(), param.getParam2());
			}
		}
	}
	/**
	 * For example, cmdReqBuf("get_adc", 0, 0) gives a custom command request with both parameters
	 * set to 0.
	 */
	public byte[] cmdReqBuf(String name, final int param1, final int param2){
		Builder builder = CameraBroadMessage.newBuilder();
		builder.setType(MsgType.MSG_TYPE_CUSTOM_CMD_REQ);
		
		CustomCmdParam.Builder param = CustomCmdParam.newBuilder();
		param.setName(name);
		param.setParam1(param1);
		param.setParam2(param2);
		builder.setCmdParam(param);
		
		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();
	}
	public byte[] DeviceInitBuf() {

		Calendar cal = Calendar.getInstance();//使用日历类  

		Builder builder = CameraBroadMessage.newBuilder();

		builder.setType(MsgType.MSG_TYPE_DEVICE_INIT);//设置处理的类别

		CameraBroadMessage.DataTime.Builder datatime = CameraBroadMessage.DataTime.newBuilder();

		Random rand = new Random();

		// The year comes from the calendar and the other fields are random. Since nextInt(n) + 1
		// yields 1 to n, month is 1 to 11, day 1 to 28, hour 1 to 23, and minute and second 1 to
		// 59.
		datatime.setYear(cal.get(Calendar.YEAR));
		datatime.setMonth(rand.nextInt(11) + 1);
		datatime.setDay(rand.nextInt(28) + 1);
		datatime.setHour(rand.nextInt(23) + 1);
		datatime.setMinute(rand.nextInt(59) + 1);
		datatime.setSecond(rand.nextInt(59) + 1);

		builder.setDatatime(datatime);

		Log.e("rand magic","------------->> "+datatime.build().toString());

		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();

	}
	
	public byte[] GpioSetDo(String[] name, int[] value, int[] direct) {

		// One GPIO entry is made per name, taking direction and value from the same index, so
		// value and direct must be at least as long as name. The default value is always 0.
		int length = name.length;
		Builder builder = CameraBroadMessage.newBuilder();
		builder.setType(MsgType.MSG_TYPE_SETUP_GPIOPARAM);
		
		GPIOCtrl.Builder gpioBuilder = GPIOCtrl.newBuilder();
		for(int i = 0; i < length; ++i){
			GPIOParam.Builder gpio = GPIOParam.newBuilder();
			gpio.setName(name[i]);
			gpio.setDirect(direct[i]);
			gpio.setDefvalue(0);
			gpio.setVal(value[i]);
			gpioBuilder.addParam(gpio);
		}
		
		builder.setGpioctrl(gpioBuilder);
		
		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();
	}
	
	public byte[] GpioGetDo(String name) {

		int length = 1;
		Builder builder = CameraBroadMessage.newBuilder();
		builder.setType(MsgType.MSG_TYPE_READ_GPIO_PARAM);
		
		GPIOCtrl.Builder gpioBuilder = GPIOCtrl.newBuilder();
		for(int i = 0; i < length; ++i){
			GPIOParam.Builder gpio = GPIOParam.newBuilder();
			gpio.setName(name);
			// Read requests send direction, default and value as 0, with only the name set.
			gpio.setDirect(0);
			gpio.setDefvalue(0);
			gpio.setVal(0);
			gpioBuilder.addParam(gpio);
		}
		
		builder.setGpioctrl(gpioBuilder);
		
		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();
	}
	
	public byte[] WifiChannelSetDo(int Channel) {

		Builder builder = CameraBroadMessage.newBuilder();
		builder.setType(MsgType.MSG_TYPE_WIFI_CHANNEL);
		
		builder.setWifichannel(Channel);
		
		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();
	}
	public byte[] GpioSetDo(String name, int value) {

		
		Builder builder = CameraBroadMessage.newBuilder();
		builder.setType(MsgType.MSG_TYPE_SETUP_GPIOPARAM);
		
		GPIOCtrl.Builder gpioBuilder = GPIOCtrl.newBuilder();
		
		GPIOParam.Builder gpio = GPIOParam.newBuilder();
		gpio.setName(name);
		// Direction 1 is the same number CameraBroadCtrl uses for output.
		gpio.setDirect(1);
		gpio.setDefvalue(0);
		gpio.setVal(value);
		gpioBuilder.addParam(gpio);
		builder.setGpioctrl(gpioBuilder);
		
		CameraBroadMessage msg = builder.build();
		return msg.toByteArray();
	}
	
}
