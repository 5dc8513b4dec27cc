/*
 * Singleton that talks to a board over TCP on port 8877. It turns GPIO, brightness, Wi-Fi channel,
 * frequency and ADC requests into protobuf bytes through CameraBroadCtrlHelper and sends them
 * through the DelayMessage queue. create makes the instance, sets the IP, opens the connection in
 * init and queues a GPIO14 read, and isDelay holds every send until one second after the
 * TCPClient's runnable runs. Whether the peer has sent the "protov2:use:di" marker decides both
 * how received bytes are handled in mCallback and which send path delayDo takes. The static lock
 * guards the singleton and each send.
 */
package com.fenverio.video.ftrsdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenverio.tangram.base.DataUnit;
import com.fenverio.tangram.modules.DataInterity;
import com.fenverio.tangram.modules.TCPClient;
import com.fenverio.utils.DelayMessage;
import com.fenverio.utils.FTRCallback;

/**
 * 控制灯泡亮度、无线
 */
public class CameraBroadCtrl extends DelayMessage{

	/**
	 * setBright accepts levels 0 to 5, and its switch adds 1 to match these case values.
	 */
	public final static int CAMERA_BRIGHT_LEVELES = 6;
	private final static int CAMERA_BRIGHT_LEVELE_1 = 1;
	private final static int CAMERA_BRIGHT_LEVELE_2 = 2;
	private final static int CAMERA_BRIGHT_LEVELE_3 = 3;
	private final static int CAMERA_BRIGHT_LEVELE_4 = 4;
	private final static int CAMERA_BRIGHT_LEVELE_5 = 5;
	private final static int CAMERA_BRIGHT_LEVELE_6 = 6;
	
	/**
	 * MSG_CAMERABROADCTRL_TAKEPHOTOS and MSG_CAMERABROADCTRL_AD_VALUE are passed by the helper as
	 * the type argument of CameraBroadCtrlCallback.process.
	 */
	public static final int MSG_CAMERABROADCTRL_TAKEPHOTOS = 1;
	public static final int MSG_CAMERABROADCTRL_START_APP = 2;
	
	private final static int GPIO_DIRECT_IN  = 0;
	private final static int GPIO_DIRECT_OUT  = 1;
	
	private final static int GPIO17_INDEX  = 0;
	private final static int GPIO18_INDEX  = 1;
	private final static int GPIO19_INDEX  = 2;
	private final static int GPIO20_INDEX  = 3;
	private final static int GPIO21_INDEX  = 4;
	
	
	public static final int MSG_CAMERABROADCTRL_AD_VALUE = 3;
	/**
	 * Set once the peer sends the marker text. From then on, sends go through m_di and mCallback
	 * no longer parses.
	 */
	private boolean bUseDi;
	private CameraBroadCtrlHelper m_helper;
	private String m_deviceIP;
	
	private TCPClient tcpClient=null;
	private DataInterity m_di = null;
	
	private boolean isTcpConnect = false;
	private static CameraBroadCtrl mCameraBroadCtrl;
	private static Object lock=new Object();
	
	public interface CameraBroadCtrlCallback{
		int process(int type, int value1, int value2);
	}
	
	/**
	 * 流收取分发类，二进制流交给 m_helper 解析
	 */
	private class BroadDu extends DataUnit{
		@Override
		public int recv(byte[] b, int arg1) {
			
			m_helper.process(b);
			return 0;
		}
	}
	
	private FTRCallback<Integer> mCallback=new FTRCallback<Integer>() {
    	String protov2="protov2:use:di";
    	
		@Override
		public Integer process(Object data, int offset, int length, int replyId) {
			
			byte[] b = (byte[])data;
			String text = new String(b);
			// On the marker it returns the marker's length, 14.
			if(text.startsWith(protov2)){
				bUseDi=true;
				return protov2.length();
			}
			// After the switch, this callback leaves its bytes unparsed.
			if (bUseDi)return 0;
			
			m_helper.process(b);
			return 0;
		}
	};
	
    
    
    private CameraBroadCtrl(Context context){
   
        m_helper = new CameraBroadCtrlHelper(context);
    }
    
