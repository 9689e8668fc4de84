/*
 * Lists type-name keys as string constants for intersections, extrusions, shared containers, line
 * and segment types, wire intents and cable solvers. Several identifiers and values differ in
 * prefix or wording, so a type lookup has to match the value, not the identifier.
 */
package net.dalmedex.icecore.basemodule.constants;

public interface BaseTypeNameConstants
{
    String GENERAL_INTERSECTIONCONTAINER_TYPE = "GeneralIntersectionContainer_Type";
    String BASE_INTERSECTIONFACTORY_TYPE = "Base_IntersectionFactoryType";
    String BASE_ONEWAY_INTERSECTION_TYPE = "Base_OneWayIntersectionType";
    String BASE_TWOWAY_INTERSECTION_TYPE = "Base_TwoWayIntersectionType";
    String BASE_THREEWAY_INTERSECTION_TYPE = "Base_ThreeWayIntersectionType";
    String BASE_FOURWAY_INTERSECTION_TYPE = "Base_FourWayIntersectionType";
    String BASE_INNER_EXTRUSION_TYPE = "Base_InnerExtrusion_Type";
    String BASE_SHARED_WORKSURFACE_CONTAINER_TYPE = "Base_Shared_Worksurface_Container_Type";
    /**
     * The identifier mentions shared, but the key is Base_Support_Container_Type.
     */
    String BASE_SHARED_SUPPORT_CONTAINER_TYPE = "Base_Support_Container_Type";
    String BASE_ILINE_TYPE = "BaseILine_Type";
    String BASE_SUBILINE_TYPE = "BaseSubILine_Type";
    String BASE_SEGMENT_TYPE = "BaseSegment_Type";
    String GENERAL_WIRE_INTENT_FACTORY_TYPE = "General_WireIntentFactoryType";
    String GENERAL_WIRE_INTENT_TYPE = "General_WireIntentType";
    /**
     * The GENERAL_ identifiers for outlet, power source, cutout and data intents all store
     * Base_-prefixed values, while GENERAL_WIRE_INTENT_TYPE stores General_WireIntentType.
     */
    String GENERAL_OUTLET_INTENT_TYPE = "Base_Outlet_Intent_Type";
    String GENERAL_POWER_SOURCE_INTENT_TYPE = "Base_Power_Source_Intent_Type";
    String GENERAL_CUTOUT_INTENT_TYPE = "Base_Cutout_Intent_Type";
    String GENERAL_DATA_INTENT_TYPE = "Base_Data_Intent_Type";
    String GENERAL_CABLE_SOLVER_CONTAINER_TYPE = "General_Cable_Solver_Container_Type";
    String BASE_ELECTRICAL_CABLE_SOLVER_TYPE = "Base_ElectricalCableSolverType";
    String BASE_VERTICAL_INNER_EXTRUSION_TYPE = "Base_Vertical_InnerExtrusion_Type";
    String GENERAL_EURO_UNION_CABLE_SOLVER_TYPE = "General_Euro_Union_Cable_Solver_Type";
    /**
     * This is the only value in the list that starts with neither General nor Base.
     */
    String HORIZONTAL_WIRE_SOLVER_TYPE = "Horizontal_Wire_Solver_Type";

}
