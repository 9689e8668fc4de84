/*
 * Describes named drawing layers and seeds a node container with them. initLayerDefinitions adds a
 * fixed set of built-in definitions, each carrying a lock flag, a visibility flag, a color index
 * and a compare value. It then appends the definitions returned by each customization adapter that
 * the plugin manager supplies for the same container. A definition is not changed after
 * construction, and createLayer turns it into an IceCadLayer bound to a given container by passing
 * on the five stored values. Adapters are called only after every built-in definition has been
 * added.
 */
package net.dalmedex.icecore.icecad.layers;

import java.util.List;

import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCadCustomizationAdapter;

public class IceCadLayerDefinition {
	
    
	/**
	 * These strings serve both as definition names and, through createLayer, as the names of the
	 * created layers; every built-in name except CATALOG_PARTS starts with the ICE prefix.
	 */
	public static final String DEFAULT = "ICE Default";
	public static final String BUILDING_ACCESSORIES = "ICE Building Accessories";
	public static final String OFFICE_ACCESSORIES = "ICE Office Accessories";
	public static final String FURNITURE_ACCESSORIES = "ICE Furniture Accessories";
	public static final String CUSTOM_ITEMS = "ICE Custom Items";
	public static final String WRITE_ON_ACCESSORIES = "ICE Write On Accessories";
	public static final String ARCHITECTURAL_WALLS = "ICE Architectural Walls";
	public static final String FIXED_CEILINGS = "ICE Fixed Ceilings";
	public static final String ARCHITECTURAL_ILINES = "ICE Architectural iLines";
	public static final String ARCHITECTURAL_FLOORS = "ICE Architectural Floors";
	public static final String FIXED_WALLS = "ICE Fixed Walls";
	public static final String ELEVATION_MARKERS = "ICE Elevation Markers";
	public static final String ELEVATION_LABELS = "ICE Elevation Labels";
	public static final String VERTICAL_ELEVATION_DIMENSIONS = "ICE Vertical Elevation Dimensions";
	public static final String HORIZONTAL_ELEVATION_DIMENSIONS = "ICE Horizontal Elevation Dimensions";
	public static final String DIMENSIONS = "ICE Dimensions";
	public static final String TEXT = "ICE Text";
	public static final String GEOMETRY = "ICE Geometry";
	public static final String SNAP_LINES = "ICE Snap Lines";
	public static final String ILINES = "ICE iLines";
	public static final String ELEVATIONS = "ICE Elevations";
	public static final String ELEVATION_NAME = "ICE Elevation Names";
	public static final String GLASS_INDICATORS = "ICE Elevation Glass Indicator";
	public static final String PLAN_DETAILS = "ICE Plan Details";
	public static final String INTERSECTION_DETAILS = "ICE Intersection Details";
	public static final String DETAILS_ANNOTATIONS = "ICE Detail Annotations";
	public static final String DETAILS_BOX = "ICE Plan and Intersection Detail Box";
	public static final String PLAN_DETAIL_DIMENSIONS = "ICE Plan Detail Dimensions";
	public static final String PLAN_DETAIL_REVEAL_DIMENSION = "ICE Plan Detail Reveal Dimensions";
	public static final String ELEVATION_REVEAL_DIMENSION = "ICE Elevation Reveal Dimensions";
	public static final String SCHEDULES = "ICE Schedules";
	public static final String ELECTRICAL = "ICE Electrical";
	public static final String CATALOG_PARTS = "Manufacturer Catalog Items";
	public static final String DXF = "ICE DXF Imports";
	public static final String FLOORING = "ICE Flooring";
	public static final String TAGS = "ICE Tags";
	public static final String MOVEABLE_TAGS = "ICE Moveable Tags";
	public static final String NOTIFICATIONS = "ICE Notifications";
	/**
	 * This field and the next three are handed unchanged to the IceCadLayer constructor by
	 * createLayer; nothing in this class reads them otherwise.
	 */
	private final String name;
	private final boolean locked;
	private final boolean visible;
	/**
	 * The built-in definitions use color indices from 1 through 5.
	 */
	private final int color;
	/**
	 * The constructor always overwrites the default of 0; among the built-ins, only
	 * ARCHITECTURAL_ILINES (1) and ILINES (2) use a nonzero value.
	 */
	private int compare = 0;
	
