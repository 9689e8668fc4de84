/*
 * A dead stamp that can never be deleted: both methods return false.
 */
package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

public class DeadGenericStamp implements DeadStampInterface {

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean isDeletable() {
		return false;
	}

}
