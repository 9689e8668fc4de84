package com.dalmedex.icebox.icecore.areatool;

import com.dalmedex.icebox.icecore.areatool.intents.SelectionAreaPolygonEntityIntent;
import com.dalmedex.icebox.icecore.aspects.DisabledZoomToIn3DAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.TypeObjectFilter;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * Selection area polygon models
 */
public class SelectionAreaPolygonEntity extends SimplePolygonEntity {

	/**
	 * Area polygon kept under a single SelectionAreaManagerEntity in the main solution. It owns
	 * one SelectionAreaNameTextEntity label and draws only when selection areas are shown.
	 */
	private static final long serialVersionUID = 7978603122138356163L;

	/**
	 * java.awt.Polygon holds ints, so floor coordinates are scaled up before rounding. 12.34
	 * becomes 1234, which keeps hundredths.
	 */
	private static final int BOUNDING_AREA_SCALE_FACTOR = 100;

	// Cached values for the area name label, applied back to the label child in
	// validateChildTypes once it exists.
	private String areaNameCache = null;
	/**
	 * -1 means that no font size is cached.
	 */
	private int fontSizeCache = -1;

	private Area myArea = null;

	private Shape myShape = null;

	public SelectionAreaPolygonEntity(String in_id, TypeObject in_type, OptionObject in_option) {
		super(in_id, in_type, in_option);
	}

	public String getAreaName() {
		String areaName = null;
		SelectionAreaNameTextEntity selectionAreaNameTextEntity = getAreaNameTextEntity();
		if (selectionAreaNameTextEntity != null) {
			areaName = selectionAreaNameTextEntity.getAreaName();
		}
		return areaName;
	}

	public void setPolygonFillColor(String hexColor) {
		applyChangesForAttribute(getPolygonFillColorKey(), hexColor);
	}

	@Override
	public DrawMode[] getInsertionTypes() {
		return new DrawMode[] { DrawMode.DRAW, DrawMode.STAMP };
	}

	@Override
	public Object clone() {
		SelectionAreaPolygonEntity clone = new SelectionAreaPolygonEntity(getId(), currentType, currentOption);
		buildClone(clone);
		return clone;
	}

