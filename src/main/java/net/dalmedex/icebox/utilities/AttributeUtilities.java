package net.dalmedex.icebox.utilities;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.interfaces.ParametricInterface;

import org.apache.log4j.Logger;
import net.dalmedex.icebox.utilities.Node;

/**
 * Utility methods for dealing with attributes.
 */
public class AttributeUtilities{
	private static Logger logger = Logger.getLogger(AttributeUtilities.class);
	public static String[] attributeInstanceFlagsStrings;
	private static HashMap<String,Integer> mapOfFlagsInFile;
	/**
	 * These enums correspond to attributes' boolean values
	 */
	public static enum AttributeInstanceFlagsOldEnum {
	}
	/**
	 *
	 * These enums correspond to attributes' boolean values, bit mask based.
	 */
	public static enum AttributeInstanceFlagsEnum {
		/**
		 * Each constant's ordinal is the bit it is written to in the flags value: Inherited is 1,
		 * LikeToInherit 2, IsWantToReflect 4, IsEditedByUser 8, IsAlreadyConfirmed 16, IsNULL 32
		 * and IsDynamic 64. Reordering or inserting constants changes the bits written. Reading
		 * finds each bit by name through the file mapping.
		 */
		Inherited,
		LikeToInherit,
		IsWantToReflect,
		IsEditedByUser,
		IsAlreadyConfirmed,
		IsNULL,
		IsDynamic
	}

	static {
		// The array index matches each constant's ordinal. Its strings are the names used to look
		// up the bit positions recorded for a file.
		AttributeInstanceFlagsEnum[] attributeInstanceFlags = AttributeInstanceFlagsEnum.values();
		attributeInstanceFlagsStrings = new String[attributeInstanceFlags.length];
		for (int i=0; i<attributeInstanceFlags.length; i++) {
			attributeInstanceFlagsStrings[i] = attributeInstanceFlags[i].toString().intern();
		}
		// This is global to the class, so mappings added for one file stay until
		// clearMappingsOfFlagsInFile is called.
		mapOfFlagsInFile = new HashMap<String, Integer>(100);
	}


	/**
	 * Compares the keys of two attributes to determine if they are the same attribute.
	 * If either attribute name is null, the comparison will be done using keys. If both are NOT null, and
	 * args indicate to use names, the comparison will be done using the names.
	 * @param compareWithNames Whether or not to try and compare using names. If true, the names will
	 *      be checked before keys.
	 * @param attribute1	The first Attribute that is to be compared.
	 * @param attribute2	The second Attribute that is to be compared.
	 * @return	True only if the two Attributes are the same.
	 */
	public static boolean compareAttributeKeys(boolean compareWithNames, Attribute attribute1, Attribute attribute2) {

		boolean areSame = false;

		String key1 = attribute1.getKey();
		String name1 = attribute1.getAlternateName() == null || !compareWithNames? key1 : attribute1.getAlternateName();

		String key2 = attribute2.getKey();
		String name2 = attribute2.getAlternateName() == null || !compareWithNames? key2 : attribute2.getAlternateName();

		// A name falls back to its key when there is no alternate name or names are not wanted.
		// The last two tests let an alternate name such as "Panel Height" match a key written as
		// "PANEL_HEIGHT". Only the name side is normalized; keys are compared as they are.
		if (key1.equals(key2) || name1.equals(name2) || name1.replace(' ', '_').toUpperCase().equals(key2) || key1.equals(name2.replace(' ', '_').toUpperCase())) {
			areSame = true;
		}

		return areSame;
	}

