/*
 * Represents one elevation, a flat side-on view of its detail parent, and draws it in three
 * outputs: the 2D canvas, the ICad tree and the .NET CAD container. Each output rebuilds its
 * cached nodes only when isDirty reports the matching draw index, then clears that flag. solve
 * marks the entity dirty after a modification, and the destroy methods release the cached nodes.
 * The side field mirrors side B drawings along X, and elevationCount supplies the marker letters.
 * markerOffset moves the plan marker away from the parent's centre. A reference elevation keeps
 * the other elevations in its sortedList positioned and selected together with itself.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NamedDataUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.elevations.IceElevationDetailAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DExternalContextPaintable;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadSolidNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.warnings.WarningReason4006;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSolidNode;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.CadElevationPerimeterLines;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.CadElevationPlanLabelInfo;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.ElevationMarkerCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.ElevationTagListener;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.utilities.GenericFinishScheduleLegend;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * The detail parent is resolved by getParentForDetail: the tree parent when it is
 * ElevationPaintable, otherwise the safe-harbor parent if one is set. Most drawing, sizing and
 * dimension methods delegate to that parent, or to its IceElevationDetailAspect when it has one.
 */
public class ElevationEntity extends DetailEntity implements Measureable {

	public static int UNIQUE_ELEVATION_COUNT = 0;

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(ElevationEntity.class);
	
	public static boolean USE_NEW_ELEVATION_SYSTEM = false;
	
	public static Integer DRAW_CLUSTER = -1;
	
	/**
	 * Node that the parent draws its elevation content into. While it is non-null, draw2D does not
	 * rebuild the elevation body.
	 */
	protected Ice2DElevationNode elevationNode;
	
	/**
	 * Side label node ("Side A" or "Side B"). It stays null when elevation labels are hidden or
	 * drawMarker is false.
	 */
	private Ice2DTextNode textNode;
	
	/**
	 * Marker letter text nodes, one for each createElevationMarker call. refreshTextNodes and
	 * destroy2DElevation remove them from their parents and clear the list.
	 */
	protected List<Ice2DTextNode> markerTextNodeList = new ArrayList<Ice2DTextNode>();
	
	protected Ice2DTextNode markerLabelNode;
	
	/**
	 * Plan marker symbol nodes, built alongside markerTextNodeList when the current option has a
	 * GVT object.
	 */
	protected List<Ice2DGVTPlanNode> markerGVTPlanNodeList = new ArrayList<Ice2DGVTPlanNode>();
	
	protected IceGVTObject markerGVTObject;
	
	protected Ice2DSelectionLabelNode selectionLabelNode;
	
	private String markerLabel;
	
	/**
	 * Kept in step with side by setSideLabel. It is drawn in 2D and CAD and used in tool tips.
	 */
	protected String sideLabel = "Side A";
	
	protected Font font = new Font("Tahoma", Font.PLAIN, 3);	
	
	/**
	 * Scratch matrices that createElevationMarker resets to identity and rebuilds on each call.
	 * They hold the symbol's rotation, translation and local offset.
	 */
	protected Matrix4f rotationMatrix = new Matrix4f();
	
	protected Matrix4f translateMatrix = new Matrix4f();
	
	protected Matrix4f svgTransMatrix = new Matrix4f();
	
	public static final int STYLE_EDITOR_AND_BUTTONS = -1;
	
	/**
	 * Side values. Index 0 and index 1 also match the buttons of the askForSide dialog.
	 */
	public static final int SIDE_A_MAIN_2D_VIEW = 0;
	
	public static final int SIDE_B_MAIN_2D_VIEW = 1;
	
	/**
	 * Bit index in the BitSet built by createElevationDimensionBitSet. It is set from the
	 * InstallDrawingDimensions attribute.
	 */
	public static final int elevMarkSize = 16;
	
	//  Bit indexes of the elevation dimension flags
	public static final int INSTALL_DIMENSIONS = 0;

	public static final int SHOW_CEILING_CONDITION_BIT = 1;
	
	/**
	 * -2 means no side has been chosen yet. askForSide asks only in that state, and
	 * setSideAttribute leaves the attribute untouched for it.
	 */
	private int side = -2;
	
	/**
	 * Per-elevation number taken from the Render2D counter. calcMarkerText turns it into marker
	 * text with MathUtilities.radix26, and it is written to XML.
	 */
	protected Integer elevationCount;
	
	/**
	 * Entities selected inside this elevation. It is filled by the addToSelectedEntities overloads
	 * and emptied by clearSelectedEntities.
	 */
	private Vector<Selectable> selectedEntities = new Vector<Selectable>();

	private boolean deSelecting = false;
	
	/**
	 * When false, the 2D side label and marker label are skipped.
	 */
	protected boolean drawMarker = true;

	/**
	 * ICad tree block holding this elevation's content. drawCad creates it together with the
	 * inherited blockRefNode, and destroyCad discards both.
	 */
	protected ICadBlockNode blockNode = null;

	protected ICadLineNode startLineNode = null;

	protected ICadLineNode bottomLineNode = null;

	protected ICadLineNode endLineNode = null;

	protected ICadLineNode topLineNode = null;

	/**
	 * ICad block for the plan marker, placed on a tag layer chosen from markerOffset.
	 */
	protected ICadBlockNode elevationMarkerBlockNode = null;

	protected ICadBlockRefNode elevationMarkerRefNode = null;

	protected ICadTextNode elevationSideMarker = null;

	protected ICadTextNode elevationMarkerText = null;

	protected ICadTextNode planMarkerText = null;

	protected ICadSolidNode planMarkerShape = null;
	
	/**
	 * .NET composite block for the elevation body. drawIceCadDotNet clears it and refills it on
	 * every dirty draw.
	 */
	private IceCadCompositeBlock iceCadElevationBlock = null;

	private IceCadBlockRefNode iceCadElevationBlockRef = null;

	private IceCadCompositeBlock iceCadNameBlock = null;

	private IceCadBlockRefNode iceCadNameBlockRef = null;

	private IceCadCompositeBlock iceCadLabelBlock = null;

	private IceCadBlockRefNode iceCadLabelBlockRef = null;

	private IceCadCompositeBlock iceCadMarkerBlock = null;

	private IceCadBlockRefNode iceCadMarkerBlockRef = null;

	/**
	 * Listener on the .NET marker reference. It is created with the reference and updated whenever
	 * the reference is moved.
	 */
	private ElevationMarkerCadListener markerListener = null;

	/**
	 * Extra .NET nodes registered through addCadNode. They are destroyed and forgotten at the
	 * start of each .NET draw and in both destroy paths.
	 */
	private final List<IceCadEntity> additionalCadNodes = new ArrayList<IceCadEntity>();

	/**
	 * Snap lines farther than this distance from the moving point are ignored by calculateSnap.
	 */
	private static float SNAP_POINT_THRESHOLD = 100;

	/**
	 * Working values for calculateSnap. Each call resets them before scanning the solution.
	 */
	private float distanceFromSnapPoint = Float.MAX_VALUE;

	private float bestDistance = Float.MAX_VALUE;

	private Point3f bestPointToSnapTo;

	private Point3f movingPoint;

	/**
	 * Marks the head of a reference group. The head repositions every elevation in sortedList
	 * during validateReferences and owns the markers and tags for the group.
	 */
	private boolean isReference;

	private List<ElevationEntity> sortedList;

	/**
	 * Set only by setBasePoint while this entity is selected. validateReferencedElevations uses it
	 * as the anchor for the group.
	 */
	private Point3f insertionPoint;

	/**
	 * Group head. It is null for a standalone elevation and equals this for the head itself.
	 * Markers and tags are drawn only when it is null or isReference is true.
	 */
	private ElevationEntity referenceEntity;

	/**
	 * Tag nodes from the previous ICad draw, keyed by owning entity. Nodes that are reused are
	 * removed from it, and any left over are deleted at the end of drawCad.
	 */
	private Map<Object, ICadTreeNode> oldTagNodes;

	/**
	 * Tag nodes adopted during the current ICad draw. drawCad must set it to a fresh map before
	 * addMoveableTagNode runs, because that method puts into it without a null check.
	 */
	private Map<Object, ICadTreeNode> newTagNodes;

	/**
	 * Offset of the plan marker from the detail parent's geometric centre, in the parent's local
	 * space. It is persisted in XML, edited through the ElevationMarkerOffsetX/Y editor fields and
	 * moved by updateMarkerOffset.
	 */
	protected Point3fWithUndo markerOffset = new Point3fWithUndo();

	private Ice2DMultipleTextNode warningDetailsNode2D;

	private ICadMTextNode warningDetailsNode;

	/**
	 * Distance, in either direction along Y, returned by getPortalYOffset for a side that has been
	 * set.
	 */
	private static float PORTAL_OFFSET = 5;

	/**
	 * Private ICad block the parent draws into only to collect entities for elevation comparison.
	 * compareBlockDirty forces a redraw after setDirty.
	 */
	private ICadBlockNode elevCompareBlockNode;

	private boolean compareBlockDirty = true;

	/**
	 * Uses the type's default option. drawMarker is assigned after initialize, which does not read
	 * it.
	 */
	public ElevationEntity(String id, TypeObject tType, IceEntity safeHarborParentEntity, boolean drawMarker) {
		super(id, tType, tType.getDefaultOption(), safeHarborParentEntity);
		initialize();
		this.drawMarker = drawMarker;
	}

	public ElevationEntity(String id, TypeObject tType, OptionObject oType) {
		super(id, tType, oType);
		initialize();
	}

	/**
	 * Takes the current global Render2D count without incrementing it. updateMarkerText is what
	 * advances the counter. setChildrenPainted(false) only hides nodes that already exist.
	 */
	protected void initialize() {
		setupNamedPoints();
		setChildrenPainted(false);

		elevationCount = Render2D.elevationCount;
	}

	/**
	 * Goes through setSide so the clone's side label and side attribute are rebuilt, not only the
	 * field.
	 */
	public ElevationEntity buildClone(ElevationEntity elevationEntity) {
		super.buildClone(elevationEntity);
		elevationEntity.setSide(getSide());
		elevationEntity.drawMarker = drawMarker;
		elevationEntity.elevationCount = elevationCount;
		return elevationEntity;
	}

	public Object clone() {
		return buildClone(new ElevationEntity(getId(), currentType, currentOption));
	}

	/**
	 * override this to do custom 3d
	 */
	public void draw3D(Group group, int draw) {

	}

	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * Does nothing when drawn into a proxy container. A hidden elevation tears down its 2D nodes
	 * but still draws its plan markers. A dirty one removes its old nodes and rebuilds the label,
	 * body, SKU text, warning text and dimensions before clearing the dirty flag. When a
	 * WarningReason4006 is attached, the parent body and the dimensions are skipped and the
	 * warning text is shown instead.
	 */
	public void draw2D(int draw, Ice2DContainer ice2DContainer, SolutionSetting solutionSetting) {
		if(ice2DContainer instanceof Ice2DEntityProxyNode) {// getting proxied
			return;
		}

		calculate();
		super.drawChildren2D(draw, ice2DContainer, solutionSetting);

		if (isHidden()) {
			destroy2D();
			draw2DMarkerFromReferenceEntities(ice2DContainer);
		} else if(isDirty(draw)) {
			destroy2DElevation();

			WarningReason4006 warningByClass = getWarningByClass(WarningReason4006.class);
			// destroy2DElevation has just cleared elevationNode, so normally this branch rebuilds
			// the whole body on each dirty draw.
			if (elevationNode == null) {
				IceEntity parentForDetail = getParentForDetail();
				//refresh text for any options changes
				refreshTextNodes(draw, ice2DContainer, solutionSetting);
				// Side B multiplies the world matrix by an X scale of -1. Content drawn at local x
				// = 10 then lands at x = -10, so side B extends to the left of the base point.
				detailPaintMatrix = new Matrix4f(getEntWorldSpaceMatrix());
				if (getSide() == SIDE_B_MAIN_2D_VIEW) {
					Transform3D transform3D = new Transform3D();
					transform3D.setScale(new Vector3d(-1.0, 1, 1));
					Matrix4f mirrorMatrix = new Matrix4f();
					transform3D.get(mirrorMatrix);
					detailPaintMatrix.mul(mirrorMatrix);
				}

				elevationNode = new Ice2DElevationNode("Elevations", this, detailPaintMatrix, getElevationAdjustmentMatrixes());
				ice2DContainer.add(elevationNode);
				ice2DContainer.add(textNode);

				elevationNode.setSide(getSide());
				//if side button is clicked, need to update main entity at the same time
				ice2DContainer.setSide(getSide());
				// The parent draws into elevationNode only when a detail parent exists and no
				// warning blocks it. The node and label are added to the container either way.
				if (parentForDetail != null && warningByClass == null) {
					startDrawingElevation(draw, solutionSetting);
				}
				
				// SKU text appears only in the main solution, when the parent shows SKUs, the
				// setting allows it and the solution contains at least one
				// GenericFinishScheduleLegend.
				if(getSolution() != null && getSolution().isMainSolution) {
					if (parentForDetail instanceof TransformableEntity) {
						if (((TransformableEntity) parentForDetail).showSKU() && solutionSetting.isShowSKUText() && getSolution().getChildrenByClass(GenericFinishScheduleLegend.class, true).size() > 0) {
							paintSKU(ice2DContainer);
						}
					}
				}				
			}

			if (warningByClass != null) {
				String msg = warningByClass.getReason();
				// The warning text sits at local (-7, 75). On side B x becomes -(width + 7) to
				// follow the mirroring, so a width of 120 gives x = -127.
				Point3f notificationLoc = new Point3f(-7, 75, 0);
				if(getSide() == SIDE_B_MAIN_2D_VIEW) {
					notificationLoc.x = -(getXDimension() + 7.0f);
				}
				
				int notificationFontSize = 10;
				// The warning node is reused between draws. It is re-added only if the container
				// lost it, and it is removed as soon as the warning disappears.
				if (warningDetailsNode2D == null) {
					warningDetailsNode2D = new Ice2DMultipleTextNode("Notifications", this, getEntWorldSpaceMatrix(), msg);
					ice2DContainer.add(warningDetailsNode2D);
				} else {
					warningDetailsNode2D.setText(msg);
					warningDetailsNode2D.setMatrix(getEntWorldSpaceMatrix());
					if(!ice2DContainer.containsNode(warningDetailsNode2D)){
						ice2DContainer.add(warningDetailsNode2D);
					}
				}
				warningDetailsNode2D.setInsertPoint(notificationLoc);
				warningDetailsNode2D.setFont(new Font("Tahoma", Font.PLAIN, notificationFontSize));
				warningDetailsNode2D.setAlignment(13); 
			} else if (warningDetailsNode2D != null) {
				warningDetailsNode2D.removeFromParent();
				warningDetailsNode2D = null;
			}
			
			if(warningByClass == null) {
				drawDimensions(draw, ice2DContainer, solutionSetting);
			} else {
				destroyDimensions2D();
			}
			

			drawNamedPointsDebug(ice2DContainer);

			setNotDirty(draw);
		}
	}

