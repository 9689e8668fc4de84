/*
 * Warns once for each industry-standard material on a segment that is not symmetrical, asking the
 * user to pick a wall side. getTextureSides gathers the texture sides of all generic tiles. The
 * material that owns each industry-standard side is collected first. Warnings are added only if at
 * least one such material exists and the segment reports isNonSymmetrical.
 */
package net.dalmedex.industry.walls.warnings;

import java.util.Vector;

import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.TextureSide;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class WarningReason0281 extends WarningReason
{
	private static final int WARNING_ID = 281;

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
		return "TextureSide_Not_Specified";
	}
	
	@Override
	public int getTopicNumber()
	{
		// Returns a fixed topic number specific to this warning.
		return 5281;
	}
	
	private WarningReason0281(String warning, String shortWarning)
	{
		// The arguments are passed to the superclass in the same order the constructor receives
		// them: long text first, then short.
		super(warning, shortWarning);
	}
	
	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);
		
		// Materials are collected before the symmetry check, so isNonSymmetrical is only asked
		// when the result could matter.
		Vector<MaterialEntity> materialsToCheck = new Vector<MaterialEntity>();
		for(TextureSide textureSide : getTextureSides(segment))
		{
			if(textureSide.isIndustryStandard())
			{
				// A texture side with no MaterialEntity ancestor adds nothing to the list.
				MaterialEntity materialEntity = textureSide.getParent(MaterialEntity.class);
				if(materialEntity != null)
				{
					materialsToCheck.add(materialEntity);
				}
			}	
		}
		
		/**
		 * If we have the given materials AND the segment is not symmetrical, apply a warning.
		 */
		if(materialsToCheck.size() > 0 && segment.isNonSymmetrical())
		{
			// Each collected material gets its own warning with its description in brackets; if
			// two sides share a material, it is warned about twice.
			for(MaterialEntity materialEntity : materialsToCheck)
			{
				String descriptionString = " (" + materialEntity.getDescription() + ")";
				String warning = "This segment is not symmetrical, choose a side for the material." + descriptionString;
				String shortWarning = "A material on this segment requires a wall side choice." + descriptionString;
				
				WarningReason0281 warningReason = new WarningReason0281(warning, shortWarning);
				segment.addWarning(warningReason);
			}
		}
		
		stopTimer(WARNING_ID);
	}
	
	/**
	 * Tiles without a texture side are skipped; the result can be empty.
	 */
	private static Vector<TextureSide> getTextureSides(AbstractWallSegment segment)
	{
		Vector<TextureSide> textures = new Vector<TextureSide>();
		
		for(GenericTile tile : segment.getAllGenericTiles())
		{
			TextureSide texture = tile.getTextureSide();
			if(texture != null)
				textures.add(texture);
		}
		
		return textures;
	}
}
