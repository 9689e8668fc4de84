/*
 * Represents one named drawing layer as a tree node whose children are the Ice2DNode shapes drawn
 * in it, plus the layer's own lock, always-visible, saved-location and 3D-transparency state. A
 * layer's location is its index among the children of rootNode, and moving it means removing it
 * and re-inserting it there. New children are kept sorted by their orderInLayer, with unordered
 * ones after the ordered. Selection, picking and painting are each passed on to the children, with
 * selection blocked by visibility and lock. When plotting the elevation layer, children are also
 * filtered by their entity.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to provide a place to store the data associated with a layer,
 * such as its location, lock state, visibility and 3D transparency.
 */
public class Ice2DLayerNode extends Ice2DNode 
{
	private static final long serialVersionUID = 7610898362041667861L;
	public static Logger logger = Logger.getLogger(Ice2DLayerNode.class);

	/**
	 * Read by selectAll, which selects nothing while the layer is locked; setting it has no other
	 * effect in this class.
	 */
	private boolean isLocked=false;
	/**
	 * When true, isVisible returns true whatever the inherited visibility says, which also lets
	 * selectAll run on a layer that is otherwise hidden.
	 */
	private boolean isAlwaysVisible=false;
	/**
	 * Starts at -1, and this class only stores and returns it; the layer's real position is always
	 * read live from rootNode in getLayerLocation.
	 */
	private int savedLayerLocation=-1;
	/**
	 * The default of 0 is below the 0.99 cutoff in isVisible3D, so a new layer counts as drawn in
	 * 3D until this is raised.
	 */
	private float transparency3D=0f;


	public static boolean LOCK_DEBUG_LAYER=true;
	public static boolean DRAW_DEBUG_LAYER=false;

	/**
	 * Layer ids are matched with String.equals in getLayerNode and paintChildren, so the exact
	 * spelling, spacing and case of these values are what count, not the constant names.
	 */
	public static final String UNKNOWN_LAYER = "Unknown";
	public static final String DXF_LAYER = "DXF";
	public static final String DETAIL_LAYER = "Detail";
	public static final String I_LINE_LAYER = "I-Line";
	public static final String SUBILINE_LAYER = "SubILine";
	public static final String SEGMENT_LAYER = "Segments";
	public static final String PANEL_CONNECTORS = "Panel Connectors";
	public static final String ELEVATION_FRAMESET_LAYER = "Elevation Frameset";
	public static final String ELEVATION_LAYER = "Elevations";
	public static final String DIMENSION_LAYER = "Dimensions";
	public static final String ANNOTATION_LAYER = "Annotations";
	public static final String SKU_LAYER = "SKUs";
	public static final String WALL_INTERSECTION_LAYER = "Wall Intersections";
	public static final String LANMEREX_WALLS_LAYER = "LANMEREX Walls";
	public static final String MANUFACTURE_INFO = "Manufacture Info";

	public static final String JAVA_CENTERS_OVERHEAD = "Java Centers Overhead";
	public static final String JAVA_CENTERS_COUNTERTOP = "Java Centers Countertop";
	public static final String JAVA_CENTERS_LOWER = "Java Centers Lower Cabinets";

	public static final String THREE_FORM_LAYER = "3form";

	public static final String ANGRY_LAYER = "Angry";
	public static final String WARNING_LAYER = "Notifications";
	
	public static final String QUESTION_LAYER = "Unconfirmed Changes";


	public static final String PARAMETRIC_WKS_LAYER = "ParametricWKS";
	public static final String WORKSURFACES_LAYER = "Work Surfaces";
	public static final String WORKSURFACE = "Worksurface";
	public static final String WORKSURFACE_SEGMENT = "Worksurface_Segment";
	public static final String SUPPORT_LAYER = "Support";
	public static final String OVERHEAD_LAYER = "Overhead";
	public static final String TASKLIGHT_LAYER = "Tasklight";
	public static final String CONTROLLER_LAYER = "Controllers";

