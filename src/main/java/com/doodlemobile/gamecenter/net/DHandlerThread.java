/*
 * Lazily creates one named HandlerThread shared by all callers and starts it when it is not yet
 * running.
 */
package com.doodlemobile.gamecenter.net;

import android.os.HandlerThread;

// Shared singleton HandlerThread, started on first use
public class DHandlerThread extends HandlerThread {
	private static final String DMHandlerThread_NAME = "dm_handlerthread";
	private static DHandlerThread gInstance = null;
	
	public DHandlerThread(String name) {
		super(name);
	}

	/**
	 * synchronized keeps concurrent first calls from creating or starting two threads.
	 */
	public static synchronized DHandlerThread getInstance(){
		if(gInstance == null){
			gInstance = new DHandlerThread(DMHandlerThread_NAME);
		}
		
		if(gInstance != null && !gInstance.isAlive()){
			gInstance.start();
		}
		
		return gInstance;
	}

}
