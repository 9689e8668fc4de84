/*
 * Warns when a distribution device reports, through mustShowWarning, that it has mixed wiring
 * attached. addRequiredWarning is timed under this ID and adds at most one warning, using the same
 * fixed text as both short and long message.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.catalogs.cableSystem.DistributionDevice;

public class WarningReason4009 extends WarningReason
{
	private static final int WARNING_ID = 4009;
	
	private WarningReason4009( String shortMessage, String longMessage )
	{
		super(shortMessage,longMessage);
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
		return "Invalid Wiring Configuration";
	}

	@Override
	public boolean allowApplyWarningOnParentTransformable()
	{
		return super.allowApplyWarningOnParentTransformable();
	}

	public static void addRequiredWarning(DistributionDevice distributionDevice)
	{
		startTimer(WARNING_ID);
		// The decision about mixed wiring is made entirely by the device.
		if( distributionDevice.mustShowWarning() )
		{
			String message = "Device cannot have both 3/3/2 and 4/2/2 wiring attached to it.";
			distributionDevice.addWarning(new WarningReason4009(message,message));
		}
		stopTimer(WARNING_ID);
	}	
}
