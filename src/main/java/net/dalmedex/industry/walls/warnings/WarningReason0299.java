/*
 * Warns when the powder-coat attributes within a segment do not match. Three pairs are checked
 * with AttributeUtilities.matchesAttribute: the coat type on material areas, and the grade 1 and
 * grade 2 colours on materials. A single warning is added if any one of the three fails to match.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0299 extends WarningReason
{
	private static final int WARNING_ID = 299;
	/**
	 * One fixed text used as both the long and the short message.
	 */
	private static String warning = "Some entities within this module do not match Powder Coat Type";

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.SOFTWARN;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Unmatched Powdercoat";
	}
	
	private WarningReason0299(String warning, String shortWarning)
	{
		super(shortWarning, warning);
	}

	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);		
		
		// matchesAttribute takes an array of roots, so the segment is wrapped in a one-element
		// array.
		EntityObject[] entityObjectArray = new EntityObject[1];
		entityObjectArray[0] = segment;
		
		// Each call compares the first attribute name with the second across entities of the given
		// class; the exact matching rule lives in AttributeUtilities.
		boolean coatType = AttributeUtilities.matchesAttribute(entityObjectArray, 
				MaterialAreaEntity.class, "DWL_PowderCoated_Type_HW_Finish", "DWL_PowderCoated_Type");
		
		boolean grade1Color = AttributeUtilities.matchesAttribute(entityObjectArray, 
				MaterialEntity.class, "DWL_PowderCoat_Grade1_HW_Color", "DWL_PowderCoat_Grade1_Color");		
		
		boolean grade2Color = AttributeUtilities.matchesAttribute(entityObjectArray, 
				MaterialEntity.class, "DWL_PowderCoat_Grade2_HW_Color", "DWL_PowderCoat_Grade2_Color");
		
		// A single mismatch is enough; one warning is added however many of the three checks fail.
		if(!coatType || !grade1Color || !grade2Color)			
		{
			WarningReason0299 reason = new WarningReason0299(warning, warning);
			segment.addWarning(reason);		
		}
				
		stopTimer(WARNING_ID);
	}
}
