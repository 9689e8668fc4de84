/*
 * A peninsula support that positions itself from the nearest worksurface among its ancestors.
 * calculateNamedPoints copies that worksurface's P6 and P7 points and its origin (WSBP) into this
 * entity's space. It also moves Left_VCL to a bottom-left corner of the segment that meets the
 * worksurface segment at its start point. modifyCurrentOption first writes the worksurface length
 * and height into indicator attributes and then hands off to the parent. Fixed named rotations and
 * scales supply orientation for CAD and ASE output.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class BasicMidPeninsulaSupport extends TransformableTriggerUser implements SupportHeightEntity
{	
	public BasicMidPeninsulaSupport(String id, TypeObject type, OptionObject __option)
	{
		super(id, type, __option);
		// The three setup calls register named points, rotations and scales with placeholder
		// values; the calculate overrides later set those same entries through their names.
		setupNamedPoints();		
		setupNamedRotations();
		setupNamedScales();
	}
	
	public BasicMidPeninsulaSupport buildClone( BasicMidPeninsulaSupport clone )
	{
		super.buildClone(clone);
		return clone;
	}
	
	public BasicMidPeninsulaSupport buildClone2( BasicMidPeninsulaSupport clone )
	{
		super.buildClone2(clone);

		return clone;
	}
	
	@Override
	public Object clone() 
	{
		return buildClone(new BasicMidPeninsulaSupport(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(BasicMidPeninsulaSupport entityToClone, EntityObject parent)
    {
        super.buildFrameClone(entityToClone, parent);
        
        return entityToClone;
    }
	
	protected void setupNamedPoints()
	{
		addNamedPoint("Left_VCL", new Point3f(0, 0, 0));		// start vertical centerline in bottom corner of supports
		addNamedPoint("P6", new Point3f());
		addNamedPoint("P7", new Point3f());
		addNamedPoint("WSBP", new Point3f());
	}
	
	@Override
	protected void calculateNamedPoints()
	{		
		super.calculateNamedPoints();
		
		// Left_VCL is reset to the origin first, so that without a worksurface, segment, peer or
		// corner it does not keep a value from an earlier calculation.
		getNamedPointLocal("Left_VCL").set(0, 0, 0);		// VCL at the 'zero' point
		
		WorksurfaceInterface ws = getWorksurface();
		if (ws != null)
		{
			// Copy worksurface's point P6 to here
			Point3f p6 = MathUtilities.convertSpaces(ws.getNamedPointLocal("P6"), (EntityObject) ws, this);		
			getNamedPointLocal("P6").set(p6);
			
			// Copy worksurface's point P7 to here
			Point3f p7 = MathUtilities.convertSpaces(ws.getNamedPointLocal("P7"), (EntityObject) ws, this);		
			getNamedPointLocal("P7").set(p7);
			
			// Baseboard attach point on our worksurface
			Point3f wsbp = MathUtilities.convertSpaces(new Point3f(), (EntityObject) ws, this);
			// WSBP ends up as the worksurface origin expressed in this entity's space, because the
			// converted point was zero in worksurface space.
			getNamedPointLocal("WSBP").set(wsbp);

			// Move the VCL over to the correct segment end
			WorksurfaceSegment ws_segment = ws.getSegment();
			if ( ws_segment != null )
			{
				Segment peer = ws_segment.findPeerSegmentAtStartPoint();
				if ( peer != null )
				{
					float peerRot = peer.getRotationWorldSpace();
					float worksurfaceRot = ws.getRotationWorldSpace();
					Point3f bottom_left_point = null;
					// Corner A is chosen when the peer segment and the worksurface have the same
					// world rotation within 0.001, and corner B for any other rotation; rotations
					// of 0 and 1.5708, for example, pick B.
					if ( MathUtilities.isSameFloat(worksurfaceRot, peerRot, 0.001f) )
						bottom_left_point = peer.getNamedPointLocal("SEGMENT_BOTTOM_LEFT_A");
					else 
						bottom_left_point = peer.getNamedPointLocal("SEGMENT_BOTTOM_LEFT_B");
					// If the peer has no point under the chosen name, Left_VCL stays at the origin
					// set above.
					if ( bottom_left_point != null )
					{
						Point3f peer_vcl = MathUtilities.convertSpaces(bottom_left_point, (EntityObject) peer, this);
						getNamedPointLocal("Left_VCL").set(peer_vcl);
					}
				}
			}
		}
	}
	
	@Override
	public void modifyCurrentOption()
	{
		// The indicators are refreshed before the parent step, so the attributes already hold the
		// worksurface values when the option is modified.
		validateIndicators();
		
		super.modifyCurrentOption();
	}
	
	/**
	 * The length and height are converted to strings and applied to Peninsula_Width and
	 * Support_Height_Indicator; with no worksurface ancestor nothing is applied and the earlier
	 * values remain.
	 */
	protected void validateIndicators()
	{
		BasicWorksurface worksurface = getWorksurface();
		if (worksurface != null)
		{
			applyChangesForAttribute("Peninsula_Width", worksurface.getLength() + "");
			applyChangesForAttribute("Support_Height_Indicator", worksurface.getWorksurfaceHeight() + "");
		}
	}
	
	/**
	 * The method walks up the parent chain and returns the first BasicWorksurface it finds, not
	 * only a direct parent; it returns null when the chain ends without one.
	 */
	public BasicWorksurface getWorksurface()
	{
		EntityObject entity = getParentEntity();
		while (entity != null)
		{
			if (entity instanceof BasicWorksurface)
			{
				return (BasicWorksurface) entity;
			}
			entity = entity.getParentEntity();
		}
		return null;
	}	
	
	protected void setupNamedRotations()
	{		
		addNamedRotation("PEN_ROT", new Vector3f(0,0,0));			// Peninsula support rotation for CAD
		addNamedRotation("ASE_PEN_ROT", new Vector3f(0,0,0));			// PRO/E - Peninsula support rotation for ASE
	}
	@Override
    protected void calculateGeometricCenter() 
    {
    	// The center is placed at (X/2, 0, Z/2), on the positive Z side, where the left gusset
    	// uses negative Z.
    	setGeometricCenterPointLocal(new Point3f(getXDimension()/2, 0 , getZDimension()/2));
	}
	@Override
	protected void calculateNamedRotations()
	{
		super.calculateNamedRotations();
		
		// PEN_ROT is a quarter turn (pi/2) about Y, while ASE_PEN_ROT is the same quarter turn
		// about Z instead.
		getNamedRotationLocal("PEN_ROT").set(0, (float) (Math.PI/2 ), 0);			// Peninsula support rotation for CAD
		getNamedRotationLocal("ASE_PEN_ROT").set(0, 0, (float) (Math.PI/2 ));			// PRO/E - Peninsula support rotation for ASE
	}
	
	protected void setupNamedScales()
	{
		addNamedScale("CAD_scale_OnX", new Vector3f(1f, 1f, 1f));
		// ASE_scale mirrors the Y axis from the start; CAD_scale_OnX begins as identity.
		addNamedScale("ASE_scale", new Vector3f(1f, -1f, 1f));
	}
	
	@Override
	protected void calculateNamedScales()
	{
		super.calculateNamedScales();
		
		// A value of -1 on X makes CAD_scale_OnX a mirror along X, replacing the identity value
		// given at setup.
		getNamedScaleLocal("CAD_scale_OnX").set(-1f, 1f, 1f);
	}

	/**
	 * ProductLineIndicator is always treated as reflective; any other key follows the parent's
	 * rule.
	 */
	@Override
    public boolean isReflectiveAttribute(Attribute attribute)
    {
        if ("ProductLineIndicator".equals(attribute.getKey())) return true;
        return super.isReflectiveAttribute(attribute);
    }

	@Override
    public boolean isValueAcceptable(Attribute attribute, String newValue)
    {
        // Any non-null ProductLineIndicator value is accepted here; a null value or any other key
        // is left to the parent's check.
        if ("ProductLineIndicator".equals(attribute.getKey()) && newValue != null) return true;
        return super.isValueAcceptable(attribute, newValue);
    }

	@Override
    public void getSupportHeightList(Collection<String> list)
    {
        // The shared static helper in BasicSupportEntity fills the list, using only the options
        // that remain after the trigger indicator filters.
        BasicSupportEntity.getSupportHeightList( this, list, getPossibleOptionsLeftFromTriggerIndicatorFilters() );
    }
}
