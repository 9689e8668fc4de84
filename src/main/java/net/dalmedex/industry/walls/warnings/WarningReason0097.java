/*
 * Warns when the tile under a material area is smaller than the material's minimum width or
 * height, with a message giving the material and the current and minimum sizes. Raw tile
 * dimensions are cached per tile in a static map until clearCache empties it.
 */
package net.dalmedex.industry.walls.warnings;

import java.util.HashMap;

import net.lanmerex.icelib.main.MaterialApplicable;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class WarningReason0097 extends WarningReason {
	
	private static final int WARNING_ID = 97;

	/**
	 * Holds width and height before swapping, so the ordering below runs on every call, whether
	 * the entry was cached or not.
	 */
	private static HashMap<GenericTile, float[]> visitedTiles = new HashMap<GenericTile, float[]>();
	

	private WarningReason0097(String shortDesc, String longDesc) {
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
		return "Tile too small";
	}

	public static void addRequiredWarning(MaterialAreaEntity materialEntity) {
		
		startTimer(WARNING_ID);
		
		MaterialApplicable applicableParent = materialEntity.getMaterialApplicableParent();
	
		// Only tile parents are checked; a null parent or any other parent adds nothing.
		if (applicableParent != null && applicableParent instanceof GenericTile )
		{
			float tileWidth = 0.0f;
			float tileHeight = 0.0f;
			
			GenericTile tile = (GenericTile) applicableParent;
			
			if (visitedTiles.containsKey(tile))
			{
				float[] dim = visitedTiles.get(tile);
				tileWidth = dim[0];
				tileHeight = dim[1];
			}
			else
			{
				tileWidth = applicableParent.getWidth();
				tileHeight = applicableParent.getHeight();
				
				float[] dim = new float[2];
				dim[0] = tileWidth;
				dim[1] = tileHeight;
				
				visitedTiles.put(tile, dim);
			}
			
			float minWidth = materialEntity.getMinWidth();
			float minHeight = materialEntity.getMinHeight();
			
			// Tile width should be smaller than tile height
			// Material min width should be smaller than material min height
			if (tileWidth > tileHeight) {
				float buffer = tileHeight;
				tileHeight = tileWidth;
				tileWidth = buffer;
			}
			
			// Minimums of 40 and 20 become width 20 and height 40, so a 15 by 50 tile is compared
			// as 15 against 20 and 50 against 40.
			if (minWidth > minHeight) {
				float buffer = minHeight;
				minHeight = minWidth;
				minWidth = buffer;
			}
	
			// Compare dimensions to min values
			if ((minWidth != -1 && minHeight != -1 && ValidationUtilities.isTooSmall(tileWidth, minWidth))
					|| ValidationUtilities.isTooSmall(tileHeight, minHeight)) {
				// Sizes are printed after the swaps, so the message shows the ordered values
				// rather than the tile's stored orientation.
				String curWidthStr = MeasurementUtility.parseUnitToString(tileWidth);
				String curHeightStr = MeasurementUtility.parseUnitToString(tileHeight);
				String minWidthStr = MeasurementUtility.parseUnitToString(minWidth);
				String minHeightStr = MeasurementUtility.parseUnitToString(minHeight);
				String materialDescription = materialEntity.getFinalMaterial().getDescription();
	
				String warningMessage = "Tile is smaller than the minimum allowed by this material.\n"
						+ "\tMaterial: " + materialDescription + "\n"
						+ "\tCurrent size: " + curWidthStr + " x " + curHeightStr + "\n"
						+ "\tMinimum size: " + minWidthStr + " x " + minHeightStr;
	
				WarningReason warning = new WarningReason0097(warningMessage, warningMessage);
	
				materialEntity.addWarning(warning);
			}
		}
		stopTimer(WARNING_ID);
	}
	
	/**
	 * Empties the shared cache so tiles are measured again on the next check.
	 */
	public static void clearCache() {
		visitedTiles.clear();
	}

}
