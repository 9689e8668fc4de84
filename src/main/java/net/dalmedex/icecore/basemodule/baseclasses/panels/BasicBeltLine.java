package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;

/**
 * Implementation of the base belt line object.
 */
public class BasicBeltLine extends BasicSurroundingExtrusion implements BeltLineInterface
{
	/**
	 * Constructs a belt line with a given ID.
	 *
	 * @param newID The ID for the new belt line.
	 * @param type The TypeObject for the new belt line.
	 * @param option The OptionObject for the new belt line.
	 */
	public BasicBeltLine(String newID, TypeObject type, OptionObject option)
	{
		super(newID, type, option);
	}

	/**
	 * Clones a belt line.
	 *
	 * @param beltLine The belt line to clone into.
	 *
	 * @return The cloned belt line.
	 */
	public BasicBeltLine buildClone(BasicBeltLine beltLine)
	{
		super.buildClone(beltLine);

		return beltLine;
	}

	/**
	 * Clones a belt line.
	 *
	 * @return The cloned belt line.
	 */
	public Object clone()
	{
		return buildClone(new BasicBeltLine(getId(), currentType, currentOption));
	}  

	/**
	 * Creates a frame clone of a belt line.
	 *
	 * @param parentClone The frame clone of this belt line's parent.
	 *
	 * @return The frame clone of the belt line.
	 */
	public EntityObject frameClone(EntityObject parentClone)
	{
		return buildFrameClone(new BasicBeltLine(getId(), currentType, currentOption), parentClone);
	}

	/**
	 * Creates a frame clone of a belt line.
	 *
	 * @param newBeltLine The belt line to clone into.
	 * @param sourceClone The frame clone of this belt line's parent.
	 *
	 * @return The frame clone of the belt line.
	 */
	public EntityObject buildFrameClone(BasicBeltLine newBeltLine, EntityObject sourceClone)
	{
		return super.buildFrameClone(newBeltLine, sourceClone);
	}


	/**
	 * Calculates the dimensions of the belt line, taking its Z dimension from the parent frame's X dimension.
	 */
	protected void calculateDimensions()
	{
		super.calculateDimensions();
		FrameInterface parent = getParentFrame();
		if (parent != null)
		{
			// Z is taken from the parent frame's X. With no parent, Z keeps the value set by
			// super.calculateDimensions.
			setZDimension(parent.getXDimension());
		}
	}

	private FrameInterface getParentFrame()
	{
	    // A null parent comes back as null. A parent that is not a FrameInterface throws
	    // ClassCastException.
	    return (FrameInterface) getParentEntity();
	}
	
	/**
	 * Calls the solve method of the parent class AFTER it determines
	 * if the option (size) of the object needs to be changed.
	 */
	public void solve()
	{
	    if (isModified()) {
	        // The option is re-chosen only when modified, and before super.solve, so the solve
	        // runs with the new size.
	        modifyCurrentOption();
	    }
		super.solve();
	}

	/**
	 * Updates the width indicator attribute, then runs parent's modifyCurrentOption().
	 */
	public void modifyCurrentOption()
	{
		//Determine Width Indicator
		validateIndicator();
		// Runs after validateIndicator so the indicator attribute is current when the option is
		// re-evaluated.
		super.modifyCurrentOption();
	}
	
	private void validateIndicator()
	{
		// Dimensions are recomputed first so the indicator reflects the parent's current width.
		calculateDimensions();
		// Rounds to the nearest whole number and stores it as text: 35.4 gives "35", 35.5 gives
		// "36".
		modifyAttributeValue("Panel_Width_Indicator", (int) (getZDimension() + 0.5f) + "");
	}

	/**
	 * Allows panels to set a default property editor category.
	 *
	 * @return The property editor category "Panels."
	 */
	public String getPropertyEditorCategoryDefault() {
		return "Panels";
	}

}
