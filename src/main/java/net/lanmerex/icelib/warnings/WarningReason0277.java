/*
 * Finds storage items in a container whose world bounding cubes intersect, comparing only items
 * that collectTypeMap puts in the same group. The container fills a map whose values are
 * collections of items, and each collection is scanned against itself in a nested loop. Every
 * overlap found adds a warning to the container naming the current-option descriptions of both
 * items.
 */
package net.lanmerex.icelib.warnings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dalmedex.icecore.basemodule.baseclasses.innerstorage.InnerStorageContainer;
import net.dalmedex.icecore.basemodule.baseclasses.innerstorage.InnerStorageItem;

public class WarningReason0277 extends WarningReason {

	private static final int WARNING_ID = 277;

	private static final String shortMessage = "Storage items overlapping";

	@Override
	protected String getWarningName() {
		return shortMessage;
	}

	private WarningReason0277(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(InnerStorageContainer container) {
		startTimer(WARNING_ID);

		Map typeMap = new HashMap();
		// Items in different value collections are never compared with each other.
		container.collectTypeMap(typeMap);
		for (Iterator iterator = typeMap.values().iterator(); iterator.hasNext(); ) {
			Collection itemCollection = (Collection) iterator.next();

			for (Iterator iterator2 = itemCollection.iterator(); iterator2.hasNext(); ) {
				InnerStorageItem item = (InnerStorageItem) iterator2.next();

				for (Iterator iterator3 = itemCollection.iterator(); iterator3.hasNext(); ) {
					InnerStorageItem item2 = (InnerStorageItem) iterator3.next();
					// The identity check skips comparing an item with itself, but two distinct
					// items are tested in both orders, A against B and then B against A.
					if (item == item2)
						continue;

					if (isOverlapping(item,item2)) {
						String comment = item.getCurrentOption().getDescription() + " and " + item2.getCurrentOption().getDescription() + " are overlapping!";
						container.addWarning(new WarningReason0277(comment));
					}
				}
			}
		}

		stopTimer(WARNING_ID);
	}

	private static boolean isOverlapping(InnerStorageItem item, InnerStorageItem item2) {
		// Whether two items overlap is decided only by intersect on their two world-space bounding
		// cubes.
		return item.getWorldBoundingCube().intersect(item2.getWorldBoundingCube());
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

}
