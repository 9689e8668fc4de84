/*
 * Warning 25 flags an entity whose current option is not yet available, reporting its description
 * and start date. checkCriteria casts the entity to TypeableEntity, so it needs entities of that
 * type, and returns null when no warning applies.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason0025 extends WarningDefinition
{
	private static final int WARNING_ID = 25;

	@Override
	public WarningLevel getWarningLevel()
	{
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Option not available";
	}

	private boolean isNotAvailableYet(OptionObject currentOption)
	{
		// A true result means no warning; with expiry warnings off, no option is ever flagged.
		if (!IceBoxApp.SHOW_EXPIRY_WARNINGS)
		{
			return true;
		}

		// Availability value 4 marks an option that is not available yet
		if (!currentOption.isAvailable() && currentOption.getAvailabilityValue() == 4)
		{
			return false;
		}
		return true;
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity iceEntity)
	{
		startTimer(WARNING_ID);

		WarningNotification retVal = null;
		OptionObject currentOption = ((TypeableEntity)iceEntity).getCurrentOption();
		if (currentOption != null)
		{
			// The same text serves as both long and short description.
			if (!isNotAvailableYet(currentOption))
			{
				String warningTxt = currentOption.getDescription() + " is not available until " + currentOption.getStartDate();
				retVal = new WarningNotification(this, warningTxt, warningTxt);
			}
		}

		stopTimer(WARNING_ID);
		return retVal;
	}
}
