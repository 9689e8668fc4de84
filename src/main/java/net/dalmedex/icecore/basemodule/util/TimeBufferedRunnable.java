/*
 * Delays and merges repeated requests for the abstract run(). scheduleRun starts one named worker
 * thread, or resets that worker's elapsed count if one is alive. The worker calls run() once
 * bufferedTime passes with no new call, then clears the thread field under LOCK.
 */
package net.dalmedex.icecore.basemodule.util;

public abstract class TimeBufferedRunnable {
	private long checkTime;
	private long bufferedTime;
	private String threadName;
	private RunThread thread;
	private Object LOCK = new Object();

	public TimeBufferedRunnable(long checkTime, long bufferedTime, String threadName) {
		this.checkTime = checkTime;
		this.bufferedTime = bufferedTime;
		this.threadName = threadName;
	}
	
	public void scheduleRun(){
		synchronized(LOCK) {
			if(thread == null) {
				thread = new RunThread(threadName);
				thread.start();
			} else {
				// Restarting the count pushes run() back. Time grows in whole checkTime steps, so
				// with checkTime 100 and bufferedTime 450, run() fires after five steps (about 500
				// ms) following the latest call.
				thread.time = 0;
			}
		}
	}
	
	public abstract void run();

	private class RunThread extends Thread {
		private long time = 0;
		public RunThread(String threadName){
			super(threadName);
		}
		public void run(){
			while(time < bufferedTime){
				try {
					while(time < bufferedTime){
						super.sleep(checkTime);
						time+=checkTime;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TimeBufferedRunnable.this.run();
			}
			synchronized(LOCK) {
				TimeBufferedRunnable.this.thread = null;
			}
		}
	}
}
