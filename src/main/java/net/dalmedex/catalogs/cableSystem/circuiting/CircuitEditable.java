package net.dalmedex.catalogs.cableSystem.circuiting;

import java.util.Collection;

/**
 * Interface that defines the requirements for an entity to be editable through the
 * conductor and circuit editor.
 *
 */
public interface CircuitEditable {


	/**
	 * Fills the caller's collection with this entity's editor items rather than returning one.
	 */
	void getEditorItems(Collection<CircuitEditorItem> theCollection);

	String getCircuitEditorSelectedText();



}