	/**
	 * Stores the arguments as given, with no check on name or color.
	 */
	public IceCadLayerDefinition(String name, boolean locked, boolean visible, int color, int compare){
		this.color = color;
		this.locked = locked;
		this.name = name;
		this.visible = visible;
		this.compare = compare;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Calls addLayerDefinition with the built-ins first, in the order written, then with each
	 * adapter's list, in the order the adapters are returned. Duplicate names are not filtered
	 * here, so whether an adapter can replace a built-in depends on addLayerDefinition.
	 */
	public static void initLayerDefinitions(IceCadNodeContainer truthContainer) {
		
		// Eleven built-ins are created locked: DEFAULT, FIXED_WALLS, ELEVATION_LABELS, DIMENSIONS,
		// ELEVATION_NAME, GLASS_INDICATORS, DETAILS_ANNOTATIONS, PLAN_DETAIL_REVEAL_DIMENSION,
		// ELEVATION_REVEAL_DIMENSION, DXF and NOTIFICATIONS; every built-in is visible.
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( DEFAULT, true, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( BUILDING_ACCESSORIES, false, true, 4, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( OFFICE_ACCESSORIES, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( FURNITURE_ACCESSORIES, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( CUSTOM_ITEMS, false, true, 5, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( WRITE_ON_ACCESSORIES, false, true, 2, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ARCHITECTURAL_WALLS, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( FIXED_CEILINGS, false, true, 2, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ARCHITECTURAL_ILINES, false, true, 1, 1));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ARCHITECTURAL_FLOORS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( FIXED_WALLS, true, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELEVATION_MARKERS, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELEVATION_LABELS, true, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( VERTICAL_ELEVATION_DIMENSIONS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( HORIZONTAL_ELEVATION_DIMENSIONS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( DIMENSIONS, true, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( TEXT, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( GEOMETRY, false, true, 4, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( SNAP_LINES, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ILINES, false, true, 1, 2));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELEVATIONS, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELEVATION_NAME, true, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( GLASS_INDICATORS, true, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( PLAN_DETAILS, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( INTERSECTION_DETAILS, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( DETAILS_ANNOTATIONS, true, true, 2, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( DETAILS_BOX, false, true, 3, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( PLAN_DETAIL_DIMENSIONS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( PLAN_DETAIL_REVEAL_DIMENSION, true, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELEVATION_REVEAL_DIMENSION, true, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( SCHEDULES, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( ELECTRICAL, false, true, 2, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( CATALOG_PARTS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( DXF, true, true, 4, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( FLOORING, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( TAGS, false, true, 1, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( MOVEABLE_TAGS, false, true, 4, 0));
		truthContainer.addLayerDefinition(new IceCadLayerDefinition( NOTIFICATIONS, true, true, 1, 0));
		
		// Each adapter receives the same container, which at this point already holds all the
		// built-in definitions.
		for(IceCadCustomizationAdapter customizer: PluginManager.getIceCadCustomizer().getIceCadCustomizationAdapters()){
		
			List<IceCadLayerDefinition> definitions = customizer.getIceCadLayerDefinitions(truthContainer);
			
			// An adapter can return null to add nothing, and an empty list has the same effect;
			// null entries inside a list are not filtered out.
			if(definitions != null){
				for(IceCadLayerDefinition def:definitions){
					truthContainer.addLayerDefinition(def);
				}
			}	
		}
		
	}

	/**
	 * Builds a new layer on every call, so calling it twice for one container yields two distinct
	 * IceCadLayer objects; the definition keeps no reference to them.
	 */
	public IceCadLayer createLayer(IceCadNodeContainer container) {
		return new IceCadLayer(container, name, locked, visible, color, compare );
	}

}
