package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.dimensions.aspect.DimensionNodeHostAspect;
import com.dalmedex.dimensions.nodes.DimensionNode;
import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.borders.PolygonBorderManager;
import com.dalmedex.icebox.icecore.simplepolygon.dimensions.SimplePolygonDimensionNodeAspect;
import com.dalmedex.icebox.icecore.simplepolygon.util.EditSimplePolygonEntityAction;
import com.dalmedex.icebox.icecore.simplepolygon.util.SimplePolygonRightClickMenu;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;

/**
 * An entity shaped by one or more flat polygons, kept by its {@link PolygonHostAspect} in the
 * entity's own space. It is drawn point by point, its outline can be edited with grips, it snaps
 * to its corners and edges, and its corners are dimension nodes. A border manager child, when
 * present, is reset whenever the outline changes.
 */
public class SimplePolygonEntity extends TransformableEntity implements InteractiveIntentClient {
	private static final long serialVersionUID = 1L;

	/** Points closer than this are taken as one. */
	private static final float POINT_TOLERANCE = 1e-3f;

	public SimplePolygonEntity(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	@Override
	protected void createAspects() {
		super.createAspects();
		createPolygonHostAspect();
		createElevationSetAspect();
		putAspect(SimpleSnapAspect.class, new PolygonSimpleSnapAspect(this));
		putAspect(DimensionNodeHostAspect.class, new SimplePolygonDimensionNodeAspect(this));
	}

	/**
	 * Installs the aspect holding the polygons.
	 */
	protected void createPolygonHostAspect() {
		putAspect(PolygonHostAspect.class, new BasicPolygonHostAspect(this));
	}

	/**
	 * Installs the aspect drawing the polygons in elevations.
	 */
	protected void createElevationSetAspect() {
		putAspect(IceElevationSetAspect.class, new SimplePolygonElevationAspect(this));
	}

	@Override
	public Object clone() {
		return buildClone(new SimplePolygonEntity(getId(), currentType, currentOption));
	}

	public SimplePolygonEntity buildClone(SimplePolygonEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	@Override
	public DrawMode[] getInsertionTypes() {
		return new DrawMode[] { DrawMode.DRAW, DrawMode.STAMP };
	}

	/**
	 * Draws the entity as a transformable entity draws, then its polygons through the host aspect's
	 * painters.
	 */
	@Override
	public void draw2D(int drawPass, Ice2DContainer container, SolutionSetting setting) {
		super.draw2D(drawPass, container, setting);
		getAspect(PolygonHostAspect.class).draw2D(drawPass, container, setting);
	}

	/**
	 * Removes the entity's 2D drawing, its polygons' with it.
	 */
	@Override
	public void destroy2D() {
		super.destroy2D();
		getAspect(PolygonHostAspect.class).destroy2D();
	}

	/**
	 * Drawing a polygon entity draws its outline point by point.
	 */
	@Override
	public InteractiveIntent getInteractiveIntent(DrawMode drawMode) {
		if (DrawMode.DRAW.equals(drawMode)) {
			return new InteractivePolygonEntityIntent(this, getSnapIdsForEditing());
		}
		return null;
	}

	/**
	 * Adds an item for editing the outline of each polygon.
	 */
	@Override
	public void gatherRightClickActions(Solution solution, JPopupMenu menu) {
		super.gatherRightClickActions(solution, menu);
		Map<String, SimplePolygon> polygons = getAspect(PolygonHostAspect.class).getPolygonMap();
		for (String polygonID : polygons.keySet()) {
			SimplePolygonRightClickMenu item = new SimplePolygonRightClickMenu(polygons.size() > 1 ? "Edit Shape " + polygonID : "Edit Shape");
			item.addActionListener(new EditSimplePolygonEntityAction(this, polygonID));
			menu.add(item);
		}
	}

	/**
	 * @return the ids of the snap points the outline snaps to while it is drawn or edited, from
	 *         the comma-separated "Snap_IDs" attribute (a new list each time, which the caller may
	 *         change)
	 */
	public List<String> getSnapIdsForEditing() {
		List<String> ids = new ArrayList<String>();
		String value = getAttributeValueAsString("Snap_IDs", "");
		if (value != null) {
			for (String id : value.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	/**
	 * @return the outline of the polygon in world space (a new list), or an empty list when there
	 *         is no such polygon
	 */
	public LinkedList<Point3f> clonePolygon(String polygonID) {
		LinkedList<Point3f> world = new LinkedList<Point3f>();
		SimplePolygon polygon = getPolygon(polygonID);
		if (polygon != null) {
			for (Point3d p : polygon.getTransformedPolyData()) {
				world.add(convertPointToWorldSpace(new Point3f(p)));
			}
		}
		return world;
	}

	/**
	 * Replaces the outline of the polygon with the given world-space points, keeping its styles.
	 */
	public void setPolygon(String polygonID, LinkedList<Point3f> worldPoints) {
		SimplePolygon old = getPolygon(polygonID);
		LinkedList<Point3d> local = new LinkedList<Point3d>();
		LinkedList<Point3d> world = new LinkedList<Point3d>();
		for (Point3f p : worldPoints) {
			world.add(new Point3d(p));
			local.add(new Point3d(convertPointToLocal(new Point3f(p))));
		}
		resetBorderManager(old == null ? null : old.getPolyData(), world);
		Matrix4d identity = new Matrix4d();
		identity.setIdentity();
		SimplePolygon polygon = new SimplePolygon(local, identity);
		copyStyles(old, polygon);
		getAspect(PolygonHostAspect.class).addPolygon(polygonID == null ? firstPolygonID() : polygonID, polygon);
	}

	/**
	 * Called after an outline was drawn or edited: the entity is marked modified so the next solve
	 * rebuilds what depends on the outline.
	 *
	 * @param polygonID the polygon edited, or null for all
	 */
	public void postEditPolygon(String polygonID) {
		setModified(true);
	}

	/**
	 * Gives the polygon the styles (colours, opacities, thicknesses, layer) of this entity's first
	 * polygon.
	 */
	public void transferPolygonDataToPolygon(SimplePolygon polygon) {
		copyStyles(getPolygon(firstPolygonID()), polygon);
	}

	/**
	 * Resets the border managers among the entity's children for an outline going from the old
	 * points to the new world-space points (either may be null).
	 */
	public void resetBorderManager(VectorWithUndo<Point3d> oldPoints, LinkedList<Point3d> newWorldPoints) {
		Iterator<?> children = getChildren();
		while (children.hasNext()) {
			Object child = children.next();
			if (child instanceof PolygonBorderManager) {
				((PolygonBorderManager) child).reset(oldPoints, newWorldPoints);
			}
		}
	}

	/**
	 * Drops repeated points from a drawn outline: a point equal to the one before it, and a last
	 * point equal to the first.
	 */
	public void filterPolygonPoints(LinkedList<Point3f> points) {
		if (points == null) {
			return;
		}
		for (int i = 0; i + 1 < points.size();) {
			if (points.get(i).epsilonEquals(points.get(i + 1), POINT_TOLERANCE)) {
				points.remove(i + 1);
			} else {
				i++;
			}
		}
		if (points.size() > 1 && points.getFirst().epsilonEquals(points.getLast(), POINT_TOLERANCE)) {
			points.removeLast();
		}
	}

	/**
	 * Adds a dimension node at the polygon point (in the entity's space).
	 */
	public void addDimensionNodeForShapePoint(Point3d point, List<DimensionNode> nodes) {
		Point3f world = convertPointToWorldSpace(new Point3f(point));
		nodes.add(new DimensionNode(this, new Point3d(world)));
	}

	/**
	 * @return the name of the attribute holding the fill colour, as the "SimplePolygonFillColor_Key"
	 *         attribute gives it (null when not set)
	 */
	public String getPolygonFillColorKey() {
		return getAttributeValueAsString(PolygonConstants.FILL_COLOR_KEY, null);
	}

	/**
	 * @return the fill colour from the attribute named by the fill colour key ("r,g,b" or
	 *         "#rrggbb"), or null when none is set or it cannot be read
	 */
	public Color getPolygonFillColor() {
		return parseColor(styleValue(PolygonConstants.FILL_COLOR_KEY));
	}

	/**
	 * Before the solve, a modified entity gives its polygons the colours, opacities and
	 * thicknesses its style attributes hold.
	 */
	@Override
	public void solve() {
		IceModificationProvisoryAspect modification = findAspect(IceModificationProvisoryAspect.class);
		if (modification == null || modification.isModified()) {
			applyPolygonStyles();
		}
		// the middle of the outline is the entity's geometric centre (an area's name is placed there)
		SimplePolygon polygon = getPolygon(null);
		if (polygon != null) {
			Rectangle2D bounds = PolyUtils.getShape2D(polygon.getTransformedPolyData(), false).getBounds2D();
			addNamedPoint("geometricCenterPoint", new Point3f((float) bounds.getCenterX(), (float) bounds.getCenterY(), 0));
		}
		super.solve();
	}

	private void applyPolygonStyles() {
		Color fill = getPolygonFillColor();
		Color line = parseColor(styleValue(PolygonConstants.COLOR_KEY));
		Float fillOpacity = parseFloat(styleValue(PolygonConstants.FILL_OPACITY_KEY));
		Float borderOpacity = parseFloat(styleValue(PolygonConstants.BORDER_OPACITY_KEY));
		Float thickness = parseFloat(styleValue(PolygonConstants.POLYGON_THICKNESS_KEY));
		Float selectionThickness = parseFloat(styleValue(PolygonConstants.SELECTION_LINE_THICKNESS_KEY));
		for (SimplePolygon polygon : getAspect(PolygonHostAspect.class).getPolygonMap().values()) {
			if (fill != null) {
				polygon.setFillColor(fill);
			}
			if (line != null) {
				polygon.setColor(line);
			}
			if (fillOpacity != null) {
				polygon.setFillOpacity(fillOpacity);
			}
			if (borderOpacity != null) {
				polygon.setBorderOpacity(borderOpacity);
			}
			if (thickness != null) {
				polygon.setThickness(thickness);
			}
			if (selectionThickness != null) {
				polygon.setSelectionLineThickness(selectionThickness);
			}
		}
	}

	/**
	 * @return the value of the attribute that the key attribute names
	 */
	private String styleValue(String keyAttribute) {
		String attribute = getAttributeValueAsString(keyAttribute, null);
		if (attribute == null || attribute.isEmpty()) {
			return null;
		}
		return getAttributeValueAsString(attribute, null);
	}

	private static Color parseColor(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String v = value.trim();
		try {
			if (v.startsWith("#")) {
				return Color.decode(v);
			}
			String[] rgb = v.split(",");
			if (rgb.length >= 3) {
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			}
		} catch (IllegalArgumentException e) {
			// not a colour
		}
		return null;
	}

	private static Float parseFloat(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return Float.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private SimplePolygon getPolygon(String polygonID) {
		PolygonHostAspect host = getAspect(PolygonHostAspect.class);
		return (polygonID == null) ? host.getPolygonByID(firstPolygonID()) : host.getPolygonByID(polygonID);
	}

	private String firstPolygonID() {
		Map<String, SimplePolygon> polygons = getAspect(PolygonHostAspect.class).getPolygonMap();
		return polygons.isEmpty() ? "Poly1" : polygons.keySet().iterator().next();
	}

	private static void copyStyles(SimplePolygon from, SimplePolygon to) {
		if (from == null || to == null) {
			return;
		}
		to.setColor(from.getColor());
		to.setFillColor(from.getFillColor());
		to.setFillOpacity(from.getFillOpacity());
		to.setBorderOpacity(from.getBorderOpacity());
		to.setLayerName(from.getLayerName());
		to.setLineThickness(from.getLineThickness());
		to.setThickness(from.getThickness());
		to.setReferencePoint(from.getReferencePoint());
		to.setSelectionLineThickness(from.getSelectionLineThickness());
	}
}
