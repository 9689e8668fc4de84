package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.testparametrics.PointVertexRefList;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.ArchSegmentInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.ArchSubWallInterface;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

/**
 * The kind of segment is never stored; each is* test compares the current option id, so changing
 * the option changes which branch of every calculation and draw method runs.
 */
public class BasicArchSegment extends BasicSegment implements ArchSegmentInterface, DoorInterface
{
	public static final float SEGMENT_LENGTH_TOLERANCE = .00001F;
	/**
	 * Fallback thickness, in the same length units as the dimensions.
	 */
	public static final float DEFAULT_ARCH_WALL_THICKNESS = 4.0F;
	/**
	 * 12 times 9, that is 108, the same height the window and plain-segment resting points use.
	 */
	public static final float DEFAULT_ARCH_WALL_HEIGHT = 12.0F * 9.0F;
	public static float IMAGE_ICON_SIZE = 256.0f;

	/**
	 * The 2D nodes are built once by draw2D or refreshTextNodes and reused on later dirty draws.
	 * destroy2DAsset drops the references and cutFromTree2D detaches the nodes from their
	 * container.
	 */
	private Ice2DShapeNode paintableNode;
	/**
	 * Only built when verbose line drawing is on; shows the assembly index.
	 */
	private Ice2DTextNode debugNode;
	/**
	 * Rebuilt on every dirty 2D draw by refreshTextNodes; at most one of this and userTagNode
	 * exists at a time.
	 */
	private Ice2DTextNode manufactureTagNode;
	private Ice2DTextNode userTagNode;


	/**
	 * Output group for generated shapes. It is emptied at the start of each parametric setup and
	 * of each column draw, then becomes model3D for windows, doors and columns.
	 */
	private Group localModel = new Group();
	/**
	 * Scratch copy of the current shape's vertex coordinates, three floats per vertex, already
	 * moved by the ASE transform. applyLightMap reads this field rather than the shape passed to
	 * it, so it must be set for the same shape first.
	 */
	private float[] geometryFloats;
	/**
	 * Current shape's texture coordinates, two floats (u, v) per vertex. The window and door
	 * light-map transforms overwrite the v of vertex n at index n*2+1.
	 */
	private float[] mappingFloats;

	/**
	 * Set true by validateParent when it had to create a new wall and sub-wall to hold this
	 * segment. It then makes setLocalVariables stretch that wall to the segment width.
	 */
	boolean freeStandingColumn = false;

	/**
	 * Key is a corner name such as "PP13" (the resting name with "Resting" removed). The value
	 * lists pairs of vertex float offset and shape name for every vertex found nearest that
	 * resting corner.
	 */
	private HashMap<String, PointVertexRefList> pointRefMap = new HashMap<String, PointVertexRefList>();

	/**
	 * Either -1, 0 or 1, left by the last calculateRectToDraw or calculateCircleToDraw call. It is
	 * added to the centre x when placing the plain segment's CAD block, nudging it toward the end
	 * that was extended.
	 */
	private float cadBlockOffset = 0;
	/**
	 * Gap below the wall in millimetres; calculateNamedPoints divides by 25.4 to get the inch
	 * offsets of P5 and P6.
	 */
	private float wallBottomGap = 0;
	/**
	 * Gap above the wall in millimetres; drives P7 and P8 the same way.
	 */
	private float wallTopGap = 0;

	/**
	 * Column offset that was last subtracted from the base point y, so calcColumnOffset can undo
	 * it before applying the current value.
	 */
	private float appliedColumnOffset = 0;
	/**
	 * Base point as it was right after the last offset was applied. A base point that still equals
	 * it is treated as already shifted.
	 */
	private Point3f offsetBasePoint = null;

	/**
	 * Uses the type's default option, so the segment kind comes from that default.
	 */
	public BasicArchSegment(String _id, TypeObject _type)
	{
		this(_id, _type, _type.getDefaultOption());
	}

	public BasicArchSegment(String _id, TypeObject _type, OptionObject _option)
	{
		// Named scales, rotations and points are registered after setLocalVariables and before any
		// calculate call, so the later calculate methods find every key they set.
		// setLocalVariables does nothing unless the parent entity is a BasicArchSubWall.
		super(_id, _type, _option);
		setLocalVariables();
		setupNamedScales();
		setupNamedRotations();
		setupNamedPoints();
	}

	public BasicArchSegment(BasicArchSegment segment)
	{
		// Copies only id, type and option through the main constructor; everything else is filled
		// in by buildClone.
		this(segment.getId(), segment.getCurrentType(), segment.getCurrentOption());
	}

	public BasicArchSegment buildClone(BasicArchSegment segment)
	{
		// Only the superclass copy runs here; fields declared in this class (gaps, offsets, column
		// flag, 2D nodes) start fresh in the clone.
		super.buildClone(segment);
		return segment;
	}

	public Object clone()
	{
		return buildClone(new BasicArchSegment(this));
	}

