/*
 * Checks whether a tile is larger than its materials allow, and returns a warning notification or
 * null instead of attaching a warning. checkCriteria dispatches on entity type: a material entity
 * is checked against its parent tile, and a transformable entity against the most restrictive of
 * its child materials. Tiles reported in a non-oversized tile set use the set's dimensions. A
 * limit of Float.MAX_VALUE prints as INF, and a limit of -1 skips the comparison.
 */
package net.dalmedex.industry.walls.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;
import java.util.List;

import net.lanmerex.icelib.main.MaterialApplicable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.industry.walls.tiles.GenericTileSet;

public class WarningReason0096 extends WarningDefinition {

	private static final int WARNING_ID = 96;

	/**
	 * Dimensions per tile, shared by all instances and calls; a cached entry also fixes the choice
	 * between tile-set and tile dimensions until clearCache empties it.
	 */
	private static HashMap<GenericTile, float[]> visitedTiles = new HashMap<GenericTile, float[]>();
	
	public static void clearCache() {
		visitedTiles.clear();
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
		return "Tile too large";
	}
	
	/**
	 * Returns null when the parent is not a tile or when the tile fits; the timer brackets the
	 * whole check.
	 */
	private WarningNotification checkMaterial(MaterialEntity materialEntity)
	{
		startTimer(WARNING_ID);
		
		WarningNotification notif = null;
		MaterialApplicable applicableParent = materialEntity.getMaterialApplicableParent();

		if (applicableParent != null && applicableParent instanceof GenericTile) {
			float tileWidth = 0.0f;
			float tileHeight = 0.0f;
			
			GenericTileSet tileSet = null;
			GenericTile tile = (GenericTile) applicableParent;
	
			// If the tile is in a tileset, then check the trim dimensions
			// Otherwise use the default tile dimensions
			if (tile.isInVeneerSet() && tile.reportInTileSet()) {
				tileSet = tile.getVeneerSet();
			}
			
			// Cached values are the width and height before any swap, so the swap below runs again
			// on every call.
			if (visitedTiles.containsKey(tile)) {
				float[] dim = visitedTiles.get(tile);
				tileWidth = dim[0];
				tileHeight = dim[1];
			} else {
				// Use trim dimension for tile set if it isn't oversized
				if (tileSet != null && !tileSet.isOversizedTileSet()) {
					tileWidth = tileSet.getWidth();
					tileHeight = tileSet.getHeight();
				} else {
					tileWidth = applicableParent.getWidth();
					tileHeight = applicableParent.getHeight();
				}
	
				float[] dim = new float[2];
				dim[0] = tileWidth;
				dim[1] = tileHeight;
				visitedTiles.put(tile, dim);
			}
			
			float maxWidth = materialEntity.getMaxWidth();
			float maxHeight = materialEntity.getMaxHeight();
			
			// A horizontal material with a MaxHorizontalWidth attribute uses that value as its
			// width limit and skips both swaps, so the tile is compared in its stored orientation.
			String horMaxWidth = materialEntity.getAttributeValueAsString("MaxHorizontalWidth");
			if (horMaxWidth != null && materialEntity.isHorizontal())
			{
				// Float.valueOf throws NumberFormatException if the attribute text is not a
				// number.
				maxWidth = Float.valueOf(horMaxWidth);
			}
			else
			{
				// Tiles with DWL_Ignore_Warning96_Dim_Swap set keep their stored orientation and
				// their limits.
				if (!entityIgnoresDimensionSwap(tile))
				{
					// Puts the shorter side in width: a 60 by 30 tile becomes 30 by 60.
					if (tileWidth > tileHeight) {
						float swapBuffer = tileHeight;
						tileHeight = tileWidth;
						tileWidth = swapBuffer;
					}
					
					// When the width limit exceeds the height limit, both limits are replaced by
					// the material's minimum height and minimum width; a width limit of
					// Float.MAX_VALUE keeps its limits.
					if(maxWidth > maxHeight && maxWidth != Float.MAX_VALUE) 	// account for max width = INFINITY
					{
						maxWidth  = materialEntity.getMinHeight();
						maxHeight = materialEntity.getMinWidth();
					}
				}
			}
			
			String bermanglasstype = materialEntity.getAttributeValueAsString("DWL_BermanGlass_GradeEditions_Type");
			// The grade type must be present and non-empty. A horizontal Berman glass material of
			// any type other than Etre then uses its rotated limits, overriding any limits chosen
			// above.
			if (bermanglasstype != null && !bermanglasstype.equals(""))
			{
				if (materialEntity.isBermanGlass() && 
					materialEntity.isHorizontal()  &&
					!bermanglasstype.equals("Etre"))
				{
					maxWidth  = materialEntity.getAttributeValueAsFloat("MaxRotatedWidth");
					maxHeight = materialEntity.getAttributeValueAsFloat("MaxRotatedHeight");
				}
			}
			notif = createWarning(materialEntity, tileWidth, tileHeight, tile, maxWidth, maxHeight);
		}

		stopTimer(WARNING_ID);
		
		return notif;
	}
	
