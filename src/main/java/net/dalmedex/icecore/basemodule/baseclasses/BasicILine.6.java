package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicCutoutIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicDataIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.industry.electrical.PowerIntentHostable;

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine,
        AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {

    private float oldRotation = 0.0f;

    protected class BasicILineChildSolver extends ChildSolver {
        public BasicILineChildSolver(EntityObject parent) {
            super(parent);
        }

        protected void solve() {
            GeneralSnapSet gss = getGeneralSnapSet();
            // Nothing is solved while the snap set is doing an auto-fix solve.
            if (gss == null || gss.isAutoFixSolve() == false) {
                Object linkedNode = null;
                Vector children = getChildrenVector();
                // Children are solved from last to first. Children that an ILineSolver will handle
                // are skipped here.
                for (int i = (children.size() - 1); i >= 0; i--) {
                    EntityObject gen = (EntityObject) children.get(i);

                    if (!isAnILineSolverChild(gen)) {

                        gen.startTimerDebug();
                        gen.solve();
                        gen.recordTimerInfo();
                    }
                }
            }
        }
    }
    protected ILine iLine = new SolvePreviewILine();
    //FIRST SELECTABLE FIELDS
    protected BoundingCube startSelectionCube = new BoundingCube();
    protected BoundingCube endSelectionCube = new BoundingCube();
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;

    /**
     * End cubes keep a fixed size regardless of length. Lines longer than 15 get 5x5 cubes and a
     * drag tolerance of 25. For length 16, the start cube spans 0..5 and the end cube spans
     * 11..16. Lines of 15 or less get 2x2 cubes and a tolerance of 4.
     */
    public void calcStartEndSelectionCubeSize() {
        //Hard Coded to set Start and End cube sizes
        //Goal: Is to have them be the same size no matter the length of the ILine.
        if (getXDimension() > 15f) {
            //start cube
            startSelectionCube.setLower(0, -2.5f, 0);
            startSelectionCube.setUpper(5.0f, 2.5f, 0);
            //end cube
            endSelectionCube.setLower(( getXDimension() ) - 5f, -2.5f, 0);
            endSelectionCube.setUpper(( getXDimension() ), 2.5f, 0);
            iLine.setDragTolerance(25f);
        } else {
            endSelectionCube.setLower(( getXDimension() ) - 2.0f, -1f, 0);
            endSelectionCube.setUpper(( getXDimension() ), 1f, 0);

            startSelectionCube.setLower(0, -1f, 0);
            startSelectionCube.setUpper(2.0f, 1f, 0);

            iLine.setDragTolerance(4f);
        }
    }

    ///////// BEGIN iLINE FUNCTIONALITY ETC
    public BoundingCube getStartSelectionCube() {
        return startSelectionCube;
    }

    public BoundingCube getEndSelectionCube() {
        return endSelectionCube;
    }

    public void setILine(ILine iLine) {
        this.iLine = iLine;
    }

    public void deselectIncludingChildren() {
        this.handleSelectionDeselectChildren();
        this.setSelected(false);
    }

    public float getOldRotation() {
        return oldRotation;
    }

    public void setOldRotation(float oldRotation) {
        this.oldRotation = oldRotation;
    }

//  ----------------METHOD: populateCollapsibleInfoPanel() ----------------
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> popme) {
        super.populateCollapsibleInfoPanel(popme);
        CollapsibleInfoPanel grip = new CollapsibleInfoPanel("ILine");
        populateInfoPanel(grip.getInfoPanel());
        popme.add(grip);
    }

