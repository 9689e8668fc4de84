package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.electrical.PowerIntentHostable;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable
{
    protected Point3fWithUndo startPoint = new Point3fWithUndo(0, 0, 0);
    protected Point3fWithUndo endPoint = new Point3fWithUndo(0, 0, 0);
    protected ILine iLine = new SolvePreviewILine();
    protected Ice2DILineNode paintableILineNode;
    private Ice2DSelectionLabelNode selectionLabelNode;
    protected Group wallGroup;
    protected static Appearance middleShadowApp, endShadowApp;
    protected JoinedGrip joinedHeightGrip;

    public Vector<GeneralIntersectionInterface> getIntersections()
    {
        // Without an intersection container an empty vector is returned, never null.
        GeneralIntersectionContainer gc = getIntersectionContainer();
        if(gc != null)
            return gc.getSortedIntersections(this);
        return new Vector<GeneralIntersectionInterface>();
    }

    public Collection<WorksurfaceIntersection> getWorksurfaceIntersections()
    {
        // Without a worksurface container an empty vector is returned, never null.
        GeneralSharedWorksurfaceContainer scc = getGeneralWorksurfaceContainer();
        if(scc != null)
            return scc.getWorksurfaceIntersectionsForILine(this);
        return new Vector<WorksurfaceIntersection>();
    }

    public Vector<GeneralIntersectionInterface> getSortedIntersections()
    {
        GeneralIntersectionContainer gc = getIntersectionContainer();
        if(gc != null)
            return gc.getSortedIntersections(this);
        return new Vector<GeneralIntersectionInterface>();
    }

    public GeneralIntersectionInterface getFirstIntersection()
    {
        Vector<GeneralIntersectionInterface> v = this.getSortedIntersections();
        // An empty list gives null rather than an exception from firstElement().
        if(v.size() == 0)
            return null;
        //the intersections are guaranteed to be sorted in order
        return v.firstElement();
    }

    public GeneralIntersectionInterface getLastIntersection()
    {
        Vector<GeneralIntersectionInterface> v = this.getSortedIntersections();
        // An empty list gives null rather than an exception from lastElement().
        if(v.size() == 0)
            return null;
        //the intersections are guaranteed to be sorted in order
        return v.lastElement();
    }

    private SubILineBaseInterface getFirstSubILineBase()
    {
        Vector<SubILineBaseInterface> v = getSubILines();
        SubILineBaseInterface sub = null;
        for(SubILineBaseInterface sl : v)
        {
            // The first sub-line is the one with the smallest start x. On ties the earliest in the
            // vector wins, and an empty list gives null.
            if(sub == null || sl.getStartPoint().x < sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    private SubILineBaseInterface getLastSubILineBase()
    {
        Vector<SubILineBaseInterface> v = getSubILines();
        SubILineBaseInterface sub = null;
        for(SubILineBaseInterface sl : v)
        {
            // The last sub-line is the one with the largest start x. On ties the earliest in the
            // vector wins, and an empty list gives null.
            if(sub == null || sl.getStartPoint().x > sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    private SubILineWorksurfaceInterface getFirstWorksurfaceSubILine(ILineSide side)
    {
        Vector<SubILineWorksurfaceInterface> v = this.getWorksurfaceSubILines(side);
        SubILineWorksurfaceInterface sub = null;
        for(SubILineWorksurfaceInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x < sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    private SubILineWorksurfaceInterface getLastSubWorksurfaceSubILine(ILineSide side)
    {
        Vector<SubILineWorksurfaceInterface> v = this.getWorksurfaceSubILines(side);
        SubILineWorksurfaceInterface sub = null;
        for(SubILineWorksurfaceInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x > sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    public GeneralIntersectionInterface getStartIntersection()
    {
        // The start intersection comes from the sub-line with the smallest start x, so it is null
        // when there are no sub-lines.
        SubILineBaseInterface sl = this.getFirstSubILineBase();
        if(sl != null)
            return sl.getStartIntersection();
        return null;
    }

    public GeneralIntersectionInterface getEndIntersection()
    {
        // The end intersection comes from the sub-line with the largest start x, and is null when
        // there are no sub-lines.
        SubILineBaseInterface sl = this.getLastSubILineBase();
        if(sl != null)
            return sl.getEndIntersection();
        return null;
    }

    public Point3f getStartPoint3f()
    {
        // This returns a copy, so changing it does not move the line. Use setStartPoint for that.
        return startPoint.getCopyPoint();
    }

    public Point3fWithUndo getStartPoint()
    {
        return startPoint;
    }

    public Point3f getEndPoint3f()
    {
        return endPoint.getCopyPoint();
    }

    public Point3fWithUndo getEndPoint()
    {
        return endPoint;
    }

    public void setStartPoint(Point3fWithUndo p)
    {
        setStartPoint(p.getCopyPoint());
    }

    public void setStartPoint(Point3f p)
    {
        // A point that MathUtilities.isSamePoint judges equal to the current start within 0.01 is
        // ignored. Nothing is marked modified, no intersection moves and nothing is recalculated.
        if(!MathUtilities.isSamePoint(p, getStartPoint3f(), 0.01f))
            setStartPoint(p.x, p.y, p.z);
    }

    public void setStartPoint(float x, float y, float z)
    {
        setStartPoint(x, y, z, false, true, true);
    }

    public void setStartPoint(float x, float y, float z, boolean clear, boolean calculate, boolean doCalculate)
    {
        // The start intersection is moved before startPoint changes. With clear set to true the
        // intersection is left where it is.
        moveStartIntersectionWIthStartPoint(x, y, z, clear);
        if(doCalculate)
            setModified(true);

        startPoint.set(x, y, z);
        // The inner line takes the point without recalculating, so the only recalculation is the
        // calculate() below, and only when doCalculate is true.
        iLine.setStartPointNoCalculate(x, y, z);
        if(doCalculate)
            calculate();
    }

    protected void moveStartIntersectionWIthStartPoint(float x, float y, float z, boolean clear)
    {
        if(!clear)
        {
            GeneralIntersectionInterface iStart = getStartIntersection();
            // Only an intersection with exactly one extended arm follows the new point; one with
            // no arms or several keeps its base point.
            if(iStart != null && iStart.getExtendedArmVector().size() == 1)
                iStart.setBasePoint(x, y, z);
        }
    }

    public void setEndPoint(Point3fWithUndo p)
    {
        setEndPoint(p.getCopyPoint());
    }

    public void setEndPoint(Point3f p)
    {
        // Same 0.01 tolerance as setStartPoint: a near-equal end point changes nothing.
        if(!MathUtilities.isSamePoint(p, getEndPoint3f(), 0.01f))
            setEndPoint(p.x, p.y, p.z);
    }

    public void setEndPoint(float x, float y, float z)
    {
        setEndPoint(x, y, z, false, true, true);
    }

    public void setEndPoint(float x, float y, float z, boolean clear, boolean calculate, boolean doCalculate)
    {
        // The end intersection is moved before endPoint changes, and is left alone when clear is
        // true.
        moveEndIntersectionWithEndPoint(x, y, z, clear);
        if(calculate)
            setModified(true);
        endPoint.set(x, y, z);
        iLine.setEndPointNoCalculate(x, y, z);
        if(doCalculate)
            calculate();
    }

    protected void moveEndIntersectionWithEndPoint(float x, float y, float z, boolean clear)
    {
        if(!clear)
        {
            GeneralIntersectionInterface iEnd = getEndIntersection();
            // Only an end intersection with exactly one extended arm is dragged along with the end
            // point.
            if(iEnd != null && iEnd.getExtendedArmVector().size() == 1)
                iEnd.setBasePoint(x, y, z);
        }
    }

    public void setBasePoint(float x, float y, float z)
    {
        super.setBasePoint(x, y, z);
        // The snapping point follows every base point move.
        this.updateSnappingPoint();
    }

    public void calculate()
    {
        super.calculate();

        // The snapping point and selection cube are refreshed after super.calculate() so they use
        // the new geometry.
        this.updateSnappingPoint();
        this.calcStartEndSelectionCubeSize();
    }

    protected void calculateDimensionsCenterPoint()
    {
        // X is the distance between the end points. The centre sits halfway along X and halfway up
        // Z at y 0: length 120 and height 96 give (60, 0, 48).
        setXDimension(MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f()));
        calculateZDimension();
        setDimensionFromAttributes();
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f));
    }

    protected void calculateZDimension()
    {
        // The height starts at 1, so a line with no segments, or only lower ones, gets a Z
        // dimension of 1. Segments of 30 and 84 give 84.
        float h = 1;
        for(Segment seg : this.getSegments())
        {
            if(h < seg.getZDimension())
                h = seg.getZDimension();
        }
        setZDimension(h);
    }

    public void draw3DForProxyEntity(Group tree, int level)
    {
        // Only a dirty level is rebuilt. Otherwise just the children are drawn.
        if(this.isDirty(level))
        {
            this.setNotDirty(level);

            TransformGroup transGroup = new TransformGroup();
            Transform3D ice3DMatrix = new Transform3D();

            Matrix4f worldMatrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f rotMatrix = new Matrix4f();
            rotMatrix.setIdentity();
            rotMatrix.mul(worldMatrix);

            Matrix4f ownMatrix = this.getEntWorldSpaceMatrix();
            rotMatrix.mul(ownMatrix);
            Matrix4f logTwo = new Matrix4f(rotMatrix);
            Transform3D logThree = new Transform3D();
            logThree.set(logTwo);

            // The combined matrix is view, then this entity's world matrix, then the ASE
            // transform. The ASE transform is appended last, so it acts first on model
            // coordinates.
            rotMatrix.mul(this.getEntityASETransformMatrix());
            ice3DMatrix.set(rotMatrix);

            transGroup.setTransform(ice3DMatrix);

            IceBranchGroup iceBranch = new IceBranchGroup(this);
            Group wallObject = null;
            try
            {
                wallObject = this.get3DModel();
            }
            catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(BasicILine.java,1729)[" + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }

            // When this test fails, materials are applied to the model but nothing is added to the
            // tree in this branch.
            if(Utility3D.hasShape3D(wallObject) || currentOption.getAutoLods().length > 2)//if there's some shapes it's not an lod format
            {
                Switch lodSwitch = new Switch();
                if(use3DLOD())
                {
                    for(Group lodGroup : currentOption.getAutoLods())
                    {
                        // Materials are applied to a copy of each LOD group, not to the groups
                        // held by currentOption.
                        Group copy = (Group)lodGroup.sharedCopy();
                        Utility3D.copyNodeNames(lodGroup, copy);
                        Utility3D.traverseCloneApps(copy);
                        this.applyMaterialsTo3DModel(copy);
                        lodSwitch.addChild(copy);
                    }
                    lodSwitch.setWhichChild(5);
                }
                else
                {
                    Group lodGroup = wallObject;
                    this.applyMaterialsTo3DModel(lodGroup);
                    lodSwitch.addChild(lodGroup);
                    lodSwitch.setWhichChild(0);
                }

                transGroup.addChild(lodSwitch);

                // Child 0 is an empty group, so the branch can be hidden by switching to 0 without
                // removing it. It starts on child 1, which is visible.
                Switch transSwitch = new Switch();
                transSwitch.addChild(new Group());
                transSwitch.addChild(transGroup);
                transSwitch.setWhichChild(1);

                iceBranch.addChild(transSwitch);
                tree.addChild(iceBranch);
            }
            else
            {
                this.applyMaterialsTo3DModel(wallObject);
            }

            Group wallGroup = new Group();
            for(int i = 0; i < this.getChildCount(); i++)
            {
                getChildEntityAt(i).draw3DForProxyEntity(wallGroup, level);
            }

            // The shadow appearances are static. They are loaded once and shared by every line.
            if(endShadowApp == null)
            {
                endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
            }
            if(middleShadowApp == null)
            {
                middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
            }
            // The shadow runs from the start to the end point and uses the same end appearance at
            // both ends.
            wallGroup.addChild(new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4.0f, 20.0f, middleShadowApp, endShadowApp, endShadowApp));

            // The empty child 0 lets the wall group be hidden by switching, as with the other
            // switches.
            Switch wallSwitch = new Switch();
            wallSwitch.addChild(new Group());
            wallSwitch.addChild(wallGroup);
            wallSwitch.setWhichChild(1);

            iceBranch.addChild(wallSwitch);
            tree.addChild(iceBranch);
            iLine.draw3DForProxyEntity(tree, level);

            this.setNotDirty(level);

            if(joinedHeightGrip != null)
                joinedHeightGrip.draw3DForProxyEntity(tree, level);
        }
        else
        {
            this.drawChildren3DForProxyEntity(tree, level);
        }
    }

    public void draw3D(Group tree, int level)
    {
        if(isDirty(level))
        {
            super.draw3D(tree, level);

            // A new wall group is built on each dirty redraw. addWallShadow() relies on this field
            // being set first.
            wallGroup = new Group();
            for(int i = 0; i < this.getChildCount(); i++)
                getChildEntityAt(i).draw3D(wallGroup, level);

            addWallShadow();

            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(wallGroup);
            layer3DSwitch.setWhichChild(1);

            iceBranch.addChild(layer3DSwitch);
            tree.addChild(iceBranch);
            iLine.draw3D(tree, level);

            this.setNotDirty(level);
            syncSelections();

            if(joinedHeightGrip != null)
                joinedHeightGrip.draw3D(tree, level);
        }
        else
        {
            this.drawChildren3D(tree, level);
        }
    }

    protected void addWallShadow()
    {
        if(endShadowApp == null)
            endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
        if(middleShadowApp == null)
            middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
        wallGroup.addChild(new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4.0f, 20.0f, middleShadowApp, endShadowApp, endShadowApp));
    }

    public void draw2D(int level, Ice2DContainer ice2DTree, SolutionSetting solutionSetting)
    {
        // Children are drawn on every call, before this line's own nodes and whether or not this
        // level is dirty.
        this.drawChildren2D(level, ice2DTree, solutionSetting);
        if(this.isDirty(level))
        {
            initializePaintableILineNode();
            buildPaintableLineNode();
            this.drawQuestionNodes(ice2DTree);

            // The node is reused across redraws, so it is added to the tree only once.
            if(!ice2DTree.containsNode(paintableILineNode))
            {
                ice2DTree.add(paintableILineNode);
            }

            this.drawDebug(ice2DTree);

            if(this.getIceDimension() != null)
                this.getIceDimension().draw2D(level, ice2DTree, solutionSetting, this.getEntWorldSpaceMatrix());

            this.drawBoundingCubeNode(ice2DTree);
            this.drawNamedPointsDebug(ice2DTree);

            this.refreshTextNodes(level, ice2DTree, solutionSetting);
            this.refreshTagNode(level, ice2DTree, solutionSetting);
            this.drawWarning(ice2DTree);
            this.setNotDirty(level);
        }
        // The height grip is drawn on every call, dirty or not.
        if(joinedHeightGrip != null)
            joinedHeightGrip.draw2D(level, ice2DTree, solutionSetting);
    }

    public void drawDebug(Ice2DContainer ice2DTree)
    {
        if(IceBoxApp.VERBOSE_BOXES)
        {
            if(shapeNode == null)
            {
                shapeNode = new Ice2DShapeNode("Box Debug", this, IDENTITY_MATRIX4F, getRealBounds(0));
                shapeNode.setColor(Color.RED);
            }
            else
            {
                shapeNode.setShape(getRealBounds(0));
                shapeNode.setMatrix(IDENTITY_MATRIX4F);
            }
            if(!ice2DTree.containsNode(shapeNode))
                ice2DTree.add(shapeNode);
        }
    }

    protected void initializePaintableILineNode()
    {
        if(paintableILineNode == null)
        {
            paintableILineNode = new Ice2DILineNode(getLayerName(), this, this.getEntWorldSpaceMatrix());
        }
        else
        {
            paintableILineNode.setMatrix(this.getEntWorldSpaceMatrix());
        }
    }

    public void buildPaintableLineNode()
    {
        // The node is drawn in local coordinates along x from 0 to the X dimension. The world
        // matrix set in initializePaintableILineNode places it.
        paintableILineNode.setStartPoint(0, 0);
        paintableILineNode.setEndPoint(getXDimension(), 0);
        paintableILineNode.setSelectedStroke(3.0f);
        paintableILineNode.setSelectedColor(selectedColor);
        // The line itself shows only while selected.
        paintableILineNode.setUnSelectedVisible(false);
        paintableILineNode.setStroke(1.5f);
        paintableILineNode.setColor(Color.BLUE);
        paintableILineNode.setForceTouch(true);
    }

    public void drawChildren2D(int level, Ice2DContainer ice2DTree, SolutionSetting solutionSetting)
    {
        Vector<EntityObject> childVector = new Vector<EntityObject>();

        Iterator it = this.getClonedChildren();

        // plan details and electrical boxes are drawn after the other children
        while(it.hasNext())
        {
            EntityObject obj = (EntityObject)it.next();
            if(obj instanceof PlanDetailEntity || obj instanceof GenericElectricalBox)
            {
                childVector.add(obj);
            }
            else
            {
                obj.draw2D(level, ice2DTree, solutionSetting);
            }
        }
        // Plan details and electrical boxes are added to the tree only after all the other
        // children.
        for(EntityObject obj : childVector)
        {
            obj.draw2D(level, ice2DTree, solutionSetting);
        }
    }

    public void drawSelectionLabelNode(Ice2DContainer ice2DTree)
    {
        String s = getCurrentOption().getDescription();

        Matrix4f labelMatrix = new Matrix4f();
        labelMatrix.setIdentity();
        labelMatrix.mul(getEntWorldSpaceMatrix());

        Matrix4f undoRot = new Matrix4f();
        undoRot.setIdentity();
        // The label is turned 90 degrees about X and then shifted 6 along y.
        undoRot.rotX((float)Math.PI / 2f);
        labelMatrix.mul(undoRot);

        float xStart = 0;

        // On side 1 the label is turned 180 degrees about Y. The start is set to minus the length,
        // so after the turn it lands at the same end: length 120 gives xStart -120, which maps
        // back to local x 120.
        if(ice2DTree.getSide() == 1)
        {
            Matrix4f rotY180 = new Matrix4f();
            rotY180.setIdentity();
            rotY180.rotY((float)Math.PI);
            labelMatrix.mul(rotY180);
            xStart = -getLength();
        }

        Matrix4f offset = new Matrix4f();
        offset.setIdentity();
        offset.setTranslation(new Vector3f(xStart, -6, 0));

        labelMatrix.mul(offset);

        // A new label node is made and added on every call, with no containsNode check.
        selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, labelMatrix, s);
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);
        ice2DTree.add(selectionLabelNode);
    }

    public void drawCadElevation(ElevationEntity parent, ICadBlockNode block, int level, SolutionSetting solutionSetting)
    {
        // Intersections are drawn into the block before this line's elevation script is prepared
        // and before the parent class draws.
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface sl : intersections)
        {
            sl.drawCadElevation(parent, block, level, solutionSetting);
        }
        prepareCadElevationScript(parent);
        super.drawCadElevation(parent, block, level, solutionSetting);
    }

    public void drawIceCadElevationDotNet(ElevationEntity parent, IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int level)
    {
        // Intersections are drawn first, then the elevation script is prepared, then the parent
        // class draws.
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface sl : intersections)
        {
            sl.drawIceCadElevationDotNet(parent, app, container, block, level);
        }
        prepareCadElevationScript(parent);
        super.drawIceCadElevationDotNet(parent, app, container, block, level);
    }

}
