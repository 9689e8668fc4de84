/*
 * Adds an informational warning to a material when it may lengthen project lead time. There are
 * two paths. A material carrying the lead-time warning attribute always gets a message built from
 * its option description and lead time. Otherwise, if a maximum standard size attribute exists,
 * the dimensions of the owning tile, or of its veneer set, are checked against that size. A
 * warning is added only when the limit is exceeded.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.industry.walls.tiles.GenericTileSet;

public class WarningReason0218 extends WarningReason
{
	private static final int WARNING_ID = 218;

	private static String TAB = "\t";
	private static String DEFAULT_WARNING_ADDITION = "This could affect the overall lead time of the project.";
	/**
	 * Added after the default sentence only when the material allows lead time.
	 */
	private static String LEAD_TIME_WARNING = "\n" + TAB + "You may want to consider pre-ordering the required product.";

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.INFOWARN;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "EXTENDED-LEAD-TIME-MATERIAL";
	}
	
	private WarningReason0218(String warning, String shortWarning)
	{
		super(shortWarning, warning);
	}
	
	public static void addRequiredWarning(MaterialEntity materialEntity)
	{
		startTimer(WARNING_ID);
		
		// The presence of the attribute is enough; its value is not read.
		if(materialEntity.getAttributeObject("DWL_LeadTimeWarning") != null)
		{
			String warningMessage = "You have specified " + materialEntity.getCurrentOption().getDescription() + ". " +
					"This material has a " + materialEntity.getLeadTime() + " lead time which could impact the timing of the project." + "\n";
			
			// A material-specific description takes the place of both default sentences.
			String leadTimeMessage = materialEntity.getLeadTimeDescription();
			if(leadTimeMessage != null)
			{
				warningMessage += TAB + leadTimeMessage;
			}
			else
			{
				warningMessage += TAB + DEFAULT_WARNING_ADDITION;
				
				// The attribute defaults to true, so materials without it also get the pre-order
				// suggestion.
				if(materialEntity.getAttributeValueAsBoolean("DWL_AllowLeadTime", true))
				{
					warningMessage += LEAD_TIME_WARNING;
				}
			}
			
			materialEntity.addWarning(new WarningReason0218(warningMessage, warningMessage));
		}
		else
		{
			// The size check only runs when the lead-time attribute is absent, so a material never
			// gets both kinds of message from one call.
			FloatAttribute maxSizeAttribute = (FloatAttribute)materialEntity.getAttributeObject("DWL_MaxSizeForStandardLeadTime");			
			if(maxSizeAttribute != null)
			{
				/**
				 * Check the maximum material size.  
				 */
				float maxSize = maxSizeAttribute.getCurrentValue();
				
				// Dimensions come from the nearest parent that is not a material; if it is not a
				// TransformableEntity, the check is skipped with no warning.
				EntityObject tileEntity = materialEntity.getFirstNonMaterialParent();
				if(tileEntity instanceof TransformableEntity)
				{
					TransformableEntity transformableEntity = (TransformableEntity)tileEntity;
										
					/**
					 * Try and get the dimensions from the veneer set an entity is a part of.
					 */
					GenericTileSet materialSet = null;
					if(transformableEntity instanceof GenericTile)
					{
						GenericTile genericTile = (GenericTile)transformableEntity;
						// Set dimensions are used only for tiles that are in a veneer set and are
						// reported as part of it.
						if(genericTile.isInVeneerSet() && genericTile.reportInTileSet())
						{
							materialSet = genericTile.getVeneerSet();							
						}
					}
					
					float actualWidth = 0;
					float actualHeight = 0;
					// Oversized sets fall back to the tile's own size.
					if(materialSet != null && !materialSet.isOversizedTileSet())
					{
						/**
						 * In a material set.  Get all the dimensions from the material set.
						 */
						actualWidth = materialSet.getWidth();
						actualHeight = materialSet.getHeight();
					}
					else
					{
						/**
						 * Either not in a set, or in an oversized set. Use the dimensions of the material.
						 */
						actualWidth = transformableEntity.getWidth();
						actualHeight = transformableEntity.getHeight();						
					}

					/**
					 * If the width is bigger than the height, switch them! 
					 */
					if(actualWidth > actualHeight)
					{
						// After the swap, width never exceeds height. Example: 100 by 30 becomes
						// 30 by 100.
						float temp = actualWidth;
						actualWidth = actualHeight;
						actualHeight = temp;
					}						

					// Because width is at most height, this is in effect a check of height against
					// maxSize. Example: 30 by 100 with a maximum of 96 warns, while 30 by 90 does
					// not.
					if(actualWidth > maxSize || actualHeight > maxSize)
					{
						String widthString = "";
						String heightString = "";
						
						// A dimension equal to Float.MAX_VALUE is shown as INF rather than
						// formatted as a measurement.
						if(actualWidth == Float.MAX_VALUE)
						{
							widthString = "INF";
						}
						else
						{
							widthString = MeasurementUtility.parseUnitToString(actualWidth);
						}
						
						if(actualHeight == Float.MAX_VALUE)
						{
							heightString = "INF";
						}
						else
						{
							heightString = MeasurementUtility.parseUnitToString(actualHeight);
						}																											

						String warningMessage = "Material requires longer lead time because of non-standard size. Current dimensions: " +
								widthString + "x" + heightString + ". Maximum dimension is " + MeasurementUtility.parseUnitToString(maxSize) + ".";
						
						materialEntity.addWarning(new WarningReason0218(warningMessage, warningMessage));
					}
				}				
			}				
		}
		
		stopTimer(WARNING_ID);
	}
}
