/*
 * Flags a wall segment whose frame style names a replacement style. The style is looked up by the
 * segment's current frame style name, and when it returns a replacement string, that string
 * becomes both descriptions of the warning.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0061 extends WarningReason {

	private static final int WARNING_ID = 61;

	private WarningReason0061(String shortDesc, String longDesc) {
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
		return "Unknown style warning";
	}

	public static void addRequiredWarning(AbstractWallSegment wallSegment) {
		startTimer(WARNING_ID);
		
		StyleInterface style = null;
		String replacementStyle = null;
		
		// Segments without a frame are skipped, as are names that resolve to no style and styles
		// that return no replacement.
		if(!wallSegment.isNoFrame())
		{
			style = StyleUtilities.getFrameStyleByName(wallSegment.getCurrentFrameStyleName());
			if(style != null)
			{
				replacementStyle = style.getReplacementStyleString();
				if(replacementStyle != null)
				{
					WarningReason warning = new WarningReason0061(replacementStyle,replacementStyle);
					wallSegment.addWarning(warning);
				}
			}
		}
	
		stopTimer(WARNING_ID);
	}

}