	/**
	 * From a catalog attribute, figures out if there is another catalog attribute with
	 * a matching name that has the same values. Even if the attribute name mapping is
	 * different between usages, this should match them.
	 * @param checkLowercaseDescription	Whether to match through the possible value descriptions
	 * 		when no direct value match is found.
	 * @param attributeKey1	The KEY attribute to check for the value.
	 * @param attributeKeyToCompare	The KEY attribute to check against for a match.
	 * @param map1	The type to check the possible values against.
	 * @param type2	The type whose possible values the value must match.
	 * @param value1	The value to look for.
	 * @return	The matching possible value of the first attribute, or null if none matches.
	 */
	public static String retrieveMatchingAttributeValueFromPossibles(boolean checkLowercaseDescription, String attributeKey1,
			String attributeKeyToCompare, TypeObject map1, TypeObject type2, String value1) {

		String newValue = null;

		// Check for a direct match
		Collection<PossibleValue> possibles1 = BasicCatalogOption.getAttributePossibleValuesForCatalogMap(attributeKey1, map1);
		for (PossibleValue possible1 : possibles1) {

			if (possible1.getValue().equals(value1)) {
				newValue = possible1.getValue();
				// A direct match disables the description pass, so a value found here is never
				// overridden.
				checkLowercaseDescription = false;
				break;
			}
		}

		// If not direct match, check by reference between possible values
		if (checkLowercaseDescription) {

			Collection<PossibleValue> possibles2 = BasicCatalogOption.getAttributePossibleValuesForCatalogMap(attributeKeyToCompare, type2);
			for (PossibleValue possible1 : possibles1) {
				for (PossibleValue possible2 : possibles2) {
					// The loops do not break, so if several description pairs match, the last one
					// found wins. Descriptions are compared case-sensitively.
					if (possible1.getDescription().equals(possible2.getDescription()) && possible2.getValue().equals(value1)) {
						newValue =  possible1.getValue();
					}
				}
			}
		}

		return newValue;
	}

	/**
	 * Evaluates a simple infix expression using an operator stack and an operand stack.
	 * Supported operators are '*', '/', '+', '-', '=' and the conditional '?' ':'. Parentheses and
	 * curly brackets group sub-expressions, and a name between two '%' characters is replaced by its
	 * value from the given map. Operators are evaluated from right to left; operands that are not
	 * numbers fall back to string handling.
	 *
	 *	@param expression	The string representation of the function to calculate.
	 *	@param attributeValues	The attribute values referenced by name in the expression.
	 *	@return	The result of the expression, or null if no value is left.
	 */
	public static String performFunction(String expression, HashMap<String, String> attributeValues){

		// Operators are applied right to left with no precedence. For example, "2-3+4" evaluates
		// 3+4=7.0 first, then 2-7.0, giving "-5.0". Numeric results are always formatted as
		// doubles, such as "7.0".
		Stack<Character> operatorStack = new Stack<Character>();
		Stack<String> operandStack = new Stack<String>();
		String substring = "";

		for (int i = 0; i< expression.length(); i++) {
			char c = expression.charAt(i);

			switch(c) {
			case '?':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '*':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '/':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '+':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '-':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '=':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case ':':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '(':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case ')':
				// After a nested group, its result was pushed as an operand, so it is taken back
				// as the starting value here.
				if(!operandStack.isEmpty() && substring.equals("")) {
					substring = operandStack.pop();
				}
				
				// this should take care of anything between the brackets
				processFunction(substring, operandStack, operatorStack, '(');
				
				// the result has been pushed as the next operand
				substring = "";
				break;
			case '%':
				// a closing '%' replaces the name with its attribute value
				if(!operatorStack.isEmpty() && operatorStack.peek().equals('%')) {
					// The looked-up value replaces the text built so far, so it acts like a
					// literal typed in place of "%name%"; a name with no value stays as that text.
					String value = attributeValues.get(substring);
					substring = (value != null) ? value : "%" + substring + "%";
					operatorStack.pop();
				} else {
					if (!substring.equals("")) {
						operandStack.push(substring);
					}

					operatorStack.push(c);
					substring = "";
				}
				break;
			case '{':
				if (!substring.equals("")) {
					operandStack.push(substring);
				}
				operatorStack.push(c);
				substring = "";
				break;
			case '}':
				if(!operandStack.isEmpty() && substring.equals("")) {
					substring = operandStack.pop();
				}
				
				// this should take care of anything between the curly brackets
				processFunction(substring, operandStack, operatorStack, '{');
				
				// the result has been pushed as the next operand
				substring = "";
				break;
			default:
				substring = substring + c;
				break;
			}
		}

		if (!substring.equals("")) {
			operandStack.push(substring);
		}
		
		// This evaluates whatever is left outside any brackets, taking the last operand as the
		// starting value.
		if (!operatorStack.isEmpty() && !operandStack.isEmpty()) {
			processFunction(operandStack.pop(), operandStack, operatorStack, '=');
		}
		
		if (operandStack.isEmpty()) {
			return null;
		} else {
			return operandStack.pop();
		}
	}
	
