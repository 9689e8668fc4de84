/*
 * Models a rectangular countertop entity whose corner points, 2D shape, CAD outlines and snap
 * geometry are all centred on its local origin and sized from its X, Y and Z dimension attributes.
 * Attribute edits go through applyChangesForAttribute, where a parametric "Para_XDimension" value
 * is first passed through range validation, and the entity is then marked dirty. The recalculation
 * hooks rebuild the bounding cube, the "Para_scale" named scale and the corner named points, and
 * those points feed drawCad, drawIceCadDotNet and the snap methods. After a solve, updateGrips
 * moves the two width grips to the new edges. Each grip listener moves the base point by half the
 * size change before applying the new width, so the edge opposite the dragged grip stays where it
 * was.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.IceRuntimeException;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.ParametricSnappableGrip;
import net.dalmedex.icecore.basemodule.interfaces.ParametricInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

import org.apache.log4j.Logger;

/**
 *  Basic parametric countertop with 2D drawing, CAD output, snapping and width grips.
 *
 *   Attributes:  "Para_XDimension", "YDimension_Static", "ZDimension_Static"
 *   Points: TL, TR, BL, BR, SBC_UP, TR_UP, TL_UP
 *
 */
public class BasicCountertop extends TransformableTriggerUser implements ParametricInterface, BasicAttributeGrippable
{
    /**
     * Used only to warn when a dimension attribute cannot be parsed as a float.
     */
    private static Logger logger = Logger.getLogger(BasicCountertop.class);

    /**
     * The translucent rectangle drawn by draw2D; a new one is built on every dirty redraw, and it
     * is null before the first draw and after destroy2DAsset.
     */
    protected Ice2DShapeNode iceNode;
    private Ice2DTextNode dimensionText;

    /**
     * Four two-point edge polylines in the fixed order TL-BL, TL-TR, TR-BR, BL-BR; drawCad updates
     * them by index, so that order must be kept; the field is null until the first drawCad and
     * again after destroyCad.
     */
    private Vector<ICadPolyLineNode> cadNodes;
    /**
     * Closed outline for the IceCad container; it is created once and afterwards only has its
     * points replaced, until finalDestroyCad clears it.
     */
    private IceCadPolylineNode iceCadPolyline;
    /**
     * The right grip is placed at +width/2 and anchored at -width/2, and the left grip is the
     * mirror image; both are created from the constructor.
     */
    protected ParametricSnappableGrip rightWidthGrip;
    protected ParametricSnappableGrip leftWidthGrip;

    /**
     * Fallback returned by getTriggerManager when the superclass has no manager.
     */
    private TriggerManager notUnderSnapSetTriggerManager = new TriggerManager();

    public BasicCountertop(String newID, TypeObject type, OptionObject option)
    {

        super(newID, type, option);
        // Runs after the superclass constructor, so the grips can read "Para_XMultiple" from the
        // entity's attributes when they are set up.
        setupGripPainters();
    }

    public BasicCountertop buildClone(BasicCountertop clone)
    {
        super.buildClone(clone);
        return clone;
    }

    public BasicCountertop buildClone2(BasicCountertop clone)
    {
        super.buildClone2(clone);
        return clone;
    }

