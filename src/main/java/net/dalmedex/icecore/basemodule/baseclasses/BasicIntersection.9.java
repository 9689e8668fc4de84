package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersectionArea;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;

import org.apache.log4j.Logger;

public class BasicIntersection extends TransformableTriggerUser implements
        PlanDetailPaintable, GeneralIntersectionInterface,
        BasicAttributeGrippable, SnappableEntityInterface {

    private static Logger logger = Logger.getLogger(BasicIntersection.class);
    private Map<Point3f, IntersectionArmInterface> armRotations;
    private BasicAttributeGrip resizeGrip;
    /**
     * Set at construction and renewed only by updateChangedTimeStamp.
     */
    public long changedTimeStamp = System.currentTimeMillis();
    private Point3f oldTimeStampBasePoint = null;

    /**
     * Copies worksurface intersections first, then this intersection into the snap set's
     * container, using the factory found by this factory's class and current type id.
     */
    public void cutOrCopy(GeneralSnapSet set, boolean cut)
    {
        markIntersectionTypeChangedStamp();

        cutOrCopyWorksurfaceIntersection(set, cut);

        IntersectionFactoryInterface ifi = getFactory();

        TypeObject to = ((TypeableEntity) ifi).getCurrentType();

        BasicElectricalCircuitConfiguration cc = ifi.getCircuitConfiguration();

        set.validateGeneralIntersectionContainer();

        GeneralIntersectionContainer gic = set.getGeneralIntersectionContainer();

        if(gic != null)
        {
            IntersectionFactoryInterface gifi
                    = gic.getIntersectionFactoryInterface(ifi.getClass(), to.getId());
            // The target factory receives a clone of the circuit configuration only when it has
            // none of its own.
            if(gifi.getCircuitConfiguration() == null && cc != null)
                gifi.addToTree((BasicElectricalCircuitConfiguration) cc.clone());
            if(cut)
            {
                Solution solution = getSolution();
                if(solution != null)
                    shiftConnectedSubILines(solution.getSelectedEntities());

                cutFromTreeIncludedChildren2D();
                cutTriggers();
                cloneAttributeHashMap();

                // Adds this entity only when the target has no intersection at the same world
                // point, so repeated cuts never stack duplicates.
                GeneralIntersectionInterface gii = gifi.getIntersectionAt(getBasePointWorldSpace());
                if(gii == null)
                    gifi.addToTree(this);

                // After a cut the source factory keeps a clone in place of the entity that was
                // moved.
                ifi.addToTree( (EntityObject)(Object) (GeneralIntersectionInterface) clone());
                setEntitiesModified();
            } else
            {
                GeneralIntersectionInterface gii = gifi.getIntersectionAt(getBasePointWorldSpace());
                if(gii == null)
                    gifi.addToTree( (EntityObject)(Object) (GeneralIntersectionInterface) clone() );
            }
        }
    }

    /**
     * Uses this entity's own snap set to find shared worksurface containers, and passes each
     * worksurface intersection at the base point the target set and the cut flag.
     */
    protected void cutOrCopyWorksurfaceIntersection(GeneralSnapSet set, boolean cut)
    {
        GeneralSnapSet gss = getGeneralSnapSet();
        if(gss != null)
        {
            GeneralSharedWorksurfaceContainer gswc = gss.getGeneralWorksurfaceContainer();
            if(gswc != null)
            {
                Iterator<SharedWorksurfaceContainer> i = gswc.getSharedWorksurfaceContainer().iterator();
                while(i.hasNext())
                {
                    SharedWorksurfaceContainer swc = i.next();
                    List<WorksurfaceIntersection> wi = swc.getWorksurfaceIntersection(getBasePointWorldSpace());
                    for(WorksurfaceIntersection w : wi)
                    {
                        w.cutOrCopy(set, cut);
                    }
                }
            }
        }
    }

    public void translateBasePoint(float tx, float ty, float tz, boolean modified)
    {
        // A single-arm intersection tied to a wall set stays where it is unless it belongs to
        // Render2D.snappableSolution.
        if(getExtendedArmVector().size() == 1)
        {
            for(IntersectionArmInterface i : getExtendedArmVector())
            {
                if(i.getWallSet() != null && getSolution() != Render2D.snappableSolution)
                    return;
            }
        }
        setBasePoint(getBasePoint3f().x + tx, getBasePoint3f().y + ty, getBasePoint3f().z + tz);
        setModified(true);
    }

    public void destroy()
    {
        super.destroy();
    }

    public void changeRotation(float rotation, Point3f anchor)
    {
        // Same rule as in translateBasePoint, but here it holds whatever the solution.
        if(getExtendedArmVector().size() == 1)
        {
            for(IntersectionArmInterface i : getExtendedArmVector())
            {
                if(i.getWallSet() != null)
                    return;
            }
        }
        Point3f p1 = new Point3f(getBasePoint3f());
        Point3f p2 = MathUtilities.calculateNextPoint(MathUtilities.calculateRotation(anchor,
                p1) + rotation, MathUtilities.calculateLength(anchor,
                p1), anchor);
        // p3 is one unit along +x from the base point; rotating it about the same anchor as the
        // base point gives the net rotation of the entity as newTheta minus orignalTheta.
        Point3f p3 = new Point3f(p1.x + 1, p1.y, p1.z);
        Point3f p4 = MathUtilities.calculateNextPoint(MathUtilities.calculateRotation(anchor,
                p3) + rotation, MathUtilities.calculateLength(anchor,
                p3), anchor);
        float orignalTheta = MathUtilities.calculateRotation(p1, p3);
        float newTheta = MathUtilities.calculateRotation(p2, p4);
        rotation = newTheta - orignalTheta;
        setRotation(getRotation() + rotation);
        setBasePoint(p2.x, p2.y, p2.z);
        // Arms are turned only when the rotation actually applied differs from zero by more than
        // 0.01.
        if(!MathUtilities.isSameFloat(rotation, 0f, 0.01f))
            changeArmRotations(rotation);
    }

    protected void rotateWorksurfaceIntersection(float rotation)
    {
        List<WorksurfaceIntersection> wi = getWorksurfaceIntersectionsAt(getBasePoint3f());
        for(WorksurfaceIntersection w : wi)
            w.changeArmRotation(rotation);
    }

    protected void mirrorWorksurfaceIntersection(Mirror m)
    {
        List<WorksurfaceIntersection> wi = getWorksurfaceIntersectionsAt(getBasePoint3f());
        for(WorksurfaceIntersection w : wi)
            w.mirrorArms(m);
    }

    /**
     * Sets an absolute rotation and leaves the base point and arms as they are.
     */
    public void changeRotation(float rotation)
    {
        setRotation(rotation);
    }

    public long getChangedTimeStamp() {
        return changedTimeStamp;
    }

    public void resetTimeStampVariables()
    {
        oldTimeStampBasePoint = getBasePoint3f();
    }

    public void updateChangedTimeStamp()
    {
        changedTimeStamp = System.currentTimeMillis();
    }

    public void stopMove2D(Solution solution)
    {
        setSelected(false, solution);
    }

    /**
     * A single grip point at the origin holding the value "0", with an empty display value.
     */
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
    {
        SortedSet<AttributeGripPoint> set = new TreeSet<AttributeGripPoint>();
        AttributeGripPoint agp = new AttributeGripPoint(new Point3f(0, 0, 0), 0,
                                                        new Attribute[]{new UserStringAttribute(
                                                                "default", "0")});
        agp.setDisplayValue("");
        set.add(agp);
        return set;
    }

    public List<BasicAttributeGrip> getGrips()
    {
        List<BasicAttributeGrip> list = new LinkedList<BasicAttributeGrip>();
        list.add(resizeGrip);
        return list;
    }

    public void setupGripPainters()
    {
        resizeGrip = new RelativeAttributeGrip(this);
        resizeGrip.setShow3D(false);
        resizeGrip.setShowElevation(false);
        resizeGrip.addListener(new GripListener()
                {

                    public boolean gripChanged(BasicAttributeGrip grip, String displayValue,
                             String webUserValue)
                    {
                        if(armRotations != null)
                        {
                            Point3f offset = grip.getAbsolutePoint();
                            Point3f offsetKey = grip.getExtendPoint();
                            if(offsetKey != null)
                            {
                                int direction = 0;
                                // A miss means the grip was dragged along an extend point
                                // registered in negated form; looking up the negated key finds the
                                // arm, and direction 1 makes every length below negative.
                                IntersectionArmInterface iai = armRotations.get(offsetKey);
                                if(iai == null)
                                {
                                    direction = 1;
                                    offsetKey = new Point3f(-offsetKey.x, -offsetKey.y, offsetKey.z);
                                    iai = armRotations.get(offsetKey);
                                }
                                // Only a pull along the arm's own direction (direction 0) also
                                // shortens the opposite arm's segment by the same amount, so both
                                // segments move together through the intersection.
                                float f = (float) (iai.getWorldRotation() + Math.PI);
                                IntersectionArmInterface oppIai = getArm(f);
                                Segment segment = iai.getSegment();
                                if(segment != null)
                                {
                                    Segment otherSegment = null;
                                    if(oppIai != null)
                                        otherSegment = oppIai.getSegment();
                                    // Which end of the wall set touches this intersection decides
                                    // whether the segment grows at its right end or its left end.
                                    if(MathUtilities.isSamePoint(iai.getWallSet().getEndPoint3f(),
                                            getBasePointWorldSpace(), 0.01f))
                                    {
                                        if(direction != 0)
                                        {
                                            segment.extendRight(-offset.distance(new Point3f(0, 0, 0)),
                                                                true, true);
                                        } else
                                        {
                                            segment.extendRight(offset.distance(new Point3f(0, 0, 0)),
                                                                true, true);
                                            if(otherSegment != null)
                                                otherSegment.extendRight(-offset.distance(
                                                        new Point3f(0, 0, 0)), true, true);
                                        }
                                    } else
                                    {
                                        if(direction != 0)
                                        {
                                            segment.extendLeft(-offset.distance(new Point3f(0, 0, 0)),
                                                               true, true);
                                        } else
                                        {
                                            segment.extendLeft(offset.distance(new Point3f(0, 0, 0)),
                                                               true, true);
                                            if(otherSegment != null)
                                                otherSegment.extendLeft(-offset.distance(
                                                        new Point3f(0, 0, 0)), true, true);
                                        }
                                    }
                                    segment.setModified(true);
                                } else
                                {
                                    ILineInterface found = iai.getWallSet();

                                    // Length is the grip offset's distance from the origin, so
                                    // only its size is kept; the sign comes from direction alone.
                                    float length = (new Point3f()).distance(offset);
                                    if(direction != 0)
                                        length *= -1;

                                    Point3f p2;
                                    Point3f ends;
                                    float theta;
                                    Point3f p1;
                                    if(MathUtilities.isSamePoint(found.getEndPoint3f(),
                                            getBasePointWorldSpace(), 0.01f))
                                    {
                                        p2 = found.getEndPoint3f();
                                        theta = found.getRotationWorldSpace();
                                        // Moves the end point along the wall's own rotation; for
                                        // example theta 0, length 10 and end (5, 2) give a new end
                                        // of (15, 2).
                                        p1 = new Point3f(p2.x + length * (float) Math.cos(theta),
                                                p2.y + length * (float) Math.sin(theta), p2.z);
                                        found.setEndPoint(p1);
                                    } else
                                    {
                                        ends = found.getStartPoint3f();
                                        // The start point is pushed backward, so PI is added to
                                        // the wall rotation before stepping by length.
                                        theta = (float) Math.PI + found.getRotationWorldSpace();

                                        p2 = new Point3f(ends.x + length * (float) Math.cos(theta),
                                                ends.y + length * (float) Math.sin(theta), ends.z);
                                        found.setStartPoint(p2);
                                    }
                                    found.setModified(true);
                                }
                                setModified(true);
                            }
                        }
                        // Always returns false, whatever was changed.
                        return false;
                    }
                });
    }

    public void updateGrips(BasicAttributeGrip grip)
    {
        // Off-module intersections lose the resize grip, but armRotations is still rebuilt below.
        if(isOffModuleIntersection())
        {
            if(resizeGrip != null)
            {
                resizeGrip.destroy2DAsset();
                resizeGrip.destroy3D();
            }
            resizeGrip = null;
        }

        armRotations = new HashMap<Point3f, IntersectionArmInterface>();
        List<Point3f> extendList = new LinkedList<Point3f>();
        float gripSize = getIntersectionGripExtendAmount();
        for(IntersectionArmInterface iai : getExtendedArmVector())
        {
            Point2D point = new Point2D.Float(gripSize, 0);
            // The local arm angle plus PI puts the grip on the side facing away from the arm; for
            // example local rotation 0 and grip size 10 give (-10, 0).
            float f = convertRotationToLocal(iai.getWorldRotation()) + (float) Math.PI;
            AffineTransform at = new AffineTransform();
            at.rotate(f);
            at.transform(point, point);
            extendList.add(new Point3f((float) point.getX(), (float) point.getY(), 0));
            armRotations.put(new Point3f((float) point.getX(), (float) point.getY(), 0), iai);
            // With no arm directly opposite, a second extend point is offered on the other side,
            // at (10, 0) in the example above.
            if(getArm(iai.getWorldRotation() + (float) Math.PI) == null)
            {
                point = new Point2D.Float(gripSize, 0);
                f += (float) Math.PI;
                at = new AffineTransform();
                at.rotate(f);
                at.transform(point, point);
                extendList.add(new Point3f((float) point.getX(), (float) point.getY(), 0));
                // Stored under the negation of the extend point just added, which is the key the
                // grip listener builds when the direct lookup fails, so dragging this point
                // resolves to the same arm with direction 1.
                armRotations.put(new Point3f((float) -point.getX(), (float) -point.getY(), 0), iai);
            }
        }
        if(resizeGrip != null)
        {
            resizeGrip.updateGrip(new AttributeGripPoint(new UserStringAttribute("default", "0")));
            resizeGrip.setLocation(new Point3f(0, 0, 0));
            resizeGrip.setAnchorLocation(new Point3f(0, 0, 0));
            resizeGrip.setExtendRules(extendList.toArray(new Point3f[0]));
        }

    }

    private WorldSnappingData worldSnappingData;
    protected SnappingData snappingData = hackSnappingData();
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;
    private AffineTransform transform = new AffineTransform();
    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0);
    protected Vector snappingRules = null;

    protected SnappingData hackSnappingData()
    {
        Vector edges = new Vector(1);
        Vector points = new Vector(1);

        // One snap point named "P1" at the local origin and no snap edges.
        ILineSnapPoint snapPoint = new ILineSnapPoint("P1",
                                            new Point3f(0, 0, 0), "BI.SP.1");
        snapPoint.setOwner(this);
        points.add(snapPoint);

        // Field initializers run in textual order, so the later "snappingRules = null" initializer
        // resets the field after this call; the SnappingData keeps its own reference to the rules
        // built here.
        if(snappingRules == null)
            buildSnappingRules();

        return new SnappingData(edges, points, snappingRules);
    }

    protected void buildSnappingRules()
    {
        snappingRules = new Vector();
    }

    public Point3f getSnapCenterPoint()
    {
        return getBasePoint3f();
    }

    public boolean isFree()
    {
        return true;
    }

    public void setFree(boolean free)
    {
    }

    public void transformWorldSnapData()
    {
        worldSnappingData.transformWorldSnapData(transform);
    }

    public void calculateSnap(Solution solution)
    {
    }

    public void freeAllEdges()
    {
    }

    public Rectangle getBoundingRect()
    {
        Rectangle2D.Float f = getRealBounds(0.0f);
        // The int casts truncate fractional coordinates toward zero.
        return new Rectangle( (int) f.getX(), (int) f.getY(),
                              (int) f.getWidth(), (int) f.getHeight());
    }

    public Shape getBoundingShape()
    {
        return getRealBounds(0.0f);
    }

    public void getDebugSnapDataInfo(Vector edges, Vector points)
    {
        edges.addAll(worldSpaceSnappingEdges);
        points.addAll(worldSpaceSnappingPoints);
    }

    public Rectangle getRealBoundingRect()
    {
        return getBoundingRect();
    }

    public SnappingData getSnapData()
    {
        return snappingData;
    }

    public WorldSnappingData getWorldSnapData()
    {
        return worldSnappingData;
    }

    private boolean isSnapHide = false;

    public boolean isSnapHide()
    {
        return isSnapHide;
    }

    public void setBounds(float margin)
    {
    }

    public void setRealBounds()
    {
    }

    public void setSnapDebugPoint(Point3f p)
    {
    }

    public void setSnapHide(boolean snapHide)
    {
        this.isSnapHide = snapHide;

        // Requires worldSpaceSnappingPoints to be set; every target of every point is marked
        // pseudo-free while snapping is hidden.
        for(Iterator iter = worldSpaceSnappingPoints.iterator();iter.hasNext();)
        {
            ILineSnapPoint pt = (ILineSnapPoint) iter.next();
            Vector<SnappingEntity> snapTargets = pt.getSnappingTargetsVector();
            for(SnappingEntity edge : snapTargets)
            {
                if(isSnapHide)
                    edge.setPseudoFree(true);
                else
                    edge.setPseudoFree(false);
            }
        }
    }

    public void transformWorldSnapData(AffineTransform xform)
    {
        ArrayList al;
        if(worldSpaceSnappingPoints != null)
        {
            al = worldSpaceSnappingPoints;
            for(Iterator it = al.iterator(); it.hasNext(); )
            {
                SnapPoint point = (SnapPoint) it.next();
                point.transformToWorld(transform);
            }
        }
    }

    /**
     * The margin argument is not used.
     */
    public Rectangle2D.Float getRealBounds(float margin)
    {
        updateBounds();
        return realBounds;
    }

    public void updateBounds()
    {
        // These starting values are all overwritten below; the bounds are always a 30 by 30 square
        // centred on the base point.
        float minX = -java.lang.Float.MAX_VALUE;
        float maxX = -java.lang.Float.MAX_VALUE;
        float minY = java.lang.Float.MAX_VALUE;
        float maxY = -java.lang.Float.MAX_VALUE;

        Point3f p = getBasePoint3f();
        minX = p.x;
        maxX = p.x;
        minY = p.y;
        maxY = p.y;

        // For example a base point (100, 50) gives a frame from (85, 35) to (115, 65).
        realBounds.setFrameFromDiagonal(minX - 15, minY - 15, maxX + 15, maxY + 15);
    }

    protected void updateSnappingPoint()
    {
        // Only the first snap point is updated; its local point sits at half the X dimension while
        // its world point is the entity origin in world space.
        if(worldSpaceSnappingPoints.size() > 0)
        {
            Point3f p = new Point3f(0, 0, 0);
            getEntWorldSpaceMatrix().transform(p);

            ILineSnapPoint snapPoint =
                        (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
            snapPoint.setLocalPoint(new Point3f(getXDimension() / 2, 0, 0));
            snapPoint.setWorldPoint(p);
            snapPoint.setOwner(this);
            snapPoint.setFree(true);
        }
    }

    public void printDebugInfo()
    {
        super.printDebugInfo();
        // getArmAtIndex counts from 1, so loop index i maps to arm i + 1.
        for(int i = 0; i < getArmVector().size(); i++)
        {
            IntersectionArmInterface arm = getArmAtIndex(i + 1);
            logger.trace("  Arm: " + (i + 1) + " - " + arm);
        }
    }

    @Override
    public String getStyleFromArms(int index)
    {
        // Returns "F" when the index is past the last arm or no panel sub-line is found; a null or
        // "P" panel style also becomes "F".
        String style = "F";
        Vector arms = getArmsOrderedByIndex();
        if(index < arms.size())
        {
            IntersectionArmInterface iai = (IntersectionArmInterface) arms.get(index);
            if(iai != null)
            {
                Segment segment = iai.getSegment();
                if(segment != null)
                {
                    PanelSubILineInterface psli = segment.getPanelSubILine();
                    if(psli != null)
                    {
                        String temp = psli.getPanelStyleFromBase();
                        if(temp == null)
                            temp = "F";
                        else if(temp.equalsIgnoreCase("P"))
                        {
                            temp = "F";
                        }
                        return temp;
                    }
                }
            }
        }
        return style;
    }

    /**
     * Return collection of electrical intersections associated with this object.
     */
    public Collection<BasicElectricalIntersection> getElectricalIntersections()
    {
        // Gathers electrical intersections from each BasicElectricalIntersectionArea child; a new
        // collection is built on every call and is empty when there are none.
        Collection<BasicElectricalIntersection> collection
                        = new Vector<BasicElectricalIntersection>();
        Iterator iter = getChildren();
        while(iter.hasNext())
        {
            Object o = iter.next();
            if(o instanceof BasicElectricalIntersectionArea)
                collection.addAll(
                        ((BasicElectricalIntersectionArea) o).getElectricalIntersections());
        }

        return collection;
    }

    public float getRotationBetweenArms(BasicIntersectionArm ia1, BasicIntersectionArm ia2)
    {
        // Either arm missing gives 0; otherwise both world rotations are normalized before their
        // difference is taken.
        if(ia1 == null || ia2 == null)
            return 0.0f;
        return MathUtilities.findDifferenceBetweenAngles(
                MathUtilities.normalizeRotation(ia1.getWorldRotation()),
                MathUtilities.normalizeRotation(ia2.getWorldRotation()));
    }
}
