/*
 * Warns when neighbouring panels differ in height by at least the configured BasePanel value, for
 * either a sub-line or an intersection. For a sub-line it compares each adjacent pair of sorted
 * segments and stops at the first pair that crosses the threshold. For an intersection with a type
 * above 1 it uses the spread between the tallest and the shortest panel across all arms. Each
 * segment's panel is fetched with getChildPanelAt(0.001f), and the threshold is BasePanel minus
 * 0.001.
 */
package net.lanmerex.icelib.warnings;

import java.util.HashMap;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;

public class WarningReason0238InvalidPanelHeightDifference extends WarningReason {

	private static final int WARNING_ID = 238;

	@Override
	protected String getWarningName() {
		return "Invalid Panel Height Difference";
	}

	private WarningReason0238InvalidPanelHeightDifference(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(EntityObject entity, HashMap<String, Integer> warningConfigMap) {
		startTimer(WARNING_ID);

		// A null or empty map returns early, and stopTimer is called here as well so this
		// startTimer still gets its matching stop.
		if (warningConfigMap == null || warningConfigMap.size() < 1) {
			stopTimer(WARNING_ID);
			return; // there should be at least one configured value
		}

		// If the map has entries but no BasePanel key, basePanel is null and neither branch adds a
		// warning.
		Integer basePanel = warningConfigMap.get("BasePanel");

		if (entity instanceof BasicSubILine) {
			BasicSubILine subILine = (BasicSubILine) entity;
			Object[] pSegments = subILine.getSortedSegments();
			if (pSegments.length > 1 && basePanel != null) {
				for (int ai = 0; ai < pSegments.length - 1; ai++) {
					if (pSegments[ai] instanceof Segment && pSegments[ai + 1] instanceof Segment) {
						PanelInterface p1 = ((Segment) pSegments[ai]).getChildPanelAt(0.001f);
						PanelInterface p2 = ((Segment) pSegments[ai + 1]).getChildPanelAt(0.001f);
						if (p1 != null && p2 != null) {
							// Example: BasePanel 10 gives a threshold of 9.999, so heights 40 and
							// 30 (a difference of 10) warn, while 40 and 31 do not.
							if (Math.abs(p1.getHeight() - p2.getHeight()) >= basePanel.intValue() - 0.001f) {
								entity.addWarning(new WarningReason0238InvalidPanelHeightDifference("Invalid Panel Height Difference :" + Math.abs(p1.getHeight() - p2.getHeight())));
								// The break leaves the loop after the first warning, so a sub-line
								// gets at most one warning and later pairs are not checked.
								break;
							}
						}
					}
				}
			}
		} else if (entity instanceof BasicIntersection) {
			BasicIntersection intersection = (BasicIntersection) entity;
			int intersectionType = intersection.getIntersectionType();
			if (intersectionType > 1) // check for valid ranges
			{
				// The spread starts inverted; if no arm has a panel it stays as 0 minus
				// Integer.MAX_VALUE, which is negative, so no warning is added for a non-negative
				// BasePanel.
				float maxHeight = 0, minHeight = Integer.MAX_VALUE;
				for (IntersectionArmInterface arm : intersection.getArmVector()) {
					Segment segment = arm.getSegment();
					if (basePanel != null && segment != null) {
						PanelInterface panel = segment.getChildPanelAt(0.001f);
						if (panel != null) {
							float height = panel.getHeight();
							if (height > maxHeight)
								maxHeight = height;
							if (height < minHeight)
								minHeight = height;
						}
					}
				}
				if (basePanel != null && (maxHeight - minHeight) >= (basePanel.intValue() - 0.001f)) {
					entity.addWarning(new WarningReason0238InvalidPanelHeightDifference("Invalid Panel Height Difference :" + (maxHeight - minHeight)));
				}
			}
		}

		stopTimer(WARNING_ID);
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
