package net.lanmerex.icelib.warnings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportGroup;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.CornerWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;

/**
 * Warns on a worksurface when a run of supports leaves a gap longer than its
 * NonFloorstandingSupportMaxDistance attribute.
 */
public class WarningReason0236 extends WarningReason
{
    
    /**
     * An extra tolerance of 0.1" is used to prevent floating point errors and issues with tolerances on warnings
     */
    private static final float TOLERANCE = 0.1f;

    private final static int WARNING_ID = 236;
    
    private WarningReason0236(String l_Description)
    {
        super(l_Description, l_Description);
    }
    
    @Override
    public WarningLevel getWarningLevel()
    {
        return UNDEFINED;
    }
    
    @Override
    public int getWarningNumber()
    {
        return WARNING_ID;
    }
    
    @Override
    protected String getWarningName()
    {
        return "WarningReason0236";
    }
    
    /**
     * Keeps this warning on the worksurface itself instead of moving it to a parent transformable.
     */
    @Override
    public boolean allowApplyWarningOnParentTransformable()
    {
        return false;
    }

    /**
     * Add warnings to runs that are more than the given "NonFloorstandingSupportMaxDistance" apart
     * 
     * @param worksurface
     *            The worksurface line to be tested.
     */
    public static void addRequiredWarning(BasicWorksurfaceSubILine worksurface)
    {
        startTimer(WARNING_ID);
        
        // Without the attribute, no check is made. A non-numeric value makes Float.parseFloat
        // throw NumberFormatException, which is not caught here.
        String suppMaxDist = worksurface.getAttributeValueAsString("NonFloorstandingSupportMaxDistance");
        
        if(suppMaxDist != null) {
            float maxDistance = Float.parseFloat(suppMaxDist);
            for (Iterator<WorksurfaceSupport> run : getSupportRuns(worksurface))
            {
                // At most one warning per worksurface, because the loop stops at the first invalid
                // run.
                if (!isSupportRunValid(run, maxDistance, worksurface)) {
                    worksurface.addWarning(new WarningReason0236("Worksurface runs over " + MeasurementUtility.parseUnitToString(maxDistance) + " require to the floor support"));
                    break;
                }
            }
        }
        
        stopTimer(WARNING_ID);
    }

    /**
     * returns true if no gap between floorstanding supports, or between the last one and the end of the
     * worksurface, is larger than maxDistance
     * 
     * @param supportRun
     *            sorted list of supports, sorted by the support's local x position
     * @param maxDistance
     *            max distance for the run to be valid
     * @param worksurface
     *            worksurface the run is part of, used for its length
     * @return true if the run is valid
     */
    private static boolean isSupportRunValid(Iterator<WorksurfaceSupport> supportRun, float maxDistance,
            BasicWorksurfaceSubILine worksurface)
    {
        // The first gap is measured from the worksurface's local x = 0. With maxDistance 48, a
        // first support starting at 48.05 passes (48.05 <= 48.1), but one starting at 48.2 fails.
        float lastSupportEnd = 0;
        while (supportRun.hasNext())
        {
            WorksurfaceSupport support = supportRun.next();
            // The support's origin is mapped into worksurface space, and its width from the base
            // point is subtracted to get its leading edge.
            Point3f supportPos = MathUtilities.convertSpaces(new Point3f(), (EntityObject) support, worksurface);
            float supportOffset = support.getWidthFromBasePoint();
            float supportStart = supportPos.x - supportOffset;
            // Every support's start is tested against the gap, but only floorstanding supports
            // advance lastSupportEnd, by their Y dimension. A cantilever therefore does not
            // shorten the gap.
            if (supportStart - lastSupportEnd > maxDistance + TOLERANCE)
            {
                return false;
            }
            // only include the distance of the support for floorstanding supports
            if (isFloorStandingSupport(support))
            {
                lastSupportEnd = supportStart + support.getYDimension(); 
            }
            
        }
        // The trailing gap, from the last floorstanding support to the worksurface length, must
        // also fit.
        if (worksurface.getLength() - lastSupportEnd > maxDistance + TOLERANCE)
        {
            return false;
        }
        return true;
    }

