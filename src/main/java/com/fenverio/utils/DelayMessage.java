/*
 * Runs work on a dedicated HandlerThread and lets a subclass hold it back: before each send,
 * isDelay is asked, and while it answers true the message is posted again every 100 ms. Single
 * requests carry their own data, while queued requests take items in FIFO order from a
 * synchronized list. A close request, once no longer held, discards pending sends, calls
 * delayClose and empties the list, so delayDo and delayClose both run on the handler thread.
 */
package com.fenverio.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 要延时发送运行的消息api
 */
public abstract class DelayMessage {
	
	private static final int DELAY_MESSAGE = 1;
	private static final int DELAY_MESSAGE_WITH_QUEUE = 2;
	private static final int DELAY_MESSAGE_CLOSE = 3;
	private Handler m_handler;
	/**
	 * Built during field initialization, so an overriding getName runs before the subclass
	 * constructor body.
	 */
	private HandlerThread myHandlerThread = new HandlerThread(getName());
	private List<byte[]> m_listData = Collections.synchronizedList(new ArrayList<byte[]>());
	
	public Looper getLooper(){
		return myHandlerThread.getLooper();
	}
	
	protected String getName(){
		return this.getClass().getSimpleName();
	}
	
	protected void destory(){
		
		// Quitting the looper drops the messages still pending.
		myHandlerThread.quit();
	}
	
	public DelayMessage() {
		myHandlerThread.start();
		// The handler is bound to the new thread's looper, which is why the thread must be started
		// first.
		m_handler = new Handler(myHandlerThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY_MESSAGE: {
					
					if(isDelay((byte[])msg.obj)){
						
				        Message msg2 = m_handler.obtainMessage(msg.what, msg.obj);
				        m_handler.sendMessageDelayed(msg2, 100);
				    }else{
				    	
				        delayDo(((byte[])msg.obj));
				    }	
					break;
				}
				case DELAY_MESSAGE_WITH_QUEUE:{
					// Each queue message sends at most one item, the head of the list, and posts a
					// follow-up while items remain.
					if(m_listData.size() > 0){
						if(isDelay(m_listData.get(0))){
					        Message msg2 = m_handler.obtainMessage(msg.what);
					        m_handler.sendMessageDelayed(msg2, 100);
					    }else{
					    	byte[] data = m_listData.remove(0);
					    	if(data != null){
					    		delayDo(data);
					    	}
					    	
					    	if(!m_listData.isEmpty()){
					    		try
								{
									// This sleep blocks the handler thread, adding to the 100 ms
									// delay before the next item.
									Thread.sleep(100);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
					    		Message msg2 = m_handler.obtainMessage(msg.what);
						        m_handler.sendMessageDelayed(msg2, 100);
					    	}
					        
					    }	
					}
					
					break;
				}
				case DELAY_MESSAGE_CLOSE:{
					// The close message carries no data, so isDelay receives null here.
					if(isDelay((byte[])msg.obj)){
						
				        Message msg2 = m_handler.obtainMessage(msg.what, msg.obj);
				        m_handler.sendMessageDelayed(msg2, 100);
				    }else{
				    	// Pending sends are discarded, and the queue is cleared after
				    	// delayClose().
				    	m_handler.removeMessages(DELAY_MESSAGE_WITH_QUEUE);
				    	m_handler.removeMessages(DELAY_MESSAGE);
				    	
				    	delayClose();
				    	m_listData.clear();
				    }
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * isDelay 是否延时线程
	 */
	public abstract boolean isDelay(byte[] data);
	
	/**
	 * handler线程进行操作的业务api
	 */
	public abstract int delayDo(byte[] data);
	
	/**
	 * handler线程进行操作的业务api
	 */
	public abstract int delayClose();
	
	public int delayReq(byte[] data){
		m_handler.obtainMessage(DELAY_MESSAGE, data).sendToTarget();
		return 0;
	}
	
	public int delayReqQueue(byte[] data){
		m_listData.add(data);
		m_handler.obtainMessage(DELAY_MESSAGE_WITH_QUEUE).sendToTarget();
		return 0;
	}
	
	/**
	 * delay_time is in milliseconds, and after it elapses the close is still held back while
	 * isDelay answers true.
	 */
	public int delayCloseReq(long delay_time){
		Message msg = m_handler.obtainMessage(DELAY_MESSAGE_CLOSE);
        m_handler.sendMessageDelayed(msg, delay_time);
		return 0;
	}
}