	/**
	 * currentValue is the right-hand operand, and each popped operand is the left. The loop stops
	 * at funcEnd, or when either stack runs out, and only then removes funcEnd. For example, with
	 * operands ["6","2"] plus currentValue "1" and operators ['-','/'], it computes 2/1=2.0, then
	 * 6-2.0=4.0.
	 */
	private static void processFunction(String currentValue, Stack<String> operandStack, Stack<Character> operatorStack, char funcEnd) {
		Character operator = ' ';
		String operand = "";
		
		while (!operatorStack.isEmpty() && !operandStack.isEmpty() && !operatorStack.peek().equals(funcEnd)) {

			operator = operatorStack.pop();
			operand = operandStack.pop();

			switch (operator) {
			case '?' :
				// Don't need to do anything here as ':' is always after '?'
				break;
			case ':' :
				if (operatorStack.isEmpty() || operandStack.isEmpty()) {
					break;
				}
				
				// For "a?b:c", this pops the '?' and the test "a". The result becomes "b" only
				// when the test is "true" (ignoring case); otherwise it stays "c".
				char conditional = operatorStack.pop();
				String test = operandStack.pop();
				switch(conditional) {
				case '?' :
					if (test.equalsIgnoreCase("true")) {
						currentValue = operand;
					}
				}
				break;
			case '=' :
				try {
					currentValue = ((Double.parseDouble(currentValue) == Double.parseDouble(operand)) ? "true" : "false");
				} catch (NumberFormatException nfe) {
					// assume string Value
					currentValue = ((currentValue.equals(operand)) ? "true" : "false");
				}
				break;
			case '*' :
				try {
					currentValue = (Double.parseDouble(currentValue) * Double.parseDouble(operand)) + "";
				} catch (NumberFormatException nfe) {
					// When either side is not a number, the text is rebuilt instead of computed.
					// For example, "a*3" yields "a*3", while '+' simply joins the two texts.
					currentValue = operand + "*" + currentValue;
				}
				break;
			case '+' :
				try {
					currentValue = (Double.parseDouble(currentValue) + Double.parseDouble(operand)) + "";
				} catch (NumberFormatException nfe) {
					currentValue = operand + currentValue;
				}
				break;
			case '-' :
				try {
					// The order matters here: the operand popped from the stack is the left side,
					// so "8-2" gives 6.0 and "8/2" gives 4.0.
					currentValue = (Double.parseDouble(operand) - Double.parseDouble(currentValue)) + "";
				} catch (NumberFormatException nfe) {
					currentValue = operand + "-" + currentValue;
				}
				break;
			case '/' :
				try {
					currentValue = (Double.parseDouble(operand) / Double.parseDouble(currentValue)) + "";
				} catch (NumberFormatException nfe) {
					currentValue = operand + "/" + currentValue;
				}
				break;
			} // switch operation
		} // while
		if(!operatorStack.isEmpty() && operatorStack.peek().equals(funcEnd)) {
			operatorStack.pop();
		}
		
		// it is possible that the expression was simply brackets around a value
		// so we have to check if we calculated anything before pushing this back onto he stack
		operandStack.push(currentValue.equals("")? operand : currentValue);
	}

