package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.warnings.WarningReason0342;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.ParametricSnappableGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ParametricInterface;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * Storage entity whose width follows "Para_XDimension" while "is_Parametric" is set. It adds a
 * left width grip to the inherited right one, and each grip shifts the base point so the opposite
 * edge stays where it was.
 */
public class BasicParaStorage extends BasicStorage implements ParametricInterface 
{
	private static final String SNAP_GROUP_ID = "SIMO";

	private static Logger logger = Logger.getLogger(BasicParaStorage.class);

	/**
	 * This is the left width grip
	 **/
	protected BasicAttributeGrip leftWidthGrip = null;

	public BasicParaStorage(String id, TypeObject tp, OptionObject op) {
		super(id, tp, op);
		// addToSolution calls trySnap on this snapper, so it has to exist from construction on.
		this.snapper = new EntityBoundsIntersectSnapper(this, 1.0f, GeneralSnapSet.class);
	}

	public BasicParaStorage buildClone(BasicParaStorage dest) {
		super.buildClone(dest);
		return dest;
	}

	public BasicParaStorage buildClone2(BasicParaStorage dest) {
		super.buildClone2(dest);
		return dest;
	}

	public Object clone() {
		// The copy starts with the same id, type and option, and the buildClone chain copies the
		// rest.
		BasicParaStorage dest = new BasicParaStorage(getId(), currentType, currentOption);
		return buildClone(dest);
	}

	public EntityObject buildFrameClone(BasicParaStorage dest, EntityObject parentClone) {
		super.buildFrameClone(dest, parentClone);
		return dest;
	}

	/**
	 * @inheritDoc
	 */
	public void addToSolution(Solution sol) {
		super.addToSolution(sol);
		// Calculate runs before trySnap so snapping uses the dimensions just derived for the new
		// solution.
		calculate();
		snapper.trySnap();
	}

	/**
	 * @inheritDoc
	 */
	public void setSelected(boolean selected, Solution sol) {
		super.setSelected(selected, sol);
		// leftWidthGrip stays null until setupGripPainters runs. The grip's 3D display is always
		// switched off here.
		if(leftWidthGrip != null) {
			leftWidthGrip.setShow3D(false);
			leftWidthGrip.setSelected(selected);
		}
	}

	/**
	 * Solves the entity and enables the width grips only when parametric.
	 */
	@Override
	public void solve() {
		super.solve();
		// Both grips must already exist, because a null grip throws here. The grips are enabled
		// only while parametric.
		rightWidthGrip.setDisabled(!this.isParametric());
		leftWidthGrip.setDisabled(!this.isParametric());
	}

	/**
	 * Modify all indicators attributes and grips here.  If changes
	 * are made it will return true.
	 */
	@Override
	protected boolean modifyIndicators() {
		// Returns true only when range validation produced at least one corrected pair.
		// Non-parametric entities always return false.
		boolean dirty = false;
		List<ValuePair> changedPairs = new LinkedList<ValuePair>();

		// validate parametric ranges
		if(this.isParametric()) {
			// indicators
			LinkedList<String> fixedAttributes = new LinkedList<String>();
			fixedAttributes.add("Storage_Width");
			fixedAttributes.add("Para_XDimension_Indicator");

			// Corrections are collected in changedPairs instead of being applied directly, with
			// Storage_Width and the indicator passed as fixed.
			AttributeUtilities.validateParametricRange(
					this, changedPairs, "Para_XDimension",
					this.getAttributeValueAsFloat("Para_XDimension"),
					false, fixedAttributes, "JC_Unit_Type");
		}

		for(ValuePair pair : changedPairs) {
			dirty = true;
			// Goes to super directly so this class's applyChangesForAttribute does not validate
			// the same range again or mark the entity modified and dirty.
			super.applyChangesForAttribute(pair.getKey(), pair.getValue(), false, false, false);
		}
		return dirty;
	}

