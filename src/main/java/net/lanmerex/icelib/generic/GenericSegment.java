/*
 * Models a wall segment of fixed standard size as a snappable entity, keeping its snap points,
 * snap edges, bounds and drawings in step with its dimensions and world matrix. The constructor
 * builds world snapping data from the local snap data supplied by hackSnappingData. Each solve
 * rebuilds the six snap points and two edges from the current width and parent wall set, and that
 * refreshes the padded 2D bounds used for hit testing. Drawing covers a 3D box model, a gray plan
 * rectangle and an elevation with "Side A"/"Side B" labels. The elevation is also painted into a
 * cached icon and saved as small and large quote images, redone only after a modifying solve.
 */
package net.lanmerex.icelib.generic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.QuoteImageUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.CoreWallSegment;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class GenericSegment extends CoreWallSegment implements SnappableEntityInterface
{
    /**
     * World-space copy of the snap data, owned by this segment; its point and edge lists are the
     * ones that worldSpaceSnappingPoints and worldSpaceSnappingEdges read.
     */
    protected WorldSnappingData worldSnappingData;
    /**
     * Set from the overridable hackSnappingData; the constructor reads its snapping points and
     * edges through getSnapData, so whatever that method returns is the local snap layout of the
     * segment.
     */
    protected SnappingData snappingData = hackSnappingData();
    /**
     * Width in inches used both as the closed standard length and as the shortest standard size.
     */
    static final float FIXED_SEGMENT_SIZE = 24.0f;
    protected Vector snappingRules = null;
    /**
     * Starts as the identity and is the matrix handed to every world snap point and edge in
     * transformWorldSnapData.
     */
    protected AffineTransform transform = new AffineTransform();
    /**
     * A single instance that updateBounds rewrites in place, so every caller of getRealBounds
     * receives the same object.
     */
    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0);
    protected boolean free = true;
    protected boolean isSnapHide = false;
    protected ArrayList worldSpaceSnappingEdges = new ArrayList();
    protected ArrayList worldSpaceSnappingPoints = new ArrayList();
    /**
     * Starts true so the first image request writes files; solve sets it again whenever the
     * segment is modified.
     */
    private boolean needToResaveImages = true;
    private String smallQuoteImage = null;
    private String largeQuoteImage = null;

    public GenericSegment(String name, TypeObject type, OptionObject option)
    {
        super(name, type, option);

        // Named points must exist before WorldSnappingData is built, because it is given the world
        // named point map.
        setupNamedPoints();

        worldSnappingData = new WorldSnappingData(
            getSnapData().getSnappingPoints(),
            getSnapData().getSnappingEdges(),
            getWorldNamedPointsHashMap());
        worldSnappingData.setOwner(this);
        // Shortcuts to the lists held by worldSnappingData; updateSnappingPoint and updateBounds
        // index them directly by position.
        worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
        worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
    }

    /**
     * Uses the type's default option as the current option.
     */
    public GenericSegment(String name, TypeObject type)
    {
        this(name, type, type.getDefaultOption());
    }

    /**
     * Copies only the id, type and option of the given segment; its snap state is rebuilt from
     * scratch.
     */
    public GenericSegment(AbstractWallSegment abstractwallsegment)
    {
        this(abstractwallsegment.getId(), abstractwallsegment.getCurrentType(), abstractwallsegment.getCurrentOption());
    }

    @Override
    public Object clone()
    {
        // A fresh segment is built from the same id, type and option and then filled by
        // buildClone.
        GenericSegment genericsegment = buildClone(new GenericSegment(getId(), getCurrentType(), getCurrentOption()));

        return genericsegment;
    }

    /**
     * Copies the free flag, a clone of the world snap data and a clone of the transform into the
     * given segment, then points its shortcut lists and owner at its own snap data.
     */
    public GenericSegment buildClone(GenericSegment segment)
    {
        super.buildClone(segment);
        segment.free = free;
        segment.worldSnappingData = (WorldSnappingData) (worldSnappingData.clone());
        segment.worldSpaceSnappingEdges = segment.worldSnappingData.getWorldSnappingEdges();
        segment.worldSpaceSnappingPoints = segment.worldSnappingData.getWorldSnappingPoints();
        // Without resetting the owner, the cloned snap data would still report this segment as its
        // owner.
        segment.worldSnappingData.setOwner(segment);
        segment.transform = (AffineTransform) (transform.clone());
        setupNamedPoints();
        return segment;
    }

    /**
     * Gap between the 24-inch standard length and the current width; a 20-inch segment gives 4, a
     * 30-inch one gives -6.
     */
    public float getDifference()
    {
        return getClosedStandardSegmentLength() - getXDimension();
    }

    public float getShortestStandardSize()
    {
        return FIXED_SEGMENT_SIZE;
    }

    @Override
    public void setLocalVariables()
    {
    }

    /**
     * True only when the width matches one of the allowed lengths to within 0.01; for allowed
     * values "24" and "30", a width of 24.005 passes and 24.5 fails.
     */
    public boolean isValidLength()
    {
        float width = getXDimension();

        // validate the length against the possible segment length values.
        float difference = 0;
        Vector possibleLengths = getValidSegmentLengths();
        // No length key attribute means no list to check against, so the length is reported
        // invalid.
        if (possibleLengths == null)
        {
            return false;
        }
        for (Iterator lengthIterator = possibleLengths.iterator(); lengthIterator.hasNext(); )
        {
            OptionProxyValue optionProxyValue = (OptionProxyValue) (lengthIterator.next());
            // Each allowed value is stored as text; a non-numeric value makes parseFloat throw
            // NumberFormatException.
            float currLength = Float.parseFloat(optionProxyValue.getValue());

            if (MathUtilities.isSameFloat(currLength, width, 0.01f))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the segment length key attribute, whose value is the name of another attribute, and
     * returns the possible values of that attribute's proxy, or null when the key attribute has no
     * value.
     */
    private Vector getValidSegmentLengths()
    {
        String segmentLengthKeyAttributeName = getAttributeValueAsString(getSegmentLengthKeyAttributeName());

        if (segmentLengthKeyAttributeName != null)
        {
            // The cast assumes the named attribute is an option attribute; any other proxy type
            // throws ClassCastException.
            return ((OptionAttributeProxy) (Solution.attributeProxyByName(segmentLengthKeyAttributeName))).getPossibleValues();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void recreateFrameStructure()
    {
    }

    @Override
    public ImageIcon getIcon()
    {
        return null;
    }

    @Override
    public void refreshQuoteImage()
    {
    }

    public float getClosedStandardSegmentLength()
    {
        return FIXED_SEGMENT_SIZE;
    }

    /**
     * Counts this segment plus, recursively, every child's own count; a segment that should not be
     * saved returns 0 without looking at its children. With two childless children that each count
     * 1, the result is 3.
     */
    @Override
    public int getNumberOfEntitiesToSave()
    {
        int count = 0;
        if (shouldSave())
        {
            count = 1;
            Iterator childIterator = getChildren();
            while (childIterator.hasNext())
            {
                EntityObject child = (EntityObject) (childIterator.next());
                count += child.getNumberOfEntitiesToSave();
            }
        }
        return count;
    }

    @Override
    protected boolean shouldSaveChildren()
    {
        return true;
    }

    @Override
    public void addWarning(WarningReason reason)
    {
        // The reason is tied to this segment before it is added, so the warning can point back to
        // its host.
        reason.setHost(this);
        warning.addReason(reason);
    }

    /**
     * Hook that supplies the local snap data read by the constructor; the base version supplies
     * none.
     */
    protected SnappingData hackSnappingData()
    {
        return null;
    }

    /**
     * Collects the partner entity of each world edge that is currently snapped; unsnapped edges
     * add nothing, so an unsnapped segment returns an empty vector.
     */
    public Vector<SnappingEntity> getSnappedEdges()
    {
        Vector<SnappingEntity> vector = new Vector();
        for (int i = 0; i < worldSpaceSnappingEdges.size(); i++)
        {
            SnappingEdge snappingEdge = (SnappingEdge) (worldSpaceSnappingEdges.get(i));
            if (snappingEdge.getSnappingTarget() != null)
            {
                vector.addElement(snappingEdge.getSnappingTarget());
            }
        }

        return vector;
    }

    @Override
    public boolean isFree()
    {
        return true;
    }

    @Override
    public void setFree(boolean flag)
    {
        free = flag;
    }

    @Override
    public void transformWorldSnapData()
    {
        // Delegates to the snap data, which applies the segment's AffineTransform to its world
        // points and edges.
        worldSnappingData.transformWorldSnapData(transform);
    }

    @Override
    public Point3f getSnapCenterPoint()
    {
        return getBasePoint3f();
    }

    @Override
    public SnappingData getSnapData()
    {
        return snappingData;
    }

    @Override
    public WorldSnappingData getWorldSnapData()
    {
        return worldSnappingData;
    }

    @Override
    public boolean isDraggable()
    {
        return false;
    }

    @Override
    public Shape getBoundingShape()
    {
        return getRealBounds(0.0f);
    }

    @Override
    public void calculateSnap(Solution solution)
    {
    }

    /**
     * ASE_IP starts at the origin; calculateNamedPoints later moves it to the geometric center.
     */
    @Override
    protected void setupNamedPoints()
    {
        addNamedPoint("ASE_IP", new Point3f());
    }

    @Override
    protected void setupNamedScales()
    {
        addNamedScale("ASE_scale", new Vector3f(1.0f, 1.0f, 1.0f));
        addNamedScale("CADELWIDTH", new Vector3f(1.0f, 1.0f, 1.0f));
    }

    @Override
    protected void calculateNamedScales()
    {
        // Scales are created on demand so the set calls below always find both entries.
        if (getNamedScaleLocal("ASE_scale") == null)
        {
            setupNamedScales();
        }
        // ASE_scale stretches the model by all three dimensions, while CADELWIDTH stretches only
        // along X and keeps Y and Z at 1.
        getNamedScaleLocal("ASE_scale").set(getXDimension(), getYDimension(), getZDimension());
        getNamedScaleLocal("CADELWIDTH").set(getXDimension(), 1.0f, 1.0f);
    }

    @Override
    protected void calculateNamedPoints()
    {
        // ASE_IP is updated only when a geometric center exists; otherwise it keeps its previous
        // value.
        if (getGeometricCenterPointLocal() != null)
        {
            Point3f geomCenterPoint = getGeometricCenterPointLocal();
            getNamedPointLocal("ASE_IP").set(geomCenterPoint);
        }
    }

    @Override
    public void setBounds(float f)
    {
    }

    @Override
    public void setRealBounds()
    {
    }

    @Override
    public Rectangle getBoundingRect()
    {
        Rectangle2D rectangle2d = getRealBounds(0.0f);
        // Each value is cast to int, which truncates toward zero, so a minimum X of -2.5 becomes
        // -2 and a width of 34.9 becomes 34.
        return new Rectangle((int) (rectangle2d.getX()), (int) (rectangle2d.getY()), (int) (rectangle2d.getWidth()), (int) (rectangle2d.getHeight()));
    }

    @Override
    public Rectangle getRealBoundingRect()
    {
        return getBoundingRect();
    }

    @Override
    public boolean isSnapHide()
    {
        return isSnapHide;
    }

    /**
     * Besides storing the flag, marks every entity snapped to a line snap point as pseudo-free
     * while hidden and clears that mark when shown again; plain snap points are skipped.
     */
    @Override
    public void setSnapHide(boolean flag)
    {
        isSnapHide = flag;
        for (Iterator iterator = worldSpaceSnappingPoints.iterator(); iterator.hasNext(); )
        {
            SnapPoint snappoint = (SnapPoint) (iterator.next());
            if (snappoint instanceof ILineSnapPoint)
            {
                Iterator iterator1 = ((ILineSnapPoint) (snappoint)).getSnappingTargetsVector().iterator();
                while (iterator1.hasNext())
                {
                    SnappingEntity snappingentity = (SnappingEntity) (iterator1.next());
                    if (isSnapHide)
                    {
                        snappingentity.setPseudoFree(true);
                    }
                    else
                    {
                        snappingentity.setPseudoFree(false);
                    }
                }

            }
        }

    }

    @Override
    public void transformWorldSnapData(AffineTransform affinetransform)
    {
        if (worldSpaceSnappingEdges != null)
        {
            // The loops do their work in the update clause, transforming each edge and then each
            // point with the segment's own transform.
            for (Iterator iterator = worldSpaceSnappingEdges.iterator(); iterator.hasNext(); ((SnappingEdge) (iterator.next())).transformToWorld(transform));
        }
        if (worldSpaceSnappingPoints != null)
        {
            for (Iterator iterator1 = worldSpaceSnappingPoints.iterator(); iterator1.hasNext(); ((SnapPoint) (iterator1.next())).transformToWorld(transform));
        }
    }

    /**
     * Breaks every snap pairing from both sides: the partner edge is freed and its link cleared,
     * then this edge's own link is cleared.
     */
    @Override
    public void freeAllEdges()
    {
        for (Iterator iterator = worldSpaceSnappingEdges.iterator(); iterator.hasNext();)
        {
            SnappingEdge snappingedge = (SnappingEdge) (iterator.next());

            snappingedge.setFree(true);
            // The partner is reached through this edge's link, so it has to be released before
            // that link is set to null.
            if (snappingedge.getSnappingTarget() != null)
            {
                snappingedge.getSnappingTarget().setFree(true);
                snappingedge.getSnappingTarget().setSnappingTarget(null);
                snappingedge.setSnappingTarget(null);
            }
        }

    }

    /**
     * Same two-sided release as freeAllEdges, for a single edge.
     */
    public void freeSnapEdge(SnappingEdge snappingedge)
    {
        snappingedge.setFree(true);
        if (snappingedge.getSnappingTarget() != null)
        {
            snappingedge.getSnappingTarget().setFree(true);
            snappingedge.getSnappingTarget().setSnappingTarget(null);
            snappingedge.setSnappingTarget(null);
        }
    }

    @Override
    public void setSnapping(boolean flag)
    {
        // Applies the flag to this segment and to every transformable descendant found
        // breadth-first; the check against this keeps the segment itself out of the loop.
        snapping = flag;
        EntityObject entityobject;
        for (Iterator iterator = getBreadthFirstEnumerationIterator(); iterator.hasNext(); )
        {
            entityobject = (EntityObject) (iterator.next());
            if ((entityobject instanceof TransformableEntity) && entityobject != this)
            {
                ((TransformableEntity) (entityobject)).setSnapping(flag);
            }
        }

    }

    @Override
    public void setSnapDebugPoint(Point3f point3f)
    {
    }

    protected float getSnapPointUpOffset()
    {
        return 1.5f;
    }

    protected float getSnapPointDownOffset()
    {
        return -1.5f;
    }

    protected float getSnapPointXOffset()
    {
        return 1.25f;
    }

    /**
     * Rebuilds the local and world positions of the six snap points and the two edges from the
     * current width. Point slots are 0 line start, 1 line end, 2 top start, 3 bottom start, 4 top
     * end, 5 bottom end, so the point list must already hold six entries and the edge list two.
     */
    protected void updateSnappingPoint()
    {
        Point3f start = new Point3f();
        Point3f end = new Point3f();
        end.x += getXDimension();
        
        // The corner points are copied before start and end are moved, so corners stay at x 0 and
        // x width while the line ends extend past them.
        Point3f topStart = new Point3f(start);
        Point3f bottomStart = new Point3f(start);
        Point3f topEnd = new Point3f(end);
        Point3f bottomEnd = new Point3f(end);

        // For a 30-inch segment in the middle of a wall set, the corners sit at (0, 1.5), (0,
        // -1.5), (30, 1.5) and (30, -1.5), and the line ends at x -1.25 and 31.25.
        topStart.y = getSnapPointUpOffset();
        topEnd.y = getSnapPointUpOffset();
        bottomStart.y = getSnapPointDownOffset();
        bottomEnd.y = getSnapPointDownOffset();

        if (!isStartSegment())
        {
            start.x -= getSnapPointXOffset();
        }
        else
        {
            // At the start of a wall set, the line start is instead placed at the set's start
            // point converted into this segment's local space; with no parent set it stays at x 0.
            AbstractWallSet abstractwallset = getMyParentWallSet();
            if (abstractwallset != null)
            {
                Point3f point3f = abstractwallset.getStartPoint3f();
                point3f = convertPointToLocal(point3f);
                start.x = point3f.x;
            }
        }
        if (!isEndSegment())
        {
            end.x += getSnapPointXOffset();
        }
        else
        {
            // At the end of a wall set the line end is taken from the set's end point in local
            // space; with no parent set it stays at x equal to the width.
            AbstractWallSet abstractwallset1 = getMyParentWallSet();
            if (abstractwallset1 != null)
            {
                Point3f point3f1 = abstractwallset1.getEndPoint3f();
                point3f1 = convertPointToLocal(point3f1);
                end.x = point3f1.x;
            }
        }
        ILineSnapPoint worldStartPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
        ILineSnapPoint worldEndPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);
        SnapPoint worldTopStart = (SnapPoint) worldSpaceSnappingPoints.get(2);
        SnapPoint worldBottomStart = (SnapPoint) worldSpaceSnappingPoints.get(3);
        SnapPoint worldTopEnd = (SnapPoint) worldSpaceSnappingPoints.get(4);
        SnapPoint worldBottomEnd = (SnapPoint) worldSpaceSnappingPoints.get(5);

        //Update LocalCoordinates
        worldTopStart.setLocalPoint(topStart);
        worldBottomStart.setLocalPoint(bottomStart);
        worldTopEnd.setLocalPoint(topEnd);
        worldBottomEnd.setLocalPoint(bottomEnd);
        worldStartPoint.setLocalPoint(start);
        worldEndPoint.setLocalPoint(end);

        //Update WorldCoordinates
        Point3f worldStartNew = new Point3f(start);
        Point3f worldEndNew = new Point3f(end);
        getEntWorldSpaceMatrix().transform(worldStartNew);
        getEntWorldSpaceMatrix().transform(worldEndNew);
        getEntWorldSpaceMatrix().transform(topStart);
        getEntWorldSpaceMatrix().transform(bottomStart);
        getEntWorldSpaceMatrix().transform(topEnd);
        getEntWorldSpaceMatrix().transform(bottomEnd);

        worldStartPoint.setWorldPoint(worldStartNew);
        worldEndPoint.setWorldPoint(worldEndNew);

        worldTopStart.setWorldPoint(topStart);
        worldBottomStart.setWorldPoint(bottomStart);
        worldTopEnd.setWorldPoint(topEnd);
        worldBottomEnd.setWorldPoint(bottomEnd);


        worldStartPoint.setOwner(this);
        worldEndPoint.setOwner(this);
        worldStartPoint.setFree(true);
        worldEndPoint.setFree(true);

        ((SnappingEdge) (worldSpaceSnappingEdges.get(0))).setStartPoint(worldTopStart);
        ((SnappingEdge) (worldSpaceSnappingEdges.get(0))).setEndPoint(worldTopEnd);
        ((SnappingEdge) (worldSpaceSnappingEdges.get(1))).setStartPoint(worldBottomEnd);
        ((SnappingEdge) (worldSpaceSnappingEdges.get(1))).setEndPoint(worldBottomStart);

        // Bounds depend on the world line points just written, so they are refreshed last.
        updateBounds();
    }

    @Override
    public Rectangle2D.Float getRealBounds(float f)
    {
        // Recomputed on every call, so the result always reflects the current world snap points;
        // the argument is not used.
        updateBounds();
        return realBounds;
    }

    @Override
    public void updateBounds()
    {
        // Starts from the extreme float values so the first point always sets both the minimum and
        // the maximum.
        float maxWorldX = -3.40282347E+38f;
        float maxWorldY = -3.4028235E+38f;
        float minWorldX = Float.MAX_VALUE;
        float minWorldY = Float.MAX_VALUE;
        // Only the two line endpoints feed the box; the corner points at y ±1.5 are left out.
        ILineSnapPoint worldStartPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
        ILineSnapPoint worldEndPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);
        Point3f worldStart = worldStartPoint.getWorldPoint();
        Point3f worldEnd = worldEndPoint.getWorldPoint();

        if (worldStart.x > maxWorldX)
        {
            maxWorldX = worldStart.x;
        }
        if (worldStart.x < minWorldX)
        {
            minWorldX = worldStart.x;
        }
        if (worldStart.y > maxWorldY)
        {
            maxWorldY = worldStart.y;
        }
        if (worldStart.y < minWorldY)
        {
            minWorldY = worldStart.y;
        }
        if (worldEnd.x > maxWorldX)
        {
            maxWorldX = worldEnd.x;
        }
        if (worldEnd.x < minWorldX)
        {
            minWorldX = worldEnd.x;
        }
        if (worldEnd.y > maxWorldY)
        {
            maxWorldY = worldEnd.y;
        }
        if (worldEnd.y < minWorldY)
        {
            minWorldY = worldEnd.y;
        }
        // Pads the box by 2 on every side; world line ends at (0, 0) and (30, 0) give a frame from
        // (-2, -2) to (32, 2), 34 wide and 4 high.
        minWorldX -= 2.0F;
        minWorldY -= 2.0F;
        maxWorldX += 2.0F;
        maxWorldY += 2.0F;
        realBounds.setFrameFromDiagonal(minWorldX, minWorldY, maxWorldX, maxWorldY);
    }

    @Override
    public void getDebugSnapDataInfo(Vector vector, Vector vector1)
    {
        vector.addAll(worldSpaceSnappingEdges);
    }

    @Override
    public void solve()
    {
        // A modified segment will need new quote images, so the flag is set before solving.
        if (isModified())
        {
            needToResaveImages = true;
        }
        super.solve();
        // Snap points are rebuilt after the superclass solve so they use the solved width and
        // world matrix.
        updateSnappingPoint();
    }

    @Override
    public void addToCutSolution(Vector vector, Vector vector1, Solution solution, boolean flag)
    {
        // Removes this segment from the first vector and does nothing else with the other
        // arguments.
        vector.remove(this);
    }

    @Override
    public void draw3D(Group group, int i)
    {
        // The 3D branch is rebuilt only for a dirty layer; children are drawn either way.
        if (isDirty(i))
        {
            destroy3D();
            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();
            // The final model matrix is view times world times the ASE transform, so the box model
            // is placed by the segment's own scale and insertion point.
            Matrix4f matrix4f = Xith3DViewTransform.getViewMatrix();
            Matrix4f matrix4f1 = new Matrix4f();
            matrix4f1.setIdentity();
            matrix4f1.mul(matrix4f);
            matrix4f1.mul(getEntWorldSpaceMatrix());
            entityDebugT = new Transform3D();
            entityDebugT.set((Matrix4f) (matrix4f1.clone()));
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();
            entityDebugT.set((Matrix4f) (matrix4f1.clone()));
            matrix4f1.mul(getEntityASETransformMatrix());
            entityMainT.set(matrix4f1);
            entityMainTG.setTransform(entityMainT);
            iceBranch = new IceBranchGroup(this);
            // The geometry is a shared box model leased from the asset cache and then sized by the
            // ASE transform.
            model3D = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D_BOX, "BOX.ASE"));
            entityMainTG.addChild(model3D);
            layer3DSwitch = new Switch();
            // Child 0 is an empty group and child 1 the model, so selecting child 1 shows the
            // segment and child 0 would hide it.
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);
            // When the transparency toggle is on, the branch is built but not attached to the
            // given group.
            if (!IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
            {
                group.addChild(iceBranch);
            }
            syncSelections();
            setNotDirty(i);
        }
        drawChildren3D(group, i);
    }

    @Override
    public boolean isStartSegment()
    {
        AbstractWallSet abstractwallset = getMyParentWallSet();
        // Compared by reference: the segment is the start segment only when its start-side
        // intersection is the very object the parent set uses as its start intersection.
        return abstractwallset != null && getIntersectionForSegment(true) == abstractwallset.getStartIntersection();
    }

    @Override
    public boolean isEndSegment()
    {
        AbstractWallSet abstractwallset = getMyParentWallSet();
        return abstractwallset != null && getIntersectionForSegment(false) == abstractwallset.getEndIntersection();
    }

    @Override
    public float getDimLabelDistance()
    {
        return 25f;
    }

    /**
     * Changes the length to the given width when it differs from the current width by more than
     * 0.5 and at least one snap edge is free; a 24-inch segment asked for 30 gets its length
     * attribute set to "30.0" and the parent wall set is re-solved.
     */
    public void autoFitWorksurface(float f)
    {
        if (!MathUtilities.isSameFloat(getXDimension(), f, 0.5F))
        {
            if (isStandardSize(f) && hasFreeEdges())
            {
                String s = getAttributeValueAsString(getSegmentLengthKeyAttributeName());
                if (s != null)
                {
                    // The attribute named by the segment length key receives the width as text,
                    // which is what isValidLength later parses back.
                    createNewAttribute(s, f + "");
                    AbstractWallSet abstractwallset = getMyParentWallSet();
                    if (abstractwallset != null)
                    {
                        // The parent set is marked modified before solving, so the new length is
                        // picked up when the set recalculates.
                        abstractwallset.setModified(true);
                        abstractwallset.solve();
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as one world snap edge is free and false when all are snapped or there
     * are none.
     */
    private boolean hasFreeEdges()
    {
        boolean flag = false;
        SnappingData snappingdata = null;
        Iterator iterator = worldSnappingData.getWorldSnappingEdges().iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            SnappingEdge snappingedge = (SnappingEdge) (iterator.next());
            if (snappingedge.isFree())
            {
                flag = true;
                break;
            }
        } while (true);
        return flag;
    }

    /**
     * Hook used by autoFitWorksurface; the base version accepts every width.
     */
    protected boolean isStandardSize(float f)
    {
        return true;
    }

    /**
     * Checks whether the segment's local origin, in world space, lies near either endpoint of the
     * second edge; the tolerance is the larger snap offset plus 0.2, which is 1.7 with the base
     * offsets of 1.5 and -1.5.
     */
    public boolean isWorksufaceSnapToStartPoint(SnappingEdge snappingedge, SnappingEdge snappingedge1)
    {
        Point3f startPoint = convertPointToWorldSpace(new Point3f());
        float f = Math.max(Math.abs(getSnapPointUpOffset()), Math.abs(getSnapPointDownOffset())) + 0.2F;
        return MathUtilities.isSamePoint(startPoint, snappingedge1.getStartPoint().getWorldPoint(), f) || MathUtilities.isSamePoint(startPoint, snappingedge1.getEndPoint().getWorldPoint(), f);
    }

    @Override
    public void destroy(BitSet bitset)
    {
        // Snap pairings are broken first so partner edges do not keep links to a destroyed
        // segment.
        freeAllEdges();
        super.destroy(bitset);
    }

    @Override
    public boolean canSnapWith(Snappable snappable)
    {
        return true;
    }

    @Override
    public boolean shouldSnap()
    {
        return true;
    }
    
    @Override
    public void populateDimensionForElevation(TransformableEntity parent, IceDimensionUpdater updater, 
        int layer, BitSet redrawGroup, float rootTranslationX, float rootTranslationY)
    {
        // Adds a dimension from the origin to (height, 0, 0) whose value is the segment height,
        // and builds its shapes before the superclass adds its own dimensions.
        updater.addDimension(this, this, new Point3f(), new Point3f(getHeight(), 0, 0), new Point3f(0, 0, 0), getHeight()).calculateDimensionShapes();
        super.populateDimensionForElevation(parent, updater, layer, redrawGroup, rootTranslationX, rootTranslationY);
    }

    @Override
    protected void setChildrenResized(boolean isModified)
    {
        // Only panel group children are flagged, and nothing happens when the flag is false.
        if (isModified)
        {
            Object object = null;
            Iterator childIterator = getChildren();
            while (childIterator.hasNext())
            {
                EntityObject child = (EntityObject) (childIterator.next());
                if (!(child instanceof GenericPanelGroupInterface))
                {
                    continue;
                }

                child.setModified(true);
                child.setChildrenModified(true);
            }

        }
    }

    /**
     * Builds a square elevation icon of this segment by painting its 2D
     * elevation into an image.
     *
     * @param showFullSize whether to fill the background with white.
     * @param shortestSide the width and height of the icon in pixels.
     * @return an {@link ImageIcon} of the elevation.
     */
    public ImageIcon getElevationImageIcon(boolean showFullSize, int shortestSide)
    {
        // With showFullSize false the ARGB image keeps its transparent background.
        BufferedImage img = new BufferedImage(shortestSide, shortestSide, BufferedImage.TYPE_INT_ARGB);

        // fill the background with white when requested.
        Graphics2D g2d = (img.createGraphics());
        if (showFullSize)
        {
            g2d.setBackground(Color.WHITE);
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, shortestSide, shortestSide);
        }

        Ice2DRootNode rootNode = new Ice2DRootNode("Icon Root");
        // Side -1 is the value drawSideLabel checks, so the icon always gets its side labels when
        // the segment has a two-sided frame.
        rootNode.setPaintEverythingLOD();
        rootNode.setSide(-1);

        draw2DElevation(-1, rootNode, true, DEFAULT_SOLUTION_SETTING);

        Matrix4f transformMatrix = new Matrix4f();
        transformMatrix.setIdentity();
        if (getEntWorldSpaceMatrix() != null)
        {
            transformMatrix = (Matrix4f) (getEntWorldSpaceMatrix().clone());
        }
        // Inverting the world matrix draws the segment in its own local space, so the icon does
        // not depend on where the segment sits in the plan; with no world matrix the identity is
        // used and stays the identity.
        transformMatrix.invert();
        rootNode.paint(g2d, calcViewTransformForElevationIcon(shortestSide), transformMatrix);

        return new ImageIcon(img);
    }

    protected boolean hasTwoSideFrame()
    {
        return true;
    }

    /**
     * Builds the transform that maps elevation coordinates into an icon of the given size, scaling
     * by the smaller of the width and height ratios. For 256 pixels, a 30-inch two-sided segment
     * and a draw height of 33, the X ratio is 256/72 ≈ 3.56 and the Y ratio 256/38 ≈ 6.74, so the
     * scale is about 3.56.
     */
    public Transform3D calcViewTransformForElevationIcon(float imageDimension)
    {

        // here we want to scale the segment to the correct size.
        float scaleRatioX = imageDimension / getXDimension();
        float scaleRatioY = imageDimension / (getElevationDrawHeight() + 5); // 5inches of good margins
        float orientation = 1;
        float scale = 1;
        float startX = 0;
        if (hasTwoSideFrame())
        {
            // A two-sided frame draws both sides next to each other with a 12-inch gap, so the
            // available width covers twice the segment plus 12.
            scaleRatioX = imageDimension / (2 * getXDimension() + 12.0F);
        }
        // use the smallest ratio.
        if (scaleRatioX < scaleRatioY)
        {
            scale = scaleRatioX;
        } else
        {
            scale = scaleRatioY;
        }
        // set the scale for orientation
        // negation is because the cabinet has +Y down.

        Vector3d oscale = new Vector3d(scale, -scale, (scale));
        if (!hasTwoSideFrame())
        {
            // A single-sided segment is centered horizontally; at 256 pixels and 30 inches the
            // scale is about 6.74 and startX about 26.9.
            startX = (imageDimension - getXDimension() * scale) / 2;
        }
        // The vertical offset is fixed at 255, the bottom row of the 256-pixel icon that
        // resaveQuoteImages requests, so the flipped Y axis grows upward from there.
        Vector3d orient = new Vector3d(startX, 255, 0);

        Vector3d rotate = new Vector3d(Math.PI / 2.0d, 0, 0);

        Transform3D scalet = new Transform3D();
        scalet.setIdentity();
        scalet.setScale(oscale);
        Transform3D inner = new Transform3D();

        Transform3D orientt = new Transform3D();
        orientt.setIdentity();
        orientt.setTranslation(orient);

        Transform3D rotx = new Transform3D();
        Transform3D roty = new Transform3D();
        Transform3D rotz = new Transform3D();
        rotx.setIdentity();
        roty.setIdentity();
        rotz.setIdentity();

        rotx.rotX((float) (rotate.x));
        roty.rotY((float) (rotate.y));
        rotz.rotZ((float) (rotate.z));

        // Multiplied in this order, a point is first scaled, then rotated 90 degrees about X, then
        // translated; the Y and Z rotations use angle 0 and add nothing.
        inner.setIdentity();
        inner.mul(orientt);
        inner.mul(rotz);
        inner.mul(roty);
        inner.mul(rotx);
        inner.mul(scalet);

        return inner;
    }

    /**
     * Writes the small and large quote images once and then again only after a modifying solve;
     * the file names carry the hash code so each segment writes its own files.
     */
    private void resaveQuoteImages()
    {
        if (needToResaveImages)
        {
            ImageIcon icon = getElevationImageIcon(true, 256);

            if (icon != null)
            {
                smallQuoteImage = Path.QUOTE_IMAGES + "GenericSegment_Small_" + hashCode() + "_quote.jpg";
                QuoteImageUtilities.saveIconToFile(-1, -1,
                    smallQuoteImage,
                    icon, BufferedImage.TYPE_INT_ARGB, true);

                largeQuoteImage = Path.QUOTE_IMAGES + "GenericSegment_Large_" + hashCode() + "_quote.jpg";
                // The large image is saved at 320 by 240 in BGR, while the small one is saved with
                // -1 sizes in ARGB.
                QuoteImageUtilities.saveIconToFile(
                    320,
                    240,
                    largeQuoteImage, icon,
                    BufferedImage.TYPE_INT_BGR, true);

            }
            // Cleared even if no icon was produced, so a failed attempt is not repeated until the
            // next modification.
            needToResaveImages = false;
        }
    }

    @Override
    public String getXMLImage(boolean isScanning)
    {
        resaveQuoteImages();
        // The stored path is returned relative, two directories up from where the XML is read.
        return "../../" + smallQuoteImage;
    }

    @Override
    public String getLargeQuoteImageFilename()
    {
        resaveQuoteImages();
        return "../../" + largeQuoteImage;
    }

    @Override
    public void draw2DElevation(int whichLayer, Ice2DContainer parent,
            boolean forcePaintEverything, SolutionSetting ss)
    {
        super.draw2DElevation(whichLayer, parent, forcePaintEverything, ss);
        // Side labels are added after the inherited elevation so they appear on top of it.
        drawSideLabel(parent);      
    }
    
    /**
     * Returns the first panel group found in a breadth-first walk of this segment's tree, so the
     * nearest one wins; null when there is none.
     */
    public GenericPanelGroupInterface getPanelGroup()
    {
        for (Iterator it = new EnumerationIterator(breadthFirstEnumeration()); it.hasNext();)
        {
            Object obj = it.next();
            if (obj instanceof GenericPanelGroupInterface)
            {
                return (GenericPanelGroupInterface) obj;
            }
        }
        return null;
    }
    
    /**
     * The panel height plus 3 when a panel group exists, otherwise the segment height plus 3; used
     * both for the side label height and for the icon scale.
     */
    protected float getElevationDrawHeight()
    {
        GenericPanelGroupInterface panelGroup = getPanelGroup();
        if (panelGroup != null)
        {
            return panelGroup.getPanelHeight() + 3;
        }
        
        return getYDimension() + 3;
    }
    
    /**
     * Draws SIDE A and SIDE B on elevations. Override the getElevationDrawHeight to place them wisely
     * @param parent 
     */
    private void drawSideLabel(Ice2DContainer parent)
    {
        // Labels appear only for a two-sided frame drawn on side -1; other sides get none.
        if (hasTwoSideFrame() && parent.getSide() == -1)
        {
            float labelHeight = getElevationDrawHeight();
            Matrix4f textSpaceMatrix = new Matrix4f(getEntWorldSpaceMatrix());
            Matrix4f transform = new Matrix4f();
            // Rotating 90 degrees about X stands the text upright in the elevation plane, matching
            // the rotation in the icon transform.
            transform.rotX((float) (Math.PI / 2));
            textSpaceMatrix.mul(transform);  

            Font font = new Font("SansSerif", Font.PLAIN, 4);
            String sideA = "Side A";
            String sideB = "Side B";
            GenericPanelGroupInterface panelGroup = getPanelGroup();
            // Stacked panel groups get longer labels, so the font drops from 4 to 3.
            if (panelGroup != null && panelGroup.isStackedPanelGroup())
            {
                sideA += " Stacking";
                sideB += " Stacking";
                font = new Font("SansSerif", Font.PLAIN, 3);
            }
            
            
            Point3f pointA = new Point3f(0, labelHeight, getZDimension() / 2);
            Ice2DTextNode sideANode = new Ice2DTextNode("TextLayer", this, textSpaceMatrix, sideA, Color.BLUE, pointA);
            sideANode.setFont(font);
            parent.add(sideANode);

            // Side B starts at the segment width plus 12, the same gap that
            // calcViewTransformForElevationIcon reserves between the two sides.
            Point3f pointB = new Point3f(getXDimension() + 12.0F, labelHeight, getZDimension() / 2);
            Ice2DTextNode sideBNode = new Ice2DTextNode("TextLayer", this, textSpaceMatrix, sideB, Color.BLUE, pointB);
            sideBNode.setFont(font);
            parent.add(sideBNode);
        }
    }
    
    @Override
    public String getQuoteDescription()
    {
        String  desc = super.getQuoteDescription(); 
        // A missing inherited description becomes empty text, so the result always starts with a
        // tab.
        if (desc == null)
            desc="";
	
	String width  = MeasurementUtility.parseUnitToString (getWidth());
	String height = MeasurementUtility.parseUnitToString (getHeight());
		
	// Appends the height followed by "H X " and the width followed by "W", each formatted by
	// MeasurementUtility.
	return desc+"\t"+height+"H X "+width+"W";    
    }

    @Override
    public void drawPlanDetail(int layer, Ice2DContainer target, SolutionSetting ss)
    { 
        super.drawPlanDetail(layer, target, ss);  
        // The rectangle is centered on this point's y, so the plan outline follows the geometric
        // center rather than the origin.
        Point3f cupboardCenterLocal = getNamedPointLocal("geometricCenterPoint");

        if (cupboardCenterLocal == null)
        {
            // missing geometric center point; fall back to the middle of the segment.
            Thread.dumpStack();
            cupboardCenterLocal = new Point3f(getXDimension() / 2, 0, getZDimension() / 2);
        }
        // Spans the full width and the wall thickness centered on the center y; with thickness 2
        // and center y 0 it covers y -1 to 1.
        Rectangle2D.Float rect = new Rectangle2D.Float(0, -0.5f * getThickness() + cupboardCenterLocal.y, getXDimension(), getThickness());
        Ice2DShapeNode shapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), rect);
         shapeNode.setColor(Color.GRAY);
        shapeNode.setStroke(1.0f);
        shapeNode.setSelectedStroke(2.0f);
        target.add(shapeNode);
        
        refreshTextNodes(layer, target, ss,null);               
    }
    
    /**
     * Hook for text labels in plan view; the base version draws nothing and returns null.
     */
    protected Ice2DMultipleTextNode refreshTextNodes(int layer, Ice2DContainer target, SolutionSetting ss, Ice2DMultipleTextNode oldTextNode)
    {
        return null;
    }
}