	protected boolean entityIgnoresDimensionSwap(GenericTile applicableParent) {
		return applicableParent.getAttributeValueAsBoolean("DWL_Ignore_Warning96_Dim_Swap", false);
	}
	
	/**
	 * Builds the message when either side exceeds its limit and reports the tile's own material
	 * description; returns null when either limit is -1 or both sides fit.
	 */
	public WarningNotification createWarning(MaterialEntity materialEntity, float tileWidth, float tileHeight, GenericTile tile, float maxWidth, float maxHeight)
	{
		WarningNotification notif = null;
		if (maxWidth != -1 && maxHeight != -1) 
		{
			if (ValidationUtilities.isTooLarge(tileWidth, maxWidth)
				|| ValidationUtilities.isTooLarge(tileHeight, maxHeight)) 
			{
				String curWidthStr = MeasurementUtility.parseUnitToString(tileWidth);
				String curHeightStr = MeasurementUtility.parseUnitToString(tileHeight);
				String maxWidthStr = maxWidth == Float.MAX_VALUE ? "INF" : MeasurementUtility.parseUnitToString(maxWidth);
				String maxHeightStr = maxHeight == Float.MAX_VALUE ? "INF" : MeasurementUtility.parseUnitToString(maxHeight);
				String materialDescription = tile.getMaterialDescription();

				String warningMessage = "Tile is greater than the maximum allowed by this material.\n"
						+ "\tMaterial: " + materialDescription + "\n"
						+ "\tCurrent size: " + curWidthStr + " x " + curHeightStr + "\n"
						+ "\tMaximum size: " + maxWidthStr + " x " + maxHeightStr;
				
				notif = new WarningNotification(this, warningMessage, warningMessage);
			}
		}
		
		return notif;
	}
	
