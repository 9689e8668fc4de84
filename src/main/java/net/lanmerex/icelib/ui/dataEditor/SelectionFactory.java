/*
 * Lazily created single registry of table models that clears selections across them, so that a
 * selection in one table can deselect every other table through clearAllSelectedExcept.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.util.Vector;

public class SelectionFactory {
	private static SelectionFactory factory;
	Vector<GenericTableModel> models = new Vector<GenericTableModel>();
	
	private SelectionFactory() {}
	
	public static SelectionFactory getInstance() {
		if (factory == null) factory = new SelectionFactory();
		return factory;
	}
	
	public void registerModel(GenericTableModel gtm) {
		models.add(gtm);
	}
	
	public void clearModels() {
		models.clear();
	}
	
	public void deSelectAll() {
		for (GenericTableModel model : models) model.deSelectAll();
	}
	
	public void clearAllSelectedExcept(GenericTableModel source) {
		// Models are compared by identity, and a model registered twice is deselected twice.
		for (GenericTableModel model : models) if (model != source) model.deSelectAll();
	}
}