    public static void create(Context context, String deviceIp){
    	synchronized (lock) {
	    	// A second create reuses the instance. init then returns early because tcpClient
	    	// already exists, but the IP is still updated and another GPIO14 read is queued.
	    	if(mCameraBroadCtrl == null){
	    		mCameraBroadCtrl = new CameraBroadCtrl(context);
	    		
	    	}
	    	mCameraBroadCtrl.setDeviceIP(deviceIp);
	    	
	    	mCameraBroadCtrl.init();
	    	
			mCameraBroadCtrl.TakePhotoNotifyStart();
    	}
    	
    	
    }
    public void setDeviceIP(String ip){
    	m_deviceIP = ip;
    }
    private int init(){
    	if(tcpClient != null){
    		return -1;
    	}
    	isTcpConnect = false;
    	BroadDu broadDu=new BroadDu();
    	DataInterity di=new DataInterity();
    	m_di = di;
    	
    	if(m_deviceIP == null){
    		return -1;
    	}
    	// The client runs on the handler thread's looper. Its runnable posts a one-second delayed
    	// flag set, and until that flag is true every queued send keeps being retried.
    	tcpClient=new TCPClient(getLooper(),m_deviceIP,8877,
        		new Runnable() {
					
					@Override
					public void run() {
						
						Handler handler = new Handler(getLooper());
				        //设定一个一秒后执行
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isTcpConnect = true;
							}
						},1000);
					}
				});
    	
    	di.send2Send(tcpClient);
        tcpClient.recv2Recv(di).recv2Recv(broadDu);
        tcpClient.setCallback(mCallback);
        tcpClient.start();
    	return 0;
    }

    
    public static boolean isCreate(){
    	synchronized (lock) {
    		return mCameraBroadCtrl != null;
		}
    }

	public static CameraBroadCtrl getInstance() {
		synchronized (lock) {
			return mCameraBroadCtrl;
		}
	}

	public void DeviceInit() {

		// The init message is queued. One second later, once isDelay allows it, the close discards
		// pending sends and calls delayClose, which destroys the singleton.
		delayReqQueue(m_helper.DeviceInitBuf());
		delayCloseReq(1000);
	}

	public void GpioSet(String[] name, int[] value, int[] direct){
		
		delayReqQueue(m_helper.GpioSetDo(name, value, direct));
	}
	
	public void setVideo58GFreq(int freq){
		String[] gpioName = new String[]{"5.8gfreq"};
		int[] gpioValue = new int[]{freq};
		// Only the first direction entry is used, since GpioSetDo loops over the name array.
		int[] gpioDirect = new int[]{GPIO_DIRECT_OUT, GPIO_DIRECT_IN};
		GpioSet(gpioName, gpioValue, gpioDirect);
	}
	
	public void reqVideo58gFreq(int freq){
		byte[] buf = m_helper.cmdReqBuf("set_freq", freq, 0);
		delayReqQueue(buf);
	}
	
	public void reqVideo58gAdValue(){
		byte[] buf = m_helper.cmdReqBuf("get_adc", 0, 0);
		delayReqQueue(buf);
	}
	
	@Override
	public int delayDo(byte[] data) {
		// Holding the static lock while sending keeps deinit from clearing tcpClient or m_di in
		// the middle of a send.
		synchronized (lock) {
	    	if(bUseDi){
	    		if(m_di != null){
					try {
						m_di.send(data, data.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    	}else{
	    		if(tcpClient != null){
	    			
	    			// Returns the TCPClient send result; the DataInterity path and the closed case
	    			// return -1.
	    			int ret = tcpClient.send(data, data.length);
	    			Log.e("CameraBroadCtrl", "ret===" + ret + " data length=" + data.length);
	    			return ret;
	    		}else{
	    			Log.e("CameraBroadCtrl", "tcp already close");
	    		}
	    	}
	    	
		}
		return - 1;
	}
	
	/**
	 * handler线程进行操作的业务api
	 */
	@Override
	public int delayClose(){
		Log.e("CameraBroadCtrl", "delayClose");
		// Runs on the handler thread and calls the static deinit, which quits this same thread and
		// clears the singleton.
		deinit();
		return 0;
	}

	@Override
	public boolean isDelay(byte[] data) {
		// The data is ignored; only the connection flag decides.
		return !isTcpConnect;
	}
	
	public int TakePhotoNotifyStart(){
		
		byte[] buffer = m_helper.GpioGetDo("GPIO14");
		return delayReqQueue(buffer); 
	}
	
	public void WifiChannelSet(int channel){
		byte[] buffer = m_helper.WifiChannelSetDo(channel);
		delayReqQueue(buffer); 
	}
	
	public void setMsgCallback(CameraBroadCtrlCallback cb){
		
		m_helper.setCameraBroadCtrlCallback(cb);
	}
	private void destroy(){
		// Quits the handler thread first, then closes the TCP client and clears both references.
		super.destory();
		if(tcpClient != null){
			Log.e("CameraBroadCtrl", "destroy");
			isTcpConnect = false;
			tcpClient.deinit();
			tcpClient = null;
			m_di = null;
		}
	}
	
	public static void deinit(){
		synchronized (lock) {
	    	if(mCameraBroadCtrl != null){
	    		mCameraBroadCtrl.destroy();
	    		mCameraBroadCtrl = null;
	    	}
		}
    }
	
	public void setBright(int bright_level){
		String[] name = new String[]{
				"GPIO17",
				"GPIO18",
	            "GPIO19",
	            "GPIO20",
				"GPIO21"
		};
		// All five values start at 1, and at most one is set to 0. Level 0 keeps all at 1, level 1
		// clears GPIO21, and so on up to level 5, which clears GPIO17. For example, setBright(2)
		// reaches case 3 and clears GPIO20, while any level outside 0 to 5 leaves all at 1.
		int[] value = new int[]{
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
		};
		int[] direct = new int[]{
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
				GPIO_DIRECT_OUT,
		};
		switch (bright_level + 1) {
		case CAMERA_BRIGHT_LEVELE_1:
			
			break;
		case CAMERA_BRIGHT_LEVELE_2:
			
			value[GPIO21_INDEX] = 0;
			break;
		case CAMERA_BRIGHT_LEVELE_3:
			
			value[GPIO20_INDEX] = 0;
			break;
		case CAMERA_BRIGHT_LEVELE_4:
			
			value[GPIO19_INDEX] = 0;
			break;
		case CAMERA_BRIGHT_LEVELE_5:
			
			value[GPIO18_INDEX] = 0;
			break;
		case CAMERA_BRIGHT_LEVELE_6:
			
			value[GPIO17_INDEX] = 0;
			break;
		default:
			break;
		}
		// Sends through the current singleton rather than through this instance.
		getInstance().GpioSet(name, value, direct);
	}
}