	/**
	 * Builds base × rotZ(rotation offset), so the dimension's own rotation is applied in the
	 * entity's frame before the base transform. An offset of π turns a dimension to run along the
	 * top edge.
	 */
	public Matrix4f getDimensionDrawMatrix(Matrix4f baseMatrix, IceDimensionInterface dim) {
		Matrix4f rotationOffset = new Matrix4f();
		rotationOffset.setIdentity();
		rotationOffset.rotZ(dim.getRotationOffset());

		Matrix4f dimMatrix = new Matrix4f();
		dimMatrix.setIdentity();
		dimMatrix.mul(baseMatrix);
		dimMatrix.mul(rotationOffset);
		return dimMatrix;
	}

	/**
	 * Draws one marker for each referenced parent that is a TransformableEntity. By default that
	 * is just the detail parent.
	 */
	protected void draw2DMarkerFromReferenceEntities(Ice2DContainer ice2DContainer) {
		List<IceEntity> refParents = getReferencedParents();
		for (IceEntity iceEntity : refParents) {
			if(iceEntity instanceof TransformableEntity) {
				createElevationMarker(ice2DContainer, (TransformableEntity)iceEntity);
			}
		}
	}

	/**
	 * The IceElevationDetailAspect, when present, takes precedence over the EntityObject
	 * draw2DElevation path. The caller must ensure the detail parent is non-null.
	 */
	public void startDrawingElevation(int draw, SolutionSetting solutionSetting) {
		IceEntity parentForDetail = getParentForDetail();
		IceElevationDetailAspect elevDetailAspect = parentForDetail.findAspect(IceElevationDetailAspect.class);
		if(elevDetailAspect != null) {
			elevDetailAspect.drawElevation2D(draw, elevationNode, true, solutionSetting);
		} else if(parentForDetail instanceof EntityObject) {
			((EntityObject) parentForDetail).draw2DElevation(draw, elevationNode, true, solutionSetting);
		}
	}

	@Override
	public boolean isElevationEntity() {
		return true;
	}

	@Override
	protected void moveSKUText(Matrix4f matrix) {
		// Width is length × (length × font multiplier) / 2. For a 4-character SKU with multiplier
		// 0.5 that is 4 × 2 / 2 = 4, so the text starts 4 units left of centre and one transform
		// depth below it.
		Point3f point = getGeometricCenterPointLocal();

		if(point != null) {
			float width = getSKUText().length() * ((float)getSKUText().length() * getFontMultiplier()) / 2;// center the text
			float x = point.x - width;
			float y  = point.y - getTransformDepth();
			Point3f pointWorld = new Point3f(x,y,0);

			Matrix4f transMatrix = new Matrix4f();
			transMatrix.setIdentity();
			transMatrix.setTranslation(new Vector3f(pointWorld));

			matrix.mul(transMatrix);
		}
	}

	private void drawSelectionLabel(Ice2DContainer ice2DContainer) {
		Matrix4f selectionLabelMatrix = new Matrix4f();
		selectionLabelMatrix.setIdentity();
		selectionLabelMatrix.mul(getEntWorldSpaceMatrix());

		Matrix4f offsetMatrix = new Matrix4f();
		offsetMatrix.setIdentity();
		float sideOffset = 0;
		if(ice2DContainer.getSide() == SIDE_B_MAIN_2D_VIEW) {
			sideOffset = -getWidth();
		}
		offsetMatrix.setTranslation(new Vector3f(sideOffset,-(getBasePointWorldSpace().z + 6),0));
		selectionLabelMatrix.mul(offsetMatrix);

		selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, selectionLabelMatrix, null);

		ice2DContainer.add(selectionLabelNode);
		selectionLabelNode.setVisible(isSelected());

		selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
		selectionLabelNode.setSelectionColor(Color.black);		
	}

	@Override
	public void drawSelectionCubeNode(Ice2DContainer ice2DContainer, String selectionType) {
		selectionCubeNode = new Ice2DCubeNode("Elevation Selection", this, getEntWorldSpaceMatrix());

		ice2DContainer.add(selectionCubeNode);
		selectionCubeNode.setMakeVisibleIfEntitySelected(true);

		selectionCubeNode.setPseudoMoveable(true);
	}

	/**
	 * The second value embeds the identity hash, so each elevation instance gets its own tag
	 * string.
	 */
	public Object[] getXDataValues() {
		Object[] xDataValues = new Object[2];
		xDataValues[0] = "Ice_Application";
		xDataValues[1] = "Ice_Elevation_" + hashCode();
		return xDataValues;
	}

	/**
	 * Removes every label and marker node before rebuilding, so repeated dirty draws do not stack
	 * duplicates. The side label is placed elevationLabelFontSize above the top edge, at x =
	 * -width on side B because of the mirrored matrix.
	 */
	private void refreshTextNodes(int draw, Ice2DContainer ice2DContainer, SolutionSetting solutionSetting) {
		if(textNode != null) {
			textNode.removeFromParent();
			textNode = null;
		}
		if(markerLabelNode != null) {
			markerLabelNode.removeFromParent();
			markerLabelNode = null;
		}
		if(!markerTextNodeList.isEmpty()) {
			for (Ice2DTextNode iceTextNode : markerTextNodeList) {
				iceTextNode.removeFromParent();
				iceTextNode = null;
			}
			markerTextNodeList.clear();
		}
		if(!markerGVTPlanNodeList.isEmpty()) {
			for (Ice2DGVTPlanNode gvtNode : markerGVTPlanNodeList) {
				gvtNode.removeFromParent();
				gvtNode = null;
			}
			markerGVTPlanNodeList.clear();
		}
		
		// Requires a solution. A detached elevation would fail here.
		float elevationLabelFontSize = getSolution().getElevationLabelFontSize();

		if(solutionSetting.isShownElevationLabel() && drawMarker) {// draw elevation label
			if(getSide() == SIDE_B_MAIN_2D_VIEW) {
				sideLabel = "Side B";
				textNode = new Ice2DTextNode("Elevations", this, getEntWorldSpaceMatrix(), sideLabel, Color.blue, new Point3f(-getXDimension(),getYDimension() + elevationLabelFontSize,0), 2);
			} else {
				textNode = new Ice2DTextNode("Elevations", this, getEntWorldSpaceMatrix(), sideLabel, Color.blue, new Point3f(0,getYDimension() + elevationLabelFontSize,0), 2);
			}
			textNode.setFont(IceBoxConstants.RENDER2D_ELEVATION_FONT.deriveFont(elevationLabelFontSize));
			ice2DContainer.add(textNode);
		}

		addElevationLabel2D(ice2DContainer, solutionSetting, elevationLabelFontSize);
	}

	/**
	 * Draws plan markers and the "Elevation …" label only for a standalone elevation or a group
	 * head, so members of a group do not repeat them. The label sits 1.6 font sizes below the
	 * base: with size 6, y = -9.6.
	 */
	protected void addElevationLabel2D(Ice2DContainer ice2DContainer, SolutionSetting solutionSetting, float elevationLabelFontSize) {
		if(solutionSetting.isShownElevationMarker()
				&& drawMarker && (referenceEntity == null || (referenceEntity != null && isReference()) )
				) {// draw elevation marker text
			//needed when the side changes and markers have to update
			draw2DMarkerFromReferenceEntities(ice2DContainer);
			
			markerLabel = getMarkerLabelText();

			if(getSide() == SIDE_B_MAIN_2D_VIEW ) {
				markerLabelNode = new Ice2DTextNode("Elevations", this, getEntWorldSpaceMatrix(), markerLabel, Color.black, new Point3f(-getXDimension(), -(elevationLabelFontSize * 1.6f),0),
						0, (int)elevationLabelFontSize);
			} else {
				markerLabelNode = new Ice2DTextNode("Elevations", this, getEntWorldSpaceMatrix(), markerLabel, Color.black, new Point3f(0, -(elevationLabelFontSize * 1.6f),0),
														0, (int)elevationLabelFontSize);
			}

			markerLabelNode.setSelectable(false);
			ice2DContainer.add(markerLabelNode);
		}
	}

	protected String getMarkerLabelText() {
		return "Elevation " + calcMarkerText();
	}

	public void draw2DElevation(int paintIndex, Ice2DContainer ice2DContainer, boolean isMSCFG, SolutionSetting solutionSetting){}

	/**
	 * Removes every 2D node this class owns, the SKU text and the 2D dimensions. Each field is
	 * nulled so later draws know to rebuild.
	 */
	public void destroy2DElevation() {
		super.destroy2DElevation();		
		if(elevationNode != null) {
			elevationNode.removeFromParent();
			elevationNode = null;
		}
		if(textNode != null) {
			textNode.removeFromParent();
			textNode = null;
		}
		if(!markerTextNodeList.isEmpty()) {
			for (Ice2DTextNode iceTextNode : markerTextNodeList) {
				iceTextNode.removeFromParent();
				iceTextNode = null;
			}
			markerTextNodeList.clear();
		}
		if(markerLabelNode != null) {
			markerLabelNode.removeFromParent();
			markerLabelNode = null;
		}
		if(!markerGVTPlanNodeList.isEmpty()) {
			for (Ice2DGVTPlanNode gvtNode : markerGVTPlanNodeList) {
				gvtNode.removeFromParent();
				gvtNode = null;
			}
			markerGVTPlanNodeList.clear();
		}
		
		if(selectionLabelNode != null) {
			selectionLabelNode.removeFromParent();
			selectionLabelNode = null;
		}
		if(warningDetailsNode2D != null) {
			warningDetailsNode2D.removeFromParent();
			warningDetailsNode2D = null;
		}
		removeSKUText();
		destroyDimensions2D();

	}

	/**
	 * A modified elevation whose parent is not yet valid is skipped entirely. Otherwise the
	 * modified state is captured on entry, the superclass solves, the references are validated,
	 * and on a modification the flag is cleared, dimensions are refreshed and all outputs are
	 * marked dirty.
	 */
	public void solve() {
		if (isModified() && !validateParent()) {
			return; //Cant be part of a solution yet
		}

		validateFatAngusAttribute();

		boolean isModifed = isModified();

		super.solve();

		validateReferences();

		if (isModifed) {
			setModified(false);
			updateDimensions();
			setDirty();
		}
	}

	/**
	 * First lets the parent's detail aspect check its own references. Then a group head
	 * repositions its members.
	 */
	public void validateReferences() {
		IceEntity parentForDetail = getParentForDetail();
		if (parentForDetail != null) {
			IceElevationDetailAspect elevDetailAspect = parentForDetail.findAspect(IceElevationDetailAspect.class);
			if (elevDetailAspect != null) {
				elevDetailAspect.validateReferences();
			}
		}

		if (isReference) {
			//list is already sorted for relative positions, make sure all elevation markers are properly positioned
			validateReferencedElevations();
		}
	}

	// Reposition the referenced elevations relative to this one.
	private void validateReferencedElevations() {
		// Moves each elevation in sortedList that shares this parent entity and draws as a single
		// elevation, keeping the members' wall offsets relative to the head's insertion point. X
		// follows the wall's X shift, and Y follows the wall's Z shift. Example: head wall
		// reference x = 100, member wall x = 160, insertion x = 500, giving a new x of 560.
		// insertionPoint and sortedList must both be set before this runs.
		Point3f insertionPoint = getInsertionPoint();
		Point3f newBase = new Point3f(insertionPoint);
		TransformableEntity parentEntity = getParent(TransformableEntity.class);
		Point3f refLocationRelativeToReferenceEntity = parentEntity.getBasePointWorldSpace();
		refLocationRelativeToReferenceEntity.x -= getParent(TransformableEntity.class).getXDimension() / 2.0f;
		ElevationEntity elevation = null;
		for (int i = 0; i < sortedList.size(); i++) {
			elevation = sortedList.get(i);
			TransformableEntity parent = elevation.getParent(TransformableEntity.class);
			if (getParentEntity().equals(parent) && parent.shouldDrawSingleElevation()) {
				Point3f wallLocationRelativeToMarkerEntity = parent.getBasePointWorldSpace();
				wallLocationRelativeToMarkerEntity.x -= elevation.getParent(TransformableEntity.class).getXDimension() / 2.0f;

				// New x position
				newBase.x = wallLocationRelativeToMarkerEntity.x - insertionPoint.x == 0 ? insertionPoint.x : (wallLocationRelativeToMarkerEntity.x > refLocationRelativeToReferenceEntity.x ? insertionPoint.x + (wallLocationRelativeToMarkerEntity.x - refLocationRelativeToReferenceEntity.x) : (insertionPoint.x - (refLocationRelativeToReferenceEntity.x - wallLocationRelativeToMarkerEntity.x)));
				// New y position
				newBase.y = wallLocationRelativeToMarkerEntity.z - insertionPoint.z == 0 ? insertionPoint.y : (wallLocationRelativeToMarkerEntity.z > refLocationRelativeToReferenceEntity.z ? insertionPoint.y + (wallLocationRelativeToMarkerEntity.z - refLocationRelativeToReferenceEntity.z) : (insertionPoint.y - (refLocationRelativeToReferenceEntity.z - wallLocationRelativeToMarkerEntity.z)));

				// Members other than the head are marked modified so their next solve redraws them
				// at the new position.
				elevation.setBasePoint(newBase.x, newBase.y, newBase.z);

				if (!elevation.isReference()) {
					elevation.setModified(true);
				}
			}
		}
	}

	@Override
	public void setBasePoint(float x, float y, float z) {
		if(isSelected()) {
			setInsertionPoint(new Point3f(x, y, z));
		}

		super.setBasePoint(x, y, z);
	}

	@Override
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);

		if (referenceEntity != null) {
			if (!this.equals(referenceEntity)) {
				referenceEntity.setSelected(selected, solution);
			} else {
				for (int i = 0; i < sortedList.size(); i++) {
					ElevationEntity element = sortedList.get(i);
					if (element.isSelected() != selected) {
						element.setSelected(selected, solution);
					}
				}
			}
		}
	}

	/**
	 * Keeps the DWL_DrawAngusInCadElevation attribute only while the detail parent has a "fat
	 * angus" extrusion. A new attribute copies the extrusion's value when it has one, otherwise
	 * "true". When no such extrusion exists the attribute is removed.
	 */
	private void validateFatAngusAttribute() {
		Attribute fatAngusAttribute = getAttributeObject("DWL_DrawAngusInCadElevation");
		IceEntity parentForDetail = getParentForDetail();
		boolean hasFatAngus = false;
		if (parentForDetail != null && parentForDetail instanceof TransformableEntity) {
			GenericFrameSideExtrusion firstFatAngusExtrusion = ((TransformableEntity) parentForDetail).getFirstFatAngusExtrusion();
			if (firstFatAngusExtrusion != null) {
				hasFatAngus = true;
				if (fatAngusAttribute == null) {
					String pullFromWall = "true";//Default to true
					if (firstFatAngusExtrusion.containsAttributeKey("DWL_DrawAngusInCadElevation")) {
						pullFromWall = firstFatAngusExtrusion.getAttributeValueAsString("DWL_DrawAngusInCadElevation");
					}
					createNewAttribute("DWL_DrawAngusInCadElevation", pullFromWall);
				}

			}
		}
		if (!hasFatAngus && fatAngusAttribute != null) {
			removeAttribute("DWL_DrawAngusInCadElevation");
		}

	}

	protected String getDetailDescription() {
		return "Elevation " + calcMarkerText() + "'";
	}

	/**
	 * Elevations may hang under any ElevationPaintable or an ElevationClusterGroup.
	 */
	protected boolean isAValidParent(IceEntity parent) {
		return parent instanceof ElevationPaintable || parent instanceof ElevationClusterGroup;
	}

	@Override
	public void calculateBoundingCube() {
		Point3f gc = getGeometricCenterPointLocal();
		if(gc == null) {
			gc = new Point3f();
		}

		// The parent lookup is bracketed by the concurrent ancestor access request and release.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		TransformableEntity parentEntity = getParent(TransformableEntity.class);
		SolveAspectUtilities.releaseAncestorAccess();
		
		if(parentEntity != null && parentEntity.shouldUseCustomGeometricCenterPointForElevation()) {
			gc.x += parentEntity.getGeometricCenterXOffsetForElevation(getSide());
		}

		boundingCube.setLower(gc.x - getXDimension() * .5f, gc.y - getYDimension() * .5f, gc.z - getZDimension() * .5f);
		boundingCube.setUpper(gc.x + getXDimension() * .5f, gc.y + getYDimension() * .5f, gc.z + getZDimension() * .5f);
		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			boundingCube.setLower(gc.x - getXDimension() * .5f - getXDimension(), gc.y - getYDimension() * .5f, gc.z - getZDimension() * .5f);
			boundingCube.setUpper(gc.x + getXDimension() * .5f - getXDimension(), gc.y + getYDimension() * .5f, gc.z + getZDimension() * .5f);
		}
	}

	/**
	 * Registers placeholder points that calculateNamedPoints fills in. The Sn* points are the four
	 * corners used by getDimensionPoints.
	 */
	public void setupNamedPoints() {
		addNamedPoint("DIM1", new Point3f());
		addNamedPoint("DIM2", new Point3f());
		addNamedPoint("DIM3", new Point3f());

		//snapshot points
		addNamedPoint("SnTL", new Point3f());
		addNamedPoint("SnTR", new Point3f());
		addNamedPoint("SnBL", new Point3f());
		addNamedPoint("SnBR", new Point3f());
	}

	@Override
	public void calculateNamedPoints() {
		super.calculateNamedPoints();
		getNamedPointLocal("DIM2").set(0, this.getHeight(), 0);
		getNamedPointLocal("DIM3").set(40, this.getHeight() / 2, 0);

		getNamedPointLocal("SnTL").set(0, this.getHeight(), 0);
		getNamedPointLocal("SnTR").set(this.getWidth(), this.getHeight(), 0);
		getNamedPointLocal("SnBL").set(0, 0, 0);
		getNamedPointLocal("SnBR").set(this.getWidth(), 0, 0);
	}

	/**
	 * Sizes come from the parent's IceSizeProvisoryAspect. For a TransformableEntity the height is
	 * elevation height plus elevation offset, so 96 + 4 = 100. The parent's Y dimension becomes
	 * this Z depth. Without the aspect, the sizes are left unchanged.
	 */
	protected void calculateDimensions() {
		IceEntity parentForDetail = getParentForDetail();
		if (parentForDetail != null) {
			IceSizeProvisoryAspect sizeProvisoryAspect = parentForDetail.findAspect(IceSizeProvisoryAspect.class);
			if (sizeProvisoryAspect != null) {
				setXDimension(sizeProvisoryAspect.getXDimension());

				if(parentForDetail instanceof TransformableEntity) {
					setYDimension(((TransformableEntity)parentForDetail).getElevationHeight() + ((TransformableEntity)parentForDetail).getElevationOffset());
				} else {
					setYDimension(sizeProvisoryAspect.getHeight());
				}

				setZDimension(sizeProvisoryAspect.getYDimension());
			}
		}
	}

	/**
	 * The geometric centre is the middle of the box: (width/2, height/2, depth/2).
	 */
	public void calculateGeometricCenter() {
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, getYDimension() / 2, getZDimension() / 2));
	}

	public void destroy(BitSet draw) {
		super.destroy(draw);
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return this.elevationNode;
	}

	// returns nodes that need to be put into dialogs when they are open
	public ArrayList<Ice2DExternalContextPaintable> get2DNodesForExternalContext() {
		ArrayList<Ice2DExternalContextPaintable> dialogNodes = new ArrayList<Ice2DExternalContextPaintable>();
		dialogNodes.add(elevationNode);
		dialogNodes.add(markerLabelNode);
		for (Ice2DTextNode iceTextNode : markerTextNodeList) {
			dialogNodes.add(iceTextNode);
		}
		return dialogNodes;
	}
	
	/**
	 * Writes the side, the elevation number and the marker offset alongside the superclass fields.
	 */
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(writer, fileWriter);
		writer.writeTextElement("side", getSide() + "");

		writer.writeTextElement("elevationCount", elevationCount + "");
		
		writer.writeTextElement("markerOffset", markerOffset.getCopyPoint() + "");
	}

	@Override
	protected void setFieldInfoFromXMLGeneralInternal(Node node, IceEntity safeHarborParentEntity, PersistentFileManager.FileReader fileReader) {
		super.setFieldInfoFromXMLGeneralInternal(node, safeHarborParentEntity, fileReader);
		setSide(getIntValueFromXML("side", node, SIDE_A_MAIN_2D_VIEW));
		setSafeHarborParentEntity(safeHarborParentEntity);

		// keep increasing the elevation count
		elevationCount = getIntValueFromXML("elevationCount", node, 0);
		if(elevationCount > Render2D.elevationCount) {
			Render2D.elevationCount = elevationCount;
		}

		Point3f markerOffsetFromXML = getPoint3fValueFromXML("markerOffset", node, new Point3f());
		markerOffset.set(markerOffsetFromXML.x, markerOffsetFromXML.y, 0);
	}

	public void calculateLocalSpace() {

	}

	public String toString() {
		return getId() + " " + calcMarkerText() + " @ "+hashCode() +" BasePoint: " + getBasePoint();
	}

	public int getSide() {
		return side;
	}

	public Integer getElevationNumber() {
		return elevationCount;
	}

	/**
	 * Also refreshes the side label and the DWL_Elevation_Wall_Side attribute, so any side change
	 * reaches all three.
	 */
	public void setSide(int side) {
		this.side = side;
		setSideLabel(side);
		setSideAttribute();
	}
	
	protected void setSideLabel(int side) {
		sideLabel = "Side A";
		if(side == SIDE_B_MAIN_2D_VIEW) {
			sideLabel = "Side B";
		}
	}

	public void setAttributeHashMapFromXML(Node attributeInfo) {
		super.setAttributeHashMapFromXML(attributeInfo);
		upgradeOldSideAttribute();

	}

	public void upgradeOldSideAttribute() {		
		if(!getAttributeHashMap().containsKey("DWL_Elevation_Wall_Side") && containsAttributeKey("DWL_Elevation_Wall_Side")) {
			createNewAttribute("DWL_Elevation_Wall_Side", getAttributeValueAsString("DWL_Wall_Side"));
		}
	}

	/**
	 * Maps side A to "A" and side B to "B". Any other value leaves the attribute as it was.
	 */
	public void setSideAttribute() {	
		if(getSide() == SIDE_A_MAIN_2D_VIEW) {
			modifyAttributeValue("DWL_Elevation_Wall_Side", "A");
		} else if(getSide() == SIDE_B_MAIN_2D_VIEW) {	
			modifyAttributeValue("DWL_Elevation_Wall_Side", "B");
		}
	}

	public Attribute getSideAttribute() {
		return getAttributeObject("DWL_Elevation_Wall_Side");
	}

	@Override
	public void setLocalVariables() {
		super.setLocalVariables();

		validateElevationSide();
	}

	public Ice2DElevationNode getElevationNode() {
		return elevationNode;
	}

	/**
	 * Asks only while the side is unset and a detail parent exists. A parent without side B gets
	 * side A silently. The dialog index (0 or 1) is used directly as the side. The method returns
	 * false only when the dialog is dismissed, leaving the side unset.
	 */
	public boolean askForSide(JFrame parent) {
		boolean done = true;
		IceEntity parentForDetail = getParentForDetail();
		if(parentForDetail != null) {
			if(getSide() == -2) {// if side is already set, no need to ask
				if(parentForDetail instanceof TransformableEntity && ((TransformableEntity)parentForDetail).hasSideB()) {
					done = false;
					Object[] selection = { "Side A", "Side B" };
					int configOption = 0;
					int result = IceOptionPane.showOptionDialog(parent,
							"Elevation for which side?",
							"Question", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
							null,
							selection, selection[configOption]);

					if(result != -1) {
						done = true;
						setSide(result);
					}
				} else {
					setSide(SIDE_A_MAIN_2D_VIEW);
				}
			}
		}

		return done;
	}	

	/**
	 * Places the plan marker for one referenced parent. The symbol goes to a point pulled back
	 * perpendicular from the parent's detail centre, rotated with the parent and turned 180° for
	 * side B. The letter text is stacked by this elevation's rank among same-class siblings on its
	 * side. It is flipped upright when the parent's rotation would show it upside down. Every node
	 * built here is recorded in the marker lists for later removal.
	 */
	public void createElevationMarker(Ice2DContainer ice2DContainer, TransformableEntity iceEntity) {
		float elevationMarkerScale = getElevationMarkerScale();
		
		Matrix4f offsetMatrix = new Matrix4f();
		offsetMatrix.setIdentity();
		Matrix4f facingMatrix = new Matrix4f();
		facingMatrix.setIdentity();
		Matrix4f finalMatrix = new Matrix4f();
		finalMatrix.setIdentity();
		Matrix4f positionMatrix = new Matrix4f();
		positionMatrix.setIdentity();

		Point3f detailCenter = calculateDetailCenter(iceEntity);
		markerGVTObject = currentOption.getIcePlanGVTObject();
		
		// 6 is used when there is no solution, otherwise the solution's elevation label font size.
		float fontHeight = 6.0f;
		Solution solution = getSolution();
		if(solution != null) {
			fontHeight = solution.getElevationLabelFontSize();
		}

		svgTransMatrix.setIdentity();
		rotationMatrix.setIdentity();
		translateMatrix.setIdentity();
		
		int side = getSide();
		float pullBack = getMarkerPullback();

		// Side B pulls back the opposite way and faces the opposite direction.
		if(side == SIDE_B_MAIN_2D_VIEW) {
			pullBack *= -1;
			rotationMatrix.rotZ((float) (iceEntity.getRotationWorldSpace() - Math.PI));
		} else {
			rotationMatrix.rotZ(iceEntity.getRotationWorldSpace());
		}

		//Pull the marker point back from the detail center, perpendicular to the entity
		Point3f markerPoint = MathUtilities.calculateNextPoint((float) (iceEntity.getRotationWorldSpace() - Math.PI/2), pullBack, detailCenter);

		// The symbol starts 8 units left per unit of marker scale, so scale 1.5 gives -12, plus
		// the marker offset. On side B the offset is rotated by π to match the flipped frame.
		Point3f symbolOffset = new Point3f(-8.0f * elevationMarkerScale, 0, 0);
		
		Point3f offset;
		if(side == SIDE_B_MAIN_2D_VIEW) {
			offset = MathUtilities.rotatePoint(new Point3f(), markerOffset.getClonedCopyPoint(), (float) Math.PI);//use this when in flipped world space
		} else {
			offset = markerOffset.getClonedCopyPoint();
		}
		MathUtilities.point3fAdd(symbolOffset, offset);
		
		svgTransMatrix.setTranslation(new Vector3f(symbolOffset));
		
		translateMatrix.setTranslation(new Vector3f(markerPoint.x, markerPoint.y, 0));

		rotationMatrix.mul(svgTransMatrix);
		translateMatrix.mul(rotationMatrix);

		
		facingMatrix.rotZ(iceEntity.getRotationWorldSpace());
		
		Vector<ElevationEntity> sideA = new Vector<ElevationEntity>();
		Vector<ElevationEntity> sideB = new Vector<ElevationEntity>();
		
		extractSideLists(sideA, sideB);

		Comparator<ElevationEntity> comparator = getMarkerTagSideListComparator();

		Collections.sort(sideA, comparator);
		Collections.sort(sideB, comparator);

		int i = sideA.indexOf(this);
		if (i == -1) {
			i = sideB.indexOf(this);
		}
		
		// Rank i times the font height separates markers on the same side. With font 6 and rank 2
		// the offset is 12, negated on side B. A rank of -1, when this elevation is in neither
		// list, shifts by one font height the other way.
		float yOffset = 0.0f;
		yOffset = fontHeight * i;
		if(side == SIDE_B_MAIN_2D_VIEW) {
			yOffset *= -1;//Y axis is flipped on side B
		}
		
		// Converts markerPoint into the frame of the parent's rotation. Multiplying by
		// facingMatrix in finalMatrix then returns it to its world position, with the text aligned
		// to the parent.
		Matrix4f trueMatrix = new Matrix4f(facingMatrix);
		trueMatrix.invert();
		trueMatrix.transform(markerPoint);

		positionMatrix.setTranslation(new Vector3f(markerPoint.x, markerPoint.y - yOffset,0));
		
		// if the text would be upside down, rotate it by 180 deg. about the origin and shift it over
		boolean normalize = ElevationUtility.shouldNormalize(iceEntity.getRotationWorldSpace());
		
		// Nudges the text by a fraction of the font height. The X and Y fractions depend on
		// whether the text will be flipped and on the side. The marker offset is added on top.
		Point3f textShift = normalize ? new Point3f(fontHeight * .3f, (side == SIDE_B_MAIN_2D_VIEW? 1.25f:-.75f) * fontHeight, 0) : new Point3f(-fontHeight * .3f, (side == SIDE_B_MAIN_2D_VIEW? .75f:-1.25f) * fontHeight, 0);
		MathUtilities.point3fAdd(textShift, markerOffset.getCopyPoint());

		offsetMatrix.setTranslation(new Vector3f(textShift));
		
		finalMatrix.mul(facingMatrix);
		finalMatrix.mul(offsetMatrix);
		finalMatrix.mul(positionMatrix);
		
		if(normalize) {
			Matrix4f flipMarker = new Matrix4f();
			flipMarker.setIdentity();
			flipMarker.rotZ((float) Math.PI);
			finalMatrix.mul(flipMarker);
		}
		
		Ice2DTextNode planLabelNode = new Ice2DTextNode(getLayerName(),this,finalMatrix, calcMarkerText(), Color.black, new Point3f());
		planLabelNode.setFont(IceBoxConstants.RENDER2D_ELEVATION_FONT.deriveFont(fontHeight));
		markerTextNodeList.add(planLabelNode);
		ice2DContainer.add(planLabelNode);
		// The symbol is added only when the current option supplies a GVT plan object. It is
		// scaled by the marker scale and is neither selectable nor level-of-detail culled.
		if(markerGVTObject != null) {
			translateMatrix.setScale(elevationMarkerScale);
			Ice2DGVTPlanNode gvtNode = new Ice2DGVTPlanNode(getLayerName(), this, translateMatrix, markerGVTObject);
			gvtNode.setSelectable(false);
			gvtNode.setUseLOD(false);
			markerGVTPlanNodeList.add(gvtNode);
			ice2DContainer.add(gvtNode);
		}
	}
	
	/**
	 * Without a detail aspect, the centre is half the parent's length along its rotation from its
	 * base point. A 200-long wall gives a point 100 along.
	 */
	public Point3f calculateDetailCenter(TransformableEntity iceEntity) {
		IceElevationDetailAspect elevDetailAspect = iceEntity.findAspect(IceElevationDetailAspect.class);
		if(elevDetailAspect != null) {
			return elevDetailAspect.calculateDetailCenter();
		}
		
		return MathUtilities.calculateNextPoint(iceEntity.getRotationWorldSpace(), iceEntity.getLength() / 2, iceEntity.getBasePointWorldSpace());
	}
	
	/**
	 * Splits the detail parent's elevation children by side. Only children of this elevation's
	 * runtime class or a subclass of it are counted, so other elevation kinds do not affect the
	 * ranking.
	 */
	private void extractSideLists(Vector<ElevationEntity> sideA, Vector<ElevationEntity> sideB) {
		NodeAspectUtilities.forEachChildByClass(getParentForDetail(), ElevationEntity.class, new NodeAspectUtilities.IceEntityCallback<ElevationEntity>() {

			public boolean callback(ElevationEntity item) {
				if (ElevationEntity.this.getClass().isAssignableFrom(item.getClass())) {

					if (item.getSide() == SIDE_B_MAIN_2D_VIEW) {
						sideB.add(item);
					} else {
						sideA.add(item);
					}
				}
				return true;
			}
		}, false);
	}
	
	/**
	 * Orders by the marker label string, a plain lexicographic comparison, so ranks follow text
	 * order rather than elevationCount.
	 */
	protected Comparator<ElevationEntity> getMarkerTagSideListComparator() {

		return new Comparator<ElevationEntity>() {
			public int compare(ElevationEntity elevationEntityOne, ElevationEntity elevationEntityTwo) {
				return elevationEntityOne.getMarkerLabelText().compareTo(elevationEntityTwo.getMarkerLabelText());
			}
		};
	}
	
	/**
	 * Zero when there is no ElevationPaintable ancestor.
	 */
	protected float getMarkerPullback() {
		float pullBack = 0f;
		ElevationPaintable parentForDetail = getParent(ElevationPaintable.class);
		if (parentForDetail != null) {
			pullBack = parentForDetail.getElevationMarkerPullback(side);
		}
		return pullBack;
	}

	public String calcMarkerText() {
		return calcMarkerText(elevationCount);
	}

	public static String calcMarkerText(int iMarkAddress) {
		return MathUtilities.radix26(iMarkAddress);
	}

	public void setElevationCount(int elevationCount) {
		this.elevationCount = elevationCount;
	}

	/**
	 * A safe-harbor parent wins only when the tree parent is not ElevationPaintable, for example
	 * while the elevation sits under a foster parent during cut and paste.
	 */
	public IceEntity getParentForDetail() {
		IceEntity parentFromAspect = NodeAspectUtilities.getParent(this);

		if (getSafeHarborParentEntity() != null && !(parentFromAspect instanceof ElevationPaintable)) {
			return getSafeHarborParentEntity();
		}

		return parentFromAspect;
	}

	public float getWidth() {
		return getXDimension();
	}

	public float getHeight() {
		return getYDimension();
	}

	/**
	 * Each dimension gets its rotation-adjusted matrix and layer settings before it draws. Nothing
	 * is drawn when elevation dimensions are turned off.
	 */
	public void drawDimensions(int draw, Ice2DContainer ice2DContainer, SolutionSetting solutionSetting) {
		if (solutionSetting.isShownElevationDimensions()) {
			Matrix4f dimEntityMatrix = getEntWorldSpaceMatrix();

			List<IceDimensionInterface> dimensions = getDimensions();
			for (IceDimensionInterface dim : dimensions) {
				Matrix4f dimDrawMatrix = getDimensionDrawMatrix(dimEntityMatrix, dim);
				setupDimensionForDraw(dim);

				dim.draw2D(draw, ice2DContainer, solutionSetting, dimDrawMatrix);
			}
		}
	}

	protected void setupDimensionForDraw(IceDimensionInterface dim) {
		dim.setLayerName(getLayerName());

		dim.setNodeSelectable(false);
		dim.setPaintSelected(false);
	}
	
	protected Matrix4f getDimensionMatrix(IceDimensionInterface dim, Matrix4f baseMatrix) {
		return baseMatrix;
	}

	/**
	 * Only the solution lookup runs under ancestor access. The check afterwards requires that
	 * access to be released before dimensions are rebuilt. Dimensions are dropped when
	 * auto-dimensioning is off, there is no solution, or elevation dimensions are hidden.
	 */
	public void updateDimensions() {
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		Solution solution = getSolution();
		SolveAspectUtilities.releaseAncestorAccess();
		SolveAspectUtilities.verifyNoAncestryAccess();
		if (autoDimensionsOn() && solution != null && solution.getSolutionSetting().isShownElevationDimensions()) {
			refreshDimensions(getEntityRequestedDimensions(), getDimensions());
		} else {
			destroyDimensions();
		}
	}

	/**
	 * getDimensionToAdd removes each matched existing dimension from dimsThatAlreadyExist. After
	 * addDimensions that list holds only stale dimensions, which are then reset and destroyed.
	 */
	private void refreshDimensions(Collection<IceDimensionInterface> dimensions, List<IceDimensionInterface> dimsThatAlreadyExist) {
		List<IceDimension> dimensionsToAdd = new ArrayList<IceDimension>();
		for (IceDimensionInterface dim : dimensions) {
			if (dim instanceof IceDimension) {
				IceDimension iceDimension = (IceDimension) dim;

				filterDimsToAdd(dimensionsToAdd, iceDimension, iceDimension.getExtLine1Point(), iceDimension.getExtLine2Point());
			}
		}

		List<IceDimensionInterface> addDimensions = addDimensions(dimensionsToAdd, dimsThatAlreadyExist);

		setDimensions(addDimensions);
		resetDimensions(dimsThatAlreadyExist);
		destroyDimensions(dimsThatAlreadyExist);
	}

	@Override
	protected IceDimension getDimensionToAdd(IceDimension dim, List<IceDimensionInterface> dimsThatAlreadyExist) {
		float yOffset = 0.0f;
		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			yOffset += getParentForDetail().getAspect(IceSizeProvisoryAspect.class).getWidth();
		}

		IceDimension dimToReturn = null;
		for (IceDimensionInterface idiAlreadyExists : dimsThatAlreadyExist) {
			if (!(idiAlreadyExists instanceof IceDimension)) {
				continue;
			}
			IceDimension rDim = (IceDimension)idiAlreadyExists;
			Point3f ep1 = rDim.getExtLine1Point();
			Point3f ep2 = rDim.getExtLine2Point();
			float offset = rDim.getRotationOffset();

			Point3f extPointCopy1 = new Point3f(dim.getExtLine1Point());
			Point3f extPointCopy2 =  new Point3f(dim.getExtLine2Point());
			float offsetCopy = dim.getRotationOffset();

			extPointCopy1.y += yOffset;
			extPointCopy2.y += yOffset;

			if (MathUtilities.isSamePoint(extPointCopy1, ep1, 0.01f) && MathUtilities.isSamePoint(extPointCopy2, ep2, 0.01f) && MathUtilities.isSameFloat(offset, offsetCopy, 0.01f)) {
				dimToReturn = rDim;
				break;
			}
		}
		
		if (dimToReturn != null) {
			dimsThatAlreadyExist.remove(dimToReturn);
			return dimToReturn;
		}

		dim.setEntity(this);

		if (dim.isModifyDimPoints()) {
			dim.setClickedPoint(MathUtilities.calculateMidpoint(dim.getExtLine1Point(), dim.getExtLine2Point()));
		}
		return dim;
	}

	@Override
	public boolean dimensionIsDisabled(Point3f extPoint1, Point3f extPoing2) {
		float yOffset = 0.0f;
		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			yOffset = getParentForDetail().getAspect(IceSizeProvisoryAspect.class).getWidth();
		}

		IceAutoDimensionPersistenceAspect persistenceAspect = findAspect(IceAutoDimensionPersistenceAspect.class);
		if(persistenceAspect != null) {
			//We clone the points otherwise the adjustment to the new position will be set outside of the "addDimension" method.
			Point3f extPointCopy1 = new Point3f(extPoint1);
			extPointCopy1.y += yOffset;
			Point3f extPointCopy2 = new Point3f(extPoing2);
			extPointCopy2.y += yOffset;
			return persistenceAspect.isDimensionDisabled(new IceDimension(null, extPointCopy1, extPointCopy2, null, extPointCopy1.distance(extPointCopy2)));
		}

		return false;
	}

	/**
	 * Collects requested dimensions from the parent's detail aspect or, failing that, from an
	 * AutoDimensionable TransformableEntity parent. Dimensions are keyed in a map so duplicates
	 * collapse before flattening. The detail parent must be non-null.
	 */
	public Collection<IceDimensionInterface> getEntityRequestedDimensions() {
		BitSet elevationDimensionBitSet = createElevationDimensionBitSet();
        Map<Object, IceDimensionInterface> dimensionMap = new HashMap<Object, IceDimensionInterface>();
        IceDimensionUpdater dimensionUpdater = new IceDimensionUpdater(dimensionMap, this);

        IceEntity po = getParentForDetail();
        IceElevationDetailAspect elevDetailAspect = po.findAspect(IceElevationDetailAspect.class);
        if(elevDetailAspect != null) {
        	elevDetailAspect.gatherDimensions(this, dimensionUpdater, dimensionMap, elevationDimensionBitSet);
        } else if(po instanceof AutoDimensionable && po instanceof TransformableEntity) {
        	TransformableEntity te = (TransformableEntity) po;
        	AutoDimensionable owner = (AutoDimensionable) po;
        	owner.populateDimensionForElevation(te, dimensionUpdater, getSide(), elevationDimensionBitSet, owner.getOffsetX(), owner.getOffsetY());
        }

        return flattenDimensionMap(dimensionMap);
	}

	/**
	 * Both flags default to true when their attributes are missing.
	 */
	public BitSet createElevationDimensionBitSet() {
		BitSet bitSetFlags = new BitSet(2);

		bitSetFlags.set(INSTALL_DIMENSIONS, getAspect(IceAttributesProvisoryAspect.class).booleanValue("InstallDrawingDimensions", true));
		bitSetFlags.set(SHOW_CEILING_CONDITION_BIT, getAspect(IceAttributesProvisoryAspect.class).booleanValue("Show_Ceiling_Condition_Dimensions", true));
        return bitSetFlags;
	}

	@Override
	protected void adjustDimensionOffsets(List<IceDimensionInterface> dimensions) {
		Collections.sort(dimensions);

		float offset = getDimLabelDistance();
		float dimensionOffset = getAttributeValueAsFloat("OffsetFromElevationToDimensions", 10);

		float yOffsetForElevation = dimensionOffset;
		float yOffsetForWidth = dimensionOffset;
		for (IceDimensionInterface dim : dimensions) {
			if(!(dim instanceof IceDimension)) {
				continue;
			}

			if(dim.isModifyDimPoints()) {
				IceDimension tDim = (IceDimension) dim;
				
				float side = 0.0f;
				if(getSide() == SIDE_B_MAIN_2D_VIEW && !isWidthDim(dim)) {
					side += getParentForDetail().getAspect(IceSizeProvisoryAspect.class).getWidth();
				}

				Point3f clickedPointFromXML = tDim.getClickedPoint();
				Point3f extLine1 = tDim.getExtLine1Point();
				Point3f extLine2 = tDim.getExtLine2Point();

				if(isWidthDim(dim)) {
					tDim.setClickedPoint(new Point3f(clickedPointFromXML.x, yOffsetForWidth + side, 0));

					tDim.setExtLine1Point(new Point3f(extLine1.x, extLine1.y + side, extLine1.z));
					tDim.setExtLine2Point(new Point3f(extLine2.x, extLine2.y + side, extLine2.z));
					yOffsetForWidth += offset;
				} else {
					tDim.setClickedPoint(new Point3f(clickedPointFromXML.x, yOffsetForElevation + side, 0));

					tDim.setExtLine1Point(new Point3f(extLine1.x, side, extLine1.z));
					tDim.setExtLine2Point(new Point3f(extLine2.x, side, extLine2.z));
					yOffsetForElevation += offset;
				}
			}
		}
	}

	/**
	 * Rotation offsets within 0.1 of π or -π identify dimensions turned to run horizontally across
	 * the elevation.
	 */
	private final boolean isWidthDim(IceDimensionInterface inputDim) {
		return MathUtilities.isSameFloat(inputDim.getRotationOffset(), (float)Math.PI, .1f) || (MathUtilities.isSameFloat(inputDim.getRotationOffset(), (float)-Math.PI, 0.1f));
	}

	@Override
	public float getDimLabelDistance() {
		float dimLabelDistance = super.getDimLabelDistance();
		return dimLabelDistance;
	}

	/**
	 * Counts editable non-width dimensions. Three of them, with offset 10 and line offset 8, give
	 * 10 + 2 × 8 = 26. One gives just the offset, and none gives 0.
	 */
	public float getTotalDimensionSize() {
		List<IceDimensionInterface> dims = new ArrayList<IceDimensionInterface>();
		for (IceDimensionInterface currDim : getDimensions()) {
			if (currDim instanceof IceDimension) {
				IceDimension idim = (IceDimension) currDim;
				if (!isWidthDim(idim) && idim.isModifyDimPoints()) {
					dims.add(currDim);
				}
			}
		}

		float offSetFromElevation = getAttributeValueAsFloat("OffsetFromElevationToDimensions", 0);
		int dimsSize = dims.size();
		if (dims.size() > 1) {
			float offset = getAttributeValueAsFloat("DimensionLineOffset", 0);
			return offSetFromElevation + (dimsSize - 1) * offset;
		} else if (dims.size() == 1) {
			return offSetFromElevation;
		}

		return 0;
	}

	public String getDefaultLayerName() {
		return "Elevations";
	}

	/**
	 * Without a detail aspect, the pick point is moved by the difference between the parent's base
	 * and this base, then rotated by the parent's rotation, so the parent can describe what lies
	 * under it.
	 */
	public String getToolTip(Point3f pickPoint) {
		IceElevationDetailAspect elevDetailAspect = getParentForDetail().findAspect(IceElevationDetailAspect.class);
		if(elevDetailAspect != null) {
			return elevDetailAspect.getElevationToolTip(this, pickPoint);
		} else {

			EntityObject parent =  getParentEntity();
			if(parent != null) {
				Point3f wallsBase = parent.getBasePointWorldSpace();
				Point3f ourBase = getBasePointWorldSpace();
				//shift
				Point3f shiftedPoint = new Point3f(pickPoint.x + (wallsBase.x - ourBase.x),
						pickPoint.y + (wallsBase.y - ourBase.y),
						pickPoint.z + (wallsBase.z - ourBase.z));
				Point3f rotatePoint = MathUtilities.rotatePointOnLine(wallsBase, shiftedPoint, parent.getRotationWorldSpace());

				return "Elevation " +  sideLabel + "  -  " + parent.getToolTip(rotatePoint);
			} else {
				return "Elevation " +  sideLabel;
			}
		}
	}
	
	/**
	 * Clones the parent's world matrix so the mirroring does not alter the parent's own matrix.
	 */
	public Matrix4f getElevationMatrix() {
		Matrix4f elevationMatrix = (Matrix4f) getParentForDetail().getAspect(IceSpaceProvisoryAspect.class).getWorldSpace().clone();
		if (getSide() == SIDE_B_MAIN_2D_VIEW) {
			Transform3D mirrorValues = new Transform3D();
			mirrorValues.setScale(new Vector3d(-1., 1., 1.));
			Matrix4f mirrorMatrix = new Matrix4f();
			mirrorValues.get(mirrorMatrix);
			elevationMatrix.mul(mirrorMatrix);
		}
		return elevationMatrix;
	}
	
	/**
	 * Elevation space puts the parent's Z (height) on the returned Y.
	 */
	public Point3f getPointInElevationSpace(Point3f pickPoint) {
		Point3f point = MathUtilities.convertSpaces(pickPoint, getElevationMatrix());
		Point3f returnPoint = new Point3f();
		returnPoint.x = point.x;
		returnPoint.y = point.z;
		
		return returnPoint;
	}

	public boolean areAnyChildrenSelected() {
		return getSelectedEntitiesCount() > 0;
	}
	
	public void addToSelectedEntities(TransformableEntity iceEntity) {
		selectedEntities.add(iceEntity);
	}

	public void removeFromSelectedEntities(Selectable selectable) {
		selectedEntities.remove(selectable);
	}
	
	/**
	 * Iterates over a clone because the loop removes from selectedEntities. Every element must be
	 * a TransformableEntity for the cast. deSelecting is true while the entities are being
	 * deselected.
	 */
	public void clearSelectedEntities() {
		setDeSelecting(true);
		Solution solution = getSolution();
		Vector<Selectable> clone = (Vector<Selectable>) selectedEntities.clone();
		Iterator<Selectable> iterator = clone.iterator();
		try {
			while(iterator.hasNext()) {
				TransformableEntity iceEntity = (TransformableEntity)iterator.next();
				iceEntity.setSelected(false, solution);
				selectedEntities.remove(iceEntity);
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ElevationEntity.java,1314)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
		selectedEntities.clear();
		setDeSelecting(false);
	}
	
	public int getSelectedEntitiesCount() {
		return selectedEntities.size();
	}
	
	public Iterator<Selectable> getSelectedEntities() {
		return selectedEntities.iterator();
	}
	
	public Vector<Selectable> getSelectedEntitiesVector() {
		return selectedEntities;
	}

	public boolean selectionContains(EntityObject entityObject) {
		return selectedEntities.contains(entityObject);
	}

	/**
	 * Finds the nearest SnapLine within 100 of the moving point, which is the elevation's left
	 * edge: the base point on side A and base x minus width on side B. If that point lies left of
	 * the snap line's base it jumps to it, otherwise only Y is aligned.
	 */
	public void calculateSnap(Solution solution, boolean b) {
		bestDistance = Float.MAX_VALUE;
		distanceFromSnapPoint = Float.MAX_VALUE;
		bestPointToSnapTo = null;
		if(getSide() == SIDE_A_MAIN_2D_VIEW) {
			movingPoint = getBasePoint3f();
		} else {
			movingPoint = new Point3f(getBasePoint3f().x-getXDimension(),getBasePoint3f().y,0);
		}

		Iterator iterator = solution.getBreadthFirstEnumerationIterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof SnapLine) {
				distanceFromSnapPoint = MathUtilities.calculateDistanceFromPointToLine(movingPoint, ((SnapLine) obj).getStartPoint3f(), ((SnapLine) obj).getEndPoint3f());
				if (distanceFromSnapPoint < bestDistance && distanceFromSnapPoint < SNAP_POINT_THRESHOLD) {
					bestDistance = distanceFromSnapPoint;
					bestPointToSnapTo = new Point3f(((SnapLine) obj).getBasePointWorldSpace());
				}
			}
		}

		if (bestPointToSnapTo != null) {
			if (movingPoint.x < bestPointToSnapTo.x) {
				if(getSide() == SIDE_A_MAIN_2D_VIEW) {
					setBasePoint(new Point3f(bestPointToSnapTo));
				} else {
					setBasePoint(new Point3f(bestPointToSnapTo.x+getXDimension(),bestPointToSnapTo.y,0));
				}				
			} else {
				setBasePoint(new Point3f(getBasePoint3f().x, bestPointToSnapTo.y, 0));
			}
		}
	}

	public boolean touch(Ray ray) {
		return cubeContains(ray);
	}

	public boolean touchCube(BoundingCube boundingCube) {
		return cubeContains(boundingCube);
	}

	/**
	 * Reports too small when either on-screen size is under 10. Width 150 at scale 0.05 gives 7.5.
	 */
	public boolean isTooSmall(Transform3D instantiations) {
		double lod = instantiations.getScale();
		return (getXDimension() * lod < 10 || getYDimension() * lod < 10);
	}

	/**
	 * Only existing nodes are touched, so this is safe during initialize before anything has been
	 * drawn.
	 */
	public void setChildrenPainted(boolean painted) {
		if(textNode != null) {
			textNode.setVisible(painted);
		}
		if(!markerTextNodeList.isEmpty()) {
			for (Ice2DTextNode markerNode : markerTextNodeList) {
				markerNode.setVisible(painted);
			}
		}
		
		if(markerLabelNode != null) {
			markerLabelNode.setVisible(painted);
		}
		if(!markerGVTPlanNodeList.isEmpty()) {
			for (Ice2DGVTPlanNode gvtPlanNode : markerGVTPlanNodeList) {
				gvtPlanNode.setVisible(painted);
			}
		}
		
		if(selectionLabelNode != null) {
			selectionLabelNode.setVisible(painted);
		}
		for(IceDimensionInterface dim :getDimensions()) {
			dim.set2DVisible(painted);
		}
	}

	public boolean isDeSelecting() {
		return deSelecting;
	}

	public void setDeSelecting(boolean deSelecting) {
		this.deSelecting = deSelecting;
	}

	/**
	 * When copying, the elevation is wrapped in a FosterParentEntity that remembers the real
	 * parent, and both are added. When moving, its children are taken out of the original list
	 * instead. The safe-harbor parent is recorded first, in both cases.
	 */
	public void addToCutSolution(Vector originalEntityList, Vector copyList, Solution solution, boolean copy) {
		setSafeHarborParentEntity(getAspect(IceNodeAspect.class).getParent());
		if (copy) {
			FosterParentEntity fosterParent = new FosterParentEntity("FosterParent for (" + getId() + " )");
			fosterParent.setRealParentEntity(getParentEntity());
			fosterParent.addToTree(this);

			fosterParent.addToCutSolution(originalEntityList, copyList, solution, copy);
			super.addToCutSolution(originalEntityList, copyList, solution, copy);
		} else {
			Iterator iterator = getChildren();
			while (iterator.hasNext()) {
				EntityObject entityObject = (EntityObject) iterator.next();
				if (originalEntityList.contains(entityObject)) {
					originalEntityList.remove(entityObject);
				}
			}
		}
	}

	/**
	 * Rebuilds the ICad tree content on a dirty draw: block and reference, side and name tags,
	 * boundary lines, dimensions, plan marker, then the parent's content and moveable tags. A
	 * hidden elevation is torn down. A warning clears and rebuilds, draws no dimensions or parent
	 * content, and shows the warning text. Nodes created here get action 0, updated ones get 2,
	 * and discarded ones get 1.
	 */
	public void drawCad(ICadTreeNode node, int draw) {
		if(isDirty(draw)) {
			boolean hidden = isHidden();
			if(hidden && blockNode != null) {
				destroyCad();
			}
			
			WarningReason4006 warningByClass = getWarningByClass(WarningReason4006.class);

			if(!hidden) {
				if(warningByClass != null) {
					destroyCad();
				}

				setNotDirty(draw);
				ICadLayerTreeNode elevationLayer = ((ICadRootNode) node).getLayers().get(2);

				if(blockNode == null) {
					blockNode = new ICadBlockNode(this);
					elevationLayer.addChild(blockNode);
					blockNode.setScheduledAction(0);
				}

				if(blockRefNode == null) {
					blockRefNode = new ICadBlockRefNode(this,blockNode.getBlockName(),blockNode.getBlockName(),getBasePoint3f(),0.0f, 1.0f, 1.0f, 1.0f);
					blockNode.addChild(blockRefNode);
					blockRefNode.setScheduledAction(0);
				} else {
					blockRefNode.setInsertionPoint(getBasePoint3f());
					blockRefNode.setScheduledAction(2);
				}

				blockRefNode.setBlockRotation3D(getCADElevation3DRotation());
			
				if(referenceEntity == null || (referenceEntity != null && isReference() )) {
					addElevationTags(blockNode);
				}
				
				if(shouldDrawElevationBounds()) {
					drawElevationBounds();
				}

				blockRefNode.setUpdateBRef(true);
				
				if(drawElevationDims() && warningByClass == null) {
					ICadLayerTreeNode dimLayer = ((ICadRootNode) node).getLayerNodeByLayerName("ICE Dimensions");
					for(IceDimensionInterface dim : getDimensions()) {
						if(dim instanceof IceDimension) {
							((IceDimension)dim).drawCad(dimLayer, draw, this);
							((IceDimension)dim).getCadNode().setSelectable(false);
						}
					}
				} else {
					destroyDimensionsCAD();
				}
			}
			
			addCadElevationMarker(node);

			// Last round's tags become the old set. Tags reused during this draw are taken out of
			// it, and the leftovers are scheduled with action 1 below.
			oldTagNodes = newTagNodes;
			newTagNodes = new HashMap<Object, ICadTreeNode>();

			if(!hidden) {
				if(warningByClass == null) {
					startDrawingCADElevation(this, blockNode, draw, getSolution().getSolutionSetting());	
				}

				if(oldTagNodes != null) {
					//get rid of any old ones
					for (ICadTreeNode nodes : oldTagNodes.values()) {
						nodes.setScheduledAction(1);
					}
					oldTagNodes = null;
				}

				// An empty map becomes null, which destroyCad treats as nothing to remove.
				if(newTagNodes.size() == 0) {
					newTagNodes = null;
				} else {
					for (ICadTreeNode newNode : newTagNodes.values()) {
						ICadLayerTreeNode movingTagLayer = ((ICadRootNode)node).getTagLayer(getElevationTagOffsetFromNode(newNode), newNode);
						if (movingTagLayer.containsChildNode(newNode)) {
							newNode.setScheduledAction(2);
						} else {
							movingTagLayer.addChild(newNode);
							newNode.setScheduledAction(0);
						}
					}
				}

				if(warningByClass != null) {
					ICadLayerTreeNode notificationLayer = node.getRootNode().getLayerNodeByLayerName("ICE Notifications");
					String msg = warningByClass.getReason();
					float x = -7;
					if(getSide() == SIDE_B_MAIN_2D_VIEW) {
						x -= getXDimension();
					}
					Point3f notificationLoc = convertPointToWorldSpace(new Point3f(x, 75f, 0.0f));
					
					if(warningDetailsNode == null) {
						warningDetailsNode = new ICadMTextNode(this, msg, notificationLoc, 1.0f, 1, 5.0f, 150.0f, 0.0f);
						notificationLayer.addChild(warningDetailsNode);
						warningDetailsNode.setScheduledAction(0);
					} else {			
						warningDetailsNode.setIP(notificationLoc);
						warningDetailsNode.setText(msg);
						warningDetailsNode.setScheduledAction(2);
					}
				} else if (warningDetailsNode != null) {
					warningDetailsNode.setScheduledAction(1);
					warningDetailsNode = null;
				}
			}
		}
	}

	/**
	 * Creates the marker block once and keeps it. The reference is created, moved and rotated with
	 * the parent, or removed when markers are hidden. Marker contents are refreshed only for a
	 * standalone elevation or a group head.
	 */
	protected void addCadElevationMarker(ICadTreeNode node) {
		ICadLayerTreeNode markerLayerTag = ((ICadRootNode)node).getTagLayer(markerOffset.getClonedCopyPoint(), elevationMarkerBlockNode);
		if(elevationMarkerBlockNode == null) {
			elevationMarkerBlockNode = new ICadBlockNode(this);
			markerLayerTag.addChild(elevationMarkerBlockNode);
			elevationMarkerBlockNode.setScheduledAction(0);
		}
		
		if(getSolution().getSolutionSetting().isShownElevationMarker()) {
			if(elevationMarkerRefNode == null) {
				elevationMarkerRefNode = createMarkerBlockRefNode(elevationMarkerBlockNode);
				if(referenceEntity == null || (referenceEntity != null && isReference() )) {
					updateElevationMarkerContents(elevationMarkerBlockNode);
				}
				
				elevationMarkerBlockNode.addChild(elevationMarkerRefNode);

				elevationMarkerRefNode.setUpdateBRef(true);

				elevationMarkerRefNode.setScheduledAction(0);
			} else {
				elevationMarkerRefNode.setInsertionPoint(getPlanBlockRefPosition());
				elevationMarkerRefNode.setRotation(ElevationUtility.normalizeTextRotation(((TransformableEntity)getParentForDetail()).getRotationWorldSpace()));
				if(referenceEntity == null || (referenceEntity != null && isReference() )) {
					updateElevationMarkerContents(elevationMarkerBlockNode);
				}
				
				elevationMarkerRefNode.setUpdateBRef(true);				
				elevationMarkerRefNode.setScheduledAction(2);

			}
		} else if (elevationMarkerRefNode != null) {
			elevationMarkerRefNode.setScheduledAction(1);
			elevationMarkerRefNode = null;
		}
	}

	/**
	 * Assumes the detail parent is a TransformableEntity.
	 */
	public void startDrawingCADElevation(ElevationEntity elevBasePoint, ICadBlockNode blockNode, int draw, SolutionSetting settings) {

		TransformableEntity parentForDetail = (TransformableEntity) getParentForDetail();

		parentForDetail.drawCadElevation(elevBasePoint, blockNode, draw, settings);

	}

	/**
	 * Rebuilds the .NET CAD output on a dirty draw. The body block is cleared and redrawn by the
	 * parent, labels are added for standalone elevations or group heads, bounds and the marker are
	 * drawn, and a single block reference is created or moved. Dimensions go to their requested
	 * layer, or to "ICE Vertical Elevation Dimensions" when none is requested.
	 */
	public void drawIceCadDotNet(int draw, IceCadNodeContainer iceCadNodeContainer, IceCadIceApp iceCad) {
		// Check dirty.
		if (isDirty(draw)) {
			// Set to not dirty.
			setNotDirty(draw);

			// Get the layers.
			IceCadLayer elevationLayer = iceCadNodeContainer.getLayer("ICE Elevations");
			IceCadLayer elevationMarkerLayer = iceCadNodeContainer.getLayer("ICE Elevation Markers");

			// Make sure the composite is not null.
			if (iceCadElevationBlock == null) {
				iceCadElevationBlock = new IceCadCompositeBlock(iceCadNodeContainer);
			} else {
				iceCadElevationBlock.clearBlock();
			}
			
			destroyAdditionalCadNodes();

			drawNodesBlocksDotNet(draw, iceCadNodeContainer, iceCad, iceCadElevationBlock);

			if (referenceEntity == null || (referenceEntity != null && isReference() )) {
				addElevationLabelsDotNet(iceCadNodeContainer);
			}

			if(shouldDrawElevationBounds()) {
				drawElevationBoundsDotNet(iceCadNodeContainer);
			}
			drawMarkerCAD(iceCadNodeContainer, elevationMarkerLayer, iceCad);

			if (iceCadElevationBlockRef == null) {
				IceCadBlockRefNode elevationRef = createIceCadEleationBlockRefNode(iceCadNodeContainer, iceCadElevationBlock, elevationLayer);
				iceCadElevationBlockRef = elevationRef;
				elevationRef.setCadListener(new BlockRefCadListener(iceCad.getCommandWrapperContainer(), this, elevationRef));
				elevationRef.setSelectListener(new CadSelectionListener(iceCad.getSelectionContainer(), this, elevationRef));
			} else {
				iceCadElevationBlockRef.setPosition(calculateCadPaintingLocation());
			}
			iceCadElevationBlockRef.setBlockRotation3D(getCADElevation3DRotation());
			
			if(drawElevationDims()) {
				Matrix4f dimBaseDrawMatrix = getEntWorldSpaceMatrix();
			
				for(IceDimensionInterface dim : getDimensions()) {
					if(dim instanceof IceDimension) {
						String desiredLayer;
						IceDimension idim = (IceDimension)dim;
						desiredLayer = idim.getDesiredCADLayer();
						if(desiredLayer != null) {
							idim.setCadLayer(iceCadNodeContainer.getLayer(desiredLayer));
						} else {						
							idim.setCadLayer(iceCadNodeContainer.getLayer("ICE Vertical Elevation Dimensions"));
						}
						
						Matrix4f dimDrawMatrix = getDimensionDrawMatrix(dimBaseDrawMatrix, dim);
						idim.drawIceCadDotNet(iceCad, iceCadNodeContainer, dimDrawMatrix);
					}
				}
			} else {
				destroyDimensionsCAD();
			}
		}
	}

	protected Point3f calculateCadPaintingLocation() {
		return getBasePoint3f();
	}

	protected void destroyAdditionalCadNodes() {
		for(IceCadEntity additionalCadNode : additionalCadNodes) {
			additionalCadNode.destroy();
		}
		additionalCadNodes.clear();
	}

	protected void drawPlanLabel(IceCadNodeContainer iceCadNodeContainer, IceCadLayer elevationMarkerLayer) {

	}

	/**
	 * The marker block is reused and refilled. The first draw creates its reference and listener,
	 * later draws move and rotate it, and hiding markers erases it.
	 */
	protected void drawMarkerCAD(IceCadNodeContainer iceCadNodeContainer, IceCadLayer elevationMarkerLayer, IceCadIceApp iceCadIceApp) {
		if(getSolution().getSolutionSetting().isShownElevationMarker()) {
			if (iceCadMarkerBlock == null) {
				iceCadMarkerBlock = new IceCadCompositeBlock(iceCadNodeContainer);
			} else {
				iceCadMarkerBlock.clearBlock();
			}

			updatePlanLabelBlock(iceCadNodeContainer);
			if (iceCadMarkerBlockRef == null) {
				IceCadBlockRefNode labelRefNode = new IceCadBlockRefNode(iceCadNodeContainer, elevationMarkerLayer, iceCadMarkerBlock, getPlanBlockRefPosition(), getPlanBlockRefRotation(), 1.0f, 1.0f, 1.0f);
				iceCadMarkerBlockRef = labelRefNode;
				markerListener = new ElevationMarkerCadListener(iceCadIceApp.getCommandWrapperContainer(), this, labelRefNode);
				labelRefNode.setCadListener(markerListener);
			} else {
				iceCadMarkerBlockRef.setPosition(getPlanBlockRefPosition());
				iceCadMarkerBlockRef.setRotation(getPlanBlockRefRotation());
				markerListener.update();
			}
		} else if(iceCadMarkerBlockRef != null) {
			iceCadMarkerBlockRef.erase();
			iceCadMarkerBlockRef = null;
		}
	}

	/**
	 * Builds the text and solid directly into iceCadMarkerBlock through their constructors. update
	 * is true once a legacy planMarkerText exists.
	 */
	private void updatePlanLabelBlock(IceCadNodeContainer iceCadNodeContainer) {
		CadElevationPlanLabelInfo planInfo = buildElevationPlanlabelInfo(getParentForDetail(), planMarkerText != null);
		new IceCadMTextNode(iceCadNodeContainer, iceCadMarkerBlock, planInfo.getText(), planInfo.getFontHeight(), 0, planInfo.getPosition(), 0f);
		new IceCadSolidNode(iceCadNodeContainer, iceCadMarkerBlock, planInfo.getSolidPoint1(), planInfo.getSolidPoint2(), planInfo.getSolidPoint3(), planInfo.getSolidPoint4());
	}

	protected boolean drawElevationDims() {
		return true;
	}

	protected boolean shouldDrawElevationBounds() {
		return true;
	}

	/**
	 * Unregisters the compare block and body block from the parent, schedules every ICad node for
	 * removal and clears the fields. The .NET references are erased but kept, and finalDestroyCad
	 * releases them. blockRefNode must be non-null whenever blockNode is.
	 */
	public void destroyCad() {
		IceEntity parentEntity = getParentForDetail();

		if (parentEntity != null) {
			if (elevCompareBlockNode != null && elevCompareBlockNode.getChildren() != null) {
				if (parentEntity instanceof EntityObject) {
					((EntityObject) parentEntity).removeFromElevationNodeList(elevCompareBlockNode);
				}
			}
		}

		if (blockNode != null) {
			if (parentEntity != null) {
				
				if (blockNode.getChildren() != null) {
					if(parentEntity instanceof EntityObject) {
						((EntityObject) parentEntity).removeFromElevationNodeList(blockNode);
					}
				}
			}

			blockRefNode.setScheduledAction(1);
			blockRefNode = null;

			blockNode.setScheduledAction(1);
			blockNode = null;

			if (startLineNode != null) {
				startLineNode.setScheduledAction(1);
				startLineNode = null;
			}

			if (bottomLineNode != null) {
				bottomLineNode.setScheduledAction(1);
				bottomLineNode = null;
			}

			if (endLineNode != null) {
				endLineNode.setScheduledAction(1);
				endLineNode = null;
			}

			if (topLineNode != null) {
				topLineNode.setScheduledAction(1);
				topLineNode = null;
			}
			if (elevationSideMarker != null) {
				elevationSideMarker.setScheduledAction(1);
				elevationSideMarker = null;
			}
			if (elevationMarkerText != null) {
				elevationMarkerText.setScheduledAction(1);
				elevationMarkerText = null;
			}
		}

		if (planMarkerText != null) {
			planMarkerText.setScheduledAction(1);
			planMarkerText = null;
		}

		if (planMarkerShape != null) {
			planMarkerShape.setScheduledAction(1);
			planMarkerShape = null;
		}
		if (elevationMarkerRefNode != null) {
			elevationMarkerRefNode.setScheduledAction(1);
			elevationMarkerRefNode = null;
		}
		if (elevationMarkerBlockNode != null) {
			elevationMarkerBlockNode.setScheduledAction(1);
			elevationMarkerBlockNode = null;
		}
		if(warningDetailsNode != null) {
			warningDetailsNode.setScheduledAction(1);
			warningDetailsNode = null;
		}
		if (newTagNodes != null) {
			for (ICadTreeNode newNode : newTagNodes.values()) {
				newNode.setScheduledAction(1);
			}		
			newTagNodes = null;
		}
		if (iceCadElevationBlockRef != null) {
			iceCadElevationBlockRef.erase();

		}
		if (iceCadMarkerBlockRef != null) {
			iceCadMarkerBlockRef.erase();

		}
		if (iceCadNameBlockRef != null) {
			iceCadNameBlockRef.erase();

		}
		if(iceCadLabelBlockRef != null) {
			iceCadLabelBlockRef.erase();
		}
		
		destroyAdditionalCadNodes();

		super.destroyCad();
	}

	/**
	 * Destroys and clears the .NET blocks and references for good.
	 */
	public void finalDestroyCad() {
		if (iceCadElevationBlock != null) {
			iceCadElevationBlock.destroy();
			iceCadElevationBlock = null;
		}
		if (iceCadElevationBlockRef != null) {
			iceCadElevationBlockRef.destroy();
			iceCadElevationBlockRef = null;
		}
		if (iceCadMarkerBlock != null) {
			iceCadMarkerBlock.destroy();
			iceCadMarkerBlock = null;
		} 
		if (iceCadNameBlock != null) {
			iceCadNameBlock.destroy();
			iceCadNameBlock = null;
		} 
		if (iceCadLabelBlock != null) {
			iceCadLabelBlock.destroy();
			iceCadLabelBlock = null;
		}
		if (iceCadMarkerBlockRef != null) {
			iceCadMarkerBlockRef.destroy();
			iceCadMarkerBlockRef = null;
		}
		if (iceCadNameBlockRef != null) {
			iceCadNameBlockRef.destroy();
			iceCadNameBlockRef = null;
		}
		destroyAdditionalCadNodes();
		super.finalDestroyCad();
	}

	/**
	 * Each boundary line is created once, if the parent allows it, and moved on later draws. The
	 * floor line checks the node-aspect parent. The ceiling line checks getParentEntity and is
	 * drawn regardless when that parent is not ElevationPaintable. Start and end lines are skipped
	 * while reference line mode is checked.
	 */
	public void drawElevationBounds() {
		CadElevationPerimeterLines elevationPerimeterLines = new CadElevationPerimeterLines(getParentForDetail(), getSide());

		if (bottomLineNode == null) {
			IceNodeAspect nodeAspect = getAspect(IceNodeAspect.class);
			IceEntity parent = nodeAspect.getParent();
			if (parent != null && parent instanceof ElevationPaintable) {
				if(((ElevationPaintable)parent).drawElevationFloorLine()) {
					bottomLineNode = new ICadLineNode(this, elevationPerimeterLines.getBottomLineNode().getStartPoint(), elevationPerimeterLines.getBottomLineNode().getEndPoint(), 8);
					blockNode.addChild(bottomLineNode);
					bottomLineNode.setScheduledAction(0);
				}
			}
			
		} else {
			bottomLineNode.setStartPoint(elevationPerimeterLines.getBottomLineNode().getStartPoint());
			bottomLineNode.setEndPoint(elevationPerimeterLines.getBottomLineNode().getEndPoint());
			bottomLineNode.setScheduledAction(2);
		}

		if (topLineNode == null) {
			EntityObject elevationParentEntity = getParentEntity();
			if(elevationParentEntity != null && elevationParentEntity instanceof ElevationPaintable) {
				if(((ElevationPaintable)elevationParentEntity).drawElevationCeilingLine()) {
					topLineNode = new ICadLineNode(this, elevationPerimeterLines.getTopLineNode().getStartPoint(), elevationPerimeterLines.getTopLineNode().getEndPoint(), 8);
					blockNode.addChild(topLineNode);
					topLineNode.setScheduledAction(0);
				}
			} else {
				topLineNode = new ICadLineNode(this, elevationPerimeterLines.getTopLineNode().getStartPoint(), elevationPerimeterLines.getTopLineNode().getEndPoint());
				blockNode.addChild(topLineNode);
				topLineNode.setScheduledAction(0);
			}

		} else {
			topLineNode.setStartPoint(elevationPerimeterLines.getTopLineNode().getStartPoint());
			topLineNode.setEndPoint(elevationPerimeterLines.getTopLineNode().getEndPoint());
			topLineNode.setScheduledAction(2);

		}

		Solution solution = getSolution();
		if (solution == null || !Menus.getInstance().referenceLineMode.isChecked(solution)) {
			EntityObject elevationParentEntity = getParentEntity();
			if(elevationParentEntity != null && elevationParentEntity instanceof ElevationPaintable) { 
				if (startLineNode == null) {
					if(((ElevationPaintable)elevationParentEntity).drawElevationStartLine()) {
						startLineNode = new ICadLineNode(this, elevationPerimeterLines.getStartLineNode().getStartPoint(), elevationPerimeterLines.getStartLineNode().getEndPoint());
						blockNode.addChild(startLineNode);
						startLineNode.setScheduledAction(0);
					}
				} else {
					startLineNode.setStartPoint(elevationPerimeterLines.getStartLineNode().getStartPoint());
					startLineNode.setEndPoint(elevationPerimeterLines.getStartLineNode().getEndPoint());
					startLineNode.setScheduledAction(2);
				}

				if (endLineNode == null) {
					if(((ElevationPaintable)elevationParentEntity).drawElevationEndLine()) {
						endLineNode = new ICadLineNode(this, elevationPerimeterLines.getEndLineNode().getStartPoint(), elevationPerimeterLines.getEndLineNode().getEndPoint());
						blockNode.addChild(endLineNode);
						endLineNode.setScheduledAction(0);
					}
				} else {
					endLineNode.setStartPoint(elevationPerimeterLines.getEndLineNode().getStartPoint());
					endLineNode.setEndPoint(elevationPerimeterLines.getEndLineNode().getEndPoint());
					endLineNode.setScheduledAction(2);
				}
			}
		}
	}

	/**
	 * Recreates the lines from scratch each time, because drawIceCadDotNet has just cleared
	 * iceCadElevationBlock. Unlike the ICad version, the ceiling line needs an ElevationPaintable
	 * parent.
	 */
	public void drawElevationBoundsDotNet(IceCadNodeContainer iceCadNodeContainer) {
		CadElevationPerimeterLines elevationPerimeterLines = new CadElevationPerimeterLines(getParentForDetail(), getSide());

		EntityObject elevationParentEntity = getParentEntity();
		
		if(elevationParentEntity != null && elevationParentEntity instanceof ElevationPaintable) { 
			if(((ElevationPaintable)elevationParentEntity).drawElevationFloorLine()) {
				new IceCadLineNode(iceCadNodeContainer, iceCadElevationBlock, elevationPerimeterLines.getBottomLineNode().getStartPoint(), elevationPerimeterLines.getBottomLineNode().getEndPoint());
			}
		}
			
		if(elevationParentEntity != null && elevationParentEntity instanceof ElevationPaintable) {
			if(((ElevationPaintable)elevationParentEntity).drawElevationCeilingLine()) {				
				new IceCadLineNode(iceCadNodeContainer, iceCadElevationBlock, elevationPerimeterLines.getTopLineNode().getStartPoint(), elevationPerimeterLines.getTopLineNode().getEndPoint());
			}
		}

		Solution solution = getSolution();
		if (solution == null || !Menus.getInstance().referenceLineMode.isChecked(solution)) {
			if(elevationParentEntity != null && elevationParentEntity instanceof ElevationPaintable) { 
				if(((ElevationPaintable)elevationParentEntity).drawElevationStartLine()) {
					new IceCadLineNode(iceCadNodeContainer, iceCadElevationBlock, elevationPerimeterLines.getStartLineNode().getStartPoint(), elevationPerimeterLines.getStartLineNode().getEndPoint());
				}
				if(((ElevationPaintable)elevationParentEntity).drawElevationEndLine()) {
					new IceCadLineNode(iceCadNodeContainer, iceCadElevationBlock, elevationPerimeterLines.getEndLineNode().getStartPoint(), elevationPerimeterLines.getEndLineNode().getEndPoint());
				}
			}
		}
	}

	/**
	 * Override this if you need to, or rely on the parent.
	 */
	public ICadBlockRefNode createMarkerBlockRefNode(ICadBlockNode blockNode) {
		TransformableEntity parentForDetail = (TransformableEntity) getParentForDetail();
		return new ICadBlockRefNode(this, blockNode.getBlockName(), blockNode.getBlockName(), getPlanBlockRefPosition(), getPlanBlockRefRotation(), 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Parent geometric centre plus marker offset, taken from the parent's local space into world
	 * space.
	 */
	protected Point3f getPlanBlockRefPosition() {
		IceEntity parent = getParentForDetail();
		Point3f point = new Point3f(NamedDataUtilities.getGeometricCenterPointLocal(parent));
		MathUtilities.point3fAdd(point, markerOffset.getClonedCopyPoint());
		return SpaceAspectUtilities.localToWorld(parent, point);
	}

	protected float getPlanBlockRefRotation() {	
		return ElevationUtility.normalizeTextRotation(SpaceAspectUtilities.getRotationWorldSpaceFloat(getParentForDetail()));
	}

	/**
	 * Text and solid shape are created once and then updated in place. Both are tied to
	 * elevationMarkerRefNode.
	 */
	public void updateElevationMarkerContents(ICadBlockNode blockNode) {
		CadElevationPlanLabelInfo planLabelInfo = buildElevationPlanlabelInfo((TransformableEntity) getParentForDetail(), planMarkerText != null);

		if(planMarkerText == null) {
			planMarkerText = new ICadTextNode(this, planLabelInfo.getText(), planLabelInfo.getPosition(), planLabelInfo.getFontHeight(), 0, 0);
			planMarkerText.setRefNode(elevationMarkerRefNode);
			planMarkerText.setScheduledAction(0);
			blockNode.addChild(planMarkerText);
		} else {
			planMarkerText.setInsertionPoint(planLabelInfo.getPosition());
			planMarkerText.setRefNode(elevationMarkerRefNode);
			planMarkerText.setText(planLabelInfo.getText());
			planMarkerText.setHeight(planLabelInfo.getFontHeight());
			planMarkerText.setScheduledAction(2);
		}

		if(planMarkerShape == null) {
			planMarkerShape = new ICadSolidNode(this, planLabelInfo.getSolidPoint1(), planLabelInfo.getSolidPoint2(), planLabelInfo.getSolidPoint3(), planLabelInfo.getSolidPoint4());
			planMarkerShape.setScheduledAction(0);
			blockNode.addChild(planMarkerShape);
		} else {
			planMarkerShape.setPoints(planLabelInfo.getSolidPoint1(), planLabelInfo.getSolidPoint2(), planLabelInfo.getSolidPoint3(), planLabelInfo.getSolidPoint4());
			planMarkerShape.setScheduledAction(2);
		}
	}

	protected CadElevationPlanLabelInfo buildElevationPlanlabelInfo(IceEntity iceEntity, boolean update) {
		return new CadElevationPlanLabelInfo(getSolution(), iceEntity, getElevationMarkerScale(), getCADFontSizeScale(), getIndexForMarkerTextOffset(), getSide(), calcMarkerText(), update);
	}

	protected float getElevationMarkerScale() {
		return getAttributeValueAsFloat("ElevationMarkerScale", 1.0f);
	}

	/**
	 * Same ranking as createElevationMarker: index among sorted same-class siblings on either
	 * side, or -1 if absent.
	 */
	protected int getIndexForMarkerTextOffset() {
		Vector<ElevationEntity> sideAList = new Vector<ElevationEntity>();
		Vector<ElevationEntity> sideBList = new Vector<ElevationEntity>();
		extractSideLists(sideAList, sideBList);

		Comparator<ElevationEntity> comparator = getMarkerTagSideListComparator();

		Collections.sort(sideAList, comparator);
		Collections.sort(sideBList, comparator);

		int i = sideAList.indexOf(this);
		if (i == -1) {
			i = sideBList.indexOf(this);
		}
		return i;
	}

	/*
	 * Add the elevation tags to the ICadTree Directly.
	 */
	@SuppressWarnings("restriction")
	public void addElevationTags(ICadBlockNode blockNode) {
		SolutionSetting solutionSetting = getSolution().getSolutionSetting();
		if(solutionSetting.isShownElevationLabel()) {
			//Draw the Side Label (Only)
			float height = getSolution().getTagFontSize() / 2;
			Point3f labelPosition = getElevationSideLablePosition(height);

			if (elevationSideMarker == null) {
				elevationSideMarker = new ICadTextNode(this, sideLabel, labelPosition, height, 0, 0);
				elevationSideMarker.setScheduledAction(0);
				blockNode.addChild(elevationSideMarker);
			} else {
				elevationSideMarker.setInsertionPoint(labelPosition);
				elevationSideMarker.setText(sideLabel);
				elevationSideMarker.setHeight(height);
				elevationSideMarker.setScheduledAction(2);
			}
		} else if(elevationSideMarker != null) {
			elevationSideMarker.setScheduledAction(1);
			elevationSideMarker = null;
		}

		if(solutionSetting.isShownElevationMarker()) {
			//draw the marker  (name)
			float height = getCADFontSizeScale() * getSolution().getElevationLabelFontSize();
			Point3f namePosition = getElevationLabelPosition();
			if (elevationMarkerText == null) {
				elevationMarkerText = new ICadTextNode(this, getMarkerLabelText(), namePosition, height, 0, 0);
				elevationMarkerText.setScheduledAction(0);
				blockNode.addChild(elevationMarkerText);
			} else {
				elevationMarkerText.setInsertionPoint(namePosition);
				elevationMarkerText.setText(getMarkerLabelText());
				//Account for the Font Scale in CAD
				elevationMarkerText.setHeight(height);
				elevationMarkerText.setScheduledAction(2);
			}
		} else if(elevationMarkerText != null) {
			elevationMarkerText.setScheduledAction(1);
			elevationMarkerText = null;
		}
	}

	/*
	 * Add the elevation labels directly to ICad .Net.
	 */
	public void addElevationLabelsDotNet(IceCadNodeContainer iceCadNodeContainer) {
		// Add the elevation's label block to the elevation label layer.
		IceCadLayer elevationLabelsLayer = iceCadNodeContainer.getLayer("ICE Elevation Labels");
		IceCadLayer elevationMarkerLabelsLayer = iceCadNodeContainer.getLayer("ICE Elevation Names");

		SolutionSetting solutionSetting = getSolution().getSolutionSetting();
		if(solutionSetting.isShownElevationLabel()) {
			//Draw the Side Label (Only)
			float height = getSolution().getTagFontSize() / 2;
			Point3f labelPosition = convertPointToWorldSpace(getElevationSideLablePosition(height));
			if (iceCadLabelBlock == null) {
				iceCadLabelBlock = new IceCadCompositeBlock(iceCadNodeContainer);
			} else {
				iceCadLabelBlock.clearBlock();
			}
			new IceCadMTextNode(iceCadNodeContainer, iceCadLabelBlock, sideLabel, height, 0, new Point3f(), 0f);
			if (iceCadLabelBlockRef == null) {
				iceCadLabelBlockRef = new IceCadBlockRefNode(iceCadNodeContainer, elevationLabelsLayer, iceCadLabelBlock, labelPosition, 0f, 1f, 1f, 1f);
			} else {
				iceCadLabelBlockRef.setPosition(labelPosition);
			}
		} else if(iceCadLabelBlockRef != null) {
			iceCadLabelBlockRef.erase();
			iceCadLabelBlockRef = null;
		}

		if(solutionSetting.isShownElevationMarker()) {
			//draw the marker  (name)
			float height = getCADFontSizeScale() * getSolution().getElevationLabelFontSize();
			Point3f namePosition = convertPointToWorldSpace(getElevationLabelPosition());
			if (iceCadNameBlock == null) {
				iceCadNameBlock = new IceCadCompositeBlock(iceCadNodeContainer);
			} else {
				iceCadNameBlock.clearBlock();
			}
			new IceCadMTextNode(iceCadNodeContainer, iceCadNameBlock, getMarkerLabelText(), height, 0, new Point3f(), 0f);
			if (iceCadNameBlockRef == null) {
				iceCadNameBlockRef = new IceCadBlockRefNode(iceCadNodeContainer, elevationMarkerLabelsLayer, iceCadNameBlock, namePosition, 0f, 1f, 1f, 1f);
			} else {
				iceCadNameBlockRef.setPosition(namePosition);
			}
		} else if(iceCadNameBlockRef != null) {
			iceCadNameBlockRef.erase();
			iceCadNameBlockRef = null;
		}
	}

	protected final IceCadCompositeBlock getIceCadElevationBlock() {
		return iceCadElevationBlock;
	}

	protected final void setIceCadElevationBlock(IceCadCompositeBlock iceCadElevationBlock) {
		this.iceCadElevationBlock = iceCadElevationBlock;
	}

	@SuppressWarnings("restriction")
	protected Point3f getElevationLabelPosition() {
		Point3f point = new Point3f(getGeometricCenterPointLocal());
		point.y -= (getYDimension() / 2) + getCADFontSizeScale() * getSolution().getElevationLabelFontSize() * 2;
		
		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			point.x -= getXDimension() * 1.5f;
		} else {
			point.x -= getXDimension() / 2;
		}
		return point;
	}

	@SuppressWarnings("restriction")
	protected Point3f getElevationSideLablePosition(float height) {
		Point3f point = new Point3f(getGeometricCenterPointLocal());
		point.y += (getYDimension() / 2) + height;

		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			point.x -= getXDimension() *1.5f + 15;
		} else {
			point.x -= getXDimension() / 2 + 15;
		}
		return point;
	}
	
	@SuppressWarnings("restriction")
	public float getCADFontSizeScale() {
		return .5f;
	}

	/**
	 * Projects the base point onto the picked line, then moves the base past that foot point by at
	 * least height + 30, so 126 for height 96, on the far side along the same direction.
	 */
	public void flip(Point3f firstPick, Point3f secondPick) {
		Point3f basePoint = getBasePointWorldSpace();
		float rotation = MathUtilities.calculateRotation(firstPick, secondPick);
		Point3f basePoint2 = MathUtilities.calculateNextPoint(rotation + (float) (Math.PI / 2), 10, basePoint);
		Point3f intersection = MathUtilities.getIntersectionPoint(firstPick, secondPick, basePoint, basePoint2, true);

		Point3f newBase = intersection;
		float newRotation = MathUtilities.calculateRotation(basePoint, newBase);
		float newLength = MathUtilities.calculateLength(basePoint, newBase);
		if (newLength < getYDimension() + 30) {
			newLength = (getYDimension() + 30);
		}

		Point3f basePointNew = MathUtilities.calculateNextPoint(newRotation, newLength, newBase);
		setBasePoint(basePointNew);
	}
	
	public void removeFromSelectedEntities(SelectionGroup selectionGroup) {
		if (selectionGroup != null) {
			selectedEntities.removeAll(selectionGroup.getGroupedEntities());
		}
	}

	public void addToSelectedEntities(SelectionGroup selectionGroup) {
		selectedEntities.addAll(selectionGroup.getGroupedEntities());
	}

	//Elevations ignore the geometric center contributions
	public boolean contributeGeomCenter() {
		return false;
	}
	
	/**
	 * Advances the global counter and takes the new number. The old elevation node is detached so
	 * the next 2D draw rebuilds with the new text.
	 */
	public void updateMarkerText() {
		Render2D.setElevationCount(Render2D.elevationCount + 1);
		elevationCount = Render2D.elevationCount;
		if(elevationNode != null) {
			elevationNode.removeFromParent();
			elevationNode = null;
		}
	}
	
	public Ice2DTextNode getMarkerLabelNode() {
		return markerLabelNode;
	}

	@Deprecated
	public void setShowInstallDrawingDimensions(boolean showInstallDimensions) {
	}

	public void setDrawMarker(boolean drawMarker) {
		this.drawMarker = drawMarker;
	}
	
	/**
	 * True if any TransformableEntity ancestor is selected.
	 */
	public boolean isCreatorSelected() {
		boolean creatorSelected = false;
		EntityObject currParent = getParentEntity();
		while(currParent != null) {
			if(currParent instanceof TransformableEntity
					&& ((TransformableEntity)currParent).isSelected()) {
				creatorSelected = true;
				break;
			}
			currParent = currParent.getParentEntity();
		}
		return creatorSelected;
	}

	/**
	 * Adds whatever getAttributeObject returns, which may be null when the parent has no fat angus
	 * extrusion.
	 */
	public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttribs) {
		onTheFlyAttribs.add(getAttributeObject("DWL_DrawAngusInCadElevation"));
	}

	public boolean isReference() {
		return isReference;
	}

	public void setReference(boolean isReference) {
		this.isReference = isReference;
	}

	/**
	 * Lazily creates an empty list so callers get a non-null value.
	 */
	public List<ElevationEntity> getSortedList() {
		if(sortedList == null) {
			sortedList = new LinkedList<ElevationEntity>();
		}
		return sortedList;
	}

	public void setSortedList(List<ElevationEntity> sortedList) {
		if(sortedList == null) {
			sortedList = new LinkedList<ElevationEntity>();
		}
		this.sortedList = sortedList;
	}

	public Point3f getInsertionPoint() {
		return insertionPoint;
	}

	public void setInsertionPoint(Point3f insertionPoint) {
		this.insertionPoint = insertionPoint;
	}

	public ElevationEntity getReferenceEntity() {
		return referenceEntity;
	}

	public void setReferenceEntity(ElevationEntity referenceEntity) {
		this.referenceEntity = referenceEntity;
	}
    
    /**
     * Corner order is bottom-left, bottom-right, top-left, top-right, in world space.
     */
    public Vector getDimensionPoints() {
    	Vector<Point3f> vector = new Vector<Point3f>();

    	vector.add(getNamedPointWorld("SnBL"));
    	vector.add(getNamedPointWorld("SnBR"));
    	vector.add(getNamedPointWorld("SnTL"));
    	vector.add(getNamedPointWorld("SnTR"));

    	return vector;
    }

    public boolean shouldShowAttribute(String key) {
    	return isSelected() || "HideElevation".equals(key);
    }
	public boolean isPortal() {
		return true;
	}

	public boolean shouldPreviewPortal() {
		return isPortal();
	}
	
    public float getPortalXOffset() {
    	return 0f;
    }

    /**
     * Side A offsets by -5 and side B by +5 along Y. An unset side gives 0.
     */
    public float getPortalYOffset() {
    	if(getSide() == SIDE_A_MAIN_2D_VIEW) {
    		return -PORTAL_OFFSET;
    	} else if (getSide() == SIDE_B_MAIN_2D_VIEW) {
    		return PORTAL_OFFSET;
    	}
    	return 0;
    }

    public float getPortalZOffset() {
    	return 0f;
    }
    
    public List<IceEntity> getReferencedParents() {
		List<IceEntity> refParents = new ArrayList<IceEntity>();
		refParents.add(getParentForDetail());
    	return refParents;
    }

	@Override
	public boolean handlePreMove(Solution solution, Point3f worldMovementVector, Point3f initialDragPointWorld,
			Point3f currentDragPointWorld) {
		if (currentDragPointWorld == null) {
			MathUtilities.getPoint3fSubtract(initialDragPointWorld, worldMovementVector);
		}
		setModified(true);
		solve();

		return false;
	}

	@Override
	public void setLocalVariables(String ID) {
		super.setLocalVariables(ID);

		if ("DWL_Elevation_Wall_Side".equals(ID)) {
			validateElevationSide();
		}
	}

	/**
	 * When the side attribute disagrees with the field, switches side and shifts the base by one
	 * width so the drawing keeps its place. Going B to A with base x 200 and width 120 gives x 80.
	 */
	private void validateElevationSide() {
		OptionAttribute elevationWallSide = (OptionAttribute) getAttributeObject("DWL_Elevation_Wall_Side");
		if (elevationWallSide != null) {
			String elevationWallSideValue = elevationWallSide.getCurrentValue();
			if (elevationWallSideValue.equals("A")) {
				if (getSide() != SIDE_A_MAIN_2D_VIEW) {
					setSide(SIDE_A_MAIN_2D_VIEW);
					Point3f basePoint3f = getBasePoint3f();
					setBasePoint(basePoint3f.x - getXDimension(), basePoint3f.y, basePoint3f.z);
				}
			} else if (elevationWallSideValue.equals("B")) {
				if (getSide() != SIDE_B_MAIN_2D_VIEW) {
					setSide(SIDE_B_MAIN_2D_VIEW);
					Point3f basePoint3f = getBasePoint3f();
					setBasePoint(basePoint3f.x + getXDimension(), basePoint3f.y, basePoint3f.z);
				}
			}
		}
	}
	
	@Override
	public void applyChangesFromEditor(String id, PossibleValue value, Collection<PossibleValue> values,
			Collection<String> ids, String key) {
		//manually changing the X,Y
		Point3f markerPoint = markerOffset.getClonedCopyPoint();
		if("ElevationMarkerOffsetX".equals(id)) {
			markerOffset.set(Float.parseFloat(value.toString()), markerPoint.y, markerPoint.z);
		} else if("ElevationMarkerOffsetY".equals(id)) {
			markerOffset.set(markerPoint.x, Float.parseFloat(value.toString()), markerPoint.z);
		}
		
		super.applyChangesFromEditor(id, value, values, ids, key);
	}
	
	public Collection<Matrix4f> getElevationAdjustmentMatrixes() {
		return Ice2DElevationNode.getDefaultElevationMatrix();
	}

	public Vector3f getCADElevation3DRotation() {
		return null;
	}
	
	/**
	 * Converts into the wall's space and drops Y. Side B mirrors X across the wall length, so x 50
	 * on a 300-long wall becomes 250.
	 */
	public Point3f getNormalizeComparePoint(Point3f nodePoint, EntityObject origin) {
		TransformableEntity wall = (TransformableEntity) getParentForDetail();
		Point3f normalizePoint = MathUtilities.convertSpaces(nodePoint, origin, wall);
		normalizePoint.y = 0;
				
		if(getSide() == SIDE_B_MAIN_2D_VIEW) {
			normalizePoint.x = -normalizePoint.x + wall.getLength();
		}
		
		return normalizePoint;
	}

	public Map<EntityObject, String> getEntitiesForElevationCompare() {
		HashMap<EntityObject, String> entityMap = new HashMap<EntityObject, String>();
		getEntitiesForElevationCompareFromCADTree(entityMap);
		return entityMap;
	}

	/**
	 * The parent redraws into the private compare block only after setDirty, so repeated queries
	 * reuse the last drawing.
	 */
	private void getEntitiesForElevationCompareFromCADTree(HashMap<EntityObject, String> entityMap) {
		if (elevCompareBlockNode == null) {
			elevCompareBlockNode = new ICadBlockNode(this);
		}
		if (compareBlockDirty) {
			((TransformableEntity) getParentForDetail()).drawCadElevation(this, elevCompareBlockNode, -1, getSolution().getSolutionSetting());
			compareBlockDirty = false;
		}
		elevCompareBlockNode.collectEntitiesForElevationCompare(entityMap);
	}
	
	@Override
	public void setDirty() {
		compareBlockDirty = true;
		super.setDirty();
	}
	
	/**
	 * Only tags for this elevation's own block are adopted. The rest, and any tag that
	 * addMoveableTagNode rejects, are handed back to the caller.
	 */
	public Vector<ICadTreeNode> addMoveableTagNodes(ICadBlockNode block, Vector<ICadTreeNode> tagList) {
		// Add moveable tags (Both plan and elevation).
		if(block == blockNode){
			Vector<ICadTreeNode> stragglerTags = new Vector<ICadTreeNode>();
			for(ICadTreeNode tag : tagList) {
				if(!addMoveableTagNode(tag)) {
					stragglerTags.add(tag);
				}
			}
			return stragglerTags;
		}
		
		//Return what we got.
		return tagList;
	}

	/**
	 * Puts the text on the moveable tags layer and in world space. A listener lets dragging it
	 * update the owner's offset, and the node is tracked for destruction on the next draw.
	 */
	public void addMoveableTag(IceCadMTextNode mText, TransformableEntity owner, Point3f offsetFromWall, IceCadIceApp iceCad, IceCadNodeContainer iceCadNodeContainer) {
		//This function is not to be confused with IceCadNodeContainers "transformCadTextPosition"
		mText.setSymbolTableRecord(iceCadNodeContainer.getLayer("ICE Moveable Tags"));
		Point3f p3f = mText.getPosition();
		p3f = convertPointToWorldSpace(p3f);
		mText.setPosition(p3f);
		mText.setCadListener(new ElevationTagListener(iceCad.getCommandWrapperContainer(), mText, getElevationOwnerMatrix(), getSide(), owner, offsetFromWall));
		addCadNode(mText);
	}

	/**
	 * Null unless the owning entity is a TransformableEntity.
	 */
	private Point3f getElevationTagOffsetFromNode(ICadTreeNode node) {
		CADPaintable ownerObj = node.getIceEntity();
		if (!(ownerObj instanceof TransformableEntity)) {
			return null;
		}
		return ((TransformableEntity) ownerObj).getElevationTagOffset();
	}

	//Add a marker tag to the cad tree Directly.
	private boolean addMoveableTagNode(ICadTreeNode tagNode) {
		if (!(tagNode instanceof ICadMTextNode)) {
			return false;
		}	
		Point3f offsetFromWall = getElevationTagOffsetFromNode(tagNode);
		if(offsetFromWall == null) {
			return false;
		}
		CADPaintable ownerObj = tagNode.getIceEntity();
		ICadTreeNode oldTagNode = oldTagNodes == null ? null : oldTagNodes.remove(ownerObj);

		if(oldTagNode != null) {
			oldTagNode.updateNode(tagNode);
		} else {
			ElevationTagMover tagMover = new ElevationTagMover(getElevationOwnerMatrix(), getSide(), (TransformableEntity) ownerObj, offsetFromWall);
			((ICadMTextNode)tagNode).addNodeListener(tagMover);
			oldTagNode = tagNode;
		}

		//Build the transformables for this tag.
		double[] ip = ((ICadMTextNode) oldTagNode).getIpArray();
		Point3f p3f = new Point3f((float) ip[0], (float) ip[1], (float) ip[2]);
		p3f = convertPointToWorldSpace(p3f);	
		((ICadMTextNode) oldTagNode).setIP(p3f);

		//Track this node in the running trash list.
		newTagNodes.put(ownerObj, oldTagNode);
		return true;
	}
	
	public void setHidden(boolean hidden) {
		applyChangesForAttribute("HideElevation", hidden + "");
	}

	/**
	 * Reads the HideElevation attribute as a boolean string. Anything other than "true", ignoring
	 * case, means visible.
	 */
	public boolean isHidden() {
		Object value = getAttributeValueAsString("HideElevation");
		if(value != null) {
			return Boolean.parseBoolean(value + "");
		}
		
		return false;
	}

	@Override
	public boolean allowsScrollSnap() {
		return false;
	}
	
	public boolean isElevationCluster() {
		return false;
	}

	protected IceCadBlockRefNode createIceCadEleationBlockRefNode(IceCadNodeContainer iceCadNodeContainer, IceCadCompositeBlock block, IceCadLayer layer) {
		return new IceCadBlockRefNode(iceCadNodeContainer, layer, block, getBasePoint3f(), 0.0f, 1.0f, 1.0f, 1.0f);
	}

	protected void drawNodesBlocksDotNet(int draw, IceCadNodeContainer iceCadNodeContainer, IceCadIceApp iceCad, IceCadCompositeBlock block) {
		IceEntity parentForDetail = getParentForDetail();
		IceElevationDetailAspect elevDetailAspect = parentForDetail.findAspect(IceElevationDetailAspect.class);
		if(elevDetailAspect != null) {
			elevDetailAspect.drawElevationCadDotNet(this, draw, iceCadNodeContainer, iceCad, block);
		} else if(parentForDetail instanceof EntityObject) {
			((EntityObject) parentForDetail).drawIceCadElevationDotNet(this, iceCad, iceCadNodeContainer, block, draw);
		}
	}

	public boolean shouldConvertPointsToElevationParentSpace() {
		return true;
	}
	
	@Override
	public void addedToTree() {
		if(isUnique()) {
			ProfileBroker.getProfileBroker().add("numberUniqueElevations", 1);
		}
	}
	
	@Override
	public void removeFromParent() {
		super.removeFromParent();
	}

	@Override
	public void destroy() {
		if(isUnique()) {
			ProfileBroker.getProfileBroker().add("numberUniqueElevations", -1);
		}

		super.destroy();
		
		// reset the persisted dimension data of this elevation
		IceAutoDimensionPersistenceAspect aspect = findAspect(IceAutoDimensionPersistenceAspect.class);
		if(aspect != null) {
			aspect.resetAllDimData();
		}
	}
	
	/**
	 * Outside the main solution nothing is unique. Inside it, an elevation is unique unless
	 * another elevation of the same parent shares its side. The parent entity must be non-null
	 * here.
	 */
	private boolean isUnique() {	
		boolean isUnique = true;
		
		if(getSolution() != null && getSolution().isMainSolution()) {
			// unique unless another elevation of the parent is on the same side
			int elevationSide = getSide();
			
			List<ElevationEntity> elevations = getParentEntity().getChildrenByClass(ElevationEntity.class, false, true);
			for (ElevationEntity e : elevations) {
				if(!e.equals(this)) {
					if(e.getSide() == elevationSide) {
						isUnique = false;
						break;
					}
				}
			}
		} else {
			isUnique = false;
		}
		
		return isUnique;
	}

	public boolean shouldSubtractOffsetOfElevationParent() {
		return false;
	}

	public IceCadBlockRefNode getIceCadElevationBlockRef() {
		return iceCadElevationBlockRef;
	}

	public void setIceCadElevationBlockRef(IceCadBlockRefNode iceCadEleationBlockRef) {
		this.iceCadElevationBlockRef = iceCadEleationBlockRef;
	}

	public float getElevationMarkerHorizontalOffset() {
		float offset = 0.0f;
		offset = getAttributeValueAsFloat("ElevationMarkerOffsetX", 0.0f);
		return offset;
	}

	public float getElevationMarkerVerticalOffset() {
		float offset = 0.0f;
		offset = getAttributeValueAsFloat("ElevationMarkerOffsetY" ,0.0f);
		return offset;
	}

	public void updateMarkerOffsetAttributes(float newX, float newY) {
		applyChangesForAttribute("ElevationMarkerOffsetX", Float.toString(newX));
		applyChangesForAttribute("ElevationMarkerOffsetY", Float.toString(newY));
	}
	
	/**
	 * Moves the parent-local marker point into world space, adds the movement, and brings it back
	 * to local space. The difference becomes the added offset, so on an unrotated parent a move of
	 * (3,0,0) adds 3 to X. The new offset is written back to both offset attributes after
	 * MathUtilities.round with 2.
	 */
	public void updateMarkerOffset(Point3f movementVector) {
		IceEntity parent = getParentForDetail();
		if(parent != null && parent instanceof TransformableEntity) {
			TransformableEntity te = (TransformableEntity) parent;
			Point3f point = new Point3f(NamedDataUtilities.getGeometricCenterPointLocal(te));
			point.z = 0;
			
			MathUtilities.point3fAdd(point, markerOffset.getClonedCopyPoint());
			Point3f worldPoint = te.convertPointToWorldSpace(point);
			worldPoint.add(movementVector);
			Point3f localPoint = te.convertPointToLocal(worldPoint);
			Point3f shift = new Point3f(localPoint);
			MathUtilities.point3fSubtract(shift, point);//now shift is an offset vector
			
			Point3f newOffset = markerOffset.getClonedCopyPoint();
			newOffset.add(shift);
			
			markerOffset.set(newOffset.x, newOffset.y, newOffset.z);
			
			Point3f finalOffset = markerOffset.getClonedCopyPoint();
			updateMarkerOffsetAttributes(MathUtilities.round(finalOffset.x, 2),
					MathUtilities.round(finalOffset.y, 2));
		}
	}

	/**
	 * Finds the highest clicked Y among fixed width dimensions and returns how far it rises above
	 * the top edge. With height 96 and a clicked point at 110 that is 14. It returns 0 when none
	 * is higher.
	 */
	public float getDimensionHeightAboveElevation() {
		float elevationHeight = getHeight();
		float offsetAmount = elevationHeight;
		for(IceDimensionInterface dim : getDimensions()) {
			if(dim instanceof IceDimension) {
				if(!dim.isModifyDimPoints()) {
					if(isWidthDim(dim)) {
						IceDimension idim = (IceDimension)dim;
						if(idim.getClickedPoint().y > offsetAmount) {
							offsetAmount = idim.getClickedPoint().y;
						}
					}
				}
			}
		}
		
		
		offsetAmount -= elevationHeight;
		
		return offsetAmount >= 0? offsetAmount:0;
	}

	public void addCadNode(IceCadEntity cadNode) {
		additionalCadNodes.add(cadNode);
	}

	/**
	 * Prefers the parent's detail aspect and otherwise asks the entity itself.
	 */
	public Matrix4f getElevationSpaceCorrectionMatrix(TransformableEntity entity) {
		IceEntity parentForDetail = getParentForDetail();
		if(parentForDetail != null) {
			IceElevationDetailAspect detailAspect = parentForDetail.findAspect(IceElevationDetailAspect.class);
			if(detailAspect != null) {
				return detailAspect.getElevationSpaceCorrectionMatrixForCAD(this, entity);
			}
		}
		
		return entity.getElevationSpaceCorrectionMatrix(this);
	}
	
	@Override
	protected IceZoomToAspect createZoomToAspect() {
		return new LegacyZoomToAspect() {
			@Override
			public boolean zoomToEnabled() {
				return ElevationEntity.this.getParentForDetail() != null;
			}
			
			@Override
			public Vector3f getLookVector() {
				Vector3f look = new Vector3f(0,  1, 0);
				if(ElevationEntity.this.getParentForDetail() != null) {
					if(ElevationEntity.this.getSide() != SIDE_A_MAIN_2D_VIEW) {
						look = new Vector3f(0, -1, 0);
					}
				}
				return look;
			}
		};
	}

}
