package com.dalmedex.iceagent.api;

/**
 * The callbacks through which the licence agent client reports on a task.
 */
public interface IceAgentCallbacks {

	/**
	 * Told how far the agent has got with a task.
	 */
	public interface Progress {
		/**
		 * @param maxSize the number of steps the task takes
		 */
		public void onProgressStarted(int maxSize);

		/**
		 * @param size the number of steps done
		 */
		public void onProgressUpdated(int size);
	}
}