	public SelectionAreaPolygonEntity buildClone(SelectionAreaPolygonEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	/**
	 * Initializes this new area polygon. It will generate a new area color and a
	 * new area name from the area manager and register the color for that name.
	 * 
	 * This needs to be called manually.
	 */
	public void initialize() {
		// Must come first so the label child exists. setAreaName dereferences it without a null
		// check.
		validateChildTypes();

		// Throws unless the polygon already sits under a manager. addToSolution attaches it before
		// calling this method.
		SelectionAreaManagerEntity areaManager = getAreaManager()
				.orElseThrow(() -> new IllegalStateException("Cannot find User Area Manager. "
						+ "Make sure that the Area Polygon is added to a solution before calling the "
						+ "initialize method."));

		String unusedAreaColor = areaManager.generateNewAreaColor();
		setPolygonFillColor(unusedAreaColor);

		String areaName = areaManager.generateNewAreaName();
		setAreaName(areaName);
		// Maps the new name to the new color, so the label can later look its color up by name.
		areaManager.setAreaColor(areaName, unusedAreaColor);
	}

	private void setAreaName(String name) {
		getAreaNameTextEntity().setAreaName(name);
	}

	@Override
	public void applyChangesFromEditor(String in_catagory, PossibleValue in_attributeModified, Collection<PossibleValue> in_allValues,
			Collection<String> in_fullAccessValueByKey, String in_key) {

		super.applyChangesFromEditor(in_catagory, in_attributeModified, in_allValues, in_fullAccessValueByKey, in_key);

		if (getPolygonFillColorKey().equals(in_catagory)) {

			// Only fill-color edits are pushed to the manager, under the current area name.
			notifyAreaColorChanged(in_attributeModified.getValue());
		}
	}

	public Optional<SelectionAreaManagerEntity> getAreaManager() {
		return NodeAspectUtilities
				.getFirstFilteredParent(this, new EntityClassFilter<SelectionAreaManagerEntity>(SelectionAreaManagerEntity.class));
	}

	private void notifyAreaColorChanged(String hexColor) {
		getAreaManager().ifPresent((areaManager) -> areaManager.setAreaColor(getAreaName(), hexColor));
	}

	/**
	 * Uses the associated area manager, if possible, to update the polygon fill
	 * color of this Area Polygon Entity If that action cannot be performed, this
	 * methods instead applies the current attribute value back to the area manager
	 * which will keep track of it
	 */
	public void updatePolygonFillColor() {
		// The manager's color for this name wins. When the manager has none, the attribute value
		// is registered instead. Without a manager nothing happens.
		String currentColor = getAreaManager().flatMap(areaManager -> Optional.ofNullable(areaManager.getAreaColor(getAreaName()))).orElse(null);

		if (currentColor != null) {
			setPolygonFillColor(currentColor);
		} else {
			// The attribute color value is the most up to date. Keep track of it with the
			// manager.
			notifyAreaColorChanged(getAspect(IceAttributesProvisoryAspect.class).stringValue(getPolygonFillColorKey()));
		}
	}

	/**
	 * Tests to see if an object overlaps the selection area polygon.
	 *
	 * @param obj the object to test
	 * @return true if overlap, false if no overlap
	 */
	public boolean isTouching(TransformableEntity obj) {
		Area objArea = getBoundingArea(obj);
		// Copied because intersect() changes the receiver, and myArea is cached until solve().
		Area polygonArea = new Area(getArea());
		polygonArea.intersect(objArea);

		return !polygonArea.isEmpty();
	}

	@Override
	public void getManufacturingDescription(Collection<String> in_returnList) {
		in_returnList.add(getAreaName());
	}

	/**
	 * Gets the bounding area of the object on the floor. Adjusts on the X and Y
	 * axes only.
	 * 
	 * @param obj the object to do bounding area adjustments on
	 * @return an Area object that represents the object in floor coordinates
	 */
	public static Area getBoundingArea(TransformableEntity obj) {
		Polygon p;
		p = new Polygon();
		Point3f[] plane0;
		Point3f[] plane1;
		plane0 = new Point3f[4];
		plane1 = new Point3f[4];
		// Corners of the bounding cube: plane0 is the lower-z face and plane1 the upper-z face,
		// each ordered as a loop. transform() changes the points in place, into world space.
		BoundingCube boundCube = obj.getBoundingCube();
		Point3f lowerT = MathLibraryConversions.toJavaPoint3f(boundCube.getLower());
		Point3f upperT = MathLibraryConversions.toJavaPoint3f(boundCube.getUpper());

		plane0[0] = new Point3f(lowerT.x, lowerT.y, lowerT.z);
		plane0[1] = new Point3f(upperT.x, lowerT.y, lowerT.z);
		plane0[2] = new Point3f(upperT.x, upperT.y, lowerT.z);
		plane0[3] = new Point3f(lowerT.x, upperT.y, lowerT.z);

		plane1[0] = new Point3f(lowerT.x, upperT.y, upperT.z);
		plane1[1] = new Point3f(upperT.x, upperT.y, upperT.z);
		plane1[2] = new Point3f(upperT.x, lowerT.y, upperT.z);
		plane1[3] = new Point3f(lowerT.x, lowerT.y, upperT.z);

		for (int i = 0; i < 4; i++) {
			obj.getEntWorldSpaceMatrix().transform(plane0[i]);
			obj.getEntWorldSpaceMatrix().transform(plane1[i]);
		}

		// Only plane0 sets the floor level, but corners from either face are kept if they lie
		// within 0.00001 of it.
		float lowestValue = Math.min(Math.min(plane0[0].z, plane0[1].z), Math.min(plane0[2].z, plane0[3].z));

		// Use only the lowest plane of the object. In particular, there is a minute
		// chance that there may be digits to the right of the decimal point. Rounding
		// to the nearest hundredth should fix any discrepancies.
		for (Point3f plane : plane0) {
			if (MathUtilities.isSameFloat(plane.z, lowestValue, 0.00001f)) {
				p.addPoint(Math.round(plane.x * BOUNDING_AREA_SCALE_FACTOR), Math.round(plane.y * BOUNDING_AREA_SCALE_FACTOR));
			}
		}

		for (Point3f plane : plane1) {
			if (MathUtilities.isSameFloat(plane.z, lowestValue, 0.00001f)) {
				p.addPoint(Math.round(plane.x * BOUNDING_AREA_SCALE_FACTOR), Math.round(plane.y * BOUNDING_AREA_SCALE_FACTOR));
			}
		}

		return new Area(p);
	}

	/**
	 * Built once from the first polygon in the host map, in world space scaled by
	 * BOUNDING_AREA_SCALE_FACTOR and rounded to ints.
	 * Stays null when there is no host aspect or no polygon. Cleared in solve().
	 */
	private Area getArea() {
		if (myArea == null) {
			PolygonHostAspect polyHostAspect = getAspect(PolygonHostAspect.class);
			if (polyHostAspect != null) {
				Iterator<?> it = polyHostAspect.getPolygonMap().values().iterator();
				if (it.hasNext()) {
					// Create poly with points transformed by ent matrix to WS
					Polygon poly = new Polygon();
					SimplePolygon convertedPolygon = (SimplePolygon) it.next();
					for (Point3d p : convertedPolygon.getTransformedPolyData()) {
						Point3f wsPoint = convertPointToWorldSpace(new Point3f(p));

						poly.addPoint(Math.round(wsPoint.x * BOUNDING_AREA_SCALE_FACTOR), Math.round(wsPoint.y * BOUNDING_AREA_SCALE_FACTOR));
					}
					myArea = new Area(poly);
				}
			}
		}
		return myArea;
	}

	public Shape getAreaShape() {
		if (myShape == null) {
			Area a = getArea().createTransformedArea(
					AffineTransform.getScaleInstance(1.0 / BOUNDING_AREA_SCALE_FACTOR, 1.0 / BOUNDING_AREA_SCALE_FACTOR));
			// A rectangular area is exposed as its bounding rectangle.
			if (a.isRectangular()) {
				myShape = a.getBounds2D();
			} else {
				myShape = a;
			}
		}
		return myShape;
	}

	@Override
	public void addToSolution(Solution solution) {

		// In the main solution the polygon is parented under the manager instead of taking the
		// default placement. Only the first manager found by type is reused.
		if (solution.isMainSolution) {

			IceEntity areaManagerParent = null;

			TypeObject userAreaManagerType = Solution.typeObjectByName("User_Area_Manager_Type");

			Optional<IceEntity> firstSolutionAreaManager = NodeAspectUtilities
					.getFilteredChildrenAsStream(solution, new TypeObjectFilter(userAreaManagerType)).findFirst();

			if (firstSolutionAreaManager.isPresent()) {
				// We want to reuse an existing area manager if it is already in the Solution
				areaManagerParent = firstSolutionAreaManager.get();
			} else {
				// We must create a new manager
				areaManagerParent = EntityObject.createNewEntity(userAreaManagerType.getDefaultOption().getId(),
						userAreaManagerType, userAreaManagerType.getDefaultOption());

				NodeAspectUtilities.addEntityToParent(areaManagerParent, solution);
			}

			NodeAspectUtilities.addEntityToParent(this, areaManagerParent);

			// If the area name is null, that means it hasn't been initialized yet
			if (getAreaName() == null) {
				initialize();
			}

			SelectionAreaNameTextEntity selectionAreaTextEntity = getAreaNameTextEntity();
			if (selectionAreaTextEntity != null) {
				ModificationAspectUtilities.setModified(selectionAreaTextEntity, true);
			}

		} else {
			super.addToSolution(solution);
		}
	}

	@Override
	protected boolean needUserTag1OTFAttribute() {
		// We don't need this attribute for Selection Area entities
		return false;
	}

	/**
	 * Returns the first label child, or null when there is none.
	 */
	private SelectionAreaNameTextEntity getAreaNameTextEntity() {
		Iterable<IceEntity> filteredChildren = NodeAspectUtilities
				.getFilteredChildren(this, new EntityClassFilter(SelectionAreaNameTextEntity.class));
		Iterator<IceEntity> iter = filteredChildren.iterator();

		// We should have only one label child, but just in case we'll handle the
		// possibility of multiple
		if (iter.hasNext()) {
			return (SelectionAreaNameTextEntity) iter.next();
		}

		return null;
	}

	@Override
	public boolean pseudoRotateChildren() {
		// We do not need to pseudo rotate children
		return false;
	}

	/**
	 * Filled from the label's destroy or cut, and held until a label child exists again.
	 */
	public void cacheTextInfo(String areaName, int fontSize) {
		this.areaNameCache = areaName;
		this.fontSizeCache = fontSize;
	}

	@Override
	public void validateChildTypes() {
		super.validateChildTypes();

		// Apply any cached label information to the label child, then clear the cache
		if (areaNameCache != null || fontSizeCache > -1) {
			SelectionAreaNameTextEntity textEntity = getAreaNameTextEntity();
			if (textEntity != null) {
				textEntity.setAreaName(areaNameCache);
				textEntity.setFontSize(fontSizeCache);

				areaNameCache = null;
				fontSizeCache = -1;
			}
		}
	}

	/**
	 * Override this method to avoid calling the super method of
	 * {@link SimplePolygonEntity}. This prevents this polygon type from getting an
	 * ElevationSetAspect.
	 */
	@Override
	protected void createElevationSetAspect() {
	}

	@Override
	public void solve() {
		// Cached geometry is dropped before solving so the next query reflects the new shape.
		myArea = null;
		myShape = null;
		super.solve();
	}

	@Override
	public List<String> getSnapIdsForEditing() {

		List<String> snapIdsForEditing = super.getSnapIdsForEditing();

		// Adds to the list returned by super, so that list must be mutable. The checks avoid
		// duplicate ids.
		if (!snapIdsForEditing.contains("SnapLine")) {
			snapIdsForEditing.add("SnapLine");
		}

		if (!snapIdsForEditing.contains("SnapLineEnd")) {
			snapIdsForEditing.add("SnapLineEnd");
		}
		return snapIdsForEditing;
	}

	@Override
	public void draw2D(int drawLevel, Ice2DContainer display, SolutionSetting in_globalSettings) {
		if (in_globalSettings.isShowSelectionAreas()) {
			super.draw2D(drawLevel, display, in_globalSettings);
		} else {
			// Remove any leftover 2D drawing of the polygon, but still draw the children
			destroy2D();
			drawChildren2D(drawLevel, display, in_globalSettings);
		}
	}

	@Override
	public void drawIceCadDotNet(int drawLevel, IceCadNodeContainer display, IceCadIceApp app) {
		// Don't draw, but allow children to draw
		drawChildrenIceCadDotNet(drawLevel, display, app);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// Keep the selection of the area name labels in sync with the polygon
		Iterable<IceEntity> filteredChildren = NodeAspectUtilities
				.getFilteredChildren(this, new EntityClassFilter(SelectionAreaNameTextEntity.class));
		for (Iterator<IceEntity> iterator = filteredChildren.iterator(); iterator.hasNext();) {
			SelectionAreaNameTextEntity selectionAreaNameTextEntity = (SelectionAreaNameTextEntity) iterator.next();
			// The label's right-click reset item depends on its selected state.
			selectionAreaNameTextEntity.setSelected(selected);
		}
	}

	@Override
	public InteractiveIntent getInteractiveIntent(DrawMode in_drawMode) {
		// Only DRAW has an interactive intent. STAMP and other modes get null.
		if (in_drawMode.equals(DrawMode.DRAW)) {
			List<String> advSnapIds = this.getSnapIdsForEditing();
			return new SelectionAreaPolygonEntityIntent(this, advSnapIds);
		}
		return null;
	}

	@Override
	protected IceZoomToAspect createZoomToAspect() {
		// We are disabling the zoom to behavior for this box
		return new DisabledZoomToIn3DAspect();
	}
}
