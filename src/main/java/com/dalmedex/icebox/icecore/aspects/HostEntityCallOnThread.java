package com.dalmedex.icebox.icecore.aspects;

/**
 * We have been allowing the black-boxing of building in our code. What this means, is that there is potential that there will be objects
 * that are building (and therefore, not in a stable setup phase) that can be affected by call causing events to be triggered that could obfuscate implementation, and/or affect behaviour.
 * 
 * If an object knows when it is in a building state, and it wants to build up it's internals (such that it is consistent and not causing extra events), there is
 * no clear way (unless this method) to communicate this case.
 * 
 * In addition, the delegation methodology can leave objects in a compromised state that call into objects that might not be ready for their call.
 * There should be some coordination about who is asking other intermediate/parent objects to assemble/disassemble. A top level request should be able to tell
 * any other parent object to break down (e.g. it should be able to clean up children platforms when it is being hidden).
 * 
 * Ultimately, our objects are getting smarter, and this could be an extension to them to really be able to tell what the
 * heck they are supposed to be doing.
 *
 */
public class HostEntityCallOnThread {
	
	/** The state of the Call on the thread. It has three states, with one being the non-use (default) case. */
	private enum HostCallState {
		/**
		 * If this call is a regular call (i.e. has no implications toward this class).
		 */
		REGULAR_CALL, 
		/**
		 * Where a host call has been requested but not acknowledged.
		 */
		HOST_CALL, 
		/**
		 * This call has been acknowledged and is Good(TM).
		 */
		HOST_CALL_ACKNOWLEDGED 
	}
	
	/** A static value that allows storage of the state from a thread around this class, so this class can be static. */
	private static ThreadLocal<HostCallEntry> hostCallEntry = new ThreadLocal<HostCallEntry>();
	
	/** Retrieves the host call entry from the thread local, or assigns it in the case one was not assigned previously.
	 * @return the host call entry from the thread local
	 */
	private static HostCallEntry getHostCallEntry() {
		// Created on first use and then kept on the thread, so later begin and end calls share one
		// state and depth.
		HostCallEntry entry = hostCallEntry.get();
		if (entry == null) {
			entry = new HostCallEntry();
			hostCallEntry.set(entry);
		}
		return entry;
	}
	
	/** Retrieves the current state of the Entry (easy dereference). Defauls to regular call.
	 * @return	the state of the entry from the ThreadLocal
	 */
	private static HostCallState getState() {
		// Reads without creating an entry, so queries on an unused thread leave the ThreadLocal
		// empty.
		HostCallEntry entry = hostCallEntry.get();
		if (entry == null) {
			return HostCallState.REGULAR_CALL;
		}
		return entry.getState();
	}
	
	/** Specifies the start of an increasing recursion, on the entry from the ThreadLocal.
	 * @return the recursion depth after the increment
	 */
	private static int recurseStart() {
		return getHostCallEntry().recurseStart();
	}
	
	/** Specifies the end of an increasing recursion, on the entry from the ThreadLocal.
	 * @return the recursion depth after the decrement
	 */
	private static int recurseEnd() {
		return getHostCallEntry().recurseEnd();
	}
	
	/** Convienience method for setting the state on the current Host ThreadLocal entry.
	 * @param state The new state to update to
	 */
	private static void setState(HostCallState state) {
		getHostCallEntry().setState(state);
	}
	
	/** Marks the start of a host call on this thread.
	 * 
	 */
	public static void beginHostCall() {
		HostCallState state = getState();
		// A second begin before acknowledgement is treated as a cycle. Beginning from an
		// acknowledged state is allowed and nests a new host call.
		if (state == HostCallState.HOST_CALL) {
			throw new IllegalStateException("HostEntityCallOnThread::beginHostCall has detected a cycle. Perhaps the recipient did not acknowledge the call?");
		}
		setState(HostCallState.HOST_CALL);
		// Each begin raises the depth by one and each end lowers it, so begins and ends must pair.
		recurseStart();
	}
	
	/** Notify that we are in a acknowledged call, so that others can trust that we are inline with the Host the function should be performed from.
	 * 
	 */
	public static void acknowledgeHostCall() {
		HostCallState state = getState();
		if (state == null) {
			state = HostCallState.REGULAR_CALL;
		}
		switch (state) {
			// Only a pending host call can be acknowledged. Acknowledging twice, or with no begin,
			// throws.
			case HOST_CALL:
				setState(HostCallState.HOST_CALL_ACKNOWLEDGED);
				break;
			case HOST_CALL_ACKNOWLEDGED:
				throw new IllegalStateException("HostEntityCallOnThread::acknowledgeHostCall should not double-acknowledge a call");
			case REGULAR_CALL:
				throw new IllegalStateException("HostEntityCallOnThread::acknowledgeHostCall cannot acknowledge a host call if one has not been recently made.");
		}
	}
	