	/**
	 * Checks the entity's own size against all of its child materials at once and reports at most
	 * one material.
	 */
	private WarningNotification checkTransformable(TransformableEntity transformableEntity)
	{
		List<MaterialEntity> materials = transformableEntity.getChildMaterials(true);
	
		WarningNotification notif = null;
		GenericTile tile = null;
		GenericTileSet tileSet = null;
		float baseTileWidth = 0;
		float baseTileHeight = 0;
		
		if (transformableEntity instanceof GenericTile)
		{
			tile = (GenericTile)transformableEntity;
			if (tile.isInVeneerSet() && tile.reportInTileSet()) {
				tileSet = tile.getVeneerSet();
			}
		}
		
		// Use trim dimension for tile set if it isn't oversized
		if (tileSet != null && !tileSet.isOversizedTileSet()) {
			baseTileWidth = tileSet.getWidth();
			baseTileHeight = tileSet.getHeight();
		} else {
			baseTileWidth = transformableEntity.getWidth();
			baseTileHeight = transformableEntity.getHeight();
		}
	
		// Orders the size so the shorter side is the width, as in checkMaterial.
		if (baseTileWidth > baseTileHeight) 
		{
			float buffer = baseTileHeight;  
			baseTileHeight = baseTileWidth;
			baseTileWidth = buffer;
		}
		
		// Starting at Float.MAX_VALUE lets any material with a finite limit become the pick. With
		// no materials, or only materials unlimited on both sides, offendingMaterial stays null
		// and no notification is returned.
		float mostRestrictiveWidth = Float.MAX_VALUE;
		float mostRestrictiveHeight = Float.MAX_VALUE;
		MaterialEntity offendingMaterial = null;
		
		for (MaterialEntity material : materials)
		{
			float maxWidth = material.getMaxWidth();
			float maxHeight = material.getMaxHeight();
			
			// Unlike checkMaterial, Berman glass materials keep their width and height limits
			// here.
			if (maxWidth > maxHeight && maxWidth != Float.MAX_VALUE && !material.isBermanGlass()) 
			{
				maxWidth  = material.getMinHeight();
				maxHeight = material.getMinWidth();
			}
			
			String bermanglasstype = material.getAttributeValueAsString("DWL_BermanGlass_GradeEditions_Type");
			if (bermanglasstype != null &&
				material.isBermanGlass() && 
				material.isHorizontal()  &&
				!bermanglasstype.equals("Etre"))
			{
				maxWidth  = material.getAttributeValueAsFloat("MaxRotatedWidth");
				maxHeight = material.getAttributeValueAsFloat("MaxRotatedHeight");
			}
			
			// A material replaces the pick when either of its limits is lower, and both its limits
			// are then taken together: after limits of 100 by 200, limits of 80 by 300 become the
			// pick because 80 is lower.
			if (mostRestrictiveWidth > maxWidth ||
				mostRestrictiveHeight > maxHeight)
			{
				mostRestrictiveWidth = maxWidth;
				mostRestrictiveHeight = maxHeight;
				offendingMaterial = material;
			}
		}

		if (offendingMaterial != null && mostRestrictiveWidth != -1 && mostRestrictiveHeight != -1) 
		{
			if (ValidationUtilities.isTooLarge(baseTileWidth,
					mostRestrictiveWidth)
					|| ValidationUtilities.isTooLarge(baseTileHeight,
							mostRestrictiveHeight)) 
			{
				String curWidthStr = MeasurementUtility.parseUnitToString(baseTileWidth);
				String curHeightStr = MeasurementUtility.parseUnitToString(baseTileHeight);
				String maxWidthStr = mostRestrictiveWidth == Float.MAX_VALUE ? "INF" : MeasurementUtility.parseUnitToString(mostRestrictiveWidth);
				String maxHeightStr = mostRestrictiveHeight == Float.MAX_VALUE ? "INF" : MeasurementUtility.parseUnitToString(mostRestrictiveHeight);
	
				String materialDescription = offendingMaterial.getFinalMaterial().getDescription();
	
				String warningMessage = "Tile is greater than maximum allowed by this material.\n"
						+ "\tMaterial: " + materialDescription + "\n"
						+ "\tCurrent size: " + curWidthStr + " x " + curHeightStr + "\n"
						+ "\tMaximum allowed: " + maxWidthStr + " x " + maxHeightStr;
					
				notif = new WarningNotification(this, warningMessage, warningMessage);
			}
		}
		
		return notif;
	}
	
	@Override
	public int getTopicNumber() {
		return 5096;
	}
	
	/**
	 * Material entities are tested first, so an entity that is both kinds goes through
	 * checkMaterial; any other entity type gets null.
	 */
	@Override
	protected WarningNotification checkCriteria(IceEntity entity) 
	{
		WarningNotification notification = null;
		
		if (entity instanceof MaterialEntity)
		{
			notification = checkMaterial((MaterialEntity)entity);
		}
		else if (entity instanceof TransformableEntity)
		{
			notification = checkTransformable((TransformableEntity)entity);
		}

		return notification;
	}
	

}