	/**
	 * All subclasses should calculate the namedScales based on
	 * their attributes.  This is design for the local space
	 * named scales as opposed to world.
	 */
	@Override
	protected void calculateNamedScales() {
		super.calculateNamedScales();

		// calculate a parametric scale
		if(this.isParametric()) {
			// Para_scale x is Para_XDimension divided by the catalog XDimension, and y and z stay
			// 1. For example, 900 / 600 gives a scale of 1.5.
			Attribute xAttr = this.getAttributeObject("Para_XDimension");
			Attribute xAttr2 = this.getAttributeObject("XDimension", "XDimension_Static");
			float scaleX = 1.0f;
			float scaleY = 1.0f;
			float scaleZ = 1.0f;
			try {
				if(xAttr != null) {
					scaleX = Float.parseFloat(xAttr.getValueAsString());
				}
				if(xAttr2 != null) {
					scaleX = scaleX / Float.parseFloat(xAttr2.getValueAsString());
				}
				if(this.getNamedScaleLocal("Para_scale") == null) {
					this.addNamedScale("Para_scale", new Vector3f());
				}
				this.getNamedScaleLocal("Para_scale").set(scaleX, scaleY, scaleZ);
			} catch (NumberFormatException e) {
				logger.warn("Invalid catalog part dimensions: " + xAttr.getValueAsString());
			}
		} else {
			// A non-parametric entity drops the scale so no earlier stretch stays on its geometry.
			this.removeNamedScaleLocal("Para_scale");
		}
	}

	/**
	 * This is Responsible for calculating/setting xDimension,
	 * yDimension and zDimenions
	 */
	@Override
	protected void calculateDimensions() {
		super.calculateDimensions();

		FloatAttribute fa = null;

		// set para parameter XDimension
		fa = (FloatAttribute)this.getAttributeObject("Para_XDimension");
		// Each Para_* dimension overrides the value super just set, only when the entity is
		// parametric and the attribute exists. The cast requires a FloatAttribute.
		if(fa != null && isParametric()) {
			this.setXDimension(fa.getCurrentValue());
		}

		// set para parameter YDimension
		fa = (FloatAttribute)this.getAttributeObject("Para_YDimension");
		if(fa != null && isParametric()) {
			this.setYDimension(fa.getCurrentValue());
		}

		// set para parameter ZDimension
		fa = (FloatAttribute)this.getAttributeObject("Para_ZDimension");
		if(fa != null && isParametric()) {
			this.setZDimension(fa.getCurrentValue());
		}
	}

	/**
	 * Returns the correct entities for cad elevation script
	 */
	protected Vector<String> getCadElevationScript(ElevationEntity base) {
		if(ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) {
			Vector<String> toReturn = super.getCadElevationScript(base);
			// This extra script entry refers to the Para_scale named scale, and only the new or 3D
			// elevation path gets it.
			toReturn.add("MTG:SS(geometricCenterPoint:Para_scale:1.5)");
			return toReturn;
		}
		return super.getCadElevationScript(base);
	}

	/**
	 * Here we need to return the list of possible widths for this storage
	 * based on the valid widths defined in the catalog or based on parametric
	 * scaling if parametric option is checked.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		// create sorted set for return
		SortedSet<AttributeGripPoint> points = new TreeSet<AttributeGripPoint>();
		
		// Only the right width grip lists catalog widths. Every other grip defers to super.
		if(grip.equals(this.rightWidthGrip)) {

			String attributeKey = "Storage_Width";

			Attribute width = this.getAttributeObject(attributeKey);

			if(width != null) {

				Vector<OptionObject> types = this.getCurrentType().getPossibleOptionVector();
				Vector<String> options = new Vector<String>();

				float zValue = this.getGeometricCenterPointWorld().z;

				// Each allowed width becomes one grip point, and the TreeSet keeps the points
				// sorted.
				for(String newValue : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
						attributeKey, this, options, types)) {
					Attribute newWidth = (Attribute)width.clone();
					newWidth.setCurrentValueAsString(newValue);

					// The width is truncated to int, and widthInt / 2 is integer division. For
					// example, "605.5" becomes 605 with an x of 302.
					int widthInt = (int)Float.parseFloat(newValue);

					points.add(new AttributeGripPoint(
							new Point3f(widthInt / 2, 0.0f, zValue),
							widthInt, 
							new Attribute[]{newWidth}));

				}
			} 
		} else {
			points.addAll(super.getAttributeMap(grip));
		}
		return points;
	}

	/**
	 * Returns grips for this entity
	 */
	public List<BasicAttributeGrip> getGrips() {
		// create list for grips
		List<BasicAttributeGrip> gripList = new LinkedList<BasicAttributeGrip>();

		// add super grips
		gripList.addAll(super.getGrips());

		// add special storage grips
		if(this.isParametric()) gripList.add(leftWidthGrip);

		// return grips
		return gripList;
	}