    @Override
    public Object clone()
    {
        // The copy keeps the same id, type and option and builds its own grips in the constructor,
        // while buildClone copies the remaining state through the superclass.
        return buildClone(new BasicCountertop(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicCountertop clone, EntityObject newParentFrame)
    {
        super.buildFrameClone(clone, newParentFrame);
        return clone;
    }

    @Override
    public void calculateBoundingCube()
    {
        // Syncs the X dimension from the attribute found under "Para_XDimension" or
        // "XDimension_Static" before the superclass builds the cube from the dimensions.
        setXDimension(Float.parseFloat(getAttributeObject("Para_XDimension","XDimension_Static").getValueAsString()));
        super.calculateBoundingCube();
    }

    @Override
    protected void calculateNamedScales()
    {

        super.calculateNamedScales();

        // X is looked up under two names while Y and Z use only their static names; the scale is
        // computed only when some X attribute exists.
        Attribute xDimAttr = getAttributeObject("Para_XDimension","XDimension_Static");
        Attribute yDimAttr = getAttributeObject("YDimension_Static");
        Attribute zDimAttr = getAttributeObject("ZDimension_Static");
        if(xDimAttr != null)
        {
            try
            {
                // A missing Y or Z attribute leaves that axis at 1, so X 600 with no Y and Z 40
                // gives "Para_scale" (600, 1, 40).
                float xScale = 1;
                float yScale = 1;
                float zScale = 1;
                if(xDimAttr != null)
                    xScale = Float.parseFloat(xDimAttr.getValueAsString());
                if(yDimAttr != null)
                    yScale = Float.parseFloat(yDimAttr.getValueAsString());
                if(zDimAttr != null)
                    zScale = Float.parseFloat(zDimAttr.getValueAsString());
                // The named scale is created on first use and then updated in place; a parse
                // failure is caught before this point, so an earlier scale stays unchanged.
                if(getNamedScaleLocal("Para_scale") == null)
                    addNamedScale("Para_scale",new Vector3f());
                getNamedScaleLocal("Para_scale").set(xScale,yScale,zScale);
            }
            catch (NumberFormatException e)
            {
                logger.warn("Invalid catalog part dimensions: " + xDimAttr.getValueAsString());
            }
        }

    }

    @Override
    public float rescaleU(IceMaterial mat)
    {
        // Texture repeat along U is the real length times the material scale, e.g. 2000 × 0.001
        // gives 2.
        return getXDimension()  * mat.getUScale();
    }

    @Override
    public float rescaleV(IceMaterial mat)
    {
        return getYDimension()  * mat.getVScale();
    }

    /**
     * Overridden with an empty body, so the superclass calculation of the geometric centre does
     * not run for this entity.
     */
    @Override
    protected void calculateGeometricCenter()
    {


    }

    @Override
    protected void calculateNamedPoints()
    {

        super.calculateNamedPoints();

        Attribute yDimAttr = getAttributeObject("YDimension_Static");
        Attribute xDimAttr = getAttributeObject("Para_XDimension","XDimension_Static");

        // This point sits on the Y = -yDim/2 edge at the origin's X, e.g. (0, -300, 0) for Y 600;
        // it stays at the origin if Y is missing or cannot be parsed.
        Point3f shiftBackEdge = new Point3f();
        if(yDimAttr != null)
        {
            try
            {

                float yDim = Float.parseFloat(yDimAttr.getValueAsString());
                shiftBackEdge.y -= yDim / 2;
            }
            catch (NumberFormatException e)
            {
                logger.warn("Invalid catalog part dimensions Y: " + yDimAttr.getValueAsString());
            }
        }
        Point3f TL = new Point3f();
        Point3f TR = new Point3f();
        Point3f BL = new Point3f();
        Point3f BR = new Point3f();

        // Corners need both attributes to be present and parseable; otherwise all four stay at the
        // origin and TL_UP and TR_UP are not added, though the corners are still registered below.
        if ((yDimAttr != null) && (xDimAttr != null)) {
            try {
                float xDim = Float.parseFloat(xDimAttr.getValueAsString());
                float yDim = Float.parseFloat(yDimAttr.getValueAsString());
                // For X 1200 and Y 600 the corners are TL (-600, 300), TR (600, 300), BL (-600,
                // -300) and BR (600, -300), all at Z 0.
                TL.x -= xDim / 2;
                TL.y += yDim / 2;
                TR.x += xDim / 2;
                TR.y += yDim / 2;
                BL.x -= xDim / 2;
                BL.y -= yDim / 2;
                BR.x += xDim / 2;
                BR.y -= yDim / 2;

                // TL_UP and TR_UP lift the +Y corners to half the Z dimension.
                addNamedPoint("TL_UP", new Point3f(-(xDim / 2), yDim / 2, getZDimension() / 2));
                addNamedPoint("TR_UP", new Point3f((xDim / 2), yDim / 2, getZDimension() / 2));
            }
            catch (NumberFormatException e) {
                // Both values are logged because the catch cannot tell which of the two parses
                // failed.
                logger.warn("Invalid catalog part dimensions X: " + xDimAttr.getValueAsString());
                logger.warn("Invalid catalog part dimensions Y: " + yDimAttr.getValueAsString());
            }
        }
        addNamedPoint("ASEIP", shiftBackEdge);
        // "SVGIP" is registered with the same point as "TL".
        addNamedPoint("SVGIP", TL);
        addNamedPoint("TL", TL);
        addNamedPoint("TR", TR);
        addNamedPoint("BL", BL);
        addNamedPoint("BR", BR);
        // SBC_UP uses getYDimension rather than the attribute and sits at the full Z height, e.g.
        // (0, 300, 40) for Y 600 and Z 40.
        addNamedPoint("SBC_UP", new Point3f(0,getYDimension() / 2,getZDimension()));

    }

    @Override
    public void draw2D(int pass, Ice2DContainer node, SolutionSetting aSetting)
    {
        // Children are drawn on every pass, while this entity's own graphics are rebuilt only when
        // the pass is dirty.
        drawChildren2D(pass,node,aSetting);

        if(isDirty(pass))
        {
            if (draw2D())
            {
                if (drawSVGNotFoundBox()) {
                    drawBoxIfSVGNotFound(pass, node, aSetting);
                }
                drawNamedPointsDebug(node);
                drawTriggerIndicatorsDebug(node, null);
                drawTriggerSpaceDebug(node, null);
                drawBoundingCubeNode(node);
                drawExtraDebugNode(node);
                drawWarning(node);
                drawQuestionNodes(node);


                // The old rectangle, text and grip assets are removed before a new rectangle is
                // built; if iceNode is still set afterwards, cutFromTree2D also detaches it and
                // the grips.
                destroy2D();
                if(iceNode != null)
                {
                    cutFromTree2D();
                    destroy2D();
                }

                // The rectangle is centred on the local origin and placed by the world matrix,
                // e.g. X 1200 and Y 600 give a corner at (-600, -300) with size 1200 × 600.
                Rectangle2D.Float rectRegion = new Rectangle2D.Float(-(getXDimension() / 2), -(getYDimension() / 2), getXDimension(), getYDimension());

                iceNode = new Ice2DShapeNode(getLayerName(), this, this.getEntWorldSpaceMatrix(),
                       rectRegion);
                // A null fill colour from get2DFillColor leaves the fill unset; a non-null one
                // gives a fill of RGB 51,153,255, drawn at 80% opacity.
                if(get2DFillColor() != null)
                {
                    iceNode.fillColor = new Color(51,153,255);
                }
                iceNode.setSemiTransparent(true);
                iceNode.setFillOpacity(.8f);
                node.add(iceNode);
                // The dimension text and both grips are added after the rectangle, so they follow
                // it in the container.
                paintDimensions(node);
                rightWidthGrip.draw2D(pass,node,aSetting);
                leftWidthGrip.draw2D(pass,node,aSetting);
            }
            else
            {
                destroy2D();
            }
            // Cleared in both branches, so nothing is redrawn until the entity is marked dirty
            // again.
            setNotDirty(pass);
        }
    }
     /**
      * Subclasses can return null here to skip the rectangle fill in draw2D.
      */
     protected Color get2DFillColor()
    {
         return new Color(51,153,255);
    }

    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();

        // Detaches the nodes from the 2D tree but keeps the references; the grips are null-checked
        // because this can run before setupGripPainters has assigned them.
        if (iceNode != null) {
            iceNode.removeFromParent();
        }
        if (rightWidthGrip != null) {
            rightWidthGrip.cutFromTree2D();
        }
        if (leftWidthGrip != null) {
            leftWidthGrip.cutFromTree2D();
        }
    }

    @Override
    public void destroy2DAsset() {
        super.destroy2DAsset();
        // Dropping the reference makes getIce2DNode return null and lets the next draw2D build a
        // fresh node.
        if (iceNode != null) {
            iceNode = null;
        }
    }


    @Override
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f relativeXForm)
    {

        // Only the rectangle follows the pseudo translation; the grips and dimension text are not
        // moved here.
        if(iceNode != null)
            iceNode.setPseudoTranslateMatrix(relativeXForm);
    }

