/*
 * Exposes one COM object, an angular dimension entity, to Java through the bridge's Dispatch base
 * class. Every method builds an optional array of Jvariant arguments, each tagged with a COM
 * variant type code, and passes it with a fixed dispatch id and an invoke flag to invoke_method or
 * invoke_method_void. A property's getter and setter share one dispatch id and differ only in the
 * flag, 2 for reading and 4 for writing. Results come back as a Jvariant and are unwrapped with
 * the accessor that matches the Java return type. Interface-typed results are rebuilt by passing
 * the returned int to the wrapper class's int constructor. The class declares no instance fields,
 * so any state lives in the Dispatch base.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

// COM wrapper for an AutoCAD angular dimension: each member invokes a dispatch id
// as a method (1), property get (2) or property put (4).
public class IAcadDimAngular extends Dispatch implements COMconstants
{
    /**
     * Class id string for this interface. The no-argument constructor and the (context, reserved)
     * constructor repeat the same literal instead of reading this field, so a change here must be
     * copied into both.
     */
    public static final String clsid = "{FFECCD63-F821-457C-89F7-EF697BD9E7E5}";

    /**
     * Uses the same class id as clsid. The string constructors below let a caller choose a
     * different one.
     */
    public IAcadDimAngular()
    {
        super("{FFECCD63-F821-457C-89F7-EF697BD9E7E5}");
    }

    public IAcadDimAngular(String classId)
    {
        super(classId);
    }

    /**
     * Wraps an existing COM interface pointer given as an int. Getters such as get_Database use
     * this same int-pointer pattern when they build wrappers for the objects they return.
     */
    public IAcadDimAngular(int pointer)
    {
        super(pointer);
    }

    /**
     * Leaves to the Dispatch base how the given object becomes the underlying COM reference.
     */
    public IAcadDimAngular(Object source)
    {
        super(source);
    }

    /**
     * Only the context value reaches Dispatch, together with the default class id. The reserved
     * argument is accepted but is not passed on.
     */
    public IAcadDimAngular(int context, int reserved)
    {
        super("{FFECCD63-F821-457C-89F7-EF697BD9E7E5}", context);
    }

    public IAcadDimAngular(String classId, int context, int reserved)
    {
        super(classId, context);
    }

    /**
     * A property read with no arguments: null stands for an empty argument list, flag 2 selects a
     * property get, and StringVal unwraps the returned variant into a Java string.
     */
    public String get_Handle()
    {
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    /**
     * Both arrays are tagged 16396, the COM by-reference flag 0x4000 combined with variant type
     * 12, so they cross as out parameters. The application name goes as a plain string, type 8.
     */
    public void GetXData(String appName, Object xDataType[], Object xDataValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(appName, 8), new Jvariant(xDataType, 16396), new Jvariant(xDataValue, 16396)
        }, 1026, (short)1);
    }

    /**
     * Unlike GetXData, both arguments are tagged 12, a variant passed by value, so the caller
     * supplies the type and value arrays already wrapped as single Objects.
     */
    public void SetXData(Object xDataType, Object xDataValue)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(xDataType, 12), new Jvariant(xDataValue, 12)
        }, 1027, (short)1);
    }

    /**
     * Delete and Erase call different dispatch ids, 1028 and 1141, so they are separate COM
     * members even though both take no arguments and return nothing.
     */
    public void Delete()
    {
        invoke_method_void(null, 1028, (short)1);
    }

    public int get_ObjectID()
    {
        // The id is read as a plain int from the returned variant, and no wrapper is built around
        // it.
        return invoke_method(null, 1029, (short)2).intVal();
    }

    public Object get_Application()
    {
        // Returns the raw Object from the variant rather than a typed wrapper, so callers must
        // wrap or cast it themselves. get_Document does the same.
        return invoke_method(null, 1030, (short)2).ObjectVal();
    }

    /**
     * The returned variant is read as an int and passed to IAcadDatabase's int constructor, the
     * same pointer-wrapping pattern as this class's own int constructor. Each call builds a new
     * wrapper object.
     */
    public IAcadDatabase get_Database()
    {
        return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
    }

    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, (short)2).booleanVal();
    }

    /**
     * Invoked as a method (flag 1) rather than as a property get, although it also takes no
     * arguments. Its result is wrapped the same way get_Database wraps its result.
     */
    public IAcadDictionary GetExtensionDictionary()
    {
        return new IAcadDictionary(invoke_method(null, 1033, (short)1).intVal());
    }

    public int get_OwnerID()
    {
        return invoke_method(null, 1034, (short)2).intVal();
    }

    public Object get_Document()
    {
        return invoke_method(null, 1035, (short)2).ObjectVal();
    }

    public void Erase()
    {
        invoke_method_void(null, 1141, (short)1);
    }

    /**
     * Getter and setter share dispatch id 1302. get_TrueColor uses flag 2 and reads back an int
     * that is used to construct IAcadAcCmColor. set_TrueColor sends the wrapper itself, tagged 9
     * (a dispatch interface), with flag 4.
     */
    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
    }

    public void set_TrueColor(IAcadAcCmColor trueColor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(trueColor, 9)
        }, 1302, (short)4);
    }

    public String get_Layer()
    {
        return invoke_method(null, 1281, (short)2).StringVal();
    }

    /**
     * String setters tag their value 8, the COM string type, and call with flag 4 on the same id
     * as the matching getter, here 1281.
     */
    public void set_Layer(String layer)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(layer, 8)
        }, 1281, (short)4);
    }

    public String get_Linetype()
    {
        return invoke_method(null, 1282, (short)2).StringVal();
    }

    public void set_Linetype(String linetype)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(linetype, 8)
        }, 1282, (short)4);
    }

    public double get_LinetypeScale()
    {
        return invoke_method(null, 1283, (short)2).doubleVal();
    }

    /**
     * The double is tagged 5, the eight-byte real type. Every double argument in this class uses
     * that same tag.
     */
    public void set_LinetypeScale(double scale)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(scale, 5)
        }, 1283, (short)4);
    }

    public boolean get_Visible()
    {
        return invoke_method(null, 1284, (short)2).booleanVal();
    }

    /**
     * Booleans are tagged 11, the COM boolean type. Every boolean setter and Highlight use that
     * same tag.
     */
    public void set_Visible(boolean visible)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(visible, 11)
        }, 1284, (short)4);
    }

    /**
     * The count goes as type 22, a machine-sized int, as do the counts in ArrayRectangular. The
     * center point goes as an untyped variant, and the objects created come back together as one
     * Object.
     */
    public Object ArrayPolar(int numberOfObjects, double angleToFill, Object centerPoint)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(numberOfObjects, 22), new Jvariant(angleToFill, 5), new Jvariant(centerPoint, 12)
        }, 1285, (short)1).ObjectVal();
    }

    /**
     * Arguments are positional, so this order of rows, columns and levels followed by the three
     * spacings must match the COM member's parameter order. For example, swapping rowSpacing and
     * columnSpacing would silently exchange the row and column gaps.
     */
    public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double rowSpacing, double columnSpacing, double levelSpacing)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(numberOfRows, 22), new Jvariant(numberOfColumns, 22), new Jvariant(numberOfLevels, 22), new Jvariant(rowSpacing, 5), new Jvariant(columnSpacing, 5), new Jvariant(levelSpacing, 5)
        }, 1286, (short)1).ObjectVal();
    }

    public void Highlight(boolean highlight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(highlight, 11)
        }, 1287, (short)1);
    }

    public Object Copy()
    {
        return invoke_method(null, 1288, (short)1).ObjectVal();
    }

    /**
     * Points are tagged 12 and passed as variants, so callers hand over whatever Object form of a
     * point the bridge turns into a variant. Every point argument and point setter in this class
     * uses that same tag.
     */
    public void Move(Object fromPoint, Object toPoint)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(fromPoint, 12), new Jvariant(toPoint, 12)
        }, 1289, (short)1);
    }

    public void Rotate(Object basePoint, double rotationAngle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(basePoint, 12), new Jvariant(rotationAngle, 5)
        }, 1290, (short)1);
    }

    public void Rotate3D(Object point1, Object point2, double rotationAngle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12), new Jvariant(rotationAngle, 5)
        }, 1291, (short)1);
    }

    /**
     * Mirror and Mirror3D return the new mirrored entity as a plain Object, not as a typed wrapper
     * like get_Database does.
     */
    public Object Mirror(Object point1, Object point2)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12)
        }, 1292, (short)1).ObjectVal();
    }

    public Object Mirror3D(Object point1, Object point2, Object point3)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12), new Jvariant(point3, 12)
        }, 1293, (short)1).ObjectVal();
    }

    /**
     * Passes a base point as a variant and a double factor, in that order, under id 1294.
     */
    public void ScaleEntity(Object basePoint, double scaleFactor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(basePoint, 12), new Jvariant(scaleFactor, 5)
        }, 1294, (short)1);
    }

    /**
     * The whole matrix travels as one variant argument, tagged 12, like the point arguments.
     */
    public void TransformBy(Object transformationMatrix)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(transformationMatrix, 12)
        }, 1295, (short)1);
    }

    public void Update()
    {
        invoke_method_void(null, 1296, (short)1);
    }

    /**
     * Both corners are tagged 16396, by-reference variants like GetXData's outputs, so the bounds
     * are passed as COM out parameters and the method itself returns nothing.
     */
    public void GetBoundingBox(Object minPoint[], Object maxPoint[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(minPoint, 16396), new Jvariant(maxPoint, 16396)
        }, 1297, (short)1);
    }

    /**
     * The other entity goes as type 9, a dispatch interface, and extendOption goes as type 3, a
     * four-byte int. The intersection points come back as a single Object.
     */
    public Object IntersectWith(Object intersectObject, int extendOption)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(intersectObject, 9), new Jvariant(extendOption, 3)
        }, 1298, (short)1).ObjectVal();
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, (short)2).StringVal();
    }

    public void set_PlotStyleName(String plotStyleName)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(plotStyleName, 8)
        }, 1299, (short)4);
    }

    public int get_Lineweight()
    {
        return invoke_method(null, 1300, (short)2).intVal();
    }

    /**
     * Int property setters tag their value 3, the four-byte integer type. The value is passed
     * through unchecked, so any int reaches the COM side.
     */
    public void set_Lineweight(int lineweight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(lineweight, 3)
        }, 1300, (short)4);
    }

    /**
     * Builds an IAcadHyperlinks wrapper from the returned int, in the same way as get_Database.
     */
    public IAcadHyperlinks get_Hyperlinks()
    {
        return new IAcadHyperlinks(invoke_method(null, 1301, (short)2).intVal());
    }

    public String get_EntityName()
    {
        return invoke_method(null, 1397, (short)2).StringVal();
    }

    public int get_EntityType()
    {
        return invoke_method(null, 1398, (short)2).intVal();
    }

    /**
     * get_color and set_color use id 1280, which differs from TrueColor's 1302, so the two colour
     * properties are separate COM members.
     */
    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    public void set_color(int color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 3)
        }, 1280, (short)4);
    }

    public Object get_Normal()
    {
        return invoke_method(null, 1537, (short)2).ObjectVal();
    }

    /**
     * The normal is sent as a variant, type 12, the same way as every point argument in this
     * class.
     */
    public void set_Normal(Object normal)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(normal, 12)
        }, 1537, (short)4);
    }

    public double get_Rotation()
    {
        return invoke_method(null, 1538, (short)2).doubleVal();
    }

    public void set_Rotation(double rotation)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(rotation, 5)
        }, 1538, (short)4);
    }

    public Object get_TextPosition()
    {
        return invoke_method(null, 1539, (short)2).ObjectVal();
    }

    /**
     * The text position is written as a variant, type 12, and read back through ObjectVal under
     * the same id 1539.
     */
    public void set_TextPosition(Object textPosition)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textPosition, 12)
        }, 1539, (short)4);
    }

    public double get_TextRotation()
    {
        return invoke_method(null, 1540, (short)2).doubleVal();
    }

    public void set_TextRotation(double textRotation)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textRotation, 5)
        }, 1540, (short)4);
    }

    public String get_TextOverride()
    {
        return invoke_method(null, 1541, (short)2).StringVal();
    }

    public void set_TextOverride(String textOverride)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textOverride, 8)
        }, 1541, (short)4);
    }

    public String get_StyleName()
    {
        return invoke_method(null, 1542, (short)2).StringVal();
    }

    public void set_StyleName(String styleName)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(styleName, 8)
        }, 1542, (short)4);
    }

    /**
     * TextColor has its own id, 1546, separate from the entity colour at 1280 and from
     * DimensionLineColor and ExtensionLineColor further down.
     */
    public int get_TextColor()
    {
        return invoke_method(null, 1546, (short)2).intVal();
    }

    public void set_TextColor(int textColor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textColor, 3)
        }, 1546, (short)4);
    }

    public String get_DecimalSeparator()
    {
        return invoke_method(null, 1548, (short)2).StringVal();
    }

    /**
     * The separator goes as a plain string, type 8. The wrapper puts no limit on its length.
     */
    public void set_DecimalSeparator(String separator)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(separator, 8)
        }, 1548, (short)4);
    }

    public double get_TextGap()
    {
        return invoke_method(null, 1549, (short)2).doubleVal();
    }

    public void set_TextGap(double textGap)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textGap, 5)
        }, 1549, (short)4);
    }

    public String get_TextPrefix()
    {
        return invoke_method(null, 1551, (short)2).StringVal();
    }

    public void set_TextPrefix(String prefix)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prefix, 8)
        }, 1551, (short)4);
    }

    public String get_TextSuffix()
    {
        return invoke_method(null, 1552, (short)2).StringVal();
    }

    public void set_TextSuffix(String suffix)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suffix, 8)
        }, 1552, (short)4);
    }

    public double get_ScaleFactor()
    {
        return invoke_method(null, 1553, (short)2).doubleVal();
    }

    public void set_ScaleFactor(double scaleFactor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(scaleFactor, 5)
        }, 1553, (short)4);
    }

    /**
     * The position code is passed as a raw int, type 3. No named constants or range checks are
     * applied here.
     */
    public int get_VerticalTextPosition()
    {
        return invoke_method(null, 1554, (short)2).intVal();
    }

    public void set_VerticalTextPosition(int position)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(position, 3)
        }, 1554, (short)4);
    }

    public int get_TolerancePrecision()
    {
        return invoke_method(null, 1555, (short)2).intVal();
    }

    public void set_TolerancePrecision(int precision)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(precision, 3)
        }, 1555, (short)4);
    }

    public double get_ToleranceHeightScale()
    {
        return invoke_method(null, 1556, (short)2).doubleVal();
    }

    public void set_ToleranceHeightScale(double scale)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(scale, 5)
        }, 1556, (short)4);
    }

    /**
     * The lower and upper tolerance limits use ids 1557 and 1561. Each is a double that is read
     * and written under its own single id.
     */
    public double get_ToleranceLowerLimit()
    {
        return invoke_method(null, 1557, (short)2).doubleVal();
    }

    public void set_ToleranceLowerLimit(double limit)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(limit, 5)
        }, 1557, (short)4);
    }

    public int get_TextMovement()
    {
        return invoke_method(null, 1558, (short)2).intVal();
    }

    public void set_TextMovement(int movement)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(movement, 3)
        }, 1558, (short)4);
    }

    public int get_ToleranceDisplay()
    {
        return invoke_method(null, 1559, (short)2).intVal();
    }

    public void set_ToleranceDisplay(int display)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(display, 3)
        }, 1559, (short)4);
    }

    public int get_ToleranceJustification()
    {
        return invoke_method(null, 1560, (short)2).intVal();
    }

    public void set_ToleranceJustification(int justification)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(justification, 3)
        }, 1560, (short)4);
    }

    public double get_ToleranceUpperLimit()
    {
        return invoke_method(null, 1561, (short)2).doubleVal();
    }

    public void set_ToleranceUpperLimit(double limit)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(limit, 5)
        }, 1561, (short)4);
    }

    public String get_TextStyle()
    {
        return invoke_method(null, 1562, (short)2).StringVal();
    }

    public void set_TextStyle(String textStyle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(textStyle, 8)
        }, 1562, (short)4);
    }

    public double get_TextHeight()
    {
        return invoke_method(null, 1563, (short)2).doubleVal();
    }

    public void set_TextHeight(double height)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(height, 5)
        }, 1563, (short)4);
    }

    public boolean get_SuppressLeadingZeros()
    {
        return invoke_method(null, 1565, (short)2).booleanVal();
    }

    public void set_SuppressLeadingZeros(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 1565, (short)4);
    }

    public boolean get_SuppressTrailingZeros()
    {
        return invoke_method(null, 1566, (short)2).booleanVal();
    }

    public void set_SuppressTrailingZeros(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 1566, (short)4);
    }

    public boolean get_ToleranceSuppressLeadingZeros()
    {
        return invoke_method(null, 1569, (short)2).booleanVal();
    }

    public void set_ToleranceSuppressLeadingZeros(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 1569, (short)4);
    }

    public boolean get_ToleranceSuppressTrailingZeros()
    {
        return invoke_method(null, 1570, (short)2).booleanVal();
    }

    public void set_ToleranceSuppressTrailingZeros(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 1570, (short)4);
    }

    /**
     * From here on, the remaining members use ids between 13 and 66, for example 37 to 40 for the
     * four extension line points. Each getter still shares its id with its setter.
     */
    public Object get_ExtLine1StartPoint()
    {
        return invoke_method(null, 37, (short)2).ObjectVal();
    }

    public void set_ExtLine1StartPoint(Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point, 12)
        }, 37, (short)4);
    }

    public Object get_ExtLine1EndPoint()
    {
        return invoke_method(null, 38, (short)2).ObjectVal();
    }

    public void set_ExtLine1EndPoint(Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point, 12)
        }, 38, (short)4);
    }

    public Object get_ExtLine2StartPoint()
    {
        return invoke_method(null, 39, (short)2).ObjectVal();
    }

    public void set_ExtLine2StartPoint(Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point, 12)
        }, 39, (short)4);
    }

    public Object get_ExtLine2EndPoint()
    {
        return invoke_method(null, 40, (short)2).ObjectVal();
    }

    public void set_ExtLine2EndPoint(Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point, 12)
        }, 40, (short)4);
    }

    /**
     * The angle format is an int code sent with tag 3 under id 41, the same id the getter reads
     * from.
     */
    public int get_AngleFormat()
    {
        return invoke_method(null, 41, (short)2).intVal();
    }

    public void set_AngleFormat(int format)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(format, 3)
        }, 41, (short)4);
    }

    public int get_DimensionLineColor()
    {
        return invoke_method(null, 13, (short)2).intVal();
    }

    public void set_DimensionLineColor(int color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 3)
        }, 13, (short)4);
    }

    public int get_ExtensionLineColor()
    {
        return invoke_method(null, 14, (short)2).intVal();
    }

    public void set_ExtensionLineColor(int color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 3)
        }, 14, (short)4);
    }

    public double get_ExtensionLineExtend()
    {
        return invoke_method(null, 17, (short)2).doubleVal();
    }

    public void set_ExtensionLineExtend(double extend)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(extend, 5)
        }, 17, (short)4);
    }

    public int get_Fit()
    {
        return invoke_method(null, 18, (short)2).intVal();
    }

    public void set_Fit(int fit)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(fit, 3)
        }, 18, (short)4);
    }

    public int get_HorizontalTextPosition()
    {
        return invoke_method(null, 20, (short)2).intVal();
    }

    public void set_HorizontalTextPosition(int position)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(position, 3)
        }, 20, (short)4);
    }

    public int get_ExtensionLineWeight()
    {
        return invoke_method(null, 23, (short)2).intVal();
    }

    public void set_ExtensionLineWeight(int lineweight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(lineweight, 3)
        }, 23, (short)4);
    }

    public boolean get_DimLine1Suppress()
    {
        return invoke_method(null, 25, (short)2).booleanVal();
    }

    public void set_DimLine1Suppress(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 25, (short)4);
    }

    public boolean get_DimLine2Suppress()
    {
        return invoke_method(null, 26, (short)2).booleanVal();
    }

    public void set_DimLine2Suppress(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 26, (short)4);
    }

    public boolean get_ExtLine1Suppress()
    {
        return invoke_method(null, 27, (short)2).booleanVal();
    }

    public void set_ExtLine1Suppress(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 27, (short)4);
    }

    public boolean get_ExtLine2Suppress()
    {
        return invoke_method(null, 28, (short)2).booleanVal();
    }

    public void set_ExtLine2Suppress(boolean suppress)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(suppress, 11)
        }, 28, (short)4);
    }

    public boolean get_DimLineInside()
    {
        return invoke_method(null, 29, (short)2).booleanVal();
    }

    public void set_DimLineInside(boolean inside)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(inside, 11)
        }, 29, (short)4);
    }

    public boolean get_TextInsideAlign()
    {
        return invoke_method(null, 30, (short)2).booleanVal();
    }

    public void set_TextInsideAlign(boolean align)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(align, 11)
        }, 30, (short)4);
    }

    public boolean get_TextInside()
    {
        return invoke_method(null, 31, (short)2).booleanVal();
    }

    public void set_TextInside(boolean inside)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(inside, 11)
        }, 31, (short)4);
    }

    public boolean get_ForceLineInside()
    {
        return invoke_method(null, 32, (short)2).booleanVal();
    }

    public void set_ForceLineInside(boolean force)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(force, 11)
        }, 32, (short)4);
    }

    public boolean get_TextOutsideAlign()
    {
        return invoke_method(null, 33, (short)2).booleanVal();
    }

    public void set_TextOutsideAlign(boolean align)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(align, 11)
        }, 33, (short)4);
    }

    /**
     * TextPrecision uses id 36 and ExtensionLineOffset below uses 35, so the members are not in id
     * order. When code is moved, each method must keep its own id.
     */
    public int get_TextPrecision()
    {
        return invoke_method(null, 36, (short)2).intVal();
    }

    public void set_TextPrecision(int precision)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(precision, 3)
        }, 36, (short)4);
    }

    public double get_ExtensionLineOffset()
    {
        return invoke_method(null, 35, (short)2).doubleVal();
    }

    public void set_ExtensionLineOffset(double offset)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(offset, 5)
        }, 35, (short)4);
    }

    public int get_DimensionLineWeight()
    {
        return invoke_method(null, 60, (short)2).intVal();
    }

    public void set_DimensionLineWeight(int lineweight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(lineweight, 3)
        }, 60, (short)4);
    }

    /**
     * The arrowhead size is a double under id 61, next to the two int arrowhead types on 62 and
     * 63.
     */
    public double get_ArrowheadSize()
    {
        return invoke_method(null, 61, (short)2).doubleVal();
    }

    public void set_ArrowheadSize(double size)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(size, 5)
        }, 61, (short)4);
    }

    public int get_Arrowhead1Type()
    {
        return invoke_method(null, 62, (short)2).intVal();
    }

    public void set_Arrowhead1Type(int type)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(type, 3)
        }, 62, (short)4);
    }

    public int get_Arrowhead2Type()
    {
        return invoke_method(null, 63, (short)2).intVal();
    }

    public void set_Arrowhead2Type(int type)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(type, 3)
        }, 63, (short)4);
    }

    /**
     * This class has only a getter for Measurement, because no method calls id 64 with flag 4.
     */
    public double get_Measurement()
    {
        return invoke_method(null, 64, (short)2).doubleVal();
    }

    /**
     * Arrowhead1Block and Arrowhead2Block pass block names as strings, type 8, on ids 65 and 66.
     * The int arrowhead types are set separately through ids 62 and 63.
     */
    public String get_Arrowhead1Block()
    {
        return invoke_method(null, 65, (short)2).StringVal();
    }

    public void set_Arrowhead1Block(String blockName)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(blockName, 8)
        }, 65, (short)4);
    }

    public String get_Arrowhead2Block()
    {
        return invoke_method(null, 66, (short)2).StringVal();
    }

    public void set_Arrowhead2Block(String blockName)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(blockName, 8)
        }, 66, (short)4);
    }
}
