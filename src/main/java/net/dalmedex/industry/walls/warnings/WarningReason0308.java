/*
 * Warns when a material with a bolt-width limit is applied to something wider than that limit. The
 * limit comes from the material's bolt-width attribute. The actual width comes from the nearest
 * MaterialApplicable parent. A child thermofoil material with a direction key cancels the check,
 * and the message names the final material's description or a fallback attribute.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.main.MaterialApplicable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.MaterialEntityFilter;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

public class WarningReason0308 extends WarningReason
{
	private static final int WARNING_ID = 308;
	private static String warningShort = "Tile too wide to have material with the specified direction";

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
		return "Tile_too_wide_for_material";
	}
	
	private WarningReason0308(String warning)
	{
		// The short text is always the fixed class-level string; only the long text varies.
		super(warningShort, warning);
	}
	
	public static void addRequiredWarning(MaterialEntity material)
	{
		startTimer(WARNING_ID);
		
		float actualWidth = -1.0f;
		// -1 is the sentinel for a missing attribute; the exact float comparison works because the
		// default is returned unchanged.
		float desiredWidth = material.getAttributeValueAsFloat("DWL_MaterialBoltWidth", -1.0f);
		
		if(desiredWidth != -1.0f)
		{
			String description = null;
	
			MaterialEntity okColor = material.getChildByType(new MaterialEntityFilter());
			
			if(okColor != null && okColor.isThermofoilWithDirectionKey(false))
			{
				/** 
				 * A child thermofoil material with a direction key gets no warning.
				 */
				stopTimer(WARNING_ID);
				return;
			}
			
			MaterialApplicable materialApplicable = material.getMaterialApplicableParent();
			// Without a MaterialApplicable parent, actualWidth stays -1 and no warning is added.
			if(materialApplicable != null)
			{
				actualWidth = materialApplicable.getWidthForMaterialBolt();
				
				// Example: a limit of 48 with an applicable width of 52 warns, and the message
				// reports a maximum of 48.0 and a current width of 52.0.
				if(actualWidth > desiredWidth)
				{
					MaterialEntity finalMaterial = material.getFinalMaterial();
					description = finalMaterial.getDescription();
					
					// Falls back to a custom thermofoil attribute when the description is null or
					// empty.
					if(description == null || description.isEmpty())
					{
						/**
						 * Thermofoil edge, etc, might not have descriptions
						 */
						description = finalMaterial.getAttributeValueAsString("CustomThermofoilMaterial_Attribute");
					}
					
					String warning = "Tile too wide to have \"" + description + "\"" + " with the specified direction.\n\t" +
						"Please try switching the direction or the dimensions of the tile.\n\t" +	
						"Max Material Bolt Width: " + desiredWidth + "\"\n\t" +	
						"Current Width: " + actualWidth + "\"";
					
					WarningReason warningReason0308 = new WarningReason0308(warning);
					material.addWarning(warningReason0308);
				}
			}
		}
				
		stopTimer(WARNING_ID);
	}
}
