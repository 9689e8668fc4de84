package net.lanmerex.icelib.undo.iceobjects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Vector;

/**
 * A VectorWithUndo that also holds a parent IceEntity. Its elements are untyped.
 */
public class VectorChildrenWithUndo extends VectorWithUndo
{

	/**
	 * Only stored and returned here. Changing it records no undo entry.
	 */
	private IceEntity parentEntity = null;

	public VectorChildrenWithUndo()
	{
		super();
	}

	public VectorChildrenWithUndo(Collection c)
	{
		super(c);
	}

	public VectorChildrenWithUndo(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public VectorChildrenWithUndo(int initialCapacity)
	{
		super(initialCapacity);
	}

	public IceEntity getParentEntity()
	{
		return this.parentEntity;
	}

	public void setParentEntity(IceEntity parentEntity)
	{
		this.parentEntity = parentEntity;
	}

	/**
	 * This sets the vector stored in this VectorChildrenWithUndo to the vector
	 * stored in VectorWithUndo
	 */
	public void setVector(Vector newVector)
	{
		// Adds nothing to VectorWithUndo.setVector beyond the parameter type.
		super.setVector(newVector);
	}

	/**
	 * removes live aspects of the VectorChildrenWithUndo before its removed from the
	 * memory.
	 */
	public void cleanup()
	{
		super.cleanup();
	}
}
