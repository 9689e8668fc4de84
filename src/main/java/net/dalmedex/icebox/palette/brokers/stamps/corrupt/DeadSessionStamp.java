/*
 * A dead stamp for a session solution. delete has no file to remove and always reports success;
 * deletability is the flag passed to the constructor.
 */
package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

public class DeadSessionStamp implements DeadStampInterface {
	private boolean userSolution;
	public DeadSessionStamp(boolean userSolution) {
		this.userSolution = userSolution;
	}
	@Override
	public boolean delete() {
		return true;
	}

	@Override
	public boolean isDeletable() {
		return userSolution;
	}

}