    @Override
    public void destroy2D()
    {
        // Grip assets are destroyed and the rectangle and text are detached, but the grip objects
        // are kept for the next draw.
        if(leftWidthGrip != null)
        {
            leftWidthGrip.destroy2DAsset();
        }
       if(rightWidthGrip != null)
        {
            rightWidthGrip.destroy2DAsset();
        }

        if(iceNode != null)
        {
            iceNode.removeFromParent();
        }
        if(dimensionText != null)
        {
            dimensionText.removeFromParent();
        }
        super.destroy2D();
    }


     @Override
    public void drawCad(ICadTreeNode groupNode, int action)
    {

        super.drawCad(groupNode, action);
         System.out.println(getRotation());

        // World-space corners, so the CAD edges follow the entity's placement and rotation.
        Point3f TL = getNamedPointWorld("TL");
        Point3f TR = getNamedPointWorld("TR");
        Point3f BL = getNamedPointWorld("BL");
        Point3f BR = getNamedPointWorld("BR");

        // Each edge is its own two-point polyline: left, top, right and bottom in that order.
        ArrayList<Point3f> points = new ArrayList<Point3f>();
        {
            points.add(TL);
            points.add(BL);
        }
        ArrayList<Point3f> points2 = new ArrayList<Point3f>();
        {
            points2.add(TL);
            points2.add(TR);
        }
        ArrayList<Point3f> points3 = new ArrayList<Point3f>();
        {
            points3.add(TR);
            points3.add(BR);
        }
        ArrayList<Point3f> points4 = new ArrayList<Point3f>();
        {
            points4.add(BL);
            points4.add(BR);
        }

        // The first call creates the four nodes and adds them to groupNode; later calls reuse them
        // in place and ignore groupNode.
        if(cadNodes == null)
        {
            ICadPolyLineNode cadNode;
            ICadPolyLineNode cadNode2;
            ICadPolyLineNode cadNode3;
            ICadPolyLineNode cadNode4;
            cadNode = new ICadPolyLineNode(this,points);
            cadNode2 = new ICadPolyLineNode(this,points2);
            cadNode3 = new ICadPolyLineNode(this,points3);
            cadNode4 = new ICadPolyLineNode(this,points4);

            cadNodes = new Vector<ICadPolyLineNode>();
            cadNodes.add(cadNode);
            cadNodes.add(cadNode2);
            cadNodes.add(cadNode3);
            cadNodes.add(cadNode4);

            for(ICadPolyLineNode aNode : cadNodes)
            {
                // 0: schedule add
                aNode.setScheduledAction(0);
                groupNode.addChild(aNode);

            }

        }
        else
        {

            // The index order must match the order in which the nodes were created above.
            cadNodes.get(0).setPoints(points);
            cadNodes.get(1).setPoints(points2);
            cadNodes.get(2).setPoints(points3);
            cadNodes.get(3).setPoints(points4);
            for(ICadPolyLineNode aNode : cadNodes)
            {
                // 2: schedule refresh
                aNode.setScheduledAction(2);
            }

        }

    }