	public static final String OVERHEAD_SEGMENT = "Overhead_Segment";      
	public static final String STORAGE = "Storage";
	public static final String HANGING_UNITS = "Hanging Units";
	public static final String DESK_ACCESSORIES = "Desk Accessories";
	public static final String FLOOR = "Floor";
	public static final String FLOOR_ACCESSORIES = "Floor Accessories";
	public static final String SEATING = "Seating";
	public static final String TOPCAP_LAYER = "Topcap";
	public static final String PANEL_LAYER = "Panels";
	public static final String TRIM_LAYER = "Trim";
	public static final String BASE_LAYER = "Base";

	public static final String KEY_ALIKE_GRAPH_LAYER = "Key Alike Graph";

	public static final String TABBING_LAYER = "Tubed Tabbing";
	public static final String TEXT = "Text";
	public static final String TEXT_LAYER = "TextLayer"; 
	public static final String LINE = "Lines";
	public static final String CUSTOM_ITEM = "Custom Items";
	public static final String ARCHITECTURAL_LAYER = "Architectural";
	public static final String ARCH_INLCINE_SEGMENT_LAYER = "Architectural Incline Segment Layer";
	public static final String FIXED_LAYER = "Fixed";
	public static final String SNAP_LINES_LAYER = "Snap Lines";

	public static final String FIXED_HEIGHT_AREA_LAYER = "Fixed Height Area";

	public static final String ICERender = "ICE Render";
	public static final String CAMERAS = "Cameras";


	public static final String ELECTRICAL_LAYER = "Electrical";
	public static final String ALLSTEEL_ELECTRICAL = "Allsteel Electrical";
	public static final String KNOLL_ELECTRICAL = "Knoll Electrical";
	public static final String ELECTRICAL_INTENT = "Electrical Intent";
	public static final String PowerPole_LAYER = "PowerPole";
	public static final String GANG_LAYER = "Gang";

	public static final String TRIGGER_INDICATOR_LAYER = "Trigger Indicators";

	public static final String TRIGGER_SPACE_LAYER = "Trigger Spaces";

	public static final String PIN_LAYER = "Pins";
	public static final String MARKER_LAYER = "Marker";
	public static final String WHIP_LAYER = "Whips";
	public static final String SMI_ZONE_BOX_LAYER = "SMI Zone Box";
	public static final String SMI_FLOOR_BOX_LAYER = "SMI Floor Box";
	public static final String SMI_WALL_BOX = "SMI Wall Box";
	public static final String SMI_SPLITTER = "SMI Splitter";
	public static final String USER_TAG_LAYER = "User Tags";

	//DATA LAYERS

	public static final String DEVICE_INFO_LAYER = "System Information";
	public static final String WIRE_INFO_LAYER = "Wire Information";
	public static final String DATA_FACE_PLATES = "Data Face Plates";

	//GDC model layers
	public static final String GDC_CABLE_MANAGER = "Cable Manager";
	public static final String GDC_VERTICAL_RAILS = "Vertical Mounting Rails";
	public static final String GDC_SUBILINES = "GDC_SubILines";
	public static final String GDC_POWER_STRIPS = "Power Strips";

	public static final String GDC_RACK_UNIT_ACCESSORY = "Rack Accessory";
	public static final String GDC_CABINETS = "Cabinets";
	public static final String GDC_CABINET_FRAMES = "Cabinet Frames";
	public static final String GDC_RACK_FRAMES = "Rack Frames";
	public static final String GDC_CABINET_DOORS = "Cabinet Doors";
	public static final String GDC_CABINET_FRONT_DOOR = "Front Door";
	public static final String GDC_CABINET_REAR_DOOR = "Rear Door";
	public static final String GDC_RACKING = "Racks";
	public static final String GDC_RACK_DOORS = "Racking Doors";
	public static final String GDC_FAN_KITS = "Fan Kits";

	public static final String FILL_CAPACITY_CALCS = "Fill Capacity Utility";
	public static final String GDC_COPPER_PIPE_INTERSECTION_HARDWARE = "Copper Pipe Intersection Hardware";
	public static final String GDC_PIPE_INTERSECTION_HARDWARE = "Pipe Intersection Hardware";

