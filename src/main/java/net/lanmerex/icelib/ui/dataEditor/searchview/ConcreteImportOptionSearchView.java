/*
 * Records the import option made through the inherited "(New Import Option)" entry, so a caller
 * can read it afterwards and clear it to null.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import net.lanmerex.icelib.main.OptionObject;

public class ConcreteImportOptionSearchView extends ImportOptionSearchView {

	private OptionObject optionPicked;

	public ConcreteImportOptionSearchView() {
		super();
	}

	@Override
	public void importOptionPicked(OptionObject option) {
		optionPicked = option;
	}

	public OptionObject getOptionPicked() {
		return optionPicked;
	}

	public void clearOptionPicked() {
		optionPicked = null;
	}

}
