/*
 * A table worksurface whose width, depth and thickness come from option attributes. Its height
 * comes from an optional BasicTableMainSupport child, falling back to an ancestor BasicTableShape
 * or a fixed default. solve refreshes the option when the table is modified, then places ASE_IP
 * and recalculates asset transforms; afterSolve then repositions both resize grips. The width and
 * depth grips are created in the constructor and follow the table through drawing, selection and
 * teardown, offering the allowed attribute values as discrete points. handleSelect selects the
 * table, its shape and its support as one group.
 */
package net.dalmedex.icecore.basemodule.baseclasses.tables;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SelectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;

import org.xith3d.scenegraph.Group;

public class BasicTable extends TransformableEntity implements BasicAttributeGrippable {

	/**
	 * ASE height used when there is no BasicTableShape ancestor.
	 */
	public static final float WORKSURFACE_HEIGHT_DEFAULT = 26.5f;
	/**
	 * Created by setupGripPainters from the constructor; drawing, selection and teardown use both
	 * grips without null checks.
	 */
	private BasicAttributeGrip depthGrip;
	private BasicAttributeGrip widthGrip;

	public BasicTable(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		
		
		setupNamedPoints();
		setupGripPainters();
	}

	public BasicTable buildClone(BasicTable cloneTarget) {
		super.buildClone(cloneTarget);
		
		return cloneTarget;
	}
	
    public BasicTable buildClone2(BasicTable cloneTarget) {
        super.buildClone2(cloneTarget);
        
        return cloneTarget;
    }
    

	/**
	 * Builds a fresh table with the same id, type and option, then copies the remaining state
	 * through buildClone.
	 */
	public Object clone() {
		BasicTable cloneTarget = new BasicTable(getId(), currentType, currentOption);
		return buildClone(cloneTarget);
	}

	public EntityObject buildFrameClone(BasicTable cloneTarget, EntityObject parentOfCloneTarget){
		super.buildFrameClone(cloneTarget, parentOfCloneTarget);
		
		return cloneTarget;
	}

	
	
	
	
	
	
	
	
	/**
	 * A modified table gets its option adjusted and child types validated before the inherited
	 * solve. Afterwards ASE_IP is set, and only then are asset transforms recalculated. For width
	 * 60, depth 30, a 29 high support and ASE height 26.5, ASE_IP becomes (-30, 15, 2.5); without
	 * a support both heights match and z is 0.
	 */
	public void solve() {
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();

		float x = getXDimension() / 2;
		float y = getYDimension() / 2;
		Point3f ipLoc = getNamedPointLocal("ASE_IP");
		ipLoc.set(-x, y, getWorksurfaceHeight() - getWorksurfaceASEHeight());
		calculateAllAssetTransforms();
	}

	/**
	 * Null refreshes both grips, before the inherited afterSolve.
	 */
	public void afterSolve(Collection<EntityObject> solutionSet) {
		updateGrips(null);
		super.afterSolve(solutionSet);
	}

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Z is replaced by the thickness only when it differs from 0 by more than 0.001; otherwise the
	 * inherited Z stays.
	 */
	protected void calculateDimensions() {
		super.calculateDimensions();
		setXDimension(getTableWidth());
		setYDimension(getTableDepth());
		if (!MathUtilities.isSameFloat(getTableThickness(), 0, .001f)) {
			setZDimension(getTableThickness());
		}
	}
	
	
	
	

