/*
 * Attaches an "Option Override" warning to a trigger user whose option has been set by hand. The
 * constructor is private, so addRequiredWarning is the only way to create this warning, and that
 * method times its check under this warning's ID.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class WarningReason4003 extends WarningReason
{
	public static final int WARNING_ID = 4003;
	
	private WarningReason4003( String shortMessage )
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
		return "Option Override";
	}

	public static void addRequiredWarning(TransformableTriggerUser triggerUser)
	{
		startTimer(WARNING_ID);
		
		// Suppressed or invalid users get no warning even when an override is set.
		if( !triggerUser.isSuppressedOrInvalid() && triggerUser.getOverrideOption() != null )
		{
			String shortMessage = "The selected option has been manually overridden. To set back to system control: Select this entity --> right click --> Option Override";
			triggerUser.addWarning(new WarningReason4003(shortMessage));
		}
		
		stopTimer(WARNING_ID);
	}

}
