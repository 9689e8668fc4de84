package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPostSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPostSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PostSubILineInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleTriggerProxy;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerAttributeUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.Trigger;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;

import org.apache.log4j.Logger;

/**
 * Common and basic functionality that might come up for different intersection-like objects.
 */
public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable,
    GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface
{
    // logger
    private static Logger logger = Logger.getLogger(BasicIntersection.class);
    
    public VectorWithUndo armVector = new VectorWithUndo();
    
    private boolean needSolveChildrenForAutoFix = false;
     
    private float extraPullBack = 0.0f;

	// The Ceiling_Height attribute holds the name of the attribute that holds the actual height.
    @Override
    public float getCeilingHeight()
    {
        float height = 0f;
        
        // The value of Ceiling_Height is another attribute's name; the height is read from that
        // second attribute. The result is 0 if either attribute is missing or the value does not
        // parse as a float, and a parse failure is logged.
        String attributeName = getAttributeValueAsString("Ceiling_Height");//get the name of the current attrib
        if (attributeName != null)
        {
        	String ceilingHeight = getAttributeValueAsString(attributeName);
        	try
        	{
        		if (ceilingHeight != null)
        			height = Float.parseFloat(ceilingHeight);
        	}
        	catch (NumberFormatException nfe)
        	{
        		logger.error("BasicIntersection::getCeilingHeight -- invalid  ceilingHeight");
        	}

        }
        return height;
    }

    /**
     * Returns true if any post of the post sub iline child is flagged as a ceiling entry post.
     */
    @Override
    public boolean isCeilingEntryPost()
    {
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
        {
            Vector segments = pilt.getSegments();
            if (segments != null)
            {
                for (Iterator<? extends SegmentBase> it = segments.iterator(); it.hasNext();)
                {
                    // Every segment of the post sub iline is cast to BasicPostSegment. A value of
                    // "yes" in any case counts as a ceiling entry.
                    BasicPostSegment seg = (BasicPostSegment)it.next();
                    BasicPost post = seg.getChildPost();
                    if (post != null)
                    {
                        String isCeilingEntryPost = post.getAttributeValueAsString("Is_CeilingEntry_Post");
                        if ("Yes".equalsIgnoreCase(isCeilingEntryPost))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public void switchCeilingEntryPost(boolean status)
    {
        String newValue = "Yes";
        if( ! status )
        {
            newValue = "No";
        }
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
        {
            Vector segments = pilt.getSegments();
            if (segments != null)
            {
                for (Iterator<? extends SegmentBase> it = segments.iterator(); it.hasNext();)
                {
                    BasicPostSegment seg = (BasicPostSegment)it.next();
                    BasicPost post = seg.getChildPost();
                    if (post != null)
                    {
                        post.modifyAttributeValue("Is_CeilingEntry_Post", newValue);
                    }
                }
            }
        }
    }
	
	@Override
	public boolean hasPowerPole()
	{
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
			BasicPowerPole pp = (BasicPowerPole)ppSeg.getChildByInterface(BasicPowerPole.class);
			if (pp != null)
			{
				String hasPP = pp.getAttributeValueAsString("Has_Power_Pole");
				return "Yes".equalsIgnoreCase(hasPP);
			}
		}
		return false;
	}
	
	@Override
	public void switchPowerPole(boolean status)
	{
		String newValue = (status ? "Yes" : "No");
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
			BasicPowerPole pp = (BasicPowerPole)ppSeg.getChildByInterface(BasicPowerPole.class);
			if (pp != null)
			{
				pp.modifyAttributeValue("Has_Power_Pole", newValue);
			}
		}
        // The power pole segment and its children are marked modified even when no power pole
        // child was found.
        setPowerPoleModified(true);
	}
    
    /**
     * Returns the length of the post sub iline child, or 0 if there is none.
     * 
     * @return float length of the post on the panel
     */
    @Override
    public float getPostHeight()
    {
        float length = 0;
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
             length = pilt.getLength();
        
        return length; 
    }
    
    /**
     * Set the modified flag on the power pole segment child and its children.
     * 
     * @param modified changed status of power pole
     * */
    public void setPowerPoleModified(boolean modified)
    {
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
		    ppSeg.setModified(modified);
            ppSeg.setChildrenModified(modified);
		}
    }
    
	/**
	 * @return The center of the segment of arm 1, in this intersection's space
	 */
	public javax.vecmath.Point3f getArm1PanelSegmentCenter()
	{
		javax.vecmath.Point3f center = null;
		IntersectionArmInterface arm1 = getArmAtIndex(1);
		if (arm1 != null)
		{
			Segment seg = arm1.getSegment();
			if (seg != null)
			{
				// This is the midpoint of the segment along its own x axis, converted into this
				// intersection's space. A segment with an x dimension of 48 gives (24, 0, 0)
				// before the conversion.
				javax.vecmath.Vector3f vtemp = new javax.vecmath.Vector3f(seg.getXDimension() / 2f, 0, 0);
				center = MathUtilities.convertSpaces(new javax.vecmath.Point3f(vtemp), (EntityObject)seg, this);
				return center;
			}
		}
		return null;
	}

    @Override
    public void mirror(Mirror mirror)
    {       
        // A type 1 intersection with a wall on any arm is left entirely unchanged: no rotation,
        // arm or base point is mirrored.
        int intersectionType = getIntersectionType();
        if(intersectionType == 1)
        {
            // a one way intersection attached to a wall
            // can not be mirrored.
            Vector arms = getArmVector();
            for( Iterator it = arms.iterator(); it.hasNext(); )
            {
                IntersectionArmInterface arm = (IntersectionArmInterface)it.next();
                ILineInterface iline = arm.getWallSet();
                if(iline != null)
                {
                    return;
                }
            }
        }
        
        // The mirrored rotation is computed from the current world rotation before any arm or the
        // base point is changed.
        float worldRotation = getRotationWorldSpace();
        float mirroredWorldRotation = mirror.getMirroredRotation(worldRotation);
        setRotation(mirroredWorldRotation);
        
        mirrorArms(mirror);
        
        // mirror this intersection's base point:
        Point3f myBasePoint = getBasePointWorldSpace();
        myBasePoint = mirror.getMirroredPoint(myBasePoint);
        setBasePoint(myBasePoint);
    }
    
    // mirrors the worksurface intersection and the world rotation
    // of every extended arm according to the given mirror
    @Override
    public void mirrorArms(Mirror mirror)
    {
    	mirrorWorksurfaceIntersection(mirror);
    	
        IntersectionArmInterface arm = null;
        // mirror the rotations:
        for (Iterator it = getExtendedArmVector().iterator(); it.hasNext();)
        {
            arm = (IntersectionArmInterface)it.next();

            float armWorldRotation = arm.getWorldRotation();
            float mirroredArmWorldRotation = mirror.getMirroredRotation(armWorldRotation);
            arm.setWorldRotation(mirroredArmWorldRotation);
        }

    }

    /**
     * Returns the first child post whose world base point is at most 2 high,
     * looking at child posts and at the base segments of child post sub ilines.
     * If there is none, the last post found is returned.
     */
    public BasicPost getBasePostChild()
    {
        BasicPost basePost = null;
        PanelSegmentInterface baseSegment = null;
        BasicPostSubILine postSubILine = null;
        Object child = null;
        Iterator it = getChildren();
        // Posts with a world base point z of at most 2.0 count as base posts, and the first one
        // found is returned. Otherwise basePost keeps whatever was assigned last, including a post
        // taken from a sub iline's base segment.
        float z = 100000;
        while(it.hasNext())
        {
            child = (Object)it.next();
            if(child instanceof BasicPost)
            {
                basePost = (BasicPost)child;
            }
            if(child instanceof BasicPost)
            {
                z = ((BasicPost)child).getBasePointWorldSpace().z;
                if(z <= 2.0f)
                {
                    basePost = (BasicPost)child;
                    return basePost;
                }
            }
            if(child instanceof BasicPostSubILine)
            {
                postSubILine = (BasicPostSubILine)child;
                baseSegment = postSubILine.getBaseSegment();
                if(baseSegment instanceof BasicPostSegment)
                {
                    basePost = ((BasicPostSegment)baseSegment).getChildPost();
                    if(basePost != null)
                    {
                        z = basePost.getBasePointWorldSpace().z;
                        if(z <= 2.0f)
                        {
                            return basePost;
                        }
                    }
                }
            }
        }
        
        return basePost;
    }
      
     public boolean is90or180DegreeIntersecion()
     {
         boolean is90or180DegreeInter = false;
         int intersectionType = getIntersectionType();
         // Types 1 and 4 count as true without looking at arm angles. Any other type reads arms 0
         // and 1, so it expects at least two arms.
         if (intersectionType == 1 || intersectionType == 4) {
             is90or180DegreeInter = true;
         }     
         else{
             Vector arms = getArmVector();
             BasicIntersectionArm arm1 = (BasicIntersectionArm)arms.get(0);
             BasicIntersectionArm arm2 = (BasicIntersectionArm)arms.get(1);
             float inAngle = getRotationBetweenArms(arm1, arm2);
             // The tolerance is 0.1 rad, and an angle near 0 also passes. An angle of 1.5 rad is
             // within 0.1 of PI/2 (about 1.571) and counts.
             boolean is90deg = MathUtilities.isSameFloat(inAngle, 0f, .1f) ||
                 MathUtilities.isSameFloat(inAngle, (float)Math.PI/2.0f, .1f) ||
                 MathUtilities.isSameFloat(inAngle, (float)Math.PI, .1f);
             is90or180DegreeInter = is90deg;
         }
         return is90or180DegreeInter;
     }
     
     @Override
     public boolean is180DegreeIntersection()
     {
         Vector arms = getArmVector();
         // Only intersections with exactly two arms can be 180 degrees. For example, rotations
         // 3PI/2 and PI/2 differ by PI and pass with a 0.01 rad tolerance.
         if (arms.size() == 2)
         {
             IntersectionArmInterface arm1 = (IntersectionArmInterface)arms.get(0);
             IntersectionArmInterface arm2 = (IntersectionArmInterface)arms.get(1);
             float rot1 = arm1.getWorldRotation();
             float rot2 = arm2.getWorldRotation();
             float diff = MathUtilities.normalizeRotation(rot1 - rot2);
             return MathUtilities.isSameFloat(diff, (float)Math.PI, 0.01f);
         }
         return false;
     }
     
     public boolean is90DegreeIntersection()
     {
         Vector arms = getArmVector();
         if (arms.size() == 2)
         {
             IntersectionArmInterface arm1 = (IntersectionArmInterface)arms.get(0);
             IntersectionArmInterface arm2 = (IntersectionArmInterface)arms.get(1);
             float rot1 = arm1.getWorldRotation();
             float rot2 = arm2.getWorldRotation();
             return MathUtilities.is90DegreeAngle(rot1, rot2);
         }
         return false;
     }
     
     
     @Override
     public int getMergePriority()
     {
    	 // The merge priority is the intersection type itself, so types with higher numbers have
    	 // higher priority.
    	 return getIntersectionType();
     }
         
    public boolean includeMyDimensionInILineElevation()
    {
    	// One way intersections (type 1) and types below are never included, even though
    	// is90or180DegreeIntersecion returns true for type 1.
    	return  getIntersectionType() > 1 && is90or180DegreeIntersecion();
    }

    @Override
    public boolean isOffModuleIntersection()
    {
        boolean isOffModule = false;
        // A missing attribute means the intersection is on module.
        BooleanAttribute attr = (BooleanAttribute)getAttributeObject("isOffModuleIntersection");
        if (attr != null && attr.getCurrentValue())
        {
            isOffModule = true;
        }
        return isOffModule;
    }
    
    /**
     * When the connector type changes, the new value is pushed into the wall attributes.
     */
    @Override
    public void applyChangesFromEditor(String attributeName, PossibleValue currentValue, Collection<PossibleValue> attributeList, Collection<String> previousValues, String id)
    {
        // The superclass applies the edit first. Only a change to IntersectionConnector then
        // pushes the new value into the wall attributes.
        super.applyChangesFromEditor(attributeName, currentValue, attributeList, previousValues, id);

        if (attributeName.equals("IntersectionConnector"))
        {
            this.pushIntentToWallAttributes(currentValue.getValue());
        }
    }

    @Override
    public boolean allSegmentsSameHeight() {
    	return allSegmentsSameHeight(getSortedSegmentByHeight());
    }

    public float[] getChildPanelStandardHeightArray() {
		return null;
	}

    /**
     * Return true if intersection is using tallest segment to create hardware connections.
     */
    public boolean usingTallestSegmentToCreateConnectionHW() {
        return false;
    }

    // adds the intent to the tree at the origin if this intersection can accept it
    public void acceptPowerIntent(BasicPowerIntent intent)
    {
        // The intent is added only when canAcceptPowerIntent allows it, which this class never
        // does. It is placed at (0,0,0) after being added to the tree.
        boolean canAccept = canAcceptPowerIntent(intent);
        if (! canAccept)
        {
            return;
        }
        Point3f position = new Point3f(0, 0, 0);

        addToTree(intent);
        intent.setBasePoint(position);
        intent.setModified(true);
    }

    // filters the possible options by the worksurface triggers of the arms
    protected Vector<OptionObject> getPossibleOptionsLeftFromTriggerAttributes(Vector<OptionObject> possibleOptions)
    {
        return TriggerAttributeUtilities.filterPossibleOptions(getArmTriggers() , possibleOptions);
    }

	/**
	 * Collects the worksurfaces on both sides of arms 1 and 2 as triggers, keyed by arm and side.
	 */
	protected Map<String, ? extends Trigger> getArmTriggers()
	{
		// Arms are looked up by index 1 and 2. A side with no segment or no worksurface gets no
		// entry, so the map may be empty.
		Map<String, SimpleTriggerProxy> trigs = new HashMap<String, SimpleTriggerProxy>();
		IntersectionArmInterface arm1 = getArmAtIndex(1);
		IntersectionArmInterface arm2 = getArmAtIndex(2);
		WorksurfaceSegment seg1a = getWorksurfaceSegmentFromArm(arm1, true);
		WorksurfaceSegment seg1b = getWorksurfaceSegmentFromArm(arm1, false);
		WorksurfaceSegment seg2a = getWorksurfaceSegmentFromArm(arm2, true);
		WorksurfaceSegment seg2b = getWorksurfaceSegmentFromArm(arm2, false);
		if (seg1a != null && seg1a.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm1_LeftSide", new SimpleTriggerProxy("WS_Arm1_LeftSide", seg1a.getMyWorksurface()));
		}
		if (seg1b != null && seg1b.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm1_RightSide", new SimpleTriggerProxy("WS_Arm1_RightSide", seg1b.getMyWorksurface()));
		}
		if (seg2a != null && seg2a.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm2_LeftSide", new SimpleTriggerProxy("WS_Arm2_LeftSide", seg2a.getMyWorksurface()));
		}
		if (seg2b != null && seg2b.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm2_RightSide", new SimpleTriggerProxy("WS_Arm2_RightSide", seg2b.getMyWorksurface()));
		}

		return trigs;
	}

	protected WorksurfaceSegment getWorksurfaceSegmentFromArm(IntersectionArmInterface arm, boolean getStartSeg)
	{
		WorksurfaceSegment result = null;

		if(arm != null && arm.getWallSet() != null)
		{
			ILineInterface myILine = arm.getWallSet();
			// The arm's iline is back facing when its end point lies within 0.001 of this
			// intersection. This flips which iline side (A or B) gives the requested start or end
			// segment.
			boolean backFacing = MathUtilities.isSamePoint(myILine.getEndPoint3f(), getBasePointWorldSpace(), .001f);
			boolean getStart = (backFacing == getStartSeg);
			Vector<WorksurfaceSegment> segments = myILine.getWorksurfaceSegments(getStart ? ILineSide.A : ILineSide.B);
			WorksurfaceSegment segmentFarthest = null;
			WorksurfaceSegment segmentClosest = null;
			float leftMost = Float.MAX_VALUE;
			float rightMost = -Float.MAX_VALUE;
			Point3f convertedOrigin;
			// With no worksurface segments on that side, both picks stay null and null is
			// returned.
			for(WorksurfaceSegment curSeg : segments)
			{
				convertedOrigin = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity)curSeg, (TransformableEntity)myILine);
				if(convertedOrigin.x > rightMost)
				{
					rightMost = convertedOrigin.x;
					segmentFarthest = curSeg;
				}

				if(convertedOrigin.x < leftMost)
				{
					leftMost = convertedOrigin.x;
					segmentClosest = curSeg;
				}
			}
			// When the iline ends here, the segment whose origin has the largest x in iline space
			// is used. Otherwise the one with the smallest x is used.
			result = backFacing ? segmentFarthest : segmentClosest;
		}

		return result;
	}

    public boolean canAcceptPowerIntent(BasicPowerIntent intent)
    {
        // default is to return false:
        return false;
    }
    
    public BasicElectricalReceptacle buildPowerPole(boolean facing, BasicPowerIntent intent)
    {
    	return null;
    }

    public BasicElectricalReceptacle buildPowerEndfeed(boolean facing, BasicPowerIntent intent)
    {
    	return null;
    }

	public float getYDimensionForChildPanelSubILine() {
		return 1f;
	}
	
	  @Override
	  public boolean canBuildOwnGraphEdges(Segment seg)
	  {
	    return false;
	  }

    @Override
    public String getPropertyEditorCategoryDefault()
    {
        return "Panels";
    }

    protected void reValidateIntersectionArmSegmentType()
    {
    }
    
    @Override
    public boolean isValid() {
		return true;
	}

	public void setNeedSolveChildrenForAutoFix(boolean needSolveChildrenForAutoFix) {
		this.needSolveChildrenForAutoFix = needSolveChildrenForAutoFix;
	}

 	@Override
 	public boolean isOneWayIntersection() {
		return (getIntersectionType() == 1);
	}
    
	@Override
	public void setExtraPullBack(float extraPullBack) {
		this.extraPullBack = extraPullBack;
	}

	@Override
	public float getExtraPullBack() {
		return extraPullBack;
	}
    
    /*
     * get the base post segment max lenght
     */
    public float getMaxBasePostSegmentLenght() {
        float maxLenght = 0f;
        
        Vector armVector = getArmVector();
        IntersectionArmInterface arm = null;
        if (armVector != null && armVector.size() > 0) {
            for (Iterator it = armVector.iterator(); it.hasNext(); ) {
                arm = (IntersectionArmInterface)it.next();
                Segment segment = arm.getSegment();
                if (segment != null && segment instanceof BasicSegment) {
                    // Each arm's panel sub iline is validated before its height is read, so
                    // calling this method can change the arms' sub ilines. The result is the
                    // tallest base panel height, or 0 if there are no arms or no panels.
                    BasicSegment bs = (BasicSegment)segment;
                    // validate the panel sub iline if the heights differ
                    bs.validatePanelSubILineIfHeightDifferent();
                    
                    // get panel sub iline
                    PanelSubILineInterface sub = segment.getPanelSubILine();
                    if (sub != null) {
                        PanelSegmentInterface seg = sub.getBaseSegment();
                        if (seg != null) {
                            float height = seg.getPanelHeight();
                            if (height > maxLenght) {
                                maxLenght = height;
                            }
                        }
                    }
                }
            }
        }
        
        return maxLenght;
    }

    public boolean needPostAtIntersection() {
        boolean yesorno = true;
        
        // With no current option, a post is always needed. If the option declares
        // SpecifyPostAtIntersection, this intersection's own value is read, and only an exact "No"
        // (case sensitive) disables the post. If the option lacks it, the stale attribute is
        // removed from this intersection and a post is needed.
        OptionObject optobj = getCurrentOption();
        if (optobj != null) {
            String attr = optobj.getAttributeValueAsString("SpecifyPostAtIntersection");
            if (attr != null) {
                yesorno = !"No".equals(getAttributeValueAsString("SpecifyPostAtIntersection"));
            } else {
                this.removeAttribute("SpecifyPostAtIntersection");
            }
        }
                    
        return yesorno;
    }
    
    @Override
    public void validateChildTypes() {
        // When no post is needed, every child is destroyed instead of being validated by type.
        if (!needPostAtIntersection()) {
            this.destroyChildren();
        } else {
            super.validateChildTypes();
        }
    }

	@Override
	public boolean canMoveBySide(ILineSide side, ILineInterface line, boolean addAttatchAllChild) {
		int type = this.getIntersectionType();
		// A type 4 intersection can be moved by side only when all children are attached as well.
		if (addAttatchAllChild == false && type == 4) {
			return false;
		}
		else {
			return true;
		}
	}

    @Override
    public boolean isFatIntersection() {
        // The comparison ignores case, and a missing attribute gives false.
        return "yes".equalsIgnoreCase(getAttributeValueAsString("Is_Fat_Intersection"));
    }

    @Override
    public boolean isNonBreakingIntersection() {
        boolean yesorno = false;
        
        OptionObject optobj = getCurrentOption();
        if (optobj != null) {
            String attr = optobj.getAttributeValueAsString("NonBreakingArms");
            // Any non-empty value makes the arms non-breaking, whatever its text.
            yesorno = (attr == null) ? false : (attr.length() > 0);
        }
        
        return yesorno;
    }

	public void setAllArmILineSelected() {
		Vector<IntersectionArmInterface> arms = getArmVector();
		ILineInterface iline = null;
		
		for (IntersectionArmInterface arm: arms) {
			iline = arm.getWallSet();
			if (iline != null) {
				if (!iline.isSelected()) {
					iline.setSelected(true);
				}
			}
		}
	}
	
	public IntersectionArmInterface searchArm(float rotation, float threshold) {
		IntersectionArmInterface arm1 = null;
    	float diffr = threshold;
		// The forward difference and its complement to 2PI are both checked, so an arm just across
		// the 0/2PI wrap still matches. For a target of 0.1 and an arm at 6.2, the forward
		// difference is 6.1 and the complement is about 0.18. The closest arm strictly under the
		// threshold wins, and null is returned if none is under it.
		rotation = MathUtilities.normalizeRotation(rotation);
		
		for (int i = 0; i < armVector.size(); i++) {
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			float rotation2 = arm.getWorldRotation();
			rotation2 = MathUtilities.normalizeRotation(rotation2);
			float diff = rotation2 - rotation;
			diff = MathUtilities.normalizeRotation(diff);
			float diff2 = 2 * (float)Math.PI - diff;
			
			float[] diffary = new float[]{diff, MathUtilities.normalizeRotation(diff2)};
			
			for (float df: diffary) {
				if (df < diffr) {
					diffr = df;
					arm1 = arm;
				}
			}
		}
		
		return arm1;
	}
	
    @Override
    public boolean canSnapWith(Snappable snappableWith) {
        return true;
    }
	
    /*
     * get the intersection grip extend amount
     */
    public float getIntersectionGripExtendAmount() {
        return 6.0f; // default is 6.0 inch to grip extend
    }
    
    /**
     * get the minimum vertical intersection height of view in elevation
     * 
     * @return  the minimum vertical intersection height of view in elevation
     * */
    public float getMinimumVerticalIntersectionHeight(){
        return 0.0f;
    }
    
    /*
     * Return true if object need to be snapped
     */
    @Override
    public boolean shouldSnap() {
        return true;
    }

	public class BasicIntersectionChildSolver extends ChildSolver {
		
		public BasicIntersectionChildSolver(EntityObject entity) {
			super(entity);
		}

		@Override
		protected void solve() {
			GeneralSnapSet snapSet = getGeneralSnapSet();
			// Children are solved normally outside an auto fix solve. During an auto fix solve
			// they are solved only when needSolveChildrenForAutoFix was set.
			if (snapSet == null || !snapSet.isAutoFixSolve() || needSolveChildrenForAutoFix) {
				nonAutoFixSolveChildren();				
			}
		}

		protected void nonAutoFixSolveChildren() {
			super.solve();
			// Clearing the flag after solving means one request from
			// setNeedSolveChildrenForAutoFix causes only one auto fix child solve.
			needSolveChildrenForAutoFix = false;			
		}
	}
}
