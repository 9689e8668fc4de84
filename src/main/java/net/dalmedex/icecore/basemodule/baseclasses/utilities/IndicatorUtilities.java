/*
 * Narrows and validates an entity's candidate options using static helpers. Priority filtering
 * walks the current type's priority list in order. Each priority keeps only options that lack that
 * attribute or match the entity's value, and a step that would leave no options is skipped.
 * Trigger-indicator filtering asks a TriggerManager for triggers and checks whether each trigger
 * is present and whether its attributes match. It shares two static scratch maps, locked on
 * resultMap and cleared after each call. Validation helpers climb the parent chain to a level read
 * from the option, which is cached until clearCache runs.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeUtilities;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerCompare;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerListenerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequesterInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;

import org.apache.commons.lang.NullArgumentException;

/**
 * Enables important attribute selection and validation if priority attributes are used to this entity.
 */
public class IndicatorUtilities {

	/**
	 * Per-option cache of the Validation_Level attribute. getValidationLevel fills it lazily and
	 * only clearCache empties it, so later changes to that attribute on a cached option are not
	 * seen.
	 */
	private static HashMap<OptionObject, Integer> optionsValidationLevel = new HashMap<OptionObject, Integer>();
	/**
	 * Scratch map from indicator key to pass result, shared by every call of
	 * filterPossibleOptionsWithTriggerIndicators. That method holds a lock on this map and clears
	 * it before releasing the lock.
	 */
	private static HashMap<Object, Boolean> resultMap = new HashMap<Object, Boolean>();
	/**
	 * Scratch map from space key to the trigger obtained for it, so a space key requests a trigger
	 * at most once per filtering call. It is cleared together with resultMap.
	 */
	private static HashMap<Object, TriggerInterface> spaceMap = new HashMap<Object, TriggerInterface>();

	/**
	 * Selects an option using priorities and indicators. Ensures that attributes
	 * are sorted by proper selection parameter and that selected options are
	 * valid. The selected option cannot be one that has been removed by the
	 * priority selection mechanism.
	 *
	 * @param entity
	 * @param priorities
	 * @param possibleOptions
	 * @param desiredOption
	 * @return
	 */
	public static OptionObject selectOptionUsingIndicators(OptionIndicatorable entity, Priority[] priorities, Vector<OptionObject> possibleOptions, OptionObject desiredOption) {
		// With a null or empty possibleOptions, desiredOption is returned as given even though no
		// option backs it.
		OptionObject returnValue = desiredOption;
		if (possibleOptions != null && possibleOptions.size() > 0) {
			if (!possibleOptions.contains(desiredOption)) {
				desiredOption = possibleOptions.get(0);
			}
			// Each priority narrows the list in turn. Example: options A(color=red) and
			// B(color=blue), with the entity's color red, leaves only A, so a desired B is
			// replaced by A.
			if (priorities != null) {//note the order must go from higher priority to lower priority.
				for (int i = 0; i < priorities.length; i++) {
					String attributeKey = priorities[i].getAttributeID();
					Attribute attribute = entity.getAttributeObject(attributeKey);
					Vector<OptionObject> possibleOptionsFiltered = filterPossibleOptions(attribute, attributeKey, possibleOptions);
					// A priority that would remove every option is ignored, so the list never
					// becomes empty once it started non-empty.
					if (possibleOptionsFiltered.size() > 0) {
						possibleOptions = possibleOptionsFiltered;
						if (!possibleOptions.contains(desiredOption)) {
							desiredOption = possibleOptions.get(0);
						}
					}

				}
			}
			returnValue = desiredOption;

		}
		return returnValue;
	}

