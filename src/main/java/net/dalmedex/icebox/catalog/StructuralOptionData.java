/*
 * Collects structural options and defaults in two lists that keep their insertion order. The
 * getters return new list copies, so callers can reorder or clear the result without touching the
 * stored lists; the elements themselves are shared.
 */
package net.dalmedex.icebox.catalog;

import java.util.ArrayList;
import java.util.List;

public class StructuralOptionData {

	private List <StructuralOption>	structuralOptions	= new ArrayList <StructuralOption> ();
	private List <Default> defaults = new ArrayList <Default> ();

	public void addStructuralOption (StructuralOption optionToAdd) {
		if (optionToAdd == null) {
			throw new IllegalArgumentException("Parameter must not be null");
		}
		structuralOptions.add(optionToAdd);
	}

	/**
	 * Delegates each element to addStructuralOption in order, so a null element throws partway
	 * through and the elements before it stay added.
	 */
	public void addStructuralOptions (List <StructuralOption> optionsToAdd) {
		if (optionsToAdd == null) {
			throw new IllegalArgumentException("Parameter must not be null");
		}
		for (StructuralOption optionToAdd : optionsToAdd) {
			addStructuralOption(optionToAdd);
		}
	}

	public void addDefaultOption (Default d) {
		if (defaults == null) {
			throw new IllegalArgumentException("Parameter must not be null");
		}
		defaults.add(d);
	}

	public List <StructuralOption> getStructuralOptions () {
		return new ArrayList <StructuralOption> (structuralOptions);
	}

	public List <Default> getDefaultOptions () {
		return new ArrayList <Default> (defaults);
	}
}
