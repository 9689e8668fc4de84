/*
 * Checks whether the options of a type can be told apart by their indicator attributes and reports
 * the types that cannot. getOptionIndicators turns each possible option into an OptionIndicatorSet
 * holding the values of the type's priorities plus any other attribute flagged as an indicator.
 * testType compares those sets pairwise in two ways and checks that every indicator is a priority,
 * writing text into the caller's buffers only when the type fails. testAllTypes runs testType over
 * every world type and lists the failing ones in a TypeReportPanel, which calls testType again
 * when a type is selected.
 */
package net.lanmerex.icelib.ui.dataEditor.indicators;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class OptionIndicatorReporter {

	static TypeReportPanel typeReportPanel;

	/**
	 * Appends one set per possible option to the caller's vector without clearing it, so passing a
	 * vector that already has sets mixes them with the new ones.
	 */
	public static void getOptionIndicators(TypeObject type,
			Vector<OptionIndicatorSet> options) {
		Priority[] typePriorities = type.getPriorityList();
		// A missing priority list is treated as empty, so only non-priority indicators are
		// collected.
		if (typePriorities == null)
			typePriorities = new Priority[0];
		for (OptionObject option : type.getPossibleOptionVector()) {
			HashMap attrList = option.getAttributeList();
			OptionIndicatorSet optionSet = new OptionIndicatorSet(option, typePriorities);
			for (Priority priority : typePriorities) {
				String priorityID = priority.getAttributeID();
				Attribute attr = (Attribute) attrList.get(priorityID);
				// Every priority gets an entry; a priority the option lacks is stored as the
				// string "null", so two options both lacking it compare equal on that key.
				optionSet.valuepairs.put(priorityID, attr == null? "null" : attr.getValueAsString());
			}

			// Indicator attributes not covered by a priority are added under their key, so
			// priority entries written above are never overwritten here.
			for (Attribute attr : (Collection<Attribute>) attrList.values()) {
				if (attr.isIndicator()) {
					if (!existsInArray(typePriorities, attr.getKey())) {
						optionSet.valuepairs.put(attr.getKey(), attr.getValueAsString());
					}
				}
			}
			options.add(optionSet);
		}
	}

	/**
	 * Prints each set through its toString between two separator lines on standard output.
	 */
	public static void showTable(Vector<OptionIndicatorSet> options) {
		System.out.println("------------------------------");
		for (OptionIndicatorSet option : options) {
			System.out.println(option);
		}
		System.out.println("------------------------------");
	}

	/**
	 * Linear scan comparing attribute IDs with equals; an empty array returns false, and every
	 * element must be non-null.
	 */
	public static <T extends Priority> boolean existsInArray(T[] hp, String priorityID) {
		boolean isPriority = false;
		for (int i = 0; i < hp.length; i++) {
			if (hp[i].getAttributeID().equals(priorityID)) {
				isPriority = true;
				break;
			}
		}
		return isPriority;
	}

	public static void testAllTypes() {
		PrintStream out = System.out;

		// init builds and shows the frame at once, so failing types appear in its list as the loop
		// below adds them.
		TypeReportPanel reportPanel = new TypeReportPanel();
		reportPanel.init();

		// Only TypeObject values of the world type map are tested; the buffers filled here are
		// dropped, since the panel recomputes them when a type is selected.
		for (Object o : Solution.getWorldTypes().values()) {
			if (!(o instanceof TypeObject))
				continue;

			TypeObject type = (TypeObject) o;
			StringBuffer typePriorities = new StringBuffer();
			StringBuffer optionSets = new StringBuffer();
			StringBuffer reason = new StringBuffer();
			Vector<OptionIndicatorSet> options = new Vector<OptionIndicatorSet>();

			boolean typeValid = OptionIndicatorReporter.testType(typePriorities, optionSets, reason, options, type);
			if (!typeValid) {
				reportPanel.addType(type);
			}
		}
		reportPanel.setVisible(true);
	}

	/**
	 * Tests if option indicators are valid. This will determine:
	 * 		List if priority options have distinct values.
	 * 		List if option indicators are distinct
	 * 		List if indicators do not loaded dynamically and are not part of the priority list (e.g. not specified)
	 *
	 * @param typePriorities receives the type's priorities and the check results
	 * @param optionSets receives one line per option indicator set
	 * @param reason receives the details of each failed check
	 * @param options receives the option indicator sets of the type
	 * @param type the type to test
	 * @return true if the type's options can be told apart
	 */
	public static boolean testType(StringBuffer typePriorities,
			StringBuffer optionSets,
			StringBuffer reason,
			Vector<OptionIndicatorSet> options,
			TypeObject type) {
		boolean typeValid = true;
		// Fills the caller's options vector first, because all three checks below read it.
		OptionIndicatorReporter.getOptionIndicators(type, options);

		Priority typePriorityList[] = type.getPriorityList();
		if (typePriorityList == null) {
			typePriorityList = new Priority[0];
		}
		// A type with zero or one option is always valid and leaves the text buffers untouched,
		// although the options vector is still filled.
		boolean hasMultipleOptions = type.getPossibleOptionVector().size() > 1;

		if (hasMultipleOptions) {
			// Check to make sure each options set of indicator values are valid.
			// list parameters where the values are the same for two distinct options
			//
			// Priority list can be empty if the type relies on the indicators
			// to generate the priority list
			boolean typeLoadsPrioritiesOnTheFly = typePriorityList.length == 0;

			Vector<String> allOptionsAreDistinctWithPrioritiesReason   = new Vector<String>();
			boolean allOptionsAreDistinctWithPriorities   = areAllOptionsAccessibleByPriority(options, allOptionsAreDistinctWithPrioritiesReason);
			Vector<String> allOptionsAreDistinctWithIndicatorsReason   = new Vector<String>();
			boolean allOptionsAreDistinctWithIndicators   = areAllOptionsAccessibleByIndicators(options, allOptionsAreDistinctWithIndicatorsReason);
			Vector<String> allIndicatorsInPriorityListReason   = new Vector<String>();
			boolean allIndicatorsInPriorityList           = areAllIndicatorsInPriorityList(options, typePriorityList, allIndicatorsInPriorityListReason);

			// Because && binds tighter than ||, this reads distinctByPriorities ||
			// (distinctByIndicators && noPriorityList). Example: with no priority list every
			// option's priority string is empty and equal, so the first check fails and the type
			// passes only if the full indicator strings differ. allIndicatorsInPriorityList is
			// reported but never affects validity.
			boolean isValidType = (allOptionsAreDistinctWithPriorities ||
					allOptionsAreDistinctWithIndicators &&
					typeLoadsPrioritiesOnTheFly);

			if (!isValidType) {
				typeValid = false;
				// The header lists priority IDs separated by commas, e.g. priorities a and b give
				// "priorities (2): a, b".
				typePriorities.append("[Type: " + type.getId() + ",]   priorities (" + (typePriorityList.length) + "):");
				for (int i=0; i<typePriorityList.length; i++) {
					Priority priority = typePriorityList[i];
					typePriorities.append(" " + priority.getAttributeID());
					if  (i < typePriorityList.length - 1) {
						typePriorities.append(",");
					}
				}
				typePriorities.append("\n");
				typePriorities.append("    valid: " + isValidType + "\n");
				typePriorities.append("    typeLoadsPrioritiesOnTheFly: " + typeLoadsPrioritiesOnTheFly + "\n");
				typePriorities.append("    allOptionsAreDistinctWithPriorities: " + allOptionsAreDistinctWithPriorities + "\n");
				typePriorities.append("    allOptionsAreDistinctWithIndicators: " + allOptionsAreDistinctWithIndicators + "\n");
				typePriorities.append("    allIndicatorsInPriorityList: " + allIndicatorsInPriorityList + "\n");
				// Option-set lines are written only for failing types, one indented line per set.
				for (OptionIndicatorSet optionSet : options)
					optionSets.append( "    " + optionSet.toString() + "\n");
				// Reasons from all three checks are appended in check order; a check that passed
				// contributes nothing because its list is empty.
				for (String redundent : allOptionsAreDistinctWithPrioritiesReason)
					reason.append(redundent);
				for (String redundent : allOptionsAreDistinctWithIndicatorsReason)
					reason.append(redundent);
				for (String notPriority : allIndicatorsInPriorityListReason)
					reason.append(notPriority);
			}
		}
		
		return typeValid;
	}

	/**
	 * Flags every key of every set that is not a type priority; with an empty priority list every
	 * key is flagged. Priority keys always pass, since getOptionIndicators stores them from this
	 * same list.
	 */
	private static boolean areAllIndicatorsInPriorityList
		(Vector<OptionIndicatorSet> optionSet,
		 Priority[] typePriorityList,
		 Vector redundentNotPriority) {
		boolean indicatorsAreInPriorities = true;

		for (OptionIndicatorSet option : optionSet) {
			for (String indicator : option.valuepairs.keySet()) {
				// indicator missing from the type's priority list
				if (!existsInArray(typePriorityList, indicator)) {
					indicatorsAreInPriorities = false;
					redundentNotPriority.add("-    [Option: " + option.option.getId() +
							"] Has indicator which is not in priority table.\n" +
							"-            [Attr: " + indicator + "=" + option.valuepairs.get(indicator) + "]\n");
				}
			}
		}

		return indicatorsAreInPriorities;
	}

	/**
	 * Compares the priority-only strings of every pair of options, told apart by identity. Each
	 * matching pair is found twice, once in each order, and each find adds two lines, so one clash
	 * yields four lines. The work grows with the square of the option count.
	 */
	private static boolean areAllOptionsAccessibleByPriority(Vector<OptionIndicatorSet> optionSet, Vector redundentPriorities) {
		boolean optionsAreDistinct = true;

		for (OptionIndicatorSet option1 : optionSet) {
			for (OptionIndicatorSet option2 : optionSet) {
				String option1Priorities = option1.getOrderedPriorityList();
				String option2Priorities = option2.getOrderedPriorityList();

				if (option1.option != option2.option
						&& option1Priorities.equals(option2Priorities)) {
					redundentPriorities.add("-    [Option: " + option1.option.getId() +
							"] is not distinct from [Option: " + option2.option.getId() + "]\n");
					redundentPriorities.add("-            Indicators: " + option1Priorities + "\n");
					optionsAreDistinct = false;
				}
			}
		}
		return optionsAreDistinct;
	}

	/**
	 * Same pairwise check as areAllOptionsAccessibleByPriority but on getOrderedList, which adds
	 * the non-priority indicators, so options equal on priorities can still differ here.
	 */
	private static boolean areAllOptionsAccessibleByIndicators(Vector<OptionIndicatorSet> optionSet, Vector redundentIndicators) {
		boolean optionsAreDistinct = true;

		for (OptionIndicatorSet option1 : optionSet) {
			for (OptionIndicatorSet option2 : optionSet) {
				String option1Priorities = option1.getOrderedList();
				String option2Priorities = option2.getOrderedList();

				if (option1.option != option2.option
						&& option1Priorities.equals(option2Priorities)) {
					redundentIndicators.add("-    [Option: " + option1.option.getId() +
							"] is not distinct from [Option: " + option2.option.getId() + "]\n");
					redundentIndicators.add("-            Indicators: " + option1Priorities + "\n");
					optionsAreDistinct = false;
				}
			}
		}
		return optionsAreDistinct;
	}
}