	/**
	 * Always builds a new vector, so callers can swap it in without changing the input list. A
	 * null entity attribute means this priority does not constrain anything, and every option is
	 * copied.
	 */
	private static Vector<OptionObject> filterPossibleOptions(Attribute attribute, String attributeKey, Vector<OptionObject> possibleOptions) {
		Vector<OptionObject> returnValue = new Vector<OptionObject>();
		if (attribute == null) {
			returnValue.addAll(possibleOptions);
		}
		else {
			OptionObject option;
			for (Iterator<OptionObject> it = possibleOptions.iterator(); it.hasNext();) {
				option = it.next();
				Attribute optionAttribute = option.getAttributeObject(attributeKey);
				// An option that does not define the priority attribute counts as compatible with
				// any entity value.
				if (optionAttribute == null || optionAttribute.equals(attribute)) {

					returnValue.add(option);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Keeps, in their original order, the options that have no trigger indicators or whose
	 * non-passive indicators in tiCategory all pass. Results and triggers are shared across
	 * options within one call through the static maps.
	 */
	public static Vector<OptionObject> filterPossibleOptionsWithTriggerIndicators(TriggerUser user, TriggerRequesterInterface requester, TriggerListenerInterface listener, String tiCategory,
			Vector<OptionObject> possibleOptions, TriggerManager triggerManager, Vector<String> ignoredTriggerIDs) {
		Vector<OptionObject> returnValue = new Vector<OptionObject>();
		// The lock serializes callers because both maps are static. It also ensures the clear
		// below cannot wipe another thread's results in mid-use.
		synchronized (resultMap) {
			OptionObject option;
			for (Iterator<OptionObject> it = possibleOptions.iterator(); it.hasNext();) {
				option = it.next();
				if (!option.hasTriggerIndicators() || doesOptionPassNonPassiveTriggerIndicators(user, requester, listener, tiCategory, option, triggerManager, ignoredTriggerIDs, resultMap, spaceMap)) {
					returnValue.add(option);
				}
			}
			// Clearing here ends the memoization, so the next call requests triggers afresh
			// instead of reusing this call's triggers.
			resultMap.clear();
			spaceMap.clear();
		}
		return returnValue;
	}

	/**
	 * Evaluates non-passive indicators in order and stops at the first failure; passive ones are
	 * skipped, and a null indicator collection passes. Results are memoized in result by indicator
	 * key, so options that share a key are evaluated once per shared map.
	 */
	public static boolean doesOptionPassNonPassiveTriggerIndicators(TriggerUser user, TriggerRequesterInterface requester, TriggerListenerInterface listener, String tiCategory, OptionObject option,
			TriggerManager triggerManager, Vector<String> ignoredTriggerIDs, HashMap<Object, Boolean> result, HashMap<Object, TriggerInterface> spaces) {
		Object spaceKey;
		Boolean _result;
		Collection<TriggerIndicator> triggerIndicators = option.getTriggerIndicators(tiCategory, true);
		if (triggerIndicators != null) {
			for (TriggerIndicator triggerIndicator : triggerIndicators) {
				if (!triggerIndicator.isPassive()) {
					spaceKey = triggerIndicator.getIndicatorKey();
					// A null indicator key always forces evaluation. Its result is stored under
					// the null key but never read back on this path.
					_result = spaceKey == null ? null : result.get(spaceKey);
					if (_result == null) {
						// Passes null reasons, so failures here produce no failure text.
						_result = IndicatorUtilities.doesTriggerIndicatorPass(option, triggerIndicator, user, triggerManager, requester, listener, ignoredTriggerIDs, null, spaces);
						result.put(spaceKey, _result);
					}
					if (!_result) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Reason-collecting form with no requester, listener, ignored IDs or trigger cache.
	 */
	public static boolean doesTriggerIndicatorPass(OptionObject option, TriggerIndicator ti, TriggerUser user, Collection<String> reasons, TriggerManager triggerManager) {
		return doesTriggerIndicatorPass(option, ti, user, triggerManager, null, null, null, reasons, null);
	}

	/**
	 * Outcome rules: with no trigger, the indicator fails only if it expects the trigger to be
	 * present. With a trigger, it fails if the indicator expects absence, or if the option's
	 * indicator attribute is missing on the trigger or differs from it. Each failure appends text
	 * to reasons when reasons is non-null.
	 */
	public static boolean doesTriggerIndicatorPass(OptionObject option, TriggerIndicator ti, TriggerUser user, TriggerManager triggerManager, TriggerRequesterInterface requester,
			TriggerListenerInterface listener, Vector<String> ignoredTriggerIDs, Collection<String> reasons, HashMap<Object, TriggerInterface> spaces) {
		TriggerInterface trigger = null;
		TriggerCompare compare;
		Attribute optionAttribute;
		Attribute triggerAttribute;
		// containsKey also finds a cached null trigger, so a space that produced no trigger is not
		// requested again.
		if (spaces != null && spaces.containsKey(ti.getSpaceKey())) {
			trigger = spaces.get(ti.getSpaceKey());
		}
		else {
			// Without a TriggerManager the trigger stays null and the outcome depends only on
			// isPresent.
			if (triggerManager != null) {
				compare = ti.createTriggerCompare(user);
				trigger = triggerManager.requestTrigger(compare, requester);
			}
			// Null triggers are cached too, so a repeated space key neither requests again nor
			// adds the listener twice.
			if (spaces != null) {
				spaces.put(ti.getSpaceKey(), trigger);
			}
			// The listener is attached only when the trigger is first obtained for a space key.
			if (listener != null && trigger != null) {
				trigger.addTriggerListener(listener);
			}
		}
		// An ignored trigger is treated as absent for this check only, while the spaces cache
		// still holds it. So an indicator that expects the trigger to be present fails, and one
		// that expects absence passes.
		if (trigger != null && ignoredTriggerIDs != null && ignoredTriggerIDs.contains(trigger.getID())) {
			trigger = null;
		}
		// A fresh compare is built only when reasons are collected and is used only for failure
		// text.
		compare = reasons == null ? null : ti.createTriggerCompare(user);
		if (trigger == null) {
			if (ti.isPresent()) {//means the trigger was expected to be present and it was not.
				if (compare != null) {
					reasons.add(compare.getTriggerFailureReason(false));
				}
				return false;
			}
		}
		else {
			if (!ti.isPresent()) {//means the trigger was not expected to be present and it was present.
				if (compare != null) {
					reasons.add(compare.getTriggerFailureReason(true));
				}
				return false;
			}
			optionAttribute = ti.getAttributeObject(option);
			if (optionAttribute != null) {
				// Tells the listener that the outcome depended on a trigger attribute value, not
				// just on presence.
				if (listener != null) {
					listener.setHasTriggerAttributeReferences();
				}
				// The trigger attribute is looked up under the option attribute's key, so both
				// sides compare the same attribute.
				triggerAttribute = trigger.getAttributeObject(optionAttribute.getKey());
				if (triggerAttribute == null) {
					if (reasons != null) {
						reasons.add("Trigger " + ti.getTriggerID() + " returned '" + String.valueOf(triggerAttribute) + "' for attribute '" + String.valueOf(optionAttribute.getKey()) + "' was looking for '"
								+ String.valueOf(optionAttribute.getValueAsString()) + "'");
					}
					return false;
				}
				if (!OptionAttribute.equalsWithMultiValueCompare(optionAttribute, triggerAttribute)) {// NOTE the option attribute is the base for the value comparison.
					if (reasons != null) {
						reasons.add("Trigger " + ti.getTriggerID() + " returned '" + String.valueOf(triggerAttribute.getValueAsString()) + "' for attribute '" + String.valueOf(optionAttribute.getKey())
								+ "' was looking for '" + String.valueOf(optionAttribute.getValueAsString()) + "'");
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every pair must match. A pair with a null value matches only an option with no value for
	 * that key, and a null pair list matches any option. For a multi-value option string one
	 * matching value suffices, e.g. pair (size, M) against values S and M passes.
	 */
	private static boolean matchesAttributes(Vector<Pair<String, String>> attributes, OptionObject option) {
		if (attributes != null) {
			Collection<String> values;
			for (Pair<String, String> attribute : attributes) {
				boolean passesAttribute = true;
				String attributeKey = attribute.first;
				String attributeValue = attribute.second;
				String optionValue = option.getAttributeValueAsString(attributeKey);
				if (OptionAttributeProxy.isMultiValueAttribute(optionValue)) {
					values = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionValue);
					for (String indicatorValue : values) {
						passesAttribute = (attributeValue == null && indicatorValue == null) || (attributeValue != null && attributeValue.equals(indicatorValue));
						// one matching value of the multi-value attribute is enough
						if (passesAttribute) {
							break;
						}
					}
				}
				else {
					passesAttribute = (attributeValue == null && optionValue == null) || (attributeValue != null && attributeValue.equals(optionValue));
				}

				if (!passesAttribute) {
					return false;
				}
			}
		}
		return true;
	}

	public static Vector<String> getPossibleAttributeValuesConsideringHigherPriorities(String attributeKey, TypeableEntity entity, Vector<String> ignoredAttributes, Vector<OptionObject> possibleOptions) {
		return getPossibleAttributeValuesConsideringHigherPriorities(attributeKey, entity, ignoredAttributes, null, possibleOptions);
	}

	/**
	 * First narrows options by the priorities ranked above attributeKey. It then collects
	 * attributeKey values from the options that match attributesToMatch into a NoDuplicateVector,
	 * expanding multi-value strings into their single values.
	 */
	public static Vector<String> getPossibleAttributeValuesConsideringHigherPriorities(String attributeKey, TypeableEntity entity, Vector<String> ignoredAttributes,
			Vector<Pair<String, String>> attributesToMatch, Vector<OptionObject> possibleOptions) {
		Vector<String> returnValue = new NoDuplicateVector<String>();
		possibleOptions = filterUpToAttribute(attributeKey, entity, ignoredAttributes, possibleOptions);
		String value;
		Collection<String> indicatorValue;
		for (OptionObject option : possibleOptions) {
			value = option.getAttributeValueAsString(attributeKey);
			if (value != null && matchesAttributes(attributesToMatch, option)) {
				if (OptionAttributeProxy.isMultiValueAttribute(value)) {
					indicatorValue = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);
					returnValue.addAll(indicatorValue);
				}
				else {
					returnValue.add(value);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Same collection with no priority narrowing and no matching; options without a value for the
	 * key are skipped.
	 */
	public static Vector<String> getPossibleAttributeValues(String attributeKey, Vector<OptionObject> possibleOptions) {
		Vector<String> returnValue = new NoDuplicateVector<String>();
		String value;
		Collection<String> indicatorValue;
		for (OptionObject option : possibleOptions) {
			value = option.getAttributeValueAsString(attributeKey);
			if (value != null) {
				if (OptionAttributeProxy.isMultiValueAttribute(value)) {
					indicatorValue = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);
					returnValue.addAll(indicatorValue);
				}
				else {
					returnValue.add(value);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Only priorities ranked above attributeKey filter the list. Example: priorities [brand,
	 * color, size] with attributeKey color apply brand only. A null or unlisted key applies every
	 * priority, ignored keys are skipped, and a filter that would empty the list is ignored.
	 */
	public static Vector<OptionObject> filterUpToAttribute(String attributeKey, OptionIndicatorable entity, Vector<String> ignoredAttributes, Vector<OptionObject> possibleOptions) {
		TypeObject type = entity.getCurrentType();
		Priority[] priorityList = type.getPriorityList();

		if (priorityList != null) {
			String priorityKey;
			Vector<OptionObject> tmp;
			Attribute attribute;
			for (int i = 0; i < priorityList.length; i++) {
				priorityKey = priorityList[i].getAttributeID();
				if (attributeKey != null && attributeKey.equals(priorityKey)) {
					return possibleOptions;
				}
				if (ignoredAttributes == null || !ignoredAttributes.contains(priorityKey)) {
					attribute = entity.getAttributeObject(priorityKey);
					tmp = filterPossibleOptions(attribute, priorityKey, possibleOptions);
					if (tmp != null && tmp.size() > 0) {
						possibleOptions = tmp;
					}
				}
			}
		}
		return possibleOptions;
	}

	/**
	 * Returns, in priority order, the keys of the option's attributes that correspond to its
	 * type's priorities. The result is empty when the entity, option, type or priority list is
	 * null.
	 */
	public static Collection<String> getPriorityIndicators(TypeableEntity entity, OptionObject option) {
		Collection<String> result = new Vector<String>();
		if (entity != null) {

			if (option != null) {
				TypeObject type = entity.getCurrentType();
				Priority[] priorities;
				Attribute attribute;
				if (type != null) {
					priorities = type.getPriorityList();

					if (priorities != null) {
						for (int i = 0; i < priorities.length; i++) {
							attribute = option.getAttributeObject(priorities[i].getAttributeID());
							if (attribute != null) {
								result.add(attribute.getKey());
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * True only if each priority attribute the option defines equals the entity's attribute. It is
	 * also true for a null entity or option, or when none are defined, and the loop keeps running
	 * after a mismatch.
	 */
	public static boolean isValidOption(TypeableEntity entity, OptionObject option) {
		boolean returnValue = true;
		if (entity != null) {
			if (option != null) {
				Collection<String> attributesToAnalyze = getPriorityIndicators(entity, option);
				if (attributesToAnalyze.size() > 0) {

					Attribute optionAttribute;
					Attribute entityAttribute;
					for (String attribute : attributesToAnalyze) {
						optionAttribute = option.getAttributeObject(attribute);
						entityAttribute = entity.getAttributeObject(attribute);
						returnValue = returnValue && optionAttribute.equals(entityAttribute);
					}
				}

			}
		}

		return returnValue;
	}

	/**
	 * Compares one attribute with the entity's attribute of the same key; a null entity or
	 * attribute counts as valid.
	 */
	public static boolean isValidAttribute(TypeableEntity entity, Attribute attribute) {
		boolean returnValue = true;
		if (entity != null) {
			if (attribute != null) {
				Attribute entityAttribute = entity.getAttributeObject(attribute.getKey());
				returnValue = attribute.equals(entityAttribute);
			}
		}
		return returnValue;
	}

	public static Vector<OptionObject> getValidOptions(String attributeKey, TypeableEntity entity, Vector<String> ignoredAttributes, Vector<OptionObject> possibleOptions) {
		Vector<OptionObject> returnValue;
		possibleOptions = filterUpToAttribute(attributeKey, entity, ignoredAttributes, possibleOptions);
		returnValue = validatePossibleOptions(possibleOptions, entity);
		return returnValue;
	}

	/**
	 * Options that do not ask for validation are always kept. Those that do are kept only if the
	 * entity's Validate_Possible_Options flag (default true) is set and the entity approves them,
	 * so a false flag drops every such option.
	 */
	public static Vector<OptionObject> validatePossibleOptions(Vector<OptionObject> possibleOptions, TypeableEntity entity) {
		if (entity == null) {
			throw new NullArgumentException("Entity should exist.");
		}
		Vector<OptionObject> returnValue = new Vector<OptionObject>();

		OptionObject option;
		boolean alreadyAsked = false;
		boolean haveToValidatePossibleOptions = false;
		for (Iterator<OptionObject> it = possibleOptions.iterator(); it.hasNext();) {
			option = it.next();
			if (option.validatePossibleOptions()) {
				// The flag is read at most once per call, and only when some option asks for
				// validation.
				if (!alreadyAsked) {
					alreadyAsked = true;
					haveToValidatePossibleOptions = entity.getAttributeValueAsBoolean("Validate_Possible_Options", true);
				}
				if (haveToValidatePossibleOptions && entity.validatePossibleOption(option)) {
					returnValue.add(option);
				}
			}
			else {
				returnValue.add(option);
			}
		}
		return returnValue;
	}

	/**
	 * Finds the validator entity for the option and reads the option held by its
	 * IceTypedProvisoryAspect. The check is invalid when that option's id is in Invalid_Options,
	 * and valid whenever any lookup along the way yields null.
	 */
	public static boolean validateForEntity(IceEntity entity, OptionObject option) {
		boolean valid = true;
		if (option != null) {
			IceEntity entityValidator = IndicatorUtilities.getValidatorEntityGeneral(entity, option);
			if (entityValidator != null) {
				IceTypedProvisoryAspect iti = entityValidator.findAspect(IceTypedProvisoryAspect.class);
				if (iti != null) {
					List<String> invalidOptions = getInvalidOptions(option);
					OptionObject optionType = iti.getOption();
					if (optionType != null) {
						valid = !invalidOptions.contains(optionType.getId());
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Defaults to 1, meaning the direct parent, when Validation_Level is absent.
	 */
	private static int getValidationLevel(OptionObject option) {
		Integer returnValue = optionsValidationLevel.get(option);
		if (returnValue == null) {
			returnValue = new Integer(option.getAttributeValueAsInt("Validation_Level", 1));//means, siblings.
			optionsValidationLevel.put(option, returnValue);
		}
		return returnValue;
	}

	/**
	 * Climbs to the validation-level ancestor, then picks its child of the trimmed
	 * LW_Type_Validator type. With level 1 this searches the entity's own parent's children.
	 */
	public static EntityObject getValidatorEntity(EntityObject entity, OptionObject option) {
		EntityObject parent = getValidatorParent(entity, option);
		String lwType = option.getAttributeValueAsString("LW_Type_Validator");
		if (lwType != null) {
			lwType = lwType.trim();
		}
		return parent == null ? null : parent.getChildByLWType(lwType);
	}

	public static IceEntity getValidatorEntityGeneral(IceEntity entity, OptionObject option) {
		IceEntity parent = IndicatorUtilities.getValidatorParentGeneral(entity, option);
		String lwType = option.getAttributeValueAsString("LW_Type_Validator");
		if (lwType != null) {
			lwType = lwType.trim();
		}
		return parent == null ? null : LightWeightTypeUtilities.getChildByLWType(parent, lwType);
	}

	/**
	 * Level 1 is the direct parent and 2 the grandparent. A level of zero or less, or a chain
	 * shorter than the level, returns null; e.g. level 3 with the chain entity→p→g and no further
	 * parent gives null.
	 */
	private static EntityObject getValidatorParent(EntityObject entity, OptionObject option) {
		EntityObject returnValue = null;
		int validationLevel = getValidationLevel(option);
		if (validationLevel > 0) {
			int level = 1;
			EntityObject parent = entity.getParentEntity();
			while (parent != null) {
				if (level == validationLevel) {
					returnValue = parent;
					break;
				}
				parent = parent.getParentEntity();
				level++;
			}
		}
		return returnValue;
	}

	/**
	 * Same walk as getValidatorParent, but it follows parents through NodeAspectUtilities.
	 */
	private static IceEntity getValidatorParentGeneral(IceEntity entity, OptionObject option) {
		IceEntity returnValue = null;
		int validationLevel = getValidationLevel(option);
		if (validationLevel > 0) {
			int level = 1;
			IceEntity parent = NodeAspectUtilities.getParent(entity);
			while (parent != null) {
				if (level == validationLevel) {
					returnValue = parent;
					break;
				}
				parent = NodeAspectUtilities.getParent(parent);
				level++;
			}
		}
		return returnValue;
	}

	/**
	 * Splits the comma-separated Invalid_Options value and trims each part, so " a, b " gives [a,
	 * b]. A missing attribute gives an empty list.
	 */
	private static List<String> getInvalidOptions(OptionObject option) {
		List<String> returnValue = new LinkedList<String>();
		String cs = option.getAttributeValueAsString("Invalid_Options");
		if (cs != null) {
			String[] values = cs.split(",");
			for (int i = 0; i < values.length; i++) {
				returnValue.add(values[i].trim());
			}

		}
		return returnValue;
	}

	/**
	 * Returns the first possible option whose Option_Indicator equals the given value, in the
	 * entity's iteration order, or null if none does.
	 */
	public static OptionObject getOptionForCatalogIndicator(TypeableEntity entity, String tiCatalogIndicator) {
		OptionObject option;
		Collection<OptionObject> options = entity.getPossibleOptions();
		for (Iterator<OptionObject> it = options.iterator(); it.hasNext();) {
			option = it.next();
			if (tiCatalogIndicator.equals(option.getAttributeValueAsString("Option_Indicator"))) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Only the validation-level cache is cleared here; the trigger scratch maps are already
	 * emptied at the end of each filtering call.
	 */
	public static void clearCache() {
		optionsValidationLevel.clear();
	}
}
