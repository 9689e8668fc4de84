/*
 * Turns two typed-in text mappings, source type to target type and source option to target option,
 * into a script that rebuilds each target type's possible_options rows and trigger rows.
 * printMapPossibleOptionsQueries reads both maps from dialogs and parses each "a --> b" line into
 * an object pair. It puts a block of option mappings whose possible types are missing from the
 * type map ahead of the queries, then hands the text to the query logger. For each type pair,
 * getMapPossibleOptionsLines merges the source type's ordered options with the target's into
 * numbered MapLine rows. Each row renders its comment, insert and trigger queries.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;

public class PossibleOptionMapper {
	/**
	 * Prefix that marks a line of the generated script as a comment.
	 */
	private static final String LINE_COMMENT = "#";

	public static void printMapPossibleOptionsQueries() {
		String initialTypeMapText = "(place type map here)";
		String initialOptionMapText = "(place option map here)";

		String typeMapText = TextAreaDialog.getText("Type Map",
				initialTypeMapText);
		String optionMapText = TextAreaDialog.getText("Option Map",
				initialOptionMapText);

		Collection<Pair<TypeObject, TypeObject>> typeMap = convertToTypeMap(typeMapText);
		Collection<Pair<OptionObject, OptionObject>> optionMap = convertToOptionMap(optionMapText);
		String queries = getMapPossibleOptionsQueries(typeMap, optionMap);

		// The missed-types block is built from the same parsed maps and is placed before the
		// queries in the logged output.
		String missedTypes = getMissedTypesComments(typeMap, optionMap);
		String output = missedTypes + "\n" + queries;

		QueryLogger.getInstance().logMaster(output);
	}

	private static String getMissedTypesComments(
			Collection<Pair<TypeObject, TypeObject>> typeMap,
			Collection<Pair<OptionObject, OptionObject>> optionMap) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("#-------------------- Missed Types ---------------------\n");
		Map<TypeObject, Collection<Pair<OptionObject, OptionObject>>> missedTypesMap = getMissedTypesMap(
				typeMap, optionMap);
		for (TypeObject type : missedTypesMap.keySet()) {
			buffer.append("# " + type + "\n");
			for (Pair<OptionObject, OptionObject> pair : missedTypesMap
					.get(type)) {
				buffer.append("#   " + pair.first + "   -->   " + pair.second
						+ "\n");
			}
		}
		buffer.append("#------------------------------------------------------\n");

		return buffer.toString();
	}

	/**
	 * An option pair is filed under each type its source option can belong to that is not the
	 * first element of any type pair. For example, option A is possible for T1 and T2, and the
	 * type map holds only T1 --> U1, so T2 maps to [A --> A']. Being a HashMap, the key order in
	 * the output is unspecified.
	 */
	private static Map<TypeObject, Collection<Pair<OptionObject, OptionObject>>> getMissedTypesMap(
			Collection<Pair<TypeObject, TypeObject>> typeMap,
			Collection<Pair<OptionObject, OptionObject>> optionMap) {
		Map<TypeObject, Collection<Pair<OptionObject, OptionObject>>> map = new HashMap<TypeObject, Collection<Pair<OptionObject, OptionObject>>>();

		for (Pair<OptionObject, OptionObject> pair : optionMap) {
			for (TypeObject type : pair.first.getAllPossibleTypesForOption()) {
				boolean foundType = false;
				for (Pair<TypeObject, TypeObject> typePair : typeMap) {
					// Identity comparison, so a type counts as mapped only if it is the same
					// object returned by the lookup.
					if (typePair.first == type) {
						foundType = true;
						break;
					}
				}
				if (!foundType) {
					Collection<Pair<OptionObject, OptionObject>> pairs = map
							.get(type);
					if (pairs == null) {
						pairs = new Vector<Pair<OptionObject, OptionObject>>();
						map.put(type, pairs);
					}
					pairs.add(pair);
				}
			}
		}

		return map;
	}

	public static Collection<Pair<TypeObject, TypeObject>> convertToTypeMap(
			String mapString) {
		Collection<Pair<TypeObject, TypeObject>> result = new Vector<Pair<TypeObject, TypeObject>>();
		// A line must contain exactly one "-->". Otherwise, blank lines included, it is reported
		// on stderr and skipped.
		String[] lines = mapString.split("\n");
		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			String line = lines[lineIndex];
			String[] parts = line.split("-->");
			if (parts.length == 2) {
				String id1 = parts[0].trim();
				String id2 = parts[1].trim();
				TypeObject object1 = Solution.typeObjectByName(id1);
				TypeObject object2 = Solution.typeObjectByName(id2);
				result.add(new Pair<TypeObject, TypeObject>(object1, object2));
			} else {
				System.err.println("ERROR: Incorect mapping: " + line);
			}
		}

		return result;
	}

	public static Collection<Pair<OptionObject, OptionObject>> convertToOptionMap(
			String mapString) {
		Collection<Pair<OptionObject, OptionObject>> result = new Vector<Pair<OptionObject, OptionObject>>();
		// Same parsing rules as convertToTypeMap, but names are resolved as options.
		String[] lines = mapString.split("\n");
		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			String line = lines[lineIndex];
			String[] parts = line.split("-->");
			if (parts.length == 2) {
				String id1 = parts[0].trim();
				String id2 = parts[1].trim();
				OptionObject object1 = Solution.optionObjectByName(id1);
				OptionObject object2 = Solution.optionObjectByName(id2);
				result.add(new Pair<OptionObject, OptionObject>(object1, object2));
			} else {
				System.err.println("ERROR: Incorect mapping: " + line);
			}
		}

		return result;
	}

	public static String getMapPossibleOptionsQueries(
			Collection<Pair<TypeObject, TypeObject>> typeMap,
			Collection<Pair<OptionObject, OptionObject>> optionMap) {
		StringBuffer buffer = new StringBuffer();

		// Each type pair yields one independent section, appended in type map order.
		for (Pair<TypeObject, TypeObject> types : typeMap) {
			String queries = getMapPossibleOptionsQueries(types.first,
					types.second, optionMap);
			buffer.append(queries);
		}

		return buffer.toString();
	}

	/**
	 * The same lines collection is walked three times, so the comment table, the inserts and the
	 * trigger queries all share one index per row. Source ids are padded to 40 characters so the
	 * arrows line up.
	 */
	public static String getMapPossibleOptionsQueries(TypeObject type1,
			TypeObject type2, Collection<Pair<OptionObject, OptionObject>> map) {
		int columnWidth = 40;
		StringBuffer buffer = new StringBuffer();

		buffer.append(LINE_COMMENT + "------------------------------------ "
				+ type2.getId() + " --------------------------\n");
		Collection<MapLine> lines = getMapPossibleOptionsLines(type1, type2,
				map);
		buffer.append(LINE_COMMENT + "-------"
				+ StringUtilities.padEnd(type1.getId(), columnWidth, ' ')
				+ "-->   " + type2.getId() + "\n");
		buffer.append("\n");
		for (MapLine line : lines) {
			buffer.append(line.getMapComment(columnWidth));
		}
		buffer.append("\n");
		buffer.append(LINE_COMMENT + "----------- Possible Options for: "
				+ type2.getId() + " -----------\n");
		// Deleting the target type's rows before the inserts lets the script be run again to
		// replace them, not duplicate them.
		buffer.append("delete from possible_options where type_id = '"
				+ type2.getId() + "';\n");
		buffer.append("\n");
		for (MapLine line : lines) {
			buffer.append(line.getPossibleOptionsQueries());
		}
		buffer.append("\n");
		buffer.append(LINE_COMMENT + "----------- Triggers for: "
				+ type2.getId() + " -----------\n");
		for (MapLine line : lines) {
			buffer.append(line.getTriggerQueries());
		}

		buffer.append(LINE_COMMENT
				+ "---------------------------------------------------------------------------------------\n");

		return buffer.toString();
	}

	/**
	 * Builds the ordered map lines for type1 to type2. Unmapped type2 options
	 * that come before a mapped option are placed ahead of it; the remaining
	 * unmapped type2 options are appended at the end.
	 */
	public static Collection<MapLine> getMapPossibleOptionsLines(
			TypeObject type1, TypeObject type2,
			Collection<Pair<OptionObject, OptionObject>> map) {
		Collection<MapLine> lines = new Vector<MapLine>();
		Collection<OptionObject> options1 = type1.getPossibleOptionVector();
		Vector<OptionObject> options2 = type2.getPossibleOptionVector();
		Collection<Pair<OptionObject, OptionObject>> type1Map = new Vector<Pair<OptionObject, OptionObject>>();
		// Only pairs whose source option belongs to type1 are kept. A target option mapped only
		// from some other type's option therefore still counts as unmapped here.
		for (Pair<OptionObject, OptionObject> pair : map) {
			for (OptionObject option1 : options1) {
				if (pair.first == option1) {
					type1Map.add(pair);
					break;
				}
			}
		}
		Collection<OptionObject> options2NotInMap = findOptions2NotInMap(
				options2, type1Map);

		// Counts every emitted row in order, so indices stay consecutive across unmapped, mapped
		// and trailing rows and become the ordering value in the inserts.
		int levelCount = 0;
		for (OptionObject option1 : options1) {
			Collection<OptionObject> options = getMappedOptions(option1, map);

			// A source option with no target still gets a row and uses up an index. It shows in
			// the comment table but produces no insert, so the inserted indices can skip numbers.
			if (options.isEmpty()) {
				lines.add(new MapLine(levelCount++, type1, option1, type2, null));
			} else {
				for (OptionObject option2 : options) {

					// Example: options2 = [X, Y, Z], map A --> Z, options1 = [A]. X and Y are
					// unmapped, both lie above Z, and so the rows become 0 null-->X, 1 null-->Y, 2
					// A-->Z.
					Collection<OptionObject> newObjects = findOptionsAboveOption(
							options2, option2);
					// Keeping only still-unmapped options and then removing them from the pool
					// ensures that each unmapped target option is emitted at most once.
					newObjects.retainAll(options2NotInMap);
					options2NotInMap.removeAll(newObjects);
					for (OptionObject newObject : newObjects) {
						lines.add(new MapLine(levelCount++, type1, null,
								type2, newObject));
					}

					lines.add(new MapLine(levelCount++, type1, option1, type2,
							option2));
				}
			}
		}
		// Unmapped target options not placed before a mapped one, such as Y in [Z, Y] with A -->
		// Z, are appended after all source rows.
		for (OptionObject option : options2NotInMap) {
			lines.add(new MapLine(levelCount++, type1, null, type2, option));
		}

		return lines;
	}

	private static Collection<OptionObject> findOptionsAboveOption(
			Collection<OptionObject> options, OptionObject option) {
		Collection<OptionObject> result = new Vector<OptionObject>();

		// An option absent from the list has nothing above it.
		if (!options.contains(option)) {
			return result;
		}

		// Collects elements in list order up to the first one identical to option.
		for (OptionObject addedObject : options) {
			if (addedObject == option) {
				return result;
			}
			result.add(addedObject);
		}

		return result;
	}

	/**
	 * Lists all of the OptionObjects in options2 that are not being mapped to
	 * in the given map.
	 */
	private static Collection<OptionObject> findOptions2NotInMap(
			Collection<OptionObject> options2,
			Collection<Pair<OptionObject, OptionObject>> map) {
		Collection<OptionObject> notInMap = new Vector<OptionObject>();
		// A target option counts as mapped if any pair in the filtered map points to it by
		// identity.
		for (OptionObject objectToFind : options2) {
			boolean contains = false;
			for (Pair<OptionObject, OptionObject> pair : map) {
				if (pair.second == objectToFind) {
					contains = true;
				}
			}
			if (!contains) {
				notInMap.add(objectToFind);
			}
		}
		return notInMap;
	}

	private static Collection<OptionObject> getMappedOptions(
			OptionObject option1,
			Collection<Pair<OptionObject, OptionObject>> map) {
		Collection<OptionObject> result = new Vector<OptionObject>();

		// Returns every target for option1 in map order, so one source option mapped to several
		// targets yields several rows.
		for (Pair<OptionObject, OptionObject> pair : map) {
			if (pair.first == option1) {
				result.add(pair.second);
			}
		}

		return result;
	}

	/**
	 * One row of the merged listing. A null option1 marks a target-only option, and a null option2
	 * marks a source option without a target.
	 */
	static class MapLine {
		int index;
		TypeObject type1;
		OptionObject option1;
		TypeObject type2;
		OptionObject option2;

		MapLine(int index, TypeObject type1, OptionObject option1,
				TypeObject type2, OptionObject option2) {
			this.index = index;
			this.type1 = type1;
			this.option1 = option1;
			this.type2 = type2;
			this.option2 = option2;
		}

		/**
		 * Only rows with both options emit queries. Each trigger space and indicator that the
		 * source option defines for type1 is re-targeted to type2 and option2 through its editor,
		 * with a delete query written before the insert.
		 */
		String getTriggerQueries() {
			StringBuffer buffer = new StringBuffer();
			if (option1 != null && option2 != null) {
				Collection<TriggerSpace> spaces = option1.getTriggerSpaces(
						type1.getId(), false);
				// Null collections are skipped, and such a row emits nothing for that category.
				if (spaces != null) {
					for (TriggerSpace space : spaces) {
						buffer.append(space.getEditor().getDeleteQueries(
								type2.getId(), option2.getId())
								+ "\n");
						buffer.append(space.getEditor().getInsertQueries(
								type2.getId(), option2.getId())
								+ "\n");
					}
				}

				Collection<TriggerIndicator> indicators = option1
						.getTriggerIndicators(type1.getId(), false);
				if (indicators != null) {
					for (TriggerIndicator indicator : indicators) {
						buffer.append(indicator.getEditor().getDeleteQueries(
								type2.getId(), option2.getId())
								+ "\n");
						buffer.append(indicator.getEditor().getInsertQueries(
								type2.getId(), option2.getId())
								+ "\n");
					}
				}
			}

			return buffer.toString();
		}

		/**
		 * Rows with no target option produce no insert. The row index is written as the third
		 * value.
		 */
		String getPossibleOptionsQueries() {
			String optionId2 = "";
			if (option2 != null) {
				optionId2 = option2.getId();
				return "insert into possible_options values ('" + type2.getId()
						+ "','" + optionId2 + "', '" + index + "');\n";
			}
			return "";
		}

		/**
		 * A missing side is shown as an empty id, leaving a blank column before or after the
		 * arrow.
		 */
		String getMapComment(int columnWidth) {
			String optionId1 = "";
			if (option1 != null) {
				optionId1 = option1.getId();
			}
			String optionId2 = "";
			if (option2 != null) {
				optionId2 = option2.getId();
			}
			return LINE_COMMENT + " " + index + "   "
					+ StringUtilities.padEnd(optionId1, columnWidth, ' ')
					+ "-->   " + optionId2 + "\n";
		}
	}
}