//----------------METHOD: populateInfoPanel() ----------------
    @Override
    public void populateInfoPanel(JPanel p) {
        Font f = p.getFont();
        GridBagLayout layout = new GridBagLayout();
        // The outer columns and the first and last rows are padding. The last column weight of 1
        // takes any extra width. Labels fill rows 1 to 4 in columns 1 and 2.
        int[] cw = {20, 70, 70, 20};
        double[] cwe = {0, 0, 0, 1};
        int[] ch = {0, 15, 15, 15, 15, 0};
        layout.rowWeights = new double[]{0, 0, 0, 0, 0, 0};
        layout.columnWeights = cwe;
        layout.rowHeights = ch;
        layout.columnWidths = cw;
        p.setLayout(layout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        GuiUtilities.addLabelToPanelUsingGBC("Length :", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getLength()), p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Rotation: ", p, f, gbc);
        gbc.gridx = 2;
        DecimalFormat df = new DecimalFormat("#.##");
        // Rotation is stored in radians and shown in degrees with at most two decimals.
        GuiUtilities.addLabelToPanelUsingGBC( df.format(Math.toDegrees(this.getRotation())) + " degrees", p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Start Point: ", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getStartPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(this.getStartPoint3f().y)
                + ", " + MeasurementUtility.parseUnitToString(this.getStartPoint3f().z), p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("End Point: ", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getEndPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(this.getEndPoint3f().y)
                + ", " + MeasurementUtility.parseUnitToString(this.getEndPoint3f().z), p, f, gbc);
    }

    public Vector getDimensionPoints() {
        ArrayList spp = this.getWorldSnapData().getWorldSnappingPoints();
        Vector result = new Vector();
        for (Iterator it2 = spp.iterator(); it2.hasNext();) {
            SnapPoint pu = (SnapPoint) it2.next();
            // Each point is copied into a new Point3f, so changing a result does not move the snap
            // point.
            result.add(new Point3f(pu.getWorldPoint()));
        }

        return result;
    }

    private boolean isAnILineSolverChild(EntityObject child) {
        Collection<ILineSolver> children = getAllILineSolvers();
        for (Iterator<ILineSolver> it = children.iterator(); it.hasNext();) {
            ILineSolver solver = it.next();
            if (solver.willSolve(child)) {
                return true;
            }
        }
        return false;
    }

    protected ChildSolver createChildSolver() {
        return new BasicILineChildSolver(this);
    }

    public void pushIntentToInnerIntersections(String s) {
        Vector intersections = getSortedIntersections();
        // The end intersections are dropped so only inner ones get the intent. The last entry is
        // removed before index 0 so that index 0 still means the first. At least two intersections
        // are needed, or remove(0) throws on the emptied vector.
        intersections.remove(intersections.size() - 1);
        intersections.remove(0);
        Object linkedNode = null;
        for (Iterator it = intersections.iterator(); it.hasNext();) {
            GeneralIntersectionInterface inter = (GeneralIntersectionInterface) it.next();
            Attribute a = inter.getAttributeObject("IntersectionConnector");
            if (a != null) {
                a.setCurrentValueAsString(s);
                inter.pushIntentToWallAttributes(s);
            }
        }
    }

    public void getDebugSnapDataInfo(Vector debugLines,
            Vector debugPoints) {
        debugLines.addAll(worldSpaceSnappingEdges);
        debugPoints.addAll(worldSpaceSnappingPoints);
    }

    public int assignAssemblyIndex(int cnt) {
        // This takes one index and returns the next free one.
        this.setAssemblyIndex(cnt);
        cnt++;
        return cnt;
    }

    public int getElevationSide(Point3f comp) {
        return ElevationUtility.getElevationSide(this, this.getStartPoint3f(), this.getEndPoint3f(), comp);
    }

    public Collection<Segment> getSortedSegments_original() {
        TreeMap map = new TreeMap();
        Point3f sorter = new Point3f();
        for (Segment seg : getSegments()) {
            sorter = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity) seg, this);
            // Ordered by x along the line in the same way as getSortedSegments. Equal x values
            // overwrite each other.
            map.put(new Float(sorter.x), seg);
        }

        return map.values();
    }

    @Override
    public Collection<Segment> getSortedSegments() {
        TreeMap map = new TreeMap();
        // invert() works in place, so it runs on a copy rather than on the matrix returned by
        // getEntWorldSpaceMatrix.
        Matrix4f localArrayMatrix = (Matrix4f) this.getEntWorldSpaceMatrix().clone();
        localArrayMatrix.invert();

        for (Segment seg : this.getSegments()) {
            Point3f sorter = new Point3f();
            // The segment origin is taken to world space, then into this line's local space. Its x
            // is the position along the line.
            seg.getEntWorldSpaceMatrix().transform(sorter);
            localArrayMatrix.transform(sorter);
            // Keyed by local x, so segments come back ordered from start to end. Two segments with
            // the same x share one key, and only the last one put is kept.
            map.put(new Float(sorter.x), seg);
        }

        return map.values();
    }

    //Power Intent Stuff
    public void acceptPowerIntent(BasicPowerIntent bpi) {
        // The location is taken in this line's space before addToTree re-parents the intent.
        Point3f bpiLocation = MathUtilities.convertSpaces(bpi, this);

        this.addToTree(bpi);

        float rotation = 0f;

        // An intent on the positive-y side is turned by PI to face that side. It is then put onto
        // the line axis by zeroing y.
        if (bpiLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bpiLocation.y = 0f;

        bpi.setBasePoint(bpiLocation);
        bpi.setRotation(rotation);
        bpi.setModified(true);
        this.setDetailsModified(true);
    }

    //Cutout Intent stuff
    public void acceptCutoutIntent(BasicCutoutIntent bci) {
        // Same placement rule as acceptPowerIntent: converted before addToTree, flipped by PI when
        // y > 0, then snapped to y = 0.
        Point3f bciLocation = MathUtilities.convertSpaces(bci, this);

        this.addToTree(bci);

        float rotation = 0f;

        if (bciLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bciLocation.y = 0f;

        bci.setBasePoint(bciLocation);
        bci.setRotation(rotation);
        bci.setModified(true);
        this.setDetailsModified(true);
    }

    //Data Intent stuff
    public void acceptDataIntent(BasicDataIntent bdi) {
        // Same placement rule as acceptPowerIntent: converted before addToTree, flipped by PI when
        // y > 0, then snapped to y = 0.
        Point3f bdiLocation = MathUtilities.convertSpaces(bdi, this);

        this.addToTree(bdi);

        float rotation = 0f;

        if (bdiLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bdiLocation.y = 0f;

        bdi.setBasePoint(bdiLocation);
        bdi.setRotation(rotation);
        bdi.setModified(true);
        this.setDetailsModified(true);
    }

    //Add Elevation Cuts
    public ElevationEntity addElevation(int direction, Point3f worldPoint, int side) {

        ElevationEntity ee = ElevationUtility.getElevation(direction, side, worldPoint, this);

        // The elevation is attached to the tree before it is solved.
        this.addToTree(ee);
        ee.setModified(true);
        ee.solve();
        return ee;

    }

    //Add PlanDetailCut
    public PlanDetailEntity addPlanDetail(Point3f worldPoint, float extrusionHeight) {

        PlanDetailEntity pde = PlanDetailUtility.getPlanDetail(worldPoint, this, extrusionHeight);

        // Unlike addElevation, the plan detail is neither flagged modified nor solved here.
        this.addToTree(pde);

        return pde;
    }

    public float distanceFromPointToSelf(Point3f worldPoint) {
        return MathUtilities.calculateDistanceFromPointToLine(worldPoint, this.getStartPoint3f(), this.getEndPoint3f());
    }

    public String getClassSnapSignature() {
        return "Basic";
    }

    public boolean isRealTimeSolve(){
        return false;
    }

    public String getToolTip(Point3f worldSpaceHoverPoint) {
        return this.getDescription();
    }

    private String id;
    public String getId(){
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValidSize() {
        return true;
    }

    public void setAttributeHashMapFromXML(Node node) {
        super.setAttributeHashMapFromXML(node);
        boolean flip = getSegmentFlip();
    }

    public boolean isFlipped() {
        return getSegmentFlip();
    }

    public boolean isCloseEnough(SnappableILine sil) {
        boolean result = false;
        float distA = sil.distanceToLineSq(getStartPoint().getCopyPoint());
        float distB = sil.distanceToLineSq(getEndPoint().getCopyPoint());
        float filterTol = ((getSnappingThickness() + sil.getSnappingThickness()));
        // Thresholds are squared to match distanceToLineSq. With thicknesses 2 and 2, the sum is 4
        // and the tolerance is 4*4+0.5 = 16.5, so an endpoint within about 4.06 units counts as
        // close.
        filterTol = ( filterTol * filterTol) + 0.5f;
        // The floor of 4.0 on the squared distance keeps a minimum reach of 2 units for thin
        // lines. For example, thicknesses 0.5 and 0.5 give 1.5, which is raised to 4.0.
        if (filterTol < 4.0f) {
            filterTol = 4.0f;
        }
        if (distA <= filterTol || distB <= filterTol) {
            result = true;
        }
        return result;
    }

    public float getSnappingThickness() {
        // The snapping thickness is half the real panel depth, on each side of the line.
        return this.getRealPanelDepthForPanels() / 2f;
    }

    public Point3f getIntersectionPoint(SnappableILine sil) {
        return MathUtilities.getIntersectionPoint(
                this.getStartPoint3f(),
                this.getEndPoint3f(),
                sil.getStartPoint3f(),
                sil.getEndPoint3f(),
                false);
    }

    //For Line Dimension Behavior
    public void populateDimensionForPlanDetail(PlanDetailEntity pde, IceDimensionUpdater updater) {

        Iterator childIterator = this.getChildren();

        while (childIterator.hasNext()) {

            EntityObject child = (EntityObject) childIterator.next();
            // Only children that are AutoDimensionable contribute plan-detail dimensions.
            if (child instanceof AutoDimensionable) {
                ((AutoDimensionable)child).populateDimensionForPlanDetail(pde, updater);
            }
        }
    }

    public void populateDimensionForElevation(TransformableEntity transEnt, IceDimensionUpdater updater, int direction, BitSet showTheseDimensions, float offsetX, float offsetZ) {

        float height = getHeightForElevation();

        this.addHeightDimension(updater, height);

        this.addWidthDimension(updater, direction, offsetX, height);

        // This line's own height and width dimensions are added before the inherited ones.
        super.populateDimensionForElevation(transEnt, updater, direction, showTheseDimensions, offsetX, offsetZ);
    }

    protected IceDimension addHeightDimension(IceDimensionUpdater updater, float height) {
        float dimensionX = getVerticalOffsetForElevation();
        FixedArchWallInterface fawi = this.getMountedFixedArchWall();

        // A mounted fixed architectural wall's height overrides the height passed in.
        if (fawi != null) {
            height = fawi.getHeight();
        }

        float midHeight = height / 2;
        // The height dimension is laid along x from dimensionX to dimensionX + height. Its label
        // sits at the midpoint, 10 units off.
        IceDimension dim = updater.addDimension(this.hashCode() + this.getClass().getSimpleName() + "HeightDim", this, new Point3f(dimensionX, 0f, 0f), new Point3f(height + dimensionX, 0f, 0f), new Point3f(midHeight, 10f, 0f), height);
        dim.calculateDimensionShapes();

        return dim;

    }

    protected IceDimension addWidthDimension(IceDimensionUpdater updater, int direction, float offsetX, float height) {
        float startX = 0f;
        float startY = 0f;
        float endX = 0f;
        float width = getWidthForElevation();

        float offsetA = getIntersectionOffsetForElevation(true);
        float offsetB = getIntersectionOffsetForElevation(false);

        startX = -offsetA;
        endX = width + offsetB;
        // Direction 1 mirrors the span about x = 0. With width 100, offsetA 5 and offsetB 3, the
        // default runs from -5 to 103 and direction 1 runs from -103 to 5. Both measure 108.
        if (direction == 1) {
            startX = -width - offsetB;
            endX = offsetA;
        }

        // The width label sits above the top of the elevation, 15 units higher by default.
        float dimPositionY = height + getWidthDimensionDistance();
        // The id is built from the hash code, class name and suffix, so each line updates its own
        // width dimension. The same scheme is used for the height dimension.
        IceDimension dim = updater.addDimension(this.hashCode() + this.getClass().getSimpleName() + "WidthDim", this, new Point3f(startX + offsetX, height, 0f), new Point3f(endX + offsetX, height, 0f), new Point3f((startX + endX + offsetX) / 2f, dimPositionY, 0f), width + offsetA + offsetB, -1);
        dim.calculateDimensionShapes();
        dim.setRotationOffset(0f);
        dim.setModifyDimPoints(false);
        return dim;
    }

    
    protected float getWidthDimensionDistance() {
        return 15f;
    }

    protected float getHeightForElevation() {
        return this.getHeight();
    }

    protected float getVerticalOffsetForElevation() {
        return 0f;
    }

    protected float getWidthForElevation() {
        return this.getWidth();
    }

    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();
        // The preview line's endpoints are refreshed before calculate() so it matches the current
        // geometry.
        iLine.setStartPoint(this.getStartPoint3f());
        iLine.setEndPoint(this.getEndPoint3f());
        this.calculate();
        Object linkedObject = null;
        // Breadth-first order recalculates every parent before its children.
        Iterator childrenIterator = this.getBreadthFirstEnumerationIterator();
        while (childrenIterator.hasNext()) {
            linkedObject = childrenIterator.next();
            if (linkedObject != null && linkedObject instanceof TransformableEntity) {
                ((TransformableEntity) linkedObject).calculate();
            }
        }
    }

    @Override
    public Vector<Segment> getSegments() {
        Vector<Segment> result = new Vector<Segment>();
        Vector<SubILineInterface> wallILines = getSubWallILines();
        for (SubILineInterface sili : wallILines) {
            for( Segment seg : sili.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public Vector<WorksurfaceSegment> getWorksurfaceSegments(ILineSide side) {
        Vector<WorksurfaceSegment> result = new Vector<WorksurfaceSegment>();
        Vector<SubILineWorksurfaceInterface> wallILines = getWorksurfaceSubILines(side);
        for (SubILineWorksurfaceInterface sili : wallILines) {
            for( WorksurfaceSegment seg : sili.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public Vector<WorksurfaceSegment> getWorksurfaceSegments() {
        // Side A segments come first, then side B.
        Vector<WorksurfaceSegment> result = getWorksurfaceSegments(ILineSide.A);
        result.addAll(getWorksurfaceSegments(ILineSide.B));
        return result;
    }

    public Vector<OverheadSegment> getOverheadSegments() {
        // Side A segments come first, then side B.
        Vector<OverheadSegment> result = getOverheadSegments(ILineSide.A);
        result.addAll(getOverheadSegments(ILineSide.B));
        return result;
    }

    @Override
    public Vector<Segment> getPanelSegments() {
        Vector<Segment> segments = new Vector<Segment>();
        for(SubILineInterface sili : getSubWallILines()) {
            // Null sub-lines are skipped here, but getSegments does not skip them.
            if (sili != null) {
                segments.addAll(sili.getSegments());
            }
        }
        return segments;
    }

    public Vector<OverheadSegment> getOverheadSegments(ILineSide side) {
        Vector<OverheadSegment> result = new Vector<OverheadSegment>();
        Vector<SubILineOverheadInterface> ohILines = getOverheadSubILines(side);
        for( SubILineOverheadInterface silo : ohILines ) {
            for( OverheadSegment seg : silo.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public boolean isInView(Rectangle2D.Float viewarea) {
        return iLine.isInView(viewarea);
    }

    public boolean isTooSmall(Transform3D dispatchMatrix) {
        return iLine.isTooSmall(dispatchMatrix);
    }

    public void modifyIntersections(Vector<GeneralIntersectionInterface> list) {
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface inter : list) {
            // Only intersections in the list that are not already on this line are marked
            // modified.
            if (!VectorUtilities.vectorContains(intersections, inter)) {
                inter.setModified(true);
            }
        }
    }
}