	/** Retrieves a simple String message of the current state to be used in simple assertion messages.
	 * If we want to do complex log debugging or advanced labeling, we should context switch it somewhere else.
	 * @return A string corresponding to the Class, and State of the call.
	 */
	public static String getDebugState() {
		String debugState = "Not assigned (regular call)";
		HostCallState state = getState();
		if (state != null) {
			switch (state) {
				case HOST_CALL_ACKNOWLEDGED:
					debugState = "Call hosted; acknowleged";
					break;
				case HOST_CALL:
					debugState = "Call hosted; not yet acknowledged";
					break;
				case REGULAR_CALL:
					debugState = "Regular call";
					break;
			}
		}
		return String.format("HostEntityCallOnThread -> %s.", debugState);
	}
	
	/** Informs the Host that it should not assume state until it has submitted it's intended code transactions.
	 * @return	True iff it is currently waiting for some acknowledgement for this thread.
	 */
	public static boolean isHostAwaitingAcknowledgement() {
		return getState() == HostCallState.HOST_CALL;
	}
	
	/**
	 * Tells whether the thread is currently inside a host call.
	 * @return	True iff it is in a host call state, acknowledged or not.
	 */
	public static boolean isHostCall() {
		// True in both host states, unlike isHostAwaitingAcknowledgement, which is true only
		// before acknowledgement.
		return getState() == HostCallState.HOST_CALL || getState() == HostCallState.HOST_CALL_ACKNOWLEDGED;
	}
	
	/** Inform the Class that the host is no longer doing anything on this thread (calling endHostCall(EndCallState.NORMAL)).
	 * 
	 */
	public static void endHostCall() {
		endHostCall(EndCallState.NORMAL);
	}
	
	/** Inform the Class that the host is no longer doing anything on this thread, due to an Exception (calling endHostCall(EndCallState.ERRORED)).
	 * 
	 */
	public static void endHostCallDespiteError() {
		endHostCall(EndCallState.ERRORED);
	}
	
	/** The manner of termination for a call to end the symmetry. (Also allows us to avoid an Exception).
	 *
	 */
	public enum EndCallState {
		/**
		 * Normal completion request.
		 */
		NORMAL,
		/**
		 * Calls an exception catch point.
		 */
		ERRORED 
	}
	/** Inform the Class that the host is no longer doing anything on this thread.
	 * @param state 	The state in which this call is being made. (If an exception is being caught, it is discouraged to throw an IllegalStateException)
	 */
	public static void endHostCall(EndCallState state) {
		HostCallState callState = getState();
		switch (callState) {
			case HOST_CALL:
				//If an exception happened in-between, just bump to the next state. We do not have to throw an IllegalStateException.
				if (state == EndCallState.NORMAL) {
					throw new IllegalStateException("HostEntityCallOnThread::endHostCall is still in a host call state; something should have acknowledged it with acknowledgeHostCall. This couldalso be due to a missing aspect, or any other exception between the calls and the acknowledgement.");	
				}
			// HOST_CALL with ERRORED falls through to here. It skips the acknowledgement check and
			// unwinds the depth as a normal end would.
			case HOST_CALL_ACKNOWLEDGED:
				int recurseCount = recurseEnd();
				// Example: begin, acknowledge, begin, acknowledge gives depth 2. The first end
				// leaves depth 1 with the state acknowledged; the second returns to REGULAR_CALL.
				if (recurseCount == 0) {
					setState(HostCallState.REGULAR_CALL);	
				} else {
					setState(HostCallState.HOST_CALL_ACKNOWLEDGED);
				}
				break;
			// Ending with no host call throws, whichever EndCallState is given.
			case REGULAR_CALL:
				throw new IllegalStateException("HostEntityCallOnThread::endHostCall is not in a host call state; it makes no sense to acknowledge it.");
		}
	}
	
	/**
	 * A class containing the state of the Entry and its recursion depth.
	 * i.e. one ThreadLocal, but multiple Entries.
	 *
	 */
	private static class HostCallEntry {
		private HostCallState state;
		
		/**
		 * Return the HostCallState for the Entry.
		 * @return	the HostCallState for the Entry.
		 */
		public HostCallState getState() {
			return state;
		}
		/**
		 * Set the HostCallState for the Entry.
		 * @param state	The state to set it to.
		 */
		public void setState(HostCallState state) {
			this.state = state;
		}
		
		/**
		 * Depth of nested host calls on this thread. It never goes below zero.
		 */
		private int recursionCount;
		
		/** 
		 * Scope locking for non-final State calls. Increments a counter.
		 * @return how deep this state currently is recursed (based on the calls made during that point in the recursion).
		 */
		public int recurseStart() {
			return ++recursionCount;
		}
		
		/**
		 * Conjugate to recurseStart.
		 * @return how deep this state currently is recursed (based on the calls made during that point in the recursion).
		 */
		public int recurseEnd() {
			// Stops more ends than begins from driving the depth negative.
			if (recursionCount == 0) {
				throw new IllegalStateException("HostCallEntry::recurseEnd has been called more times than recurseStart has.");
			}
			return --recursionCount;
		}
	}
}
