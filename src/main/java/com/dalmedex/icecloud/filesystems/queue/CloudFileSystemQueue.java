package com.dalmedex.icecloud.filesystems.queue;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;

import java.util.ArrayDeque;
import java.util.Deque;

import net.dalmedex.pubsub.IceSubscriber;

import org.apache.log4j.Logger;

/**
 * Work for the cloud file system that must wait until ICE has started (such as uploads asked for
 * during start-up). Tasks queued before the start run once the "ICE Started" event is published;
 * later tasks run at once.
 */
public class CloudFileSystemQueue {
	private static Logger logger = Logger.getLogger(CloudFileSystemQueue.class);

	private static final Deque<Runnable> pending = new ArrayDeque<Runnable>();
	private static boolean started = false;
	private static boolean registered = false;

	/**
	 * Subscribes the queue to the start of ICE; calling it again does nothing.
	 */
	public static synchronized void registerForIceBoxStarted() {
		if (registered) {
			return;
		}
		registered = true;
		IceBoxEventBroadcaster.get().subscribe("ICE Started", new IceSubscriber() {
			@Override
			public void receive(String event, Object message) {
				runPending();
			}
		});
	}

	/**
	 * Runs the task now if ICE has started, otherwise once it has.
	 */
	public static void enqueue(Runnable task) {
		synchronized (CloudFileSystemQueue.class) {
			if (!started) {
				pending.add(task);
				return;
			}
		}
		task.run();
	}

	private static void runPending() {
		Deque<Runnable> toRun;
		synchronized (CloudFileSystemQueue.class) {
			started = true;
			toRun = new ArrayDeque<Runnable>(pending);
			pending.clear();
		}
		for (Runnable task : toRun) {
			try {
				task.run();
			} catch (RuntimeException e) {
				logger.warn("A queued cloud file task failed", e);
			}
		}
	}
}
