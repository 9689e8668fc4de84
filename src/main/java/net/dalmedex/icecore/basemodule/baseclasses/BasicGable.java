/*
 * Places a gable beside its parent entity and derives its named points, snap targets and occupied
 * spaces from its dimensions. calculateNamedPoints and calculateGeometricCenter each find which
 * side of the parent's centre the gable is on, and shift every point by half the width toward the
 * matching side. The corner points then feed the world-space snap lines and snap points, and the
 * Sn points feed the dimension points. collectSimpleOccupiedSpaces uses the current option and the
 * side attribute to decide which corners of an enclosing BasicParaStorage to mark as occupied.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedPointSnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.lanmerex.utilities.MathUtilities;

public class BasicGable extends TransformableTriggerUser implements Measureable
{
	public BasicGable( String id, TypeObject type, OptionObject option )
	{
		super( id, type, option );
		setupNamedPoints();
	}

	public BasicGable buildClone( BasicGable clone )
	{
		super.buildClone( clone );
		return clone;
	}

	public BasicGable buildClone2( BasicGable clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	public Object clone()
	{
		return buildClone( new BasicGable( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicGable clone, EntityObject template )
	{
		super.buildFrameClone( clone, template );
		return clone;
	}

	protected void setupNamedPoints()
	{
		addNamedPoint( "ASEIP", new Point3f() );
		addNamedPoint( "ASEIP1", new Point3f() );
		addNamedPoint( "ASEIP2", new Point3f() );
		addNamedPoint( "ASEIP3", new Point3f() );
		addNamedPoint( "ASEIP4", new Point3f() );
		addNamedPoint( "SVGIP", new Point3f() );
		addNamedPoint( "geometricCenterPoint", new Point3f() );
		addNamedPoint( "SBL", new Point3f() );
		addNamedPoint( "SFL", new Point3f() );
		addNamedPoint( "SBR", new Point3f() );
		addNamedPoint( "SFR", new Point3f() );
		addNamedPoint( "SBL_UP", new Point3f() );
		addNamedPoint( "SFL_UP", new Point3f() );
		addNamedPoint( "SBR_UP", new Point3f() );
		addNamedPoint( "SFR_UP", new Point3f() );
		addNamedPoint( "SCR", new Point3f() );
		addNamedPoint( "SCL", new Point3f() );

		addNamedPoint( "SSBL", new Point3f() );
		addNamedPoint( "SnBL", new Point3f() );
		addNamedPoint( "SnBR", new Point3f() );
		addNamedPoint( "SnFL", new Point3f() );
		addNamedPoint( "SnFR", new Point3f() );

		addNamedPoint( "BCC", new Point3f() );
	}

	protected void calculateNamedPoints()
	{

		// Depth runs into negative z. The base points sit at -Z, and the _UP points sit at backZ +
		// Z = 0.
		float backZ = -getZDimension();
		float left = 1;
		// Side test: the current geometric centre is converted into the parent's space and
		// compared with the parent's centre x. Being left of it gives +1, otherwise -1. This reads
		// the centre as it was before calculateGeometricCenter runs below.
		TransformableEntity parent = getParent( TransformableEntity.class );
		if( MathUtilities.convertSpaces( getGeometricCenterPointLocal(), this, getParent( TransformableEntity.class ) ).x < parent
				.getGeometricCenterPointLocal().x )
		{
			left *= 1.0f;
		}
		else
		{
			left *= -1.0f;
		}

		// Worked example: with X = 40 on the +1 side, xoffset is 20, so x runs from 0 to 40. On
		// the -1 side, xoffset is -20, so x runs from -40 to 0.
		float xoffset = left * getXDimension() / 2;

		// ASEIP, ASEIP3, SBL and SCL all share the y = 0 left corner. ASEIP1, SVGIP and SFL share
		// the y = Y left corner.
		getNamedPointLocal( "ASEIP" ).set( -getXDimension() / 2 + xoffset, 0, backZ );
		getNamedPointLocal( "ASEIP1" ).set( -getXDimension() / 2 + xoffset, getYDimension(), backZ );
		getNamedPointLocal( "ASEIP2" ).set( getXDimension() / 2 + xoffset, getYDimension(), backZ );
		getNamedPointLocal( "ASEIP3" ).set( -getXDimension() / 2 + xoffset, 0, backZ );
		getNamedPointLocal( "ASEIP4" ).set( getXDimension() / 2 + xoffset, 0, backZ );
		getNamedPointLocal( "SVGIP" ).set( -getXDimension() / 2 + xoffset, getYDimension(), backZ );
		// Recomputes the centre point with the same side test, after the insertion points are set.
		calculateGeometricCenter();

		getNamedPointLocal( "SFL" ).set( -getXDimension() / 2 + xoffset, getYDimension(), backZ );
		getNamedPointLocal( "SBL" ).set( -getXDimension() / 2 + xoffset, 0, backZ );
		getNamedPointLocal( "SFR" ).set( getXDimension() / 2 + xoffset, getYDimension(), backZ );
		getNamedPointLocal( "SBR" ).set( getXDimension() / 2 + xoffset, 0, backZ );

		getNamedPointLocal( "SFL_UP" ).set( -getXDimension() / 2 + xoffset, getYDimension(), backZ + getZDimension() );
		getNamedPointLocal( "SBL_UP" ).set( -getXDimension() / 2 + xoffset, 0, backZ + getZDimension() );
		getNamedPointLocal( "SFR_UP" ).set( getXDimension() / 2 + xoffset, getYDimension(), backZ + getZDimension() );
		getNamedPointLocal( "SBR_UP" ).set( getXDimension() / 2 + xoffset, 0, backZ + getZDimension() );
		getNamedPointLocal( "SCR" ).set( getXDimension() / 2 + xoffset, 0, backZ );
		getNamedPointLocal( "SCL" ).set( -getXDimension() / 2 + xoffset, 0, backZ );

		// SSBL lies a full width left of the xoffset instead of half a width, plus 0.16, and 0.30
		// beyond the y = Y edge. With X = 40 on the +1 side its x is -40 + 0.16 + 20 = -19.84.
		getNamedPointLocal( "SSBL" ).set( -getXDimension() + 0.16f + xoffset, getYDimension() + 0.30f, backZ );
		// For the Sn points, z is the negated world z of the base point rather than the box depth.
		getNamedPointLocal( "SnBL" ).set( -getXDimension() / 2 + xoffset, 0, -getBasePointWorldSpace().z );
		getNamedPointLocal( "SnFL" ).set( -getXDimension() / 2 + xoffset, getYDimension(), -getBasePointWorldSpace().z );
		getNamedPointLocal( "SnBR" ).set( getXDimension() / 2 + xoffset, 0, -getBasePointWorldSpace().z );
		getNamedPointLocal( "SnFR" ).set( getXDimension() / 2 + xoffset, getYDimension(), -getBasePointWorldSpace().z );

		// BCC is registered again before being set. It sits at the xoffset, at y = 0 and halfway
		// down the depth, so Z = 60 gives z = -30.
		addNamedPoint( "BCC", new Point3f() );
		getNamedPointLocal( "BCC" ).set( xoffset, 0.0f, backZ / 2 );

	}

	/**
	 * Adds snap lines along both sides of the gable and snap points at its
	 * front and back corners, after the default snap targets.
	 */
	protected void addSimpleSnapTargets( SimpleSnapTargetCollection snapSpace )
	{
		// Both edge lines are tagged "CSA". The right edge line gets the entity rotation plus 180
		// degrees, and the left edge line keeps the entity rotation. Points at y = Y face rotation
		// plus 270 degrees and points at y = 0 face rotation plus 90 degrees. Each snap point
		// takes the corner from the opposite side to its own name, so GableFR sits at SFL.
		super.addSimpleSnapTargets( snapSpace );
		snapSpace.addWorldSpaceSnapLine( "CSA", getNamedPointWorld( "SFR" ), getNamedPointWorld( "SBR" ),
				getRotationWorldSpace() + (float) Math.toRadians( 180 ), this );
		snapSpace.addWorldSpaceSnapLine( "CSA", getNamedPointWorld( "SFL" ), getNamedPointWorld( "SBL" ),
				getRotationWorldSpace(), this );

		snapSpace.addWorldSpaceSnapPoint( "GableFR", getNamedPointWorld( "SFL" ), getRotationWorldSpace()
				+ (float) Math.toRadians( 270 ) );

		snapSpace.addWorldSpaceSnapPoint( "GableFL", getNamedPointWorld( "SFR" ), getRotationWorldSpace()
				+ (float) Math.toRadians( 270 ) );

		snapSpace.addWorldSpaceSnapPoint( "GableBR", getNamedPointWorld( "SBL" ), getRotationWorldSpace()
				+ (float) Math.toRadians( 90 ) );

		snapSpace.addWorldSpaceSnapPoint( "GableBL", getNamedPointWorld( "SBR" ), getRotationWorldSpace()
				+ (float) Math.toRadians( 90 ) );
	}

	private boolean isNoneOption()
	{
		// These patterns contain no regex metacharacters, so matches amounts to an exact
		// comparison of the id with the three none options.
		if( getCurrentOption().getId().matches( "JC_FPA_None" )
				|| getCurrentOption().getId().matches( "JC_EP_RIGHT_NONE" )
				|| getCurrentOption().getId().matches( "JC_EP_LEFT_NONE" ) )
		{
			return true;
		}
		return false;
	}

	protected void calculateGeometricCenter()
	{
		// backZ is positive here, so the centre z is -Z/2, inside the -Z to 0 depth used by
		// calculateNamedPoints. With X = 40, Y = 24 and Z = 60 on the +1 side the centre is (20,
		// 12, -30).
		float backZ = getZDimension();
		float left = 1;
		TransformableEntity parent = getParent( TransformableEntity.class );
		if( MathUtilities.convertSpaces( getGeometricCenterPointLocal(), this, getParent( TransformableEntity.class ) ).x < parent
				.getGeometricCenterPointLocal().x )
		{
			left *= 1.0f;
		}
		else
		{
			left *= -1.0f;
		}
		float xoffset = left * getXDimension() / 2;

		getNamedPointLocal( "geometricCenterPoint" ).set( xoffset, getYDimension() / 2, -( backZ / 2 ) );
	}

	public Vector getDimensionPoints()
	{
		Vector points = new Vector();
		// The points are added in the order BL, BR, FL, FR and are taken from the named points'
		// current values. They are only current after calculateNamedPoints has run.
		points.add( getNamedPointWorld( "SnBL" ) );
		points.add( getNamedPointWorld( "SnBR" ) );
		points.add( getNamedPointWorld( "SnFL" ) );
		points.add( getNamedPointWorld( "SnFR" ) );

		return points;

	}

	public void handle2DDragStart()
	{
		EntityObject parent = getParentEntity();
		// The parent is selected before the base drag-start handling runs.
		if( parent != null && parent instanceof TransformableEntity )
		{
			TransformableEntity parentTrans = (TransformableEntity) parent;
			if( !parentTrans.isSelected() )
			{
				parentTrans.setSelected( true );
			}
		}
		super.handle2DDragStart();
	}

	private boolean isLeftSideGable()
	{
		// The gable counts as left-sided only when End_Panel_Type_Left survives the attribute
		// explorer filter. If the filter drops it, the method returns false.
		Collection attribs = new ArrayList();
		attribs.add( getAttributeObject( "End_Panel_Type_Left" ) );

		for( Iterator itr = getAttributesForAttributeExplorer( attribs ).iterator(); itr.hasNext(); )
		{
			Attribute attrib = (Attribute) itr.next();
			if( attrib.getKey().equals( "End_Panel_Type_Left" ) )
			{
				return true;
			}
		}

		return false;
	}

	public void collectSimpleOccupiedSpaces( Collection<SimpleOccupiedSnapSpace> spaces, Collection<EntityObject> filter )
	{
		super.collectSimpleOccupiedSpaces( spaces, filter );
		BasicParaStorage para = getParent( BasicParaStorage.class );
		// This applies only when the gable has a BasicParaStorage ancestor and the option is not
		// one of the none options. It marks that parent's two corners on this gable's side as
		// occupied, with a size of 0.01, using the parent's named points rather than the gable's
		// own.
		if( para != null && !isNoneOption() )
		{
			if( isLeftSideGable() )
			{
				Point3f backLeft = para.getNamedPointWorld( "SBL" );
				Point3f frontLeft = para.getNamedPointWorld( "SFL" );

				spaces.add( new SimpleOccupiedPointSnapSpace( "SBL", backLeft, 0.01f ) );
				spaces.add( new SimpleOccupiedPointSnapSpace( "SFL", frontLeft, 0.01f ) );
			}
			else
			{
				Point3f backRight = para.getNamedPointWorld( "SBR" );
				Point3f frontRight = para.getNamedPointWorld( "SFR" );

				spaces.add( new SimpleOccupiedPointSnapSpace( "SBR", backRight, 0.01f ) );
				spaces.add( new SimpleOccupiedPointSnapSpace( "SFR", frontRight, 0.01f ) );
			}
		}
	}

}
