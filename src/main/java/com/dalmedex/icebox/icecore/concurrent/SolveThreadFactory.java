package com.dalmedex.icebox.icecore.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of the concurrent solve pool: daemon threads, so a pending solve never keeps
 * the program from exiting, named "ICE-Solve-N" so they can be told apart in a thread dump.
 */
public class SolveThreadFactory implements ThreadFactory
{
	private final AtomicInteger threadCount = new AtomicInteger();
	
	@Override
	public Thread newThread(Runnable r)
	{
		Thread thread = new Thread(r, "ICE-Solve-" + threadCount.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
