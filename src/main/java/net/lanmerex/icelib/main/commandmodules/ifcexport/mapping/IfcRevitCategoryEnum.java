/*
 * Maps each Revit category display name to the IFC entity and type names it is exported as,
 * holding one pair for IFC2x3 and one pair for IFC4 in every constant. The shared static schema
 * field picks which pair getIfcEntity and getIfcType return. That field applies to all constants
 * at once, so it must be set before either getter is called.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public enum IfcRevitCategoryEnum {

	WALLS("Wall", "IfcWall", "IfcWallType", "IfcWall", "IfcWallType"),
	COLUMNS("Column", "IfcColumn", "IfcColumnType", "IfcColumn", "IfcColumnType"),
	DOORS("Door", "IfcDoor", "IfcDoorStyle", "IfcDoor", "IfcDoorType"),
	WINDOWS("Window", "IfcWindow", "IfcWindowStyle", "IfcWindow", "IfcWindowType"),
	FLOORS("Floor", "IfcSlab", "IfcSlabType", "IfcSlab", "IfcSlabType"),
	CEILINGS("Ceiling", "IfcCovering", "IfcCoveringType", "IfcCovering", "IfcCoveringType"),
	LIGHT_FIXTURE("Light Fixture", "IfcFlowTerminal", "IfcLightFixtureType", "IfcLightFixture", "IfcLightFixtureType"),
	SENSORS("Sensor", "IfcFlowMovingDevice", "IfcSensorType", "IfcFlowMovingDevice", "IfcSensorType"),
	FURNITURE("Furniture", "IfcFurnishingElement", "IfcFurnitureType", "IfcFurnishingElement", "IfcFurnitureType"),
	CASEWORK("Casework", "IfcFurnishingElement", "IfcSystemFurnitureElementType", "IfcFurnishingElement", "IfcFurnishingElementType"),
	ELECTRICAL_EQUIP("Electrical Equipment", "IfcFlowController", "IfcControllerType", "IfcController", "IfcControllerType"),
	CABLE_TRAYS("Cable Tray", "IfcFlowSegment", "IfcCableCarrierSegmentType", "IfcCableCarrierSegment", "IfcCableCarrierSegmentType"),
	WIRES("Wire", "IfcFlowFitting", "IfcCableCarrierFittingType", "IfcFlowFitting", "IfcCableCarrierFittingType"),
	MECH_EQUIP("Mechanical Equipment", "IfcFlowMovingDevice", "IfcFanType", "IfcFan", "IfcFanType"),
	DUCTS("Duct", "IfcFlowSegment", "IfcDuctSegmentType", "IfcDuctSegment", "IfcDuctSegmentType"),
	PIPES("Pipe", "IfcFlowSegment", "IfcPipeSegmentType", "IfcPipeSegment", "IfcPipeSegmentType"),
	PIPE_ACCESSORIES("Pipe Accessory", "IfcFlowSegment", "IfcValveType", "IfcValve", "IfcValveType"),
	AIR_TERMINALS("Air Terminal", "IfcFlowTerminal", "IfcAirTerminalType", "IfcAirTerminal", "IfcAirTerminalType"),
	SPRINKLERS("Sprinkler", "IfcFlowTerminal", "IfcFireSuppressionTerminalType", "IfcFlowTerminal", "IfcFireSuppressionTerminalType"),
	SPEC_EQUIP("Specialty Equipment", "IfcDiscreteAccessory", "IfcDiscreteAccessoryType", "IfcDiscreteAccessory", "IfcDiscreteAccessoryType"),
	GENERIC("Generic Model", "IfcBuildingElementProxy", "IfcBuildingElementProxyType", "IfcBuildingElementProxy", "IfcBuildingElementProxyType");

	/**
	 * The constructor stores its arguments in this order: category name, IFC2x3 entity, IFC2x3
	 * type, IFC4 entity, IFC4 type. The plain ifcEntity and ifcType fields hold the IFC2x3 values,
	 * and the fields ending in 4 hold the IFC4 values.
	 */
	private final String revitCategoryName;
	private final String ifcEntity;
	private final String ifcType;
	private final String ifcEntity4;
	private final String ifcType4;

	private IfcRevitCategoryEnum(String revitCategoryName, String ifcEntity,
			String ifcType, String ifcEntity4, String ifcType4) {
		this.revitCategoryName = revitCategoryName;
		this.ifcEntity = ifcEntity;
		this.ifcType = ifcType;
		this.ifcEntity4 = ifcEntity4;
		this.ifcType4 = ifcType4;
	}

	public String getRevitCategoryName() {
		return revitCategoryName;
	}

	/**
	 * The schema comparison is case-sensitive, so only the exact text "IFC2X3" gives the IFC2x3
	 * entity. For example, MECH_EQUIP returns "IfcFlowMovingDevice" under "IFC2X3" and "IfcFan"
	 * for any other value. A null schema throws NullPointerException here.
	 */
	public String getIfcEntity() {
		if (schema.equals("IFC2X3"))
			return ifcEntity;
		else
			return ifcEntity4;
	}

	/**
	 * Uses the same selection as getIfcEntity: DOORS returns "IfcDoorStyle" when schema is
	 * "IFC2X3" and "IfcDoorType" for any other value.
	 */
	public String getIfcType() {
		if (schema.equals("IFC2X3"))
			return ifcType;
		else
			return ifcType4;
	}

	/**
	 * IFC schema name; "IFC2X3" selects the IFC2x3 mapping, anything else the IFC4 mapping.
	 */
	public static String schema;
}