	/**
	 * A missing attribute gives 0; an unparsable one is logged and also gives 0.
	 */
	protected float getTableWidth() {
		try {
			if (!getCurrentOption().containsAttributeKey("Worksurface_WidthA")) {
				return 0;
			}
			else {
				return Float.parseFloat(getCurrentOption().getAttributeValueAsString("Worksurface_WidthA"));
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTable.java,129)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	

	
	
	
	
	
	/**
	 * An unparsable depth is logged and then, like a missing one, replaced by the width.
	 */
	protected float getTableDepth() {
		try {
			if (getCurrentOption().containsAttributeKey("Worksurface_DepthA")) {
				return Float.parseFloat(getCurrentOption().getAttributeValueAsString("Worksurface_DepthA"));
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTable.java,147)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		// default to circle table if no depth attribute exists
		return getTableWidth();
			 
				 
		
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Missing or unparsable thickness gives 0, which calculateDimensions treats as leaving Z
	 * alone.
	 */
	protected float getTableThickness() {
		try {
			if (!getCurrentOption().containsAttributeKey("Work_Surf_Thickness")) {
				return 0;
			}
			else {
				return Float.parseFloat(getCurrentOption().getAttributeValueAsString("Work_Surf_Thickness"));
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTable.java,165)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Nearest ancestor of that type, or null.
	 */
	public BasicTableShape getTableShape() {
		for (EntityObject myParent = getParentEntity(); myParent != null; myParent = myParent.getParentEntity()) {
			if (myParent instanceof BasicTableShape) {
				return (BasicTableShape) myParent;
			}
		}
		return null;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Only direct children are searched; the first match wins.
	 */
	public BasicTableMainSupport getMainSupport() {
		for (Iterator<EntityObject> iter=getChildren(); iter.hasNext(); ) {
			Object child = iter.next();
			if (child instanceof BasicTableMainSupport) {
				return (BasicTableMainSupport) child;
			}
		}
		return null;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Builds one Table group from this table plus any shape ancestor and main support child.
	 * Further groups come from overlapping non-suppressed entities, with the Table group passed
	 * in. The merged array goes to scrollSelect with the shift state.
	 */
	public void handleSelect(boolean shiftDown, boolean altDown, boolean ctrlDown) {
		Vector<TransformableEntity> selectEnts = new Vector<TransformableEntity>();
		selectEnts.add(this);
		
		BasicTableShape shape = getTableShape();
		if (shape != null) {
			selectEnts.add(shape);
		}
		
		BasicTableMainSupport mainSupport = getMainSupport();
		if (mainSupport != null) {
			selectEnts.add(mainSupport);
		}
		
		SelectionGroup[] selectGroups = new SelectionGroup[] {SelectionGroup.createGroup("Table", selectEnts)};
		SelectionGroup[] autoGroups = SelectionGroup.createGroupsWithNoDuplicateEntities("AutoGeneratedGroups", getOverlappingNonSuppressedEntities(), selectGroups);
		
		SelectionUtilities.scrollSelect(getSolution(), null, shiftDown, SelectionGroup.mergeArrays(selectGroups, autoGroups));
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Stays at the origin in plan; the height is half the thickness, lifted by the worksurface
	 * height when a main support exists. Thickness 1 on a 29 high support gives z 29.5.
	 */
	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		
		if (getMainSupport() == null) {
			setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() * .5f));
		}
		else {
			setGeometricCenterPointLocal(new Point3f(0, 0, getWorksurfaceHeight() + getZDimension() * .5f));
		}
	}

	/**
	 * Registered once from the constructor; solve and calculateNamedPoints fetch them by name and
	 * set them in place.
	 */
	protected void setupNamedPoints() {
		addNamedPoint("ASE_IP", new Point3f());
		addNamedPoint("SVG_IP", new Point3f());
		addNamedPoint("CAD_IP", new Point3f());
		addNamedPoint("WSBL_UP", new Point3f());
		addNamedPoint("WSFL_UP", new Point3f());
		addNamedPoint("WSBR_UP", new Point3f());
		addNamedPoint("WSFR_UP", new Point3f());
	}

	/**
	 * For 60 by 30 with Z 1: SVG_IP and CAD_IP are (-30, 15, 0), WSBL_UP is (-30, 15, 1), WSFL_UP
	 * is (-30, -15, 1), WSBR_UP is (30, 15, 1) and WSFR_UP is (30, -15, 1).
	 */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		float x = getXDimension() / 2;
		float y = getYDimension() / 2;
		Point3f svgPointLocal = getNamedPointLocal("SVG_IP");
		svgPointLocal.set(-x, y, 0);
		Point3f cadPointLocal = getNamedPointLocal("CAD_IP");
		cadPointLocal.set(-x, y, 0);
		getNamedPointLocal("WSBL_UP").set(-getXDimension()/2, getYDimension()/2, getZDimension());
		getNamedPointLocal("WSFL_UP").set(-getXDimension()/2, -getYDimension()/2, getZDimension());
		getNamedPointLocal("WSBR_UP").set(getXDimension()/2, getYDimension()/2, getZDimension());
		getNamedPointLocal("WSFR_UP").set(getXDimension()/2, -getYDimension()/2, getZDimension());
	}

	public float getWorksurfaceASEHeight() {
		BasicTableShape shape = getTableShape();
		if (shape != null) {
			return shape.getWorksurfaceASEHeight();
		}
		else {
			return WORKSURFACE_HEIGHT_DEFAULT;
		}
	}
	
	/**
	 * Without a support this equals the ASE height, which makes the z of ASE_IP in solve zero.
	 */
	public float getWorksurfaceHeight() {
		BasicTableMainSupport support = getMainSupport();
		if (support != null) {
			return support.getSupportHeight();
		}
		else {
			return getWorksurfaceASEHeight();
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Returns a sorted set of candidate points, empty for any grip other than the two owned ones.
	 * Each allowed value is parsed as an int, since it serves as both weight and offset; a
	 * non-integer value throws NumberFormatException.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		SortedSet<AttributeGripPoint> set = new TreeSet<AttributeGripPoint>();
		if (grip.equals(depthGrip)) {
			Vector<String> possibleValues;
			{
				Vector<String> inputKeys = new Vector<String>();
				inputKeys.add("Worksurface_DepthA");
				possibleValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_DepthA", this, inputKeys, getPossibleOptions());
			}
			float x = 0;
			float y = getYDimension() / 2;
			for (String possibleValue : possibleValues) {
				int weight = Integer.parseInt(possibleValue);
				StringAttribute attributeCopy = new StringAttribute("Worksurface_DepthA", possibleValue);
				AttributeGripPoint attributePoint = new AttributeGripPoint(attributeCopy);
				attributePoint.setWeight(weight);
				// Measured from the edge at +depth/2; with depth 30 and candidate 24, y is 15 - 24
				// = -9.
				attributePoint.setPoint(new Point3f(x, y - weight, getGeometricCenterPointWorld().z));
				set.add(attributePoint);
			}
		}
		else if (grip.equals(widthGrip)) {
			Vector<String> possibleValues;
			{
				Vector<String> inputKeys = new Vector<String>();
				inputKeys.add("Worksurface_WidthA");
				possibleValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_WidthA", this, inputKeys, getPossibleOptions());
			}
			float y = 0;
			float x = getXDimension() / 2;
			for (String possibleValue : possibleValues) {
				int weight = Integer.parseInt(possibleValue);
				StringAttribute attributeCopy = new StringAttribute("Worksurface_WidthA", possibleValue);
				AttributeGripPoint attributePoint = new AttributeGripPoint(attributeCopy);
				attributePoint.setWeight(weight);
				// Measured from the edge at -width/2; with width 60 and candidate 48, x is 48 - 30
				// = 18.
				attributePoint.setPoint(new Point3f(weight - x, y, getGeometricCenterPointWorld().z));
				set.add(attributePoint);
			}
		}
		return set;
	}
	
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> output = new LinkedList<BasicAttributeGrip>();
		output.add(widthGrip);
		output.add(depthGrip);
		return output;
	}
	
	public void setupGripPainters() {
		depthGrip = new RelativeAttributeGrip(this, 2);
		widthGrip = new RelativeAttributeGrip(this, 0);
	}
	
	/**
	 * Null refreshes both grips. Each anchor sits on the edge that getAttributeMap measures from,
	 * and each handle on the opposite edge at the current size.
	 */
	public void updateGrips(BasicAttributeGrip selected) {
		if (selected == null || selected.equals(depthGrip)) {
			Attribute depthAttribute = getAttributeObject("Worksurface_DepthA");
			AttributeGripPoint depthPoint = new AttributeGripPoint(depthAttribute);
			depthGrip.updateGrip(depthPoint);
			float y = getYDimension() / 2;
			float z = getGeometricCenterPointWorld().z;
			depthGrip.setAnchorLocation(new Point3f(0, y, z));
			depthGrip.setLocation(new Point3f(0, -y, z));
		}
		if (selected == null || selected.equals(widthGrip)) {
			Attribute widthAttribute = getAttributeObject("Worksurface_WidthA");
			AttributeGripPoint widthPoint = new AttributeGripPoint(widthAttribute);
			widthGrip.updateGrip(widthPoint);
			float x = getXDimension() / 2;
			float z = getGeometricCenterPointWorld().z;
			widthGrip.setAnchorLocation(new Point3f(-x, 0, z));
			widthGrip.setLocation(new Point3f(x, 0, z));
		}
	}
	
	/**
	 * Grips are drawn only while this solution index is dirty, and before the table itself.
	 */
	public void draw2D(int solutionIndex, Ice2DContainer drawable, SolutionSetting solutionSetting) {
		if (isDirty(solutionIndex)) {
			widthGrip.draw2D(solutionIndex, drawable, solutionSetting);
			depthGrip.draw2D(solutionIndex, drawable, solutionSetting);
		}
		super.draw2D(solutionIndex, drawable, solutionSetting);
	}
	
	public void draw3DForProxyEntity(Group parent, int solutionIndex) {
		if (isDirty(solutionIndex)) {
		}
		super.draw3DForProxyEntity(parent, solutionIndex);
	}
	
	public void draw3D(Group parent, int solutionIndex) {
		if (isDirty(solutionIndex)) {
			widthGrip.draw3D(parent, solutionIndex);
			depthGrip.draw3D(parent, solutionIndex);
		}
		super.draw3D(parent, solutionIndex);
	}
	
	/**
	 * Grip assets are removed along with the table's own.
	 */
	public void destroy3D() {
		super.destroy3D();
		widthGrip.destroy3D();
		depthGrip.destroy3D();
	}

	public void cutFromTree2D() {
		super.cutFromTree2D();
		widthGrip.cutFromTree2D();
		depthGrip.cutFromTree2D();
	}

	public void destroy2DAsset() {
		super.destroy2DAsset();
		widthGrip.destroy2DAsset();
		depthGrip.destroy2DAsset();
	}
	
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		widthGrip.setSelected(selected);
		depthGrip.setSelected(selected);
	}

	public void addToCutSolution(Vector graphicPieces, Vector cadSizeVector, Solution solution, boolean is3D) {
		// Intentionally does nothing.
	}
	
	/**
	 * Setting the flag also marks the main support child modified; clearing it leaves the support
	 * unchanged.
	 */
	public void setModified(boolean modified) {
		super.setModified(modified);
		if (modified) {
			BasicTableMainSupport support = getMainSupport();
			if (support != null) {
				support.setModified(true);
			}
		}
	}

	public String getDefaultLayerName() {
		return "Worksurface";
	}
	
	public String getPropertyEditorCategoryDefault() {
		return "Worksurfaces";
	}
}
