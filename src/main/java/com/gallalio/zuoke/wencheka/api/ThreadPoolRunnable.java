/*
 * Runs a subclass's ThreadPoolRun with a per-run key taken from a static counter shared by all
 * instances. When lock is true, the running thread then waits on that key until unlock(key)
 * notifies it, or until a helper thread does so after timeoutMillis plus 20 ms.
 */
package com.gallalio.zuoke.wencheka.api;

/**
 * 
 * 自定义线程，集成runnable
 */
public abstract class ThreadPoolRunnable implements Runnable{
	private boolean lock;
	private static int runCount=0;
	private static String key=null;
	/**
	 * 
	 * @param timeoutMillis 超时时间
	 * @param lock 是否锁线程，true为加锁
	 */
	public ThreadPoolRunnable(int timeoutMillis, boolean lock){
		this.timeoutMillis=timeoutMillis;
		this.lock=lock;
	}
	
	abstract public void ThreadPoolRun(String key);
	
	private int timeoutMillis;
	
	/**
	 * 去锁，也可用于超时强制去锁
	 * @param key
	 */
	public static void unlock(String key){
		if(key!=null){
			Thread.currentThread().interrupt();
			synchronized (key) {
	    		key.notify();
			}
		}
	}
	
	@Override
	public void run() {
		runCount++;
		key=String.valueOf(runCount);
		final String runKey=key;
		
		ThreadPoolRun(runKey);
		if(lock){
			synchronized (runKey) {
				try {
			        new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Sleeps 20 ms past the timeout (1000 gives 1020 ms), then calls
								// unlock on the same key to notify the waiting run.
								Thread.sleep(timeoutMillis+20);
				            	unlock(runKey);
							} catch (InterruptedException e) {
								unlock(runKey);
								e.printStackTrace();
							}
						}
					}).start();
					runKey.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