	/**
	 * This instantiates and sets up our 2D grip painters.  The 2D painters are
	 * completely constructed and added correctly to the current grips list.
	 * This is called from the default type constructor.  Subclasses should
	 * call super, and then instantiate there own grips.
	 */
	public void setupGripPainters() {
		// super runs first so base grips exist, then the right width grip is replaced with a
		// snappable one. Para_XMultiple is read once here for the extend rule.
		super.setupGripPainters();

		// right width grip
		this.rightWidthGrip = new ParametricSnappableGrip(this, 0);
		((ParametricSnappableGrip)this.rightWidthGrip).addPointToLineSnapRule("WALL3", 5.0f);
		((ParametricSnappableGrip)this.rightWidthGrip).addPointToLineSnapRule("WALL4", 5.0f);
		((ParametricSnappableGrip)this.rightWidthGrip).addPointToLineSnapRule("CSA", 5.0f);
		((ParametricSnappableGrip)this.rightWidthGrip).setExtendRules(
				new Point3f(this.getAttributeValueAsFloat("Para_XMultiple"), 0.0f, 0.0f)
		);		
		// The base point moves by half the width change in local x, so the left edge stays put.
		// For example, 600 to 800 moves the center +100, and the left edge stays at center - 300.
		// This listener always returns false.
		this.rightWidthGrip.addListener(new GripListener() {
			public boolean gripChanged(final BasicAttributeGrip grip, final String attrKey, final String displayValue) {
				boolean toReturn = false;

				// get unit parsed value from display value                 
				float width = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToFloat(grip.getDisplayValue()));

				// get current width
				float originalWidth = grip.getEntity().getAttributeValueAsFloat(attrKey);

				// get base point
				Point3f basePoint = grip.getEntity().convertPointToLocal(grip.getEntity().getBasePointWorldSpace());

				// x location get half width
				basePoint.x -= ((originalWidth - width) / 2.0f);

				// convert point to world
				basePoint = grip.getEntity().convertPointToWorldSpace(basePoint);

				// set the base point
				grip.getEntity().setBasePoint(basePoint);

				// The value is written as a float string, such as "800.0".
				grip.getEntity().applyChangesForAttribute(attrKey, (width + ""));

				return toReturn;
			}
		});;

