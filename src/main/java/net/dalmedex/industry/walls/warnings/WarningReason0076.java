/*
 * Warns when the tile under a material area has a diagonal shorter than the material's minimum
 * diagonal. The message gives the material, the current and minimum lengths, and their difference.
 * Diagonals are cached per tile in a static map shared by all calls until clearCache empties it.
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

public class WarningReason0076 extends WarningReason {

	private static final int WARNING_ID = 76;

	/**
	 * Keyed by the parent tile object; a tile resized after its first check keeps its old diagonal
	 * here until clearCache is called.
	 */
	private static HashMap<MaterialApplicable, Float> visitedTiles = new HashMap<MaterialApplicable, Float>();

	private WarningReason0076(String shortDesc, String longDesc) {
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
		return "Diagonal length of material too small";
	}

	public static void addRequiredWarning(MaterialAreaEntity materialEntity) {
		startTimer(WARNING_ID);
		
		MaterialApplicable applicableParent = materialEntity.getMaterialApplicableParent();
		
		// Only tile parents are checked; a null parent or any other parent adds no warning.
		if (applicableParent != null && applicableParent instanceof GenericTile )
		{
			float tileDiagonalLength = 0.0f;
			
			if (visitedTiles.containsKey(applicableParent))
			{
				tileDiagonalLength = visitedTiles.get(applicableParent);
			}
			else
			{
				float tileHeight = applicableParent.getHeight();
				float tileWidth  = applicableParent.getWidth();
				// Pythagoras on height and width: a 3 by 4 tile gives 9 + 16 = 25 and a diagonal
				// of 5.
				float tileDiagonalLength_s = (tileHeight * tileHeight) + (tileWidth * tileWidth);
				tileDiagonalLength = (float) Math.sqrt(tileDiagonalLength_s);
				
				visitedTiles.put(applicableParent, new Float(tileDiagonalLength));
			}
						
			// Compare to minDiagonal
			if (ValidationUtilities.isTooSmall(tileDiagonalLength, materialEntity.getMinDiagonal()))
			{
				String materialDescription = materialEntity.getFinalMaterial().getDescription();
				float minDiagonal 		   = materialEntity.getMinDiagonal();
				
				String warnMessage = "Tile diagonal length is smaller than the minimum diagonal length allowed.\n" +
									 "\tTile Material: " + materialDescription +
									 "\n\tCurrent diagonal length: " + MeasurementUtility.parseUnitToString(tileDiagonalLength) +
									 "\n\tMinimum diagonal length: " + MeasurementUtility.parseUnitToString(minDiagonal) +
									 "\n\tDifference: " + MeasurementUtility.parseDifferenceToStringForWarning(minDiagonal, tileDiagonalLength);
				
				WarningReason warn = new WarningReason0076(warnMessage, warnMessage);
				materialEntity.addWarning(warn);
			}
		}
		stopTimer(WARNING_ID);
	}
	
	@Override
	public int getTopicNumber() {
		return 5076;
	}
	
	/**
	 * Empties the shared diagonal cache, so the next check recomputes each diagonal from current
	 * tile sizes.
	 */
	public static void clearCache() {
		visitedTiles.clear();
	}
}
