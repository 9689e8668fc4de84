/*
 * Models an electrical run as an extrusion whose depth comes from the parent frame, and gives it
 * named points, named scales, 2D elevation drawing and selection handling. When a modified run is
 * solved, the option is refreshed first: the width indicator recalculates the dimensions before
 * the superclass option update and the child type check run. Several queries read the run's
 * children and descendants. The cable, the areas and the area receptacles come from direct
 * children, while all receptacles are found by a breadth-first walk of the whole subtree. The
 * selection label node is the only state this class adds, and the 2D drawing and teardown methods
 * share it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalArea;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalyRunable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;

/**
*
* Used to store the rectangle and additional information for the electrical run.
*
*/
public class BasicElectricalRun extends BasicSurroundingExtrusion implements BasicElectricalyRunable
{
    /**
     * Label drawn by drawSelectionLabelNode; it stays null until a label is drawn, cutFromTree2D
     * detaches it, and destroy2DAsset drops the reference.
     */
    private Ice2DSelectionLabelNode selectionLabelNode;

    public BasicElectricalRun(String id, TypeObject typeObject, OptionObject optionObject)
    {
        super(id, typeObject, optionObject);
    }

    /**
     * Copies superclass state into the given run and returns that same instance, so clone can
     * return the result directly.
     */
    public BasicElectricalRun buildClone(BasicElectricalRun run)
    {
        super.buildClone(run);
        return run;
    }

    public Object clone()
    {
        // A fresh run with the same id, type and option receives the copied state.
        BasicElectricalRun run = new BasicElectricalRun(getId(), currentType, currentOption);
        return buildClone(run);
    }

    public EntityObject frameClone(EntityObject entityObject)
    {
        BasicElectricalRun run = new BasicElectricalRun(getId(), currentType, currentOption);
        return buildFrameClone(run, entityObject);
    }

    public EntityObject buildFrameClone(BasicElectricalRun run, EntityObject entityObject)
    {
        return super.buildFrameClone(run, entityObject);
    }

    /**
     * The superclass sizes the run first; inside a frame the z depth is then replaced by the
     * frame's x dimension, otherwise the superclass value is kept.
     */
    protected void calculateDimensions()
    {
        super.calculateDimensions();
        FrameInterface frame = getParentFrame();
        if (frame != null) setZDimension(frame.getXDimension());
    }

    protected FrameInterface getParentFrame()
    {
        // Returns null for any parent that is not a frame, including a missing parent.
        if (getParentEntity() instanceof FrameInterface)
        {
            return (FrameInterface)getParentEntity();
        }
        return null;
    }

