package net.dalmedex.icecore.basemodule.finalclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * A typed container with no behaviour of its own beyond cloning and the modified hook.
 */
public final class GeneralSharedOverheadContainer extends TypeableEntity
{
	/** Constructor. */
	public GeneralSharedOverheadContainer(String id, TypeObject currentType, OptionObject currentOption)
	{
		super(id, currentType, currentOption);
	}

	/** Generates a clone based on the input GeneralSharedOverheadContainer; Returns the same one that was passed in. */
	public GeneralSharedOverheadContainer buildClone(GeneralSharedOverheadContainer object)
	{
		super.buildClone(object);

		return object;
	}

	/** Generates a clone based on the input GeneralSharedOverheadContainer; Returns the same one that was passed in. */
	public GeneralSharedOverheadContainer buildClone2(GeneralSharedOverheadContainer object)
	{
		super.buildClone2(object);
		return object;
	}

	/**
	 * Clone for DalmeDex objects. (Overrides for 'covariant return type'. Calls the
	 * buildClone(GeneralSharedOverheadContainer) method to complete the cloning.
	 * @return The clone
	 */
	public Object clone()
	{
		GeneralSharedOverheadContainer baseObject = new GeneralSharedOverheadContainer(getId(), currentType, currentOption);
		return buildClone(baseObject);
	}

	/** Generates a clone based on the input GeneralSharedOverheadContainer; Returns the same one that was passed in. */
	public EntityObject buildFrameClone(GeneralSharedOverheadContainer object, EntityObject oldSibling)
	{
		super.buildFrameClone(object, oldSibling);

		return object;
	}

	/**
	 * Marking the container modified also requests an auto-fix solve. Clearing the flag does not
	 * cancel that request.
	 */
	public void setModified(boolean status)
	{
		super.setModified(status);
		if (status)
			setNeedsAutoFixSolve();
	}

}
