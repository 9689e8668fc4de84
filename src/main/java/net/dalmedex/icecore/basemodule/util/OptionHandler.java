/*
 * Tracks which of a type's possible options is chosen, narrowing the choice by the type's
 * priorities. The constructor copies the type's options and priorities and starts from its default
 * option. modifyCurrentOption filters the options attribute by attribute in priority order, and
 * the attribute getters gather attributes across all possible options.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class OptionHandler {
	private OptionObject currentOption;
	private final List<OptionObject> possibleOptions = new ArrayList<OptionObject>();
	private final List<Priority> priorities = new ArrayList<Priority>();

	public OptionHandler(final TypeObject TYPE) {
		TYPE.getPossibleOptionVector();
		TYPE.getPriorityVector();

		// A type with no default option is rejected, so currentOption starts non-null;
		// modifyCurrentOption sets it to null only when there are no possible options.
		if (TYPE.getDefaultOption() == null) { throw new NullPointerException("Cannot create DataHander with using TypeObject with null default option. Type: " + TYPE); }
		this.currentOption = TYPE.getDefaultOption();
		TYPE.getPossibleOptionOrder();
		this.possibleOptions.addAll(TYPE.getPossibleOptionVector());
		this.priorities.addAll(TYPE.getPriorityVector());
	}

	public OptionObject getCurrentOption() {
		return this.currentOption;
	}

	/**
	 * Attributes of every possible option in one list; no duplicates are removed.
	 */
	public List<Attribute> getPossibleAttributes() {
		final List<Attribute> RETURN_VALUE = new ArrayList<Attribute>();
		for (final OptionObject OBJ : this.possibleOptions) {
			RETURN_VALUE.addAll(OBJ.getAttributeList().values());
		}
		return RETURN_VALUE;
	}

	public Collection<Attribute> getVisibleAttributes() {
		final List<Attribute> RETURN_VALUE = new ArrayList<Attribute>();
		for (final Attribute ATR : this.getPossibleAttributes()) {
			if (ATR.isVisible()) {
				RETURN_VALUE.add(ATR);
			}
		}
		return RETURN_VALUE;
	}

	/**
	 * Modifies the current Option based on the values of the Attributes from the passed in Map. Returns the modified current option.
	 * @param ATR_MAP
	 * @return
	 */
	public OptionObject modifyCurrentOption(final Map<String, Attribute> ATR_MAP) {
		// Works on a copy, so possibleOptions is never narrowed. Each priority whose attribute is
		// in ATR_MAP drops the options whose attribute differs; priorities missing from the map
		// leave the list as it is. Stops at one option left, or at none by falling back to the
		// first option before that priority; e.g. options A, B, C, a colour keeping A and B, then
		// a size matching neither, gives A. Otherwise the current option stays unchanged.
		final List<OptionObject> HAND_LIST = new ArrayList<OptionObject>();
		HAND_LIST.addAll(this.possibleOptions);
		for (final Priority PRIORITY : this.priorities) {
			final OptionObject BACK_UP_OPTION = HAND_LIST.size() > 0 ? HAND_LIST.get(0) : null;
			final Attribute CURRENT_ATR = ATR_MAP.get(PRIORITY.getAttributeID());

			if (CURRENT_ATR != null) {
				final List<OptionObject> TO_REMOVE = new ArrayList<OptionObject>();
				for (final OptionObject OPTION : HAND_LIST) {
					if (!CURRENT_ATR.equals(OPTION.getAttributeObject(PRIORITY.getAttributeID()))) {
						TO_REMOVE.add(OPTION);
					}
				}
				HAND_LIST.removeAll(TO_REMOVE);
			}

			if (HAND_LIST.size() == 1) { // If there is only one, then that is our current option.
				this.currentOption = HAND_LIST.get(0);
				break;
			} else if (HAND_LIST.size() < 1) { // No option matched; fall back to the first option left before this priority.
				this.currentOption = BACK_UP_OPTION;
				break;
			}
		}
		return this.currentOption;
	}
}
