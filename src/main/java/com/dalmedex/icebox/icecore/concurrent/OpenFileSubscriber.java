/*
 * Tracks whether an ICE file open is in progress by subscribing to the broadcaster's open-started
 * and open-completed events. BasicConcurrentSolveStrategy reads this flag to refuse concurrent
 * solves while a file is loading. A single process-wide instance is created lazily under a lock.
 */
package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.pubsub.IceSubscriber;

/**
 * I am an IceEventBroadcaster subscriber.
 * 
 * 
 *
 */
public class OpenFileSubscriber implements IceSubscriber {

	private boolean opening;
	
	private static OpenFileSubscriber instance;
    private static final Object lock = new Object();
	
    /**
     * Only the Solution passed on the first call seeds the flag; later arguments are ignored and
     * the existing instance is returned.
     */
    public static final OpenFileSubscriber getInstance(Solution solution) {
        synchronized (lock) {
            if (instance == null) {
                instance = new OpenFileSubscriber(solution);
            }
        }
        return instance;
    }
	
	private OpenFileSubscriber(Solution solution) {
		// ask the Solution if its loading, since events before subscribing were not received
		this.opening = solution.isLoading();
		
		IceBoxEventBroadcaster.get().subscribe("ICE File Open Started", this);
		IceBoxEventBroadcaster.get().subscribe("ICE File Open Completed", this);
	}
	
	public boolean iceFileOpenInProgress() {
		return opening;
	}
	
	@Override
	public void receive(String event, Object data) {
		// Any other event leaves the flag unchanged.
		if (event.equals("ICE File Open Started")) {
			opening = true;
		} else if (event.equals("ICE File Open Completed")) {
			opening = false;
		}		
	}

}
