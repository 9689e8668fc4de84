/*
 * Models a panel segment: a box whose X or Z dimension is the panel height, depending on the
 * vertical flag, with depth and width taken from its parent panel sub-iline and a panel as its
 * first child. Dimension setters raise a resized flag, and resizeChildren later pushes that flag
 * down to child panels after calculate has run. Length and height attribute changes go through
 * handleAttributeChange into checkLengthChange and the hardCodeLength family, which resize the
 * parent sub-iline, shift sibling segments and store the chosen length in the desired-length
 * attribute. Drawing covers 2D elevation outlines, a 3D proxy model under switch nodes, dimension
 * text for two CAD node types, and a height grip whose points come from the height attribute's
 * possible values. Tooltips, tiles, beltways and top cap values are delegated to the child panel,
 * while selection works through ancestor segments and i-lines.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icecad.constants.CADAlignments;
import net.lanmerex.icecad.constants.CADColors;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILineFilter;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegmentBase;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.ElectricalSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class BasicPanelSegment extends BasicSegmentBase implements PanelSegmentInterface, BasicAttributeGrippable, ElectricalSegment
{
	/**
	 * Used only to report unparsable length values in handleAttributeChange.
	 */
	private static Logger logger = Logger.getLogger(BasicPanelSegment.class);

	/**
	 * When true the X dimension is the panel height and Z the width; when false the two swap,
	 * which also moves the height grip and its attribute points.
	 */
	protected boolean isVertical = true;
	/**
	 * Set by any dimension setter whose base call returns true, and cleared by resizeChildren once
	 * child panels have been flagged.
	 */
	private boolean isResized = false;

	/**
	 * Gray outline built by draw2DElevationShape; getElevation climbs from it to find the owning
	 * elevation, so it stays null until drawn and after destroy2DElevation.
	 */
	private Ice2DShapeNode segment2DElevationNode = null;
	private Ice2DSelectionLabelNode selectionLabelNode;
	private Rectangle2D.Float rect = null;
	/**
	 * Created in setupGripPainters during construction; the draw, destroy, select and update
	 * methods dereference it without null checks.
	 */
	protected BasicAttributeGrip heightGrip;

	/**
	 * Height held by the height attribute before the latest differing change; set to -1 by
	 * resetPreveousHeight, which heightChanged reads as no change.
	 */
	private float oldHeight;
	private boolean latestHeightModified = false;
	private IceCadMTextNode iceCadDimensionText;
	/**
	 * Per-side flags; a true flag for the side being drawn suppresses the divider strip in
	 * draw2DElevationShape (side 0 reads A, side 1 reads B).
	 */
	private boolean extendedTileUndereathSideA = false;
	private boolean extendedTileUndereathSideB = false;
	/**
	 * Text node for the ICadTreeNode tree; unlike iceCadDimensionText it is dropped on erase and
	 * rebuilt with SCHEDULE_ADD on the next draw.
	 */
	private ICadTextNode cadDimensionText;

	public BasicPanelSegment(final String pID, final TypeObject pTypeObject, final OptionObject pCurrentOption)
	{
		super(pID, pTypeObject, pCurrentOption);
		selectedColor = Color.CYAN;
		// Named points and scales are registered here with placeholder values so
		// calculateNamedPoints and calculateNamedScales can set them in place later;
		// setupGripPainters must run here because the draw and select methods use heightGrip.
		setupNamedPoints();
		setupNamedScales();
		setupGripPainters();
	}

	public PanelSubILineInterface getMyParentSubILine()
	{
		// Walks every ancestor, not only the direct parent, and returns the nearest panel
		// sub-iline; getParentPanelSubILine below checks only the direct parent.
		for(EntityObject tempEntity = getParentEntity(); tempEntity != null; tempEntity = tempEntity.getParentEntity())
			if(tempEntity instanceof PanelSubILineInterface)
				return (PanelSubILineInterface) tempEntity;
		return null;
	}

	@Override
	protected Matrix4f getEntityQuestionPlanTransformMatrix(final Point3f pFlip)
	{
		final Matrix4f lMatrix4f = super.getEntityQuestionPlanTransformMatrix(pFlip);
		// rotY sets lMatrix4f to a rotation of -90 degrees about Y; the translation below is
		// post-multiplied, so it is applied in that rotated frame.
		lMatrix4f.rotY(-(float) Math.PI / 2);
		Point3f translateDistance = getGeometricCenterPointLocal();
		// Falls back to the origin when no geometric center has been computed yet, so the fixed
		// offsets and pFlip apply from (0,0,0).
		if(translateDistance == null)
			translateDistance = new Point3f();
		final Vector3f translation = new Vector3f(translateDistance.x + 6.8f + pFlip.x,
				translateDistance.y - 2f + pFlip.y, translateDistance.z + pFlip.z);
		final Transform3D transform3D = new Transform3D();
		transform3D.setTranslation(translation);
		final Matrix4f transM = new Matrix4f();
		transform3D.get(transM);

		lMatrix4f.mul(transM);
		return lMatrix4f;
	}

	/**
	 * Copies state into the given instance through the base class and returns that same instance
	 * so callers can chain further copying.
	 */
	public BasicPanelSegment buildClone(final BasicPanelSegment pBasicPanelSegment)
	{
		super.buildClone(pBasicPanelSegment);
		return pBasicPanelSegment;
	}

	/**
	 * Same pattern as buildClone, but through the base buildClone2 copy path.
	 */
	public BasicPanelSegment buildClone2(final BasicPanelSegment pBasicPanelSegment)
	{
		super.buildClone2(pBasicPanelSegment);
		return pBasicPanelSegment;
	}

	@Override
	public Object clone()
	{
		// A fresh segment with the same id, type and option re-runs the named point, scale and
		// grip setup in its constructor before state is copied into it.
		final BasicPanelSegment basicPanelSegment = new BasicPanelSegment(getId(), currentType, currentOption);
		return buildClone(basicPanelSegment);
	}

	public EntityObject buildFrameClone(final BasicPanelSegment basicPanelSegment, final EntityObject pEntityObject)
	{
		super.buildFrameClone(basicPanelSegment, pEntityObject);
		return basicPanelSegment;
	}

	public void buildFrom(final Segment pSegment)
	{
	}

	private void setupNamedPoints()
	{
		addNamedPoint("ASE_IP", new Point3f(0, 0, 0));
		addNamedPoint("P5", new Point3f(0, 0, 0));
		addNamedPoint("P6", new Point3f(0, 0, 0));
	}

	private void setupNamedScales()
	{
		addNamedScale("ASE_scale", new Vector3f(1.0f, 1.0f, 1.0f));
	}

	@Override
	protected void calculateNamedScales()
	{
		super.calculateNamedScales();
		// ASE_scale is the full X and Z size with half the Y depth; a 48 x 4 x 30 segment yields
		// (48, 2, 30).
		getNamedScaleLocal("ASE_scale").set(getXDimension(), getYDimension() * 0.5f, getZDimension());
	}

	@Override
	protected void calculateNamedPoints()
	{
		// ASE_IP sits at the X and Z midpoint and a quarter depth behind the origin; with X 48, Y
		// 4, Z 30 it is (24, -1, 15). P5 and P6 mark the two Z ends of the base edge.
		getNamedPointLocal("ASE_IP").set(getXDimension() / 2, (-getYDimension() / 4.0f), getZDimension() / 2);
		getNamedPointLocal("P5").set(0, 0, 0);
		getNamedPointLocal("P6").set(0, 0, getZDimension());
	}

	@Override
	protected void calculateDimensions()
	{
		// Depth (Y) and width (Z) are copied from a direct parent panel sub-iline after the base
		// calculation, so every segment directly under one sub-iline shares them; the overridden
		// setters raise the resized flag when their base call returns true.
		super.calculateDimensions();
		final PanelSubILineInterface subILine = getParentPanelSubILine();
		if(subILine != null)
		{
			setYDimension(subILine.getYDimension());
			setZDimension(subILine.getZDimension());
		}
	}

	public PanelSubILineInterface getParentPanelSubILine()
	{
		final EntityObject parent = getParentEntity();
		if(parent != null && parent instanceof PanelSubILineInterface)
		{
			return (PanelSubILineInterface) parent;
		}
		return null;
	}

	@Override
	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		// Replaces the center the base computed with the middle of the X and Z extents at Y 0;
		// draw2DElevationShape relies on this center's z.
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f, 0.0f, getZDimension() / 2.0f));
	}

	@Override
	protected boolean isUnSelectedVisible()
	{
		return true;
	}

	public boolean isVertical()
	{
		return isVertical;
	}

	public void setVertical(final boolean pIsVertical)
	{
		isVertical = pIsVertical;
	}

	public float getPanelDepthForPanels()
	{
		return getYDimension();
	}

	/**
	 * Height and width swap with orientation: a vertical segment with X 48 and Z 30 has height 48
	 * and width 30, a horizontal one has height 30 and width 48.
	 */
	public float getPanelHeight()
	{
		float height = getXDimension();
		if(!isVertical())
		{
			height = getZDimension();
		}
		return height;
	}

	public float getPanelWidth()
	{
		float width = getZDimension();
		if(!isVertical())
		{
			width = getXDimension();
		}
		return width;
	}

	@Override
	public boolean setXDimension(final float pXDimension)
	{
		// Only a true return from the base setter flags the segment as resized; a false return
		// leaves the flag as it was.
		if(super.setXDimension(pXDimension))
		{
			setResized(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean setYDimension(final float pYDimension)
	{
		if(super.setYDimension(pYDimension))
		{
			setResized(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean setZDimension(final float pZDimension)
	{
		if(super.setZDimension(pZDimension))
		{
			setResized(true);
			return true;
		}
		return false;
	}

	public boolean isResized()
	{
		return isResized;
	}

	public void setResized(final boolean pIsResized)
	{
		isResized = pIsResized;
	}

	/**
	 * calculate runs first because it may change dimensions and so raise the resized flag; only
	 * then are child panels flagged, and the flag is cleared so later calls do not flag them again
	 * without a new resize.
	 */
	protected void resizeChildren()
	{
		calculate();
		if(isResized())
		{
			setChildrenResized();
			setResized(false);
		}
	}

	@Override
	protected void validateAfterModifyCurrentOptionAndValidateChildTypes()
	{
		super.validateAfterModifyCurrentOptionAndValidateChildTypes();
		// Runs after the option change and child type validation so the child panels are flagged
		// for the new size.
		resizeChildren();
	}

	/**
	 * Only children implementing PanelInterface are flagged; other children are left untouched.
	 */
	private void setChildrenResized()
	{
		EntityObject childObject = null;
		final Iterator children = getChildren();
		while(children.hasNext())
		{
			childObject = (EntityObject) children.next();
			if(childObject instanceof PanelInterface)
			{
				((PanelInterface) childObject).setResized(true);
			}
		}
	}

	@Override
	public void draw2DElevation(final int pDrawIndex, final Ice2DContainer pContainer, final boolean pShouldDrawInColor,
			final SolutionSetting pCurrentSetting)
	{
		// The segment outline is drawn only on the old elevation system or when 3D elevation is
		// used; the base drawing and the height grip are drawn in every case.
		if(!ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation())
			draw2DElevationShape(pDrawIndex, pContainer, pCurrentSetting);

		super.draw2DElevation(pDrawIndex, pContainer, pShouldDrawInColor, pCurrentSetting);
		heightGrip.draw2DElevation(pDrawIndex, pContainer, pCurrentSetting);
	}

	private void draw2DElevationShape(final int pDrawIndex, final Ice2DContainer pContainer,
			final SolutionSetting pCurrentSetting)
	{
		final Point3f geoCenter = getNamedPointLocal("geometricCenterPoint");
		// Without a geometric center nothing is drawn and segment2DElevationNode keeps its
		// previous value.
		if(geoCenter == null)
		{
			return;
		}

		// The rectangle is inset by 0.25 on every side; because the center z equals Z/2, the y
		// origin works out to 0.25, so X 48 and Z 30 give (0.25, 0.25, 47.5, 29.5).
		rect = new Rectangle2D.Float(0.25f, -0.5f * getZDimension() + geoCenter.z + 0.25f, getXDimension() - 0.5f,
				getZDimension() - 0.5f);
		// World matrix first, then the SVG elevation transform, so the rectangle is placed in the
		// elevation's view of this segment.
		final Matrix4f elevationTransMatrix = new Matrix4f();
		elevationTransMatrix.setIdentity();
		elevationTransMatrix.mul(getEntWorldSpaceMatrix());
		elevationTransMatrix.mul(getEntitySVGElevationTransformMatrix());
		segment2DElevationNode = new Ice2DShapeNode("Elevation Selection", this, elevationTransMatrix, rect);
		// Hidden while unselected, and drawn with a 3.0 stroke in cyan when selected.
		segment2DElevationNode.setUnSelectedVisible(false);
		segment2DElevationNode.setStroke(1.5f);
		segment2DElevationNode.setSelectedStroke(3.0f);
		segment2DElevationNode.setSelectedColor(Color.CYAN);
		segment2DElevationNode.setColor(Color.GRAY);
		segment2DElevationNode.setPseudoMoveable(true);
		pContainer.add(segment2DElevationNode);

		// Post segments and base segments get no divider strip, see
		// needDrawPanelDividerInElevation.
		if(needDrawPanelDividerInElevation())
		{
			// draw little segment finger line in elevation
			boolean needDrawDivider = false;
			// Only sides 0 and 1 are checked; any other side value leaves needDrawDivider false.
			final int side = pContainer.getSide();
			if(side == 0)
			{
				if(!hasHeightExtendedTileUnderneathSideA())
					needDrawDivider = true;
			}
			if(side == 1)
			{
				if(!hasHeightExtendedTileUnderneathSideB())
					needDrawDivider = true;
			}

			if(needDrawDivider)
			{
				// A filled strip 0.65 wide starting 0.25 left of the segment edge and spanning the
				// same inset height as the outline; unlike the outline it stays visible while
				// unselected.
				final Rectangle2D.Float lineRect = new Rectangle2D.Float(-0.25f, 0.25f, 0.65f, getZDimension() - 0.5f);
				final Ice2DShapeNode lineElevationNode = new Ice2DShapeNode("Elevation Selection", this,
						elevationTransMatrix, lineRect);
				lineElevationNode.setUnSelectedVisible(true);
				lineElevationNode.setStroke(1.5f);
				lineElevationNode.setColor(Color.GRAY);
				lineElevationNode.setFillColor(Color.lightGray);
				lineElevationNode.setPseudoMoveable(true);
				pContainer.add(lineElevationNode);
			}
		}
	}

	public void setHeightExtendedTileUnderneathSideA(final boolean extendedTileUndereathSideA)
	{
		this.extendedTileUndereathSideA = extendedTileUndereathSideA;
	}

	public void setHeightExtendedTileUnderneathSideB(final boolean extendedTileUndereathSideB)
	{
		this.extendedTileUndereathSideB = extendedTileUndereathSideB;
	}

	public boolean hasHeightExtendedTileUnderneathSideA()
	{
		return extendedTileUndereathSideA;
	}

	public boolean hasHeightExtendedTileUnderneathSideB()
	{
		return extendedTileUndereathSideB;
	}

	private void drawSelectionLabelNode(final Ice2DContainer pContainer)
	{
		final String selectionName = getElevationLabelDescription();
		final Matrix4f elevationTransMatrix = new Matrix4f();
		elevationTransMatrix.setIdentity();
		elevationTransMatrix.mul(getEntWorldSpaceMatrix());
		float leftOffset = 0;
		if(!isVertical())
		{
			final Matrix4f rotZMatrix = new Matrix4f();
			rotZMatrix.setIdentity();
			rotZMatrix.rotX((float) Math.PI / 2);
			elevationTransMatrix.mul(rotZMatrix);
			if(pContainer.getSide() == 1)
			{
				final Matrix4f rotXMatrix = new Matrix4f();
				rotXMatrix.setIdentity();
				rotXMatrix.rotY((float) Math.PI);
				elevationTransMatrix.mul(rotXMatrix);
				leftOffset = -getLength();
			}
		}
		else
		{
			if(pContainer.getSide() == 1)
			{
				final Matrix4f rotZMatrix = new Matrix4f();
				rotZMatrix.setIdentity();
				rotZMatrix.rotX((float) Math.PI / 2);
				elevationTransMatrix.mul(rotZMatrix);
				leftOffset = -getZDimension();
			}
			else
			{
				final Matrix4f rotZMatrix = new Matrix4f();
				rotZMatrix.setIdentity();
				rotZMatrix.rotX(-(float) Math.PI / 2);
				elevationTransMatrix.mul(rotZMatrix);
			}

			// rotate to correct position
			final Matrix4f rotZMatrix = new Matrix4f();
			rotZMatrix.setIdentity();
			rotZMatrix.rotZ(-(float) Math.PI / 2);
			elevationTransMatrix.mul(rotZMatrix);
		}
		// place the label below the segment's base
		final Matrix4f offsetMatrix = new Matrix4f();
		offsetMatrix.setIdentity();
		offsetMatrix.setTranslation(new Vector3f(leftOffset, -getBasePointWorldSpace().z - 6f, 0f));
		elevationTransMatrix.mul(offsetMatrix);

		selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, elevationTransMatrix,
				selectionName);
		selectionLabelNode.setVisible(isSelected());
		selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
		selectionLabelNode.setSelectionColor(Color.BLACK);
		pContainer.add(selectionLabelNode);
	}

	@Override
	public void destroy2D()
	{
		// 2D teardown also tears down the elevation nodes and the grip's elevation drawing.
		super.destroy2D();
		destroy2DElevation();
	}

	@Override
	public void destroy2DElevation()
	{
		super.destroy2DElevation();
		// Nodes are detached and the fields nulled so getElevation returns null and the next
		// elevation draw builds new nodes.
		if(segment2DElevationNode != null)
		{
			segment2DElevationNode.removeFromParent();
			segment2DElevationNode = null;
		}
		heightGrip.destroy2DElevation();
		if(selectionLabelNode != null)
		{
			selectionLabelNode.removeFromParent();
			selectionLabelNode = null;
		}
	}

	@Override
	public void addToCutSolution(final Vector pOutput, final Vector pMaterialOutput,
			final Solution pCurrentSolution, final boolean pIsSimpleCut)
	{
	}

	@Override
	public void draw3D(final Group pParentGroup, final int pDrawIndex)
	{
		// Dirty state is read before super.draw3D runs, and the grip is redrawn in 3D only when
		// the segment was dirty on entry.
		final boolean lIsDirty = isDirty(pDrawIndex);
		super.draw3D(pParentGroup, pDrawIndex);

		if(lIsDirty)
		{
			heightGrip.draw3D(pParentGroup, pDrawIndex);
		}
	}

	@Override
	public void draw3DForProxyEntity(final Group pParent, final int pDrawIndex)
	{
		// setNotDirty runs before the build; the proxy is built only when draw3D() is true, while
		// the children are drawn afterwards in every case.
		if(draw3D())
		{
			setNotDirty(pDrawIndex);

			// Create the tri branch group with transform group.
			final TransformGroup rootTransformGroup = new TransformGroup();
			final Transform3D rootTransform3D = new Transform3D();
			// The root transform is view matrix times entity world matrix times the ASE transform,
			// combined in that order by post-multiplication.
			final Matrix4f rootMatrix4f = Xith3DViewTransform.getViewMatrix();
			final Matrix4f transM = new Matrix4f();
			transM.setIdentity();
			transM.mul(rootMatrix4f);
			transM.mul(getEntWorldSpaceMatrix());
			final Transform3D localSpace = new Transform3D();
			localSpace.set((Matrix4f) transM.clone());
			transM.mul(getEntityASETransformMatrix());
			rootTransform3D.set(transM);
			rootTransformGroup.setTransform(rootTransform3D);

			final IceBranchGroup objBranchGroup = new IceBranchGroup(this);
			Group p1 = null;
			try
			{
				p1 = get3DModel();
				Utility3D.traverseSetShapeNames(p1, null, "Frame");
			} catch(final Exception ex)
			{
				System.out.println("Automatically Generated Exception Log(BasicPanelSegment.java,588)["
						+ ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
			}

			if(!Utility3D.hasShape3D(p1) && currentOption.getAutoLods().length <= 2)
			{
				applyMaterialsTo3DModel(p1);
			}
			else
			{
				// The model goes into a Switch of detail levels; with use3DLOD the base model is
				// included only when the option has no data LODs, each auto LOD group is added as
				// a shared copy with its node names copied, and the last one is shown; otherwise
				// the single model is child 0.
				final Switch LOD = new Switch();
				LOD.setName("GLODS");
				if(use3DLOD())
				{
					applyMaterialsTo3DModel(p1);
					if(!currentOption.hasDataLODS())
						LOD.addChild(p1);
					final Group[] childen = currentOption.getAutoLods();
					for(final Group element : childen)
					{
						final Group g2 = (Group) element.sharedCopy();
						Utility3D.copyNodeNames(element, g2);
						Utility3D.traverseCloneApps(g2);
						applyMaterialsTo3DModel(g2);
						LOD.addChild(g2);
					}
					LOD.setWhichChild(currentOption.getAutoLods().length - 1);
				}
				else
				{
					applyMaterialsTo3DModel(p1);
					LOD.addChild(p1);
					LOD.setWhichChild(0);
				}

				rootTransformGroup.addChild(LOD);
				// The outer switch holds an empty group at index 0 and the transformed model at
				// index 1; selecting 1 shows the model.
				final org.xith3d.scenegraph.Switch switchObj3D = new org.xith3d.scenegraph.Switch();
				final Group empty = new Group();
				switchObj3D.addChild(empty);
				switchObj3D.addChild(rootTransformGroup);
				switchObj3D.setWhichChild(1);

				objBranchGroup.addChild(switchObj3D);

				Utility3D.traverseSetShapeNames(objBranchGroup, null, "Frame");

				pParent.addChild(objBranchGroup);
			}
		}
		drawChildren3DForProxyEntity(pParent, pDrawIndex);
	}

	@Override
	public Group get3DModel()
	{
		return null;
	}

	@Override
	public void destroy3D()
	{
		super.destroy3D();
		heightGrip.destroy3D();
	}

	/**
	 * Drawn in 3D only when a child panel exists and that panel agrees; with no child panel the
	 * result is false.
	 */
	protected boolean shouldDraw3D()
	{
		final PanelInterface childPanel = getChildPanel();
		return childPanel != null && childPanel.shouldDraw3D();
	}

	/**
	 * Only the first child is considered; if it is not a panel the result is null even when later
	 * children are panels.
	 */
	public PanelInterface getChildPanel()
	{
		if(this.getChildCount() > 0)
		{
			final TreeNode node = getChildAt(0);
			if(node instanceof PanelInterface)
			{
				return (PanelInterface) node;
			}
		}
		return null;
	}

	@Override
	public boolean isLengthHardcoded()
	{
		return super.isLengthHardcoded();
	}

	@Override
	public float getDesiredSegmentLength()
	{
		return super.getDesiredSegmentLength();
	}

	@Override
	public void modifyCurrentOption()
	{
		// The BasePanel_Segment_Length attribute is removed from this segment and its children
		// before the option is re-evaluated.
		hackRemoveAttributes();
		super.modifyCurrentOption();
	}

	@Override
	public void setTypeIndicator(final String pIndicator)
	{
		// The type indicator lives in the Base_Stacking_Indicator attribute, which isBaseSegment
		// and isF2CSegment compare with their literal values.
		modifyAttributeValue("Base_Stacking_Indicator", pIndicator);
	}

	@Override
	public String getTypeIndicator()
	{
		return getAttributeValueAsString("Base_Stacking_Indicator");
	}

	protected void hackRemoveAttributes()
	{
		removeAttributeIncludingChildren("BasePanel_Segment_Length");
	}

	protected boolean isFirstSegment()
	{
		// True when the base point x lies within 0.5 of zero.
		return MathUtilities.isSameFloat(getBasePoint3f().x, 0, .5f);
	}

	public boolean isBaseSegment()
	{
		return "Base".equals(getAttributeValueAsString("Base_Stacking_Indicator"));
	}

	public boolean isF2CSegment()
	{
		return "F2C".equals(getAttributeValueAsString("Base_Stacking_Indicator"));
	}

	protected String getBaseSegmentLengthKeyAttributeName()
	{
		return "CoreSegment_Length_Key";
	}

	@Override
	public void handleAttributeChange(final String pAttributeKey, final String pNewValue)
	{
		// The comparison is indirect: the length key attributes hold the key of the attribute that
		// carries the length, so pAttributeKey is compared with their values. A non-numeric new
		// value is logged and the length is left unchanged.
		if(pAttributeKey.equals(getAttributeValueAsString(getSegmentLengthKeyAttributeName()))
				|| pAttributeKey.equals(getAttributeValueAsString(getBaseSegmentLengthKeyAttributeName())))
		{
			try
			{
				final float lLength = Float.parseFloat(pNewValue);
				checkLengthChange(lLength);
			} catch(final NumberFormatException nfe)
			{
				logger.error(nfe.getMessage()
						+ " BasicPanelSegment::handleAttributeChange  --  Invalid segment length: " + pNewValue);
			}
		}

		// Height changes use the same indirection; while the attribute still holds a value
		// different from pNewValue, that value is saved as oldHeight, and the latest-height flag
		// is set even when the values match.
		final String segmentHeightKey = getAttributeValueAsString("Segment_Length_Key");
		if(pAttributeKey.equals(segmentHeightKey))
		{
			final Attribute heightAtt = getAttributeObject(segmentHeightKey);
			if(!pNewValue.equals(heightAtt.getValueAsString()))
				oldHeight = Float.parseFloat(heightAtt.getValueAsString());
			markLastestHeightModified(true);
		}
	}

	protected void checkLengthChange(final float pNewLength)
	{
		// Changes below 0.001 are ignored. Otherwise the parent sub-iline grows by the same delta,
		// capped at its maximum standard segment height with a 0.1 tolerance. Example: old 24, new
		// 36 gives delta 12; a 60 long sub-iline with maximum 66 would reach 72, above 66.1, so it
		// is set to 66 and later segments shift by 6 instead of 12.
		final float oldLength = getLength();
		if(!MathUtilities.isSameFloat(oldLength, pNewLength, 0.001f))
		{
			final float delta = pNewLength - oldLength;
			final PanelSubILineInterface subILine = getParentPanelSubILine();
			if(subILine != null)
			{
				final float maxSegHeight = subILine.getMaxStandardSegmentHeight();
				if(subILine.getLength() + delta > maxSegHeight + 0.1f)
				{
					// growth would exceed the maximum standard height, clamp to it
					final float lengthToStoreOnNextILine = maxSegHeight - subILine.getLength();
					subILine.modifyLength(maxSegHeight);
					// need to shift all similar segments to the right of us
					subILine.shiftChildrenRight(getBasePoint3f().x + 1.0f, lengthToStoreOnNextILine);
				}
				else
				{
					subILine.modifyLength(subILine.getLength() + delta);
					// need to shift all similar segments to the right of us
					subILine.shiftChildrenRight(getBasePoint3f().x + 1.0f, delta);
				}
			}
		}
	}

	@Override
	protected boolean shouldDraw2D()
	{
		return false;
	}

	@Override
	public SortedSet<AttributeGripPoint> getAttributeMap(final BasicAttributeGrip pGrip)
	{
		// Builds one grip point per allowed height value, each carrying a clone of the height
		// attribute set to that value and weighted by the number; a vertical segment places it at
		// x = value on the Z midline, a horizontal one at z = value on the X midline. Other grips
		// get an empty set, and every possible value must parse as a float.
		final SortedSet<AttributeGripPoint> ret = new TreeSet<AttributeGripPoint>();
		if(pGrip.equals(heightGrip))
		{
			final Attribute lHeightAtt = getAttributeObject(getAttributeValueAsString("Segment_Length_Key"));
			final OptionAttributeProxy lAttProxy = (OptionAttributeProxy) lHeightAtt.getAttributeProxy();
			for(final Object o : lAttProxy.getPossibleValues())
			{
				final float value = Float.parseFloat(((OptionProxyValue) o).getValue());
				final Attribute lTempAtt = (Attribute) lHeightAtt.clone();
				lTempAtt.setCurrentValueAsString(((OptionProxyValue) o).getValue());
				final AttributeGripPoint lGripPoint = new AttributeGripPoint(lTempAtt);
				lGripPoint.setWeight(value);
				if(isVertical())
				{
					lGripPoint.setPoint(new Point3f(value, 0.0f, this.getZDimension() / 2.0f));
				}
				else
				{
					lGripPoint.setPoint(new Point3f(this.getXDimension() / 2.0f, 0.0f, value));
				}
				ret.add(lGripPoint);
			}
		}
		return ret;
	}

	@Override
	public void setupGripPainters()
	{
		heightGrip = new RelativeAttributeGrip(this, 1);
		heightGrip.setShow2D(false);
		heightGrip.setLinkID((byte) 10);
	}

	@Override
	public void updateGrips(final BasicAttributeGrip pChangedGrip)
	{
		// A null argument means refresh all grips, as afterSolve does. The grip runs along the
		// height axis: vertical anchors at (0,0,Z/2) and ends at (X,0,Z/2), horizontal anchors at
		// (X/2,0,0) and ends at (X/2,0,Z). Nothing changes when the height attribute is missing.
		if(pChangedGrip == null || pChangedGrip.equals(heightGrip))
		{
			final Attribute lHeightAtt = getAttributeObject(getAttributeValueAsString("Segment_Length_Key"));
			if(lHeightAtt != null)
			{
				final AttributeGripPoint lTempGripPoint = new AttributeGripPoint(lHeightAtt);
				heightGrip.updateGrip(lTempGripPoint);
				if(isVertical())
				{
					heightGrip.setAnchorLocation(new Point3f(0.0f, 0.0f, getZDimension() / 2.0f));
					heightGrip.setLocation(new Point3f(getXDimension(), 0.0f, getZDimension() / 2.0f));
				}
				else
				{
					heightGrip.setAnchorLocation(new Point3f(getXDimension() / 2.0f, 0.0f, 0.0f));
					heightGrip.setLocation(new Point3f(getXDimension() / 2.0f, 0.0f, getZDimension()));
				}
			}
		}
	}

	@Override
	public void setSelected(final boolean pIsSelected, final Solution pSolution)
	{
		super.setSelected(pIsSelected, pSolution);
		heightGrip.setSelected(pIsSelected);
	}

	@Override
	public void afterSolve(final Collection<EntityObject> children)
	{
		// Grips are placed from the solved dimensions before the base after-solve step runs.
		updateGrips(null);
		super.afterSolve(children);
	}

	@Override
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		// segNode is only cleared here; cutFromTree2D detaches it from its parent.
		segNode = null;
		heightGrip.destroy2DAsset();
	}

	@Override
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		heightGrip.cutFromTree2D();
		if(segNode != null)
			segNode.removeFromParent();
	}

	private Ice2DShapeNode segNode = null;

	@Override
	public void draw2D(final int pDrawIndex, final Ice2DContainer pContainer, final SolutionSetting pCurrentSetting)
	{
		super.draw2D(pDrawIndex, pContainer, pCurrentSetting);
		heightGrip.draw2D(pDrawIndex, pContainer, pCurrentSetting);
	}

	@Override
	public List<BasicAttributeGrip> getGrips()
	{
		final List<BasicAttributeGrip> ret = new LinkedList<BasicAttributeGrip>();
		ret.add(heightGrip);
		return ret;
	}

	@Override
	public void drawCad(final ICadTreeNode pCadTree, final int pDrawIndex)
	{
		// Dimension text is refreshed only when dirty for this draw index, and erased instead when
		// showDimensions is false, which is the case for post segments.
		if(isDirty(pDrawIndex))
		{
			if(showDimensions())
				drawCadDimensionText(pCadTree);
			else
				eraseCadDimensionText();
		}
		super.drawCad(pCadTree, pDrawIndex);
	}

	@Override
	public void drawIceCadDotNet(final int pDrawIndex, final IceCadNodeContainer pNodeContainer,
			final IceCadIceApp pIceCadIceApp)
	{
		if(isDirty(pDrawIndex))
		{
			if(showDimensions())
				drawIceCadDimensionText(pNodeContainer);
			else
				eraseCadDimensionText();
		}
		super.drawIceCadDotNet(pDrawIndex, pNodeContainer, pIceCadIceApp);
	}

	protected void drawCadDimensionText(final ICadTreeNode pCadTree)
	{
		// The text moves 3 units further out in -Y per sibling index so texts of stacked segments
		// do not overlap; index 2 with Y 4 and Z 30 gives local (0, -8, 15). An index of -1 is
		// treated as 0.
		int baseEntIdx = 0;
		if(getParent() != null)
		{
			final int idx = getParent().getIndex(this);
			if(idx != -1)
				baseEntIdx = idx;
		}
		final Point3f entCenterInWorld = convertPointToWorldSpace(new Point3f(0, -(getYDimension() / 2) - (baseEntIdx * 3), getZDimension() / 2));

		// Rotation comes from the world-space direction of the local Z axis, so the text follows
		// the segment's orientation.
		final Point3f startPt = new Point3f(0.0f, 0.0f, 0.0f);
		final Point3f endPt = new Point3f(0.0f, 0.0f, 1.0f);
		getEntWorldSpaceMatrix().transform(startPt);
		getEntWorldSpaceMatrix().transform(endPt);
		float rot = MathUtilities.calculateRotation(startPt, endPt);
		rot = MathUtilities.normalizeRotation(rot);

		// The first draw adds a node to the ICE Dimensions layer with SCHEDULE_ADD; later draws
		// update its text, rotation and position in place with SCHEDULE_UPDATE.
		if(cadDimensionText == null)
		{
			cadDimensionText = new ICadTextNode(this, getDimensionText(), entCenterInWorld, 2.5f, rot, CADColors.GREY);
			cadDimensionText.setScheduledAction(ICadTreeNode.SCHEDULE_ADD);
			cadDimensionText.setAlignment(CADAlignments.AC_ALIGNMENT_BOTTOM_CENTER);
			pCadTree.getRootNode().getLayerNodeByLayerName("ICE Dimensions").addChild(cadDimensionText);
		}
		else
		{
			cadDimensionText.setRotation(rot);
			cadDimensionText.setText(getDimensionText());
			cadDimensionText.setInsertionPoint(entCenterInWorld);
			cadDimensionText.setScheduledAction(ICadTreeNode.SCHEDULE_UPDATE);
		}
	}

	/**
	 * Same placement and rotation as drawCadDimensionText, but for the IceCad node container; the
	 * node is created once and reused, including after an erase.
	 */
	private void drawIceCadDimensionText(final IceCadNodeContainer pNodeContainer)
	{
		int baseEntIdx = 0;
		if(getParent() != null)
		{
			final int idx = getParent().getIndex(this);
			if(idx != -1)
				baseEntIdx = idx;
		}
		final Point3f entCenterInWorld = convertPointToWorldSpace(new Point3f(0, -(getYDimension() / 2) - (baseEntIdx * 3), getZDimension() / 2));

		final Point3f startPt = new Point3f(0.0f, 0.0f, 0.0f);
		final Point3f endPt = new Point3f(0.0f, 0.0f, 1.0f);
		getEntWorldSpaceMatrix().transform(startPt);
		getEntWorldSpaceMatrix().transform(endPt);
		float rot = MathUtilities.calculateRotation(startPt, endPt);
		rot = MathUtilities.normalizeRotation(rot);

		if(iceCadDimensionText == null)
		{
			iceCadDimensionText = new IceCadMTextNode(pNodeContainer, pNodeContainer.getLayer("ICE Dimensions"),
					getDimensionText(), 2.5f, rot, entCenterInWorld, 0.0f);
		}
		else
		{
			iceCadDimensionText.setRotation(rot);
			iceCadDimensionText.setText(getDimensionText());
			iceCadDimensionText.setPosition(entCenterInWorld);
		}
		iceCadDimensionText.setAlignment(CadTextAlignment.BOTTOM_CENTER);
	}

	protected void eraseCadDimensionText()
	{
		// the ice cad text is only erased here, it is kept for later reuse
		if(cadDimensionText != null)
		{
			// The node is scheduled for deletion and forgotten, so the next draw creates a new one
			// with SCHEDULE_ADD.
			cadDimensionText.setScheduledAction(ICadTreeNode.SCHEDULE_DELETE);
			cadDimensionText = null;
		}
		if(iceCadDimensionText != null)
			iceCadDimensionText.erase();
	}

	protected void destroyCadDimensionText()
	{
		// Final teardown of the IceCad node, run from finalDestroyCad; destroyCad only erases it.
		if(iceCadDimensionText != null)
		{
			iceCadDimensionText.destroy();
			iceCadDimensionText = null;
		}
	}

	@Override
	public void destroyCad()
	{
		eraseCadDimensionText();
		super.destroyCad();
	}

	@Override
	public void finalDestroyCad()
	{
		destroyCadDimensionText();
		super.finalDestroyCad();
	}

	@Override
	public boolean is3DInteractive()
	{
		return false;
	}

	protected float hardCodeLength(final float pUserRequestedHeight)
	{
		// Returns 0 and changes nothing when there is no desired length attribute. Otherwise the
		// request is snapped to the closest standard length of the nearest ancestor sub-iline,
		// using the base, F2C or general list by stacking indicator, or kept as given when there
		// is no sub-iline, and then stored through hardCodeLengthNoCheck.
		if(getDesiredSegmentLengthAttribute() != null)
		{
			float newLength = pUserRequestedHeight;
			final PanelSubILineInterface subILine = getMyParentSubILine();
			if(subILine != null)
				if(isBaseSegment())
					newLength = subILine.getClosestStandardBaseSegmentLength(pUserRequestedHeight);
				else if(isF2CSegment())
					newLength = subILine.getClosestStandardF2CSegmentLength(pUserRequestedHeight);
				else
					newLength = subILine.getClosestStandardSegmentLength(pUserRequestedHeight);
			hardCodeLengthNoCheck(newLength);
			return newLength;
		}
		else
			return 0;
	}

	protected void hardCodeLengthNoCheck(final float pNewLength)
	{
		final Attribute lCurrentBaseControlAttribute = getDesiredSegmentLengthAttribute();
		if(lCurrentBaseControlAttribute != null)
		{
			// A value is written with decimals only when rounding is not required and it lies more
			// than 0.001 from its truncated integer; otherwise the int cast truncates. Examples:
			// 30.5 without rounding stores "30.5", 30.0004 stores "30", and 30.7 with rounding
			// stores "30".
			if(!roundSizeAttributeForHardCodeSegment() && !MathUtilities.isSameFloat(pNewLength, (int) pNewLength, 0.001f))
			{
				modifyAttributeValue(lCurrentBaseControlAttribute.getKey(), pNewLength + "");
			}
			else
			{
				modifyAttributeValue(lCurrentBaseControlAttribute.getKey(), (int) pNewLength + "");
			}
			// The attribute is marked as edited by the user and confirmed, and the whole subtree
			// is marked edited too.
			getAttributeObject(lCurrentBaseControlAttribute.getKey()).setEditedByUser(true);
			getAttributeObject(lCurrentBaseControlAttribute.getKey()).setAlreadyConfirmed(true);
			traverseSetEditedByUser(true);
		}
	}

	@Override
	public ElevationEntity getElevation()
	{
		ElevationEntity elevation = null;
		if(segment2DElevationNode != null)
		{
			// Climbs the 2D node parents from the elevation outline to the first elevation node;
			// null when the outline was never drawn or is not inside an elevation node whose
			// entity is an ElevationEntity.
			Ice2DNode node = (Ice2DNode) segment2DElevationNode.getParent();
			while(!(node instanceof Ice2DElevationNode) && node != null)
				node = (Ice2DNode) node.getParent();
			if(node != null && node.getEntity() instanceof ElevationEntity)
				elevation = (ElevationEntity) node.getEntity();
		}

		return elevation;
	}

	public boolean heightChanged()
	{
		// -1 is the marker written by resetPreveousHeight.
		return oldHeight != -1;
	}

	public float getPreveousHeight()
	{
		return oldHeight;
	}

	public void resetPreveousHeight()
	{
		oldHeight = -1;
	}

	@Override
	public boolean isUserDeletable()
	{
		return false;
	}

	@Override
	public void deletedByUser()
	{
		// Base segments are never removed this way. For others, length and position are read
		// before destroy; then each sibling segment in the sub-iline with a greater base x moves
		// back by that length, and the arm segment's height shrinks by it. Example: removing a 24
		// long segment at x 30 moves one at x 54 to 30 and turns an arm height of 96 into 72.
		if(!isBaseSegment())
		{
			final float myLength = getXDimension();
			final float myX = getBasePoint3f().x;
			// must be in an inner sub iline
			final BasicPanelSubILine parentSubILine = (BasicPanelSubILine) getParentPanelSubILine();
			final Segment parentArmSegment = parentSubILine != null ? parentSubILine.getParentSegment() : null;

			destroy();

			// Without a sub-iline or an arm segment the segment is still destroyed, but nothing is
			// shifted or solved.
			if(parentSubILine == null || parentArmSegment == null)
				return;

			// shift all other segments back
			final Iterator panelSegChildren = parentSubILine.getChildren();
			Object obj = null;
			while(panelSegChildren.hasNext())
			{
				obj = panelSegChildren.next();
				if(obj instanceof BasicPanelSegment)
				{
					final Point3f pt = ((BasicPanelSegment) obj).getBasePoint3f();
					if(pt.x > myX)
					{
						pt.x -= myLength;
						((BasicPanelSegment) obj).setBasePoint(pt);
					}
				}
			}
			// every thing changed, recalculate the arm segment.
			((BasicSegment) parentArmSegment).userHardCodeHeight(parentArmSegment.getHeight() - myLength);
			parentArmSegment.setModified(true);
			parentArmSegment.solve();
		}
	}

	@Override
	protected void drawBoundingCubeNode(final Ice2DContainer pCanvas)
	{
		// Post segments use the base bounding cube. Others reuse one cube node, refreshing its
		// corners, entity and matrix on later calls, and add it to the canvas only while it has no
		// parent, so it is not added twice.
		if(this instanceof BasicPostSegment)
			super.drawBoundingCubeNode(pCanvas);
		else
		{
			if(boundingCubeNode == null)
			{
				boundingCubeNode = new Ice2DCubeNode(getLayerName(), this, getEntWorldSpaceMatrix());
				boundingCubeNode.setMakeVisibleIfEntitySelected(true);
				boundingCubeNode.setSelectedColor(selectedColor);
			}
			else
			{
				boundingCubeNode.initCorners(boundingCube, getEntWorldSpaceMatrix());
				boundingCubeNode.setEntity(this);
				boundingCubeNode.setMatrix(getEntWorldSpaceMatrix());
				boundingCubeNode.setMakeVisibleIfEntitySelected(true);
				boundingCubeNode.setSelectedColor(selectedColor);
			}
			if(boundingCubeNode.getParent() == null)
				pCanvas.add(boundingCubeNode);
		}
	}

	@Override
	public float systemHardCodeLength(final float pUserRequestedHeight)
	{
		return hardCodeLength(pUserRequestedHeight);
	}

	@Override
	public void systemHardCodeLengthNoCheck(final float pNewLength)
	{
		hardCodeLengthNoCheck(pNewLength);
	}

	@Override
	public float hardCodeLength(final float pUserRequestedHeight, final boolean forVerticalAlignment)
	{
		return hardCodeLength(pUserRequestedHeight);
	}

	@Override
	public boolean use3DLOD()
	{
		// Returns false, so draw3DForProxyEntity takes the single-model branch unless a subclass
		// overrides this.
		return false;
	}

	@Override
	public void markLastestHeightModified(final boolean modified)
	{
		latestHeightModified = modified;
	}

	@Override
	public boolean isLastestHeightModified()
	{
		return latestHeightModified;
	}

	@Override
	public void transferFieldsAfterConvertProduct(final EntityObject pOldObj, final EntityObject pNewObj)
	{
		super.transferFieldsAfterConvertProduct(pOldObj, pNewObj);
		// Only conversions from another panel segment carry over the stacking indicator: an F2C
		// source becomes Stacking, any other non-base source keeps its value, and a base source
		// leaves the new segment's indicator as it is.
		if(!(pOldObj instanceof BasicPanelSegment))
			return;
		final BasicPanelSegment oldSeg = (BasicPanelSegment) pOldObj;
		if(!oldSeg.isBaseSegment())
		{
			if(oldSeg.isF2CSegment())
				modifyAttributeValue("Base_Stacking_Indicator", "Stacking");
			else
				modifyAttributeValue("Base_Stacking_Indicator",
						oldSeg.getAttributeValueAsString("Base_Stacking_Indicator"));
			super.modifyCurrentOption(); // bypasses hackRemoveAttributes
		}
	}

	@Override
	public float getHeight()
	{
		// Same orientation rule as getPanelHeight.
		if(isVertical())
			return getXDimension();
		else
			return getZDimension();
	}

	@Override
	public String getToolTip(final Point3f pWorldSpace)
	{
		// The tooltip comes from the child panel when there is one; the cast requires that child
		// to be a BasicPanel.
		final BasicPanel panel = (BasicPanel) getChildPanel();
		if(panel != null)
		{
			return panel.getToolTip(pWorldSpace);
		}
		return super.getToolTip(pWorldSpace);

	}

	@Override
	public Matrix4f getTextRotation()
	{
		final Matrix4f mat = new Matrix4f();
		mat.setIdentity();
		mat.setRotation(new Quat4d(90, 0, 90, 0));
		// The text is shifted along Z to half the panel width minus one unit per character;
		// "48x30" on a 30 wide panel gives 15 - 5 = 10.
		mat.setTranslation(new Vector3f(0, 0, (this.getPanelWidth() / 2) - (this.getDimensionText().length() * 1)));
		return mat;
	}

	@Override
	public String getDimensionText()
	{
		// Rounded height by width; a vertical segment with X 47.6 and Z 30.2 gives "48x30".
		return Math.round(this.getPanelHeight()) + "x" + Math.round(this.getPanelWidth());
	}

	@Override
	public boolean showDimensions()
	{
		return !(this instanceof BasicPostSegment);
	}

	@Override
	protected void moveDimensionText(final Matrix4f matrix)
	{
		super.moveDimensionText(matrix);
		if(this.getParent() != null)
		{
			// After a 20 unit X offset, each sibling index moves the text 5 units further in -Y;
			// index 2 gives (20, -10, 0).
			final int index = this.getParent().getIndex(this);
			if(index != -1)
			{
				final Point3f pos = new Point3f(20, 0 - (index * 5), 0);
				final Matrix4f newMat = new Matrix4f();
				newMat.setIdentity();
				newMat.setTranslation(new Vector3f(pos));
				matrix.mul(newMat);
			}
		}
	}

	@Override
	public boolean hasRackmountModule()
	{
		return false;
	}

	@Override
	public boolean hasRackmountModuleExcept6U()
	{
		return false;
	}

	public String getElevationLabelDescription()
	{
		// Prefers the child panel's option description and falls back to this segment's own.
		String selectionName = getCurrentOption().getDescription();
		final BasicPanel panel = (BasicPanel) getChildPanel();
		if(panel != null)
		{
			selectionName = panel.getCurrentOption().getDescription();
		}
		return selectionName;
	}

	@Override
	public Vector<TileInterface> getAllTiles(final int pDrawIndex)
	{
		final PanelInterface panel = getChildPanel();
		// Without a child panel an empty vector is returned rather than null.
		if(panel != null)
			return panel.getAllTiles(pDrawIndex);
		return new Vector<TileInterface>();
	}

	@Override
	public boolean isBeltwayExist(final int pDrawIndex)
	{
		// Beltway queries and creation apply only to base segments that have a child panel; every
		// other case returns false.
		if(isBaseSegment())
		{
			final PanelInterface panel = getChildPanel();
			if(panel != null)
				return panel.isBeltwayExist(pDrawIndex);
		}

		return false;
	}

	@Override
	public boolean createBeltway(final int pDrawIndex)
	{
		if(isBaseSegment())
		{
			final PanelInterface panel = getChildPanel();
			if(panel != null)
				return panel.createBeltway(pDrawIndex);
		}
		return false;
	}

	@Override
	public boolean draw3D()
	{
		// Non-post segments always draw in 3D and force 3D selection; post segments defer to the
		// base rules.
		if(this instanceof BasicPostSegment)
			return super.draw3D();
		else
			return true;
	}

	@Override
	protected boolean forceDraw3DSelection()
	{
		if(this instanceof BasicPostSegment)
			return super.forceDraw3DSelection();
		else
			return true;
	}

	protected boolean needDrawPanelDividerInElevation()
	{
		return !(this instanceof BasicPostSegment) && !isBaseSegment();
	}

	public BeltwayInterface getBeltway()
	{
		// Returns the first beltway found by the class search, or null when there is none.
		final List chList = getChildrenByClass(BeltwayInterface.class, true, true);
		if(chList.size() > 0)
			return (BeltwayInterface) chList.get(0);
		else
			return null;
	}

	public Collection<ElectricalSegment> getConnectingElectricalSegments(
			final Collection<ElectricalSegment> pExistingECollection)
	{
		final Collection<ElectricalSegment> REALTED_ELECTRICAL_COLLECTION = new Vector<ElectricalSegment>();
		// Collects every segment from the arms of the nearest BasicIntersection ancestor, cast to
		// ElectricalSegment, into a new collection that is empty when there is no such ancestor.
		final EntityObject po = this.getParentByClassRecursive(BasicIntersection.class);
		if(po != null)
			for(final Object s : ((BasicIntersection) po).getSegmentsFromArms())
			{
				REALTED_ELECTRICAL_COLLECTION.add((ElectricalSegment) (Segment) s);
			}
		return REALTED_ELECTRICAL_COLLECTION;
	}

	@Override
	public RacewayInterface getRaceWay()
	{
		final List chList = this.getChildrenByClass(RacewayInterface.class, true, true);
		if(chList.size() > 0)
			return (RacewayInterface) chList.get(0);
		else
			return null;
	}

	@Override
	public float getLengthForElectrical()
	{
		// Electrical length is the segment depth, Y.
		return this.getYDimension();
	}

	@Override
	public void handleSelect(final boolean pSelected, final boolean nextSelect, final boolean deepestSelect)
	{
		final Solution solution = getSolution();
		final ElevationEntity elevation = getElevation();
		final BasicSegment seg = getParent(BasicSegment.class);
		BasicSubILine subILine = null;
		final BasicILine iLine = getParent(BasicILine.class);

		// if no selection, just select the elevation
		if(solution.getSelectedEntities().size() == 0 && elevation != null)
		{
			elevation.setSelected(true);
			return;
		}

		if(seg != null)
			subILine = (BasicSubILine) seg.getMyParentSubILine();
		// Groups are built innermost first (this panel segment, the parent segment, the i-line)
		// and are passed to scrollSelect in that order together with the elevation.
		final SelectionGroup panelGroup = SelectionGroup.createGroup("PanelSegment", this);
		final SelectionGroup segGroup = SelectionGroup.createGroup("Segment", seg);
		final SelectionGroup iLineGroup = SelectionGroup.createGroup("ILine", iLine);

		// use scroll select order to select the in-canvas entity
		SelectionUtilities.scrollSelect(solution, elevation, pSelected, panelGroup, segGroup, iLineGroup);
	}

	@Override
	public SelectionGroup[] createOwnSelectionGroups()
	{
		final BasicSegment seg = getParent(BasicSegment.class);
		final BasicILine iLine = getParent(BasicILine.class);

		final SelectionGroup panelGroup = SelectionGroup.createGroup("PanelSegment", this);
		final SelectionGroup segGroup = SelectionGroup.createGroup("Segment", seg);
		final SelectionGroup iLineGroup = SelectionGroup.createGroup("ILine", iLine);

		// Unlike handleSelect, this array lists the groups outermost first: i-line, segment, panel
		// segment.
		return new SelectionGroup[]
		{ iLineGroup, segGroup, panelGroup };
	}

	@Override
	public String getPropertyEditorCategoryDefault()
	{
		return "Panels";
	}

	@Override
	public boolean stripTheChildren()
	{
		return true;
	}

	@Override
	public float getTopCapAdjustValue()
	{
		// Stays 0 when there is no child panel.
		float capAdjust = 0;
		final PanelInterface child = getChildPanel();
		if(child != null)
			capAdjust = child.getTopCapAdjustValue();
		return capAdjust;
	}

	public boolean unSelectChildrenInSelectionGroup()
	{
		return true;
	}

	@Override
	public float getDimensionTextRotationInWorldSpace()
	{
		// Dimension text follows the rotation of the nearest ancestor i-line; without one the base
		// rotation is used.
		final AbstractILine iLine = getParent(new AbstractILineFilter());
		if(iLine != null)
			return iLine.getRotationWorldSpace();
		return super.getDimensionTextRotationInWorldSpace();
	}

}