    @Override
    public void drawIceCadDotNet(int action, IceCadNodeContainer container, IceCadIceApp cadMain)
    {
        super.drawIceCadDotNet(action,container,cadMain);
        // Five points with TL repeated at the end, so the polyline closes the rectangle
        // TL-TR-BR-BL-TL.
        ArrayList<Point3f> points = new ArrayList<Point3f>();
        {
            points.add(getNamedPointWorld("TL"));
            points.add(getNamedPointWorld("TR"));
            points.add(getNamedPointWorld("BR"));
            points.add(getNamedPointWorld("BL"));
            points.add(getNamedPointWorld("TL"));
        }

        if(iceCadPolyline == null)
        {
            // The outline always goes on LAYER_1.
            IceCadLayer layer = CadLayer.LAYER_1.getLayer();
            iceCadPolyline = new IceCadPolylineNode(container, layer, points);

        }
        else
        {

            iceCadPolyline .setPoints(points);

        }

    }


    @Override
    protected void calculateDimensions()
    {

        super.calculateDimensions();
        // When "otf_asset_height" is present, the base point's Z becomes that height plus half the
        // thickness, so the bottom face sits at the given height; e.g. height 850 and Z 40 give Z
        // 870, and X and Y are kept.
        FloatAttribute heightAttribute = (FloatAttribute) getAttributeObject("otf_asset_height");
        if(heightAttribute != null)
        {
            Point3f oldBasePoint = getBasePoint3f();
            Point3f newBasePoint = new Point3f(oldBasePoint.x,oldBasePoint.y,heightAttribute.getCurrentValue() + getZDimension()/2);
            setBasePoint(newBasePoint);

        }


    }

