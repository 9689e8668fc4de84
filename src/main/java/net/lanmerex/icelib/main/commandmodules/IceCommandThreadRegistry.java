package net.lanmerex.icelib.main.commandmodules;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry for threads spawned from commands, so they can be identified later.
 * Registered threads are also registered with {@link IceThreadRegistry}.
 */
public class IceCommandThreadRegistry {
	
	//Registry for threads being run.
	private static Set<Thread> registeredThreads = Collections.synchronizedSet(new HashSet<Thread>());

	/**
	 * Registers a Thread
	 * @param thread
	 */
	public static void registerThread(Thread thread){
		// A command thread is added to both registries. unregisterThread removes it from both.
		IceThreadRegistry.registerThread(thread);

                registeredThreads.add(thread);
	}
	
	/**
	 * Unregisters the Thread
	 * @param thread
	 */
	public static void unregisterThread(Thread thread){
		IceThreadRegistry.unregisterThread(thread);

                registeredThreads.remove(thread);
	}
	
	/**
	 * Will indicate if the thread is registered
	 * @param thread
	 * @return True if registered, False otherwise
	 */
	public static boolean isThreadRegistered(Thread thread){
		// Checks only this registry. A thread registered directly with IceThreadRegistry gives
		// false here.
		return registeredThreads.contains(thread);
	}
}
