/*
 * Keeps the last attribute chosen from the inherited attribute search list, so a caller can read
 * it after the list is used and reset it to null before the next pick.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class ConcreteAttributesSearchView extends AttributesSearchView {

	AttributeProxy attributePicked = null;

	public ConcreteAttributesSearchView() {
		super();
	}

	public ConcreteAttributesSearchView(Collection<AttributeProxy> collection) {
		super(collection);
	}

	@Override
	public void attributePicked(AttributeProxy attribute) {
		attributePicked = attribute;

	}

	public AttributeProxy getAttributePicked() {
		return attributePicked;

	}

	public void clearAttributePicked() {
		attributePicked = null;
	}

}