    @Override
     public void destroyCad()
     {
         super.destroyCad();
         // Each edge node is scheduled for delete and the list is dropped, so the next drawCad
         // creates new nodes and adds them to its group again.
         if(cadNodes != null)
         {
             for(ICadPolyLineNode aNode : cadNodes)
             {
                 if(aNode != null)
                 {
                     // 1: schedule delete
                     aNode.setScheduledAction(1);
                     aNode = null;
                 }
             }
             cadNodes.clear();
             cadNodes = null;
         }
         // The outline is only erased here and the reference is kept; finalDestroyCad destroys it
         // and clears the field.
         if(iceCadPolyline != null)
        {
                iceCadPolyline.erase();
        }
     }

    @Override
    public void finalDestroyCad()
    {
        // Released before the superclass's own final cleanup runs.
        if(iceCadPolyline != null)
        {
            iceCadPolyline.destroy();
            iceCadPolyline = null;
        }
        super.finalDestroyCad();
    }

    @Override
    protected void addSimpleSnapTargets( SimpleSnapTargetCollection targets)
    {

       super.addSimpleSnapTargets(targets);
        // The +Y corners give "WFL" and "WFR" at the entity's own rotation and also "SBL" and
        // "SBR" turned 90°, while the -Y corners give "SFL" and "SFR" turned 270°.
        targets.addWorldSpaceSnapPoint("WFL", getNamedPointWorld("TL"), getRotationWorldSpace());
        targets.addWorldSpaceSnapPoint("WFR", getNamedPointWorld("TR"), getRotationWorldSpace());
        targets.addWorldSpaceSnapPoint("SFR", getNamedPointWorld("BR"), getRotationWorldSpace() + (float) Math.toRadians(270));
        targets.addWorldSpaceSnapPoint("SFL", getNamedPointWorld("BL"), getRotationWorldSpace() + (float) Math.toRadians(270));
        targets.addWorldSpaceSnapPoint("SBR", getNamedPointWorld("TR"), getRotationWorldSpace() + (float) Math.toRadians(90));
        targets.addWorldSpaceSnapPoint("SBL", getNamedPointWorld("TL"), getRotationWorldSpace() + (float) Math.toRadians(90));

        // Both side edges are offered as "CSA" lines, the right one turned 180° against the left,
        // so a grip or item can snap against either end.
        targets.addWorldSpaceSnapLine( "CSA", getNamedPointWorld("TR"), getNamedPointWorld("BR"),getRotationWorldSpace() +  (float) Math.toRadians(180),this);
        targets.addWorldSpaceSnapLine("CSA", getNamedPointWorld("TL"), getNamedPointWorld("BL"),getRotationWorldSpace(),this);

    }