	/**
	 *
	 * Checks if the new dimension value is within the Min and Max range of the current option for the
	 * given parametric dimension attribute. If it isn't, another option of the current type is looked
	 * for, and the changed dimension, indicator and priority attribute values are added to the collection.
	 *
	 * @param pi			The parametric entity we are validating.
	 * @param changedAttrs	The collection that the changed attribute values are added to.
	 * @param paraDimAttribute	The dimension attribute we are using for the range to check.
	 * @param changedDim		The new dimension value that we're going to check
	 * @param filterUnavailable	Boolean flag, true means that unavailable options are skipped.
	 * @param ids		The priority attribute ID's that may be changed.
	 * @param mappingKeys	The attributes that have to match the current option for another option to be used.
	 * @return	The collection of changed attribute values.
	 */
	public static Collection<ValuePair> validateParametricRange(ParametricInterface pi, Collection<ValuePair> changedAttrs,
			String paraDimAttribute, Float changedDim, boolean filterUnavailable, Collection<String> ids, String... mappingKeys) {

		if (paraDimAttribute == null) {
			throw new IllegalArgumentException("Attribute key is null.");
		}

		if (pi == null) {
			throw new IllegalArgumentException("Parametric entity is null.");
		}

		if (changedAttrs == null) {
			throw new IllegalArgumentException("Collection to be filled is null.");
		}

		// Only keys containing XDimension, YDimension or ZDimension are handled. Any other key
		// returns the collection unchanged.
		String pivot = "";
		if (paraDimAttribute.contains("XDimension")) {
			pivot = "X";
		} else if (paraDimAttribute.contains("YDimension")) {
			pivot = "Y";
		} else if (paraDimAttribute.contains("ZDimension")) {
			pivot = "Z";
		} else {
			return changedAttrs;
		}

		OptionObject basicOption = pi.getCurrentOption();
		changedDim = pi.convertParametricMultiple(changedDim, basicOption.getAttributeValueAsFloat("Para_"+ pivot + "Multiple"));

		// if out of range, we have to find compatible values according to height and width and such first.
		OptionObject match = basicOption;

		boolean found = false;
		// The current option counts as out of range when it is unavailable, whatever
		// filterUnavailable says. Options in the loop are checked with filterUnavailable.
		if (!checkParametricRange(changedDim, match, true, pivot)) {

			// Both trackers start from the current option. nextOption ends up holding the lowest
			// minimum and prevOption the highest maximum among available options that did not fit.
			// With <= and >=, later ties replace earlier ones.
			OptionObject prevOption = basicOption;
			OptionObject nextOption = basicOption;
			float dimMin = (nextOption).getAttributeValueAsFloat("Para_"+pivot+"Dimension_Min");
			float dimMax = (prevOption).getAttributeValueAsFloat("Para_"+pivot+"Dimension_Max");
			Iterator<?> options = pi.getCurrentType().getPossibleOptionVector().iterator();
			while (options.hasNext()) {

				// the last option looked at is kept when none of them is in range
				match = (OptionObject) options.next();

				if (!match.isAvailable() && filterUnavailable) {
					continue;
				}

				if (!optionsAttributesMatch(match, pi.getCurrentOption(), mappingKeys)) {
					continue;
				}

				if (checkParametricRange(changedDim, match, filterUnavailable, pivot)) {

					found = true;
					break;
				}

				// If its outside the range and still available, its a potential min or max
				if (match.isAvailable()) {

					float currMin = match.getAttributeValueAsFloat("Para_"+pivot+"Dimension_Min");
					if (currMin <= dimMin) {

						nextOption = match;
						dimMin = currMin;
					}

					float currMax = match.getAttributeValueAsFloat("Para_"+pivot+"Dimension_Max");
					if (currMax >= dimMax) {

						prevOption = match;
						dimMax = currMax;
					}
				}
			} // while loop

			// match here is the last option the loop reached, including skipped ones. Clamping
			// therefore happens only when that option is available. A value that lies between the
			// limits but in no option's range keeps that last option.
			if (!found && match.isAvailable()) {

				// For example, with ranges 10–20 and 20–30, a value of 5 becomes 10 using the
				// 10–20 option, and a value of 35 becomes 30 using the 20–30 option.
				if (changedDim <= dimMin) {

					// below every range: use the option with the lowest minimum and clamp to it
					match = nextOption;
					changedDim = dimMin;
				} else if (changedDim >= dimMax) {

					match = prevOption;
					changedDim = dimMax;
				}
			}

			if (!match.getAttributeValueAsString("Para_"+pivot+"Dimension_Indicator").
					equals(pi.getAttributeValueAsString("Para_"+pivot+"Dimension_Indicator"))) {

				changedAttrs.add(new ValuePair("Para_"+pivot+"Dimension_Indicator",
						match.getAttributeValueAsString("Para_"+pivot+"Dimension_Indicator")));
			}

			// copy the requested priority attributes that differ on the matched option
			for (Priority metricPriority : pi.getCurrentType().getPriorityList()) {
				// Only priority attributes listed in ids are copied, and only when their value on
				// the matched option differs from the entity's value.
				if (!ids.contains(metricPriority.getAttributeID())) {
					continue;
				}

				if (!match.getAttributeValueAsString(metricPriority.getAttributeID()).
						equals(pi.getAttributeValueAsString(metricPriority.getAttributeID()))) {

					changedAttrs.add(new ValuePair(metricPriority.getAttributeID(),
							match.getAttributeValueAsString(metricPriority.getAttributeID())));
				}
			}
		} // if out of range

		// record the dimension if it changed
		if (!(changedDim + "").equals(pi.getAttributeValueAsString("Para_"+pivot+"Dimension"))) {

			// The comparison is textual against the Float's string form, such as "24.0". A stored
			// value formatted differently, like "24", is reported as changed.
			changedAttrs.add(new ValuePair("Para_"+pivot+"Dimension", changedDim + ""));
		}

		return changedAttrs;
	}

