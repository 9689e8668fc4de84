package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

public interface NonEditableConnectionEntity {

	/**
	 * Build a connection tree for this non editable connection entity, by
	 * connecting the passed in parent connection
	 * 
	 * @param parentConnection the connection to attach to
	 */
	public void buildConnectionTree(Connection parentConnection);

	/**
	 * Marks this entity's connections as needing a rebuild, for example after a neighbouring
	 * cable's lines change.
	 */
	public void notifyNeedsRebuild();
}