    /**
     * Collect all runs of supports that are between blank segments.
     * 
     * @param worksurface
     *            The worksurface to check supports from
     * @return the support runs
     */
    private static Collection<Iterator<WorksurfaceSupport>> getSupportRuns(BasicWorksurfaceSubILine worksurface)
    {
        // Each run is stored as a single-pass iterator, so the returned runs can be walked only
        // once.
        Collection<Iterator<WorksurfaceSupport>> supportRuns = new Vector<Iterator<WorksurfaceSupport>>();

        //find the desired worksurface rotation (the side that is not the front)
        Rotation desiredRotation;
        // Supports are kept only if their world rotation equals this rotation: worksurface
        // rotation plus 90 degrees on side B, otherwise plus 270 degrees.
        if (worksurface.getSide() == ILineSide.B)
        {
            //B-side
            desiredRotation = new Rotation(worksurface.getRotationWorldSpace() + MathUtilities.ANGLE_90);
        }
        else
        {
            //be default this value is ILineSide.A
            desiredRotation = new Rotation(worksurface.getRotationWorldSpace() + MathUtilities.ANGLE_270);
        }

        SortedCollection<Float, WorksurfaceSupport> supportRun = new SortedCollection<Float, WorksurfaceSupport>();
        for (WorksurfaceSegment segment : worksurface.getSegments())
        {
            // Suppressed segments add their corner's supports to the current run without ending
            // it.
            if (segment.isSuppressed())
            {
                //segment is part of a corner or something, collect all the supports as they relate to this segment
                
                WorksurfaceIntersection intersection = segment.getCornerIntersection();
                if (intersection != null)
                {
                    CornerWorksurfaceInterface corner = intersection.getChildCornerWorksurface();
                    /*
                     * Get the supports from the corner (this maybe a rotated support on a horizontal arm that gives
                     * to a vertical arm)
                     */
                    addAllSupportsWithWorldRotation((EntityObject) corner, desiredRotation, supportRun, worksurface);
                    /*
                     * The connector may have a support where the horizontal arm meets another arm or the floor.
                     * This is not from the correct "physical" view we need for this, 
                     * but it is part of the "logical" view (as the user draws the arm) that we use for this check
                     */
                    SupportEntityInterface connector = corner.getCornerSupport();
                    // The corner support is added only when its world rotation differs from the
                    // desired rotation, which is the reverse of the child filter.
                    if (connector != null && !new Rotation(connector.getRotationWorldSpace()).equals(desiredRotation))
                    {
                        addSupport(connector, supportRun, worksurface);
                    }
                }

            }
            else if (segment.isBlank())
            {
                //blank segment, because there are no supports here this is the end of a support run
                
                //ignore segments that do not have any supports
                if (supportRun.iterator().hasNext()) {
                    supportRuns.add(supportRun.iterator());
                    supportRun = new SortedCollection<Float, WorksurfaceSupport>();
                }
            }
            else
            {
                //worksurface segment, collect all the supports as they relate to this segment
                
                ILineWorksurfaceInterface worksurfaceChild = segment.getMyWorksurface();
                if (worksurfaceChild != null) {
                    addAllSupportsWithWorldRotation((EntityObject) worksurfaceChild, desiredRotation, supportRun, worksurface);
                }
            }
        }

        // catch the last supportRun
        if (supportRun.iterator().hasNext())
        {
            // should be the last entry
            supportRuns.add(supportRun.iterator());
        }

        return supportRuns;
    }

    /**
     * Adds to the given supportRun collection with all the supports in the EntityObject parent that has the given
     * rotation
     * in the world.
     * 
     * @param parent
     *            the parent whose children are being tested for the given rotation and added to the support collection
     * @param desiredRotation
     *            the rotation in the world that supports are being checked for
     * @param supportRun
     *            the collection to add each valid support to, should be sorted at the end
     * @param worksurface
     *            the local worksurface to use for spacing/positioning
     */
    private static void addAllSupportsWithWorldRotation(EntityObject parent, Rotation desiredRotation,
            SortedCollection<Float, WorksurfaceSupport> supportRun, BasicWorksurfaceSubILine worksurface)
    {
        // Recurses into support groups at any depth. Children that are neither groups nor supports
        // are ignored.
        for (EntityObject child : parent.getChildrenVector())
        {
            if (child instanceof BasicSupportGroup)
            {
                // supports may be inside support groups, recurse into this group
                addAllSupportsWithWorldRotation((BasicSupportGroup) child, desiredRotation, supportRun, worksurface);
            }
            else if (child instanceof WorksurfaceSupport)
            {
                if (new Rotation(child.getRotationWorldSpace()).equals(desiredRotation))
                {
                    addSupport((WorksurfaceSupport) child, supportRun, worksurface);
                }
            }
        }

    }

    /**
     * Add the given support to the given supportRun collection after calculating its geomatic center in the given
     * worksurface
     * 
     * @param support
     *            the support to be added
     * @param supportRun
     *            the collection to add the support to
     * @param worksurface
     *            the worksurface to use to calculate the geometric center
     */
    private static void addSupport(WorksurfaceSupport support,
            SortedCollection<Float, WorksurfaceSupport> supportRun, BasicWorksurfaceSubILine worksurface)
    {
        Point3f center = support.getGeometricCenterPointLocal();
        // A missing center falls back to the support's local origin.
        if (center == null)
        {
            center = new Point3f();
        }
        EntityObject parent = (EntityObject) support;
        // The key is the support's x position in worksurface space, which gives the ordering that
        // isSupportRunValid relies on.
        supportRun.add(MathUtilities.convertSpaces(center, parent, worksurface).x, support);
    }
    
    /**
     * returns true if the support's current option has a "Base_SKU" attribute and its "Support_Type" does not
     * contain "cantilever", i.e. the support should connect to the floor
     * This is used to calculate the run distance
     * @param support
     *            the support to check
     * @return true for floorstanding supports
     */
    private static boolean isFloorStandingSupport(WorksurfaceSupport support) {
        // The cantilever match ignores case, and a missing Support_Type counts as not cantilever.
        String supportType = support.getCurrentOption().getAttributeValueAsString("Support_Type");
        boolean isCantilever = supportType != null && supportType.toLowerCase().contains("cantilever");
        return support.getCurrentOption().containsAttributeKey("Base_SKU") && !isCantilever;
    }

}
