/*
 * Turns the inherited type search list into a simple holder: each pick overwrites typePicked,
 * which a caller reads through the getter and clears back to null.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.Collection;

import net.lanmerex.icelib.main.TypeObject;

public class ConcreteTypeSearchView extends TypeSearchView {

	TypeObject typePicked = null;

	public ConcreteTypeSearchView() {
		super();
	}

	public ConcreteTypeSearchView(Collection<TypeObject> collection) {
		super(collection);
	}

	@Override
	public void typePicked(TypeObject type) {
		typePicked = type;
	}

	public TypeObject getTypePicked() {
		return typePicked;
	}

	public void clearTypePicked() {
		typePicked = null;
	}

}
