/*
 * Stores the option picked from the inherited option list, or the one just created through its
 * "(New Option)" entry, for a caller to read and then reset to null.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.Collection;

import net.lanmerex.icelib.main.OptionObject;

public class ConcreteOptionSearchView extends OptionSearchView {

	OptionObject optionPicked = null;

	public ConcreteOptionSearchView() {
		super();
	}

	public ConcreteOptionSearchView(Collection<OptionObject> collection) {
		super(collection);
	}

	@Override
	public void optionPicked(OptionObject option) {
		optionPicked = option;
	}

	public OptionObject getOptionPicked() {
		return optionPicked;
	}

	public void clearOptionPicked() {
		optionPicked = null;
	}

}
