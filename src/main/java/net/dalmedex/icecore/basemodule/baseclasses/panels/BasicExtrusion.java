/*
 * Models a straight extrusion whose length runs along its local Z axis. It turns its X/Y/Z
 * dimensions and start/end cut angles into named points, named scales, a padded selection cube, 2D
 * elevation image nodes and Xith3D scene-graph branches. The constructor registers every named
 * point, scale and rotation, and calculateNamedPoints and calculateNamedScales later overwrite
 * those entries from the current dimensions. calculate() refreshes elevationCube, which the
 * selection-cube drawing and ray picking both read. draw2DImageNode stores elevationImage before
 * drawSideB reads it, so side B must be drawn after that call. When either cut angle is not a
 * right angle, the 3D methods clone any "_UV3" shapes and stretch the clone's vertices out to the
 * mitred cut lines P1-P2 and P3-P4.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.ValidationUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;

public class BasicExtrusion extends TransformableTriggerUser implements
		ExtrusionInterface, InfoPaintable {

	private static Logger logger = Logger.getLogger(BasicExtrusion.class);

	/**
	 * Y offset of the CAD tag anchor points above the geometric center: CADELP9 sits 4 units above
	 * it and CADELP10 sits 6 units (4 × 1.5) above it.
	 */
	public static final float TAG_DISTANCE = 4f;

	/**
	 * Solve flag exposed through isSolved/setSolved and copied into every clone made by buildClone
	 * and buildFrameClone.
	 */
	protected boolean solved = false;

	/**
	 * The object passed to addNamedPoint is the original one, but calcSvgElevationIP replaces this
	 * field with a new Point3f, so calculateNamedPoints has to copy the field into the registered
	 * named point each time.
	 */
	protected Point3f svgElevationIP = new Point3f(0, 0, 0);

	/**
	 * Registered by reference as "SVG_plan_scale", so calculateNamedScales changes the named scale
	 * by writing straight into this vector's components.
	 */
	private Vector3f svgPlanScaleVector;

	private Vector3f svgElevationScaleVector;

	/**
	 * Only read in this class when copying into clones.
	 */
	private boolean deletedByFrame = false;

	/**
	 * Bounding cube padded by calcSelectionCubeSize; it sizes the red selection nodes and is the
	 * box that ray picking tests against.
	 */
	protected BoundingCube elevationCube = new BoundingCube();

	/**
	 * Side-A elevation image node; destroy2DElevation removes it from its parent and clears it.
	 */
	protected Ice2DImageNode imageNode = null;

	/**
	 * Image picked by the last draw2DImageNode call; drawSideB reuses it without reloading.
	 */
	protected BufferedImage elevationImage = null;

	/**
	 * Copy of elevationCube moved by transformSelectionCube to side B's stacked position;
	 * cubeContains also tests it once a side-B cube node exists.
	 */
	protected BoundingCube sideBSelectionCube;

	protected Ice2DCubeNode sideBSelectionCubeNode;

	protected Ice2DImageNode sideBImageNode;

	/**
	 * Material resolved by the last getElevationImage call; a null material key leaves the
	 * previous value in place.
	 */
	protected IceMaterial myIceMaterial;

	/**
	 * Registration order matters only in that every named entry must exist before
	 * calculateNamedPoints and calculateNamedScales look them up by name and mutate them.
	 */
	public BasicExtrusion(String description, TypeObject currentType, OptionObject currentOption) {
        super(description, currentType, currentOption);
        
        setupNamedScales();
        setupNamedPoints();
        setupNamedRotations();
    }

	/**
	 * All five scales start as unit vectors; only the first two keep field references, and the
	 * rest are reached again through getNamedScaleLocal.
	 */
	protected void setupNamedScales() {
		svgPlanScaleVector = new Vector3f(1, 1, 1);
		svgElevationScaleVector = new Vector3f(1, 1, 1);
		
		addNamedScale("SVG_plan_scale", svgPlanScaleVector);
		addNamedScale("SVG_elevation_scale", svgElevationScaleVector);
		addNamedScale("ASE_length_scale", new Vector3f(1, 1, 1));	
		addNamedScale("CAD_length_scale", new Vector3f(1, 1, 1));
		addNamedScale("CADELWIDTH", new Vector3f(1, 1, 1));
	}

	protected void setupNamedRotations() {
		addNamedRotation("SVG_Elevation_Rotation", new Vector3f(0, 0, 0));
	}

	/**
	 * Every point starts at the origin and gets its real value in calculateNamedPoints.
	 */
	public void setupNamedPoints() {
		addNamedPoint("extStartPoint", new Point3f(0, 0, 0));
		addNamedPoint("extEndPoint", new Point3f(0, 0, 0));
		addNamedPoint("extStart", new Point3f(0, 0, 0));
		addNamedPoint("extEnd", new Point3f(0, 0, 0));
		addNamedPoint("svgElevationIP", svgElevationIP);
		addNamedPoint("P1", new Point3f());
		addNamedPoint("P2", new Point3f());
		addNamedPoint("P3", new Point3f());
		addNamedPoint("P4", new Point3f());
		addNamedPoint("CADEXTP1", new Point3f());
		addNamedPoint("CADEXTP2", new Point3f());
		addNamedPoint("CADEXTP3", new Point3f());
		addNamedPoint("CADEXTP4", new Point3f());
		addNamedPoint("CADELP8", new Point3f());
		addNamedPoint("CADELP9", new Point3f());
		addNamedPoint("CADELP10", new Point3f());
	}

	@Override
	protected void calculateNamedPoints() {
		// Axis points run from z = 0 to the Z dimension; extStart and extEnd lie on the same axis
		// raised by half the Y dimension, e.g. Y = 2, Z = 48 gives (0,1,0) and (0,1,48).
		getNamedPointLocal("extStartPoint").set(new Point3f());
		getNamedPointLocal("extEndPoint").set(new Point3f(0, 0, getZDimension()));
		getNamedPointLocal("extStart").set(new Point3f(0, getYDimension() / 2, 0));
		getNamedPointLocal("extEnd").set(new Point3f(0, getYDimension() / 2, getZDimension()));

		// calcSvgElevationIP replaces the field object, so its value must be copied into the
		// registered point, not relied on by reference.
		calcSvgElevationIP();
		getNamedPointLocal("svgElevationIP").set(svgElevationIP);

		// P1–P4 are the cut-line ends at ±X/2 for the start and end miters;
		// extend3DGeometryForAngles intersects vertices with these lines.
		float startCutAngle = getStartCutAngle();
		float endCutAngle = getEndCutAngle();

		getNamedPointLocal("P1").set(getP1(startCutAngle));
		getNamedPointLocal("P2").set(getP2(startCutAngle));
		getNamedPointLocal("P3").set(getP3(endCutAngle));
		getNamedPointLocal("P4").set(getP4(endCutAngle));
		getNamedPointLocal("CADELP8").set(getCADELP8());
		getNamedPointLocal("CADELP9").set(getCADELP9());
		getNamedPointLocal("CADELP10").set(getCADELP10());
		
		// CADEXTP1–4 walk a rectangle around the center in the YZ plane: center (0,0,24), Y = 2, Z
		// = 48 gives (0,-1,0), (0,1,0), (0,1,48), (0,-1,48). With no center, the four points keep
		// their earlier values.
		Point3f gcpl = getGeometricCenterPointLocal();
		if (gcpl != null) {
			getNamedPointLocal("CADEXTP1").set(gcpl.x, gcpl.y - getYDimension() / 2, gcpl.z - getZDimension() / 2);
			getNamedPointLocal("CADEXTP2").set(gcpl.x, gcpl.y + getYDimension() / 2, gcpl.z - getZDimension() / 2);	
			getNamedPointLocal("CADEXTP3").set(gcpl.x, gcpl.y + getYDimension() / 2, gcpl.z + getZDimension() / 2);
			getNamedPointLocal("CADEXTP4").set(gcpl.x, gcpl.y - getYDimension() / 2, gcpl.z + getZDimension() / 2);
		}
	}

	/**
	 * zDiff = tan(angle − π/2) · X/2: X = 4 at π/2 gives (2,0,0), while π/2 + π/4 gives tan = 1,
	 * zDiff = 2 and P1 = (2,0,-2). Near 0 or π the tangent grows without bound.
	 */
	private Point3f getP1(float startCutAngle) {
		float xDim = getXDimension() / 2;
		double angleDiff = startCutAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;

		return new Point3f(xDim, 0, -zDiff);
	}

	/**
	 * Mirror of P1 through the axis: the same zDiff with opposite signs, so the start cut line
	 * P1–P2 passes through the local origin.
	 */
	private Point3f getP2(float startCutAngle) {
		float xDim = getXDimension() / 2;
		double angleDiff = startCutAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;

		return new Point3f(-xDim, 0, zDiff);
	}

	/**
	 * Far-end counterpart of P1, offset from z = Z rather than z = 0, so the end cut line P3–P4
	 * passes through (0,0,Z).
	 */
	private Point3f getP3(float endCutAngle) {
		float xDim = getXDimension() / 2;
		double angleDiff = endCutAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;

		return new Point3f(xDim, 0, getZDimension() + zDiff);
	}

	/**
	 * With zDiff = 2 and Z = 48, P3 = (2,0,50) and P4 = (-2,0,46).
	 */
	private Point3f getP4(float endCutAngle) {
		float xDim = getXDimension() / 2;
		double angleDiff = endCutAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;

		return new Point3f(-xDim, 0, getZDimension() - zDiff);
	}

	/**
	 * Returns a copy, so later changes to the named point cannot alter the stored geometric
	 * center; it falls back to the origin when no center has been computed.
	 */
	private Point3f getCADELP8() {
		Point3f gcpl = getGeometricCenterPointLocal();
		if (gcpl != null) {
			return new Point3f(gcpl);
		}
		return new Point3f();
	}

	/**
	 * Center (0,0,24) gives (0,4,24); CADELP10 below gives (0,6,24).
	 */
	private Point3f getCADELP9() {
		Point3f gcpl = getGeometricCenterPointLocal();
		Point3f p9 = gcpl == null ? new Point3f() : new Point3f(gcpl);
		p9.y += TAG_DISTANCE;
		return p9;
	}

	private Point3f getCADELP10() {
		Point3f gcpl = getGeometricCenterPointLocal();
		Point3f p10 = gcpl == null ? new Point3f() : new Point3f(gcpl);
		p10.y += TAG_DISTANCE * 1.5F;
		return p10;
	}

	/**
	 * Default hook: the SVG elevation insertion point is the local origin; it is protected so
	 * subclasses can supply their own.
	 */
	protected void calcSvgElevationIP() {
		svgElevationIP = new Point3f(0, 0, 0);
	}

	/**
	 * Plan and ASE scales stretch Z by the length, CAD and CADELWIDTH stretch X by it, and the
	 * elevation scale is (X, Y/5, Z): X = 4, Y = 10, Z = 48 gives (4,2,48) and a CAD scale of
	 * (48,1,1).
	 */
	@Override
	protected void calculateNamedScales() {
		super.calculateNamedScales();

		svgPlanScaleVector.x = 1;
		svgPlanScaleVector.y = 1;
		svgPlanScaleVector.z = getZDimension();

		getNamedScaleLocal("SVG_elevation_scale").set(getXDimension(), getYDimension() / 5,
				getZDimension());

		Vector3f aseScale = getNamedScaleLocal("ASE_length_scale");
		aseScale.x = 1;
		aseScale.y = 1;
		aseScale.z = getZDimension();

		Vector3f cadScale = getNamedScaleLocal("CAD_length_scale");
		cadScale.x = getZDimension();
		cadScale.y = 1;
		cadScale.z = 1;
		
		getNamedScaleLocal("CADELWIDTH").set(getZDimension(), 1, 1);
	}

	/**
	 * Both end-point getters return null in this class, so callers must cope with a missing
	 * ExtrusionPoint.
	 */
	@Override
	public ExtrusionPoint getEndPoint() {
		return null;
	}

	@Override
	public ExtrusionPoint getStartPoint() {
		return null;
	}

	/**
	 * Always false here, which fixes the non-vertical branches in getLength,
	 * isMiteredLeftHandOfSB90, transformSelectionCube and validateWorldBoundingShape.
	 */
	@Override
	public boolean isVertical() {
		return false;
	}

	/**
	 * True here, so draw2DImageNode places the image, and writeReferenceToXML records "true" as
	 * the reference type.
	 */
	public boolean isFrameExtrusion() {
		return true;
	}

	/**
	 * The new instance is built with getId() as its description, and buildClone then copies the
	 * state across.
	 */
	@Override
	public Object clone() {
		return buildClone(new BasicExtrusion(getId(), currentType, currentOption));
	}

	/**
	 * The superclass copy runs first; the solve flag and deletedByFrame are then set directly on
	 * the copy.
	 */
	public BasicExtrusion buildClone(BasicExtrusion fs) {
		super.buildClone(fs);
		fs.setSolved(this.solved);
		fs.deletedByFrame = deletedByFrame;
		return fs;
	}

	@Override
	public EntityObject frameClone(EntityObject toRemove) {
		return buildFrameClone(new BasicExtrusion(getId(), currentType, currentOption), toRemove);
	}

	/**
	 * Copies exactly the same state as buildClone.
	 */
	public BasicExtrusion buildFrameClone(BasicExtrusion fs, EntityObject toRemove) {
		super.buildClone(fs);
		fs.setSolved(this.solved);
		fs.deletedByFrame = deletedByFrame;
		return fs;
	}

	/**
	 * Side, option id, identity hash and base point, e.g. "-1 SomeOption; @:12345 (0.0, 0.0,
	 * 0.0)".
	 */
	@Override
	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(getSide() + " ");
		text.append(getCurrentOption().getId());
		text.append("; @:");
		text.append(hashCode());
		text.append(" " + getBasePoint3f());
		return text.toString();
	}

	@Override
	public boolean isSolved() {
		return solved;
	}

	@Override
	public void setSolved(boolean b) {
		solved = b;
	}

	/**
	 * Base side is -1; getRealSide, tag placement, side-B drawing and picking all branch on this
	 * value.
	 */
	public int getSide() {
		return -1;
	}

	protected ExtrusionGroupInterface getExtrusionGroup() {
		return (ExtrusionGroupInterface) getParentEntity();
	}

	/**
	 * With no parent segment the result is -1. A flipped segment swaps 0 and 1, e.g. getSide() 0 →
	 * 1. Any other side, such as -1, comes back as -1 whether or not the segment is flipped.
	 */
	@Override
	public int getRealSide() {
		/*
		 * The relative side of the extrusion can be both ways if the widget is flipped but the
		 * extrusion is never flipped, so we need the real side.
		 */
		Segment seg = getParentSegment();
		int side = -1;

		if (seg != null) {
			if (!seg.isFlipped()) {
				side = getSide();
			}
			else {
				int rSide = getSide();
				if (rSide == 0) {
					side = 1;
				}
				else if (rSide == 1) {
					side = 0;
				}
			}
		}

		return side;
	}

	/**
	 * Walks up the ancestor chain and returns the nearest Segment, or null at the root.
	 */
	protected Segment getParentSegment() {
		EntityObject searchingParent = getParentEntity();
		while (searchingParent != null) {
			if (searchingParent instanceof Segment) {
				return (Segment) searchingParent;
			}

			searchingParent = searchingParent.getParentEntity();
		}

		return null;
	}

	/**
	 * Same walk as getParentSegment, stopping at the nearest PanelInterface.
	 */
	public PanelInterface getParentPanel() {
		EntityObject searchingParent = getParentEntity();
		while (searchingParent != null) {
			if (searchingParent instanceof PanelInterface) {
				return (PanelInterface) searchingParent;
			}

			searchingParent = searchingParent.getParentEntity();
		}

		return null;
	}

	@Override
	public String getStringWidth() {
		return "";
	}

	@Override
	public String getStringThickness() {
		return "";
	}

	@Override
	public String getStringCutWidth() {
		return "";
	}

	/**
	 * If both cuts are within 0.01 of HALF_PI, or the extrusion is vertical, the length is just Z.
	 * Otherwise both miter offsets are added: X = 4, Z = 48 with a start angle of π/2 + π/4 and a
	 * square end gives 48 + 2 + 0 = 50.
	 */
	@Override
	public float getLength() {
		float startAngle = getStartCutAngle();
		float endAngle = getEndCutAngle();

		if ((MathUtilities.isSameFloat(startAngle, HALF_PI, 0.01f) && MathUtilities.isSameFloat(
				endAngle, HALF_PI, 0.01f))
				|| isVertical()) {
			return getZDimension();
		}

		float startOffset = getStartMiteredExtrusionOffset(startAngle);
		float endOffset = getEndMiteredExtrusionOffset(endAngle);

		return getZDimension() + startOffset + endOffset;
	}

	/**
	 * Offset is |tan(angle − π/2)| · X/2, the extra stock one miter needs; it is 0 within 0.01 of
	 * HALF_PI.
	 */
	public float getStartMiteredExtrusionOffset(float startAngle) {
		if (MathUtilities.isSameFloat(startAngle, HALF_PI, 0.01f)) {
			return 0;
		}

		float xDim = getXDimension() / 2;
		double angleDiff = startAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;
		return Math.abs(zDiff);
	}

	/**
	 * Same formula as the start offset, applied to the end cut angle.
	 */
	public float getEndMiteredExtrusionOffset(float endAngle) {
		if (MathUtilities.isSameFloat(endAngle, HALF_PI, 0.01f)) {
			return 0;
		}

		float xDim = getXDimension() / 2;
		double angleDiff = endAngle - Math.PI / 2;

		float zDiff = (float) Math.tan(angleDiff) * xDim;
		return Math.abs(zDiff);
	}

	/**
	 * Draws in the entity's world space, using the padded elevationCube rather than the raw
	 * bounding cube.
	 */
	@Override
	public void drawSelectionCubeNode(Ice2DContainer container, String templateName) {
		selectionCubeNode = new Ice2DCubeNode(templateName, this, getEntWorldSpaceMatrix());
		container.add(selectionCubeNode);
		selectionCubeNode.setSize(elevationCube);
		selectionCubeNode.setColor(Color.RED);
	}

	/**
	 * X is kept, Y is padded by 1 on each side and Z is pulled in by 0.5 at each end: lower
	 * (-2,-1,0) and upper (2,1,48) become (-2,-2,0.5) and (2,2,47.5). It reads boundingCube, so it
	 * must run after that cube is calculated.
	 */
	public void calcSelectionCubeSize() {
		elevationCube.setLower(boundingCube.getLower().getX(),
				boundingCube.getLower().getY() - (1), boundingCube.getLower().getZ() + 0.5f);
		elevationCube.setUpper(boundingCube.getUpper().getX(),
				boundingCube.getUpper().getY() + (1), boundingCube.getUpper().getZ() - 0.5f);
	}

	@Override
	public void draw2DElevation(int level, Ice2DContainer container, boolean recurse,
			SolutionSetting solutionSetting) {
		// Side-1 extrusions draw only in frame mode; all other sides always pass this test.
		boolean draw3DElevation = (container.isShowFrameMode() || getSide() != 1);

		if (draw3DElevation && shouldDraw2DElevation(container.getSide())) {
			// In the old elevation system the image node is added here after super; otherwise only
			// the layer name is set and super draws it.
			if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation()) {
				super.draw2DElevation(level, container, recurse, solutionSetting); // Handles children & markers.
				draw2DImageNode(container, solutionSetting); // Handles the elevation image
			}
			else {
				setCustomElevationLayerName(getElevationImageLayerName());
				super.draw2DElevation(level, container, recurse, solutionSetting);
			}
		}
		// Tags are decided separately, so they can appear even when the elevation itself is
		// skipped.
		if (drawElevationTag(container.getSide())) {
			refreshTextNodes(level, container, solutionSetting);
		}
	}

	protected boolean shouldDraw2DElevation(int side) {
		return true;
	}

	public void drawGVTElevation(int level, Ice2DContainer container) {
	}

	/**
	 * Keeps the node in imageNode so destroy2DElevation can remove it; the selection cube is added
	 * only if shouldDrawSelectionCube returns true, which it does not in this class.
	 */
	protected void draw2DElevationImageNode(Ice2DContainer container, BufferedImage img,
			Matrix4f transform) {
		imageNode = new Ice2DImageNode(getElevationImageLayerName(), this, transform, img);
		container.add(imageNode);

		if (shouldDrawSelectionCube()) {
			drawSelectionCubeNode(container, getSelectionCubeLayerName());
		}
	}

	protected boolean shouldDrawSelectionCube() {
		return false;
	}
	
	/**
	 * An empty tag string adds no node. When the real side differs from the drawn side, sideOffset
	 * flips the anchor to the other end and reverses the Y rotation: length 50, width 2 gives
	 * (25,1,0) rotated -π/2, or (-25,1,0) rotated +π/2.
	 */
	protected void refreshTextNodes(int level, Ice2DContainer container,
			SolutionSetting solutionSetting) {
		Ice2DMultipleTextNode textNode = null;
		String text = getMultiTags(solutionSetting);
		if (!text.equals("")) {
			float sideOffset = 1;
			if (getRealSide() != container.getSide()) {
				sideOffset *= -1;
			}

			Point3f pointLocation = new Point3f(sideOffset * getLength() / 2, getWidth() / 2, 0);

			// Works on a clone so the in-place mul leaves the entity's own world matrix untouched.
			Matrix4f elTran = (Matrix4f) (getEntWorldSpaceMatrix().clone());
			Matrix4f elRotate = new Matrix4f();
			elRotate.rotY((float) (sideOffset * -Math.PI / 2));
			elTran.mul(elRotate);

			textNode = new Ice2DMultipleTextNode("Elevation Tags", this, elTran, text, Color.blue,
					pointLocation);
			container.add(textNode);
			textNode.showWithWhiteBackground(true);
			textNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
			textNode.setCentered(true);
			textNode.setNeedPseudoMoveMatrices(false);
		}
	}

	protected String getElevationImageLayerName() {
		return "Elevation Extrusions";
	}
	
	protected String getSelectionCubeLayerName() {
		return "Elevation Selection";
	}

	/**
	 * Uses the material or file image and falls back to a generated grey image. Container side -1
	 * draws side A, plus side B in frame mode for two-sided panels. Side 0 draws only A and side 1
	 * only B; any other value is printed. Non-frame extrusions add nothing here.
	 */
	public void draw2DImageNode(Ice2DContainer container, SolutionSetting solutionSetting) {
		PanelInterface panel = getParentPanel();

		elevationImage = getElevationImage(container);
		if (elevationImage == null) {
			elevationImage = createElevationImage();
		}

		if (elevationImage != null) {
			int rootDrawSide = container.getSide();
			if (isFrameExtrusion()) {
				Matrix4f siblingTransPos = getEntWorldSpaceMatrix();
				switch (rootDrawSide) {
					case -1: {
						draw2DElevationImageNode(container, elevationImage, siblingTransPos);
						if (container.isShowFrameMode() && panel != null && panel.hasTwoSides()) {
							drawSideB(container);
						}
						break;
					}
					case 0: {
						draw2DElevationImageNode(container, elevationImage, siblingTransPos);
						break;
					}
					case 1: {
						drawSideB(container);
						break;
					}
					default: {
						System.out.println("Extrusion.draw2DImageNode(), Wrong rootDrawSide "
								+ rootDrawSide + " for: " + this);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds a 150×150 ARGB fallback image filled with light grey (192,192,192), with the filtered
	 * offBi copy drawn on top.
	 */
	public BufferedImage createElevationImage() {
		int imageResolution = 150;
		BufferedImage onBi = new BufferedImage(imageResolution, imageResolution,
				BufferedImage.TYPE_INT_ARGB);
		BufferedImage offBi = new BufferedImage(imageResolution, imageResolution,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D img2D = (Graphics2D) onBi.getGraphics();
		img2D.setFont(new Font("Verdana", Font.PLAIN, 8));
		img2D.setColor(Color.BLACK);
		
		int textureSize = 400;
	    float[] blurMatrix = new float[textureSize];
	    for(int i = 0; i<textureSize/4; i=i+1){
	      blurMatrix[i] = (float)1/20;
	    }
	    
	    Kernel blurKernel = new Kernel(5, 5, blurMatrix);
	    ConvolveOp blur = new ConvolveOp(blurKernel);
	    
	    blur.filter(onBi, offBi);
	    
	    img2D.setColor(new Color(192, 192, 192));
	    img2D.fillRect(0, 0, onBi.getWidth(), onBi.getHeight());
		
	    img2D.drawImage(offBi, 0, 0, null);
		return onBi;
	}

	/**
	 * Resolves the material through three lookups in turn and takes the first non-null result. Its
	 * texture name is tried in the container's image cache, then created through GuiUtilities. If
	 * that still gives nothing, the same two steps run on getElevationBufferedImageFileName. The
	 * result is null only if every step fails.
	 */
	@Override
	protected BufferedImage getElevationImage(Ice2DContainer container) {
		BufferedImage img = null;
		
		/*
		 * First get the material object from the material key.
		 */
		if (getMaterialKey() != null) {
			myIceMaterial = findMaterial(getMaterialKey(), true);
			if (myIceMaterial == null) {
				myIceMaterial = findMaterial(getMaterialKey());
			}
			if (myIceMaterial == null) {
				myIceMaterial = getIceMaterial(getMaterialKey());
			}
		}
				
		if (myIceMaterial != null) {
			String materialImgName = myIceMaterial.getTextureMapName();
			img = container.getBufferedImage(materialImgName);

			if (img == null) {
				img = GuiUtilities.createNewElevationImage(container, materialImgName, 1.0f, 1.0f, 0.0f);
			}
		}

		if (img == null) {
			String imgName = getElevationBufferedImageFileName();
			if (imgName != null) {
				img = container.getBufferedImage(imgName);
			}

			if (img == null && imgName != null) {
				img = GuiUtilities.createNewElevationImage(container, imgName, 1f, 1f, 0.0f);
			}
		}
		return img;
	}

	/**
	 * Draws the shared elevationImage, so draw2DImageNode must have set it first.
	 */
	protected void drawSideB(Ice2DContainer container) {
		Matrix4f transformMatrix = new Matrix4f();
		transformMatrix.setIdentity();

		float yPositionToStackSides = 0;
		PanelInterface panel = getParentPanel();

		// In the combined view, side B is turned π about Z and moved along X by twice the panel's
		// X dimension plus 12, e.g. 30 → 72, so it sits beside side A.
		if (container.getSide() == -1) {
			Matrix4f flip = new Matrix4f();
			flip.setIdentity();
			flip.rotZ((float) Math.PI);
			transformMatrix.mul(flip);
			if (panel != null) {
				yPositionToStackSides = panel.getXDimension() * 2 + 12.0F;
			}
		}

		transformMatrix.setTranslation(new Vector3f(yPositionToStackSides, 0, 0));
		// Multiplying the world matrix on the right applies it first, so the point is placed in
		// world space, then flipped, then shifted.
		transformMatrix.mul(getEntWorldSpaceMatrix());

		sideBImageNode = new Ice2DImageNode(getElevationImageLayerName(), this, transformMatrix, elevationImage);
		container.add(sideBImageNode);

		if (shouldDrawSelectionCube()) {
			drawSideBSelectionCube(container);
		}
	}

	/**
	 * Uses the same placement as drawSideB. The node is sized with elevationCube, while
	 * sideBSelectionCube holds the moved copy used by picking.
	 */
	protected void drawSideBSelectionCube(Ice2DContainer container) {
		float yPositionToStackSides = 0;
		Matrix4f transformMatrix = new Matrix4f();
		transformMatrix.setIdentity();
		PanelInterface panel = getParentPanel();

		if (container.getSide() == -1) {
			Matrix4f flip = new Matrix4f();
			flip.setIdentity();
			flip.rotZ((float) Math.PI);
			transformMatrix.mul(flip);
			if (panel != null) {
				yPositionToStackSides = panel.getXDimension() * 2 + 12.0F;
			}
		}

		transformMatrix.setTranslation(new Vector3f(yPositionToStackSides, 0, 0));
		transformMatrix.mul(getEntWorldSpaceMatrix());

		sideBSelectionCubeNode = new Ice2DCubeNode(getSelectionCubeLayerName(), this, transformMatrix);
		sideBSelectionCube = new BoundingCube(elevationCube);
		transformSelectionCube();
		container.add(sideBSelectionCubeNode);
		sideBSelectionCubeNode.setSize(elevationCube);
		sideBSelectionCubeNode.setColor(Color.RED);
	}

	/**
	 * Offset is (panel X − base x) · 2 + 12, e.g. panel 30, base x 10 → 52, and it stays 0 without
	 * a panel. The rotation is applied before the translation.
	 */
	protected void transformSelectionCube() {
		float yPositionToStackSides = 0;
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			// We translate cube or extrusion position to stack 2 sides
			yPositionToStackSides = (panel.getXDimension() - getBasePoint3f().x) * 2 + 12.0F;
		}

		Transform3D trans = new Transform3D();
		trans.setIdentity();

		Transform3D rotTrans = new Transform3D();
		rotTrans.setIdentity();
		// Vertical extrusions are turned about Z and shifted down Y; others are turned about Y and
		// shifted along Z.
		if (isVertical()) {
			trans.setTranslation(new Vector3f(0, -yPositionToStackSides, 0));
			rotTrans.rotZ((float) Math.PI);
		}
		else {
			trans.setTranslation(new Vector3f(0, 0, yPositionToStackSides));
			rotTrans.rotY((float) Math.PI);
		}

		sideBSelectionCube.transform(MathLibraryConversions.toXithMatrix4f(rotTrans));
		sideBSelectionCube.transform(MathLibraryConversions.toXithMatrix4f(trans));
	}

	/**
	 * False here, so draw3DForProxyEntity builds its own nodes instead of the superclass version.
	 */
	public boolean useTransformablesDraw3D() {
		return false;
	}

	/**
	 * Builds into the shared group without storing the nodes in fields, unlike draw3D, and only
	 * when this level is dirty. Children are drawn whether or not anything was rebuilt.
	 */
	@Override
	public void draw3DForProxyEntity(Group shared, int level) {
		if (useTransformablesDraw3D()) {
			super.draw3DForProxyEntity(shared, level);
		}
		else {
			if (isDirty(level)) {
				if (isAngleVariable()) {
					TransformGroup tg = new TransformGroup();
					Transform3D t3d = new Transform3D();

					// The view matrix is which way we're looking at the world.
					Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
					// transPos starts as view × world; the ASE transform is added later in each
					// branch.
					Matrix4f transPos = new Matrix4f();
					transPos.setIdentity();
					transPos.mul(viewMatrix);

					// This contains the entity's most recently calculated world
					// space coords
					Matrix4f temp4f = getEntWorldSpaceMatrix();
					transPos.mul(temp4f);

					// DEBUG FOR DRAWING UCS ICONS AND THE BOUNDING CUBE
					TransformGroup ttg = new TransformGroup();
					// Debug switch holding a cross and the bounding cube; child 1 is an empty
					// group, so it stays hidden by default.
					Switch toggle_ucsnodes = new Switch();
					Transform3D tt3d = new Transform3D();
					tt3d.set((Matrix4f) (transPos.clone()));

					Group maingeom = currentOption.get3dModel(null, null);

					Shape3D uvChannel = null;
					// Each "_UV3" shape is replaced by a deep clone that keeps texture unit 0 and
					// gets a second texture unit. uvChannel ends up holding the last clone made.
					// The U modifier is Z/12 × uScale, e.g. Z = 48, uScale 1 → 4, and the V
					// modifier is fixed at 4.
					if ((getMaterialKey() != null)
							&& Utility3D.findShapeBySubstring(maingeom, "_UV3") != null) {
						Vector<Shape3D> parc = Utility3D.findShapesBySubstring(maingeom, "_UV3",
								new Vector<Shape3D>());
						if (parc.size() > 0) {
							uvChannel = null;
							for (Shape3D shape3D : parc) {
								Appearance untouchedApp = shape3D.getAppearance();
								Appearance subApp = (((shape3D
										.getAppearance())).cloneNodeComponent(true));
								Geometry subGeom = shape3D.getGeometry()
										.cloneNodeComponent(true);
								subApp.setTextureUnit(0, untouchedApp.getTextureUnit(0));
								subApp.setTextureUnit(1, Ice3dAppearance
										.getNewOrExistingTextureUnit());
								uvChannel = new Shape3D(subGeom, subApp);

								IceMaterial imatt = getIceMaterial(getMaterialKey());
								// The original shape is removed from wherever it was, but the
								// clone is added to the model's root group.
								shape3D.getParent().removeChild(shape3D);
								maingeom.addChild(uvChannel);
								if (imatt != null) {
									imatt.setVModifier(4);
									imatt.setUModifier((getZDimension() / 12) * imatt.getUScale());
									imatt.applyToParametric(uvChannel);
								}
							}
						}
					}

					// As in drawAngleVariable3D, the ASE transform reaches a UV clone only
					// through this call; without a UV clone it goes into transPos.
					if (uvChannel != null) {
						extend3DGeometryForAngles(uvChannel, getEntityASETransformMatrix());
					}
					else {
						transPos.mul(getEntityASETransformMatrix());
					}

					t3d.set(transPos);
					tg.setTransform(t3d);

					IceBranchGroup bg = new IceBranchGroup(this);

					tg.addChild(maingeom);

					// Child 0 is an empty group and child 1 the geometry; selecting 1 shows the
					// extrusion.
					Switch sw = new Switch();
					sw.addChild(new Group());
					sw.addChild(tg);
					sw.setWhichChild(1);

					bg.addChild(sw);

					shared.addChild(bg);

					ttg.setTransform(tt3d);
					ttg.addChild(new Cross3D(new Vector3f(0, 0, 0), new Vector3f(5, 5, 5),
							new Colorf(1f, 1f, 0f)));
					ttg.addChild(new Ice3DBoundingCube(boundingCube));

					toggle_ucsnodes.addChild(ttg);
					toggle_ucsnodes.addChild(new Group());

					toggle_ucsnodes.setWhichChild(1);

					bg.addChild(toggle_ucsnodes);

					if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
					}
					// When transparency mode is on, the model is tinted dark grey at 0.75
					// transparency and a UCS icon is added to the debug group.
					if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
						Utility3D.traverseSetColTransparency(maingeom, new Colorf(.25f, .25f, .25f),
								.75f);
						ttg.addChild(getUCSIcon().sharedCopy());
					}
					setNotDirty(level);
				}
				else {
					// Square-cut path: no vertex stretching, the ASE transform always goes into
					// transPos, and materials are applied to the whole model.
					TransformGroup tg = new TransformGroup();
					Transform3D t3d = new Transform3D();

					// The view matrix is which way we're looking at the world.
					Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
					Matrix4f transPos = new Matrix4f();
					transPos.setIdentity();
					transPos.mul(viewMatrix);

					// This contains the entity's most recently calculated world
					// space coords
					Matrix4f temp4f = getEntWorldSpaceMatrix();
					transPos.mul(temp4f);

					// DEBUG FOR DRAWING UCS ICONS AND THE BOUNDING CUBE
					Matrix4f ucsDebugMatrixCopy = null;

					if (IceBoxApp.DRAW_EXTRA_NODES) {
						ucsDebugMatrixCopy = new Matrix4f();
						ucsDebugMatrixCopy.set(transPos);
					}

					/*
					 * ASE transform. Transform applied to the assumed to be centered geometry.
					 */
					transPos.mul(getEntityASETransformMatrix());

					Group maingeom = currentOption.get3dModel(null, null);

					applyMaterialsTo3DModel(maingeom);

					t3d.set(transPos);
					tg.setTransform(t3d);

					IceBranchGroup bg = new IceBranchGroup(this);

					tg.addChild(maingeom);

					Switch sw = new Switch();
					sw.addChild(new Group());
					sw.addChild(tg);
					sw.setWhichChild(1);

					bg.addChild(sw);

					shared.addChild(bg);

					syncSelections();
					setNotDirty(level);
				}
			}
		}
		drawChildren3DForProxyEntity(shared, level);
	}

	/**
	 * Rebuilds only when this level is dirty. Angle-variable extrusions go through
	 * drawAngleVariable3D, and all others are rebuilt here into the entity's fields.
	 */
	@Override
	public void draw3D(Group shared, int level) {

		if (isDirty(level)) {
			if (isAngleVariable()) {
				drawAngleVariable3D(shared, level);
			}
			else {
				// The previous branch is torn down before entityMainTG, model3D and the switch
				// fields are replaced.
				destroy3D();

				// When alwaysDraw3D is false nothing is built, but the level is still marked
				// clean.
				if (alwaysDraw3D()) {
					entityMainTG = new TransformGroup();
					entityMainT = new Transform3D();

					// The view matrix is which way we're looking at the world.
					Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
					Matrix4f transPos = new Matrix4f();
					transPos.setIdentity();
					transPos.mul(viewMatrix);

					// This contains the entity's most recently calculated world
					// space coords
					Matrix4f temp4f = getEntWorldSpaceMatrix();
					transPos.mul(temp4f);

					// DEBUG FOR DRAWING UCS ICONS AND THE BOUNDING CUBE
					Matrix4f ucsDebugMatrixCopy = null;

					if (IceBoxApp.DRAW_EXTRA_NODES) {
						ucsDebugMatrixCopy = new Matrix4f();
						ucsDebugMatrixCopy.set(transPos);
					}

					/*
					 * ASE transform. Transform applied to the assumed to be centered geometry.
					 */
					transPos.mul(getEntityASETransformMatrix());

					model3D = currentOption.get3dModel(null, null);

					applyMaterialsTo3DModel(model3D);

					entityMainT.set(transPos);
					entityMainTG.setTransform(entityMainT);

					iceBranch = new IceBranchGroup(this);

					entityMainTG.addChild(model3D);

					// applyLODs later switches this between child 0 (hidden) and child 1 (shown).
					layer3DSwitch = new Switch();
					layer3DSwitch.addChild(new Group());
					layer3DSwitch.addChild(entityMainTG);
					layer3DSwitch.setWhichChild(1);

					iceBranch.addChild(layer3DSwitch);

					shared.addChild(iceBranch);

					syncSelections();
				}
				setNotDirty(level);
			}
		}

		drawChildren3D(shared, level);
	}

	/**
	 * Hook that lets subclasses suppress the square-cut 3D geometry.
	 */
	protected boolean alwaysDraw3D() {
		return true;
	}

	/**
	 * Same UV-clone handling as the angle-variable proxy branch, but the nodes are kept in entity
	 * fields so applyLODs and later rebuilds can reach them.
	 */
	public void drawAngleVariable3D(Group shared, int level) {
		destroy3D();

		entityMainTG = new TransformGroup();
		entityMainT = new Transform3D();

		// The view matrix is which way we're looking at the world.
		Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
		Matrix4f transPos = new Matrix4f();
		transPos.setIdentity();
		transPos.mul(viewMatrix);

		// This contains the entity's most recently calculated world space
		// coords
		Matrix4f temp4f = getEntWorldSpaceMatrix();
		transPos.mul(temp4f);

		// DEBUG FOR DRAWING UCS ICONS AND THE BOUNDING CUBE
		entityDebugTG = new TransformGroup();
		debugSwitch = new Switch();
		entityDebugT = new Transform3D();
		entityDebugT.set((Matrix4f) (transPos.clone()));

		model3D = currentOption.get3dModel(null, null);

		/*
		 * Duplicate and nuke the _UV3 field.
		 */

		Shape3D uvChannel = null;
		// The material key must be set and at least one shape name must contain "_UV3" before any
		// cloning happens.
		if ((getMaterialKey() != null)
				&& Utility3D.findShapeBySubstring(model3D, "_UV3") != null) {
			Vector<Shape3D> parc = new Vector<Shape3D>();
			parc = Utility3D.findShapesBySubstring(model3D, "_UV3", parc);

			if (parc.size() > 0) {
				uvChannel = null;
				for (Shape3D shape3D : parc) {
					Appearance untouchedApp = shape3D.getAppearance();
					Appearance subApp = (shape3D.getAppearance()
							.cloneNodeComponent(true));
					Geometry subGeom = shape3D.getGeometry().cloneNodeComponent(true);
					subApp.setTextureUnit(0, untouchedApp.getTextureUnit(0));
					subApp.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit());
					uvChannel = new Shape3D(subGeom, subApp);

					IceMaterial imatt = getIceMaterial(getMaterialKey());
					shape3D.getParent().removeChild(shape3D);
					model3D.addChild(uvChannel);
					if (imatt != null) {
						imatt.setVModifier(4);
						imatt.setUModifier((getZDimension() / 12) * imatt.getUScale());
						imatt.applyToParametric(uvChannel);
					}
				}
			}
		}

		if (uvChannel != null) {
			extend3DGeometryForAngles(uvChannel, getEntityASETransformMatrix());
		}
		else {
			transPos.mul(getEntityASETransformMatrix());
		}

		// With a UV clone, transPos holds only view times world. The ASE transform is not
		// multiplied in then, because extend3DGeometryForAngles already baked it into the clone.
		entityMainT.set(transPos);
		entityMainTG.setTransform(entityMainT);

		iceBranch = new IceBranchGroup(this);

		entityMainTG.addChild(model3D);

		layer3DSwitch = new Switch();
		layer3DSwitch.addChild(new Group());
		layer3DSwitch.addChild(entityMainTG);

		layer3DSwitch.setWhichChild(1);

		iceBranch.addChild(layer3DSwitch);

		shared.addChild(iceBranch);

		entityDebugTG.setTransform(entityDebugT);
		entityDebugTG.addChild(new Cross3D(new Vector3f(0, 0, 0), new Vector3f(5, 5, 5),
				new Colorf(1f, 1f, 0f)));
		entityDebugTG.addChild(new Ice3DBoundingCube(boundingCube));

		debugSwitch.addChild(entityDebugTG);
		debugSwitch.addChild(new Group());

		debugSwitch.setWhichChild(1);

		iceBranch.addChild(debugSwitch);

		if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
		}

		syncSelections();

		if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
			Utility3D.traverseSetColTransparency(model3D, new Colorf(.25f, .25f, .25f), .75f);
			entityDebugTG.addChild(getUCSIcon().sharedCopy());
		}

		setNotDirty(level);
	}

	/**
	 * Vertex data is changed in place on the clone's TriangleArray and written back with
	 * setCoordinates. Each vertex gets the ASE transform baked in; then, for the angled ends, only
	 * its z is replaced.
	 */
	public void extend3DGeometryForAngles(Shape3D shape, Matrix4f realWorldTransform) {
		TriangleArray ga2 = (TriangleArray) shape.getGeometry();
		float[] data = ga2.getCoordinatesData().getData();
		Point3f p3w = new Point3f();

		Point3f szStartCut = getPhysicalStartLocal();
		Point3f szEndCut = getPhysicalEndLocal();

		// Coordinates are packed as x,y,z triples, so i steps by 3.
		for (int i = 0; i < data.length; i += 3) {
			p3w.set(data[i], data[i + 1], data[i + 2]);
			realWorldTransform.transform(p3w);
			Point3f pIntersection = null;
			// The nearer physical end picks the cut line: with Z = 48, a vertex at z = 10 is about
			// 10 from the start and 38 from the end, so P1–P2 is used.
			if (p3w.distance(szStartCut) < p3w.distance(szEndCut)) {
				pIntersection = MathUtilities.getIntersectionPointInXZPlane(p3w, new Point3f(
						p3w.x, p3w.y, p3w.z - 1), getNamedPointLocal("P1"),
						getNamedPointLocal("P2"), true);
			}
			else {
				pIntersection = MathUtilities.getIntersectionPointInXZPlane(p3w, new Point3f(p3w.x,
						p3w.y, p3w.z + 1), getNamedPointLocal("P3"), getNamedPointLocal("P4"), true);
			}
			if (pIntersection != null) {
				// The intersection point's y value becomes the vertex's new z; x and y keep their
				// transformed values. With no intersection, the vertex keeps its transformed
				// position.
				p3w.z = pIntersection.y;
			}
			data[i] = p3w.x;
			data[i + 1] = p3w.y;
			data[i + 2] = p3w.z;
		}
		ga2.setCoordinates(0, data);
	}

	/**
	 * Uses a 0.002 tolerance, tighter than getLength's 0.01, so a cut 0.005 off square is drawn as
	 * angled while its length is still Z.
	 */
	public boolean isAngleVariable() {
		float halfPi = (float) Math.PI / 2;

		return !MathUtilities.isSameFloat(getStartCutAngle(), halfPi, 0.002f)
				|| !MathUtilities.isSameFloat(getEndCutAngle(), halfPi, 0.002f);
	}

	/**
	 * The superclass test is used only for side 0 with no elevationCube; every other case goes
	 * through cubeContains.
	 */
	@Override
	public boolean contains(Ray pickRay) {
		if (getSide() == 0 && elevationCube == null) {
			return super.cubeContains(pickRay);
		}
		else {
			return cubeContains(pickRay);
		}
	}

	@Override
	protected boolean cubeContains(Ray pickRay) {
		Matrix4f transformMatrix = new Matrix4f();
		transformMatrix.setIdentity();

		// Side-1 extrusions are picked where drawSideB placed them: turned π about Z and shifted
		// by twice the panel X plus 12.
		if (getSide() == 1) {
			float yPositionToStackSides = 0;
			Matrix4f flip = new Matrix4f();
			flip.setIdentity();
			flip.rotZ((float) Math.PI);
			transformMatrix.mul(flip);
			PanelInterface panel = getParentPanel();
			if (panel != null) {
				yPositionToStackSides = panel.getXDimension() * 2 + 12.0F;
			}

			transformMatrix.setTranslation(new Vector3f(yPositionToStackSides, 0, 0));
		}

		transformMatrix.mul(getEntWorldSpaceMatrix());
		// Inverting the placement brings the ray into the cube's local space, so the box test can
		// use the untransformed cube.
		transformMatrix.invert();

		// Once a side-B node exists, a hit on either the moved copy or the original cube counts.
		if (sideBSelectionCubeNode != null) {
			return sideBSelectionCube.intersect(pickRay.transform(transformMatrix), true)
					|| elevationCube.intersect(pickRay.transform(transformMatrix), true);
		}

		return elevationCube.intersect(pickRay.transform(transformMatrix), true);
	}

	/**
	 * The selection cube is sized after super.calculate() so it reads the freshly computed
	 * bounding cube.
	 */
	@Override
	public void calculate() {
		super.calculate();
		calcSelectionCubeSize();
	}


	/**
	 * The center sits at mid-length on the axis, e.g. Z = 48 → (0,0,24); CADEXTP and CADELP points
	 * are built around it.
	 */
	@Override
	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() / 2));
	}

	@Override
	public void calculateBoundingCube() {
		super.calculateBoundingCube();
		Point3f gcpl = getGeometricCenterPointLocal();
		if (gcpl == null) {
			gcpl = new Point3f();
		}
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();

		if (imageNode != null) {
			imageNode.removeFromParent();
			imageNode = null;
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter xml, PersistentFileManager.FileWriter writer) throws IOException {
		super.writeXMLFields(xml, writer);
	}

	/**
	 * Writes the frame flag, the index among siblings and the side; the parent entity must exist
	 * for the index lookup.
	 */
	public void writeReferenceToXML(XMLWriter xml) throws IOException {
		xml.writeTextElement("referenceExtrusionType", this.isFrameExtrusion() + "");

		int indexAmongSiblings = getParentEntity().getIndex(this);
		xml.writeTextElement("referenceExtrusionIndex", indexAmongSiblings + "");

		int side = this.getSide();
		xml.writeTextElement("referenceExtrusionSide", side + "");
	}
	
	@Override
	protected void setFieldInfoFromXML(Node n_tag, DefaultMutableTreeNode newEntityNode, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(n_tag, newEntityNode, reader);
	}

	
	/**
	 * newObj must be a PanelChildrentInterface. The physical-frame flag chooses between the
	 * panel's physical frame and its extrusion group, and the child at the index is taken from
	 * there. A bad index or cast is printed and gives null.
	 */
	public static StickLineInterface getReferenceToExtrusion(DefaultMutableTreeNode newObj,
			boolean isPhysicalFrame, int indexAmongSiblings, int side) {
		StickLineInterface stickline = null;
		if (isPhysicalFrame) {
			PanelInterface panel = ((PanelChildrentInterface) newObj).getParentPanel();
			try {
				stickline = (StickLineInterface) panel.getPhysicalFrame().getChildEntityAt(
						indexAmongSiblings);
			}
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(BasicExtrusion.java,1555)["
						+ e.getClass() + "]: " + e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		else {
			ExtrusionGroupInterface eg = ((PanelChildrentInterface) newObj).getParentPanel()
					.getExtrusionGroup();
			try {
				stickline = (StickLineInterface) eg.getChildEntityAt(indexAmongSiblings);
			}
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(BasicExtrusion.java,1572)["
						+ e.getClass() + "]: " + e.getMessage());
			}
		}
		return stickline;
	}

	/**
	 * Reads the current value of the "AdjustValue" adjustment attribute under the given key.
	 */
	public AdjustmentValue getExtrusionAdjValue(String string) {
		return getAdjustmentAttributeCurrentValue("AdjustValue", string);
	}

	@Override
	public Ice2DCubeNode getSideBSelectionCubeNode() {
		return sideBSelectionCubeNode;
	}

	/**
	 * Material use is the axis length Z, without miter offsets.
	 */
	public float getMaterialHeightUsage() {
		return getZDimension();
	}
	
	@Override
	public void setCurrentOption(OptionObject all) {
	  super.setCurrentOption(all);
	}
	
	/**
	 * Superclass panels are added first, then one "Extrusion" panel filled by populateInfoPanel.
	 */
	@Override
    public void populateCollapsibleInfoPanel(
            Collection<CollapsibleInfoPanel> collPanels) {
        super.populateCollapsibleInfoPanel(collPanels);
        CollapsibleInfoPanel ip = new CollapsibleInfoPanel("Extrusion");
        populateInfoPanel(ip.getInfoPanel());
        collPanels.add(ip);
	}
	
	@Override
    public void populateInfoPanel(JPanel infoPanel) {
		Font labelFont = infoPanel.getFont();
		GridBagLayout GBL = new GridBagLayout();
		// Four columns, with only the last taking extra width; rows 1–3 hold Name, Image and
		// Length, with the label in column 1 and the value in column 2.
		GBL.columnWidths = new int[] { 20, 70, 70, 20 };
		GBL.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0 };
		GBL.rowHeights = new int[] { 0, 15, 70, 15, 0 };
		GBL.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
		infoPanel.setLayout(GBL);
		GridBagConstraints c = new GridBagConstraints();
		int gridYCount = 1;
		c.gridx = 1;
		c.gridy = gridYCount++;
		c.fill = GridBagConstraints.BOTH;
		// The material list is compiled before getXMLImage, and that call supplies the image path,
		// scaled to 40×40.
		compileMaterialList(); // We have to do this to load up the materials
		// correctly.
		String url = getXMLImage(true);
		ImageIcon debugImage = new ImageIcon(url);
		JLabel label = new JLabel(new ImageIcon(debugImage.getImage().getScaledInstance(40, 40,
				Image.SCALE_FAST)));
		label.setBackground(IceBoxConstants.FOREVER_BLUE);
		GuiUtilities.addLabelToPanelUsingGBC("Name :", infoPanel, labelFont, c);

		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(getDescription(), infoPanel, labelFont, c);

		c.gridx = 1;
		c.gridy = gridYCount++;
		GuiUtilities.addLabelToPanelUsingGBC("Image :", infoPanel, labelFont, c);

		c.gridx = 2;
		GuiUtilities.addComponentToPanelUsingGBC(label, infoPanel, labelFont, c);

		c.gridx = 1;
		c.gridy = gridYCount++;
		
		GuiUtilities.addLabelToPanelUsingGBC("Length: ", infoPanel, labelFont, c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()),
				infoPanel, labelFont, c);
	}
	
	@Override
    public boolean show2DLODBounds() {
		return false;
	}

	/**
	 * The physical ends are the axis ends: the origin and (0,0,Z).
	 */
	public Point3f getPhysicalStartLocal() {
		return new Point3f(0, 0, 0);
	}

	public Point3f getPhysicalEndLocal() {
		return new Point3f(0, 0, getZDimension());
	}
	
	/**
	 * Runs only when the AllowElevationDimension attribute is true. Side 1 measures from the
	 * physical end and other sides from the start. The point is converted into the segment's
	 * space, and a dimension along X of its z is added: z = 36 gives (0,0,0)→(36,0,0) with value
	 * 36.
	 */
	@Override
	public void populateDimensionForElevation(TransformableEntity root, IceDimensionUpdater updater,
			int level, BitSet parentVisibleSides, float buffer, float thresholdBuffer) {
		
		if (drawDims()) {
			Point3f startLocal = new Point3f();
			
			int side = this.getSide();
			if (side == 1) {
				startLocal = getPhysicalEndLocal();
			}
			else {
				startLocal = getPhysicalStartLocal();
			}
			
			Segment seg = this.getParentSegment();
			
			if (seg != null) {
				// Base Point of Segment in elevation space
				Point3f startLocalSegment = MathUtilities.convertSpaces(startLocal, this,
						(TransformableEntity) seg);
				updater.addDimension(this, (TransformableEntity) seg, new Point3f(), 
						new Point3f(startLocalSegment.z, 0, 0), 
						new Point3f(0, 0, 0), startLocalSegment.z);
			}
		}
	}
	
	/**
	 * A missing AllowElevationDimension attribute counts as false.
	 */
	protected boolean drawDims() {
		boolean returnVal = false;
		BooleanAttribute ba = (BooleanAttribute) getAttributeObject("AllowElevationDimension");
		
		if (ba != null) {
			returnVal = ba.getCurrentValue();
		}
		
		return returnVal;
	}
	
	/**
	 * Both operands are always evaluated (non-short-circuit &). For a container side of -1, only
	 * extrusions whose real side is also -1 pass.
	 */
	@Override
	public boolean drawElevationTag(int rootDrawSide) {
		return super.drawElevationTag(rootDrawSide) & getRealSide() == rootDrawSide;
	}
	
	@Override
    public boolean isUserDeletable() {
		return false;
	}
	
	@Override
    public void setModified(boolean b) {
		super.setModified(b);
		// Only setting modified to true marks the elevations for refresh.
		if (b == true) {
			/*
			 * The tile cache should be refreshed if we modify an extrusion.
			 */
			setMyElevationsModified();
		}
	}

	@Override
	public void modifyCurrentOption() {
		OptionObject start = getCurrentOption();
		super.modifyCurrentOption();
		// Reference comparison: only a different option object marks the panel's whole tile as
		// modified.
		if (start != getCurrentOption()) {
			/*
			 * If our option changes, the whole tile of the parent panel is marked modified.
			 */
			PanelInterface panel = getParentPanel();
			if (panel != null) {
				panel.setAllTileChildrenModified();
			}
		}
	}

	@Override	
	public boolean isAllowedSelectAll() {
		return false;
	}
	
	/**
	 * The end check runs after the start check and replaces its result whenever the end is not
	 * square. Squareness is tested with 0.001 at the start and 0.01 at the end.
	 */
	public boolean isMiteredLeftHandOfSB90() {
		boolean answer = false;
		
		if (!MathUtilities.isSameFloat(getStartCutAngle(), HALF_PI, 0.001f) && !isVertical()) {
			answer = MathUtilities.isSameFloat(getStartCutAngle(), 0.785f, 0.001f)
					|| MathUtilities.isSameFloat(getStartCutAngle(), -2.356f, 0.001f);
		}
		
		if (!MathUtilities.isSameFloat(getEndCutAngle(), HALF_PI, 0.01f) && !isVertical()) {
			answer = MathUtilities.isSameFloat(getEndCutAngle(), -0.785f, 0.001f)
					|| MathUtilities.isSameFloat(getEndCutAngle(), 2.356f, 0.001f);
		}
		
		return answer;
	}

	/**
	 * Returns the first child that is a MaterialEntity, or null if there is none.
	 */
	@Override
	public MaterialEntity getMaterialChild() {
		MaterialEntity correct = null;
		EntityObject e = null;
		
		for (int i = 0; i < getChildCount(); i++) {
			e = (EntityObject)getChildAt(i);
			if (e instanceof MaterialEntity) {
				correct = (MaterialEntity)e;
				break;
			}
		}
		
		return correct;
	}
	
	
	/**
	 * Manufacturer values are added only when clazz is ManufacturingReportable or a subtype of it.
	 */
	@Override
	public void populateCompareNode(Class clazz, CompareNode parent) {
		super.populateCompareNode(clazz, parent);
		
		if (ManufacturingReportable.class.isAssignableFrom(clazz)) {
			populateCompareNodeForManufacturer(clazz, parent);
		}
	}
	
	
	/**
	 * Length is rounded to a whole number, and finish is added only when a BasicMaterialEntity
	 * child exists.
	 */
	public void populateCompareNodeForManufacturer(Class clazz, CompareNode parent) {
		parent.addCompareValue("length", Math.round(getLength()));
		if ((BasicMaterialEntity) getChildByClass(BasicMaterialEntity.class) != null)
			parent.addCompareValue("finish", ((BasicMaterialEntity) getChildByClass(BasicMaterialEntity.class)).getDescription());
		parent.addCompareValue("description", getDescription());
		parent.addCompareValue("assembled", getAttributeValueAsString("isAssembled"));
		parent.addCompareValue("tabsandslots", getReportDescription());
		parent.addCompareValue("usertag", getUserTagNameAttribute("TagName1"));
	}
	
	@Override
	protected void populateCompareNodeWithExtraValues(Class clazz, CompareNode node) {
		// Length goes through the manufacturing-dimension form both here and in
		// compareExtraValues, so the stored and compared values match.
		node.addCompareValue("Length", ValidationUtilities.getManufacturingDimension(getLength()));
		node.addCompareValue("AlternateOptionID", getAlternateOptionID());
		super.populateCompareNodeWithExtraValues(clazz, node);
	}
	
	@Override
	protected boolean compareExtraValues(Class clazz, CompareNode node) {
		// Short-circuits: a superclass mismatch skips the Length and AlternateOptionID checks.
		return super.compareExtraValues(clazz, node) &&
				node.compareRequiredValue("Length", ValidationUtilities.getManufacturingDimension(getLength())) &&
				node.compareRequiredValue("AlternateOptionID", getAlternateOptionID());
	}
	
	@Override
	public void addToCutSolution(Vector vCuts, Vector vSegments, Solution s, boolean elevation) {

	}

	@Override
	protected Vector<String> getCadElevationScript(ElevationEntity viewDirection) {

		Solution s = getSolution();
		
		// Reference-line mode replaces the superclass script entirely with the axis line, the
		// closed CADEXTP rectangle (back to CADEXTP1) and text labels at each end.
		if (s != null && Menus.getInstance().referenceLineMode.isChecked(s)) {
			
			Vector<String> vScripts = new Vector<String>();
			
			vScripts.add("PL:SS(1:extStartPoint:extEndPoint)");
			vScripts.add("PL:SS(6:CADEXTP1:CADEXTP2:CADEXTP3:CADEXTP4:CADEXTP1)");
			

			OptionObject selectionAngle = getCurrentOption();
			String id = selectionAngle.getId();
			
			String prefix = ".............................. ";
			
			String cutString = prefix + id + " start";
			int textVisible = 2;
			float textScale = 0.25f;
			// Math.random() is in [0,1), so the orientation lies in [-π/2, π/2); each label is
			// written twice with the same orientation, at scales 0.25 and 0.001.
			float orientation = -((float)Math.PI)/2 + ((float)Math.random()* ((float)Math.PI));
			// Give some variation to the extrusion angle cut
			vScripts.add("TX:SS("+cutString+":"+textVisible+":"+orientation+":"+textScale+":extStartPoint)");
			
			textScale = 0.001f;
			vScripts.add("TX:SS("+cutString+":"+textVisible+":"+orientation+":"+textScale+":extStartPoint)");
			
			cutString = prefix + id + " end";
			textScale = 0.25f;
			orientation = -((float)Math.PI)/2 + ((float)Math.random()* ((float)Math.PI));
			// Give some variation to the extrusion angle cut
			vScripts.add("TX:SS("+cutString+":"+textVisible+":"+orientation+":"+textScale+":extEndPoint)");
			
			textScale = 0.001f;
			vScripts.add("TX:SS("+cutString+":"+textVisible+":"+orientation+":"+textScale+":extEndPoint)");

			
			
			return vScripts;
		
		}
		
		Vector<String> svgScript = null;
		
		svgScript = super.getCadElevationScript(viewDirection);
		
		
		Vector<String> vcad = null;

		// Returns a shallow copy of the superclass vector, or an empty one, so the result is never
		// null and adding to it leaves the superclass vector unchanged.
		if (svgScript != null) {
			vcad = (Vector<String>) svgScript.clone();
		} else {
			vcad = new Vector<String>();
		}

		return vcad;
	}

	@Override
	public boolean is3DInteractive() {
		return false;
	}
	
	@Override
	public boolean contributeGeomCenter() {
		return false;
	}
	
	public void applyLODs(float myDistance) {
		if (use3DLOD()) {
			if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE || layer3DSwitch == null)
				return;
			// All three dimensions must be under distance/15 to hide the extrusion: at distance
			// 1500 the limit is 100, so 4×2×48 is hidden and 4×2×120 is shown.
			float refDistance = myDistance / 15f;
			if (getXDimension() < refDistance && getYDimension() < refDistance
					&& getZDimension() < refDistance) {
				layer3DSwitch.setWhichChild(0);
			}
			else {
				layer3DSwitch.setWhichChild(1);
			}
		}
	}

	/**
	 * Position under the parent entity, or -1 with no parent.
	 */
	public int getTreeIndex() {
		EntityObject parentEntity = getParentEntity();
		if(parentEntity!=null) return parentEntity.getIndex(this);
		return -1;
	}
	
	public BasicInnerExtrusionSet.ReferenceInfo saveReferenceInfo() {
		return new BasicInnerExtrusionSet.ReferenceInfo(isFrameExtrusion(), getTreeIndex());
	}	

	/**
	 * Like getReferenceToExtrusion, except the physical frame is read through getExtrusion(index)
	 * rather than getChildEntityAt.
	 */
	public static StickLineInterface getReferenceToExtrusionAfterConvertProduct(
			EntityObject e, boolean isPhysicalFrame, int indexAmongSiblings) {
		StickLineInterface stickline = null;
		if(isPhysicalFrame) {
			// for physical frame extrusion reference
			PanelInterface panel = ((PanelChildrentInterface)e).getParentPanel();
			try {
				stickline = panel.getPhysicalFrame().getExtrusion(indexAmongSiblings);
			} catch (Exception e1) {
				System.out.println("Automatically Generated Exception Log(BasicExtrusion.java,2031)["
						+ e1.getClass() + "]: " + e1.getMessage());
				logger.debug(e1.getMessage(), e1);
			}
		} else {
			// reference to the extrusion in the parent panel's extrusion group
			ExtrusionGroupInterface eg = ((PanelChildrentInterface)e).getParentPanel()
					.getExtrusionGroup();
			try {
				stickline = (StickLineInterface)eg.getChildEntityAt(
						indexAmongSiblings);
			} catch (Exception e1) {
				System.out.println("Automatically Generated Exception Log(BasicExtrusion.java,2048)["
						+ e1.getClass() + "]: " + e1.getMessage());
				logger.debug(e1.getMessage(), e1);
			}
		}		
		return stickline;
	}
	
	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Panels";
	}

	/**
	 * One side of the bounds is replaced by the length Z, truncated to int (48.7 → 48): the height
	 * when vertical, with side 1 also moved up by Z, and the width otherwise.
	 */
	@Override
	public Shape validateWorldBoundingShape(Shape shape) {
		Rectangle geom = shape.getBounds();
		
		
		if (isVertical()) {
			if (getSide() == 1)
				geom.setLocation(geom.getLocation().x, geom.getLocation().y - (int)getZDimension());
			geom.setSize((int) geom.getWidth(), (int) getZDimension());
		} else {
			geom.setSize((int) getZDimension(), (int) geom.getHeight());
		}
		
		return geom;
	
	}
	
	public boolean addTabbing(int setting) {
		return false;
	}
	
	protected boolean validateTabs() {
		// Returns true only when there is no BasicIntersection ancestor and the Y rotation is not
		// π.
		boolean isNotIntersectionCartBased = getParent(BasicIntersection.class) != null;
		boolean isRotatedFlipped = !ValidationUtilities.isSame(getRotationVector3f().y,(float)Math.PI);
		boolean shouldValidateTabs = (!isNotIntersectionCartBased) && isRotatedFlipped;
		return shouldValidateTabs;
	}
	
	public boolean shouldICDMakePreAssembledReport() {
		return false;
	}
	
	@Override
	public boolean isFakePart() {
		return false;
	}
	
	public boolean isStickExtrusion() {
		return true;
	}
	
	public boolean contains(Point3f p) {
		int roundingScale = 100;
		
		// The point is brought into local space by the inverse world matrix and then rounded to
		// two decimals, e.g. 1.23456 → 1.23, before the bounding-cube test.
		Matrix4f invertedBaseMatrix = (Matrix4f)getEntWorldSpaceMatrix().clone();
		// CONTAINS methods work in entity-relative coords;
		invertedBaseMatrix.invert();
		Point3f rPoint = new Point3f(p);
		invertedBaseMatrix.transform(rPoint);
		
		// Rounded to avoid float precision quirks at the boundaries
		rPoint.x = (float) Math.round(roundingScale*rPoint.x) / roundingScale;
		rPoint.y = (float) Math.round(roundingScale*rPoint.y) / roundingScale;
		rPoint.z = (float) Math.round(roundingScale*rPoint.z) / roundingScale;
		return getBoundingCube().intersect(rPoint);
	}
	
	@Override
	public void getManufacturingInfo(TreeMap<String, String> icdData) {

	}
	
	/**
	 * Empty here; it is reported as the "tabsandslots" compare value.
	 */
	public String getReportDescription() {
		return "";
	}
	
	@Override
	public boolean isQuoteable(String quoteReportType) {
		
		// The option id "WOV_Non_Extrusion" is never quoted; every other option defers to the
		// superclass.
		if (getCurrentOption().getId().equals("WOV_Non_Extrusion"))
			return false;
		
		
		return super.isQuoteable(quoteReportType);
	}
}
