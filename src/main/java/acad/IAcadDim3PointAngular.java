/*
 * Exposes a remote automation object to Java by forwarding every call through the inherited
 * Dispatch methods invoke_method and invoke_method_void. Each call is identified by a fixed member
 * number plus a flag that marks it as a property read, a property write or a method call.
 * Arguments are packed into a Jvariant array, each value paired with a numeric type tag, and the
 * returned Jvariant is converted with StringVal, intVal, doubleVal, booleanVal or ObjectVal. The
 * class declares no fields besides the class id constant, so it caches nothing and each getter
 * calls invoke_method again. Members fall into general entity operations, text and tolerance
 * formatting, and the points, suppression flags and arrowhead settings of the dimension.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadDim3PointAngular extends	Dispatch implements COMconstants
{
/**
 * Within this class the string goes to the base only from the no-argument and (int, int)
 * constructors; the other constructors pass the caller's own string, int or object instead.
 */
public static final String clsid = "{1908BE81-E5FD-44AB-B9E0-24DF76B198ED}";

	/**
	 * Uses the same single-String base constructor as the progid overload below, so the two differ
	 * only in which identifier string reaches Dispatch.
	 */
	public IAcadDim3PointAngular()
	{
		super(clsid);
	}

	/**
	 * Lets the caller supply the identifier string instead of the fixed class id, through the same
	 * base overload the no-argument constructor uses.
	 */
	public IAcadDim3PointAngular(String progid)
		{
		super(progid);
		}

	/**
	 * The int overload matches how this class builds IAcadDatabase, IAcadDictionary,
	 * IAcadAcCmColor and IAcadHyperlinks: an intVal() result is handed to the wrapper's int
	 * constructor.
	 */
	public IAcadDim3PointAngular(int i)
		{
		super(i);
		}

	/**
	 * Hands an arbitrary object to the base constructor; any check on what the object must be is
	 * left to Dispatch.
	 */
	public IAcadDim3PointAngular(Object o)
		{
		super(o);
		}
	/**
	 * Pairs the fixed class id with the first int when calling the two-argument base constructor.
	 */
	public IAcadDim3PointAngular(int i, int j)
		{
		super(clsid, i);
		}

	/**
	 * Calls the base constructor with the string and the first int.
	 */
	public IAcadDim3PointAngular(String i, int j, int k)
		{
		super(i,j);
		}

	// methods
	public  String  get_Handle()
		{
		// Pattern shared by all get_ methods: a null argument array, the member number and
		// DISPATCH_PROPERTYGET, then a converter matched to the Java return type. Nothing is
		// caught here, so any exception from invoke_method or the converter reaches the caller
		// unchanged.
		return invoke_method(null,	1024, DISPATCH_PROPERTYGET).StringVal();
		}

	public  String  get_ObjectName()
		{
		return invoke_method(null,	1025, DISPATCH_PROPERTYGET).StringVal();
		}

	/**
	 * Both arrays are tagged VT_VARIANT | VT_BYREF, unlike the by-value VT_VARIANT tags in
	 * SetXData. Because the method returns nothing, these arrays are its only channel for results.
	 * appName is the only input and uses the tag 8 that every String argument in this class
	 * carries.
	 */
	public   void GetXData(String appName,Object[] xdataType ,Object[] xdataValue )	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(appName,8)
		,new Jvariant(xdataType, VT_VARIANT | VT_BYREF)
		,new Jvariant(xdataValue, VT_VARIANT | VT_BYREF)
		},	1026,DISPATCH_METHOD);
		}


	/**
	 * Inverse of GetXData under the neighbouring member number 1027. Both values go by value, so
	 * the caller's objects are read but not written back through this call.
	 */
	public   void SetXData(Object xdataType,Object xdataValue)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(xdataType, VT_VARIANT)
		,new Jvariant(xdataValue, VT_VARIANT)
		},	1027,DISPATCH_METHOD);
		}


	/**
	 * Takes no arguments and returns nothing. Erase below uses a different member number (1141),
	 * so the two are separate remote calls even though both look alike from Java.
	 */
	public   void Delete()	
		{
		invoke_method_void( null , 1028,DISPATCH_METHOD);
		}

	public  int get_ObjectID()
		{	
		return invoke_method(null,	1029, DISPATCH_PROPERTYGET).intVal();
		}

	/**
	 * Returned as a plain Object via ObjectVal, whereas get_Database wraps its result in a typed
	 * class; callers must cast or wrap it themselves.
	 */
	public  Object get_Application()
		{
		return invoke_method(null,	1030, DISPATCH_PROPERTYGET).ObjectVal();
		}

	/**
	 * Reads the result with intVal() rather than ObjectVal() and feeds it to IAcadDatabase's int
	 * constructor. get_Hyperlinks, get_TrueColor and GetExtensionDictionary follow the same path.
	 */
	public  IAcadDatabase get_Database()
		{	
		return new IAcadDatabase(invoke_method(null,  1031, DISPATCH_PROPERTYGET).intVal());
		}

	public  boolean get_HasExtensionDictionary()
		{
		return invoke_method(null,	1032, DISPATCH_PROPERTYGET).booleanVal();
		}

	/**
	 * Unlike its neighbours 1032 and 1034, this member is called with DISPATCH_METHOD rather than
	 * DISPATCH_PROPERTYGET. Its result is still converted with intVal() into a wrapper.
	 */
	public  IAcadDictionary GetExtensionDictionary()	
		{
		return  new IAcadDictionary(invoke_method(null , 1033,DISPATCH_METHOD).intVal());
		}

	public  int get_OwnerID()
		{	
		return invoke_method(null,	1034, DISPATCH_PROPERTYGET).intVal();
		}

	public  Object get_Document()
		{
		return invoke_method(null,	1035, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void Erase()	
		{
		invoke_method_void( null , 1141,DISPATCH_METHOD);
		}

	/**
	 * Getter and setter share member number 1302 and differ only in the DISPATCH_PROPERTYGET or
	 * DISPATCH_PROPERTYPUT flag. The same holds for every get_/set_ pair in this class.
	 */
	public  IAcadAcCmColor get_TrueColor()
		{	
		return new IAcadAcCmColor(invoke_method(null,  1302, DISPATCH_PROPERTYGET).intVal());
		}

	/**
	 * The wrapper object is tagged 9, the same tag IntersectWith uses for its object argument.
	 * Plain ints such as color are tagged 3 instead.
	 */
	public  void set_TrueColor(IAcadAcCmColor TrueColor)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TrueColor,9)},1302,DISPATCH_PROPERTYPUT);
		}

	public  String  get_Layer()
		{
		return invoke_method(null,	1281, DISPATCH_PROPERTYGET).StringVal();
		}

	/**
	 * Each setter sends a one-element array with DISPATCH_PROPERTYPUT. Each String value is tagged
	 * 8, matching get_Layer's StringVal conversion.
	 */
	public  void set_Layer(String Layer)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Layer,8)},1281,DISPATCH_PROPERTYPUT);
		}

	public  String  get_Linetype()
		{
		return invoke_method(null,	1282, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_Linetype(String Linetype)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Linetype,8)},1282,DISPATCH_PROPERTYPUT);
		}

	public  double get_LinetypeScale()
		{	
		return invoke_method(null,	1283, DISPATCH_PROPERTYGET).doubleVal();
		}

	/**
	 * Doubles are tagged 5 throughout the class. Passing a Java int here widens it to double
	 * before wrapping, so the tag stays consistent.
	 */
	public  void set_LinetypeScale(double LinetypeScale)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(LinetypeScale,5)},1283,DISPATCH_PROPERTYPUT);
		}

	public  boolean get_Visible()
		{
		return invoke_method(null,	1284, DISPATCH_PROPERTYGET).booleanVal();
		}

	/**
	 * Booleans are tagged 11 in every setter and in Highlight, and read back with booleanVal().
	 */
	public  void set_Visible(boolean Visible)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Visible,11)},1284,DISPATCH_PROPERTYPUT);
		}

	/**
	 * NumberOfObjects is tagged 22 here and in ArrayRectangular, while int property setters use 3.
	 * The center point is passed as an Object tagged 12, the tag used for every point argument.
	 * The result comes back as a plain Object.
	 */
	public  Object  ArrayPolar(int NumberOfObjects, double angleToFill, Object centerPoint)	
		{
		return invoke_method(
		new Jvariant[]	{
		new Jvariant(NumberOfObjects,22)
		,new Jvariant(angleToFill,5)
		,new Jvariant(centerPoint,12)
		}	,	1285,DISPATCH_METHOD).ObjectVal();
		}

	/**
	 * Order in the array is positional: rows, columns, levels, then the three distances. Swapping
	 * two ints or two doubles compiles fine but sends values to the wrong slot, e.g. (2, 3, 1, …)
	 * becomes 3 rows if the first two are reversed.
	 */
	public  Object  ArrayRectangular(	int NumberOfRows, int NumberOfColumns, int NumberOfLevels, double distBetweenRows, double distBetweenCols, double distBetweenLevels)	
		{
		return invoke_method(
		new Jvariant[]	{
		new Jvariant(NumberOfRows,22)
		,new Jvariant(NumberOfColumns,22)
		,new Jvariant(NumberOfLevels,22)
		,new Jvariant(distBetweenRows,5)
		,new Jvariant(distBetweenCols,5)
		,new Jvariant(distBetweenLevels,5)
		}	,	1286,DISPATCH_METHOD).ObjectVal();
		}

	/**
	 * Sends the flag through DISPATCH_METHOD, not DISPATCH_PROPERTYPUT, so there is no matching
	 * getter to read it back.
	 */
	public  void Highlight(boolean Highlight )	
		{
		invoke_method_void(new Jvariant[]{new Jvariant(Highlight,11)},1287,DISPATCH_METHOD);
		}

	/**
	 * The copy comes back as an untyped Object via ObjectVal. Unlike get_Database it is not
	 * wrapped in a typed class.
	 */
	public  Object Copy()	
		{
		return invoke_method( null , 1288,DISPATCH_METHOD).ObjectVal();
		}

	/**
	 * Both points are tagged 12 and passed in order from, then to; reversing them moves the object
	 * by the opposite offset.
	 */
	public  void Move( Object fromPoint, Object toPoint)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(fromPoint,12)
		,new Jvariant(toPoint,12)
		},	1289,DISPATCH_METHOD);
		}

	/**
	 * Only a base point and an angle are sent; Rotate3D adds a second point and uses its own
	 * member number (1291).
	 */
	public  void Rotate( Object basePoint, double rotationAngle)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(basePoint,12)
		,new Jvariant(rotationAngle,5)
		},	1290,DISPATCH_METHOD);
		}

	public  void Rotate3D( Object point1, Object point2, double rotationAngle)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(point1,12)
		,new Jvariant(point2,12)
		,new Jvariant(rotationAngle,5)
		},	1291,DISPATCH_METHOD);
		}

	/**
	 * Returns the mirrored result as an Object, whereas Move, Rotate and ScaleEntity return
	 * nothing.
	 */
	public  Object Mirror( Object point1, Object point2)	
		{
		return invoke_method(new Jvariant[]	{ new Jvariant(point1,12)	,new Jvariant(point2,12)},	1292,DISPATCH_METHOD).ObjectVal();
		}

	public  Object Mirror3D( Object point1, Object point2, Object point3)	
		{
		return invoke_method(
		new Jvariant[]	{ 
		new Jvariant(point1,12)
		,new Jvariant(point2,12)
		,new Jvariant(point3,12)
		},	1293,DISPATCH_METHOD).ObjectVal();
		}

	/**
	 * Named ScaleEntity rather than Scale but forwards under member 1294 like any other method
	 * call. The factor is tagged 5.
	 */
	public  void ScaleEntity( Object basePoint, double scaleFactor)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(basePoint,12)
		,new Jvariant(scaleFactor,5)
		},	1294,DISPATCH_METHOD);
		}

	/**
	 * The matrix travels as a single Object tagged 12. Its shape is not checked here, so a
	 * malformed matrix fails only on the remote side.
	 */
	public  void TransformBy(Object TransformMatrix )	
		{
		invoke_method_void(new Jvariant[]{new Jvariant(TransformMatrix,12)},1295,DISPATCH_METHOD);
		}

	/**
	 * No arguments and no result; it only forwards member 1296.
	 */
	public  void Update()	
		{
		invoke_method_void( null , 1296,DISPATCH_METHOD);
		}

	/**
	 * Same by-reference pattern as GetXData: both arrays carry VT_VARIANT | VT_BYREF and the
	 * method is void. Callers read the corners from the arrays they passed, not from a return
	 * value.
	 */
	public  void GetBoundingBox(Object[] minPoint ,Object[] maxPoint)	
		{
		invoke_method_void(
		new Jvariant[]	{ 
		new Jvariant(minPoint, VT_VARIANT | VT_BYREF)
		,new Jvariant(maxPoint, VT_VARIANT | VT_BYREF)
		},	1297,DISPATCH_METHOD);
		}

	/**
	 * The other object is tagged 9 and the option 3. The result is an untyped Object the caller
	 * must interpret.
	 */
	public  Object IntersectWith(	Object IntersectObject, int intersectOption)	
		{
		return invoke_method(
		new Jvariant[]	{ 
		new Jvariant(IntersectObject,9)
		,new Jvariant(intersectOption,3)
		},	1298,DISPATCH_METHOD).ObjectVal();
		}

	public  String  get_PlotStyleName()
		{
		return invoke_method(null,	1299, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_PlotStyleName(String PlotStyleName)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(PlotStyleName,8)},1299,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Read with intVal() and written with tag 3. The int crosses the bridge unchanged, with no
	 * range check in Java.
	 */
	public  int get_Lineweight()
		{	
		return invoke_method(null,	1300, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_Lineweight(int Lineweight)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Lineweight,3)},1300,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Built like get_Database: intVal() into the wrapper's int constructor.
	 */
	public  IAcadHyperlinks get_Hyperlinks()
		{	
		return new IAcadHyperlinks(invoke_method(null,  1301, DISPATCH_PROPERTYGET).intVal());
		}

	public  String  get_EntityName()
		{
		return invoke_method(null,	1397, DISPATCH_PROPERTYGET).StringVal();
		}

	/**
	 * Read-only here: no set_EntityType exists, and get_EntityName is also read-only.
	 */
	public  int get_EntityType()
		{	
		return invoke_method(null,	1398, DISPATCH_PROPERTYGET).intVal();
		}

	/**
	 * Lowercase name but the same get/put pairing as the other properties, under member 1280 next
	 * to Layer's 1281.
	 */
	public  int get_color()
		{	
		return invoke_method(null,	1280, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_color(int color)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(color,3)},1280,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Vectors and points are returned as Object via ObjectVal. The setter below sends them back
	 * tagged 12.
	 */
	public  Object get_Normal()
		{
		return invoke_method(null,	1537, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void set_Normal(Object Normal)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Normal,12)},1537,DISPATCH_PROPERTYPUT);
		}

	public  double get_Rotation()
		{	
		return invoke_method(null,	1538, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_Rotation(double Rotation)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Rotation,5)},1538,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Same Object-in, Object-out handling as Normal under member 1539; no coordinate count is
	 * checked in Java.
	 */
	public  Object get_TextPosition()
		{
		return invoke_method(null,	1539, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void set_TextPosition(Object TextPosition)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextPosition,12)},1539,DISPATCH_PROPERTYPUT);
		}

	public  double get_TextRotation()
		{	
		return invoke_method(null,	1540, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_TextRotation(double TextRotation)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextRotation,5)},1540,DISPATCH_PROPERTYPUT);
		}

	public  String  get_TextOverride()
		{
		return invoke_method(null,	1541, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_TextOverride(String TextOverride)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextOverride,8)},1541,DISPATCH_PROPERTYPUT);
		}

	public  String  get_StyleName()
		{
		return invoke_method(null,	1542, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_StyleName(String StyleName)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(StyleName,8)},1542,DISPATCH_PROPERTYPUT);
		}

	/**
	 * An int colour value, unlike TrueColor, which travels as an IAcadAcCmColor wrapper.
	 */
	public  int get_TextColor()
		{	
		return invoke_method(null,	1546, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_TextColor(int TextColor)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextColor,3)},1546,DISPATCH_PROPERTYPUT);
		}

	public  String  get_DecimalSeparator()
		{
		return invoke_method(null,	1548, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_DecimalSeparator(String DecimalSeparator)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(DecimalSeparator,8)},1548,DISPATCH_PROPERTYPUT);
		}

	public  double get_TextGap()
		{	
		return invoke_method(null,	1549, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_TextGap(double TextGap)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextGap,5)},1549,DISPATCH_PROPERTYPUT);
		}

	public  String  get_TextPrefix()
		{
		return invoke_method(null,	1551, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_TextPrefix(String TextPrefix)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextPrefix,8)},1551,DISPATCH_PROPERTYPUT);
		}

	public  String  get_TextSuffix()
		{
		return invoke_method(null,	1552, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_TextSuffix(String TextSuffix)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextSuffix,8)},1552,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Doubles pass straight through with tag 5; a zero or negative factor is not rejected in Java.
	 */
	public  double get_ScaleFactor()
		{	
		return invoke_method(null,	1553, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ScaleFactor(double ScaleFactor)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(ScaleFactor,5)},1553,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Int-valued properties from here on are read with intVal() and written with tag 3. Valid
	 * values are decided by the remote object.
	 */
	public  int get_VerticalTextPosition()
		{	
		return invoke_method(null,	1554, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_VerticalTextPosition(int VerticalTextPosition)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(VerticalTextPosition,3)},1554,DISPATCH_PROPERTYPUT);
	}

	public  int get_TolerancePrecision()
		{	
		return invoke_method(null,	1555, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_TolerancePrecision(int TolerancePrecision)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TolerancePrecision,3)},1555,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Tolerance settings occupy members 1555 to 1570 with gaps; each pair still reuses one number
	 * for get and put.
	 */
	public  double get_ToleranceHeightScale()
		{	
		return invoke_method(null,	1556, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ToleranceHeightScale(double ToleranceHeightScale)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceHeightScale,5)},1556,DISPATCH_PROPERTYPUT);
	}

	public  double get_ToleranceLowerLimit()
		{	
		return invoke_method(null,	1557, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ToleranceLowerLimit(double ToleranceLowerLimit)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceLowerLimit,5)},1557,DISPATCH_PROPERTYPUT);
	}

	public  int get_TextMovement()
		{	
		return invoke_method(null,	1558, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_TextMovement(int TextMovement)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextMovement,3)},1558,DISPATCH_PROPERTYPUT);
	}

	public  int get_ToleranceDisplay()
		{	
		return invoke_method(null,	1559, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_ToleranceDisplay(int ToleranceDisplay)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceDisplay,3)},1559,DISPATCH_PROPERTYPUT);
	}

	public  int get_ToleranceJustification()
		{	
		return invoke_method(null,	1560, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_ToleranceJustification(int ToleranceJustification)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceJustification,3)},1560,DISPATCH_PROPERTYPUT);
	}

	public  double get_ToleranceUpperLimit()
		{	
		return invoke_method(null,	1561, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ToleranceUpperLimit(double ToleranceUpperLimit)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceUpperLimit,5)},1561,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Distinct from get_StyleName (1542): this property has its own member 1562, so setting one
	 * does not go through the other in Java.
	 */
	public  String  get_TextStyle()
		{
		return invoke_method(null,	1562, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_TextStyle(String TextStyle)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextStyle,8)},1562,DISPATCH_PROPERTYPUT);
		}

	public  double get_TextHeight()
		{	
		return invoke_method(null,	1563, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_TextHeight(double TextHeight)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextHeight,5)},1563,DISPATCH_PROPERTYPUT);
		}

	/**
	 * The four zero-suppression flags use members 1565, 1566, 1569 and 1570, all tagged 11 on
	 * write.
	 */
	public  boolean get_SuppressLeadingZeros()
		{
		return invoke_method(null,	1565, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_SuppressLeadingZeros(boolean SuppressLeadingZeros)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(SuppressLeadingZeros,11)},1565,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_SuppressTrailingZeros()
		{
		return invoke_method(null,	1566, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_SuppressTrailingZeros(boolean SuppressTrailingZeros)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(SuppressTrailingZeros,11)},1566,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_ToleranceSuppressLeadingZeros()
		{
		return invoke_method(null,	1569, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_ToleranceSuppressLeadingZeros(boolean ToleranceSuppressLeadingZeros)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceSuppressLeadingZeros,11)},1569,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_ToleranceSuppressTrailingZeros()
		{
		return invoke_method(null,	1570, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_ToleranceSuppressTrailingZeros(boolean ToleranceSuppressTrailingZeros)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ToleranceSuppressTrailingZeros,11)},1570,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Dimension-specific members use small numbers (13 to 66), separate from the 1024-plus range
	 * used above. A wrong number here would silently address a different property.
	 */
	public  Object get_ExtLine1EndPoint()
		{
		return invoke_method(null,	38, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void set_ExtLine1EndPoint(Object ExtLine1EndPoint)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtLine1EndPoint,12)},38,DISPATCH_PROPERTYPUT);
		}

	public  Object get_ExtLine2EndPoint()
		{
		return invoke_method(null,	40, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void set_ExtLine2EndPoint(Object ExtLine2EndPoint)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtLine2EndPoint,12)},40,DISPATCH_PROPERTYPUT);
		}

	/**
	 * The vertex is read and written as an Object tagged 12, like the extension line end points at
	 * 38 and 40.
	 */
	public  Object get_AngleVertex()
		{
		return invoke_method(null,	45, DISPATCH_PROPERTYGET).ObjectVal();
		}

	public  void set_AngleVertex(Object AngleVertex)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(AngleVertex,12)},45,DISPATCH_PROPERTYPUT);
		}

	/**
	 * Int precision tagged 3; no bounds are enforced before the call.
	 */
	public  int get_TextPrecision()
		{	
		return invoke_method(null,	36, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_TextPrecision(int TextPrecision)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextPrecision,3)},36,DISPATCH_PROPERTYPUT);
	}

	public  int get_AngleFormat()
		{	
		return invoke_method(null,	41, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_AngleFormat(int AngleFormat)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(AngleFormat,3)},41,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Colour fields for the dimension and extension lines are plain ints (13, 14), not
	 * IAcadAcCmColor wrappers.
	 */
	public  int get_DimensionLineColor()
		{	
		return invoke_method(null,	13, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_DimensionLineColor(int DimensionLineColor)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(DimensionLineColor,3)},13,DISPATCH_PROPERTYPUT);
	}

	public  int get_ExtensionLineColor()
		{	
		return invoke_method(null,	14, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_ExtensionLineColor(int ExtensionLineColor)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtensionLineColor,3)},14,DISPATCH_PROPERTYPUT);
	}

	public  double get_ExtensionLineExtend()
		{	
		return invoke_method(null,	17, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ExtensionLineExtend(double ExtensionLineExtend)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtensionLineExtend,5)},17,DISPATCH_PROPERTYPUT);
	}

	public  int get_Fit()
		{	
		return invoke_method(null,	18, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_Fit(int Fit)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(Fit,3)},18,DISPATCH_PROPERTYPUT);
	}

	public  int get_HorizontalTextPosition()
		{	
		return invoke_method(null,	20, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_HorizontalTextPosition(int HorizontalTextPosition)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(HorizontalTextPosition,3)},20,DISPATCH_PROPERTYPUT);
	}

	public  int get_ExtensionLineWeight()
		{	
		return invoke_method(null,	23, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_ExtensionLineWeight(int ExtensionLineWeight)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtensionLineWeight,3)},23,DISPATCH_PROPERTYPUT);
	}

	/**
	 * The suppression and placement flags run over consecutive members 25 to 33. A boolean written
	 * with tag 11 is read back with booleanVal().
	 */
	public  boolean get_DimLine1Suppress()
		{
		return invoke_method(null,	25, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_DimLine1Suppress(boolean DimLine1Suppress)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(DimLine1Suppress,11)},25,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_DimLine2Suppress()
		{
		return invoke_method(null,	26, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_DimLine2Suppress(boolean DimLine2Suppress)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(DimLine2Suppress,11)},26,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_ExtLine1Suppress()
		{
		return invoke_method(null,	27, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_ExtLine1Suppress(boolean ExtLine1Suppress)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtLine1Suppress,11)},27,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_ExtLine2Suppress()
		{
		return invoke_method(null,	28, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_ExtLine2Suppress(boolean ExtLine2Suppress)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtLine2Suppress,11)},28,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_DimLineInside()
		{
		return invoke_method(null,	29, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_DimLineInside(boolean DimLineInside)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(DimLineInside,11)},29,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_TextInsideAlign()
		{
		return invoke_method(null,	30, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_TextInsideAlign(boolean TextInsideAlign)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextInsideAlign,11)},30,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_TextInside()
		{
		return invoke_method(null,	31, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_TextInside(boolean TextInside)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextInside,11)},31,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_ForceLineInside()
		{
		return invoke_method(null,	32, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_ForceLineInside(boolean ForceLineInside)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ForceLineInside,11)},32,DISPATCH_PROPERTYPUT);
	}

	public  boolean get_TextOutsideAlign()
		{
		return invoke_method(null,	33, DISPATCH_PROPERTYGET).booleanVal();
		}

	public  void set_TextOutsideAlign(boolean TextOutsideAlign)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(TextOutsideAlign,11)},33,DISPATCH_PROPERTYPUT);
	}

	public  double get_ExtensionLineOffset()
		{	
		return invoke_method(null,	35, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ExtensionLineOffset(double ExtensionLineOffset)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ExtensionLineOffset,5)},35,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Same int handling as get_Lineweight but under member 60, so the two weights are set
	 * independently.
	 */
	public  int get_DimensionLineWeight()
		{	
		return invoke_method(null,	60, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_DimensionLineWeight(int DimensionLineWeight)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(DimensionLineWeight,3)},60,DISPATCH_PROPERTYPUT);
	}

	public  double get_ArrowheadSize()
		{	
		return invoke_method(null,	61, DISPATCH_PROPERTYGET).doubleVal();
		}

	public  void set_ArrowheadSize(double ArrowheadSize)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(ArrowheadSize,5)},61,DISPATCH_PROPERTYPUT);
	}

	public  int get_Arrowhead1Type()
		{	
		return invoke_method(null,	62, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_Arrowhead1Type(int Arrowhead1Type)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(Arrowhead1Type,3)},62,DISPATCH_PROPERTYPUT);
	}

	public  int get_Arrowhead2Type()
		{	
		return invoke_method(null,	63, DISPATCH_PROPERTYGET).intVal();
		}

	public  void set_Arrowhead2Type(int Arrowhead2Type)
	{	
		invoke_method_void(new Jvariant[]{new Jvariant(Arrowhead2Type,3)},63,DISPATCH_PROPERTYPUT);
	}

	/**
	 * Read-only: no set_Measurement exists in this class, so the value can only be read back.
	 */
	public  double get_Measurement()
		{	
		return invoke_method(null,	64, DISPATCH_PROPERTYGET).doubleVal();
		}

	/**
	 * The block names are Strings tagged 8 on write. An empty or null name is passed through
	 * without any check in Java.
	 */
	public  String  get_Arrowhead1Block()
		{
		return invoke_method(null,	65, DISPATCH_PROPERTYGET).StringVal();
		}

	public  void set_Arrowhead1Block(String Arrowhead1Block)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Arrowhead1Block,8)},65,DISPATCH_PROPERTYPUT);
		}

	public  String  get_Arrowhead2Block()
		{
		return invoke_method(null,	66, DISPATCH_PROPERTYGET).StringVal();
		}

	/**
	 * Last setter; like the rest it reuses its getter's member number, 66, with
	 * DISPATCH_PROPERTYPUT.
	 */
	public  void set_Arrowhead2Block(String Arrowhead2Block)
		{	
		invoke_method_void(new Jvariant[]{new Jvariant(Arrowhead2Block,8)},66,DISPATCH_PROPERTYPUT);
		}

}
