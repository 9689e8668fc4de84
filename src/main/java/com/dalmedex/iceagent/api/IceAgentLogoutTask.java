package com.dalmedex.iceagent.api;

/**
 * Tells the licence agent to log the user out, so a login is asked for at the next start.
 */
public class IceAgentLogoutTask extends IceAgentTask {

	public static final String TASK_NAME = "logout";

	@Override
	protected String getTaskName() {
		return TASK_NAME;
	}

	@Override
	public String getProgressBarMessage() {
		return "Logging out";
	}
}
