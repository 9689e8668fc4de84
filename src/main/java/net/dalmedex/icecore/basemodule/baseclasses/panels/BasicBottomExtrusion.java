package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.panels.BottomExtrusionInterface;

/**
 * Implementation of the base bottom extrusion object.
 */
public class BasicBottomExtrusion extends BasicFrameHorizontalExtrusion implements BottomExtrusionInterface
{
	/**
	 * Constructs a bottom extrusion with a given ID.
	 *
	 * @param newID The ID for the new bottom extrusion.
	 * @param tempType The TypeObject for the new bottom extrusion.
	 * @param tempOption The OptionObject for the new bottom extrusion.
	 */
	public BasicBottomExtrusion(String newID, TypeObject tempType, OptionObject tempOption)
	{
		super(newID, tempType, tempOption);
	}

	/**
	 * Clones a bottom extrusion.
	 *
	 * @param bottomExtrusion The bottom extrusion to clone into.
	 *
	 * @return The cloned bottom extrusion.
	 */
	public BasicBottomExtrusion buildClone(BasicBottomExtrusion bottomExtrusion)
	{
		super.buildClone(bottomExtrusion);

		return bottomExtrusion;
	}

	/**
	 * Clones a bottom extrusion.
	 *
	 * @return The cloned bottom extrusion.
	 */
	public Object clone()
	{
		// The new extrusion gets only id, type and option. The rest comes from buildClone.
		return buildClone(new BasicBottomExtrusion(getId(), currentType, currentOption));
	}  

	/**
	 * Creates a frame clone of a bottom extrusion.
	 *
	 * @param parentClone The frame clone of this objects parent.
	 *
	 * @return The frame clone of the bottom extrusion.
	 */
	public EntityObject frameClone(EntityObject parentClone)
	{
		// No buildFrameClone override here, so the inherited one attaches the clone to
		// parentClone.
		return buildFrameClone(new BasicBottomExtrusion(getId(), currentType, currentOption), parentClone);
	}

	/**
	 * Overrides the getTreeIndex method so that the solver
	 * knows how far down in the list this belongs.
	 *
	 * @return The value -40
	 */
	public int getTreeIndex()
	{
		// Fixed for every bottom extrusion regardless of type or option. Changing it moves this
		// object's position in the solver's order.
		return -40;
	}
}