	public static final String GDC_CABLES = "Cables";
	public static final String GDC_RACK_UNITS = "Rack Internals";
	public static final String FLOOR_LABEL_MANAGER = "Floor Label Manager";
	public static final String GDC_RACK_UNIT_PREVIEW = "Rack Internal Preview Text";
	public static final String GDC_RACK_UNIT_PREVIEW_SHAPE = "Rack Internal Preview Shape";
	public static final String GDC_FLOOR_POSTS = "Floor Posts";
	public static final String GDC_CONNECTORS = "Connectors";
	public static final String GDC_GROUNDING_HARDWARE = "Grounding HW";

	public static final String GDC_LADDER_ILINE = "Ladder Rack I-Line";
	public static final String GDC_LADDER_HARDWARE = "Ladder Rack Hardware";
	public static final String GDC_LADDER_LAYER = "Ladder Rack";

	public static final String GDC_FIBER_CABLE_TRAY_ILINE = "Fiber Tray I-Line";
	public static final String GDC_FIBER_CABLE_TRAY_HARDWARE = "Fiber Tray Hardware";
	public static final String GDC_FIBER_CABLE_TRAY_LAYER = "Fiber Tray";

	public static final String GDC_WIRE_BASKET_TRAY_ILINE = "Basket Tray I-Line";
	public static final String GDC_WIRE_BASKET_TRAY_HARDWARE = "Basket Tray Hardware";
	public static final String GDC_WIRE_BASKET_TRAY_LAYER = "Basket Tray";

	public static final String GDC_0RU_BRACKETS = "0RU Bracket Hardware";

	public static final String GDC_HEIGHT_TAGS = "Height Tags";
	public static final String GDC_DUCTING_ILINE = "Ducting I-Line";
	public static final String GDC_DUCTING = "Ducting";
	public static final String GDC_DUCTING_HARDWARE = "Ducting Hardware";

	public static final String GDC_PIPE_ILINE = "Pipe I-Line";
	public static final String GDC_PIPE = "Pipe";
	public static final String GDC_PIPE_HARDWARE = "Pipe Hardware";
	public static final String GDC_DEVICE_BOX_LID = "Device Box Lid";
	public static final String GDC_AIR_CURTAIN = "Air Curtain";

	// Panduit
	public static final String PND_GRID_RUNNER_LAYER = "Grid Runner";
	public static final String PND_FIBER_RUNNER_LAYER = "Fiber Runner";
	public static final String GDC_LADDER_SEGMENTS = "Ladder Segments";
	public static final String PND_GROUNDING_SYSTEM = "Grounding System";
	public static final String PND_LEFT_SIDE_PANEL = "Left Side Panel";
	public static final String PND_RIGHT_SIDE_PANEL = "Right Side Panel";
	public static final String PND_RACK_INTERNALS = "Panduit Rack Internals";

	//HubbleHub
	public static final String HUB_RACEWAY = "Raceway";
	public static final String HUB_DUPLEX = "Duplexes";
	public static final String HUB_CABLES = "Hubble Cables";
	public static final String HUB_INTERSECTIONS = "Raceway Intersections";

	public static final String FRAMING = "Framing";
	public static final String FINISH = "Finish";
	public static final String ROOF = "Roof";

	public static final String BOX_DEBUG_LAYER = "Box Debug";

	public static final String NAMED_POINTS = "Named Points";
	public static final String NAMED_POINTS2 = "Named Points 2";
	public static final String ENTITY_PROXIES = "Referenced Copies";

	public static final String ON_FLY_LAYER_CREATION_INSERT_START = "Start";
	public static final String ON_FLY_LAYER_CREATION_INSERT_END = "End";

	public static final String ELEVATION_LAYER_CREATION_INSERT_START = "ElevationStart";
	public static final String ELEVATION_LAYER_CREATION_INSERT_END = "ElevationEnd";

