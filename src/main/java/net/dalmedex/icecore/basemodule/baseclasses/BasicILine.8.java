package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.ConcurrentModificationException;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineOverheadSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWorksurfaceSolver;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.icecore.basemodule.util.ILineNode;
import net.dalmedex.industry.electrical.PowerIntentHostable;

import org.apache.log4j.Logger;

/**
 * An ILine whose wall, worksurfaces and overheads are each handled by a solver of their own, with
 * one worksurface and one overhead solver per side.
 */
public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable  {

    private static Logger logger = Logger.getLogger(BasicILine.class);
    protected BasicILineWallSolver wallSolver = new BasicILineWallSolver(this);
    private BasicILineWorksurfaceSolver worksurfaceSolverA = new BasicILineWorksurfaceSolver(this, ILineSide.A);
    private BasicILineWorksurfaceSolver worksurfaceSolverB = new BasicILineWorksurfaceSolver(this, ILineSide.B);
    private BasicILineOverheadSolver overheadSolverA = new BasicILineOverheadSolver(this, ILineSide.A);
    private BasicILineOverheadSolver overheadSolverB = new BasicILineOverheadSolver(this, ILineSide.B);

    @Override
    public SubILineOverheadInterface createNewSubOverheadILine(){
        // Returns null when no child type is registered for overhead sub-lines. Callers in this
        // class check for that.
        TypeObject subWksTypeObject = getChildTypeFor(SubILineOverheadInterface.class);
        if (subWksTypeObject == null){
            return null;
        }else{
            return (SubILineOverheadInterface)EntityObject.createNewEntity(subWksTypeObject.getId(), subWksTypeObject, subWksTypeObject.getDefaultOption());
        }
    }

    /**
     * Returns null unless snapStartPoint lies on this line's segment, within squared distance 0.1
     * (about 0.32 units). The two allowed directions are the line's rotation plus and minus
     * angleFromTanPoint. The candidate is turned about snapStartPoint onto whichever of them is
     * nearer, but only if it is within PI/32 (about 5.6 degrees) of it.
     */
    public Point3f calculateSnapPoint(Point3f snapStartPoint, Point3f endCandidatePoint, float rotationOfTanPoint, float angleFromTanPoint) {


        Point3f point3f = null;

        ILine iline = getILine();


        float fuzzyValue = 0.1F;
        if (iline.getLine().ptSegDistSq(snapStartPoint.x, snapStartPoint.y) < fuzzyValue) {
            boolean startPointMatches = MathUtilities.isSamePointXY(iline.getStartPoint(), snapStartPoint, 0.02F);
            boolean endPointMatches = MathUtilities.isSamePointXY(iline.getEndPoint(), snapStartPoint, 0.02F);

            float rotation = MathUtilities.normalizeRotation(iline.getRotation());

            float newRotation = rotation + angleFromTanPoint;
            float newRotation2 = rotation - angleFromTanPoint;
            float angleFromTanLine = MathUtilities.normalizeRotation(newRotation);
            float angleFromTanLine2 = MathUtilities.normalizeRotation(newRotation2);
            float endCandidateRotation = MathUtilities.normalizeRotation(rotationOfTanPoint);
            float candidateAngleDistFromTanLine = angleFromTanLine - endCandidateRotation;
            float candidateAngleDistFromTanLine2 = angleFromTanLine2 - endCandidateRotation;
            double angleMargin = Math.PI / 32;

            // rotate the candidate point around the snap start point onto the nearer allowed angle
            if (Math.abs(candidateAngleDistFromTanLine)
                    < Math.abs(candidateAngleDistFromTanLine2)
                    && Math.abs(candidateAngleDistFromTanLine) < angleMargin) {
                // point3f refers to the caller's endCandidatePoint, so the caller's point is
                // changed in place as well as returned.
                point3f = endCandidatePoint;
                point3f.sub(snapStartPoint);
                Matrix4f matrix4f = new Matrix4f();
                // The rotation amount is (allowed angle − candidate angle), which brings the
                // candidate onto the allowed angle. With rotation 0, angleFromTanPoint PI/2 and a
                // candidate at PI/2 + 0.05, it turns by −0.05.
                matrix4f.rotZ(candidateAngleDistFromTanLine);
                matrix4f.transform(point3f);
                point3f.add(snapStartPoint);

            } else if(Math.abs(candidateAngleDistFromTanLine2) < angleMargin){
                point3f = endCandidatePoint;
                point3f.sub(snapStartPoint);
                Matrix4f matrix4f = new Matrix4f();
                matrix4f.rotZ(candidateAngleDistFromTanLine2);
                matrix4f.transform(point3f);
                point3f.add(snapStartPoint);
            }
        }

        return point3f;
    }

    @Override
    public boolean hasWorksurfaces() {
        return (hasWorksurfaceAtSide(ILineSide.A) || hasWorksurfaceAtSide(ILineSide.B));
    }

    @Override
    public boolean hasWorksurfaceAtSide(ILineSide side) {
        // Sides other than A and B have no worksurface solver and report false.
        if (side == ILineSide.A) {
            return worksurfaceSolverA.isActive();
        } else if (side == ILineSide.B) {
            return worksurfaceSolverB.isActive();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasOverheadAtSide(ILineSide side) {
        if (side == ILineSide.A) {
            return overheadSolverA.isActive();
        } else if (side == ILineSide.B) {
            return overheadSolverB.isActive();
        }else{
            return false;
        }
    }



    @Override
    public void setWorksurface(ILineSide side, boolean value) {
        if (side == ILineSide.A) {
            modifyAttributeValue("HasWorksurfaceSolverA", String.valueOf(value));
        } else if (side == ILineSide.B) {
            modifyAttributeValue("HasWorksurfaceSolverB", String.valueOf(value));
        }
    }

    public void setOverhead(ILineSide side, boolean value) {
        if (side == ILineSide.A) {
            modifyAttributeValue("HasOverheadSolverA", String.valueOf(value));
        } else if (side == ILineSide.B) {
            modifyAttributeValue("HasOverheadSolverB", String.valueOf(value));
        }
    }

    @Override
    public boolean hasPanels() {
        return wallSolver.isActive();
    }

    @Override
    public void setPanels(boolean value) {
        modifyAttributeValue("HasPanelSolver", String.valueOf(value));
    }

    @Override
    public int getIndexForParent(EntityObject parent) {
        // Always 1, whichever parent is passed.
        return 1;
    }

    @Override
    public GeneralIntersectionInterface getIntersectionWith(ILineInterface ILine) {
        // Returns the first breaking intersection that contains the given line, or null.
        Vector<GeneralIntersectionInterface> breakingIntersections = getBreakingIntersections();
        for (GeneralIntersectionInterface gii : breakingIntersections) {
            if(gii.isWallInThisIntersection(ILine)){
                return gii;
            }
        }
        return null;
    }

    @Override
    public void move(float x, float y) {
        // Nothing moves unless y differs from zero by at least 0.001, even when x is non-zero.
        if (!MathUtilities.isSameFloat(0, y, 0.001f)) {
            Vector<GeneralIntersectionInterface> breakingIntersections = getBreakingIntersections();
            for (GeneralIntersectionInterface gii : breakingIntersections) {
                // Intersections with exactly one extended arm are not moved with the line.
                if (gii.getExtendedArmVector().size() != 1) {
                    gii.move(x, y);
                }
            }
            Point3f startPoint3f = MathUtilities.calculateNextPoint(x, y, getStartPoint3f());
            Point3f endPoint3f = MathUtilities.calculateNextPoint(x, y, getEndPoint3f());

            setStartPoint(startPoint3f.x, startPoint3f.y, startPoint3f.z, false, false, false);
            setEndPoint(endPoint3f.x, endPoint3f.y, endPoint3f.z, false, false, false);


            // The line is recalculated only after both endpoints are set.
            calculate();
            setDirty();
        }
    }

    @Override
    public Vector<GeneralIntersectionInterface> getBreakingIntersections() {
        return wallSolver.getBreakingIntersections();
    }

    @Override
    public Vector<ILineInterface> autoFixLength() {
        return autoFixLength(Direction.Start);
    }

    @Override
    public Vector<ILineInterface> autoFixLength(Direction direction) {
        // With no intersection at that end, the result holds only this line.
        GeneralIntersectionInterface intersection = getIntersection(direction);
        if (intersection != null){
            return autoFixLength(intersection);
        }else{
            Vector<ILineInterface> wallList = new Vector<ILineInterface>();
            wallList.add(this);
            return wallList;
        }
    }

    @Override
    public Vector<ILineInterface> autoFixLength(GeneralIntersectionInterface startIntersection) {
        // A null intersection, or one this wall is not part of, falls back to the start
        // intersection.
        if (startIntersection == null || !startIntersection.isWallInThisIntersection(this)) {
            startIntersection = getStartIntersection();
        }
        ILineNode buildGraph = ILineNode.buildGraph(this, startIntersection);
        buildGraph.autoFix();
        return buildGraph.getAllILinesInTree();
    }

    @Override
    public ILineNode buildILineNodeGraph() {
        ILineNode buildGraph = ILineNode.buildGraph(this, getStartIntersection());
        return buildGraph;
    }

    @Override
    public Class getIntersectionFactoryClassName() {
        return BasicIntersectionFactory.class;
    }

    @Override
    public String getIntersectionFactoryTypeName() {
        return "Base_IntersectionFactoryType";
    }

    @Override
    public String getSharedSupportContainerTypeName() {
        // The attribute, when present, overrides the default type name.
        String name = getAttributeValueAsString("Shared_Support_Container_Type_Name");
        if (name != null) {
            return name;
        } else {
            return "Base_Support_Container_Type";
        }
    }

    @Override
    public String getSharedWorksurfaceContainerTypeName() {
        String name = getAttributeValueAsString("Shared_Worksurface_Container_Type_Name");
        if (name != null) {
            return name;
        } else {
            return "Base_Shared_Worksurface_Container_Type";
        }
    }

    @Override
    public void merge(ILineInterface ILine) {


        // Both lines run their hard-code and off-module handling before any segments move between
        // them.
        handleSpecialHardCodeAndOffModuleForMerge();
        ILine.handleSpecialHardCodeAndOffModuleForMerge();
        mergePanelSegments(ILine);
        mergeWorksurfaceSegments(ILine);
        mergeOverheadSegments(ILine);
        mergeBucketGroups(ILine);
        mergeIntents(ILine);
        mergeElevationsAndDetails(ILine);
        // Only content that has already been moved is marked modified. The other line is linked to
        // this one last, after everything has been taken over.
        setModified(true);
        //mark all worksurface intersections as modified.
        for (WorksurfaceIntersection wi : getWorksurfaceIntersections()) {
            wi.setModified(true);
        }
        ILine.setMergedToILine(this);
    }

    public void mergeIntents(ILineInterface ILine){
        for(Powerable pow : ILine.getPowerIntents()){
            // The intent's origin is converted into this line's space, so it keeps its world
            // position once it is re-parented here.
            Point3f point = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity)pow, this);
            // When the two lines' world rotations differ by more than 0.01, the intent is turned
            // by PI, whatever the actual difference is.
            if(!MathUtilities.isSameFloat(getRotationWorldSpace(), ILine.getRotationWorldSpace(), 0.01f)){
                pow.setRotation(pow.getRotation()+(float)Math.PI);
            }
            pow.setBasePoint(point);
            addToTree((EntityObject)pow);
            pow.setModified(true);
        }
    }

    public void mergeElevationsAndDetails(ILineInterface ILine){
        // Only DetailEntity children are taken over. If a ConcurrentModificationException occurs,
        // it ends the loop, so any remaining details stay on the other line.
        try {
            Vector<EntityObject> childrenVector = ILine.getChildrenVector();
            for(EntityObject eo : childrenVector){
                if(eo instanceof DetailEntity){
                    addToTree(eo);
                }
            }
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        }
    }


    public double[] getSnapAngleConstraints(BasicILine drawnWall) {
        return getSnapAngleConstraints(drawnWall, null);
    }

    public double[] getSnapAngleConstraints(BasicILine drawnWall, Point3f intersectionPoint3f) {
        // The attribute is a comma-separated list of degrees, returned in radians. For example,
        // "0,90" gives {0, PI/2}. A token that is not a number throws NumberFormatException. Both
        // branches use the same default list.
        String angleConstraints = getAttributeValueAsString("Snap_Angle_Constraints");
        if (angleConstraints == null) {
            if(drawnWall.hasOnlyPanelMountTaskLight()){
                angleConstraints = "0,60,90,120,180,240,270,300,360";
            }else{
                angleConstraints = "0,60,90,120,180,240,270,300,360";
            }
        }
        StringTokenizer tokenizer = new StringTokenizer(angleConstraints, ",");
        double[] values;
        values = new double[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            double value = Double.parseDouble(token);
            values[i++] = Math.toRadians(value);
        }
        return values;
    }

    /**
     * True only when the line has only overheads and every overhead segment is a panel-mount task
     * light. It is also true when hasOnlyOverheads holds and there are no segments.
     */
    public boolean hasOnlyPanelMountTaskLight(){
        boolean result= true;
        if(hasOnlyOverheads()){
            for(OverheadSegment segment : getOverheadSegments()){
                if(segment.getMyOverhead().isPanelMountTaskLight()){
                    //do nothing
                }else{
                    result =  false;
                    break;
                }
            }
        }else{
            result= false;
        }

        return result;
    }

    public void mergeWorksurfaceSegments(ILineInterface ILine) {

        SubILineWorksurfaceInterface subILine = null;
        boolean isSameRotation = MathUtilities.isSameFloat(MathUtilities.normalizeRotation(getRotationWorldSpace()), MathUtilities.normalizeRotation(ILine.getRotationWorldSpace()), 0.001f);

        Vector<WorksurfaceSegment> worksurfaceSegments = ILine.getWorksurfaceSegments();


        // Incoming segments only mark existing worksurface sub-lines modified. With no segments
        // but any active worksurface solver on either line, both sides are switched on and filled
        // with blanks.
        if(worksurfaceSegments.size() > 0){
            setWorksurfaceSubILinesModified(true);
        }else if(worksurfaceSolverA.isActive() || worksurfaceSolverB.isActive() || ILine.getWorksurfaceSolver(ILineSide.A).isActive() || ILine.getWorksurfaceSolver(ILineSide.B).isActive()){
            modifyAttributeValue("HasWorksurfaceSolverA", "true");
            worksurfaceSolverA.stuffWithBlanks();
            modifyAttributeValue("HasWorksurfaceSolverB", "true");
            worksurfaceSolverB.stuffWithBlanks();
        }



        // The side is chosen from where the segment's centre falls relative to this line. The side
        // the segment had on the other line does not decide it.
        for (WorksurfaceSegment os : worksurfaceSegments) {
            if (getElevationSide(os.getGeometricCenterPointWorld()) == ILineSide.getIntSide(ILineSide.A)) {
                Point3f intersectionPoint1 = new Point3f(os.getBasePoint3f());
                // A segment that stays on the same side of a line with the same rotation is only
                // shifted 10 in y. Otherwise its x dimension is added and y goes the other way.
                // For example, base (100, 0) with x dimension 30 becomes (130, 10).
                if (os.getSide() == ILineSide.A && isSameRotation) {
                    intersectionPoint1.y -= 10;
                }else{
                    intersectionPoint1.x+= os.getXDimension();
                    intersectionPoint1.y += 10;
                }

                // A sub-line is created at most once per side, and only when the segment carries a
                // desired-length attribute. An attribute the new sub-line already has is left as
                // it is.
                if (getWksSubILine(ILineSide.A) == null) {
                    modifyAttributeValue("HasWorksurfaceSolverA", "true");
                    worksurfaceSolverA.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubWorksurfaceILine();
                        subILine.setSide(ILineSide.A);
                        if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                            subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                        }
                        addToTree((EntityObject)subILine);
                    }
                }

                // The base point is set and recalculated before the segment goes into this side's
                // buckets.
                os.setBasePoint(intersectionPoint1);
                os.calculate();


                worksurfaceSolverA.getBucketGroup().addToBuckets(os);
            } else {
                Point3f intersectionPoint2 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.B && isSameRotation) {
                    intersectionPoint2.y += 10;
                }else{
                    intersectionPoint2.x+= os.getXDimension();
                    intersectionPoint2.y -= 10;
                }
                if (getWksSubILine(ILineSide.B) == null) {
                    modifyAttributeValue("HasWorksurfaceSolverB", "true");
                    worksurfaceSolverB.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubWorksurfaceILine();
                        subILine.setSide(ILineSide.B);
                        if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                            subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                        }
                        addToTree((EntityObject)subILine);
                    }
                }

                os.setBasePoint(intersectionPoint2);
                os.calculate();

                worksurfaceSolverB.getBucketGroup().addToBuckets(os);
            }
        }

    }

    @Override
    public void setPanelSubILinesModified(boolean flag) {
        // Only SubILineInterface entries are marked. The raw cast lets the list be walked as
        // EntityObjects.
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof SubILineInterface) {
                ((SubILineInterface) eo).setModified(flag);
            }
        }
    }

    @Override
    public void setWorksurfaceSubILinesModified(boolean flag) {
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof BasicWorksurfaceSubILine) {
                ((BasicWorksurfaceSubILine) eo).setModified(flag);
            }
        }
    }

    @Override
    public void setOverheadSubILinesModified(boolean flag) {
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof BasicOverheadSubILine) {
                ((BasicOverheadSubILine) eo).setModified(flag);
            }
        }
    }

    public void mergeOverheadSegments(ILineInterface ILine) {

        SubILineOverheadInterface subILine = null;
        boolean isSameRotation = MathUtilities.isSameFloat(MathUtilities.normalizeRotation(getRotationWorldSpace()), MathUtilities.normalizeRotation(ILine.getRotationWorldSpace()), 0.001f);

        Vector<OverheadSegment> overheadSegments = ILine.getOverheadSegments();


        // Same rule as for worksurfaces: both sides are switched on and filled with blanks only
        // when there are no incoming segments but some overhead solver is active.
        if(overheadSegments.size() > 0){
            setOverheadSubILinesModified(true);
        }else if(overheadSolverA.isActive() || overheadSolverB.isActive() || ILine.getOverheadSolver(ILineSide.A).isActive() || ILine.getOverheadSolver(ILineSide.B).isActive()){
            modifyAttributeValue("HasOverheadSolverA", "true");
            overheadSolverA.stuffWithBlanks();
            modifyAttributeValue("HasOverheadSolverB", "true");
            overheadSolverB.stuffWithBlanks();
        }



        // Calculated first because the centre point below comes from the segment's current
        // geometry.
        for (OverheadSegment os : overheadSegments) {
            os.calculate();
            Point3f center3f = os.getGeometricCenterPointWorld();
            // A missing centre is only logged. The segment is still placed, with a null centre
            // passed to getElevationSide.
            if(center3f == null)logger.debug("Failed to merge overhead segment. no geometric center point");
            if (getElevationSide(center3f) == ILineSide.getIntSide(ILineSide.A)) {
                Point3f intersectionPoint1 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.A && isSameRotation) {
                    intersectionPoint1.y -= 10;
                }else{
                    intersectionPoint1.x+= os.getXDimension();
                    intersectionPoint1.y += 10;
                }

                if (getOvhSubILine(ILineSide.A) == null) {
                    modifyAttributeValue("HasOverheadSolverA", "true");
                    overheadSolverA.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubOverheadILine();
                        if(subILine != null){
                            subILine.setSide(ILineSide.A);
                            if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                                subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                            }
                            addToTree((EntityObject)subILine);
                        }
                    }
                }

                os.setBasePoint(intersectionPoint1);
                os.calculate();


                overheadSolverA.getBucketGroup().addToBuckets(os);
            } else {
                Point3f intersectionPoint2 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.B && isSameRotation) {
                    intersectionPoint2.y += 10;
                }else{
                    intersectionPoint2.x+= os.getXDimension();
                    intersectionPoint2.y -= 10;
                }
                if (getOvhSubILine(ILineSide.B) == null) {
                    modifyAttributeValue("HasOverheadSolverB", "true");
                    overheadSolverB.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubOverheadILine();
                        if(subILine != null){
                            subILine.setSide(ILineSide.B);
                            if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                                subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                            }
                            addToTree((EntityObject)subILine);
                        }
                    }
                }

                os.setBasePoint(intersectionPoint2);
                os.calculate();

                overheadSolverB.getBucketGroup().addToBuckets(os);
            }
        }

    }

}
