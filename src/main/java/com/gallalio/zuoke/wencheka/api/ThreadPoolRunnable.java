package com.gallalio.zuoke.wencheka.api;

/**
 * 
 * 自定义线程，集成runnable
 */
public abstract class ThreadPoolRunnable implements Runnable{
	private boolean lock;
	private static int runnable=0;
	private static String key=null;
	/**
	 * 
	 * @param sec 超时时间
	 * @param lock 是否锁线程，true为加锁
	 */
	public ThreadPoolRunnable(int sec, boolean lock){
		this.second=sec;
		this.lock=lock;
	}
	
	abstract public void ThreadPoolRun(String key);
	
	private int second;
	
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
		runnable++;
		key=String.valueOf(runnable);
		final String ableKey=key;
		
		ThreadPoolRun(ableKey);
		if(lock){
			synchronized (ableKey) {
				try {
			        new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(second+20);
				            	unlock(ableKey);
							} catch (InterruptedException e) {
								unlock(ableKey);
								e.printStackTrace();
							}
						}
					}).start();
					ableKey.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