	public static final String SPECIFY_LAYER = "Parts";
	public static final String ICD_WORKSURFACES = "Worksurfaces";
	public static final String ICD_OVERHEADS = "Overheads";
	/**
	 * Holds the same value as GDC_CONNECTORS, so a lookup by either constant finds whichever
	 * matching child layer comes first.
	 */
	public static final String ICD_JOINT = "Connectors";
	public static final String ICD_ILINE = "ICD I-Line";

	public static final String WRL_ORGANIZERS = "Orginizers";
	public static final String WRL_MONITOR = "Monitor";
	
	//Tate
	public static final String TATE_PLENUM_DIVIDER = "Plenum Divider";
	//Sprung
	public static final String SPRUNG_END_STRUCTURE = "End Structure";
	
	/**
	 * Layer to draw origin point of model for ICEscapes
	 */
	public static final String ICE_SCAPES_ORIGIN_LAYER = "Origin for ICEscapes";
	
	/**
	 * Layer to draw all the areas where it would be valid to select in
	 */
	public static final String SELECTION_AREAS_LAYER = "Selection Areas";
	
	/**
	 * Constructor.
	 * 
	 * @param name The name of the layer.
	 */  
	public Ice2DLayerNode(String name)
	{	
		super(name);
	}

	/**
	 * This gets the plan position of this layer.
	 * @return The plan position defined for this layer's id.
	 */
	public int getPlanPosition()
	{
		// The position comes from IceLayerDefinitions keyed by the layer id, not from where this
		// node sits in the tree, so two nodes with the same id get the same plan position.
		return IceLayerDefinitions.getPlanPosition(getLayerId());
	}

	/**
	 * This function returns the child layer node with the given id.
	 * 
	 * @param id The id of the layer node you want to return.
	 * @return The layer node with the given id (If it exists).
	 */
	@Override
	public Ice2DLayerNode getLayerNode(String id)
	{
		// Only direct children are scanned, not deeper descendants. Children that are not layer
		// nodes are skipped, the first id match wins, and null is returned when nothing matches.
		Ice2DLayerNode foundNode = null;
		Iterator docs2 = getChildren();
		while(docs2.hasNext())
		{
			Object obj = docs2.next();
			if(obj instanceof Ice2DLayerNode && ((Ice2DLayerNode)obj).getLayerId().equals(id) )
			{
				foundNode = (Ice2DLayerNode)obj;
				break;
			}
		}
		return foundNode;
	}

	/**
	 * Selects everything in this layer, if the layer is visible and not locked.
	 */
	@Override
	public void selectAll()
	{
		Iterator it = null;

		// Uses the overridden isVisible, so an always-visible layer is selectable even when its
		// inherited visibility is off; a locked layer is never selected through here.
		if(isVisible() && !isLocked())
		{
			it = getChildren();
			while(it.hasNext())
			{
				((Ice2DNode) it.next()).selectAll();
			}
		}
	}

	/**
	 * Move this layer to a different location.
	 * 
	 * @param newLocation The new location for this layer.
	 * @return true if the location was able to be set correctly.
	 */
	public boolean setLayerLocation(int newLocation)
	{
		boolean result = false;
		// The index must lie within the child count of rootNode as it is before removal. For
		// example, with 5 layers, 0 to 4 are accepted and 5 returns false without touching the
		// tree.
		if(newLocation < rootNode.getChildCount() && newLocation >= 0)
		{
			// Removal comes first so the node is never held by two parents, and the target index
			// is then applied to the shorter list. With 5 layers, asking for 4 removes this one,
			// leaving 4, and inserting at 4 puts it last.
			removeFromParent();
			rootNode.insertLayer(this, newLocation);
			result = true;
		} 
		return result;
	}

	@Override
	public String getLayerId() 
	{
		return layerId;
	}

	/**
	 * This function sets the id of the layer.
	 * 
	 * @param layerId The new layer id for this layer.
	 */
	@Override
	public void setLayerId(String layerId) 
	{
		// Changing the id changes what getPlanPosition returns, which getLayerNode lookups find
		// this layer, and whether paintChildren treats it as the elevation layer.
		this.layerId = layerId;
	}

