package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;

/**
 * Corner shelf that takes its LiftNoShelf point from the parent intersection's arm 1 panel segment
 * and adds nothing to the cut solution.
 */
public class BasicCornerShelf extends TransformableTriggerUser
{
	public BasicCornerShelf( String id, TypeObject type, OptionObject option )
	{
		super( id, type, option );
		// The named points and rotations are registered here so that calculateNamedPoints can
		// later look them up by name.
		setupNamedPoints();
		setupNamedRotations();
	}

	public BasicCornerShelf buildClone( BasicCornerShelf clone )
	{
		super.buildClone( clone );
		return clone;
	}

	public BasicCornerShelf buildClone2( BasicCornerShelf clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	public Object clone()
	{
		return buildClone( new BasicCornerShelf( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicCornerShelf clone, EntityObject template )
	{
		super.buildFrameClone( clone, template );
		return clone;
	}

	protected void setupNamedPoints()
	{
		addNamedPoint( "LiftNoShelf", new Point3f() );
		addNamedPoint( "CAD_IP", new Point3f() );
		addNamedPoint( "SVG_POS", new Point3f() );
		addNamedPoint( "ASE_POS", new Point3f() );
	}

	protected void setupNamedRotations()
	{
		// Assumes no local rotation for the entity
		Vector3f temp = new Vector3f( 0, 0, 0 );
		addNamedRotation( "ASE_ROT", new Vector3f( temp ) );
		addNamedRotation( "SVG_ROT", new Vector3f( temp ) );
	}

	/**
	 * Calculates the CAD insertion point and places the LiftNoShelf point at
	 * the centre of the parent intersection's arm 1 panel segment.
	 */
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		// CAD_IP is at x = Y dimension + 3.82 and y = -X/2; for example, X 24 and Y 12 give
		// (15.82, -12, 0).
		getNamedPointLocal( "CAD_IP" ).set( getYDimension() + (float) 3.82, -getXDimension() / 2, 0 );

		Point3f point = getArm1PairPanelSegmentCenter();
		// With no parent or no arm 1 centre, LiftNoShelf keeps its last value, which starts at the
		// origin.
		if( point != null )
		{
			getNamedPointLocal( "LiftNoShelf" ).set( point );
		}
	}

	/**
	 * The geometric center is taken as the middle of the x and y dimensions at
	 * the base of the entity.
	 */
	protected void calculateGeometricCenter()
	{
		setGeometricCenterPointLocal( new Point3f( getXDimension() / 2, getYDimension() / 2, 0 ) );
	}

	/**
	 * Sets the bounding cube around the geometric center, padded by 3 in x and
	 * 4.5 in y.
	 */
	public void calculateBoundingCube()
	{
		Point3f center = getGeometricCenterPointLocal();
		if( center == null )
		{
			// A missing centre falls back to the origin, so the cube is then built around local
			// (0, 0, 0).
			center = new Point3f( 0, 0, 0 );
		}
		// Example: centre (12, 6, 0) with X 24, Y 12 and Z 2 gives lower (-3, -4.5, -1) and upper
		// (27, 16.5, 1).
		boundingCube.setLower( center.x - getXDimension() / 2 - 3, center.y - getYDimension() / 2 - 4.5f, center.z - getZDimension() / 2 );
		boundingCube.setUpper( center.x + getXDimension() / 2 + 3, center.y + getYDimension() / 2 + 4.5f, center.z + getZDimension() / 2 );
	}

	private Point3f getArm1PairPanelSegmentCenter()
	{
		// The cast requires the parent to be a BasicIntersection or null; any other parent type
		// throws ClassCastException.
		BasicIntersection parent = (BasicIntersection) getParentEntity();
		if( parent != null )
		{
			Point3f panelCenter_i = parent.getArm1PanelSegmentCenter();
			if( panelCenter_i != null )
			{
				// The centre is moved from the parent's space into this entity's local space,
				// because named points are stored locally.
				Point3f panelCenter_mine = MathUtilities.convertSpaces( panelCenter_i, parent, this );
				return panelCenter_mine;
			}
		}
		return null;
	}

	public void addToCutSolution( java.util.Vector cuts, java.util.Vector insertPoints, Solution solution, boolean isLeftHanded )
	{
		// Corner shelves are not added to the cut solution
	}

	public String getPropertyEditorCategoryDefault()
	{
		return "Overhead Storage";
	}

	@Override
	public Vector<OptionObject> getPossibleOptions( Vector<OptionObject> vector, boolean isDoubleSided )
	{
		Vector<OptionObject> options = super.getPossibleOptions( vector, isDoubleSided );
		if( options.size() > 1 ) // No reason to remove the one option if there
									// is only one
		{
			Iterator<OptionObject> it = options.iterator();
			while( it.hasNext() )
			{
				OptionObject nextOption = it.next();
				if( "Yes".equals( nextOption.getAttributeValueAsString( "isNonOption" ) ) )
				{
					// Removing through the iterator avoids a ConcurrentModificationException.
					it.remove();
					// Only the first option flagged as a non-option is removed; any later flagged
					// options stay.
					break;
				}
			}
		}
		return options;
	}
}
