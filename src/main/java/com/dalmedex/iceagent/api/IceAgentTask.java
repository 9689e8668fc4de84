package com.dalmedex.iceagent.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the licence agent. The agent either carries it out and answers with result fields,
 * or refuses it; {@link #isCompleted()} tells which.
 */
public abstract class IceAgentTask {

	private boolean completed;
	private String refusal;

	/**
	 * @return the name the agent knows the task by
	 */
	protected abstract String getTaskName();

	/**
	 * @return the request fields sent with the task
	 */
	protected Map<String, String> getRequestFields() {
		return new LinkedHashMap<String, String>();
	}

	/**
	 * Takes in the result fields of a completed task.
	 */
	protected void handleResult(Map<String, String> fields) {
	}

	/**
	 * @return the text shown with the progress bar while the task runs
	 */
	public abstract String getProgressBarMessage();

	/**
	 * @return true when the agent carried the task out
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * @return why the task was not carried out (the agent's refusal, or why the agent could not be
	 *         reached), or null when it was
	 */
	public String getRefusal() {
		return refusal;
	}

	void completed(Map<String, String> fields) {
		this.completed = true;
		this.refusal = null;
		handleResult(fields);
	}

	void failed(String reason) {
		this.completed = false;
		this.refusal = reason;
	}
}