	/**
	 * Checks if the given value is within the Min and Max range of the given dimension in the given option.
	 * If checkAvailable is true, an unavailable option is never in range.
	 * @param checkValue	The value to be checked.
	 * @param basicOption	The catalog option to use.
	 * @param checkAvailable	Whether unavailable options fail the check.
	 * @param pivot	Whether the Attribute to check is a length, width, or heigh (horizontal, bay, or vertical)
	 * @return	True if the value is within the range.
	 */
	public static boolean checkParametricRange(float checkValue, OptionObject basicOption,
			boolean checkAvailable, String pivot) {

		if (!basicOption.isAvailable() && checkAvailable) {

			return false;
		}

		float dimMin = basicOption.getAttributeValueAsFloat("Para_"+pivot+"Dimension_Min");
		float dimMax = basicOption.getAttributeValueAsFloat("Para_"+pivot+"Dimension_Max");
		// A zero-width range accepts only its exact value. This test is needed because the general
		// test below excludes the minimum.
		if (dimMin == dimMax && dimMin == checkValue) {

			return true;
		}

		// The range is open at the minimum and closed at the maximum. With min 10 and max 20, 10
		// fails, while 15 and 20 pass.
		if (checkValue <= dimMin || checkValue > dimMax) {

			return false;
		}

		return true;
	}

	/**
	 * Compares the attributes passed in to see if the values are the same for the given types.
	 * @param type1	The first Option to check the values for.
	 * @param type2 The second Option that the attribute must match the value of.
	 * @param args	The attribute keys to compare for.
	 * @return	True if both options have all the attributes with equal values, ignoring case.
	 */
	public static boolean optionsAttributesMatch(OptionObject type1, OptionObject type2, String... args) {

		boolean match = true;

		// With no keys this returns true. A key missing from either option fails the match. Every
		// key is checked; there is no early exit.
		for (String attr : args) {

			if (!type1.containsAttributeKey(attr) || !type2.containsAttributeKey(attr) ||
					!type1.getAttributeValueAsString(attr).equalsIgnoreCase(type2.getAttributeValueAsString(attr))) {

				match = false;
			}
		}

		return match;
	}

	/**
	 * Looks for the attribute value on one entity and tries to assign it to another.
	 * This does not delete the older value.
	 * @param oldEntity	Entity to get the attribute value from.
	 * @param newEntity	New entity that the attribute will be migrated to.
	 * @param attributeKey	The key of the attribute to migrate.
	 * @return True if the value was found and assigned, otherwise false.
	 */
	public static boolean migrateAttribute(EntityObject oldEntity, EntityObject newEntity, String attributeKey)
	throws IllegalArgumentException {

		boolean nameSet = false;

		if (oldEntity == null) {

			throw new IllegalArgumentException("Cannot migrate attribute from a null entity");
		}

		if (newEntity == null) {

			throw new IllegalArgumentException("Cannot migrate attribute to a null entity");
		}

		// The key must be a loaded attribute proxy, even when the old entity lacks the attribute.
		if (Solution.attributeProxyByName(attributeKey) == null) {

			throw new IllegalArgumentException("Attribute with key \"" + attributeKey + "\" " +
					"must exist in loaded attribute proxies");
		}

		Attribute attribute = oldEntity.getAttributeObject(attributeKey);
		// This returns true whenever the old entity has the attribute object, whatever
		// applyChangesForAttribute does with the value.
		if (attribute != null) {

			nameSet = true;
			newEntity.applyChangesForAttribute(attributeKey, attribute.getValueAsString());
		}

		return nameSet;
	}