	/**
	 * This function returns true if this layer node is visible.
	 * 
	 * @return true if this layer node is visible.
	 */
	@Override
	public boolean isVisible() 
	{
		// The always-visible flag is checked first and short-circuits, so the inherited visibility
		// is only consulted when the flag is off.
		return isAlwaysVisible || super.isVisible();
	}

	/**
	 * This function returns true if this layer node is locked.
	 * 
	 * @return true if this layer node is locked.
	 */
	public boolean isLocked() 
	{
		return isLocked;
	}

	/**
	 * This function locks or unlocks this layer node.
	 * 
	 * @param isLocked If true then this layer will be locked.
	 */
	public void setLocked(boolean isLocked) 
	{
		this.isLocked = isLocked;
	}

	/**
	 * This function returns the layer's current location.
	 * 
	 * @return The current location of this layer.
	 */
	public int getLayerLocation()
	{
		// Computed from rootNode on each call, so it follows any reordering done elsewhere, unlike
		// savedLayerLocation.
		return rootNode.getIndex(this);
	}

	@Override
	public String toString() 
	{
		String retVal = super.toString();
		
		// Prints the raw visible field rather than isVisible(), so a layer that is always visible
		// can still show false here.
		retVal += " Layer Location: " + rootNode.getIndex(this) + 
		" is Locked?: " + isLocked + 
		" is Visible: " + visible;

		return retVal;
	}

	/**
	 * Check to see if this layer should be drawn in 3D (not very transparent)
	 * 
	 * @return True if it should be drawn in 3D - false otherwise.
	 */
	public boolean isVisible3D()
	{
		// The cutoff is strict: 0.5 gives true, while exactly 0.99 or 0.995 gives false.
		return transparency3D < 0.99f;
	}


	/**
	 * @return the transparency3D
	 */
	public float getTransparency3D()
	{
		return transparency3D;
	}

	/**
	 * @param transparency3D the transparency3D to set
	 */
	public void setTransparency3D(float transparency3D)
	{
		// The value is stored as given with no clamping, and isVisible3D reads it directly.
		this.transparency3D=transparency3D;
	}

	public int getSavedLayerLocation() 
	{
		return savedLayerLocation;
	}

	public void setSavedLayerLocation(int savedLayerLocation) 
	{
		this.savedLayerLocation = savedLayerLocation;
	}
	
	@Override
	public void add(MutableTreeNode newChild) {
		// Only Ice2DNode children take part in ordering. Any other MutableTreeNode, or an ordered
		// node that should go after every existing child, falls through to super.add.
		boolean insertionSuccessful = false;
		
		if (newChild instanceof Ice2DNode) {
			// A -1 result means "no earlier slot found", so the child is appended rather than
			// inserted.
			int index = findInsertionIndex(((Ice2DNode)newChild).getOrderInLayer());
			if( index != -1 ) {
				insert(newChild, index);
				insertionSuccessful = true;
			}
		}
		
		if (!insertionSuccessful) super.add(newChild);
	}
	
	// Returns the index of the first child that is unordered or ordered after the new child, or -1 if there is none.
	private int findInsertionIndex( int newChildOrderInLayer ) {
		// An orderInLayer of -1 marks the new child as unordered, so it skips the scan and is
		// always appended at the end.
		if (newChildOrderInLayer != -1) {
			int index = 0;

			Iterator it = getChildren();
			while (it.hasNext()) {
				Object child = it.next();
				
				if (child instanceof Ice2DNode) {
					int orderInLayer = ((Ice2DNode)child).getOrderInLayer();
					
					// The new child goes before the first unordered child or the first child with
					// a strictly larger order. For example, with orders [1, 3, -1], a new 2 gets
					// index 1 and a new 5 gets index 2. A new 3 also gets index 2, because equal
					// orders are not greater, so equal orders keep the order they were added in.
					if (orderInLayer == -1 || newChildOrderInLayer < orderInLayer) {
						return index;
					}
				}
				// Counted for every child, including ones that are not Ice2DNode, so the returned
				// value matches the real child position used by insert.
				index++;
			}
		}
		
		return -1;
	}

