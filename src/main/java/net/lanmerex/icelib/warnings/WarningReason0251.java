/*
 * For a panel that should not stack, warns when another segment in the same enclosing panel
 * sub-line is marked as stacking. The panel's sub-line ancestor is found recursively and its
 * segments are listed. isStacking then checks each segment's Base_Stacking_Indicator attribute
 * against STACKING_PANEL, and the panel's own parent segment is excluded so that only a different
 * segment counts.
 */
package net.lanmerex.icelib.warnings;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;

public class WarningReason0251 extends WarningReason {

	private static int WARNING_ID = 251;

	private static String STACKING_PANEL = "Stacking";

	protected String getWarningName() {
		return "Cannot add stack";
	}

	public WarningReason0251(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	public static void addRequiredWarning(BasicPanel panel) {
		startTimer(WARNING_ID);

		// only checks warning if panel cannot stack
		if (!panel.shouldStack()) {

			// Find out if this panel is inside PanelSubLine
			BasicPanelSubILine panelSubLine = (BasicPanelSubILine) panel
					.getParentByClassRecursive(BasicPanelSubILine.class);
			EntityObject parentSegment = panel.getParentEntity();

			// The check needs both an enclosing sub-line and a direct parent that is a
			// BasicPanelSegment; without either, nothing is added.
			if (panelSubLine != null && parentSegment != null && parentSegment instanceof BasicPanelSegment) {
				BasicPanelSegment panelSegment = (BasicPanelSegment) parentSegment;

				Iterator segmentIt = panelSubLine.getChildrenByClass(BasicPanelSegment.class, false, true).iterator();
				while (segmentIt.hasNext()) {
					BasicPanelSegment curSeg = (BasicPanelSegment) segmentIt.next();
					if (isStacking(curSeg)) {
						// another segment of the same line is stacking
						if (curSeg != panelSegment) {
							String panelFrameType = panel.getAttributeValueAsString("Panel_Frame_Type_Indicator");
							// The message quotes the panel's Panel_Frame_Type_Indicator attribute,
							// and the break that follows limits the result to one warning per
							// panel.
							panel.addWarning(new WarningReason0251("Cannot add stack to " + panelFrameType,
									"Cannot add stack to " + panelFrameType));
							break;
						}
					}
				}
			}
		}

		stopTimer(WARNING_ID);
	}

	private static boolean isStacking(BasicPanelSegment segment) {
		Attribute att = segment.getAttributeObject("Base_Stacking_Indicator");
		// The attribute value must equal "Stacking" exactly, with case counting; a segment without
		// the attribute counts as not stacking.
		if (att != null && att.getValueAsString().equals(STACKING_PANEL)) {
			return true;
		}
		return false;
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