	/**
	 * Does a check on the given entities to see if they have the same value for the given attributes.
	 * The first attribute value found is used for the comparison.
	 * @param entities	Array of entities to check. An entity is included in the list for each of its
	 * 		attribute values that does not contain the first value.
	 * @param attributeKeys	Varargs, any number of attribute keys to compare for
	 * @return	The entities that do not match.
	 */
	public static Collection<EntityObject> collectEntitiesThatDoNotMatch(EntityObject[] entities, String... attributeKeys) {

		return collectEntitiesThatDoNotMatch(entities, EntityObject.class, attributeKeys);
	}

	/**
	 * Does a check on the given entities to see if they have the same value for the given attributes.
	 * The first attribute value found is used for the comparison.
	 * @param entities	Array of entities to check. An entity is included in the list for each of its
	 * 		attribute values that does not contain the first value.
	 * @param type	The type of enitity that is being used to compare.
	 * @param attributeKeys	Varargs, any number of attribute keys to compare for
	 * @return	The entities that do not match.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<EntityObject> collectEntitiesThatDoNotMatch(EntityObject[] entities,
			Class<? extends EntityObject> type, String... attributeKeys) {

		Collection<EntityObject> notMatching = new Vector<EntityObject>();
		// There is one reference value for the whole call, not one per key or per entity. It is
		// the first non-null attribute value met in traversal order.
		String previousValue = null;

		// With no keys nothing is collected, so matchesAttribute returns true.
		if (attributeKeys.length <= 0) {

			return notMatching;
		}

		for (EntityObject entity : entities) {

			Iterator<? extends EntityObject> iterator = entity.getBreadthFirstEnumerationIterator(type);

			while (iterator.hasNext()) {

				EntityObject next = (iterator.next());

				// Every node the iterator yields must be a TypeableEntity, or this cast throws
				// ClassCastException.
				OptionObject currentOption = ((TypeableEntity) next).getCurrentOption();
				if (currentOption != null) {

					Attribute[] attrs = new Attribute[attributeKeys.length];
					for (int i=0; i<attributeKeys.length; i++) {

						attrs[i] = currentOption.getAttributeObject(attributeKeys[i]);
					}

					for (Attribute attr : attrs) {

						if (attr == null) {

							continue;
						}

						if (previousValue == null) {
							previousValue = attr.getValueAsString();
						} else if (!attr.getValueAsString().contains(previousValue)) {
							notMatching.add(next);
						}
					} // matches
				} // currentOption != null
			} // iterator
		} // entity
		return notMatching;
	}

	/**
	 * Checks whether the attributes on the given entities match.
	 * @param entities	The entities to collect.
	 * @param attributeKeys	Varargs, any number of attribute keys to compare for
	 * @return	True if no entity has a differing value.
	 */
	public static boolean matchesAttribute(EntityObject[] entities, String... attributeKeys) {

		return collectEntitiesThatDoNotMatch(entities, attributeKeys).size() == 0;
	}

	/**
	 * Checks whether the attributes on the entities of the given type match.
	 * @param entities	The entities to collect.
	 * @param type	The type of object to compare attributes on
	 * @param attributeKeys	Varargs, any number of attribute keys to compare for
	 * @return	True if no entity has a differing value.
	 */
	public static boolean matchesAttribute(EntityObject[] entities, Class<? extends EntityObject> type,
			String... attributeKeys) {

		return collectEntitiesThatDoNotMatch(entities, type, attributeKeys).size() == 0;
	}
	
	/**
	 * Records the bit index a file uses for a flag name. Flags read before a name is mapped fall
	 * back to their defaults.
	 */
	public static void addMappingOfFlagsInFile(String name, int enumIndex) {
		mapOfFlagsInFile.put(name.intern(), enumIndex);
	}
	
	public static void clearMappingsOfFlagsInFile() {
		mapOfFlagsInFile.clear();
	}
	
