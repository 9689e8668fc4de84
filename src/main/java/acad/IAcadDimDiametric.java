/*
 * Exposes a COM automation object to Java by turning each member into a late-bound call through
 * the Dispatch base class. Every member builds an array of Jvariant arguments, or passes null when
 * there are none, and hands it to invoke_method or invoke_method_void. Each call carries a fixed
 * dispatch id and an invoke kind: 1 for a method call, 2 for a property read and 4 for a property
 * write, as in COM's IDispatch. Each getter and its setter share one dispatch id and differ only
 * in that kind. Results come back as a variant, converted by StringVal, intVal, doubleVal,
 * booleanVal or ObjectVal, and a few integer results are wrapped in other generated wrapper
 * classes. Apart from the static clsid the class keeps no fields, so any state lives in Dispatch
 * or on the COM side.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implementing COMconstants only brings that interface's constants into scope. Extending Dispatch
 * provides invoke_method and invoke_method_void, which every member below relies on.
 */
public class IAcadDimDiametric
	extends Dispatch
	implements COMconstants
{
	/**
	 * Class id given to Dispatch by the no-argument and (int, int) constructors. The other
	 * constructors take their target from the caller instead.
	 */
	public static final String	clsid	= "{5EAAEE84-7B80-4902-9CE6-020E6FA1079E}";

	/**
	 * The object this wrapper reaches is the COM class named by clsid above.
	 */
	public IAcadDimDiametric()
	{ super(clsid); }

	/**
	 * The caller's string is forwarded to Dispatch in place of clsid.
	 */
	public IAcadDimDiametric( String s )
	{ super(s);}

	/**
	 * Integer form. get_Database, GetExtensionDictionary, get_TrueColor and get_Hyperlinks build
	 * their result wrappers through the same kind of constructor, from an int read off a returned
	 * variant.
	 */
	public IAcadDimDiametric( int i )
	{ super(i); }

	/**
	 * Forwards any object to Dispatch. Copy, Mirror, get_Application and get_Document here return
	 * plain Objects taken from ObjectVal.
	 */
	public IAcadDimDiametric( Object o )
	{ super(o); }

	public IAcadDimDiametric( int i, int j )
	{ super(clsid,i); }

	public IAcadDimDiametric( String s,int i, int j )
	{ super(s,i); }


	// Methods and properties

	public String get_Handle()
		{ return invoke_method(null, 1024, (short) 2).StringVal(); }

	/**
	 * Read with kind 2; StringVal turns the returned variant into a Java String.
	 */
	public String get_ObjectName()
		{ return invoke_method(null, 1025, (short) 2).StringVal(); }

	// The two array arguments are passed by reference and receive the extended data
	public void GetXData(String AppName, Object[] ExtendedDataType, Object[] ExtendedDataValue)
		{ invoke_method_void( new Jvariant[] {new Jvariant(AppName, 8), new Jvariant(ExtendedDataType, 16396), new Jvariant(ExtendedDataValue, 16396)}, 1026, (short) 1); }

	/**
	 * Unlike GetXData, both arguments go by value as VARIANT type 0xc, the same 12 used elsewhere,
	 * so nothing is written back into them. GetXData's 16396 is 0x400C: that type with the
	 * by-reference flag 0x4000 added.
	 */
	public void SetXData(Object ExtendedDataType, Object ExtendedDataValue)
		{ invoke_method_void( new Jvariant[] {new Jvariant(ExtendedDataType, 0xc), new Jvariant(ExtendedDataValue, 0xc)}, 1027, (short) 1); }

	/**
	 * Uses dispatch id 1028, while Erase below uses 1141, so the two are separate calls on the
	 * server.
	 */
	public void Delete()
		{ invoke_method_void(null, 1028, (short) 1); }

	/**
	 * intVal reads the id as a 32-bit Java int.
	 */
	public int get_ObjectID()
		{  return invoke_method(null, 1029, (short) 2).intVal(); }

	/**
	 * Returned untyped through ObjectVal rather than wrapped as get_Database does, so callers must
	 * cast or wrap it themselves.
	 */
	public Object get_Application()
		{ return invoke_method(null, 1030, (short) 2).ObjectVal(); }

	/**
	 * The result variant is read as an int and passed to the IAcadDatabase(int) constructor, so
	 * every call creates a new wrapper object.
	 */
	public IAcadDatabase get_Database()
		{ return new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal()); }

	public boolean get_HasExtensionDictionary()
		{ return invoke_method(null, 1032, (short) 2).booleanVal(); }

	/**
	 * Sent with kind 1, a method call, even though it returns a value. Its int result is wrapped
	 * in IAcadDictionary the same way get_Database wraps its result.
	 */
	public IAcadDictionary GetExtensionDictionary()
		{ return new IAcadDictionary(invoke_method(null, 1033, (short) 1).intVal()); }

	public int get_OwnerID()
		{ return invoke_method(null, 1034, (short) 2).intVal(); }

	/**
	 * Untyped like get_Application; the caller decides how to wrap the Object.
	 */
	public Object get_Document()
		{ return invoke_method(null, 1035, (short) 2).ObjectVal(); }

	/**
	 * Takes no arguments, so the argument array is null.
	 */
	public void Erase()
		{ invoke_method_void(null, 1141, (short) 1); }

	/**
	 * Shares dispatch id 1302 with set_TrueColor. The int result becomes a new IAcadAcCmColor
	 * wrapper on each read.
	 */
	public IAcadAcCmColor get_TrueColor()
		{ return new IAcadAcCmColor(invoke_method(null, 1302, (short) 2).intVal());}

	/**
	 * Type 9 sends pColor as an IDispatch object reference rather than as a general VARIANT (12).
	 */
	public void set_TrueColor(IAcadAcCmColor pColor)
		{ invoke_method_void(new Jvariant[] {new Jvariant(pColor, 0x9)}, 1302, (short) 4); }

	public String get_Layer()
		{ return invoke_method(null, 1281, (short) 2).StringVal(); }

	/**
	 * Type 8 marks a COM BSTR string, and every String argument in this class is sent with it.
	 */
	public void set_Layer(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1281, (short) 4); }

	public String get_Linetype()
		{ return invoke_method(null, 1282, (short) 2).StringVal(); }

	public void set_Linetype(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1282, (short) 4); }

	public double get_LinetypeScale()
		{ return invoke_method(null, 1283, (short) 2).doubleVal(); }

	/**
	 * Type 5 is a COM double, and every double argument in this class uses it.
	 */
	public void set_LinetypeScale(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1283, (short) 4); }

	public boolean get_Visible()
		{ return invoke_method(null, 1284, (short) 2).booleanVal(); }

	/**
	 * Type 11 is the COM boolean, and every boolean argument in this class uses it.
	 */
	public void set_Visible(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1284, (short) 4); }

	/**
	 * The count p0 goes as type 22, a COM int, while the property setters send ints as 3, a 4-byte
	 * integer. Only ArrayPolar and ArrayRectangular use 22. p2 goes as a general VARIANT, and the
	 * result comes back untyped through ObjectVal.
	 */
	public Object ArrayPolar(int p0, double p1, Object p2)
		{ return invoke_method(new Jvariant[] {new Jvariant(p0, 22), new Jvariant(p1, 5), new Jvariant(p2, 12)}, 1285,(short) 1).ObjectVal(); }

	public Object ArrayRectangular(int p0, int p1, int p2, double p3, double p4, double p5)
		{
		// Arguments are positional: three ints as type 22, then three doubles as type 5, in the
		// order the parameters are declared. Swapping them changes what the server receives.
		return invoke_method(new Jvariant[] {new Jvariant(p0, 22), new Jvariant(p1, 22), 
		new Jvariant(p2,
		22), new Jvariant(p3, 5), new Jvariant(p4, 5), new Jvariant(p5, 5)}, 1286, (short) 1
		).ObjectVal();
		}

	/**
	 * Invoked as a method (kind 1), not as a property write, even though it takes a single
	 * boolean.
	 */
	public void Highlight(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1287, (short) 1); }

	/**
	 * The new object comes back as an untyped Object, not as an IAcadDimDiametric.
	 */
	public Object Copy()
		{ return invoke_method(null, 1288, (short) 1).ObjectVal(); }

	/**
	 * Both points go as general VARIANTs (type 12), and their order is kept as given.
	 */
	public void Move(Object p0, Object p1)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12), new Jvariant(p1, 12)}, 1289, (short) 1); }

	/**
	 * The first argument goes as a general VARIANT, the angle as a double.
	 */
	public void Rotate(Object p0, double p1)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12), new Jvariant(p1, 5)}, 1290, (short) 1); }

	public void Rotate3D(Object p0, Object p1, double p2)
		{
		// Two VARIANT arguments, then a double, sent in declaration order.
		invoke_method_void(new Jvariant[] { new Jvariant(p0, 12), new Jvariant(p1, 
			12), new Jvariant(p2, 5)}, 1291, (short) 1);
		}

	public Object Mirror(Object p0, Object p1)
		{
		// Returns the server's result untyped through ObjectVal.
		return invoke_method(new Jvariant[] {new Jvariant(p0, 12), new Jvariant(p1, 
			12)}, 1292, (short) 1).ObjectVal();
		}

	public Object Mirror3D(Object p0, Object p1, Object p2)
		{
		// All three arguments go as general VARIANTs; the result comes back untyped.
		return invoke_method(new Jvariant[] { new Jvariant(p0, 12), new Jvariant(p1, 
			12), new Jvariant(p2, 12)}, 1293, (short) 1).ObjectVal();
		}

	/**
	 * Argument order is the VARIANT p0, then the double p1.
	 */
	public void ScaleEntity(Object p0, double p1)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12), new Jvariant(p1, 5)}, 1294, (short) 1); }

	/**
	 * Its single argument is sent as a general VARIANT.
	 */
	public void TransformBy(Object p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12)}, 1295, (short) 1); }

	/**
	 * No arguments; invoked as a method with a null argument array.
	 */
	public void Update()
		{ invoke_method_void(null, 1296, (short) 1); }

	// Both array arguments are passed by reference and receive the box corners
	public void GetBoundingBox(Object[] p0, Object[] p1)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 16396), new Jvariant(p1, 16396)}, 1297, (short) 1); }

	public Object IntersectWith(Object p0, int p1)
		{
		// p0 goes as type 9, an object reference, like set_TrueColor's argument. p1 goes as the
		// 4-byte integer type 3, and the result is untyped.
		return invoke_method(new Jvariant[] {new Jvariant(p0, 9), new Jvariant(p1, 3)}, 1298, (short) 1
		).ObjectVal();
		}

	public String get_PlotStyleName()
		{ return invoke_method(null, 1299, (short) 2).StringVal(); }

	/**
	 * Shares dispatch id 1299 with get_PlotStyleName; only the invoke kind differs.
	 */
	public void set_PlotStyleName(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1299, (short) 4); }

	public int get_Lineweight()
		{ return invoke_method(null, 1300, (short) 2).intVal(); }

	/**
	 * Sent as type 3, the same integer code every property setter here uses.
	 */
	public void set_Lineweight(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1300, (short) 4); }

	/**
	 * Wrapped in a new IAcadHyperlinks built from the int result on each call.
	 */
	public IAcadHyperlinks get_Hyperlinks()
		{ return new IAcadHyperlinks(invoke_method(null, 1301, (short) 2).intVal()); }

	/**
	 * Read-only here: the class has no matching setter.
	 */
	public String get_EntityName()
		{ return invoke_method(null, 1397, (short) 2).StringVal(); }

	/**
	 * Also read-only, returned as a plain int through intVal.
	 */
	public int get_EntityType()
		{ return invoke_method(null, 1398, (short) 2).intVal(); }

	/**
	 * Dispatch id 1280, separate from the TrueColor pair at 1302. Reading one does not go through
	 * the other on this wrapper.
	 */
	public int get_color()
		{ return invoke_method(null, 1280, (short) 2).intVal(); }

	public void set_color(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1280, (short) 4); }

	/**
	 * The value comes back untyped through ObjectVal, and set_Normal sends it back as a general
	 * VARIANT.
	 */
	public Object get_Normal()
		{ return invoke_method(null, 1537, (short) 2).ObjectVal(); }

	public void set_Normal(Object p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12)}, 1537, (short) 4); }

	public double get_Rotation()
		{ return invoke_method(null, 1538, (short) 2).doubleVal(); }

	public void set_Rotation(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1538, (short) 4); }

	/**
	 * Same pattern as Normal: an untyped read, with the write sent as a VARIANT.
	 */
	public Object get_TextPosition()
		{ return invoke_method(null, 1539, (short) 2).ObjectVal(); }
		
	public void set_TextPosition(Object p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 12)}, 1539, (short) 4); }

	public double get_TextRotation()
		{ return invoke_method(null, 1540, (short) 2).doubleVal(); }

	public void set_TextRotation(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1540, (short) 4); }

	public String get_TextOverride()
		{ return invoke_method(null, 1541, (short) 2).StringVal(); }

	/**
	 * The string goes as a BSTR unchanged; the wrapper does no checking of its own.
	 */
	public void set_TextOverride(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1541, (short) 4); }

	public String get_StyleName()
		{ return invoke_method(null, 1542, (short) 2).StringVal(); }

	public void set_StyleName(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1542, (short) 4); }

	public int get_TextColor()
		{ return invoke_method(null, 1546, (short) 2).intVal(); }

	/**
	 * A plain int sent as type 3, separate from the TrueColor pair.
	 */
	public void set_TextColor(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1546, (short) 4); }

	public String get_DecimalSeparator()
		{ return invoke_method(null, 1548, (short) 2).StringVal(); }

	/**
	 * Sent as a whole String, not a char; the wrapper does not check its length.
	 */
	public void set_DecimalSeparator(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1548, (short) 4); }

	public double get_TextGap()
		{ return invoke_method(null, 1549, (short) 2).doubleVal(); }

	public void set_TextGap(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1549, (short) 4); }

	public String get_TextPrefix()
		{ return invoke_method(null, 1551, (short) 2).StringVal(); }

	public void set_TextPrefix(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1551, (short) 4); }

	public String get_TextSuffix()
		{ return invoke_method(null, 1552, (short) 2).StringVal(); }

	public void set_TextSuffix(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1552, (short) 4); }

	/**
	 * Dispatch id 1553, separate from LinearScaleFactor at 21.
	 */
	public double get_ScaleFactor()
		{ return invoke_method(null, 1553, (short) 2).doubleVal(); }

	public void set_ScaleFactor(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1553, (short) 4); }

	public int get_VerticalTextPosition()
		{ return invoke_method(null, 1554, (short) 2).intVal(); }

	/**
	 * Any int is passed through; what range the server accepts is not checked here.
	 */
	public void set_VerticalTextPosition(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1554, (short) 4); }

	public int get_TolerancePrecision()
		{ return invoke_method(null, 1555, (short) 2).intVal(); }

	public void set_TolerancePrecision(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0,3)}, 1555, (short) 4); }

	public double get_ToleranceHeightScale()
		{ return invoke_method(null, 1556, (short) 2).doubleVal(); }

	public void set_ToleranceHeightScale(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1556, (short) 4); }

	/**
	 * The wrapper does not compare the lower and upper limits; any relation between them is left
	 * to the server.
	 */
	public double get_ToleranceLowerLimit()
		{ return invoke_method(null, 1557, (short) 2).doubleVal(); }

	public void set_ToleranceLowerLimit(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1557, (short) 4); }

	public int get_TextMovement()
		{ return invoke_method(null, 1558, (short) 2).intVal(); }

	public void set_TextMovement(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1558, (short) 4); }

	public int get_ToleranceDisplay()
		{ return invoke_method(null, 1559, (short) 2).intVal(); }
		
	public void set_ToleranceDisplay(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1559, (short) 4); }

	public int get_ToleranceJustification()
		{ return invoke_method(null, 1560, (short) 2).intVal(); }

	public void set_ToleranceJustification(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 1560, (short) 4); }

	public double get_ToleranceUpperLimit()
		{ return invoke_method(null, 1561, (short) 2).doubleVal(); }

	public void set_ToleranceUpperLimit(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1561, (short) 4); }

	/**
	 * Dispatch id 1562, separate from StyleName at 1542, so the two are read and written
	 * independently.
	 */
	public String get_TextStyle()
		{ return invoke_method(null, 1562, (short) 2).StringVal(); }
		
	public void set_TextStyle(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 1562, (short) 4); }

	public double get_TextHeight()
		{ return invoke_method(null, 1563, (short) 2).doubleVal(); }

	/**
	 * Sent as a double through type 5, with no range check in the wrapper.
	 */
	public void set_TextHeight(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 1563, (short) 4); }

	public boolean get_SuppressLeadingZeros()
		{ return invoke_method(null, 1565, (short) 2).booleanVal(); }

	public void set_SuppressLeadingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1565, (short) 4); }

	public boolean get_SuppressTrailingZeros()
		{ return invoke_method(null, 1566, (short) 2).booleanVal(); }

	public void set_SuppressTrailingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1566, (short) 4); }

	public boolean get_ToleranceSuppressLeadingZeros()
		{ return invoke_method(null, 1569, (short) 2).booleanVal(); }

	public void set_ToleranceSuppressLeadingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1569, (short) 4); }

	public boolean get_ToleranceSuppressTrailingZeros()
		{ return invoke_method(null, 1570, (short) 2).booleanVal(); }

	public void set_ToleranceSuppressTrailingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 1570, (short) 4); }

	/**
	 * Write-only here: no get_LeaderLength exists, so the value cannot be read back through this
	 * class.
	 */
	public void set_LeaderLength(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 42, (short) 4); }

	/**
	 * From here on the dispatch ids fall to small numbers, from 3 to 66, a separate block from the
	 * ids starting at 1024 above. Each getter still shares its id with its setter.
	 */
	public boolean get_AltUnits()
		{ return invoke_method(null, 3, (short) 2).booleanVal(); }

	public void set_AltUnits(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 3, (short) 4); }

	public int get_AltUnitsPrecision()
		{ return invoke_method(null, 4, (short) 2).intVal(); }

	public void set_AltUnitsPrecision(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 4, (short) 4); }

	public double get_AltUnitsScale()
		{ return invoke_method(null, 5, (short) 2).doubleVal(); }

	/**
	 * Passed through as a double, with no range check in the wrapper.
	 */
	public void set_AltUnitsScale(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 5, (short) 4); }

	public double get_AltRoundDistance()
		{ return invoke_method(null, 6, (short) 2).doubleVal(); }

	public void set_AltRoundDistance(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 6, (short) 4); }

	public int get_AltTolerancePrecision()
		{ return invoke_method(null, 7, (short) 2).intVal(); }

	public void set_AltTolerancePrecision(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 7, (short) 4); }

	/**
	 * Returned as a plain int, with no enum mapping in the wrapper.
	 */
	public int get_AltUnitsFormat()
		{ return invoke_method(null, 9, (short) 2).intVal(); }

	public void set_AltUnitsFormat(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 9, (short) 4); }

	public String get_AltTextPrefix()
		{ return invoke_method(null, 11, (short) 2).StringVal(); }

	public void set_AltTextPrefix(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 11, (short) 4); }

	public String get_AltTextSuffix()
		{ return invoke_method(null, 12, (short) 2).StringVal(); }

	public void set_AltTextSuffix(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 12, (short) 4); }

	/**
	 * A plain int, independent of the TrueColor and TextColor members.
	 */
	public int get_DimensionLineColor()
		{ return invoke_method(null, 13, (short) 2).intVal(); }

	public void set_DimensionLineColor(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 13, (short) 4); }

	public int get_PrimaryUnitsPrecision()
		{ return invoke_method(null, 15, (short) 2).intVal(); }

	public void set_PrimaryUnitsPrecision(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 15, (short) 4); }

	/**
	 * FractionFormat uses id 19 and Fit below uses 18; the ids are not in member order.
	 */
	public int get_FractionFormat()
		{ return invoke_method(null, 19, (short) 2).intVal(); }

	public void set_FractionFormat(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 19, (short) 4); }

	public int get_Fit()
		{ return invoke_method(null, 18, (short) 2).intVal(); }

	public void set_Fit(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 18, (short) 4); }

	public double get_LinearScaleFactor()
		{ return invoke_method(null, 21, (short) 2).doubleVal(); }

	public void set_LinearScaleFactor(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 21, (short) 4); }

	public int get_UnitsFormat()
		{ return invoke_method(null, 22, (short) 2).intVal(); }

	public void set_UnitsFormat(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 22, (short) 4); }

	public double get_RoundDistance()
		{ return invoke_method(null, 24, (short) 2).doubleVal(); }

	public void set_RoundDistance(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 24, (short) 4); }

	/**
	 * Read and written under id 25; the second line's flag uses 26 and is separate.
	 */
	public boolean get_DimLine1Suppress()
		{ return invoke_method(null, 25, (short) 2).booleanVal(); }

	public void set_DimLine1Suppress(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 25, (short) 4); }

	public boolean get_DimLine2Suppress()
		{ return invoke_method(null, 26, (short) 2).booleanVal(); }

	public void set_DimLine2Suppress(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 26, (short) 4); }

	public boolean get_TextInsideAlign()
		{ return invoke_method(null, 30, (short) 2).booleanVal(); }

	public void set_TextInsideAlign(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 30, (short) 4); }

	public boolean get_TextInside()
		{ return invoke_method(null, 31, (short) 2).booleanVal(); }

	public void set_TextInside(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 31, (short) 4); }

	public boolean get_ForceLineInside()
		{ return invoke_method(null, 32, (short) 2).booleanVal(); }

	public void set_ForceLineInside(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 32, (short) 4); }

	public boolean get_TextOutsideAlign()
		{ return invoke_method(null, 33, (short) 2).booleanVal(); }

	public void set_TextOutsideAlign(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 33, (short) 4); }

	/**
	 * A plain int, with any meaning of its values left to the server.
	 */
	public int get_CenterType()
		{ return invoke_method(null, 43, (short) 2).intVal(); }

	public void set_CenterType(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 43, (short) 4); }

	public double get_CenterMarkSize()
		{ return invoke_method(null, 44, (short) 2).doubleVal(); }

	/**
	 * Sent as a double, with no check in the wrapper.
	 */
	public void set_CenterMarkSize(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 44, (short) 4); }

	public boolean get_AltSuppressLeadingZeros()
		{ return invoke_method(null, 48, (short) 2).booleanVal(); }

	public void set_AltSuppressLeadingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 48, (short) 4); }

	public boolean get_AltSuppressTrailingZeros()
		{ return invoke_method(null, 49, (short) 2).booleanVal(); }

	public void set_AltSuppressTrailingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 49, (short) 4); }

	/**
	 * The alternate-unit zero flags use ids 48 to 55, and the primary ones use 56 to 59.
	 */
	public boolean get_AltSuppressZeroFeet()
		{ return invoke_method(null, 50, (short) 2).booleanVal(); }

	public void set_AltSuppressZeroFeet(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 50, (short) 4); }

	public boolean get_AltSuppressZeroInches()
		{ return invoke_method(null, 51, (short) 2).booleanVal(); }

	public void set_AltSuppressZeroInches(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 51, (short) 4); }

	public boolean get_AltToleranceSuppressLeadingZeros()
		{ return invoke_method(null, 52, (short) 2).booleanVal(); }

	public void set_AltToleranceSuppressLeadingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 52, (short) 4); }

	public boolean get_AltToleranceSuppressTrailingZeros()
		{ return invoke_method(null, 53, (short) 2).booleanVal(); }

	public void set_AltToleranceSuppressTrailingZeros(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 53, (short) 4); }

	public boolean get_AltToleranceSuppressZeroFeet()
		{ return invoke_method(null, 54, (short) 2).booleanVal(); }

	public void set_AltToleranceSuppressZeroFeet(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 54, (short) 4); }

	public boolean get_AltToleranceSuppressZeroInches()
		{ return invoke_method(null, 55, (short) 2).booleanVal(); }

	public void set_AltToleranceSuppressZeroInches(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 55, (short) 4); }

	public boolean get_SuppressZeroFeet()
		{ return invoke_method(null, 56, (short) 2).booleanVal(); }

	public void set_SuppressZeroFeet(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 56, (short) 4); }

	public boolean get_SuppressZeroInches()
		{ return invoke_method(null, 57, (short) 2).booleanVal(); }

	public void set_SuppressZeroInches(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 57, (short) 4); }

	public boolean get_ToleranceSuppressZeroFeet()
		{ return invoke_method(null, 58, (short) 2).booleanVal(); }

	public void set_ToleranceSuppressZeroFeet(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 58, (short) 4); }

	public boolean get_ToleranceSuppressZeroInches()
		{ return invoke_method(null, 59, (short) 2).booleanVal(); }

	public void set_ToleranceSuppressZeroInches(boolean p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 11)}, 59, (short) 4); }

	public int get_DimensionLineWeight()
		{ return invoke_method(null, 60, (short) 2).intVal(); }

	/**
	 * Sent as type 3, like set_Lineweight, but through its own dispatch id, 60.
	 */
	public void set_DimensionLineWeight(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 60, (short) 4); }

	public double get_ArrowheadSize()
		{ return invoke_method(null, 61, (short) 2).doubleVal(); }

	public void set_ArrowheadSize(double p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 5)}, 61, (short) 4); }

	/**
	 * Arrowhead1Type and Arrowhead2Type use ids 62 and 63; each end is set separately.
	 */
	public int get_Arrowhead1Type()
		{ return invoke_method(null, 62, (short) 2).intVal(); }

	public void set_Arrowhead1Type(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 62, (short) 4); }

	public int get_Arrowhead2Type()
		{ return invoke_method(null, 63, (short) 2).intVal(); }

	public void set_Arrowhead2Type(int p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 3)}, 63, (short) 4); }

	/**
	 * Read-only here: there is no set_Measurement, and the double comes straight from doubleVal.
	 */
	public double get_Measurement()
		{ return invoke_method(null, 64, (short) 2).doubleVal(); }

	public String get_Arrowhead1Block()
		{ return invoke_method(null, 65, (short) 2).StringVal(); }

	/**
	 * The block name goes as a BSTR. The wrapper does not check that a block by that name exists.
	 */
	public void set_Arrowhead1Block(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 65, (short) 4); }

	public String get_Arrowhead2Block()
		{ return invoke_method(null, 66, (short) 2).StringVal(); }

	/**
	 * The last member; like every setter here it returns nothing and uses kind 4.
	 */
	public void set_Arrowhead2Block(String p0)
		{ invoke_method_void(new Jvariant[] {new Jvariant(p0, 8)}, 66, (short) 4); }



}