		// left width grip
		this.leftWidthGrip = new ParametricSnappableGrip(this, 0);
		((ParametricSnappableGrip)this.leftWidthGrip).addPointToLineSnapRule("WALL3", 5.0f);
		((ParametricSnappableGrip)this.leftWidthGrip).addPointToLineSnapRule("WALL4", 5.0f);
		((ParametricSnappableGrip)this.leftWidthGrip).addPointToLineSnapRule("CSA", 5.0f);
		this.leftWidthGrip.setExtendRules(
				new Point3f(this.getAttributeValueAsFloat("Para_XMultiple"), 0.0f, 0.0f)				
		);
		// This mirrors the right grip. For example, 600 to 400 moves the center +100, so the right
		// edge stays at center + 300.
		this.leftWidthGrip.addListener(new GripListener() {
			public boolean gripChanged(final BasicAttributeGrip grip, final String attrKey, final String displayValue) {
				boolean toReturn = false;
				// get unit parsed value from display value                 
				float width = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToFloat(grip.getDisplayValue()));


				// get current width
				float originalWidth = grip.getEntity().getAttributeValueAsFloat(attrKey);

				// get base point
				Point3f basePoint = grip.getEntity().convertPointToLocal(grip.getEntity().getBasePointWorldSpace());

				// x location get half width
				basePoint.x += ((originalWidth - width) / 2.0f);

				// convert point to world
				basePoint = grip.getEntity().convertPointToWorldSpace(basePoint);

				// set the base point
				grip.getEntity().setBasePoint(basePoint);

				grip.getEntity().applyChangesForAttribute(attrKey, (width + ""));

				return toReturn;
			}
		});;
	}

	/**
	 * Update the left and right width grips
	 * @inheritDoc
	 */
	public void updateGrips(BasicAttributeGrip selectedGrip) {
		// A null selectedGrip refreshes both grips.
		super.updateGrips(selectedGrip);
		// do special updates based on instance type
		if( (selectedGrip == null || selectedGrip.equals(this.rightWidthGrip)) &&
				this.isParametric() &&
				this.containsAttributeKey("Para_XDimension")) {

			// going to find storage width tied to attribute key
			Attribute width = this.getAttributeObject("Para_XDimension");

			// The grip sits at +width/2 and its anchor at the opposite edge, -width/2. Both use
			// the world z of the geometric center.
			if(width != null) {
				// create new attribute from the width
				AttributeGripPoint gripPoint = new AttributeGripPoint(width);
				
				// set corresponding display value
				gripPoint.setDisplayValue(MeasurementUtility.parseUnitToString(getWidth()));

				// update grip lists
				this.rightWidthGrip.updateGrip(gripPoint);

				// X value centered plus half width
				float leftX = (this.getWidth() / 2.0f);

				// grip location
				this.rightWidthGrip.setLocation(new Point3f(leftX, 0.0f, this.getGeometricCenterPointWorld().z));

				// get anchor location
				// X value centered minus half width
				leftX = -(this.getWidth() / 2.0f);

				// anchor location
				this.rightWidthGrip.setAnchorLocation(new Point3f(leftX, 0.0f, this.getGeometricCenterPointWorld().z));

				// right grip chosen refresh
				this.rightWidthGrip.setChosenAttribute(gripPoint);

				// set the active grip point
				this.rightWidthGrip.setActiveGripPoint(gripPoint);
			}
		}
		// This mirrors the right grip: the grip sits at -width/2 and the anchor at +width/2.
		if( (selectedGrip == null || selectedGrip.equals(this.leftWidthGrip)) &&
				this.isParametric() &&
				this.containsAttributeKey("Para_XDimension")) {

			// going to find storage width tied to attribute key
			Attribute width = this.getAttributeObject("Para_XDimension");

			if(width != null) {
				// create new attribute from the width
				AttributeGripPoint gripPoint = new AttributeGripPoint(width);
				
				// set corresponding display value
				gripPoint.setDisplayValue(MeasurementUtility.parseUnitToString(getWidth()));

				// update grip lists
				this.leftWidthGrip.updateGrip(gripPoint);

				// left X value centered minus half width
				float leftX = -(this.getWidth() / 2.0f);

				// left x value
				this.leftWidthGrip.setLocation(new Point3f(leftX, 0.0f, this.getGeometricCenterPointWorld().z));

				// get anchor location
				// X value centered plus half width
				leftX = (this.getWidth() / 2.0f);

				// anchor location
				this.leftWidthGrip.setAnchorLocation(new Point3f(leftX, 0.0f, this.getGeometricCenterPointWorld().z));

				// left grip chosen refresh
				this.leftWidthGrip.setChosenAttribute(gripPoint);

				// set the active grip point
				this.leftWidthGrip.setActiveGripPoint(gripPoint);
			}
		}
	}

	/**
	 * Apply changes to this entity
	 */
	public void applyChangesForAttribute(String attrKey, String attrValue, boolean typeChange, boolean optionChange, boolean partChange) {
		// Width keys on a parametric entity go through range validation, which may change the
		// value or add related pairs. Other keys pass through unchanged.
		List<ValuePair> changedPairs = new LinkedList<ValuePair>();

		// validate parametric ranges
		if(this.isParametric() && 
				(attrKey.equals("Storage_Width") ||
						attrKey.equals("Para_XDimension"))) {
			// indicators
			LinkedList<String> fixedAttributes = new LinkedList<String>();
			fixedAttributes.add("Storage_Width");
			fixedAttributes.add("Para_XDimension_Indicator");

			// attrValue must be numeric here, otherwise Float.parseFloat throws
			// NumberFormatException.
			AttributeUtilities.validateParametricRange(
					this, changedPairs, "Para_XDimension",
					Float.parseFloat(attrValue), true,
					fixedAttributes, "JC_Unit_Type");
		} else {
			changedPairs.add(new ValuePair(attrKey, attrValue));
		}


		for(ValuePair pair : changedPairs) {
			super.applyChangesForAttribute(pair.getKey(), pair.getValue(), typeChange, optionChange, partChange);
		}

		// The entity is marked modified and dirty even when no pair was applied.
		this.setModified(true);
		this.setDirty();
	}

	/**
	 * Find the next parametric multiple of this multiple and the
	 * given value
	 */
	public float convertParametricMultiple(float multiple, float attrValue) {
		return MathUtilities.convertParametricMultiple(multiple, attrValue);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void draw2D(int mode, Ice2DContainer parentCover, SolutionSetting set) {
		// This only disables the grips. Re-enabling happens in solve.
		if(!this.isParametric()) {
			this.rightWidthGrip.setDisabled(true);
			this.leftWidthGrip.setDisabled(true);
		}
		super.draw2D(mode, parentCover, set);
		// The left grip belongs to this class, so every draw, destroy and cut of the entity's own
		// assets is paired with the same call on it.
		this.leftWidthGrip.draw2D(mode, parentCover, set);
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		this.leftWidthGrip.destroy2DAsset();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		this.leftWidthGrip.cutFromTree2D();
	}

	@Override
	public void draw2DElevation(int mode, Ice2DContainer parentCover, boolean flipped, SolutionSetting set) {
		super.draw2DElevation(mode, parentCover, flipped, set);
		this.leftWidthGrip.draw2DElevation(mode, parentCover, set);
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();
		this.leftWidthGrip.destroy2DElevation();
	}

	@Override
	public void draw3D(Group parent, int mode) {
		// Dirty state is read before super.draw3D, so the grip redraw follows the state on entry.
		boolean dirty = isDirty(mode);
		super.draw3D(parent, mode);
		if(dirty) this.leftWidthGrip.draw3D(parent, mode);
	}

	@Override
	public void destroy3D() {
		super.destroy3D();
		this.leftWidthGrip.destroy3D();
	}

	@Override
	public boolean showDimensions() {
		// don't show dimensions for generic storage
		return false;
	}

	@Override
	public boolean isParametric() {
		// True only when "is_Parametric" exists and reads true.
		if(this.containsAttributeKey("is_Parametric") && this.getAttributeValueAsBoolean("is_Parametric", true)) return true;
		if(this.containsAttributeKey("is_Parametric") && this.getAttributeValueAsBoolean("is_Parametric", true)) return true;
		if(this.containsAttributeKey("is_Parametric") && this.getAttributeValueAsBoolean("is_Parametric", true)) return true;
		return false;
	}

	@Override
	public void draw2DElevationWithCustomTransform(int mode, Ice2DContainer parentCover, boolean flipped, SolutionSetting set, Matrix4f transform) {
		super.draw2DElevationWithCustomTransform(mode, parentCover, flipped, set, transform);
		this.leftWidthGrip.draw2DElevation(mode, parentCover, set);
	}
	
	protected SimpleSnapper addSimpleSnappables(boolean extend, SimpleSnapper snapper) {
		// extend is always passed as true, whatever the caller asked.
		SimpleSnapper toReturn = super.addSimpleSnappables(true, snapper);
		
		// Each gable point snaps to the opposite storage corner: GableBL to SBR and GableBR to
		// SBL, within 10.
		toReturn.addPointToPointSnapRule("GableBL", this.getNamedPointLocal("SBR"), null, 10.0f, true);
		toReturn.addPointToPointSnapRule("GableBR", this.getNamedPointLocal("SBL"), null, 10.0f, true);
		
		return toReturn;
	}
	
	public void handleSelect(boolean selectStatus, boolean additiveSelect, boolean triggerSelectionCommand) {
		super.handleSelect(selectStatus, additiveSelect, triggerSelectionCommand);
		// A plain, non-additive deselect also deselects every TransformableEntity below this one.
		if(!selectStatus && !additiveSelect) {
			for(TransformableEntity childEntity : this.getChildrenByClass(TransformableEntity.class, true, true)) {
				childEntity.setSelected(false);
			}
		}
	}
	
	public String getSnapGroupID() {
		return SNAP_GROUP_ID;
	}
	
	public void handleWarnings() {
		super.handleWarnings();
		if(this.getSolution().isMainSolution()) {
			// The required warning is added only for the main solution.
			WarningReason0342.addRequiredWarning(this);
		}
	}
}
