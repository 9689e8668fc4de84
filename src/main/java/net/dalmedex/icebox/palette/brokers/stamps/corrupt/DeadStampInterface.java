package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

/**
 * Deletion policy that BlankStampImple passes delete and isDeleteable on to.
 */
public interface DeadStampInterface {
	/**
	 * indicates if this dead stamp can be deleted
	 */
	public boolean isDeletable();
	/**
	 * 
	 * @return true if the object is successfully deleted. False otherwise
	 */
	public boolean delete();
	
}