	protected void setupNamedPoints()
	{
		// All points start at the origin and are overwritten by calculateNamedPoints. Keys
		// beginning "RestingPP" are the ones makeIndexingData searches, so adding another key with
		// that prefix would change which corner vertices snap to.
		addNamedPoint("P1", new Point3f(0, 0, 0));
		addNamedPoint("P2", new Point3f(0, 0, 0));
		addNamedPoint("P3", new Point3f(0, 0, 0));
		addNamedPoint("P4", new Point3f(0, 0, 0));
		addNamedPoint("P5", new Point3f(0, 0, 0));
		addNamedPoint("P6", new Point3f(0, 0, 0));
		addNamedPoint("P7", new Point3f(0, 0, 0));
		addNamedPoint("P8", new Point3f(0, 0, 0));
		addNamedPoint("ArchWindowInsertPt", new Point3f(0, 0, 0));
		addNamedPoint("PP9", new Point3f(0, 0, 0));
		addNamedPoint("PP10", new Point3f(0, 0, 0));
		addNamedPoint("PP11", new Point3f(0, 0, 0));
		addNamedPoint("PP12", new Point3f(0, 0, 0));
		addNamedPoint("PP13", new Point3f(0, 0, 0));
		addNamedPoint("PP14", new Point3f(0, 0, 0));
		addNamedPoint("PP15", new Point3f(0, 0, 0));
		addNamedPoint("PP16", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP9", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP10", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP11", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP12", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP13", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP14", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP15", new Point3f(0, 0, 0));
		addNamedPoint("RestingPP16", new Point3f(0, 0, 0));
		addNamedPoint("Window_IP", new Point3f(0, 0, 0));
		addNamedPoint("SVG_IP", new Point3f());
		addNamedPoint("SVG_ElevationIP", new Point3f());
		addNamedPoint("CAD_IP", new Point3f());
		addNamedPoint("ASE_IP", new Point3f());
	}

	//this is where all the point calculations occur
	protected void calculateNamedPoints()
	{
		// Window insertion height; an example value of 40 puts Window_IP at (0, 0, 40).
		float mountHeight = 40f;

		//default mount height in case the window mount height attribute is not set
		FloatAttribute mh = (FloatAttribute) getAttributeObject("ArchWindowMountHeight");

		if (mh != null)	mountHeight = mh.getCurrentValue();

		// Window_IP sits at x = 0, y = 0 and z = mountHeight.
		getNamedPointLocal("Window_IP").set(0, 0, mountHeight);

		//sets local points of the segment at each corner and point of insertion for windows
		getNamedPointLocal("P1").set(0, 0, 0);
		// P1 to P4 trace the segment face in the x-z plane at y = 0; for X = 36 and Z = 108, P3 is
		// (36, 0, 108).
		getNamedPointLocal("P2").set(getXDimension(), 0, 0);
		getNamedPointLocal("P3").set(getXDimension(), 0, getZDimension());
		getNamedPointLocal("P4").set(0, 0, getZDimension());

		//corner points extended by the wall gaps (converted from millimetres)
		getNamedPointLocal("P5").set(0, 0, -(getWallBottomGap() / 25.4f));
		// A bottom gap of 25.4 mm puts P5 and P6 at z = -1; a top gap of 50.8 mm puts P7 and P8 at
		// Z + 2.
		getNamedPointLocal("P6").set(getXDimension(), 0, -(getWallBottomGap() / 25.4f));
		getNamedPointLocal("P7").set(getXDimension(), 0, getZDimension() + (getWallTopGap() / 25.4f));
		getNamedPointLocal("P8").set(0, 0, getZDimension() + (getWallTopGap() / 25.4f));

		// Insertion point on the y axis at half the thickness, for example y = 2 for a 4-thick
		// segment.
		getNamedPointLocal("ArchWindowInsertPt").set(0, (getYDimension() / 2), 0);

		//the naming conventions assume that the points start in the back along a y axis 
		//and when viewed from the top the wall is inserted upward The points at the end
		//of a window start at the front of the window 
		getNamedPointLocal("PP9").set(0, (-getYDimension() / 2), 0);
		// PP9 to PP16 are the eight corners of the segment box, at y = plus or minus half the
		// thickness. They are the current corners that modifyModel compares against the resting
		// corners.
		getNamedPointLocal("PP10").set(0, (getYDimension() / 2), 0);
		getNamedPointLocal("PP11").set(0, (-getYDimension() / 2), getZDimension());
		getNamedPointLocal("PP12").set(0, (getYDimension() / 2), getZDimension());
		getNamedPointLocal("PP13").set(getXDimension(), (-getYDimension() / 2),
		                               getZDimension());
		getNamedPointLocal("PP14").set(getXDimension(), (getYDimension() / 2), getZDimension());
		getNamedPointLocal("PP15").set(getXDimension(), (-getYDimension() / 2), 0);
		getNamedPointLocal("PP16").set(getXDimension(), (getYDimension() / 2), 0);

		// Resting corners describe the box the source model was built in, so modifyModel can move
		// each vertex by current minus resting. Windows and plain segments use a 60 by 108 box 4
		// thick. Doorways use the current width and height 3.5 thick, and arch doors a 40-wide
		// box. Any other kind leaves the resting points as they were.
		if (!(isWindow()) && !(isArchSegment()))
		{
			if (isDoorway())
			{
				float DWHeight = getZDimension();

				// For a doorway the resting box follows the current width and height, so only
				// thickness differences move its vertices.
				getNamedPointLocal("RestingPP9").set(0, -1.75f, 0);
				getNamedPointLocal("RestingPP10").set(0, 1.75f, 0);
				getNamedPointLocal("RestingPP11").set(0, -1.75f, DWHeight);
				getNamedPointLocal("RestingPP12").set(0, 1.75f, DWHeight);
				getNamedPointLocal("RestingPP13").set(getWidth(),
				                                      -1.75f, DWHeight);
				getNamedPointLocal("RestingPP14").set(getWidth(), 1.75f, DWHeight);
				getNamedPointLocal("RestingPP15").set(getWidth(), -1.75f, 0);
				getNamedPointLocal("RestingPP16").set(getWidth(), 1.75f, 0);
			} else if (isArchDoor())
			{
				float DWHeight = getZDimension();

				// The arch door resting box is fixed at 40 long, the same model length
				// transformModelforArchDoor scales from.
				getNamedPointLocal("RestingPP9").set(0, -1.75f, 0);
				getNamedPointLocal("RestingPP10").set(0, 1.75f, 0);
				getNamedPointLocal("RestingPP11").set(0, -1.75f, DWHeight);
				getNamedPointLocal("RestingPP12").set(0, 1.75f, DWHeight);
				getNamedPointLocal("RestingPP13").set(40f, -1.75f, DWHeight);
				getNamedPointLocal("RestingPP14").set(40f, 1.75f, DWHeight);
				getNamedPointLocal("RestingPP15").set(40f, -1.75f, 0);
				getNamedPointLocal("RestingPP16").set(40f, 1.75f, 0);

			}
		}
		else
		{
			// The 60 and 108 here match shapeLength and shapeHeight in transformModelforWindow.
			float DWHeight = 108f;

			getNamedPointLocal("RestingPP9").set(0, -2f, 0);
			getNamedPointLocal("RestingPP10").set(0, 2f, 0);
			getNamedPointLocal("RestingPP11").set(0, -2f, DWHeight);
			getNamedPointLocal("RestingPP12").set(0, 2f, DWHeight);
			getNamedPointLocal("RestingPP13").set(60f, -2f, DWHeight);
			getNamedPointLocal("RestingPP14").set(60f, 2f, DWHeight);
			getNamedPointLocal("RestingPP15").set(60f, -2f, 0);
			getNamedPointLocal("RestingPP16").set(60f, 2f, 0);
		}


		if (isArchDoor())
		{
			// SVG and elevation insertion points start at the origin and move to x = X only when
			// exactly one of flipped and left-hand is true. For example, flipped right-hand with X
			// = 36 gives x = 36, while flipped left-hand stays at 0.
			Point3f newSVGPP = new Point3f();
			Point3f newASEPP = new Point3f();
			Point3f newElevationPP = new Point3f();

			//SVG and elevation insertion points move to the far end depending on flip and handing
			if (isFlipped())
			{

				if (!(isLeftHand()))
				{
					newSVGPP.x = getXDimension();
					newElevationPP.x = getXDimension();
				}

			} else
			{
				if (isLeftHand())
				{
					newSVGPP.x = getXDimension();
					newElevationPP.x = getXDimension();
				}

			}

			//Insertion point in segment for ASE (3d)
			newASEPP.set(20F, 0, 0);

			// ASE_IP is set just above to a fixed (20, 0, 0), whatever the door width.
			getNamedPointLocal("SVG_IP").set(newSVGPP);
			getNamedPointLocal("SVG_ElevationIP").set(newElevationPP);
			getNamedPointLocal("ASE_IP").set(newASEPP);
		}

		if (isDoorway())
		{
			Point3f newASEPP = new Point3f();
			// Doorway ASE insertion point is centred on the length at the top; for X = 36 and
			// height 84 it is (18, 0, 84).
			newASEPP.set(getXDimension() / 2, 0, getHeight());
			getNamedPointLocal("ASE_IP").set(newASEPP);
		}
	}

	/**
	 * Takes the option's model, and for the six segment kinds tested rebuilds it parametrically.
	 * This only happens when a grandparent entity exists, because the doorway height check and the
	 * wall colour both read the parent wall. Any exception is printed and swallowed, so model3D
	 * keeps whatever get3dModel returned.
	 */
	private void calculateParametric3dModel()
	{
		try
		{
			model3D = currentOption.get3dModel(null, null);

			if (model3D != null && (isWindow() || isDoorway() || isArchSegment() || isArchDoor()
					|| isArchRectColumn() || isArchRoundColumn()))
				if (getParentEntity() != null && getParentEntity().getParentEntity() != null)
					setupParametric3DModel(model3D);
		} catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(BasicArchSegment.java,338)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setupNamedRotations()
	{
		// Zero rotations until calculateNamedRotations fills them for arch doors; other kinds keep
		// whatever the superclass sets.
		addNamedRotation("SVG_Rotation", new Vector3f());
		addNamedRotation("SVG_ElevationRotation", new Vector3f());
		addNamedRotation("CAD_Rotation", new Vector3f());
		addNamedRotation("ASE_Rotation", new Vector3f());
	}

	protected void calculateNamedRotations()
	{
		super.calculateNamedRotations();

		// The ASE rotation starts at (pi/2, pi/2, 0). Flipped left-hand turns SVG by pi about y
		// and z. Flipped right-hand turns SVG and elevation by pi about z and sets ASE y to -pi/2.
		// Unflipped left-hand turns SVG about y, elevation about z and sets ASE y to -pi/2.
		// Unflipped right-hand keeps all defaults.
		if (isArchDoor())
		{
			Vector3f newSVGRP = new Vector3f();
			Vector3f newElevationRP = new Vector3f();
			Vector3f newASERP = new Vector3f((float) Math.PI / 2, (float) Math.PI / 2, 0F);

			if (isFlipped())
			{
				if (isLeftHand())
				{
					newSVGRP.y = (float) Math.PI;
					newSVGRP.z = (float) Math.PI;
				} else
				{
					newSVGRP.z = (float) Math.PI;

					newElevationRP.z = (float) Math.PI;
					newASERP.y = (float) -Math.PI / 2;

				}
			} else
			{
				if (isLeftHand())
				{
					newSVGRP.y = (float) Math.PI;
					newElevationRP.z = (float) Math.PI;
					newASERP.y = (float) -Math.PI / 2;
				}
			}

			getNamedRotationLocal("SVG_Rotation").set(newSVGRP);
			getNamedRotationLocal("SVG_ElevationRotation").set(newElevationRP);
			getNamedRotationLocal("ASE_Rotation").set(newASERP);


		}
	}

	public boolean isArchSegment()
	{
		// Ids are compared ignoring case; since each test checks the single current option id, at
		// most one of these kind tests is true at a time.
		return currentOption.getId().equalsIgnoreCase("BasicArchSegment");
	}

	public boolean isArchRoundColumn()
	{
		return currentOption.getId().equalsIgnoreCase("BasicArchRoundColumnSegment");
	}

	public boolean isArchRectColumn()
	{
		return currentOption.getId().equalsIgnoreCase("BasicArchColumnSegment");
	}

	public boolean isArchDoor()
	{
		return currentOption.getId().equalsIgnoreCase("BasicArchDoorSegment");
	}

	public boolean isDoorway()
	{
		// Both the plain and the framed doorway option ids count as a doorway.
		return currentOption.getId().equalsIgnoreCase("BasicArchDoorwaySegment") ||
				currentOption.getId().equalsIgnoreCase("BasicArchDoorwayFramedSegment");
	}

	public boolean isWindow()
	{
		return currentOption.getId().equalsIgnoreCase("BasicArchWindowSegment");
	}

	public void calculate()
	{
		// Order matters: the column offset moves the base point before the parent-space matrix is
		// built. Named data depends on the centre point. The parametric model runs last because it
		// reads the ASE transform and the named points computed above.
		this.calculateLocalSpace();
		this.calcColumnOffset();
		this.calculateEntityParentSpaceMatrix();
		this.calculateDimensionsCenterPoint();
		this.calculateNamedData();
		this.calculateBoundingRect();
		this.calculateBoundingCube();
		this.calculateShape();
		this.calculateAllAssetTransforms();

		this.calculateParametric3dModel();
	}

	private void setupParametric3DModel(Group modelGroup)
	{
		// Collects every shape whose name contains "Parametric". It also clears the vertex index
		// map and the output group, so nothing from a previous build survives.
		Vector matchingShapes = new Vector();

		Utility3D.findShapesBySubstring(modelGroup, "Parametric", matchingShapes);
		pointRefMap.clear();

		localModel.removeAllChildren();

		// Windows and doors are stretched by fixed model measurements and then replace model3D
		// with the output group.
		if (isWindow())
		{
			for (Shape3D nextShape : (Vector<Shape3D>) matchingShapes)
			{
				generateModelForWindow(nextShape);
			}
			model3D = localModel;

		} else if (isArchDoor())
		{
			for (Shape3D nextShape : (Vector<Shape3D>) matchingShapes)
			{
				generateModelForArchDoor(nextShape);
			}
			model3D = localModel;
		} else if (!isDoorwayMaxHeight())
		{
			for (Shape3D nextShape : (Vector<Shape3D>) matchingShapes)
			{
				makeIndexingData(nextShape);
			}

			// modifyModel receives the output group and assigns it to model3D only if at least one
			// vertex was indexed.
			modifyModel(localModel);
		}

	}

	private boolean isDoorwayMaxHeight()
	{
		boolean isMax = false;

		// The grandparent is cast to BasicArchWall, so this check needs the segment to sit under a
		// sub-wall under an arch wall. For example, a door height of 108 against a wall height of
		// 108 counts as max height.
		if (isDoorway() && getParent() != null && getParent().getParent() != null)
		{
			Attribute doorHeightAttr = getAttributeObject("ArchDoorHeight");
			Attribute wallHeightAttr = ((BasicArchWall) getParent().getParent()).getAttributeObject("ArchWallHeight");

			if (doorHeightAttr != null && wallHeightAttr != null)
			{
				String doorHeightString = doorHeightAttr.getValueAsString();
				String wallHeightString = wallHeightAttr.getValueAsString();

				// Both heights are read as strings and parsed, so a non-numeric value throws
				// NumberFormatException.
				if (Float.parseFloat(doorHeightString) >= Float.parseFloat(wallHeightString)) isMax = true;
			}
		}


		return isMax;
	}

	private void generateModelForWindow(Shape3D shape)
	{
		geometryFloats = (((TriangleArray) shape.getGeometry())).getCoordinatesData().getData();
		mappingFloats = ((TriangleArray) shape.getGeometry()).getTexCoordsData(0).getData();
		Point3f modelPoint = new Point3f();

		// Each vertex is moved in place through the ASE transform, three floats at a time. Later
		// steps work on these transformed coordinates.
		for (int i = 0; i < geometryFloats.length; i += 3)
		{
			modelPoint.set(geometryFloats[i], geometryFloats[i + 1], geometryFloats[i + 2]);
			getEntityASETransformMatrix().transform(modelPoint);
			geometryFloats[i + 2] = modelPoint.z;
			geometryFloats[i + 1] = modelPoint.y;
			geometryFloats[i] = modelPoint.x;
		}

		// Same vertex count as the source, one per three floats.
		TriangleArray geomArray = new TriangleArray(geometryFloats.length / 3);
		Appearance tempApp = new Appearance();
		Shape3D tempShape = new Shape3D(geomArray, tempApp);

		tempShape.setName(shape.getName());

		// Light-map and glass shapes get their coordinates and texture coordinates through
		// applyLightMap, which reads the geometryFloats and mappingFloats fields. Other shapes
		// copy them directly and reuse the source texture.
		if (shape.getName().indexOf("LightMap") != -1)
		{
			applyLightMap(tempShape, true);
			applyColor(tempShape);
		} else if (shape.getName().indexOf("Glass") != -1)
		{
			applyTransparency(tempShape);
		} else
		{
			geomArray.setCoordinates(0, geometryFloats);
			geomArray.setTextureCoordinates(0, 0, 2, mappingFloats);
			tempApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shape.getAppearance().getTexture(), shape.getAppearance().getTextureAttributes()));
		}

		// The transformed coordinates are read back from the new array. transformModelforWindow
		// overwrites only x and z in it, leaving y as the ASE transform produced it.
		float[] newGeometryFloats = geomArray.getCoordinatesData().getData();

		transformModelforWindow(tempShape.getName(), geometryFloats, newGeometryFloats);

		// applyLightMap runs again so the v coordinates rewritten by the transform reach the
		// geometry. It also resets coordinates from the untransformed field, so the stretched
		// coordinates are set after it.
		if (shape.getName().indexOf("LightMap") != -1)
			applyLightMap(tempShape, true);

		((TriangleArray) tempShape.getGeometry()).setCoordinates(0, newGeometryFloats);

		localModel.addChild(tempShape);
	}

