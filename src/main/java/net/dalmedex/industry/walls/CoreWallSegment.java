package net.dalmedex.industry.walls;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0054;
import net.lanmerex.icelib.warnings.WarningReason0062;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.SubWallUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.warnings.WarningReason0057;
import net.dalmedex.industry.walls.warnings.WarningReason0061;
import net.dalmedex.industry.walls.warnings.WarningReason0132;
import net.dalmedex.industry.walls.warnings.WarningReason0152;
import net.dalmedex.industry.walls.warnings.WarningReason0168;
import net.dalmedex.industry.walls.warnings.WarningReason0206;
import net.dalmedex.industry.walls.warnings.WarningReason0220;
import net.dalmedex.industry.walls.warnings.WarningReason0244;
import net.dalmedex.industry.walls.warnings.WarningReason0281;
import net.dalmedex.industry.walls.warnings.WarningReason0299;
import net.dalmedex.industry.walls.warnings.WarningReason0357;

import org.apache.log4j.Logger;

public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable,
		InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable, SegmentInterface,
		StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable,
		BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer {

	public static Logger logger = Logger.getLogger(AbstractWallSegment.class);
	private static final TexturePolygon PANEL_POLYGON = new TexturePolygon();
	public static final String DEFAULT_AE_CATEGORY = "Wall Modules";
	private static final long serialVersionUID = 8414578376267115113L;
	public static final float SEGMENT_LENGTH_TOLERANCE = .00001f;
	public static final float TAOS_WALL_THICKNESS = 1.58f;
	public static final float LANMEREX_WALL_THICKNESS = 4f;
	public static final float LANMEREX_WALL_HEIGHT = 108f;

	public static final String STICK_BUILT_MANUFACTURING_DESCRIPTION = "Connects to: ";
	public static final char DESCRIPTION_SEPERATOR = ',';
	public static final String LOCKET_DESCRIPTION = "lockSetDescription";
	public static final float ORIGINAL_LENGTH_NOT_SET = -1f;
	public static final float TOP_GAP_ADJ_VALUE = -11.95f;
	public static final float TOP_GAP_ADJ_VALUE_SPANDREL = -20.05F;
	private GenericBaseProfileType baseProfileType = BaseProfileTypes.getBoxProfileType();
	private GenericBaseProfileType originalBaseProfileType = BaseProfileTypes.getBoxProfileType();
	private boolean resetOriginalBaseProfileType = false;
	public static final SolutionSetting DEFAULT_SOLUTION_SETTING = new SolutionSetting();
	public static final SolutionSetting NOTILE_SOLUTION_SETTING = new SolutionSetting();
	private float imageIconScale;
	private String styleName;
	private String frameStyleNameLastClone = "";
	private boolean isResized = false;
	private boolean styleModified = false;
	private boolean isModifiedByIntersection = false;
	private boolean styleNameChanged = false;
	private boolean isGettingBigger = false;
	private boolean hasOversizedTiles;
	private boolean differentHeightWithFactory = false;
	private float wallTopGap = 0f;
	private String sideLabel = "A";
	private String destroyReason = "No Reason";
	public static float SEGMENT_MODULARITY_TOLARENCE;
	private Ice2DNode paintableNode;
	private Rectangle2D.Float rect;
	private Ice2DTextNode debugNode;
	protected Ice2DMultipleTextNode tagNode;
	private Ice2DTextNode hashCodeNode = null;
	private Ice2DTextNode frameHashCodeNode = null;
	private ICadMTextNode cadPlanTagNode = null;
	private ICadPolyLineNode polyLineNode = null;
	private IceCadMTextNode iceCadPlanTagNode = null;
	private IceCadPolylineNode iceCadPolylineNode = null;
	public static final int ENTRY = 0;
	public static final int CLOSET = 1;
	public static String[] doorConfigurationType;
	public static String[] doorFixedSide;
	public static String[] doublePivotDoorStyle;
	private IntWithUndo doorFixedSideConfiguration = new IntWithUndo(0);
	private IntWithUndo doublePivotDoorStyleConfiguration = new IntWithUndo(0);
	private IntWithUndo doubleBarnDoorStyleConfiguration = new IntWithUndo(0);
	private boolean isCreatedFromWallRemainderIntersection = false;
	private BasicAttributeGrip leftWidthGrip = null;
	private BasicAttributeGrip rightWidthGrip = null;
	private float startAngledOffsetDegree = 0;
	private float endAngledOffsetDegree = 0;
	private boolean inserting = false;
	boolean hasFlipped = false;
	private Float wallHeightOverride;
	public int oldSwingSlideTypeUpgradeType = -1;
	protected Point3f dimOffset = new Point3f();
	private static float MIN_WIDTH_NO_FRAME;
	private static float MIN_WIDTH_DEFAULT;
	private Point3f tagOffset = new Point3f();
	private float originalLength;
	private static final String INVALID_STATE_MSG = "<html>One or more walls in ICE have lost their style and have been marked as Invalid_Style_Name</html>";

	static {
		NOTILE_SOLUTION_SETTING.changeSetting(22, false);
		// Segment widths within this tolerance of 0.125 are treated as modular.
		SEGMENT_MODULARITY_TOLARENCE = 0.125f;
		doorConfigurationType = new String[] { "Left Hand", "Right Hand" };
		doorFixedSide = new String[] { "Left Hand", "Right Hand" };
		doublePivotDoorStyle = new String[] { "Entry", "Closet" };
		MIN_WIDTH_NO_FRAME = 0f;
		MIN_WIDTH_DEFAULT = 6f;
	}

	public CoreWallSegment(String id, TypeObject type) {
		this(id, type, type.getDefaultOption());
	}

	public CoreWallSegment(String id, TypeObject type, OptionObject option) {
		super(id, "Segment", type, option);
		// Local variables are set before the named scales, points and grip painters are set up,
		// and the original length is left unset.
		setLocalVariables();
		setupNamedScales();
		setupNamedPoints();
		setupGripPainters();
		uncacheOriginalLength();
	}

	public CoreWallSegment(AbstractWallSegment segment) {
		super(segment.getId(), "Segment", segment.getCurrentType(), segment.getCurrentOption());
		setupNamedScales();
		setupNamedPoints();
		setupGripPainters();
		uncacheOriginalLength();
	}

	/**
	 * This copies this segment's own state onto a segment already built by the parent clone logic,
	 * and returns that same segment.
	 */
	public AbstractWallSegment buildClone(AbstractWallSegment segment) {
		super.buildClone(segment);
		segment.setFrameStyleNameLastClone(frameStyleNameLastClone);
		segment.setSideLabel(sideLabel);
		segment.setResized(isResized);
		segment.setGettingBigger(isGettingBigger);
		segment.setOriginalLength(originalLength);
		BooleanAttribute autoDimensionAttribute = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (autoDimensionAttribute != null) {
			// The boolean is copied as its string form through modifyAttributeValue, and only when
			// this segment has the attribute.
			segment.modifyAttributeValue("PlanAutoDimension", autoDimensionAttribute.getCurrentValue() + "");
		}
		segment.setBaseProfileType(baseProfileType);
		segment.setOriginalBaseProfileType(originalBaseProfileType);
		segment.setStartAngledOffsetDegree(startAngledOffsetDegree);
		segment.setEndAngledOffsetDegree(endAngledOffsetDegree);
		return segment;
	}

	@Override
	public Object clone() {
		// The copy constructor skips setLocalVariables, so buildClone must carry every field the
		// clone needs.
		return buildClone(new CoreWallSegment(this));
	}

	/**
	 * All points start at the origin and must be registered here before calculateNamedPoints sets
	 * them by name.
	 */
	protected void setupNamedPoints() {
		addNamedPoint("P1", new Point3f(0, 0, 0));
		addNamedPoint("P2", new Point3f(0, 0, 0));
		addNamedPoint("P3", new Point3f(0, 0, 0));
		addNamedPoint("P4", new Point3f(0, 0, 0));
		addNamedPoint("P5", new Point3f(0, 0, 0));
		addNamedPoint("P6", new Point3f(0, 0, 0));
		addNamedPoint("P7", new Point3f(0, 0, 0));
		addNamedPoint("P8", new Point3f(0, 0, 0));
		addNamedPoint("P9", new Point3f(0, 0, 0));
		addNamedPoint("P10", new Point3f(0, 0, 0));
		addNamedPoint("P11", new Point3f(0, 0, 0));
		addNamedPoint("P12", new Point3f(0, 0, 0));
		addNamedPoint("CADELP1", new Point3f(0, 0, 0));
	}

	@Override
	protected void calculateNamedPoints() {
		getNamedPointLocal("P1").set(0, 0, 0);
		getNamedPointLocal("P2").set(getXDimension(), 0, 0);
		getNamedPointLocal("P3").set(getXDimension(), 0, getZDimension());
		getNamedPointLocal("P4").set(0, 0, getZDimension());

		// calculate these based on the tan of the angle and the bottom frame gap
		float P5Xlocal = 0f;
		float P6Xlocal = getXDimension();
		float bottomLocal = -MeasurementUtility.mmToInch(getFrameBottomGap());
		float P7Xlocal = getXDimension();
		float P8Xlocal = 0f;
		float topLocal = getZDimension() + MeasurementUtility.mmToInch(getWallTopGap());
		if (isAngledFaceMountSegment()) {
			float startAngleOffsetInRadian = getStartAngleOffsetInRadian();
			float endAngleOffsetInRadian = getEndAngleOffsetInRadian();
			boolean isFlipped = isFlipped();
			// When flipped, the start end uses the end's pivot offset and the end uses the
			// start's, so the pivots stay with their physical ends.
			float localStartPivotPointZOffset = getAngledWallPivotPointZOffset(!isFlipped); // if flipped, use the other end's
			float localEndPivotPointZOffset = getAngledWallPivotPointZOffset(isFlipped); // if flipped, use the other end's
			// The X shift grows with the height above or below the pivot. For example, a 45° start
			// offset (tan = 1), a 25.4 mm bottom gap (bottomLocal = -1 in) and a pivot offset of 0
			// give P5X = -1. With zero offsets, P5..P8 stay at 0 and the X dimension.
			P5Xlocal = (float) Math.tan(startAngleOffsetInRadian) * (bottomLocal - localStartPivotPointZOffset);
			P6Xlocal = getXDimension() - (float) Math.tan(endAngleOffsetInRadian) * (bottomLocal - localEndPivotPointZOffset);
			P7Xlocal = getXDimension() - (float) Math.tan(endAngleOffsetInRadian) * (topLocal - localEndPivotPointZOffset);
			P8Xlocal = (float) Math.tan(startAngleOffsetInRadian) * (topLocal - localStartPivotPointZOffset);
		}

		// bottom and top frame gap points, adjusted for angled face mount segments
		getNamedPointLocal("P5").set(P5Xlocal, 0, bottomLocal);
		getNamedPointLocal("P6").set(P6Xlocal, 0, bottomLocal);
		getNamedPointLocal("P7").set(P7Xlocal, 0, topLocal);
		getNamedPointLocal("P8").set(P8Xlocal, 0, topLocal);
		// local side points for the plan views
		getNamedPointLocal("P9").set(getXDimension(), getYDimension() / 2f, 0);
		getNamedPointLocal("P10").set(0, -getYDimension() / 2f, 0);
		getNamedPointLocal("P11").set(getXDimension(), -getYDimension() / 2f, 0);
		getNamedPointLocal("P12").set(0, getYDimension() / 2f, 0);

		calcCADElevIP();
	}

	protected void calcCADElevIP() {
		Solution solution = getSolution();
		Point3f localCenterPoint = getGeometricCenterPointLocal();
		getNamedPointLocal("CADELP1").set(localCenterPoint.x, 0,
				localCenterPoint.z + (getZDimension() / 2f) + (2f * (solution != null ? getSolution().getTagFontSize() : 8f)));
	}

	@Override
	public void calculateLocalSpace() {
		calculateAutoDimension();
	}

	@Override
	public float getStartCutAngle() {
		float cutAngle = 0;
		// A flipped segment swaps its ends and mirrors the angle with PI minus the angle. The
		// default HALF_PI maps to itself, so a square cut stays square after flipping.
		if (this.isFlipped()) {
			cutAngle = (float) Math.PI - getEndAngle();
		} else {
			cutAngle = getStartAngle();
		}

		return cutAngle;
	}

	@Override
	public float getEndCutAngle() {
		float cutAngle = 0;
		if (this.isFlipped()) {
			cutAngle = (float) Math.PI - getStartAngle();
		} else {
			cutAngle = getEndAngle();
		}
		return cutAngle;
	}

	private float getStartAngle() {
		float tempAngle = HALF_PI;
		Point3f tempPoint = null;
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection startIntersection = subWall.getStartIntersection();
			// A bisecting cut is used only when the intersection has exactly two arms, is stick
			// built, and has this segment at its base point. Otherwise the cut stays at HALF_PI.
			if (startIntersection != null && subWall.getSegmentAt(startIntersection.getBasePointWorldSpace()).equals(this)
					&& startIntersection.getAbstractArmVector().size() == 2 && startIntersection.isStickBuiltIntersection()) {
				float iAngle = startIntersection.getBisectingAngle();
				Point3f startPoint = new Point3f(0, 0, 0);
				Point3f nextPoint = MathUtilities.calculateNextPoint(iAngle, 1f, startPoint);

				startPoint = MathUtilities.convertSpaces(startPoint, this.getEntWorldSpaceMatrix());
				nextPoint = MathUtilities.convertSpaces(nextPoint, this.getEntWorldSpaceMatrix());
				tempAngle = MathUtilities.calculateRotation(startPoint, nextPoint);
			}
		}
		return tempAngle;
	}

	private float getEndAngle() {
		float tempAngle = HALF_PI;
		Point3f tempPoint = null;
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection endIntersection = subWall.getEndIntersection();
			if (endIntersection != null && subWall.getSegmentAt(endIntersection.getBasePointWorldSpace()).equals(this)
					&& endIntersection.getAbstractArmVector().size() == 2 && endIntersection.isStickBuiltIntersection()) {
				float iAngle = endIntersection.getBisectingAngle();
				Point3f startPoint = getEndPoint();
				Point3f nextPoint = MathUtilities.calculateNextPoint(iAngle, 1f, startPoint);

				startPoint = MathUtilities.convertSpaces(startPoint, this.getEntWorldSpaceMatrix());
				nextPoint = MathUtilities.convertSpaces(nextPoint, this.getEntWorldSpaceMatrix());
				// This is negated relative to the start angle, so the end cut is measured from the
				// opposite direction along the segment.
				tempAngle = -MathUtilities.calculateRotation(startPoint, nextPoint);
			}
		}
		return tempAngle;
	}

	@Override
	public void solve() {
		// This is captured before the modified branch runs, because the oversized-tile check, tile
		// area check and upgrade steps below must still run after super.solve(), which may clear
		// the modified state.
		boolean wasModified = isModified();
		if (!validateParent()) {
			return;
		}
		if (isModified()) {
			validateElectricalAttribute();

			setLocalVariables();
			modifyCurrentOption();
			validateBaseProfileType();
			validateStyle();

			// Children are flagged resized only on a resize. The resize, growing and intersection
			// flags are cleared here so they do not carry into the next solve.
			if (isResized()) {
				// only reset the children if this gets resized
				setChildrenResized(true);
				setResized(false);
				this.setGettingBigger(false);
				this.setIsModfiedByIntersection(false);
			}
		}
		if (isSideChanged() && getFirstFrameStructureChild() != null) {
			getFirstFrameStructureChild().setModified(true);
		}
		if (wasModified) {
			checkForOversizedTiles();
		}
		super.solve();
		if (wasModified) {
			if (getFirstFrameStructureChild() != null) {
				getFirstFrameStructureChild().checkTileArea();
			}
			validateTopCapAndLevelerForIntersections();
			performOldSwingSlideTypeUpgrade();
		}
		// The flag is cleared before the nested solve so that the nested call cannot recurse
		// again. The segment and its children are then marked modified so the second pass redoes
		// the full modified branch.
		if (isModifiedByIntersection) {
			setIsModfiedByIntersection(false);
			setModified(true);
			setChildrenModified(true);
			solve();
		}
		setDifferentHeightWithFactory(false);
		resetOriginalBaseProfileTypeWhenNeeded();
	}

	private void validateBaseProfileType() {
		// Doors always receive the door profile. Other segments are checked by BaseProfileTypes.
		if (isDoor()) {
			setBaseProfileType(BaseProfileTypes.getDoorProfileType());
		} else {
			BaseProfileTypes.validateBaseProfileType(this);
		}
	}
	protected void resetOriginalBaseProfileTypeWhenNeeded() {
		// This is a one-shot flag. The original profile is made to match the current one once, at
		// the end of solve, and the flag is then cleared.
		if (resetOriginalBaseProfileType) {
			this.setOriginalBaseProfileType(getBaseProfileType());
			resetOriginalBaseProfileType = false;
		}
	}

	public boolean addGauge() {
		return getAttributeValueAsBoolean("Add_Gauge", false);
	}

	@Override
	public void afterSolve(Collection<EntityObject> modifiedEnts) {
		super.afterSolve(modifiedEnts);
		// Grips are refreshed only after the parent's afterSolve has run.
		updateGrips(null);
	}

	public boolean validateStyle() {
		boolean recreated = false;
		// The style-modified flag is cleared before the frame structure is rebuilt. The result
		// tells callers whether a rebuild happened.
		if (SubWallUtilities.needsRecreate(this)) {
			setStyleModified(false);
			recreateFrameStructure();
			recreated = true;
		}
		return recreated;
	}

	private void validateElectricalAttribute() {
		// Electrical Attribute
		Attribute electricalAttribute = getAttributeObject("HasElectrical");
		// This keeps the attribute in step with hasElectrical(). Nothing is written when the
		// segment has no such attribute.
		if (hasElectrical() && electricalAttribute != null) {
			electricalAttribute.setCurrentValueAsString("true");
		} else if (electricalAttribute != null) {
			electricalAttribute.setCurrentValueAsString("false");
		}
	}

	@Override
	public float getIntersectionDistanceFromStart(AbstractIntersection inter) {
		// The distance is taken in the frame structure's space when it is an entity, otherwise in
		// this segment's space. Only the X coordinate along the segment is returned.
		CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
		EntityObject entity;
		if (frameStructure != null && frameStructure instanceof EntityObject) {
			entity = (EntityObject) frameStructure;
		} else {
			entity = this;
		}
		return MathUtilities.convertSpaces(inter.getBasePoint3f(), getSolution(), entity).x;
	}

	public List<String> getExtrusionAttributeValues(String... attributeNames) {
		List<String> valuesList = new LinkedList<String>();

		// Values are collected breadth first in order of first appearance. Null values and
		// duplicates across all named attributes are skipped, and no matching extrusions yields an
		// empty list.
		Enumeration<?> children = breadthFirstEnumeration();
		Object currentNode;
		while (children.hasMoreElements()) {
			currentNode = children.nextElement();
			if (currentNode instanceof GenericExtrusion) {
				GenericExtrusion extrusion = (GenericExtrusion) currentNode;
				for (String attributeName : attributeNames) {
					String attributeValue = extrusion.getAttributeValueAsString(attributeName);
					if (attributeValue != null && !valuesList.contains(attributeValue)) {
						valuesList.add(attributeValue);
					}
				}
			}
		}
		return valuesList;
	}

	@Override
	protected void registerWarnings(IceReviewAspect review) {
		super.registerWarnings(review);
		review.register(WarningReason0132.class);
	}

	@Override
	public void handleWarnings() {
		super.handleWarnings();
		// Segments in a cut solution skip their own warnings, but plugin adapters below always add
		// theirs.
		if (!isInCutSolution()) {
			if (!AbstractSubWall.DEBUG_NEW_SOLVE) {
				WarningReason0054.addRequiredWarning(this);
			}
			WarningReason0057.addRequiredWarning(this);
			WarningReason0299.addRequiredWarning(this);
			WarningReason0061.addRequiredWarning(this);
			WarningReason0152.addRequiredWarning(this);
			CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
			// The angled glass warning is only possible when a frame structure exists and
			// disallows angled glass walls.
			if (frameStructure != null) {
				if (!frameStructure.isAllowedAngledGlassWall()) {
					WarningReason0062.addRequiredWarning(this);
				}
			}
			WarningReason0168.addRequiredWarning(this);
			WarningReason0206.addRequiredWarning(this);
			WarningReason0220.addRequiredWarning(this);
			WarningReason0244.addRequiredWarning(this);
			WarningReason0281.addRequiredWarning(this);
			WarningReason0357.addRequiredWarning(this);
		}

		for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			adapter.addRequiredWarnings(this);
		}

	}
}