	/**
	 * The Inherited slot is left false here; isAttributeInherited reads it separately. Unset or
	 * unmapped flags default to false.
	 */
	public static boolean[] getCurrentlyWrittenAttributeInstanceFlags(Node element, Integer flags) {
		boolean[] ret = new boolean[AttributeInstanceFlagsEnum.values().length];
		// if flags != null, the new loading format is used
		if (flags != null) {
			ret[AttributeInstanceFlagsEnum.LikeToInherit.ordinal()] = flagToBooleanValue(flags,
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.LikeToInherit.ordinal()], false);
			ret[AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()] = flagToBooleanValue(flags, 
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()], false);
			ret[AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()] = flagToBooleanValue(flags, 
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()], false);
			ret[AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()] = flagToBooleanValue(flags, 
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()], false);
			ret[AttributeInstanceFlagsEnum.IsNULL.ordinal()] = flagToBooleanValue(flags,
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.IsNULL.ordinal()], false);
			ret[AttributeInstanceFlagsEnum.IsDynamic.ordinal()] = flagToBooleanValue(flags,
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.IsDynamic.ordinal()], false);
		} else {
			ret[AttributeInstanceFlagsEnum.LikeToInherit.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("likeToInherit", element, false);
			ret[AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("wantToReflect", element, false);
			// In the older format, either of two element names sets the edited-by-user flag.
			ret[AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("isEditedByUser", element, false) ||
			XmlFileUtilities.getBooleanValueFromXML("isEditedByPropertyEditor", element, false);
			ret[AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("isAlreadyConfirmed", element, false);
			ret[AttributeInstanceFlagsEnum.IsNULL.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("isNULL", element, false);
			ret[AttributeInstanceFlagsEnum.IsDynamic.ordinal()] = XmlFileUtilities.getBooleanValueFromXML("isDynamic", element, false);
		}
		return ret;
	}
	
	public final static boolean isAttributeInherited(Node element, Integer flags) {
		if (flags != null) {
			return flagToBooleanValue(flags, 
					attributeInstanceFlagsStrings[AttributeInstanceFlagsEnum.Inherited.ordinal()], false);
		}
		// Boolean.valueOf gives true only for "true" ignoring case. Null or any other text gives
		// false.
		return Boolean.valueOf(XmlFileUtilities.getChildElementValue("inherited", element));
	}
	
	public final static boolean flagToBooleanValue(Integer flags, String enumName, boolean defVal) {
		Integer i = mapOfFlagsInFile.get(enumName);
		if (i==null) return defVal;
		// The bit index comes from the file's mapping, not from the ordinal. For example, flags 10
		// with IsEditedByUser mapped to 3 gives true. Java shifts an int by the index modulo 32,
		// so indices should stay within 0–31.
		return (flags.intValue() & (1 << i.intValue())) != 0;
	}
	
	/**
	 * 
	 * @param element
	 * @return null if there is no 'flags' element, new Integer(value) otherwise. Throws NumberFormatException if the String value stored under 'flags' can not be converted to int value
	 */
	public static Integer getAttributeInstanceFlagsIfPresent(Node element) throws NumberFormatException {
		// A null return marks the older per-element format. Text that is not an integer throws
		// NumberFormatException.
		String str = XmlFileUtilities.getChildElementValue("flags", element);
		Integer flags;

		if (str == null)
			flags = null;

		else
			flags = new Integer(str);
		return flags;
	}
	
	public static int gatherAttributeInstanceFlagsToWrite(XMLWriter xml, Attribute att, boolean inherited) throws IOException {
		// Bits follow the ordinals, so inherited plus edited by user gives 1 + 8 = 9.
		int val = 0;
		if (inherited) val |= 1<< AttributeInstanceFlagsEnum.Inherited.ordinal();
		if (att.isLikeToInherit()) val |= 1<< AttributeInstanceFlagsEnum.LikeToInherit.ordinal();
		if (att.isWantToReflect()) val |= 1<< AttributeInstanceFlagsEnum.IsWantToReflect.ordinal();
		if (att.isEditedByUser()) val |= 1<< AttributeInstanceFlagsEnum.IsEditedByUser.ordinal();
		if (att.isAlreadyConfirmed()) val |= 1<< AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal();
		if (att.isNULL()) val |= 1<< AttributeInstanceFlagsEnum.IsNULL.ordinal();
		// Besides setting the bit, this writes a catalogType element through xml, so when it is
		// called affects the output.
		if (att.getAttributeProxy().isDynamic()) {
			val |= 1<< AttributeInstanceFlagsEnum.IsDynamic.ordinal();
			xml.writeTextElement("catalogType", att.getAttributeProxy().getDynamicType());
		}
		return val;
	}

}
