/*
 * A sheet of material sized from its enclosing frame. Solving happens only when the sheet is
 * modified: it validates child types, sizes the sheet, then runs the inherited solve. Width is the
 * frame's X dimension plus the start and end extrusion adjustments. Height is its Y dimension plus
 * the top and bottom extrusion-group adjustments. Each adjustment is looked up on the extrusion by
 * the sheet's current option id and a direction constant.
 */
package net.lanmerex.icelib.main;

import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import net.dalmedex.industry.walls.extrusions.GenericAdjustableExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericSurroundingExtrusionGroup;

public class MaterialSheet extends TransformableEntity implements MaterialApplicable
{
	public static final int ADJUST_FROM_VERTICAL = 0;
	public static final int ADJUST_FROM_TOP = 1;
	public static final int ADJUST_FROM_BOTTOM = 2;

	public MaterialSheet(String id, TypeObject typeObject)
	{
		super(id, typeObject);
	}

	public MaterialSheet(String id, TypeObject typeObject, OptionObject optionObj)
	{
		super(id, typeObject, optionObj);
	}

	public MaterialSheet buildClone(MaterialSheet newObj)
	{
		super.buildClone(newObj);
		return newObj;
	}

	public Object clone()
	{
		return buildClone(new MaterialSheet(getId(), currentType));
	}

	public void solve()
	{
		// An unmodified sheet skips validation, sizing and the inherited solve entirely.
		if (isModified())
		{
			validateChildTypes();
			// Sizing comes before super.solve() so that the inherited solve runs with the updated
			// dimensions.
			setLocalVariables();
			super.solve();
		}
	}

	public void setLocalVariables()
	{
		AbstractFrame parentEntity = getParent(new AbstractFrameFilter());
		// With no frame ancestor, or a frame with no surrounding extrusion group, the current
		// dimensions are left unchanged.
		if (parentEntity != null)
		{
			GenericSurroundingExtrusionGroup surroundExtGrp = parentEntity.getGenericSurroundingExtrusionGroup();
			if (surroundExtGrp != null)
			{
				float startAdjValue = getAdjustmentValue(surroundExtGrp.getStartExtrusion(), ADJUST_FROM_VERTICAL);
				float endAdjValue = getAdjustmentValue(surroundExtGrp.getEndExtrusion(), ADJUST_FROM_VERTICAL);

				float topAdjValue = getAdjustmentValue(surroundExtGrp.getTopExtrusionGroup(), ADJUST_FROM_TOP);
				float bottomAdjValue = getAdjustmentValue(surroundExtGrp.getBottomExtrusionGroup(), ADJUST_FROM_BOTTOM);

				// Example: a frame 36 wide with start and end adjustments of 0.5 and -0.25 gives
				// the sheet a width of 36.25.
				setXDimension(((TransformableEntity) parentEntity).getXDimension() + startAdjValue + endAdjValue);
				setYDimension(((TransformableEntity) parentEntity).getYDimension() + topAdjValue + bottomAdjValue);
			}
		}
	}

	public float getAdjustmentValue(GenericAdjustableExtrusion extrusion, int adjustmentDirection)
	{
		// Starts at zero inches, so a null extrusion or an unknown direction returns 0.
		AdjustmentValue adjValue = new AdjustmentValue(null, 0.0f);

		if (extrusion != null)
		{
			// The option id selects which adjustment the extrusion reports for this sheet.
			String optionStr = getCurrentOption().getId();

			switch (adjustmentDirection)
			{
				case ADJUST_FROM_VERTICAL:
					// from the side
					adjValue = extrusion.getExtrusionAdjValue(optionStr);
					break;
				case ADJUST_FROM_TOP:
					// from the top of panel
					adjValue = extrusion.getTopExtrusionAdjValue(optionStr);
					break;
				case ADJUST_FROM_BOTTOM:
					// from the bottom of the panel
					adjValue = extrusion.getBottomExtrusionAdjValue(optionStr);
					break;
				default:
					// do nothing, pre-init is 0
					break;
			}
		}

		return (float) adjValue.getAdjustmentInInchesD();
	}

	public float getHeight()
	{
		return getYDimension();
	}

	/**
	 * Length and height both report the Y dimension.
	 */
	public float getLength()
	{
		return getYDimension();
	}
}
