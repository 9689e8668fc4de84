package net.dalmedex.icecore.basemodule.baseclasses.floor;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

/**
 * Posts are parts of autofloors.
 *
 */
public class BasicFloorPost extends TransformableEntity
{
	
	public static float POST_ASE_HEIGHT = 10.0f;
	/**
	 * Subtracted from the post height to give the model's Z scale.
	 */
	private static float RAISED_FLOOR_THICKNESS = 1.36f;
	
	private float postHeight = 1.0f;
	
	// ======================================================================
	// ======================================================================
	/**
	 * Constructor
	 * @param id
	 * @param type
	 * @param option
	 */
	public BasicFloorPost(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
		// The named scale is registered at construction, so calculateNamedScales always finds
		// ASE_SCALE.
		setupNamedScale();
	}

	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 */
	@Override
	public Object clone()
	{
		BasicFloorPost retval = new BasicFloorPost(getId(), currentType, currentOption);
		return buildClone(retval);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 * @param bfloorCopy
	 */
	public BasicFloorPost buildClone(BasicFloorPost bfloorCopy)
	{
		super.buildClone(bfloorCopy);
		return bfloorCopy;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Creates the named scale
	 */
	public void setupNamedScale()
	{
		addNamedScale("ASE_SCALE", new Vector3f(1.0f, 1.0f, 1.0f));
	}
	
	// ======================================================================
	// ======================================================================	
	/**
	 * Yes, this is a really icky type of thing, because I have to ignore the normal "Z" scale
	 */
	protected void calculateNamedScales()
	{
		// Only z is overwritten; x and y stay at 1 from setupNamedScale. For example, a post
		// height of 10 gives a z scale of 10 - 1.36 = 8.64.
		Vector3f aseScale = getNamedScaleLocal("ASE_SCALE");
		aseScale.z = postHeight - RAISED_FLOOR_THICKNESS;
	}
	// ======================================================================
	// ======================================================================	
	/**
	 * Set the height
	 */
	public void setPostHeight(float newHeight)
	{
		// Only stores the value. The scale picks it up the next time calculateNamedScales runs.
		postHeight = newHeight;
	}	
	// ======================================================================
	// ======================================================================
	/**
	 * We will not contribute to the autofloor bounds: it will contribute to itself.
	 */
	@Override
	public boolean contributeToAutofloorBounds()
	{
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * We're lying with the bounding cube here: we're saying the post starts
	 * at the origin and everything is either up or to the side.
	 */
	public void calculateBoundingCube()
	{
		Point3f aseOrigin = getGeometricCenterPointLocal();
		// With no geometric centre set, the local origin is used.
		if(aseOrigin == null)
		{
			aseOrigin = new Point3f();
		}
		
		// X and Y are centred on the centre point, but Z runs from the centre's z up to the Z
		// dimension, so the box grows upward from the base.
		boundingCube.setLower(aseOrigin.x - getXDimension()*0.5f,
				aseOrigin.y - getYDimension()*0.5f,
				aseOrigin.z);
		
		boundingCube.setUpper(aseOrigin.x + getXDimension()*0.5f,
				aseOrigin.y + getYDimension()*0.5f,
				getZDimension());
		
	}
	

	// ======================================================================
	// ======================================================================
	/**
	 * We're not user deletable: you need to touch the autofloor stuff.
	 */
	public boolean isUserDeletable()
	{
		return false;
	}
	// ======================================================================
	// ======================================================================	
	/**
	 * Posts are floor entities.
	 */
	public boolean isFloorEntity()
	{
		return true;
	}
}
