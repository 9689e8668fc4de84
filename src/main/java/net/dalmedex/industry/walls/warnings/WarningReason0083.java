/*
 * Warns when a wall segment is taller than the maximum held by the proxy of its DWL_Segment_Height
 * attribute; both warning texts report the current and maximum heights. Entities without that
 * attribute are skipped.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

public class WarningReason0083 extends WarningReason {

	private static final int WARNING_ID = 83;

	private WarningReason0083(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return "Wall too tall";
	}

	public static void addRequiredWarning(TransformableEntity wallSegment) {
		startTimer(WARNING_ID);
		
		FloatAttribute heightAttr = (FloatAttribute) wallSegment.getAttributeObject("DWL_Segment_Height");
		if (heightAttr != null)
		{
			// The limit is read from the attribute's proxy, not from the attribute itself, so the
			// proxy is cast to a float proxy to reach getMaxValue.
			FloatAttributeProxy proxy = (FloatAttributeProxy) heightAttr.getAttributeProxy();
			
			// A height equal to the maximum passes; only a strictly greater height warns.
			if (wallSegment.getHeight() > proxy.getMaxValue())
			{
				String warnMessage = "Wall height is greater than maximum, please adjust the wall height. Current wall height: "
								+ wallSegment.getHeight() + ", Max height: " + proxy.getMaxValue();
				String longMessage = "Wall height is greater than maximum. Current wall height:"
								+ wallSegment.getHeight() + ", Max height: " + proxy.getMaxValue();
				
				WarningReason warning = new WarningReason0083(warnMessage, longMessage);
				wallSegment.addWarning(warning);
			}
		}
		
		stopTimer(WARNING_ID);
	}

}
