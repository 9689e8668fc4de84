/*
 * Adds "Invalid Bend Radius" warnings to a cable based on a bend radius calculator's failure
 * flags. addRequiredWarning tests the two flags independently, so one cable can receive two
 * warnings, each with its own fixed message. The whole check is timed under this warning's ID.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.utils.BendRadiusCalculator;

public class WarningReason4008 extends WarningReason
{
	private static final int WARNING_ID = 4008;
	
	private WarningReason4008( String shortMessage )
	{
		super(shortMessage,shortMessage);
	}

	
	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Invalid Bend Radius";
	}

	public static void addRequiredWarning(Cable cable, BendRadiusCalculator calculator )
	{
		startTimer(WARNING_ID);
		if( calculator.bendFailed() )
		{
			String message = "Bend radius failed!";
			cable.addWarning(new WarningReason4008(message));
		}
		// This is a separate test rather than an else, so a bend failure does not hide a
		// straight-length failure.
		if( calculator.minStraightLengthFailed() )
		{
			String message = "Minimum straight length failed!";
			cable.addWarning(new WarningReason4008(message));
		}
		stopTimer(WARNING_ID);
	}	
	
	@Override
	public boolean allowApplyWarningOnParentTransformable()
	{
		return super.allowApplyWarningOnParentTransformable();
	}	
}
