package com.dalmedex.iceagent.api;

import java.util.Map;

import net.lanmerex.icelib.licensing.IceLicense;

/**
 * Asks the licence agent for the licence of this ICE version. The licence is only taken as the
 * agent hands it over; judging it is left to the caller.
 */
public class IceAgentAuthorizeTask extends IceAgentTask {

	public static final String TASK_NAME = "authorize";

	private final String iceVersion;
	private IceLicense license;

	public IceAgentAuthorizeTask(String iceVersion) {
		this.iceVersion = iceVersion;
	}

	@Override
	protected String getTaskName() {
		return TASK_NAME;
	}

	@Override
	protected Map<String, String> getRequestFields() {
		Map<String, String> fields = super.getRequestFields();
		fields.put("version", iceVersion);
		return fields;
	}

	/**
	 * A licence is made only when the agent's answer holds every licence field.
	 */
	@Override
	protected void handleResult(Map<String, String> fields) {
		String[] names = { "name", "email", "company", "version", "key", "signature" };
		for (String name : names) {
			if (fields.get(name) == null) {
				license = null;
				return;
			}
		}
		license = new IceLicense(fields.get("name"), fields.get("email"), fields.get("company"),
				fields.get("version"), fields.get("key"), fields.get("signature"));
	}

	@Override
	public String getProgressBarMessage() {
		return "Checking the ICE license";
	}

	/**
	 * @return the licence the agent handed over, or null when it handed over none
	 */
	public IceLicense getLicense() {
		return license;
	}
}
