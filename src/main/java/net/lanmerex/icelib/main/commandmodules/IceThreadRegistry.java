package net.lanmerex.icelib.main.commandmodules;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry for threads, so they can be identified later.
 */
public class IceThreadRegistry {
	
	//Registry for threads being run.
	private static Set<Thread> registeredThreads = Collections.synchronizedSet(new HashSet<Thread>());

	/**
	 * Registers a Thread
	 * @param thread
	 */
	public static void registerThread(Thread thread){
		// Set semantics: registering twice keeps one entry, and one unregister removes it.
		// Removing a thread that is not registered does nothing.
		registeredThreads.add(thread);
	}
	
	/**
	 * Unregisters the Thread
	 * @param thread
	 */
	public static void unregisterThread(Thread thread){
		registeredThreads.remove(thread);
	}
	
	/**
	 * Will indicate if the thread is registered
	 * @param thread
	 * @return True if registered, False otherwise
	 */
	public static boolean isThreadRegistered(Thread thread){
		return registeredThreads.contains(thread);
	}
}
