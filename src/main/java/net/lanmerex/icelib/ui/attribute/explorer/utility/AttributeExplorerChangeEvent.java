package net.lanmerex.icelib.ui.attribute.explorer.utility;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.commandmodules.AttributeExplorerApplyCommand;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

/**
 * This class is meant to be an encapsulation of all of the different
 * aspects of the changes that were made when an AttributeExplorer
 * change occurs. The constructor requires an AttributeExplorerApplyCommand,
 * from which this class extracts information. The getSource() method
 * can be used to retrieve that source information.
 *
 */
public class AttributeExplorerChangeEvent {

	/**
	 * This class does not implement Serializable, so this field does not affect any serialized
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	//The source event, containing all information
	private AttributeExplorerApplyCommand source;


	/**
	 * Constructor for the ChangeEvent-- takes an AttributeExplorerApplyCommand
	 * as input, from which it extracts all of its information
	 * @param s
	 */
	public AttributeExplorerChangeEvent(AttributeExplorerApplyCommand s) {
		// Every query method below dereferences this command, so it must not be null.
		source = s;
	}

	public AttributeExplorerApplyCommand getSource() {
		return source;
	}

	//Was the attribute specified changed in this change event
	public boolean wasAttributeChanged(String attributeID) {

		if (source.attributes.contains(attributeID)) {
			return true;
		}


		return false;
	}

	public boolean wasEntityChanged(EntityObject entity) {
		if (source.entities.contains(entity)) {
			return true;
		}

		return false;
	}

	//Was the specified value one of the previous values
	public boolean wasPreviousValue(String value) {
		for (PossibleValue v: source.oldValues) {
			// Matches on exact string equality, so case and whitespace must agree.
			if (v.getValue().equals(value)) {
				return true;
			}
		}

		return false;
	}



	//Was the attribute changed to this specified value
	public boolean isNewValue(String value) {
		if (source.newValue.getValue().equals(value)) {
			return true;
		}
		return false;
	}

	public boolean wasEntityOfClassChanged(Class<?> c) {
		for (EntityObject eo: source.entities) {
			// isAssignableFrom also matches subclasses. For example, passing EntityObject.class is
			// true whenever any entity changed.
			if (c.isAssignableFrom(eo.getClass())) {
				return true;
			}
		}

		return false;
	}


}