    public void solve()
    {
        // Only a modified run refreshes its option and validates its child types, and both happen
        // before the superclass solve so that it sees the updated state.
        if (isModified())
        {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    public void modifyCurrentOption()
    {
        validateIndicator();
        super.modifyCurrentOption();
    }

    /**
     * Recalculates dimensions, then stores the z depth rounded to the nearest whole number as
     * text; for example, z 23.6 plus 0.5 gives 24.1, which truncates to "24".
     */
    protected void validateIndicator()
    {
        calculateDimensions();
        modifyAttributeValue("Panel_Width_Indicator", (int)(getZDimension() + 0.50f) + "");
	}

    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
        // Area_A sits at the far end of the z depth and Area_B at the origin, so the two points
        // span the run's depth.
        getNamedPointLocal("Area_A").set(0, 0, getZDimension());
        getNamedPointLocal("Area_B").set(0, 0, 0);

        getNamedPointLocal("ASE_IP").set(0, 0, 0);
	}

    protected void calculateNamedScales()
    {
        super.calculateNamedScales();
        // Both scales carry the full x, y, z dimensions, so they change whenever the run is
        // resized.
        getNamedScaleLocal("ASE_length_scale").set(getXDimension(), getYDimension(), getZDimension());
        getNamedScaleLocal("SVG_elevation_scale").set(getXDimension(), getYDimension(), getZDimension());
	}

    public void setupNamedPoints()
    {
        // Registers the points that calculateNamedPoints later fills by name, so this must run
        // before those points are calculated.
        super.setupNamedPoints();
        addNamedPoint("Area_A", new Point3f());
        addNamedPoint("Area_B", new Point3f());

        addNamedPoint("ASE_IP", new Point3f());
	}

    /**
     * Returns the first direct child that is a cable, or null when none exists; deeper descendants
     * are not searched.
     */
    public BasicElectricalCable getElectricCable()
    {
        Iterator childStructures = getChildren();
        while (childStructures.hasNext())
        {
            Object child = childStructures.next();
            if (child instanceof BasicElectricalCable)
            {
                return (BasicElectricalCable)child;
            }
        }
        return null;
    }

    /**
     * Concatenates the receptacles of each direct-child area in area order, and returns an empty
     * vector when there are no areas.
     */
    public Collection<BasicElectricalReceptacle> getReceptacles()
    {
        Collection receptacles = new Vector();
        Collection<BasicElectricalArea> baseAreas = getBaseAreas();
        for (BasicElectricalArea basicElectricalArea : baseAreas)
        {
            receptacles.addAll(basicElectricalArea.getReceptacles());
        }
        return receptacles;
    }

    /**
     * Collects direct children that are areas, keeping child order; returns an empty vector when
     * none match.
     */
    public Collection<BasicElectricalArea> getBaseAreas()
    {
        Collection<BasicElectricalArea> areas = new Vector();
        Iterator children = getChildren();
        while (children.hasNext())
        {
            Object child = children.next();
            if (child instanceof BasicElectricalArea)
            {
                areas.add((BasicElectricalArea)child);
            }
        }
        return areas;
    }

    /**
     * Returns the first area whose side equals the argument, or null when no area has that side.
     */
    public BasicElectricalArea getBaseArea(int side)
    {
        Iterator iterator = getBaseAreas().iterator();
        while (iterator.hasNext())
        {
            BasicElectricalArea baseArea = (BasicElectricalArea)iterator.next();
            if (baseArea != null && baseArea.getSide() == side) return baseArea;
        }
        return null;
    }

    protected boolean shouldDrawSelectionCube()
    {
        return true;
    }

    public void draw2DElevation(int side, Ice2DContainer layer, boolean canSelectEntity, SolutionSetting solutionSetting)
    {
        // Legacy path: the superclass draws first, then a flat x by y rectangle is added on top,
        // placed by the world matrix followed by a minus quarter-turn about x.
        if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation())
        {
            Matrix4f flipYAxisMatrix = new Matrix4f();
            flipYAxisMatrix.setIdentity();
            Matrix4f matrix4f2 = new Matrix4f();
            matrix4f2.setIdentity();
            matrix4f2.rotX(-MathUtilities.HALF_PI);

            // The identity times the world matrix times the x rotation means the rotation acts on
            // local coordinates before the world transform.
            flipYAxisMatrix.mul(getEntWorldSpaceMatrix());
            flipYAxisMatrix.mul(matrix4f2);

            super.draw2DElevation(side, layer, canSelectEntity, solutionSetting);

            Rectangle2D rectangle2D = new Rectangle2D.Float(0, 0, getXDimension(), getYDimension());
            Ice2DShapeNode shapeNode = new Ice2DShapeNode("Elevation Extrusions", this, flipYAxisMatrix, rectangle2D);

            BufferedImage bufferedImage = getElevationImage(layer);
            // Uses the layer's elevation image as a texture when one exists, otherwise a flat
            // light gray fill.
            if (bufferedImage != null)
            {
                shapeNode.setFillTexture(bufferedImage);
            }
            else
            {
                shapeNode.setFillColor(Color.LIGHT_GRAY);
            }
            layer.add(shapeNode);
        }
        else
        {
            // Newer path: only the layer name is set, and all drawing is left to the superclass.
            setCustomElevationLayerName("Elevation Extrusions");
            super.draw2DElevation(side, layer, canSelectEntity, solutionSetting);
        }
    }

