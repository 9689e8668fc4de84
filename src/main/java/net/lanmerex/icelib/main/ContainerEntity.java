package net.lanmerex.icelib.main;

import org.xith3d.scenegraph.Group;

public class ContainerEntity extends TypeableEntity
{
	protected static String version = "$Revision$";
	/*********************** CONSTRUCTORS, INITIALIZERS AND BUILDERS ***********************/
	/**
	 * Basic constructor for a ContainerEntity.
	 * 
	 * @param id
	 *            This object's id.
	 * @param typeObject
	 *            The type of this object.
	 */
	public ContainerEntity(String id, TypeObject typeObject)
	{
		// Uses the type's default option. frameClone relies on this, since it passes no option.
		this(id, typeObject, typeObject.getDefaultOption());
	}

	/**
	 * Constructor for a ContainerEntity.
	 * 
	 * @param id
	 *            This object's id.
	 * @param typeObject
	 *            The type of this object.
	 * @param option
	 *            The option object of this object.
	 */
	public ContainerEntity(String id, TypeObject typeObject, OptionObject option)
	{
		super(id, typeObject, option);
	}

	/**
	 * Override for TypeableEntity.
	 */
	@Override
	public void draw3D(Group group, int newFrame)
	{
		// The dirty flag is cleared without drawing any geometry of its own; only the children are
		// drawn.
		if (isDirty(newFrame))
		{
			setNotDirty(newFrame);
		}
		drawChildren3D(group, newFrame);
	}

	@Override
	public EntityObject frameClone(EntityObject framedEntity)
	{
		return buildFrameClone(new ContainerEntity(getId(), currentType), framedEntity);
	}

	@Override
	public boolean shouldShowAttribute(String attributeName)
	{
		boolean showthis = true;
		if (attributeName.equals("GlassDirection"))
		{
			// "GlassDirection" shows only when the parent's "UsesDirection" is true; it counts as
			// true when unset. A parent entity is required here.
			showthis = getParentEntity().getAttributeValueAsBoolean("UsesDirection", true);
		}
		if (showthis)
		{
			return super.shouldShowAttribute(attributeName);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Solve.
	 */
	@Override
	public void solve()
	{
		// The option and child types are refreshed only when modified, and before super.solve()
		// runs.
		if (isModified())
		{
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	@Override
	public Object clone()
	{
		return buildClone(new ContainerEntity(getId(), currentType, currentOption));
	}

}