    @Override
    public TriggerManager getTriggerManager()
    {
        // Falls back to the entity's own manager whenever the superclass returns null.
        TriggerManager returnManager = super.getTriggerManager();
        if(returnManager == null)
        {
            returnManager = notUnderSnapSetTriggerManager;
        }
        return returnManager;
    }

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean recursive, SimpleSnapper targets)
    {
        // Always passes true to the superclass, whatever recursive is.
        SimpleSnapper returnedSnappables = super.addSimpleSnappables(true, targets);

        // The rules cross the sides, so this TL matches another countertop's "WFR" target, which
        // sits at that countertop's TR, and the two pieces join end to end.
        returnedSnappables.addPointToPointSnapRule( "WFR", getNamedPointLocal("TL"), (float)Math.toRadians(0), 10, false);
        returnedSnappables.addPointToPointSnapRule("WFL", getNamedPointLocal("TR"), (float)Math.toRadians(0), 10, false);
        returnedSnappables.addPointToLineSnapRule("WALL_Cabinet", getNamedPointLocal("SBC_UP"), 0f, 25, true,true,false);
        returnedSnappables.addPointToPointSnapRule( "CornerL", getNamedPointLocal("TL"), (float)0, 15, true);
        returnedSnappables.addPointToPointSnapRule("CornerR", getNamedPointLocal("TR"), (float)Math.toRadians(180), 15, true);
        returnedSnappables.addPointToPointSnapRule("ArchCornerLeft", getNamedPointLocal("TL"), 0f, 10, true);
        returnedSnappables.addPointToPointSnapRule("ArchCornerRight", getNamedPointLocal("TR"), 0f, 10, true);


        // These rules pair the same corners with the "SF" and "SB" targets, using 270° and 90° as
        // in addSimpleSnapTargets.
        returnedSnappables.addPointToPointSnapRule( "SFR", getNamedPointLocal("BL"), (float)Math.toRadians(270), 3, true);
        returnedSnappables.addPointToPointSnapRule( "SFL", getNamedPointLocal("BR"), (float)Math.toRadians(270), 3, true);
        returnedSnappables.addPointToPointSnapRule("SBR", getNamedPointLocal("TL"), (float)Math.toRadians(90), 3, true);
        returnedSnappables.addPointToPointSnapRule("SBL", getNamedPointLocal("TR"), (float)Math.toRadians(90), 3, true);

        // Corner and gable rules are given a null angle, unlike the rules above.
        returnedSnappables.addPointToPointSnapRule( "CFR", getNamedPointLocal("BR"), null, 3, true);
        returnedSnappables.addPointToPointSnapRule( "CFL", getNamedPointLocal("BL"), null, 3, true);
        returnedSnappables.addPointToPointSnapRule("CBR", getNamedPointLocal("TR"), null, 3, true);
        returnedSnappables.addPointToPointSnapRule("CBL", getNamedPointLocal("TL"), null, 3, true);

        returnedSnappables.addPointToPointSnapRule( "GableFR", getNamedPointLocal("BR"), null, 5, true);
        returnedSnappables.addPointToPointSnapRule( "GableFL", getNamedPointLocal("BL"), null, 5, true);
        returnedSnappables.addPointToPointSnapRule("GableBL", getNamedPointLocal("TR"), null, 5, true);
        returnedSnappables.addPointToPointSnapRule("GableBR", getNamedPointLocal("TL"), null, 5, true);
        return returnedSnappables;
    }

    @Override
    public void applyChangesForAttribute(String aName, String aValue, boolean recursive, boolean ignoreDocModChange, boolean forceChange)
    {
        // A parametric "Para_XDimension" value is parsed with Float.parseFloat, which throws
        // NumberFormatException on non-numeric text, and then handed to range validation, which
        // fills completeValuePairs; any other attribute is applied as given.
        List<ValuePair> completeValuePairs = new  LinkedList<ValuePair>();
        if(aName.equals("Para_XDimension") && isParametric())
        {
            AttributeUtilities.validateParametricRange(this, completeValuePairs, "Para_XDimension", Float.parseFloat(aValue),true, new LinkedList<String>(),
                    "JC_Counter_Manufacturer","Surface_Type");

        }
        else
        {
            completeValuePairs.add(new ValuePair(aName,aValue));
        }
        for(ValuePair aPair : completeValuePairs)
        {
            // Each resulting pair is applied through the superclass with ignoreDocModChange set to
            // true, and the entity is then marked modified and dirty once.
            super.applyChangesForAttribute(aPair.getKey(), aPair.getValue(), recursive,true,forceChange);
        }

        setModified(true);
        setDirty();
    }

    @Override
    public boolean isParametric()
    {
        // Returns true only when "is_Parametric" is present and reads as true, with true as the
        // default for that read.
        if(containsAttributeKey("is_Parametric") && getAttributeValueAsBoolean("is_Parametric",true))
            return true;
        else if(containsAttributeKey("is_Parametric") && getAttributeValueAsBoolean("is_Parametric",true))
        {
             return true;
        }
        else if(containsAttributeKey("is_Parametric") && getAttributeValueAsBoolean("is_Parametric",true))
        {
            return true;
        }
        else return false;
    }

    @Override
    public float convertParametricMultiple(float length, float multiple)
    {
        // The length is returned unchanged and multiple is not used.
        return length;
    }

    @Override
     public void setSelected(boolean newState, Solution aSolution) {
        // Grip selection follows the entity's selection.
        if (rightWidthGrip != null) {
            rightWidthGrip.setSelected(newState);
        }
        if (leftWidthGrip != null) {
            leftWidthGrip.setSelected(newState);
        }
        super.setSelected(newState, aSolution);
    }

    @Override
     public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip gripper) {
        // Returns a new empty set on each call.
        SortedSet<AttributeGripPoint> returnSet;
        returnSet = new TreeSet<AttributeGripPoint>();
        return returnSet;
    }



    @Override
    public List<BasicAttributeGrip> getGrips() {
        List<BasicAttributeGrip> grippers;
        grippers = new LinkedList<BasicAttributeGrip>();
        // Always two entries, right grip first.
        grippers.add(rightWidthGrip);
        grippers.add(leftWidthGrip);
        return grippers;
    }


    @Override
    public void setupGripPainters() {
        // Both grips snap to "CSA" lines, which the countertop itself provides along its side
        // edges, and to "WALL3" and "WALL4"; the extend step in X is read from "Para_XMultiple"
        // only here, at construction.
        rightWidthGrip = new ParametricSnappableGrip(this, 0);
        rightWidthGrip.addPointToLineSnapRule("CSA", 5);
        rightWidthGrip.addPointToLineSnapRule("WALL3", 5);
        rightWidthGrip.addPointToLineSnapRule("WALL4", 5);
        rightWidthGrip.setExtendRules(new Point3f(getAttributeValueAsFloat("Para_XMultiple"), 0.0f, 0.0f));

        rightWidthGrip.addListener(new GripListener() {
            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String attributeName, String currentValue) {
                boolean result = false;
                // Converts the grip's displayed text to a float in internal units.
                float displayValue = MeasurementUtility.parseUnitToFloat(grip.getDisplayValue());
                displayValue = MeasurementUtility.invertUnit(displayValue);
                float originalSize = grip.getEntity().getAttributeValueAsFloat(attributeName);
                Point3f originalPos = grip.getEntity().convertPointToLocal(grip.getEntity().getBasePointWorldSpace());
                // Moving the centre by half the size change keeps the left edge still; e.g.
                // shrinking from 1200 to 1000 moves the centre from 0 to -100, so the left edge
                // stays at -600 and the right edge goes from 600 to 400.
                originalPos.x = originalPos.x - (originalSize - displayValue) / 2;
                originalPos = grip.getEntity().convertPointToWorldSpace(originalPos);
                // The base point is set before the new width is applied, so the update that
                // follows starts from the shifted centre; the listener always returns false.
                grip.getEntity().setBasePoint(originalPos);
                grip.getEntity().applyChangesForAttribute(attributeName, (displayValue) + "");
                return result;
            }

        });
        leftWidthGrip = new ParametricSnappableGrip(this, 0);
        leftWidthGrip.addPointToLineSnapRule("CSA", 5);
        leftWidthGrip.addPointToLineSnapRule("WALL3", 5);
        leftWidthGrip.addPointToLineSnapRule("WALL4", 5);
        leftWidthGrip.setExtendRules(new Point3f(getAttributeValueAsFloat("Para_XMultiple"), 0.0f, 0.0f));


        leftWidthGrip.addListener(new GripListener() {
            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String attributeName, String currentValue) {
                boolean result = false;
                float displayValue = MeasurementUtility.parseUnitToFloat(grip.getDisplayValue());
                displayValue = MeasurementUtility.invertUnit(displayValue);
                float originalSize = grip.getEntity().getAttributeValueAsFloat(attributeName);
                Point3f originalPos = grip.getEntity().convertPointToLocal(grip.getEntity().getBasePointWorldSpace());
                // The mirror of the right grip: shrinking from 1200 to 1000 moves the centre to
                // +100, so the right edge stays at 600 and the left edge goes to -400.
                originalPos.x = originalPos.x + (originalSize - displayValue) / 2;

                originalPos = grip.getEntity().convertPointToWorldSpace(originalPos);
                grip.getEntity().setBasePoint(originalPos);
                grip.getEntity().applyChangesForAttribute(attributeName, (displayValue) + "");
                return result;
            }

        });
    }

    /**
     * The one attribute that updateGrips reads for both grips.
     */
    private String getWidthAttribute()
    {
        return "Para_XDimension";
    }

    @Override
    public void afterSolve(Collection<EntityObject> changedSet)
    {
        // Grips are moved to the new width before the superclass finishes its solve handling.
        updateGrips(null);
        super.afterSolve(changedSet);
    }

    @Override
    public void updateGrips(BasicAttributeGrip thisGripJustUsed) {
        // A missing width attribute raises IceRuntimeException instead of leaving the grips where
        // they were.
        if (containsAttributeKey(getWidthAttribute())) {
            Attribute gripAttribute = getAttributeObject(getWidthAttribute());
            if (gripAttribute != null) {
                AttributeGripPoint newGripPoint = new AttributeGripPoint(gripAttribute);
                newGripPoint.setDisplayValue(MeasurementUtility.parseUnitToString(getWidth()));
                // A null argument updates both grips; otherwise only the grip that was just used
                // is moved.
                if(thisGripJustUsed == null || thisGripJustUsed.equals(rightWidthGrip))
                {
                    rightWidthGrip.updateGrip(newGripPoint);
                    // For width 1200 the right grip sits at x 600 and is anchored at -600, at the
                    // geometric centre's world Z.
                    rightWidthGrip.setLocation(new Point3f(getWidth() / 2, 0, getGeometricCenterPointWorld().z));
                    rightWidthGrip.setAnchorLocation(new Point3f(-getWidth() / 2, 0, getGeometricCenterPointWorld().z));
                    rightWidthGrip.setChosenAttribute(newGripPoint);
                    rightWidthGrip.setActiveGripPoint(newGripPoint);
                }
                if(thisGripJustUsed == null || thisGripJustUsed.equals(leftWidthGrip))
                {
                    leftWidthGrip.updateGrip(newGripPoint);
                    leftWidthGrip.setLocation(new Point3f(-getWidth() / 2, 0, getGeometricCenterPointWorld().z));
                    leftWidthGrip.setAnchorLocation(new Point3f(getWidth() / 2, 0, getGeometricCenterPointWorld().z));
                    leftWidthGrip.setChosenAttribute(newGripPoint);
                    leftWidthGrip.setActiveGripPoint(newGripPoint);
                }
            }
        } else {
            throw new IceRuntimeException(this, "Entity is missing necessary attribute [" + getWidthAttribute() + "]");
        }
    }


    /**
     * On a deselect that does not add to an existing selection, all transformable children are deselected too.
     */
    @Override
    public void handleSelect(boolean selectFlag, boolean addToExistingSelection, boolean deepSelect)
    {
        super.handleSelect(selectFlag, addToExistingSelection, deepSelect);

        if(!selectFlag && !addToExistingSelection)
        {
            for(Iterator iterator = getChildrenByClass(TransformableEntity.class,true,true).iterator(); iterator.hasNext();)
            {
                TransformableEntity aEnt = (TransformableEntity) iterator.next();
                aEnt.setSelected(false);
            }
        }

    }

    @Override
    public Ice2DNode getIce2DNode() {
        // Null before the first draw2D and after destroy2DAsset.
        return iceNode;
    }

    @Override
    public boolean usePlotGVT() {
        return false;
    }

    @Override
    public boolean useSVGTransformForOutputShapeNode() {
        return false;
    }

}
