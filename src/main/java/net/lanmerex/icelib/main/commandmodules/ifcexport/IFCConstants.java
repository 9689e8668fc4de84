/*
 * Supplies the fixed text and numeric settings for writing an IFC model as an ISO 10303-21 (STEP
 * physical file) text file, and has no methods of its own: callers build each output line by
 * joining these pieces. The pieces are file framing statements, IFC entity type names, dotted
 * enumeration literals, typed-value openers that need a matching closer, default names and
 * property labels, and numeric literals kept as text. The only shared objects with state are the
 * two static formatters, which every user of the class holds in common. The framing constants
 * follow the STEP order: ISO_10303_21, HEADER, the header statements, ENDSEC, DATA, the entity
 * lines, ENDSEC and END_ISO.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class includes IFC constants
 *
 */
public class IFCConstants
{
    /**
     * A double threshold of 0.05; no unit is given here. It and the seven fields after it have no
     * access modifier, so only classes in this package can read them, while every field from
     * TOLERANCE on is public.
     */
    static final double MIN_ANGLE = 0.05;
    /**
     * Formats a double with at least one integer digit, a decimal point and one to six fraction
     * digits, rounding half-even by default: 3 gives "3.0", 0.1234567 gives "0.123457" and 12345.6
     * gives "12345.6" with no grouping. The forced decimal point keeps every result a real literal
     * in STEP syntax, and Locale.ROOT makes the separator a dot whatever the default locale is.
     * DecimalFormat keeps mutable state, so this one shared instance must not be used by two
     * threads at once.
     */
    static final DecimalFormat POINT_FORMAT = new DecimalFormat("0.0#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
    // ISO 8601 timestamp used in the file header
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * A 64-character alphabet indexed 0 to 63: the ten digits sit at 0–9, upper-case letters at
     * 10–35 and lower-case letters at 36–61, then '_' at 62 and '$' at 63, so a 6-bit value of 37
     * maps to 'b'. The order fixes the meaning of every character taken from it, so reordering it
     * changes all output built from it.
     */
    static final char BASE_64[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$".toCharArray();
    /**
     * Held as text, not as a number, so a caller that needs arithmetic must parse it;
     * Double.parseDouble gives 25.4.
     */
    static final String CONVERS_INCH2MILLI = "25.4";
    /**
     * The two literals join into the single constant text "92903.04000000001", and splitting it
     * across a plus sign changes nothing in the resulting value.
     */
    static final String DEFALT_AREA = "92903.04" + "000000001";
    static final String DEFALT_VOLUME = "28316846.592";
    /**
     * Joined the same way into "0.0174532925199433", which has sixteen fraction digits. As text it
     * keeps all of them, whereas POINT_FORMAT would cut it to "0.017453".
     */
    static final String DEFALT_ANGLE = "0.0174532" + "925199433";
    /**
     * A float, so 0.0001f is not exactly 0.0001 once it is widened to double for comparison with
     * double values. It is ten times smaller than POLY_TOLERANCE.
     */
    public static final float TOLERANCE = 0.0001f;
    public static final float POLY_TOLERANCE = 0.001f;
    /**
     * Schema identifiers. FILE_SCHEMA + IFC2X3 + FILE_SCHEMA_END gives FILE_SCHEMA(('IFC2X3'));
     * and the same join with IFC4 gives FILE_SCHEMA(('IFC4'));.
     */
    public static final String IFC2X3 = "IFC2X3";
    public static final String IFC4 = "IFC4";
    /**
     * In STEP syntax a lone dollar sign marks an attribute with no value, and an asterisk marks
     * one whose value is derived. They carry that meaning only outside quotes; inside quotes they
     * are ordinary characters.
     */
    public static final String NULL_FIELD = "$";
    public static final String STAR_FIELD = "*";
    /**
     * Two single-quote characters, the STEP form of a string with nothing in it. It fills a string
     * attribute without leaving it unset, as NULL_FIELD would.
     */
    public static final String EMPTY_FIELD = "''";
    /**
     * Prefixes an instance number, both where an entity line starts and where another entity
     * refers to it. For example, SHARP + "12" + EQUAL + IFC_WALL + START_PARENTHESES + ... +
     * END_PARENTHESES_SEMICOLON yields #12=IfcWall(...);, and "#12" alone elsewhere points back to
     * that line.
     */
    public static final String SHARP = "#";
    public static final String ANNOTATION = "Annotation";
    /**
     * A colour component kept as a fifteen-digit decimal string; POINT_FORMAT would round it to
     * six fraction digits.
     */
    public static final String ANNOTATION_G_COLOR = "0.650980392156863";
    public static final String ONE_THIRD = "0.3333333";
    /**
     * Kept as text in exponent form. Passed through POINT_FORMAT, this value would come out as
     * "0.0", because its first nonzero digit lies far past the sixth decimal place.
     */
    public static final String MODEL_DIRECTION = "6.12303176911189E-17";
    public static final String START_EXPORTING = "Exporting IFC - Writing geometry";
    /**
     * ENDSEC closes the HEADER section and later the DATA section, so one constant serves both.
     * DATA must follow the first ENDSEC, not precede it.
     */
    public static final String DATA = "DATA;";
    public static final String ENDSEC = "ENDSEC;";
    public static final String END_EXPORTING = "Exporting IFC - Finishing geometry";
    public static final String ICE_EXPORT = "Ice Export";
    /**
     * The opening and closing keywords of the whole file. In a well-formed exchange file nothing
     * comes before ISO_10303_21 or after END_ISO.
     */
    public static final String ISO_10303_21 = "ISO-10303-21;";
    public static final String HEADER = "HEADER;";
    /**
     * An opener and closer pair, with the schema name written between them; see IFC2X3 for the
     * joined result.
     */
    public static final String FILE_SCHEMA = "FILE_SCHEMA(('";
    public static final String FILE_SCHEMA_END = "'));";
    public static final String END_ISO = "END-ISO-10303-21;";
    /**
     * A complete header statement that already ends in its semicolon, unlike FILE_NAME. It and
     * FILE4DTV_DESCRIPTION differ only in the view definition list, and a header carries one
     * FILE_DESCRIPTION.
     */
    public static final String FILE_DESCRIPTION = "FILE_DESCRIPTION(('ViewDefinition [CoordinationView_V2.0, QuantityTakeOffAddOnView, FMHandOverView]','Option [IFC Space boundaries: On]'),'2;1');";
    public static final String FILE4DTV_DESCRIPTION = "FILE_DESCRIPTION(('ViewDefinition [DesignTransferView_V1.0]','Option [IFC Space boundaries: On]'),'2;1');";
    /**
     * Only the opening of the FILE_NAME statement. The caller appends the remaining attributes and
     * closes it with END_PARENTHESES_SEMICOLON.
     */
    public static final String FILE_NAME = "FILE_NAME('";
    /**
     * Entity type names, written after the equals sign of an instance line. They are plain words
     * with no parentheses, so the attribute list is added with START_PARENTHESES and
     * END_PARENTHESES_SEMICOLON.
     */
    public static final String IFC_DERIVED_UNIT_ELEMENT = "IfcDerivedUnitElement";
    public static final String IFC_DERIVED_UNIT = "IfcDerivedUnit";
    public static final String IFC_PROJECT = "IfcProject";
    public static final String IFC_PROPERTY_SINGLE_VALUE = "IfcPropertySingleValue";
    public static final String LABEL_CEILING = "IFCLABEL('Ceiling')";
    public static final String IFC_PROPERTY_SET = "IfcPropertySet";
    public static final String IFC_REL_DEFINES_BY_PREPERTIES = "IfcReldefinesByProperties";
    public static final String IFC_WALL = "IfcWall";
    public static final String IFC_WALL_STANDARDCASE = "IfcWallStandardCase";
    public static final String IFC_CURTAIN_WALL = "IfcCurtainWall";
    public static final String IFC_WALL_TYPE = "IfcWallType";
    public static final String IFC_MATERIAL_DEFINITION_REPRESENTATION = "IfcMaterialDefinitionRepresentation";
    public static final String IFC_REL_CONTAINED_IN_SPATIAL_STRUCTURE = "IfcRelContainedInSpatialStructure";
    public static final String IFC_REL_AGGREGATES = "IfcRelAggregates";
    public static final String IFC_REL_VOIDS_ELEMENT = "IfcRelVoidsElement";
    public static final String IFC_REL_FILLS_ELEMENT = "IfcRelFillsElement";
    public static final String IFC_PRESENTATION_LAYER_ASSIGNMENT = "IfcPresentationLayerAssignment";
    public static final String IFC_REL_DEFINES_BY_TYPE = "IfcReldefinesByType";
    public static final String IFC_PRESENTATION_STYLE_ASSIGNMENT = "IfcPresentationStyleAssignment";
    public static final String IFC_CARTESIAN_POINT = "IfcCartesianPoint";
    public static final String IFC_DIRECTION = "IfcDirection";
    public static final String IFC_AXIS2_PLACEMENT2D = "IfcAxis2Placement2D";
    public static final String IFC_RECTANGLE_PROFILEDEF = "IfcRectangleProfileDef";
    public static final String IFC_AXIS2_PLACEMENT3D = "IfcAxis2Placement3D";
    public static final String IFC_LOCAL_PLACEMENT = "IfcLocalPlacement";
    public static final String IFC_EXTRUDED_AREA_SOLID = "IfcExtrudedAreaSolid";
    public static final String IFC_STYLED_ITEM = "IfcStyledItem";
    public static final String IFC_PRODUCT_DEFINITION_SHAPE = "IfcProductDefinitionShape";
    public static final String IFC_CLOSED_SHELL = "IfcClosedShell";
    public static final String IFC_FACETED_BREP = "IfcFacetedBrep";
    public static final String IFC_STYLED_REPRESENTATION = "IfcStyledRepresentation";
    public static final String IFC_SHAPE_REPRESENTATION = "IfcShapeRepresentation";
    public static final String IFC_CARTESIAN_TRANSFORMATION_OP3D = "IfcCartesianTransformationOperator3D";
    public static final String IFC_MAPPED_ITEM = "IfcMappedItem";
    public static final String MAPPED_REPRESENTATION = "MappedRepresentation";
    public static final String IFC_COLOUR_RGB = "IfcColourRgb";
    public static final String IFC_OPENING_ELEMENT = "IfcOpeningElement";
    public static final String IFC_DRAUGHTING_PREDEFINED_CURVEFONT = "IfcDraughtingPreDefinedCurveFont";
    public static final String IFC_CURVE_STYLE = "IfcCurveStyle";
    public static final String IFC_CURVE_STYLE_FONT_AND_SCALING = "IfcCurveStyleFontAndScaling";
    public static final String IFC_FILL_AREA_STYLE = "IfcFillAreaStyle";
    public static final String IFC_POLY_LINE = "IfcPolyline";
    public static final String IFC_GRID_AXIS = "IfcGridAxis";
    public static final String IFC_GEOMETRIC_CURVESET = "IfcGeometricCurveSet";
    public static final String IFC_ANNOTATION = "IfcAnnotation";
    public static final String IFC_ANNOTATION_FILL_AREA = "IfcAnnotationFillArea";
    public static final String IFC_GRID = "IfcGrid";
    public static final String IFC_ARBITRARY_CLOSED_PROFILE_DEF = "IfcArbitraryClosedProfileDef";
    public static final String IFC_ARBITRARY_OPEN_PROFILE_DEF = "IfcArbitraryOpenProfileDef";
    public static final String IFC_SURFACE_OF_LINEAR_EXTRUSION = "IfcSurfaceOfLinearExtrusion";
    public static final String IFC_CONNECTION_SURFACE_GEOMETRY = "IfcConnectionSurfaceGeometry";
    public static final String IFC_REL_SPACE_BOUNDARY = "IfcRelSpaceBoundary";
    public static final String IFC_REL_ASSOCIATES_MATERIAL = "IfcRelAssociatesMaterial";
    public static final String IFC_MATERIAL_LAYER = "IfcMaterialLayer";
    public static final String IFC_MATERIAL_LAYER_SET = "IfcMaterialLayerSet";
    public static final String IFC_MATERIAL_LAYER_SET_USAGE = "IfcMaterialLayerSetUsage";
    public static final String IFC_SURFACE_STYLE_RENDERING = "IfcSurfaceStyleRendering";
    public static final String IFC_SURFACE_STYLE_SHADING = "IfcSurfaceStyleShading";
    public static final String IFC_NORMALISED_RATION_MEASURE = "IfcNormalisedRatioMeasure";
    public static final String IFC_SPECULAR_EXPONENT = "IfcSpecularExponent";
    public static final String IFC_SURFACE_STYLE = "IfcSurfaceStyle";
    public static final String IFC_FACE_OUTER_BOUND = "IfcFaceOuterBound";
    public static final String IFC_FACE = "IfcFace";
    public static final String IFC_POLY_LOOP = "IfcPolyLoop";
    public static final String IFC_SITE = "IfcSite";
    public static final String IFC_POSTAL_ADDRESS = "IfcPostalAddress";
    public static final String IFC_BUILDING = "IfcBuilding";
    public static final String IFC_BUILDING_STOREY = "IfcBuildingstorey";
    public static final String IFC_REPRESENTATION_MAP = "IfcRepresentationMap";
    public static final String IFC_BUILDING_ELEMENT_PROXY = "IfcBuildingElementProxy";
    public static final String IFC_DOOR_LINING_PROPERTIES = "IfcDoorLiningProperties";
    public static final String IFC_DOOR_PANEL_PROPERTIES = "IfcDoorPanelProperties";
    public static final String IFC_GEOMETRIC_SET = "IfcGeometricSet";
    public static final String IFC_TRIMMEDCURVE = "IfcTrimmedCurve";
    public static final String IFC_CIRCLE = "IfcCircle";
    /**
     * Unlike the names around it, this one is fully upper case and names a typed value rather than
     * an entity. Unlike IFC_REAL_, it holds no opening parenthesis.
     */
    public static final String IFC_PARAMETER_VALUE = "IFCPARAMETERVALUE";
    public static final String IFC_DIMENSIONS_EXPONENTS = "IfcDimensionalExponents";
    public static final String IFC_SIUNIT = "IfcSIUnit";
    public static final String IFC_MEASURE_WITH_UNIT = "IfcMeasureWithUnit";
    public static final String IFC_CONVERSION_BASED_UNIT = "IfcConversionBasedUnit";
    public static final String IFC_UNIT_ASSIGNMENT = "IfcUnitAssignment";
    public static final String IFC_GEOMETRIC_REPRESENTATION_CONTEXT = "IfcGeometricRepresentationContext";
    public static final String IFC_GEOMETRIC_REPRESENTATION_SUB_CONTEXT = "IfcGeometricRepresentationSubContext";
    public static final String IFC_ORGANIZATION = "IfcOrganization";
    public static final String IFC_APPLICATION = "IfcApplication";
    public static final String ICE_BOX = "IceBox";
    public static final String IFC_PERSON = "IfcPerson";
    public static final String IFC_PERSON_AND_ORGANIZATION = "IfcPersonAndOrganization";
    public static final String IFC_OWNER_HISTORY = "IfcOwnerHistory";
    public static final String IFC_MATERIAL = "IfcMaterial";
    public static final String IFC_QUANTITY_LENGTH = "IfcQuantityLength";
    public static final String IFC_ELEMENT_QUANTITY = "IfcElementQuantity";
    /**
     * Plain default names that become quoted strings when written: SINGLE_QUOTE + GENERIC_WALL +
     * SINGLE_QUOTE gives 'Generic Wall'.
     */
    public static final String GENERIC_WALL = "Generic Wall";
    public static final String DEFAULT_WALL = "Default Wall";
    public static final String A_WALL = "A-WALL";
    /**
     * Values between dots are STEP enumeration literals and go unquoted in an attribute slot, for
     * example .AREA. rather than 'AREA'.
     */
    public static final String AREA = ".AREA.";
    public static final String STANDARD = ".STANDARD.";
    /**
     * Unit types, SI prefixes and unit names are separate literals. A length unit in millimetres
     * pairs LENGTH_UNIT with MILLI and METER, whereas plain metres take NULL_FIELD in the prefix
     * slot.
     */
    public static final String LENGTH_UNIT = ".LENGTHUNIT.";
    public static final String MILLI = ".MILLI.";
    public static final String METER = ".METRE.";
    public static final String AREA_UNIT = ".AREAUNIT.";
    public static final String SQUARE_METER = ".SQUARE_METRE.";
    public static final String VOLUME_UNIT = ".VOLUMEUNIT.";
    public static final String CUBIC_METER = ".CUBIC_METRE.";
    public static final String RADIAN = ".RADIAN.";
    public static final String PLANE_ANGLE_UNIT = ".PLANEANGLEUNIT.";
    public static final String SOLID_ANGLE_UNIT = ".SOLIDANGLEUNIT.";
    public static final String STERADIAN = ".STERADIAN.";
    public static final String MASS_UNIT = ".MASSUNIT.";
    public static final String KILO = ".KILO.";
    public static final String GRAM = ".GRAM.";
    public static final String TIME_UNIT = ".TIMEUNIT.";
    public static final String SECOND = ".SECOND.";
    public static final String FREQUENCYUNIT = ".FREQUENCYUNIT.";
    public static final String HERTZ = ".HERTZ.";
    public static final String THERMODYNAMIC_TEMPERATURE_UNIT = ".THERMODYNAMICTEMPERATUREUNIT.";
    public static final String KELVIN = ".KELVIN.";
    public static final String DEGREE_CELSIUS = ".DEGREE_CELSIUS.";
    public static final String THERMALTRANSMITTANCEUNIT = ".THERMALTRANSMITTANCEUNIT.";
    public static final String VOLUMETRICFLOWRATEUNIT = ".VOLUMETRICFLOWRATEUNIT.";
    public static final String ELECTRICCURRENTUNIT = ".ELECTRICCURRENTUNIT.";
    public static final String AMPERE = ".AMPERE.";
    public static final String ELECTRICVOLTAGEUNIT = ".ELECTRICVOLTAGEUNIT.";
    public static final String VOLT = ".VOLT.";
    public static final String POWERUNIT = ".POWERUNIT.";
    public static final String WATT = ".WATT.";
    public static final String FORCEUNIT = ".FORCEUNIT.";
    public static final String NEWTON = ".NEWTON.";
    public static final String ILLUMINANCEUNIT = ".ILLUMINANCEUNIT.";
    public static final String LUMINOUSFLUXUNIT = ".LUMINOUSFLUXUNIT.";
    public static final String LUMINOUS_INTENSITY_UNIT = ".LUMINOUSINTENSITYUNIT.";
    public static final String LUX = ".LUX.";
    public static final String LUMEN = ".LUMEN.";
    public static final String CANDELA = ".CANDELA.";
    /**
     * Catch-all enumeration values, written with dots like the unit literals.
     */
    public static final String USERDEFINED = ".USERDEFINED.";
    public static final String NOTDEFINED = ".NOTDEFINED.";
    /**
     * Has no dots, so unlike its neighbours it is plain text and goes between single quotes when
     * written.
     */
    public static final String LUMINOUS_EFFICACY = "Luminous Efficacy";
    public static final String PRESSUREUNIT = ".PRESSUREUNIT.";
    public static final String PASCAL = ".PASCAL.";
    /**
     * Layer names kept as literal text, underscores included.
     */
    public static final String A_DOOR = "A-DOOR-____-OTLN";
    public static final String C_DOOR = "C-DOOR-____-OTLN";
    public static final String S_GRID = "S-GRID-____-OTLN";
    /**
     * View and representation enumerations, in the same dotted form.
     */
    public static final String GRAPH_VIEW = ".GRAPH_VIEW.";
    public static final String MODEL_VIEW = ".MODEL_VIEW.";
    public static final String PLAN_VIEW = ".PLAN_VIEW.";
    public static final String CURVE = ".CURVE.";
    public static final String VIRTUAL = ".VIRTUAL.";
    public static final String INTERNAL = ".INTERNAL.";
    public static final String AXIS2 = ".AXIS2.";
    public static final String AXIS3 = ".AXIS3.";
    public static final String NEGATIVE = ".NEGATIVE.";
    public static final String POSITIVE = ".POSITIVE.";
    public static final String BOTH = ".BOTH.";
    public static final String ELEMENT = ".ELEMENT.";
    public static final String NOCHANGE = ".NOCHANGE.";
    public static final String CEILING = ".CEILING.";
    public static final String FLOOR = ".FLOOR.";
    public static final String PARAMETER = ".PARAMETER.";
    public static final String CARTESIAN = ".CARTESIAN.";
    /**
     * Plain names without dots. "square foot" and "cubic foot" contain a space that stays inside
     * the quotes.
     */
    public static final String INCH = "inch";
    public static final String SQUARE_FOOT = "square foot";
    public static final String CUBIC_FOOT = "cubic foot";
    public static final String DEGREE = "DEGREE";
    /**
     * Default spatial names and descriptions, written as quoted strings.
     */
    public static final String ABOVE_GROUND = "AboveGround";
    public static final String FIRST_LEVEL = "1stLevel";
    public static final String LEVEL_ZERO = "Level 0";
    public static final String LEVEL_ONE = "Level 1";
    public static final String DEFAULT_SITE = "Default Site";
    public static final String DESCRIPTION_DEFAULT_SITE = "Description of Default Site";
    public static final String PROJECT_CONTAINER = "ProjectContainer";
    public static final String PROJECT_CONTAINER_FOR_SITES = "ProjectContainer for Sites";
    public static final String DEFAULT_BUILDING = "Default Building";
    public static final String DESCRIPTION_DEFAULT_BUILDING = "Description of Default Building";
    public static final String SITE_CONTAINER = "SiteContainer";
    public static final String SITE_CONTAINER_FOR_BUILDINGS = "SiteContainer For Buildings";
    public static final String DESCRIPTION_DEFAULT_BUILDING_STOREY = "Description of Default Building storey";
    public static final String BUILDING_CONTAINER = "BuildingContainer";
    public static final String BUILDING_CONTAINER_FOR_BUILDING_STORIES = "BuildingContainer for BuildingStories";
    /**
     * Representation identifiers and types such as Body and SweptSolid, written as quoted strings.
     */
    public static final String BASE_QUANTITIES = "BaseQuantities";
    public static final String BODY = "Body";
    public static final String SWEPT_SOLID = "SweptSolid";
    public static final String OPENING_STR = "Opening";
    /**
     * The curve font names are lower case, while the line style names after them are capitalised;
     * each one is text to be quoted.
     */
    public static final String CONTINUOUS = "continuous";
    public static final String DASHED = "dashed";
    public static final String CHAIN = "chain";
    public static final String LINES = "Lines";
    public static final String THIN_LINES = "Thin Lines";
    public static final String DASHED_LINES = "Dashed Lines";
    public static final String HIDDEN_LINES = "Hidden Lines";
    public static final String GEOMETRIC_CURVESET = "GeometricCurveSet";
    public static final String AXIS = "Axis";
    public static final String CURVE2D = "Curve2D";
    public static final String MODEL = "Model";
    public static final String FOOT_PRINT = "FootPrint";
    public static final String PLAN = "Plan";
    /**
     * A trailing underscore marks an opener that still needs its closer. IFC_LABEL_ + "Doors" +
     * SINGLE_QUOTE_END_PARENTHESES gives IFCLABEL('Doors'), and IFC_IDENTIFIER_ closes the same
     * way.
     */
    public static final String IFC_IDENTIFIER_ = "IFCIDENTIFIER('";
    /**
     * Complete typed values that need no closer. IFC_LOGICAL_U holds the third logical state, .U.,
     * which a boolean cannot take.
     */
    public static final String IFC_BOOLEAN_F = "IFCBOOLEAN(.F.)";
    public static final String IFC_BOOLEAN_T = "IFCBOOLEAN(.T.)";
    public static final String IFC_LABEL_EMPTY = "IFCLABEL('')";
    public static final String IFC_LABEL_ = "IFCLABEL('";
    /**
     * Numeric openers carry no quote, so they close with END_PARENTHESES. IFC_REAL_ + "1.5" +
     * END_PARENTHESES gives IFCREAL(1.5), and IFC_LENGTH_MEASURE_LABEL_ works the same way.
     */
    public static final String IFC_LENGTH_MEASURE_LABEL_ = "IFCLENGTHMEASURE(";
    public static final String IFC_LOGICAL_U = "IFCLOGICAL(.U.)";
    public static final String IFC_REAL_ = "IFCREAL(";
    /**
     * Integer literals without a decimal point. Where STEP expects a real, ZERO_DOT, ONE_DOT and
     * NEG_ONE_DOT give the real forms "0.", "1." and "-1.".
     */
    public static final String ZERO = "0";
    public static final String ONE = "1";
    public static final String NEGATIVE_ONE = "-1";
    public static final String TWO = "2";
    public static final String NEGATIVE_TWO = "-2";
    public static final String THREE = "3";
    public static final String NEGATIVE_THREE = "-3";
    /**
     * Reals in exponent form. "1.E-6" is one millionth, and the dot before E keeps it a valid real
     * literal.
     */
    public static final String ONE_EXP_SIX = "1.E-6";
    public static final String ONE_EXP_NINE = "1.E-9";
    /**
     * Already wrapped in parentheses, so on its own it fills a list attribute holding one real.
     */
    public static final String SIXTY_FOUR_DOT = "(64.)";
    /**
     * Each ends with one space, for joining values with a blank between them: ZERO_SPACE +
     * ONE_SPACE + NEGATIVE_ONE gives "0 1 -1".
     */
    public static final String ZERO_SPACE = "0 ";
    public static final String NEGATIVE_ONE_SPACE = "-1 ";
    public static final String ONE_SPACE = "1 ";
    public static final String ZERO_DOT = "0.";
    public static final String ONE_DOT = "1.";
    public static final String NEG_ONE_DOT = "-1.";
    public static final String BREP = "Brep";
    /**
     * Bare logical literals, unlike IFC_BOOLEAN_T and IFC_BOOLEAN_F, which wrap the same text in
     * IFCBOOLEAN(...).
     */
    public static final String T = ".T.";
    public static final String F = ".F.";
    public static final String REFERENCE = "Reference";
    /**
     * Property set and property names, written as quoted text with their spaces and mixed case
     * kept exactly.
     */
    public static final String PSET_COVERING_COMMON = "Pset_CoveringCommon";
    public static final String FRAGILITY_RATING = "FragilityRating";
    public static final String PSET_COVERING_CEILING = "Pset_CoveringCeiling";
    public static final String LED_LIGHTING = "LED Lighting";
    public static final String LOAD_BEARING = "LoadBearing";
    public static final String EXTEND_TO_STRUCTURE = "ExtendToStructure";
    public static final String IS_EXTERNAL = "IsExternal";
    public static final String PSET_WALL_COMMON = "Pset_WallCommon";
    public static final String FIRE_RATING = "FireRating";
    public static final String PSET_DOOR_COMMON = "Pset_DoorCommon";
    public static final String CATEGORY = "Category";
    public static final String DOORS_STR = "Doors";
    public static final String INTERIOR_DOORS = "Interior Doors";
    public static final String PSET_PRODUCT_REQUIREMENTS = "Pset_ProductRequirements";
    public static final String MARK = "Mark";
    public static final String ASSEMBLY_CODE = "Assembly Code";
    public static final String ASSEMBLY_DESCRIPTION = "Assembly Description";
    public static final String PSET_REVIT_IDENTITY_DATA = "PSet_Revit_Identity Data";
    public static final String SILL_HEIGHT = "Sill Height";
    public static final String HEIGHT = "Height";
    public static final String ROUGH_HEIGHT = "Rough Height";
    public static final String WIDTH = "Width";
    public static final String ROUGH_WIDTH = "Rough Width";
    public static final String SINGLE_PANEL = "SINGLE_PANEL";
    public static final String PSET_REVIT_CONSTRAINTS = "PSet_Revit_Constraints";
    public static final String PSET_REVIT_DIMENSIONS = "PSet_Revit_Dimensions";
    public static final String DIMENSIONS = "Dimensions";
    public static final String FAMILY = "Family";
    public static final String FAMILY_TYPE = "Family and Type";
    public static final String OTHER = "Other";
    public static final String STYLE = "Style";
    public static final String MATERIAL = "Material";
    public static final String ANNOTATION2D = "Annotation2D";
    public static final String SURFACE2D = "Surface2D";
    public static final String PSET_BUILDING_STOREY_COMMON = "Pset_BuildingStoreyCommon";
    public static final String SHADOW = "Shadow";
    public static final String CLEAR_COMMECTOR_IMAGE = "Clear Connector Image";
    public static final String LINEAR = "Linear";
    public static final String CAP = "Cap";
    public static final String LOOX_LED = "Loox_LED_";
    /**
     * Has a space on each side: "36" + BY + "80" + FT gives "36 x 80ft".
     */
    public static final String BY = " x ";
    public static final String FT = "ft";
    public static final String PULL = "Pull";
    public static final String CHROME_SILVER = "Chrome Silver";
    public static final String CONNECT_EXT = "ConnectExt";
    public static final String PVC = "PVC";
    public static final String LOOX_EXTRUSION = "Loox_Extrusion";
    /**
     * Opens with a parenthesis only, which END_PARENTHESES closes.
     */
    public static final String COLOR_ = "Color(";
    public static final String R = "r";
    public static final String G = "g";
    public static final String B = "b";
    public static final String ID_COLON_SPACE = "id: ";
    public static final String X = "X";
    public static final String Y = "Y";
    /**
     * Closers for the openers above. SINGLE_QUOTE_END_PARENTHESES ends a quoted payload,
     * END_PARENTHESES ends a numeric one, and END_PARENTHESES_SEMICOLON ends a whole entity line.
     */
    public static final String SINGLE_QUOTE_END_PARENTHESES = "')";
    public static final String START_PARENTHESES = "(";
    public static final String END_PARENTHESES = ")";
    public static final String END_PARENTHESES_SEMICOLON = ");";
    public static final String SINGLE_QUOTE = "'";
    public static final String COLON = ":";
    public static final String EMPTY_STR = "";
    public static final String SPLASH = "/";
    public static final String COMMA = ",";
    public static final String COMMA_SPACE = ", ";
    public static final String DASH = "-";
    public static final String UNDERLINE = "_";
    public static final String EQUAL = "=";
    /**
     * Door type, operation and panel enumerations in dotted form.
     */
    public static final String DOOR = ".DOOR.";
    public static final String SINGLE_SWING_LEFT = ".SINGLE_SWING_LEFT.";
    public static final String SINGLE_SWING_RIGHT = ".SINGLE_SWING_RIGHT.";
    public static final String DOUBLE_DOOR_SINGLE_SWING = ".DOUBLE_DOOR_SINGLE_SWING.";
    public static final String SLIDING_TO_LEFT = ".SLIDING_TO_LEFT.";
    public static final String SLIDING_TO_RIGHT = ".SLIDING_TO_RIGHT.";
    public static final String DOUBLE_DOOR_SLIDING = ".DOUBLE_DOOR_SLIDING.";
    public static final String REVOLVING = ".REVOLVING.";
    public static final String SWINGING = ".SWINGING.";
    public static final String DOUBLE_ACTING = ".DOUBLE_ACTING.";
    public static final String SLIDING = ".SLIDING.";
    public static final String FOLDING = ".FOLDING.";
    public static final String ROLLINGUP = ".ROLLINGUP.";
    /**
     * The dotted enumeration, distinct from OPENING_STR, which is the plain text "Opening" used
     * for quoted names. Swapping the two puts the wrong kind of value in a slot.
     */
    public static final String OPENING = ".OPENING.";
    public static final String GEOMETRIC_SET = "GeometricSet";
    public static final String DWL_CPD_PIVOT_TYPE = "DWL_CPD_PivotType";
    public static final String CUSTOM_ITEMS = "Custom Items";
    public static final String FILE_3D = "KingMaker_3DFile";
    public static final String WINDOW_MOUNT_HEIGHT = "Architectural window mount height";
    public static final String WINDOW_HEIGHT = "Architectural window height";
    /**
     * ARCH_DOOR begins with the text of ARCH, so any prefix check against ARCH matches it too.
     */
    public static final String ARCH = "Arch_";
    public static final String FIXED = "Fixed";
    public static final String ARCH_DOOR = "Arch_Door_Segment";
}