	public Pair<Ice2DNode,Point3f> getPoint3fForElevationAddTranslation(Point3f productPoint)
	{
		// Searches this layer's subtree level by level for the first nested elevation layer node
		// whose child shapes contain the product point. It returns that node with the point
		// converted into its space, or null if none qualifies.
		Pair<Ice2DNode,Point3f> retval = null;
		Enumeration enumeration = breadthFirstEnumeration();
		Iterator<Ice2DNode> it = new EnumerationIterator<Ice2DNode>(enumeration);
		while(it.hasNext())
		{
			Ice2DNode node = it.next();
			if(node.isElevationLayerNodeChildOfElevationLayerNode())
			{
				if(node.isPointForElevationTranslationInChildShapeNode(productPoint))
				{
					Matrix4f shapeMatrix = node.getRootMatrix();
					// A matching node without a root matrix is passed over and the search
					// continues, rather than ending with no result.
					if(shapeMatrix!=null)
					{
						// convertSpaces is given a clone of the matrix and a fresh copy of the
						// point, not the node's own matrix or the caller's point object.
						Matrix4f temp = (Matrix4f)shapeMatrix.clone();
						Point3f pointInShapesSpace=MathUtilities.convertSpaces(new Point3f(productPoint), temp);
						retval = new Pair<Ice2DNode, Point3f>(node,pointInShapesSpace);
						break;
					}
				}
			}
		}
		return retval;
	}

	@Override
	public boolean pickAllPortals(Point3f p)
	{
		// Children are asked in order and the loop stops at the first one that reports a pick, so
		// later children are not asked. A layer with no children returns false. Unlike selectAll,
		// neither visibility nor lock is checked.
		boolean picked = false;

		Iterator it = null;
		it = getChildren();
		while(it.hasNext())
		{
			picked = ((Ice2DNode) it.next()).pickAllPortals(p);
			if(picked)
			{
				break;
			}
		}

		return picked;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void paintChildren(final Graphics2D g2d, final Transform3D trans, final Matrix4f m, final byte paintFlags) {
		
		// When plotting the elevation layer (and plot painting is not forced), only children whose
		// entity wants to be plotted with the 2D nodes get painted.
		final boolean doNotPaintNonPlottablePaintables = forcePlotPaint() || !IceOutputModel.isPlotGraphics(g2d);
		// The elevation filter applies only when plotting without forced plot paint and this
		// layer's id is exactly the Elevations id; in every other case each Ice2DNode child is
		// painted.
		final boolean isElevationLayer = !doNotPaintNonPlottablePaintables && ELEVATION_LAYER.equals(getLayerId());
		
		final Enumeration<TreeNode> e = children();
		while(e.hasMoreElements()) {
			final Object o = e.nextElement();
			if ( o instanceof Ice2DNode ) {
				final Ice2DNode shapeNode = (Ice2DNode) o;
				boolean thisChildNeedsPaintingForThisLayer = true;
				// Only children whose entity is an EntityObject are filtered. Other children of
				// the elevation layer are still painted during a plot.
				if ( isElevationLayer && shapeNode.getEntity() instanceof EntityObject ) {
					final EntityObject elevationObject = (EntityObject)shapeNode.getEntity();
					thisChildNeedsPaintingForThisLayer = IceOutputModel.elevationPaintableWantPaintPlotWith2DNodes(elevationObject);
				}
				// Children that are not Ice2DNode are skipped, and painting follows child order,
				// so later children are drawn over earlier ones.
				if( thisChildNeedsPaintingForThisLayer ) {
					shapeNode.paint(g2d, trans, m, paintFlags);
				}
			}
		}
	}

	public boolean isAlwaysVisible()
	{
		return this.isAlwaysVisible;
	}

	/**
	 * Setting true makes isVisible return true even when the inherited visibility is off.
	 */
	public void setAlwaysVisible(boolean b)
	{
		this.isAlwaysVisible=b;
	}
}