	private void generateModelForArchDoor(Shape3D shape)
	{
		// Same steps as generateModelForWindow, but with the door stretching rules.
		geometryFloats = (((TriangleArray) shape.getGeometry())).getCoordinatesData().getData();
		mappingFloats = ((TriangleArray) shape.getGeometry()).getTexCoordsData(0).getData();
		Point3f modelPoint = new Point3f();

		for (int i = 0; i < geometryFloats.length; i += 3)
		{
			modelPoint.set(geometryFloats[i], geometryFloats[i + 1], geometryFloats[i + 2]);
			getEntityASETransformMatrix().transform(modelPoint);
			geometryFloats[i + 2] = modelPoint.z;
			geometryFloats[i + 1] = modelPoint.y;
			geometryFloats[i] = modelPoint.x;
		}

		// An empty shape is only reported; a zero-vertex array is still built and added.
		if (geometryFloats.length == 0)
			System.err.println(" BasicArchSegment.geometryFloats length is 0");

		TriangleArray geomArray = new TriangleArray(geometryFloats.length / 3);
		Appearance tempApp = new Appearance();
		Shape3D tempShape = new Shape3D(geomArray, tempApp);

		tempShape.setName(shape.getName());

		if (shape.getName().indexOf("LightMap") != -1)
		{
			applyLightMap(tempShape, true);
			applyColor(tempShape);
		} else if (shape.getName().indexOf("Glass") != -1)
		{
			applyTransparency(tempShape);
		} else
		{
			geomArray.setCoordinates(0, geometryFloats);
			geomArray.setTextureCoordinates(0, 0, 2, mappingFloats);
			tempApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shape.getAppearance().getTexture(), shape.getAppearance().getTextureAttributes()));
		}

		float[] newGeometryFloats = geomArray.getCoordinatesData().getData();

		transformModelforArchDoor(tempShape.getName(), geometryFloats, newGeometryFloats);

		if (shape.getName().indexOf("LightMap") != -1)
			applyLightMap(tempShape, true);

		((TriangleArray) tempShape.getGeometry()).setCoordinates(0, newGeometryFloats);

		localModel.addChild(tempShape);
	}

	/**
	 * The source window model measures 60 long and 108 high, with its sill at 40, its opening top
	 * at 84 and a split height of 64. Mount height defaults to 40. The opening top becomes mount
	 * height plus the window height attribute, or 84 if that attribute is missing, and the length
	 * comes from ArchSegmentWidth when present.
	 */
	private void transformModelforWindow(String shapeName, float[] oldGeometryFloats, float[] newGeometryFloats)
	{
		float windowIH = 108;
		float mountHeight = 40, windowHeight = 84.0f;
		float shapeLength = 60, shapeHeight = 108;
		float modelMountHeight = 40, modelWindowTop = 84;

		float newHeight = getHeight();
		float newLength = getXDimension();
		float modelGap = 64;

		FloatAttribute mh = (FloatAttribute) getAttributeObject("ArchWindowMountHeight");

		if (mh != null) mountHeight = mh.getCurrentValue();

		FloatAttribute wh = (FloatAttribute) getAttributeObject("ArchWindowHeight");

		if (wh != null) windowHeight = mountHeight + wh.getCurrentValue();

		FloatAttribute sl = (FloatAttribute) getAttributeObject("ArchSegmentWidth");

		if (sl != null) newLength = sl.getCurrentValue();

		// Light-map wall: x scales by new length over 60; vertices below 64 scale by mount over
		// 40, and the rest are placed above the opening top. With mount 30, window height 50 (top
		// 80) and wall height 120, z 20 becomes 15 and z 108 becomes 80 + 24.1 * 40 / 24, about
		// 120.17.
		if (shapeName.indexOf("LightMap") != -1)
		{
			float newLengthPercent = newLength / shapeLength;
			float[] winWidthCutThrough = {mountHeight / modelMountHeight, (newHeight - windowHeight) / (shapeHeight - modelWindowTop)};

			float pointsZ;

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{

				pointsZ = oldGeometryFloats[i + 2];
				newGeometryFloats[i] = oldGeometryFloats[i] * newLengthPercent;

				if (pointsZ < modelGap)
				{
					newGeometryFloats[i + 2] = pointsZ * winWidthCutThrough[0];

				} else
				{
					newGeometryFloats[i + 2] = (windowHeight) + (pointsZ - modelWindowTop + 0.1f) * winWidthCutThrough[1];
				}

				// v is set to height ratio only below 0.9; in the example z 15 gives v 0.125,
				// while 120.17 / 120 leaves v unchanged.
				if ((newGeometryFloats[i + 2] / newHeight) < .9) mappingFloats[((i / 3) * 2) + 1] = (newGeometryFloats[i + 2] / newHeight);
			}

		} else if (shapeName.indexOf("Glass") != -1)
		{
			// Glass is shifted 1.1 left, widened 4% more than the length ratio and stretched
			// between sill and top. For length 36 the x factor is 0.6 * 1.04 = 0.624, so x 10
			// becomes about 5.55. With mount 40 and top 84 the z factor is 44 / 44 = 1.
			float newLengthPercent = newLength / shapeLength;
			newLengthPercent *= 1.04f;
			float newHeightPercent = (windowHeight - mountHeight) / (shapeHeight - modelGap);

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				//over write the values for Geometry Floats
				float pointsX = oldGeometryFloats[i];
				float pointsZ = oldGeometryFloats[i + 2];

				float modifiedX = (pointsX - 1.1f) * newLengthPercent;
				float modifiedZ = (mountHeight + (pointsZ - modelMountHeight) * newHeightPercent);

				newGeometryFloats[i] = modifiedX;
				newGeometryFloats[i + 2] = modifiedZ;
			}
		}
		//Here we start the baked textures
		else if (shapeName.indexOf("Baked") != -1)
		{
			// Baked frame: vertices within 2 of the left edge keep their x and stretch vertically.
			// Those within 2 of the right edge also shift by the length difference. The bottom
			// rail stretches horizontally. The rest stretch horizontally and rise by the change in
			// opening top. For length 36, a right-edge vertex at x 59 moves to 35.
			float bevelSize = 2.0f;
			float newHeightPercent = (windowHeight - mountHeight) / (shapeHeight - modelGap);
			float newLengthPercent = newLength / shapeLength;

			Transform3D leftTrans = new Transform3D();
			leftTrans.setIdentity();
			leftTrans.setTranslation(new Vector3f(0, 0, mountHeight - modelMountHeight));


			Transform3D rightTrans = new Transform3D();
			rightTrans.setIdentity();
			rightTrans.setTranslation(new Vector3f(newLength - shapeLength, 0, mountHeight - modelMountHeight));


			Transform3D upTrans = new Transform3D();
			upTrans.setIdentity();
			upTrans.setTranslation(new Vector3f(0, 0, mountHeight - modelMountHeight));


			Transform3D lowTrans = new Transform3D();
			lowTrans.setIdentity();
			lowTrans.setTranslation(new Vector3f(0, 0, windowHeight - modelWindowTop));


			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				float pointsX = oldGeometryFloats[i];
				float pointsY = oldGeometryFloats[i + 1];
				float pointsZ = oldGeometryFloats[i + 2];
				Point3f transPoint = new Point3f(pointsX, pointsY, pointsZ);

				if (pointsX <= bevelSize)
				{
					//left side
					transPoint.z = (mountHeight + (pointsZ - modelMountHeight) * newHeightPercent);
				} else if (pointsX >= shapeLength - bevelSize)
				{
					//right side
					transPoint.z = (mountHeight + (pointsZ - modelMountHeight) * newHeightPercent);
					transPoint.x += newLength - shapeLength;
				} else if (pointsZ <= bevelSize)
				{
					transPoint.x *= newLengthPercent;
				} else
				{
					transPoint.x *= newLengthPercent;
					transPoint.z += windowHeight - modelWindowTop;
				}
				newGeometryFloats[i] = transPoint.x;
				newGeometryFloats[i + 2] = transPoint.z;
			}
		}
	}

	/**
	 * The source door model is 40 long and 108 high, with the door top at 85. Door height defaults
	 * to 85 when ArchDoorHeight is missing, and the new length is the X dimension.
	 */
	private void transformModelforArchDoor(String shapeName, float[] oldGeometryFloats, float[] newGeometryFloats)
	{
		float doorIH = 108;
		float shapeLength = 60, shapeHeight = 108;
		float newHeight = getHeight();
		float newLength = getXDimension();
		float doorHeight = 85.0f;
		float modelLength = 40;
		float modelHeight = 108;
		float modelGap = 85;
		float modelDoorSection = 64;

		FloatAttribute at = (FloatAttribute) getAttributeObject("ArchDoorHeight");

		if (at != null) doorHeight = at.getCurrentValue();

		// Light-map wall above the door: x scales by length over 40, and z is rebuilt from the
		// door top upward. With door height 80 and wall height 108 the factor is 28 / 23, so z 85
		// becomes about 80.12. Every vertex's v is set to z over wall height, here about 0.742.
		if (shapeName.indexOf("LightMap") != -1)
		{
			float newLengthPercent = (newLength / modelLength);
			float[] doorHeightCutThrough = {1, (newHeight - doorHeight) / (modelHeight - modelGap)};

			float pointsZ;

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				pointsZ = oldGeometryFloats[i + 2];
				newGeometryFloats[i] = oldGeometryFloats[i] * newLengthPercent;
				newGeometryFloats[i + 2] = (doorHeight + (pointsZ - modelGap + .1f) * doorHeightCutThrough[1]);
				mappingFloats[(((i / 3) * 2) + 1)] = (newGeometryFloats[i + 2] / newHeight);
			}
		} else if (shapeName.indexOf("Door_Door") != -1)
		{
			// The door leaf scales uniformly in each axis: length 36 gives x * 0.9 and door height
			// 80 gives z * 80 / 85, so the top at 85 lands at 80.
			float newLengthPercent = (newLength / modelLength);
			float newHeightPercent = doorHeight / modelGap;

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				float pointsX = oldGeometryFloats[i];
				float pointsZ = oldGeometryFloats[i + 2];

				float modifiedX = pointsX * newLengthPercent;
				float modifiedZ = pointsZ * newHeightPercent;

				newGeometryFloats[i] = modifiedX;
				newGeometryFloats[i + 2] = modifiedZ;
			}
		} else if (shapeName.indexOf("Handle") != -1)
		{
			// The handle keeps its size: vertices at x 10 or more shift by the length difference,
			// so with length 36, x 30 becomes 26 and x 5 stays.
			float breakLength = 10;

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				float pointsX = oldGeometryFloats[i];
				float pointsZ = oldGeometryFloats[i + 2];

				if (pointsX >= breakLength)
				{
					pointsX += (newLength - modelLength);
				}

				newGeometryFloats[i] = pointsX;
				newGeometryFloats[i + 2] = pointsZ;
			}
		}
		//Here we start the baked textures
		else if (shapeName.indexOf("Baked") != -1)
		{
			// Same edge rules as the baked window frame, with a 2 border, model length 40 and door
			// top 85.
			float border = 2.0f;
			float newHeightPercent = doorHeight / modelGap;
			float newLengthPercent = newLength / modelLength;

			for (int i = 0; i < oldGeometryFloats.length; i += 3)
			{
				float pointsX = oldGeometryFloats[i];
				float pointsY = oldGeometryFloats[i + 1];
				float pointsZ = oldGeometryFloats[i + 2];

				Point3f transPoint = new Point3f(pointsX, pointsY, pointsZ);

				if (pointsX <= border)
				{
					//left side
					transPoint.z = pointsZ * newHeightPercent;
				} else if (pointsX >= modelLength - border)
				{
					//right side
					transPoint.z = pointsZ * newHeightPercent;
					transPoint.x += newLength - modelLength;
				} else if (pointsZ <= border)
				{
					transPoint.x *= newLengthPercent;
				} else
				{
					transPoint.x *= newLengthPercent;
					transPoint.z += doorHeight - modelGap;
				}

				newGeometryFloats[i] = transPoint.x;
				newGeometryFloats[i + 2] = transPoint.z;
			}
		}

	}


	/**
	 * For each indexed corner, diff is resting minus current, and applyOffsetToFloats subtracts
	 * it, so vertices move by current minus resting. For example, resting PP13 (60, -2, 108)
	 * against current (36, -2, 96) moves those vertices by (-24, 0, -12).
	 */
	public void modifyModel(Group modelGroup)
	{
		for (String key : pointRefMap.keySet())
		{
			Point3f namedPoint = getNamedPointLocal(key);
			Point3f restingPoint = getNamedPointLocal("Resting" + key);
			Point3f diffPoint = new Point3f(restingPoint.x - namedPoint.x,
			                                restingPoint.y - namedPoint.y,
			                                restingPoint.z - namedPoint.z);

			applyOffsetToFloats(modelGroup, diffPoint, pointRefMap.get(key).getReferences());

			model3D = modelGroup;

		}
	}


	public void makeIndexingData(Shape3D shape)
	{
		// Both scratch fields are replaced by this shape's data before the loop transforms them in
		// place.
		geometryFloats = (((TriangleArray) shape.getGeometry())).getCoordinatesData().getData();
		mappingFloats = ((TriangleArray) shape.getGeometry()).getTexCoordsData(0).getData();

		float minResting;
		float minPoint;
		String minKey = null;

		Point3f modelPoint = new Point3f();

		for (int i = 0; i < geometryFloats.length; i += 3)
		{
			// Reset per vertex so each vertex picks its own nearest resting corner; on equal
			// distances the first key found wins because the test is strict.
			minResting = Float.MAX_VALUE;
			minPoint = Float.MAX_VALUE;
			modelPoint.set(geometryFloats[i], geometryFloats[i + 1], geometryFloats[i + 2]);
			getEntityASETransformMatrix().transform(modelPoint);
			geometryFloats[i + 2] = modelPoint.z;
			geometryFloats[i + 1] = modelPoint.y;
			geometryFloats[i] = modelPoint.x;

			//find the closest resting point; the key is stored without the "Resting" prefix
			for (String key : (Set<String>) getNamedPointsHashMap().keySet())
			{
				if (key.startsWith("RestingPP"))
				{
					// The distance is measured from the ASE-transformed vertex, so resting points
					// are compared in the same space as the transformed model.
					minPoint = modelPoint.distance(getNamedPointLocal(key));

					if (minPoint < minResting)
					{
						minResting = minPoint;
						minKey = key.substring(7);
					}
				}
			}

			// The stored index is the float offset i (a multiple of 3), not the vertex number;
			// applyOffsetToFloats uses it directly as an array position.
			PointVertexRefList pvrl = pointRefMap.get(minKey);

			if (pvrl == null)
			{
				pvrl = new PointVertexRefList(minKey);
				// Each vertex adds two entries, offset then shape name, and applyOffsetToFloats
				// reads them back in that pairing.
				pvrl.addRefIndex(i);
				pvrl.addRefIndex(shape.getName());
				pointRefMap.put(minKey, pvrl);
			} else
			{
				pvrl.addRefIndex(i);
				pvrl.addRefIndex(shape.getName());
			}
		}
		TriangleArray geomArray = new TriangleArray(geometryFloats.length / 3);
		Appearance tempApp = new Appearance();
		Shape3D tempShape = new Shape3D(geomArray, tempApp);

		tempShape.setName(shape.getName());

		// Columns always take the light-map path and the wall colour, whatever their shape names.
		if (shape.getName().indexOf("LightMap") != -1 || isArchRectColumn() || isArchRoundColumn())
		{
			applyLightMap(tempShape, true);
			applyColor(tempShape);
		} else if (shape.getName().indexOf("Glass") != -1)
		{
			applyTransparency(tempShape);
		} else
		{
			geomArray.setCoordinates(0, geometryFloats);
			geomArray.setTextureCoordinates(0, 0, 2, mappingFloats);
			tempApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shape.getAppearance().getTexture(), shape.getAppearance().getTextureAttributes()));
		}

		localModel.addChild(tempShape);
	}

	public void applyColor(Node tg)
	{
		// Looks up the nearest BasicArchWall ancestor; without one, or without ArchWallColor,
		// nothing is coloured.
		BasicArchWall bw = getParent(BasicArchWall.class);

		if (bw != null)
		{
			Attribute a = bw.getAttributeObject("ArchWallColor");

			if (a != null)
			{
				// The colour is read as "red,green,blue" integers; a non-numeric part throws
				// NumberFormatException, and values outside 0 to 255 make Color throw.
				String[] temp = a.getValueAsString().split(",");
				int red = Integer.parseInt(temp[0]);
				int green = Integer.parseInt(temp[1]);
				int blue = Integer.parseInt(temp[2]);

				Utility3D.traverseSetColor(tg, new Colorf(new Color(red, green, blue)));
			}
		}
	}

	public void applyTransparency(Shape3D tempShape)
	{
		// Glass gets the same two texture units as a light-map shape, then 0.6 transparency across
		// the shape.
		applyLightMap(tempShape, false);
		Utility3D.traverseSetTransparency(tempShape, .6f);
	}

	public void applyLightMap(Shape3D tempShape, boolean specialTexture)
	{
		try
		{
			TriangleArray tempGeom = ((TriangleArray) tempShape.getGeometry());

			PolygonAttributes polyAttr = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);

			// Coordinates come from the geometryFloats field, and the same mapping feeds both
			// texture units 0 and 1.
			tempGeom.setCoordinates(0, geometryFloats);
			tempGeom.setTextureCoordinates(0, 0, 2, mappingFloats);
			tempGeom.setTextureCoordinates(1, 0, 2, mappingFloats);

			TextureAttributes[] tempTrans = new TextureAttributes[2];

			Transform3D wallT = new Transform3D();
			Transform3D totalScaleT = new Transform3D();
			Transform3D totalTransformT = new Transform3D();

			Transform3D carpetT = new Transform3D();
			Transform3D carpetScaleT = new Transform3D();
			Transform3D carpetTransformT = new Transform3D();

			float width = 0;
			// Without a parent line the width stays 0.
			ILineInterface myParent = getMyParentILine();

			if (myParent != null) width = myParent.getXDimension();

			Point3f modelsBasePoint = getBasePoint3f();

			// Unit 1 texture scale is X / 400 across u; the translation (base x / width) * (width
			// / 400) comes to base x / 400. For X 36 and base x 80 on a 200-wide line this gives
			// scale 0.09 and offset 0.2.
			totalScaleT.setScale(new Vector3d(getXDimension() / 400, 1, 1));
			totalTransformT.setTranslation(new Vector3f((modelsBasePoint.x / width) * (width / 400.0f), 0, 0));

			// Unit 0 repeats every 20 units: X 36 and Z 108 give scales 1.8 and 5.4, and base x 80
			// on a 200-wide line gives offset 4.
			carpetScaleT.setScale(new Vector3d(getXDimension() / 20.0f, getZDimension() / 20, 1));
			carpetTransformT.setTranslation(new Vector3f((modelsBasePoint.x / width) * (width / 20.0f), 0, 0));

			wallT.setIdentity();
			// Translation is multiplied before scale in the same way for both texture transforms.
			wallT.mul(totalTransformT);
			wallT.mul(totalScaleT);

			carpetT.setIdentity();
			carpetT.mul(carpetTransformT);
			carpetT.mul(carpetScaleT);

			tempTrans[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, wallT);
			tempTrans[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, carpetT);

			TextureUnit[] tempUnit = new TextureUnit[2];
			// Unit 1 takes the wall transform and unit 0 the repeating transform, both loaded
			// through the shared image pool.
			tempUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true), tempTrans[0]);

			if (specialTexture)
			{
				tempUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), tempTrans[1]);
			}

			else tempUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), tempTrans[1]);


			// Replaces the shape's texture units and sets filled, back-face-culled polygons; any
			// exception is printed and the shape keeps its earlier appearance.
			tempShape.getAppearance().setTextureUnits(tempUnit);
			tempShape.getAppearance().setPolygonAttributes(polyAttr);
			

		} catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(BasicArchSegment.java,1066)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}


	public void applyOffsetToFloats(Group tempGroup, Point3f diffPoint, ArrayList theRefList)
	{
		float[] tempFloats;
		int currentRef;
		Shape3D tempShape3D;

		//the list holds pairs of vertex index and shape name
		for (Iterator refListIter = theRefList.iterator(); refListIter.hasNext();)
		{
			// The list alternates offset and shape name, so both are read per step; an odd-length
			// list would throw on the second next.
			Integer intObj = (Integer) refListIter.next();
			String shapeName = (String) refListIter.next();

			currentRef = intObj.intValue();

			// The shape is found by name in the group each time, so duplicate shape names would
			// all resolve to the same found shape.
			tempShape3D = Utility3D.findShape(tempGroup, shapeName);

			tempFloats = (((TriangleArray) tempShape3D.getGeometry())).getCoordinatesData().getData();

			// Subtracting diff moves the vertex from its resting corner position to the matching
			// current corner position.
			tempFloats[currentRef] -= diffPoint.x;
			tempFloats[currentRef + 1] -= diffPoint.y;
			tempFloats[currentRef + 2] -= diffPoint.z;

			((TriangleArray) tempShape3D.getGeometry()).setCoordinates(0, tempFloats);

		}
	}

	public void calculateLocalSpace()
	{
		//do nothing for an Arch Segment, all math is based off the basePoint
	}

	public void modifyCurrentOption()
	{


		// Keeps the old option to detect whether changeOptionObject picked a different one; the
		// comparison is by reference.
		OptionObject tempOption = getCurrentOption();
		setCurrentOption(changeOptionObject());

		if (tempOption != getCurrentOption())
		{
			// A missing Arch_Segment_TryToSave counts as false, so width and both heights are
			// dropped unless the new option asks to keep them.
			if (!Boolean.valueOf(getCurrentOption().getAttributeValueAsString(
					"Arch_Segment_TryToSave")).booleanValue())
			{
				getAttributeHashMap().remove("ArchSegmentBottomHeight");
				getAttributeHashMap().remove("ArchSegmentTopHeight");
				getAttributeHashMap().remove("ArchSegmentWidth");
			}

			String oldType = tempOption.getAttributeValueAsString("Arch_TypeOfSegment");
			String newType = getCurrentOption().getAttributeValueAsString("Arch_TypeOfSegment");
			// Switching from a window to a door drops the bottom height.
			if (oldType != null && newType != null && oldType.equalsIgnoreCase("Window") && newType.equalsIgnoreCase("Door"))
			{
				getAttributeHashMap().remove("ArchSegmentBottomHeight");
			}
			// Leaving either column type drops width and thickness.
			if (oldType != null && newType != null && oldType.equalsIgnoreCase("Square Column"))
			{
				getAttributeHashMap().remove("ArchSegmentWidth");
				getAttributeHashMap().remove("ArchSegmentThickness");
			}

			if (oldType != null && newType != null && oldType.equalsIgnoreCase("Round Column"))
			{
				getAttributeHashMap().remove("ArchSegmentWidth");
				getAttributeHashMap().remove("ArchSegmentThickness");
			}


			ILineInterface ili = getMyParentILine();
			// The parent line is solved only when the option actually changed.
			if (ili != null) ili.solve();
		}
	}

	public void solve()
	{


		// A modified parent wall marks this segment modified too, so the refresh below runs.
		BasicArchWall parentArchWall = this.getParent(BasicArchWall.class);

		if (parentArchWall != null && parentArchWall.isModified())
		{
			this.setModified(true);
		}

		if (!(validateParent()))
		{
			return;
		}

		// Dimensions are re-read and the option re-chosen only for modified segments, before the
		// superclass solve.
		if (isModified())
		{
			setLocalVariables();
			modifyCurrentOption();
		}

		super.solve();
	}

	public void handleSelect(boolean shouldSelect, boolean neverUnSelectMeLayer, boolean faceContains)
	{

		// With no parent line the segment selects itself, ignoring the requested selection state.
		if (getParentILine() == null)
		{
			this.setSelected(true);
		} else
		{

			super.handleSelect(shouldSelect, neverUnSelectMeLayer, faceContains);
		}

	}

	public boolean validateParent()
	{
		EntityObject parentEntity = this.getParentEntity();

		if (parentEntity != null && parentEntity instanceof Solution)
		{
			// Acts only when the segment hangs directly under a solution that holds some other
			// child count than one. It first tries to attach to the closest wall, then builds a
			// new wall for a column, and otherwise reports an error and destroys the segment.
			if (parentEntity.getChildCount() != 1)
			{
				this.setFreeStandingColumn(false);

				BasicArchWall tempWall = this.getSolution().findClosestBasicArchWall(getBasePointWorldSpace());
				Attribute thicknessAttribute = getAttributeObject("ArchSegmentThickness");
				Attribute widthAttribute = getAttributeObject("ArchSegmentWidth");

				if (tempWall != null)
				{
					SubILineInterface BAS = tempWall.getFirstSubWall();

					if (BAS instanceof BasicArchSubWall)
					{
						// Attaches to the closest wall's first sub-wall, if that is a
						// BasicArchSubWall.
						BAS.addToTree(this);
						float relativeRotationDegrees = MathUtilities.normalizeRotation(this.getRotationWorldSpace() - BAS.getRotationWorldSpace());
						// This runs after addToTree, so the base point is converted into whatever
						// parent that call set.
						Point3f localBasePoint = MathUtilities.convertSpaces(this, (TransformableEntity) this.getParentEntity());

						// A segment facing roughly opposite to the sub-wall is flipped. For
						// example, a relative rotation of 3.0 is judged equal to pi within the
						// 1.52079640 tolerance, and a base x of 50 with length 36 moves to 14.
						if (MathUtilities.isSameFloat(relativeRotationDegrees, (float) Math.PI, 1.52079640F))
						{
							modifyAttributeValue("Segment_Flip", (this.isFlipped()) ? ("false") : ("true"));

							// if segment needs to be flipped move basepoint by segments length
							// to keep it at same location as origianl base point                                         
							localBasePoint.x = localBasePoint.x - this.getXDimension();
						}

						// The base point must be set before calculate, and the wall is re-solved
						// with its children marked modified so it lays out the new segment.
						this.setBasePoint(localBasePoint);

						this.calculate();
						tempWall.setImmediateChildrenModified(true);
						tempWall.solve();

					}

				} else if (thicknessAttribute != null && widthAttribute != null)
				{
					// No wall nearby but width and thickness exist: a new wall and sub-wall are
					// built around the segment and it is marked as a free-standing column.
					this.setFreeStandingColumn(true);
					BasicArchWall mArchWall =
							new BasicArchWall("Basic Arch Wall",
							                  Solution.typeObjectByName("BasicArchWallType"),
							                  Solution.optionObjectByName("BasicArchWall"));

					// Add Gsnaset to new walls                                
					GeneralSnapSet mGSnapSet = mArchWall.getGeneralSnapSet();

					BasicArchSubWall mArchSubWall = new BasicArchSubWall(" Basic Arch AbstractSubWall",
					                                                     Solution.typeObjectByName("BasicArchSubWallType"),
					                                                     Solution.optionObjectByName("BasicArchSubWall"));

					// User values are parsed as floats; a non-numeric value throws
					// NumberFormatException.
					float localThickness = Float.parseFloat(thicknessAttribute.getUserValueAsString());
					float localWidth = Float.parseFloat(widthAttribute.getUserValueAsString());

					Point3f localBasePoint = getBasePoint3f();
					// The wall runs along x from the base point for the segment width, at z 0; for
					// base (10, 5) and width 24 it ends at (34, 5, 0).
					float xLength = localBasePoint.x + localWidth;
					Point3f localEndPoint = new Point3f(xLength, localBasePoint.y, 0.0F);

					//Set XDimension of wall to match length and set YDimension
					// Set start point and end point of Arch Wall
					mArchWall.setXDimension(localWidth);
					mArchWall.setYDimension(localThickness);
					mArchWall.setBasePoint(localBasePoint);
					mArchWall.setStartPoint(localBasePoint);
					mArchWall.setEndPoint(localEndPoint);

					calculate();

					// Builds the tree bottom-up: segment under sub-wall, sub-wall under wall, and
					// the new wall's snap set under the solution.
					mArchSubWall.addToTree(this);
					mArchWall.addToTree(mArchSubWall);
					parentEntity.addToTree(mGSnapSet);

					mArchWall.setImmediateChildrenModified(true);
					mArchWall.solve();
				} else
				{
					// Shows an error dialog and destroys the segment when it can neither attach
					// nor become a column.
					IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Can not attach " + this.getDescription() + ".\nCan not find adjacent wall.", "Architectural V2 Error", IceOptionPane.ERROR_MESSAGE);
					this.destroy();
				}
			}
		}

		return true;
	}

	public void setLocalVariables()
	{
		// Dimensions follow the parent sub-wall only when this segment's direct parent is one;
		// otherwise nothing changes.
		BasicArchSubWall thisBAS = getParentBasicArchSubWall();

		if (thisBAS != null)
		{
			this.setZDimension(thisBAS.getZDimension());
			Attribute tempAttr = this.getAttributeObject("ArchSegmentThickness");

			if (tempAttr != null)
			{
				// Thickness comes from ArchSegmentThickness when present, otherwise from the
				// sub-wall.
				this.setYDimension(Float.parseFloat(tempAttr.getValueAsString()));
			} else
			{
				this.setYDimension(thisBAS.getYDimension());
			}

			tempAttr = this.getAttributeObject("ArchSegmentWidth");

			if (tempAttr != null)
			{
				this.setXDimension(Float.parseFloat(tempAttr.getValueAsString()));
			}

			tempAttr = getAttributeObject("ArchDoorHeight");
			// A doorway's height comes from ArchDoorHeight, overriding the sub-wall height set
			// above.
			if (tempAttr != null && this.isDoorway())
			{
				this.setZDimension(Float.parseFloat(tempAttr.getValueAsString()));
			}

			validateArchWallSetForFreeStandingColumn();
		}
	}

	public void validateArchWallSetForFreeStandingColumn()
	{
		// Only free-standing columns stretch their wall.
		if (!(this.isFreeStandingColumn())) return;

		// Assumes a sub-wall parent, which holds when called from setLocalVariables, and an
		// ArchSegmentWidth attribute, which is parsed without a null check.
		BasicArchSubWall bAS = this.getParentBasicArchSubWall();
		BasicArchWall bAW = bAS.getParentBasicArchWall();

		if (bAW != null)
		{
			Attribute lengthAttribute = this.getAttributeObject("ArchSegmentWidth");
			float length = Float.parseFloat(lengthAttribute.getValueAsString());

			Point3f wallsStartPoint = bAW.getStartPoint3f();
			Point3f wallsEndPoint = bAW.getEndPoint3f();

			// The wall end moves to start x plus width, keeping the end y and z 0; for start x 10
			// and width 24 it ends at x 34.
			float xLength = wallsStartPoint.x + length;
			bAW.setEndPoint(new Point3f(xLength, wallsEndPoint.y, 0.0F));
		}
	}

	public float getThickness()
	{
		return this.getYDimension();
	}

	public BasicArchSubWall getParentBasicArchSubWall()
	{
		EntityObject parentEntity = this.getParentEntity();

		if (parentEntity != null && parentEntity instanceof BasicArchSubWall)
		{
			return (BasicArchSubWall) parentEntity;
		} else
		{
			return null;
		}
	}

	public void draw2D(int zPos, Ice2DContainer parentCont, SolutionSetting solSetting)
	{
		StringAttribute shapeAttribute = (StringAttribute)getAttributeObject("Shape");
		
		// Children draw first on every call; this segment's own nodes only rebuild when dirty at
		// this z position.
		drawChildren2D(zPos, parentCont, solSetting);

		if (isDirty(zPos))
		{
			drawGVTPlan(zPos, parentCont);

			if (paintableNode == null)
			{
				// A Shape attribute of "round" draws an ellipse in the same box as the rectangle;
				// anything else draws a rectangle.
				if (shapeAttribute != null && shapeAttribute.getCurrentValue().equalsIgnoreCase("round"))
				{
					paintableNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), calculateCircleToDraw());
				} else
				{
					paintableNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), calculateRectToDraw());
				}
				
				paintableNode.setColor(Color.GRAY);
				parentCont.add(paintableNode);
			} else
			{
				// Reuses the existing node, updating shape and matrix, and re-adds it only if it
				// was detached.
				if (shapeAttribute != null && shapeAttribute.getCurrentValue().equalsIgnoreCase("round"))
				{
					paintableNode.setShape(calculateCircleToDraw());
				} else
				{
					paintableNode.setShape(calculateRectToDraw());
				}
				
				paintableNode.setMatrix(getEntWorldSpaceMatrix());
				
				if (paintableNode.getParent() == null)
				{
					parentCont.add(paintableNode);
				}
			}

			if (IceBoxApp.VERBOSE_LINES)
			{
				// ======Drawing Assembly ID=======================================================================

				if (debugNode == null)
				{
					debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), this.getAssemblyIndex() + "", Color.blue, new Point3f(getXDimension() / 2, getYDimension(), (float) 0));
					parentCont.add(debugNode);
				} else
				{
					debugNode.setText(this.getAssemblyIndex() + "");
					debugNode.setInsertPoint(new Point3f(getXDimension() / 2, getYDimension(), (float) 0));
					
					if (debugNode.getParent() == null)
					{
						parentCont.add(debugNode);
					}
				}
			}

			// ==================================================================
			//Draw Group bounding cube in debug mode
			drawBoundingCubeNode(parentCont);

			//Draw Named Points as circles in debug mode
			drawNamedPointsDebug(parentCont);

			drawWarning(parentCont);

			refreshTextNodes(zPos, parentCont, solSetting);

			// Cleared last, so any exception above leaves the segment dirty for the next draw.
			setNotDirty(zPos);
		}
	}

	private Ellipse2D.Float calculateCircleToDraw()
	{
		Point3f centerPoint = this.getNamedPointLocal("geometricCenterPoint");
		// The box is X long and thickness wide, centred on the geometric centre's y;
		// calculateDimensionsCenterPoint sets that y to 0, so the box spans minus half to plus
		// half the thickness.
		Ellipse2D.Float tempCircle = new Ellipse2D.Float(0, (-.5f * this.getThickness()) + centerPoint.y, this.getXDimension(), this.getThickness());

		// Without a sub-wall parent there is no corner extension and cadBlockOffset keeps its
		// previous value.
		if (getParentBasicArchSubWall() == null) return tempCircle;

		BasicArchSubWall parentArchSubWall = getParentBasicArchSubWall();

		if (parentArchSubWall != null)
		{
			BasicArchWall parentArchWall = parentArchSubWall.getParentBasicArchWall();

			if (parentArchWall != null)
			{
				if (this.getGeneralSnapSet() != null)
				{
					Iterator iter = this.getGeneralSnapSet().getChildren();

					while (iter.hasNext())
					{
						Object genChild = iter.next();

						if (genChild instanceof BasicArchWall)
						{
							BasicArchWall gArchWall = (BasicArchWall) genChild;

							//If AbstractArchWalls are attached add corner 2D Data
							if (parentArchWall != gArchWall)
							{
								Point3f interPoint3f = parentArchWall.getArchWallIntersectionPoint(gArchWall);

								if (interPoint3f != null)
								{
									// At a start corner shared with another wall (within 3 units)
									// the first segment extends back by half that wall's
									// thickness. A 4-thick wall moves x by -2, widens by 2 and
									// sets the CAD offset to -1.
									if (MathUtilities.isSamePoint(interPoint3f, parentArchWall.getStartPoint3f(), 3f) && this.isStartSegment())
									{
										tempCircle.x -= gArchWall.getYDimension() / 2;
										tempCircle.width += gArchWall.getYDimension() / 2;
										this.cadBlockOffset = -1;
									}
									// At an end corner the last segment widens by half the other
									// wall's thickness and sets the offset to 1.
									if (MathUtilities.isSamePoint(interPoint3f, parentArchWall.getEndPoint3f(), 3f) && this.isEndSegment())
									{
										tempCircle.width += gArchWall.getYDimension() / 2;
										this.cadBlockOffset = 1;
									}
								}
							}

							// When the width equals the parent wall length plus the other wall's
							// thickness, both ends were extended equally and the offset returns to
							// 0. For example, a 120-long wall with two 2-unit extensions reaches
							// 124.
							if (tempCircle.width == parentArchWall.getXDimension() + gArchWall.getYDimension())
							{
								this.cadBlockOffset = 0;
							}
						}
					}
				}
			}
		}

		return tempCircle;
	}

	private Rectangle2D.Float calculateRectToDraw()
	{
		Point3f centerPoint = this.getNamedPointLocal("geometricCenterPoint");
		// Same corner extension rules as calculateCircleToDraw. The CAD block methods call this
		// for the width and also rely on its side effect on cadBlockOffset.
		Rectangle2D.Float tempRect = new Rectangle2D.Float(0, (-.5f * this.getThickness()) + centerPoint.y, this.getXDimension(), this.getThickness());
		BasicArchSubWall parentArchSubWall = getParentBasicArchSubWall();

		if (parentArchSubWall != null)
		{
			BasicArchWall parentArchWall = parentArchSubWall.getParentBasicArchWall();

			if (parentArchWall != null)
			{
				if (this.getGeneralSnapSet() != null)
				{
					Iterator iter = this.getGeneralSnapSet().getChildren();

					while (iter.hasNext())
					{
						Object genChild = iter.next();

						if (genChild instanceof BasicArchWall)
						{
							BasicArchWall gArchWall = (BasicArchWall) genChild;

							//If AbstractArchWalls are attached add corner 2D Data
							if (parentArchWall != gArchWall)
							{
								Point3f interPoint3f = parentArchWall.getArchWallIntersectionPoint(gArchWall);

								if (interPoint3f != null)
								{
									if (MathUtilities.isSamePoint(interPoint3f, parentArchWall.getStartPoint3f(), 3f) && this.isStartSegment())
									{
										// The start segment extends by half the meeting wall's
										// thickness; for a 4-thick wall that is 2, with offset -1.
										tempRect.x -= gArchWall.getYDimension() / 2;
										tempRect.width += gArchWall.getYDimension() / 2;
										this.cadBlockOffset = -1;
									}
									if (MathUtilities.isSamePoint(interPoint3f, parentArchWall.getEndPoint3f(), 3f) && this.isEndSegment())
									{
										tempRect.width += gArchWall.getYDimension() / 2;
										this.cadBlockOffset = 1;
									}
								}
							}

							// Width equal to wall length plus the other wall's thickness means
							// both ends were extended, so the offset resets to 0.
							if (tempRect.width == parentArchWall.getXDimension() + gArchWall.getYDimension())
							{
								this.cadBlockOffset = 0;
							}
						}
					}
				}
			}
		}

		return tempRect;
	}

	public void drawPlanDetail(int zPos, Ice2DContainer parentCont, SolutionSetting solSetting)
	{

		drawPlanDetailChildren(zPos, parentCont, solSetting);

		// Each call adds new nodes rather than reusing them: an optional plan graphic from the
		// option, then a grey rectangle of length by thickness.
		IceGVTObject gvtObj = this.currentOption.getIcePlanGVTObject();

		if (gvtObj != null)
		{
			parentCont.add(new Ice2DGVTPlanNode(getLayerName(), this, getEntWorldSpaceMatrix(), gvtObj));
		}

		Point3f localGeometricCenterPoint = this.getNamedPointLocal("geometricCenterPoint");
		Rectangle2D.Float tempRect = new Rectangle2D.Float(0, (-.5f * this.getThickness()) + localGeometricCenterPoint.y, this.getXDimension(), this.getThickness());
		Ice2DShapeNode tempNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), tempRect);
		tempNode.setColor(Color.GRAY);
		parentCont.add(tempNode);
	}

	public void draw2DElevation(int zPos, Ice2DContainer parentCont, boolean flip, SolutionSetting solSetting)
	{
		
		// Under the old elevation system without 3D elevation, the superclass draws first and the
		// option's elevation image is added. Otherwise only the layer name is set before the
		// superclass draws.
		if (!(ElevationEntity.USE_NEW_ELEVATION_SYSTEM) && !use3DElevation())
		{
			super.draw2DElevation(zPos, parentCont, flip, solSetting);
			drawElevationImage(parentCont);
		}
		//Just use super's version, except set layer name for custom layer (regardless of what flavor is being used)
		else
		{
			setCustomElevationLayerName("Architectural");
			super.draw2DElevation(zPos, parentCont, flip, solSetting);
		}
	}

	private void drawElevationImage(Ice2DContainer parentCont)
	{
		BufferedImage image = getElevationImage(parentCont);
		
		if (image != null)
		{
			// The image is stretched to width by height and cannot be selected.
			Ice2DImageNode newImageNode = new Ice2DImageNode("Architectural", this, getEntWorldSpaceMatrix(), image, getWidth(), getHeight());
			parentCont.add(newImageNode);
			newImageNode.setSelectable(false);
		}
	}

	public BufferedImage getElevationImage(Ice2DContainer parentCont)
	{
		String filename = getImageFileName();
		BufferedImage image = null;
		
		if (filename != null)
		{
			// The container's cache is tried first; on a miss a new elevation image is created
			// from the file.
			image = parentCont.getBufferedImage(filename);
			
			if (image == null)
			{
				image = GuiUtilities.createNewElevationImage(parentCont, filename, 1, 1, 0);
			}
		}
		
		return image;
	}

	private String getImageFileName()
	{
		String filename = null;

		// Null when the option has no SVG elevation file, and then no image is drawn.
		filename = currentOption.getSVGElevationFilename("SVG_Elevation_Path", "SVG_Elevation_File");

		if (filename != null) return filename;

		return null;
	}

	public void draw3D(Group root, int zPos)
	{
		// The 3D branch is only rebuilt when dirty; children are drawn further down either way.
		if (isDirty(zPos))
		{
			this.setNotDirty(zPos);

			this.destroy3D();

			entityMainTG = new TransformGroup();
			entityMainT = new Transform3D();

			Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
			Matrix4f newMatrix = new Matrix4f();
			newMatrix.setIdentity();
			newMatrix.mul(viewMatrix);
			// The entity matrix is view matrix times entity world matrix; column drawing
			// multiplies model-space scale, rotation and translation onto it.
			newMatrix.mul(getEntWorldSpaceMatrix());

			entityDebugTG = new TransformGroup();
			debugSwitch = new Switch();
			entityDebugT = new Transform3D();
			entityDebugT.set((Matrix4f) newMatrix.clone());

			// Columns use a unit asset scaled by X, Y and Z. The 0.5 shift in x is applied before
			// the scale, so it becomes half the X dimension, for example 6 for a 12-wide column.
			// The pi/2 rotation about x runs between them.
			if (isArchRectColumn())
			{
				Transform3D columnScaleT = new Transform3D();
				columnScaleT.setScale(new Vector3d(this.getXDimension(), this.getYDimension(), this.getZDimension()));

				Matrix4f transM = new Matrix4f();
				Matrix4f scaleM = new Matrix4f();
				Matrix4f rotateM = new Matrix4f();
				rotateM.setIdentity();
				rotateM.rotX((float) Math.PI / 2);

				transM.setIdentity();
				transM.setTranslation(new Vector3f(.5f, 0.0F, 0.0F));
				columnScaleT.get(scaleM);

				newMatrix.mul(scaleM);
				newMatrix.mul(rotateM);
				newMatrix.mul(transM);

				model3D = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D_BOX, "Column_Square.ASE"));
				Vector matchingShapes = new Vector();
				// Each column shape is indexed into the output group, which then replaces the
				// leased asset as model3D and is detached from any earlier parent.
				localModel.removeAllChildren();

				Collection shapeCollection = Utility3D.getAllShapes(model3D, matchingShapes);

				for (Iterator iter = shapeCollection.iterator(); iter.hasNext(); )
				{
					Shape3D nextShape =  (Shape3D)iter.next();
					makeIndexingData(nextShape);
					
				}
				
				model3D = localModel;
				model3D.removeFromParentGroup();
			} else if (isArchRoundColumn())
			{
				Transform3D archRoundColumnScaleT = new Transform3D();
				archRoundColumnScaleT.setScale(new Vector3d(this.getXDimension(), this.getYDimension(), this.getZDimension()));

				Matrix4f transM = new Matrix4f();
				Matrix4f scaleM = new Matrix4f();
				Matrix4f rotateM = new Matrix4f();
				rotateM.setIdentity();
				rotateM.rotX((float) Math.PI / 2);

				transM.setIdentity();
				transM.setTranslation(new Vector3f(.5f, 0.0F, 0.0F));
				archRoundColumnScaleT.get(scaleM);

				newMatrix.mul(scaleM);
				newMatrix.mul(rotateM);
				newMatrix.mul(transM);

				model3D = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D_BOX, "Column_Round.ASE"));
				Vector matchingShapes = new Vector();
				localModel.removeAllChildren();

				Collection shapeCollection = Utility3D.getAllShapes(model3D, matchingShapes);

				for (Iterator iter = shapeCollection.iterator(); iter.hasNext(); )
				{
					Shape3D nextShape =  (Shape3D)iter.next();
					makeIndexingData(nextShape);
				}
				
				model3D = localModel;
				model3D.removeFromParentGroup();
			} else
			{
				// Other kinds use the model built in calculate, detached first so it can be added
				// under the new transform group.
				if (model3D != null)
					model3D.removeFromParentGroup();
			}

			entityMainT.set(newMatrix);
			entityMainTG.setTransform(entityMainT);

			iceBranch = new IceBranchGroup(this);

			if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);

			if (model3D != null) entityMainTG.addChild(model3D);


			// Child 0 is an empty group and child 1 the model, so selecting child 1 shows the
			// segment.
			layer3DSwitch = new Switch();
			layer3DSwitch.addChild(new Group());
			layer3DSwitch.addChild(entityMainTG);
			layer3DSwitch.setWhichChild(1);

			iceBranch.addChild(layer3DSwitch);

			// Columns get the wall colour over the whole branch after it is built.
			if (isArchRectColumn() || isArchRoundColumn()) applyColor(iceBranch);

			root.addChild(iceBranch);

			transparencyLevelToggle();

			this.syncSelections();
		}

		//need to draw children for children too
		this.drawChildren3D(root, zPos);
	}

	protected void refreshTextNodes(int zPos, Ice2DContainer parentCont, SolutionSetting solSetting)
	{
		// Both tag nodes are removed on each refresh, so at most one is shown; the manufacture tag
		// wins when both settings are on.
		if (manufactureTagNode != null)
		{
			manufactureTagNode.removeFromParent();
			manufactureTagNode = null;
		}

		if (userTagNode != null)
		{
			userTagNode.removeFromParent();
			userTagNode = null;
		}

		//======Manufacture Tag=========
		if (solSetting.isShownManufactureAssemblyIDTag())
		{
			manufactureTagNode = new Ice2DTextNode("Manufacture Info", this, this.getEntWorldSpaceMatrix(), this.getManufactureAssemblyIDTag(), Color.blue, new Point3f(getXDimension() / 2, getYDimension(), (float) 0));
			parentCont.add(manufactureTagNode);
			manufactureTagNode.showWithWhiteBackground(true);
			manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
			manufactureTagNode.setCentered(true);
		}
		//===========USER TAG NODE====================	
		else if (solSetting.isShownUserTag())
		{
			userTagNode = new Ice2DTextNode("Manufacture Info", this, this.getEntWorldSpaceMatrix(), getTagNameAttribute(), Color.blue, new Point3f(getXDimension() / 2, getYDimension(), (float) 0));
			parentCont.add(userTagNode);
			userTagNode.showWithWhiteBackground(true);
			userTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
			userTagNode.setCentered(true);
		}
	}


	protected void calculateNamedScales()
	{
		super.calculateNamedScales();

		// The doorway ASE scale height is the space left above the door, clamped at 0: wall 108
		// and door 84 give 24.
		if (isDoorway())
		{
			float doorHeight = getHeight();

			BasicArchWall pAW = getParent(BasicArchWall.class);

			if (pAW != null)
			{
				float difference = pAW.getHeight() - doorHeight;
				if (difference < 0) difference = 0;
				getNamedScaleLocal("ASE_scale").set(getWidth(), 1, difference);
			}
		}

		//needs to be changed to z for rotation to be correct
		getNamedScaleLocal("CAD_length_scale").x = getZDimension();
		// CAD_length_scale's x uses Z (see the note above) and its y uses thickness.
		getNamedScaleLocal("CAD_length_scale").y = getYDimension();
		getNamedScaleLocal("CAD_length_scale").z = 1;

		getNamedScaleLocal("Arch_window_scale").x = getXDimension();
		getNamedScaleLocal("Arch_window_scale").y = getYDimension();
		getNamedScaleLocal("Arch_window_scale").z = 1;

		getNamedScaleLocal("Arch_door_scale").x = getXDimension();
		// Arch doors scale both plan axes by the length, keeping the door symbol square.
		getNamedScaleLocal("Arch_door_scale").y = getXDimension();
		getNamedScaleLocal("Arch_door_scale").z = 1;

		getNamedScaleLocal("Arch_doorway_scale").x = getXDimension();
		getNamedScaleLocal("Arch_doorway_scale").y = 1;
		getNamedScaleLocal("Arch_doorway_scale").z = 1;

		float windowHeight = 40;

		FloatAttribute ha = (FloatAttribute) getAttributeObject("ArchWindowHeight");

		if (ha != null) windowHeight = ha.getCurrentValue();

		// Window elevation height ratio: window height over Z, default 40, so 40 over 108 gives
		// about 0.37.
		getNamedScaleLocal("Window_elev_scale").set(1, 1, windowHeight / getZDimension());
	}


	protected void setupNamedScales()
	{
		// All scales start at 1 so a kind that calculateNamedScales skips still draws unscaled.
		addNamedScale("CAD_length_scale", new Vector3f(1.0F, 1.0F, 1.0F));
		addNamedScale("Arch_door_scale", new Vector3f(1, 1, 1));
		addNamedScale("Arch_doorway_scale", new Vector3f(1, 1, 1));
		addNamedScale("Arch_window_scale", new Vector3f(1, 1, 1));
		addNamedScale("Window_elev_scale", new Vector3f(1, 1, 1));
		addNamedScale("ASE_scale", new Vector3f(1, 1, 1));
	}

	public void drawCad(ICadTreeNode CADParent, int zPos)
	{
		BasicArchSubWall bAS = this.getParentBasicArchSubWall();

		// CAD output needs a sub-wall parent and an arch wall above it without the ADT override;
		// otherwise neither this block nor the children are drawn.
		if (bAS != null)
		{
			BasicArchWall bAW = bAS.getParentBasicArchWall();

			if (bAW != null)
			{
				if (bAW.isADTOverride() == false)
				{
					Point3f cadLocation = new Point3f();

					float blockScaleLength = 0.0f;
					float blockScaleHeight = 0.0f;
					float blockRotationZ = 0.0f;

					if (isArchSegment())
					{
						// calculateRectToDraw runs before the centre is read, so the offset used
						// next matches this width.
						blockScaleLength = calculateRectToDraw().width;
						blockScaleHeight = getYDimension();

						blockRotationZ = getRotationWorldSpace();

						Point3f tempPointZ = getGeometricCenterPointLocal();
						// The plain segment's block sits at the centre shifted by cadBlockOffset
						// along x, then converted to world space.
						Point3f worldPointZ = getWorldPointFromLocal(new Point3f(tempPointZ.x + cadBlockOffset, tempPointZ.y, tempPointZ.z));
						cadLocation = worldPointZ;
					} else if (isArchDoor())
					{
						// Doors and other kinds add the block rotation and scale by the block
						// scale, placing the block at the world centre with z 0.
						blockRotationZ = getRotationWorldSpace() + blockRotation.y;

						blockScaleLength = getXDimension() * blockScale.x;
						blockScaleHeight = getXDimension() * blockScale.y;

						cadLocation.x = getGeometricCenterPointWorld().x;
						cadLocation.y = getGeometricCenterPointWorld().y;

					} else
					{
						blockRotationZ = getRotationWorldSpace() + blockRotation.y;

						blockScaleLength = getXDimension() * blockScale.x;
						blockScaleHeight = getYDimension() * blockScale.y;

						cadLocation.x = getGeometricCenterPointWorld().x;
						cadLocation.y = getGeometricCenterPointWorld().y;
					}

					if (isDirty(zPos))
					{
						setNotDirty(zPos);
					}

					ICadLayerTreeNode ICadLayerTreeNode = this.getMyCadLayerNode(CADParent);

					convertPointToWorldSpace(blockInsertionPoint);

					// The block reference is made once and scheduled for adding; later draws
					// update it in place, and the block name is refreshed only after an option
					// change.
					if (blockRefNode == null)
					{
						blockRefNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(), cadLocation, blockRotationZ, blockScaleLength, blockScaleHeight, 1.0f);
						blockRefNode.setScheduledAction(ICadTreeNode.SCHEDULE_ADD);
						ICadLayerTreeNode.addChild(blockRefNode);

					} else
					{
						if (optionChangedCadFlag)
						{
							blockRefNode.setBlockName(get2DCadBlockFileName());
							blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());
						}

						blockRefNode.setInsertionPoint(cadLocation);
						blockRefNode.setRotation(blockRotationZ);
						blockRefNode.setXScale(blockScaleLength);
						blockRefNode.setYScale(blockScaleHeight);
						blockRefNode.setZScale(1.0f);

						blockRefNode.setScheduledAction(ICadTreeNode.SCHEDULE_UPDATE);

					}

					this.drawChildrenCad(CADParent, zPos);
				}
			}
		}
	}

	public void drawIceCadDotNet(int zPos, IceCadNodeContainer parentCont, IceCadIceApp parentIceApp)
	{
		BasicArchSubWall bAS = this.getParentBasicArchSubWall();

		if (bAS != null)
		{
			BasicArchWall bAW = bAS.getParentBasicArchWall();

			if (bAW != null)
			{
				if (bAW.isADTOverride() == false)
				{
					// Only clears dirty and updates the block when a sub-wall, wall and no ADT
					// override exist; children are drawn regardless.
					if (isDirty(zPos))
						setNotDirty(zPos);

					updateIceCadBlockRefNode(parentCont, parentIceApp);
				}
			}
		}

		drawChildrenIceCadDotNet(zPos, parentCont, parentIceApp);
	}

	public Point3f getIceCadPosition()
	{
		// Matches drawCad but reads cadBlockOffset as last left by a rectangle or circle
		// calculation, without recomputing it.
		if (isArchSegment())
			return getWorldPointFromLocal(new Point3f(getGeometricCenterPointLocal().x + cadBlockOffset, getGeometricCenterPointLocal().y, getGeometricCenterPointLocal().z));
		return new Point3f(getGeometricCenterPointWorld().x, getGeometricCenterPointWorld().y, 0.0f);
	}

	protected float getIceCadRotation()
	{
		// Plain segments use the world rotation alone; others add the block rotation y.
		if (isArchSegment())
			return getRotationWorldSpace();
		return getRotationWorldSpace() + blockRotation.y;
	}

	protected Point3f getIceCadScale()
	{
		float w, h;
		// Same width and height rules as drawCad; for a plain segment this call also refreshes
		// cadBlockOffset.
		if (isArchSegment())
		{
			w = calculateRectToDraw().width;
			h = getYDimension();
		} else if (isArchDoor())
		{
			w = getXDimension() * blockScale.x;
			h = getXDimension() * blockScale.y;
		} else
		{
			w = getXDimension() * blockScale.x;
			h = getYDimension() * blockScale.y;
		}
		return new Point3f(w, h, 1.0f);
	}

	// Returns an object array of 2 objects.  The first element is an object, whose toString() method is the CAD "app" or
	// "profile" name.  The second element is an object, whose toString() method is the key to the block reference node -
	// used as a key for XDATA lookups.
	public Object[] getXDataValues()
	{
		Object[] values = new Object[2];

		values[0] = "Ice_Application";

		// The key is built from hashCode, so it identifies this object while that value stays the
		// same.
		values[1] = "Ice_ArchSegment_" + this.hashCode();

		return values;
	}

	protected String get2DCadBlockPathAndFile()
	{
		// The superclass path is used when the option names a block; otherwise a fixed folder
		// under the current path is used, with backslash separators and ".dwg".
		if ((this.getCurrentOption() != null) && (this.getCurrentOption().get2DCadBlockFileName() != null))
		{
			return super.get2DCadBlockPathAndFile();
		}
		String fullCADPath = IceFileUtilities.getCurrentPath() + "\\resources\\ProductParts\\Dirtt\\Walls\\CAD\\";
		return fullCADPath + this.get2DCadBlockFileName() + ".dwg";
	}

	protected String get2DCadBlockFileName()
	{
		String tempName = null;

		if (this.getCurrentOption() != null)
		{
			tempName = this.getCurrentOption().get2DCadBlockFileName();
		}

		// Without an option or block name the block file is "segment".
		if (tempName == null)
			return "segment";

		return tempName;
	}

	public void destroy2DAsset()
	{
		// After the superclass cleanup, the node fields are nulled so the next draw2D builds fresh
		// nodes.
		super.destroy2DAsset();
		paintableNode = null;
		debugNode = null;
		manufactureTagNode = null;
		userTagNode = null;
	}

	public void cutFromTree2D()
	{
		// Detaches nodes but keeps the references, so draw2D can re-add them when it sees no
		// parent.
		super.cutFromTree2D();

		if (paintableNode != null)
			paintableNode.removeFromParent();

		if (debugNode != null)
			debugNode.removeFromParent();

		if (manufactureTagNode != null)
			manufactureTagNode.removeFromParent();

		if (userTagNode != null)
			userTagNode.removeFromParent();
	}

	protected void calculateDimensionsCenterPoint()
	{
		// Centre at half length and half height on y 0; a 36 by 108 segment gives (18, 0, 54).
		setGeometricCenterPointLocal(new Point3f(getXDimension() * .5f, 0.0F, getZDimension() * .5f));
	}

	// Getters/Setters
	public float getWallBottomGap()
	{
		return wallBottomGap;
	}

	public void setWallBottomGap(float _wallBottomGap)
	{
		// Set in millimetres; calculateNamedPoints converts it when computing P5 and P6.
		this.wallBottomGap = _wallBottomGap;
	}


	public float getWallTopGap()
	{
		return wallTopGap;
	}

	public void setWallTopGap(float _wallTopGap)
	{
		this.wallTopGap = _wallTopGap;
	}


	// ======================================
	// Overridden Methods
	// ======================================
	public Ice2DNode getIce2DNode()
	{
		// The plan shape node, null until the first dirty draw2D.
		return paintableNode;
	}

	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> collInfoPanelCollection)
	{
		super.populateCollapsibleInfoPanel(collInfoPanelCollection);
		// Adds an "Arch Segment" panel after the superclass panels.
		CollapsibleInfoPanel cip = new CollapsibleInfoPanel("Arch Segment");
		JPanel iPanel = cip.getInfoPanel();
		populateInfoPanel(iPanel);
		collInfoPanelCollection.add(cip);
	}

	public void populateInfoPanel(JPanel iPanel)
	{
		Font font = iPanel.getFont();
		GridBagLayout gbl = new GridBagLayout();
		// Four columns, with only the last weighted, so extra width goes to the right margin;
		// labels sit in columns 1 and 2 across rows 1 to 4.
		int[] colWidths = new int[4];
		colWidths[0] = 20;
		colWidths[1] = 70;
		colWidths[2] = 70;
		colWidths[3] = 20;

		double[] colWeights = new double[4];
		colWeights[0] = 0.0;
		colWeights[1] = 0.0;
		colWeights[2] = 0.0;
		colWeights[3] = 1.0F;

		int[] rowHeights = new int[6];
		rowHeights[0] = 0;
		rowHeights[1] = 70;
		rowHeights[2] = 15;
		rowHeights[3] = 15;
		rowHeights[4] = 15;
		rowHeights[5] = 0;

		double[] rowWeights = new double[6];
		rowWeights[0] = 0.0;
		rowWeights[1] = 0.0;
		rowWeights[2] = 0.0;
		rowWeights[3] = 0.0;
		rowWeights[4] = 0.0;
		rowWeights[5] = 0.0;

		gbl.rowWeights = rowWeights;
		gbl.rowHeights = rowHeights;
		gbl.columnWeights = colWeights;
		gbl.columnWidths = colWidths;

		iPanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;

		// Row 1 holds the style image, and rows 2 to 4 hold length, height and thickness formatted
		// as units.
		ImageIcon stylePicIcon = CoreFrameFactory.getStyleImage("");
		JLabel styleImageLabel = new JLabel(stylePicIcon);
		styleImageLabel.setBackground(IceBoxConstants.FOREVER_BLUE);

		GuiUtilities.addLabelToPanelUsingGBC("Style :", iPanel, font, gbc);
		gbc.gridx = 2;
		GuiUtilities.addComponentToPanelUsingGBC(styleImageLabel, iPanel, font, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		GuiUtilities.addLabelToPanelUsingGBC("Length: ", iPanel, font, gbc);
		gbc.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()), iPanel, font, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		GuiUtilities.addLabelToPanelUsingGBC("Height: ", iPanel, font, gbc);
		gbc.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()), iPanel, font, gbc);

		gbc.gridx = 1;
		gbc.gridy = 4;
		GuiUtilities.addLabelToPanelUsingGBC("Thickness: ", iPanel, font, gbc);
		gbc.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()), iPanel, font, gbc);
	}

	public Vector getDimensionPoints()
	{

		Vector result = new Vector();

		// Plan dimension runs from P1 to P2 in world space with z flattened to 0.
		Point3f basePoint = new Point3f(getNamedPointWorld("P1"));

		basePoint.z = 0;

		Point3f startPoint = new Point3f(getNamedPointWorld("P2"));

		startPoint.z = 0;

		result.add(basePoint);
		result.add(startPoint);

		return result;
	}

	public float getDesiredSegmentLength()
	{
		FloatAttribute lengthAttribute = (FloatAttribute) getAttributeObject("ArchSegmentWidth");

		if (lengthAttribute != null)
		{
			// The width attribute's value, or 0 when the attribute is missing.
			return lengthAttribute.getCurrentValue();
		}
		return 0.0f;
	}

	public String toString()
	{
		return getAssemblyIndex() + " : " + super.toString();
	}

	public boolean contains(Ray ray)
	{
		// Hit testing uses the bounding cube only.
		return cubeContains(ray);
	}


	public void calcColumnOffset()
	{
		// Shifts the base point down in y by ArchColumnOffset without stacking repeats. With base
		// y 10 and offset 3 the y becomes 7, and the next calculate on that same point restores 10
		// and lands on 7 again. Changing the offset to 5 then gives 5, while a base point moved
		// elsewhere is taken as unshifted.
		Attribute offset = this.getAttributeObject("ArchColumnOffset");

		if (offset != null)
		{
			float columnOffset = Float.parseFloat(offset.getValueAsString());
			float baseY = this.getBasePoint().getCopyPoint().y;
			// A base point still at the last offset result is taken back to its unshifted y first.
			if (offsetBasePoint != null && offsetBasePoint.equals(this.getBasePoint3f())) baseY += appliedColumnOffset;
			// The current offset and the shifted base point are recorded for the next call.
			this.setBasePoint(this.getBasePoint().getCopyPoint().x, baseY - columnOffset, this.getBasePoint().getCopyPoint().z);
			appliedColumnOffset = columnOffset;
			offsetBasePoint = new Point3f(this.getBasePoint3f());
		}
	}

	public String getDefaultLayerName()
	{
		String layerName = null;
		BasicArchSubWall parentWall = this.getParentBasicArchSubWall();
		// A sub-wall parent supplies the layer name; otherwise the superclass layer name is used.
		if (parentWall != null)
			layerName = parentWall.getDefaultLayerName();
		else layerName = super.getLayerName();
		return layerName;
	}

	//Door functions
	private boolean isLeftHand()
	{
		Attribute at = getAttributeObject("ArchDoorConfiguration");

		if (at != null)
		{
			// Any value other than "Left Hand", ignoring case, counts as right-hand, as does a
			// missing attribute.
			return ("Left Hand".equalsIgnoreCase(at.getValueAsString()));
		}

		return false;
	}

	//for Doors only
	public boolean isFlipped()
	{
		Attribute at = getAttributeObject("Segment_Flip");

		if (at != null)
		{
			// Only "true", ignoring case, counts as flipped.
			return ("true".equalsIgnoreCase(at.getValueAsString()));
		}

		return false;

	}

	public void rotateDoorCW()
	{
		// Cycles through four states of flip and handing. From unflipped right-hand, CW goes to
		// unflipped left, flipped right, flipped left, then back. rotateDoorCCW walks the same
		// cycle in reverse.
		this.setModified(true);

		if (isLeftHand())
		{
			// From left-hand, CW toggles the flip and switches to right-hand; from right-hand it
			// only switches to left-hand.
			modifyAttributeValue("Segment_Flip", (this.isFlipped()) ? ("false") : ("true"));
			modifyAttributeValue("ArchDoorConfiguration", "Right Hand");
		} else
		{
			modifyAttributeValue("ArchDoorConfiguration", "Left Hand");
		}
	}

	public void rotateDoorCCW()
	{
		this.setModified(true);

		// From left-hand, CCW only switches to right-hand; from right-hand it toggles the flip and
		// switches to left-hand.
		if (isLeftHand())
		{
			modifyAttributeValue("ArchDoorConfiguration", "Right Hand");
		} else
		{
			modifyAttributeValue("Segment_Flip", (this.isFlipped()) ? ("false") : ("true"));
			modifyAttributeValue("ArchDoorConfiguration", "Left Hand");
		}
	}

	public boolean isDoor()
	{
		return this.isArchDoor();
	}

	/**
	 * Arch segments stay visible while unselected, without their parent
	 * having to be selected.
	 */
	protected boolean isUnSelectedVisible()
	{
		return true;
	}

	public ArchSubWallInterface getMyParentSubILine()
	{
		// Walks up the ancestors and returns the first one that is an arch sub-wall, or null.
		EntityObject tempParent = this.getParentEntity();

		while (tempParent != null)
		{
			if (tempParent instanceof ArchSubWallInterface)
			{
				return (ArchSubWallInterface) tempParent;
			} else
			{
				tempParent = tempParent.getParentEntity();
			}
		}

		return null;
	}

	public Attribute getDesiredSegmentLengthAttribute()
	{
		return getAttributeObject("ArchSegmentWidth");
	}

	public float hardCodeLength(float fLength, boolean suggestSolve)
	{
		Attribute at = getDesiredSegmentLengthAttribute();

		if (at != null)
		{
			// The length is stored as text and marked user-edited and confirmed. The same value is
			// returned even when no width attribute exists and nothing is stored.
			modifyAttributeValue(at.getKey(), fLength + "");
			getAttributeObject(at.getKey()).setEditedByUser(true);
			getAttributeObject(at.getKey()).setAlreadyConfirmed(true);
		}
		return fLength;
	}

	public boolean isUserDeletable()
	{
		// Doors, doorways and windows cannot be deleted by the user; other kinds can.
		return !(isArchDoor() || isDoorway() || isWindow());
	}

	public void deletedByUser()
	{
		// A user delete changes the segment type to "Wall" instead of removing the segment.
		modifyAttributeValue("Arch_TypeOfSegment", "Wall");
	}

	public void addToCutSolution(Vector listToCut, Vector listNotToCut, Solution solutionToAdd, boolean moveOriginal)
	{
		// A free-standing column adds its owning wall to the cut, and then itself through the
		// superclass.
		if(isFreeStandingColumn())
		{
			BasicArchWall pAW = null;
			BasicArchSubWall pABSW = this.getParentBasicArchSubWall();
		
		if(pABSW != null)
		{
			pAW = pABSW.getParentBasicArchWall();
		}
		if(pAW != null)
		{
			pAW.addToCutSolution(listToCut, listNotToCut, solutionToAdd, moveOriginal);
		}
			super.addToCutSolution(listToCut, listNotToCut, solutionToAdd, moveOriginal);
	 }
		// Any kind except a plain segment that is not a free-standing column is moved or cloned
		// into the target solution at its world base point.
		if (this.isCuttableArchSegment()  && !(this.isFreeStandingColumn()))
		{
			Point3f worldPoint = this.getBasePointWorldSpace();
			BasicArchSegment currentArchSeg = null;

			if (moveOriginal)
			{
				ILineInterface parentILine = this.getMyParentILine();
				// Moving cuts the segment from the tree and marks its old parent line modified so
				// it re-solves.
				cutFromTree();
				currentArchSeg = this;
				if (parentILine != null)
					parentILine.setModified(true);
			} else
			{
				currentArchSeg = (BasicArchSegment) this.clone();
			}

			// The world base point is applied before adding, since the segment now sits directly
			// under the new solution.
			currentArchSeg.setBasePoint(worldPoint);
			solutionToAdd.addEntity(currentArchSeg, false);

			// Children travel with the segment, so they are taken out of the cut list to avoid
			// cutting them twice.
			for (Iterator newChildIter = this.getChildren(); newChildIter.hasNext(); )
			{
				EntityObject tempEntObj = (EntityObject) newChildIter.next();

				if (listToCut.contains(tempEntObj))
				{
					listToCut.remove(tempEntObj);
				}
			}
		}
	}

	public void handle2DDragStart()
	{
		// Only plain segments start the superclass drag.
		if (!isCuttableArchSegment())
		{
			super.handle2DDragStart();
		}
	}

	private boolean isCuttableArchSegment()
	{
		return !this.isArchSegment();
	}

	public boolean contributeGeomCenter()
	{
		// Only a segment placed directly under a solution counts toward the geometric centre.
		if (getParentEntity() instanceof Solution)
		{
			return true;
		}
		return false;
	}

	public boolean isFreeStandingColumn()
	{
		return freeStandingColumn;
	}

	public void setFreeStandingColumn(boolean freeStandingColumn)
	{
		this.freeStandingColumn = freeStandingColumn;
	}
	
	public void applyChangesForAttribute(String keyField, String valueField)
	{
		// The attribute is created or replaced, marked as not inheriting, user-edited and
		// confirmed, and the edited flag is pushed through the tree.
		createNewAttribute(keyField, valueField);
		getAttributeObject(keyField).setLikeToInherit(false);
		getAttributeObject(keyField).setEditedByUser(true);
        getAttributeObject(keyField).setAlreadyConfirmed(true);
        traverseSetEditedByUser(true);
        
        // A free-standing column re-reads its dimensions so its own wall length follows the new
        // value.
        if(isFreeStandingColumn())
        {
        	setLocalVariables();
        }
	}
}