    /**
     * Builds a text label from the current option description, transformed by world, then a
     * quarter-turn about y, then an offset of 6 units down the y axis.
     */
    private void drawSelectionLabelNode(Ice2DContainer layer)
    {
        //drawing selection label with a ICE2DSlectionLabelNode instance to be fixed with parallel projection camera.
        String description = getCurrentOption().getDescription();

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        matrix.mul(getEntWorldSpaceMatrix());

        //5. Translate the tag to proper position to the back wall; and flip its y axis so it is in the desired direction, consistent with the world space orientation
        float xTranslation = 0.0f;
        Matrix4f matrix2 = new Matrix4f();
        matrix2.setIdentity();
        // On side 1 the label turns the other way and shifts back by the run's length along x;
        // every other side gets no x shift.
        if (layer.getSide() == 1)
        {
            matrix2.rotY(MathUtilities.HALF_PI);
            xTranslation = -getLength();
        }
        else
        {
            matrix2.rotY(-MathUtilities.HALF_PI);
        }
        matrix.mul(matrix2);

        Matrix4f flipYAxisMatrix = new Matrix4f();
        flipYAxisMatrix.setIdentity();
        flipYAxisMatrix.setTranslation(new Vector3f(xTranslation, -6.0f, 0.0f));
        matrix.mul(flipYAxisMatrix);

        selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, matrix, description);
        // Visibility reflects the selection state at draw time only.
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);
        layer.add(selectionLabelNode);
    }

    public void cutFromTree2D()
    {
        super.cutFromTree2D();
        // The label may never have been drawn, hence the null check before detaching it.
        if (selectionLabelNode != null) selectionLabelNode.removeFromParent();
    }

    public void destroy2DAsset()
    {
        super.destroy2DAsset();
        selectionLabelNode = null;
    }

    /**
     * Invert mode only toggles this run; otherwise selection alternates between this run and the
     * nearest enclosing line, and the elevation's selection list is kept in step when an elevation
     * is found.
     */
    public void handleSelect(boolean invertSelection, boolean selectOnly, boolean deselectOthers)
    {
        ElevationEntity elevation = getElevation();
        if (invertSelection)
        {
            setSelected(!isSelected());
        }
        else
        {
            // Climbs ancestors until the first line or the root; the branches below call methods
            // on that line, so they rely on one being found.
            EntityObject ent = getParentEntity();
            BasicILine line = null;
            while (line == null && ent != null)
            {
                if (ent instanceof BasicILine) line = (BasicILine)ent;
                ent = ent.getParentEntity();
            }

            if (elevation != null)
            {
                // Clicking an already selected run passes the selection to its line, which
                // replaces the run in the elevation's list.
                if (isSelected())
                {
                    setSelected(false);
                    elevation.clearSelectedEntities();
                    elevation.addToSelectedEntities(line);

                    //TODO since both are selected, go to parallel line and select that, too - probably in handleSelect of the line instead but we have its right here, at least for now
                    line.setSelected(true);
                }
                else
                {
                    // If the line is already part of the elevation selection, the line is cleared
                    // and the click is handed to the elevation itself.
                    if (elevation.selectionContains(line))
                    {
                        line.setSelected(false);
                        elevation.clearSelectedEntities();
                        elevation.handleSelect(invertSelection,selectOnly,deselectOthers);
                    }
                    else
                    {
                        // Otherwise this run becomes the only selected entity in the elevation.
                        line.setSelected(false);
                        elevation.setSelected(false);
                        elevation.clearSelectedEntities();
                        elevation.addToSelectedEntities(this);
                        setSelected(true);
                    }
                }
            }
            else
            {
                // Without an elevation the selection simply toggles between the run and its line.
                if (isSelected())
                {
                    setSelected(false);
                    line.setSelected(true);
                }
                else
                {
                    line.setSelected(false);
                    setSelected(true);
                }
            }
        }
    }

    /**
     * Walks up the 2D node tree from the image node's parent to the first elevation node, and
     * returns its entity if that is an elevation, after setting the elevation's selection color to
     * this run's; returns null when there is no image node or no such ancestor.
     */
    public ElevationEntity getElevation()
    {
        ElevationEntity elevation = null;
        if (imageNode != null)
        {
            Ice2DNode ice2DNode = (Ice2DNode)imageNode.getParent();
            while (!(ice2DNode instanceof Ice2DElevationNode) && ice2DNode != null)
            {
                ice2DNode = (Ice2DNode)ice2DNode.getParent();
            }

            if (ice2DNode != null && ice2DNode.getEntity() instanceof ElevationEntity)
            {
                elevation = (ElevationEntity)ice2DNode.getEntity();
                elevation.setSelectedColor(selectedColor);
            }
        }
        return elevation;
    }

    /**
     * Replaces the superclass rectangle with an x by y box centred on the geometric center, or on
     * the origin when there is none; for example, center (10,5) with x 20 and y 4 gives a frame at
     * (0,3) of size 20 by 4.
     */
    public void calculateBoundingRect()
    {
        super.calculateBoundingRect();
        Point3f center = getGeometricCenterPointLocal();
        if (center == null)
        {
            center = new Point3f();
        }

        // At zero there is no inset; a nonzero value would move each edge inward by that amount.
        float magicConstant = 0.0f;
        localBoundingRect.setFrame(center.x - getXDimension() / 2.0f + magicConstant, center.y - getYDimension() / 2.0f + magicConstant, getXDimension() - (2.0f * magicConstant), getYDimension() - (2.0f * magicConstant));
    }

    /**
     * Draws two image nodes: the elevation image at the world transform, and a blank image of the
     * same size offset by the z depth.
     */
    protected void drawSideB(Ice2DContainer layer)
    {
        //construct model matrix
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        //3. Translate the tag to the desired location in world space
        matrix.setTranslation(new Vector3f(0.0f, 0.0f, 0.0f));
        matrix.mul(getEntWorldSpaceMatrix());

        sideBImageNode = new Ice2DImageNode(getElevationImageLayerName(), this, matrix, elevationImage);

        Matrix4f matrix1 = new Matrix4f();
        matrix1.setIdentity();

        //3. Translate the tag to the desired location in world space
        matrix1.setTranslation(new Vector3f(getZDimension(), 0.0f, 0.0f));
        // Translation times world means the z-depth offset is applied along world x after the
        // entity transform.
        matrix1.mul(getEntWorldSpaceMatrix());

        String dummyCacheKey = "DummyRaceway";
        // The blank image is cached on the layer under one fixed key, so all runs drawn on that
        // layer share it, sized by whichever run created it; a new ARGB image starts fully
        // transparent.
        BufferedImage bufferedImage = layer.getBufferedImage(dummyCacheKey);
        if (bufferedImage == null)
        {
            bufferedImage = new BufferedImage(elevationImage.getWidth(), elevationImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
            layer.addBufferedImage(dummyCacheKey, bufferedImage);
        }

        Ice2DImageNode imageNode = new Ice2DImageNode(getElevationImageLayerName(), this, matrix1, bufferedImage);

        // The blank node is added before the side B node.
        layer.add(imageNode);
        layer.add(sideBImageNode);

        // Always true in this class, so the side B selection cube is always drawn.
        if (shouldDrawSelectionCube()) drawSideBSelectionCube(layer);
    }

    /**
     * Key used by getCableSolver to look up the solver in the snap set.
     */
    public String getRequiredCableSolver()
    {
        return "Base_ElectricalCableSolverType";
    }

    public BasicElectricalCableSolver getCableSolver()
    {
        // Stays null when there is no snap set or the snap set has no solver for that key.
        BasicElectricalCableSolver cableSolver = null;
        GeneralSnapSet generalSnapSet = getGeneralSnapSet();
        if (generalSnapSet != null)
        {
            cableSolver = generalSnapSet.getCableSolver(getRequiredCableSolver());
        }
        return cableSolver;
    }

    /**
     * Unlike getReceptacles, this searches every descendant breadth-first, so nearer receptacles
     * come first, including those not held by an area.
     */
    public Collection<BasicElectricalReceptacle> getAllReceptacles()
    {
        Collection<BasicElectricalReceptacle> all = new Vector();
        Iterator enumeration = new EnumerationIterator(breadthFirstEnumeration());
        while (enumeration.hasNext())
        {
            Object child = enumeration.next();
            if (child instanceof BasicElectricalReceptacle)
            {
                all.add((BasicElectricalReceptacle)child);
            }
        }
        return all;
    }

    /**
     * Returns the nearest ancestor that is a segment, or null when none is found up to the root.
     */
    public Segment getSegment()
    {
        EntityObject parent = getParentEntity();
        while (parent != null)
        {
            if (parent instanceof Segment)
            {
                return (Segment)parent;
            }
            parent = parent.getParentEntity();
        }
        return null;
    }

    public String getPowerModuleType()
    {
        return "";
    }

    /**
     * Returns the first jumper on the cable that is not wireable, or null when there is no cable
     * or every jumper is wireable.
     */
    public BasicElectricalVerticalJumper getAvailableJumperForVerticalJump()
    {
        BasicElectricalCable electricCable = getElectricCable();
        BasicElectricalVerticalJumper result = null;

        if (electricCable != null)
        {
            Collection<BasicElectricalVerticalJumper> allJumpers = electricCable.getAllJumpers();
            for (BasicElectricalVerticalJumper jumper : allJumpers)
            {
                if (!jumper.isWireablePart())
                {
                    result = jumper;
                    break;
                }
            }
        }
        return result;
    }

    public Collection<BasicElectricalVerticalJumper> getAllJumpers()
    {
        // Returns an empty vector when there is no cable, so callers can iterate without a null
        // check.
        BasicElectricalCable electricCable = getElectricCable();
        if (electricCable != null)
        {
            return electricCable.getAllJumpers();
        }
        return new Vector();
    }

    public boolean hasWireableParts()
    {
        // Stops at the first wireable receptacle anywhere in the subtree; false when there are
        // none.
        Collection<BasicElectricalReceptacle> allReceptacles = getAllReceptacles();
        boolean result = false;
        for (BasicElectricalReceptacle receptacle : allReceptacles)
        {
            if (receptacle.isWireablePart())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public void destroyReceptacles(int side)
    {
        // The list is built as a new vector before the loop, so destroying receptacles does not
        // disturb the iteration; each power intent is destroyed before its receptacle.
        for (BasicElectricalReceptacle receptacle : getAllReceptacles())
        {
            if (receptacle != null && receptacle.getSide() == side)
            {
                BasicPowerIntent powerIntent = receptacle.getPowerIntent();

                if (powerIntent != null) powerIntent.destroy();
                if (receptacle != null) receptacle.destroy();
            }
        }
    }

    /**
     * Looks only at the area for the given side and keeps wireable receptacles that are not
     * vertical jumpers; the result is empty when that side has no area.
     */
    public Collection<BasicElectricalReceptacle> getRealReceptacles(int side)
    {
        Collection receptacles = new Vector();
        BasicElectricalArea area = getBaseArea(side);
        if (area != null)
        {
            for (Object o : area.getReceptacles())
            {
                BasicElectricalReceptacle receptacle = (BasicElectricalReceptacle)o;

                if (receptacle != null &&
                        receptacle.isWireablePart() &&
                        !receptacle.isVerticalJumper())
                {
                    receptacles.add(receptacle);
                }
            }
        }
        return receptacles;
    }

    public String getPropertyEditorCategoryDefault()
    {
        return "Electrical";
    }
}
