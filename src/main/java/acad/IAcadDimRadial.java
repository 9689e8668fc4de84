/*
 * Exposes one COM automation object to Java: a drawing entity's general members (handle, layer,
 * linetype, copy and transform operations) plus many dimension-formatting properties (text,
 * tolerances, alternate units, zero suppression, arrowheads). Each method makes exactly one call
 * into the inherited Dispatch machinery, passing a numeric dispatch ID, an invoke kind (property
 * get, property put or method) and any arguments wrapped as typed Jvariant values. The class keeps
 * no state of its own; the COM interface it drives is whatever the chosen constructor gave to
 * Dispatch. Returned interface pointers come back as ints and are wrapped in new companion wrapper
 * objects, while points, arrays and the application object are handed back as raw Objects.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implementing COMconstants lets the body use the VT_* variant type tags and the METHOD_* invoke
 * kinds without qualification. Each member depends on its dispatch ID matching the server's
 * interface, because the ID alone selects the member; the Java name plays no part in the call.
 */
public class IAcadDimRadial extends Dispatch implements COMconstants {

	/**
	 * Class identifier in braced GUID form, used by the no-argument constructor and the (int, int)
	 * constructor to tell Dispatch which COM class to bind.
	 */
	public static final String clsid = "{1A67DD6D-EA28-4B50-A6B2-10E467668C87}";
		
	public IAcadDimRadial() {
		super(clsid);
	}
		
	public IAcadDimRadial(String progid) {
		super(progid);
	}
		
	/**
	 * pDisp is an existing interface pointer held as an int. Getters such as get_Database and
	 * get_Hyperlinks build their companion wrappers through this same int-pointer constructor
	 * form.
	 */
	public IAcadDimRadial(int pDisp) {
		super(pDisp);
	}

	public IAcadDimRadial(Object o) {
		super(o);
	}
		
	/**
	 * Pairs the fixed class identifier with an already obtained interface pointer.
	 */
	public IAcadDimRadial(int pDisp, int createNewInstance) {
		super(clsid, pDisp);
	}
	/**
	 * Same as the previous constructor, but with a caller-supplied programmatic identifier in
	 * place of the fixed class identifier.
	 */
	public IAcadDimRadial(String progid, int pDisp, int createNewInstance) {
		super(progid, pDisp);
	}
	/**
	 * Every property getter follows this shape: no arguments, a dispatch ID (1024 here) and
	 * METHOD_PROPERTYGET, with the returned Jvariant converted by the accessor that fits the
	 * expected type (StringVal, intVal, doubleVal, booleanVal or ObjectVal).
	 */
	public String get_Handle() {
		return invoke_method(null, 1024, METHOD_PROPERTYGET).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 1025, METHOD_PROPERTYGET).StringVal();
	}

	/**
	 * appName goes as a BSTR. The two arrays are tagged VT_BYREF|VT_VARIANT, which marks them as
	 * by-reference output parameters in COM terms. The method returns nothing, so any result data
	 * can only come back through those two caller-supplied arrays.
	 */
	public void GetXData(String appName, Object[] xDataTypeArray, Object[] xDataValueArray) {
		invoke_method_void(new Jvariant[] { new Jvariant(appName, VT_BSTR), new Jvariant(xDataTypeArray, VT_BYREF|VT_VARIANT), new Jvariant(xDataValueArray, VT_BYREF|VT_VARIANT) }, 1026, METHOD_METHOD);
	}

	/**
	 * Unlike GetXData, both arguments are plain Objects passed by value as VT_VARIANT, so the
	 * caller must build values that Jvariant can convert into variant arrays.
	 */
	public void SetXData(Object xDataTypeArray, Object xDataValueArray) {
		invoke_method_void(new Jvariant[] { new Jvariant(xDataTypeArray, VT_VARIANT), new Jvariant(xDataValueArray, VT_VARIANT) }, 1027, METHOD_METHOD);
	}

	/**
	 * Delete (1028) and Erase (1141) use separate dispatch IDs, so they are distinct server calls
	 * even though both take no arguments.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, METHOD_METHOD);
	}

	public int get_ObjectID() {
		return invoke_method(null, 1029, METHOD_PROPERTYGET).intVal();
	}

	/**
	 * Returned as a raw Object from ObjectVal, not wrapped; callers must convert it themselves
	 * before calling members on it.
	 */
	public Object get_Application() {
		return invoke_method(null, 1030, METHOD_PROPERTYGET).ObjectVal();
	}

	/**
	 * The returned interface pointer is read as an int through intVal and handed to the
	 * IAcadDatabase int constructor. Each call creates a fresh wrapper object around whatever
	 * pointer the server returns.
	 */
	public IAcadDatabase get_Database() {
	    return new IAcadDatabase(invoke_method(null, 1031, METHOD_PROPERTYGET).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, METHOD_PROPERTYGET).booleanVal();
	}

	/**
	 * Invoked as METHOD_METHOD rather than a property get, but its result is wrapped the same way:
	 * int pointer in, new IAcadDictionary out.
	 */
	public IAcadDictionary GetExtensionDictionary() {
	    return new IAcadDictionary(invoke_method(null, 1033, METHOD_METHOD).intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 1034, METHOD_PROPERTYGET).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 1035, METHOD_PROPERTYGET).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, METHOD_METHOD);
	}

	/**
	 * Getter and setter share dispatch ID 1302; only the invoke kind differs. This pairing of one
	 * ID with a get and a put holds for every property in the class that has both.
	 */
	public IAcadAcCmColor get_TrueColor() {
	    return new IAcadAcCmColor(invoke_method(null, 1302, METHOD_PROPERTYGET).intVal());
	}

	/**
	 * The wrapper is passed tagged VT_DISPATCH, so Jvariant must be able to take a dispatch
	 * interface from an IAcadAcCmColor instance.
	 */
	public void set_TrueColor(IAcadAcCmColor value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_DISPATCH) }, 1302, METHOD_PROPERTYPUT);
	}

	/**
	 * Layer, Linetype, LinetypeScale and Visible use the consecutive IDs 1281 to 1284, directly
	 * after color at 1280.
	 */
	public String get_Layer() {
		return invoke_method(null, 1281, METHOD_PROPERTYGET).StringVal();
	}

	public void set_Layer(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1281, METHOD_PROPERTYPUT);
	}

	public String get_Linetype() {
		return invoke_method(null, 1282, METHOD_PROPERTYGET).StringVal();
	}

	public void set_Linetype(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1282, METHOD_PROPERTYPUT);
	}

	public double get_LinetypeScale() {
		return invoke_method(null, 1283, METHOD_PROPERTYGET).doubleVal();
	}

	/**
	 * Doubles are always tagged VT_R8 in this class, meaning an 8-byte floating value.
	 */
	public void set_LinetypeScale(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1283, METHOD_PROPERTYPUT);
	}

	public boolean get_Visible() {
		return invoke_method(null, 1284, METHOD_PROPERTYGET).booleanVal();
	}

	/**
	 * Booleans are tagged VT_BOOL and read back with booleanVal.
	 */
	public void set_Visible(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 1284, METHOD_PROPERTYPUT);
	}

	/**
	 * The count is tagged VT_INT, while every other int argument in the class is tagged VT_I4.
	 * centerPoint is passed as an untyped VARIANT, and the result comes back as a raw Object from
	 * ObjectVal.
	 */
	public Object ArrayPolar(int numberOfObjects, double angleToFill, Object centerPoint) {
		return invoke_method(new Jvariant[] { new Jvariant(numberOfObjects, VT_INT), new Jvariant(angleToFill, VT_R8), new Jvariant(centerPoint, VT_VARIANT) }, 1285, METHOD_METHOD).ObjectVal();
	}

	/**
	 * Arguments are strictly positional: three counts first (rows, columns, levels), then three
	 * spacings in the same order. Swapping any two changes which count pairs with which spacing on
	 * the server side.
	 */
	public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distanceBetweenRows, double distanceBetweenColumns, double distanceBetweenLevels) {
		return invoke_method(new Jvariant[] { new Jvariant(numberOfRows, VT_INT), new Jvariant(numberOfColumns, VT_INT), new Jvariant(numberOfLevels, VT_INT), new Jvariant(distanceBetweenRows, VT_R8), new Jvariant(distanceBetweenColumns, VT_R8), new Jvariant(distanceBetweenLevels, VT_R8) }, 1286, METHOD_METHOD).ObjectVal();
	}

	public void Highlight(boolean highlightFlag) {
		invoke_method_void(new Jvariant[] { new Jvariant(highlightFlag, VT_BOOL) }, 1287, METHOD_METHOD);
	}

	/**
	 * The new object comes back as a raw Object rather than a wrapper, in the same way as the
	 * results of ArrayPolar, Mirror and Mirror3D.
	 */
	public Object Copy() {
		return invoke_method(null, 1288, METHOD_METHOD).ObjectVal();
	}

	/**
	 * Both points are wrapped as VT_VARIANT exactly as given, so the caller must supply values
	 * Jvariant can convert; nothing here checks their shape.
	 */
	public void Move(Object fromPoint, Object toPoint) {
		invoke_method_void(new Jvariant[] { new Jvariant(fromPoint, VT_VARIANT), new Jvariant(toPoint, VT_VARIANT) }, 1289, METHOD_METHOD);
	}

	public void Rotate(Object basePoint, double rotationAngle) {
		invoke_method_void(new Jvariant[] { new Jvariant(basePoint, VT_VARIANT), new Jvariant(rotationAngle, VT_R8) }, 1290, METHOD_METHOD);
	}

	/**
	 * Two point variants followed by a VT_R8 angle; as with every method here, order matters
	 * because arguments are positional.
	 */
	public void Rotate3D(Object point1, Object point2, double rotationAngle) {
		invoke_method_void(new Jvariant[] { new Jvariant(point1, VT_VARIANT), new Jvariant(point2, VT_VARIANT), new Jvariant(rotationAngle, VT_R8) }, 1291, METHOD_METHOD);
	}

	public Object Mirror(Object point1, Object point2) {
		return invoke_method(new Jvariant[] { new Jvariant(point1, VT_VARIANT), new Jvariant(point2, VT_VARIANT) }, 1292, METHOD_METHOD).ObjectVal();
	}

	/**
	 * Three point variants in; the result is a raw Object from ObjectVal.
	 */
	public Object Mirror3D(Object point1, Object point2, Object point3) {
		return invoke_method(new Jvariant[] { new Jvariant(point1, VT_VARIANT), new Jvariant(point2, VT_VARIANT), new Jvariant(point3, VT_VARIANT) }, 1293, METHOD_METHOD).ObjectVal();
	}

	public void ScaleEntity(Object basePoint, double scaleFactor) {
		invoke_method_void(new Jvariant[] { new Jvariant(basePoint, VT_VARIANT), new Jvariant(scaleFactor, VT_R8) }, 1294, METHOD_METHOD);
	}

	/**
	 * The matrix travels as one untyped VARIANT, so its layout is entirely up to the caller.
	 */
	public void TransformBy(Object transformationMatrix) {
		invoke_method_void(new Jvariant[] { new Jvariant(transformationMatrix, VT_VARIANT) }, 1295, METHOD_METHOD);
	}

	public void Update() {
		invoke_method_void(null, 1296, METHOD_METHOD);
	}

	/**
	 * Same output-parameter convention as GetXData: both arrays are tagged VT_BYREF|VT_VARIANT and
	 * the method returns nothing.
	 */
	public void GetBoundingBox(Object[] minPoint, Object[] maxPoint) {
		invoke_method_void(new Jvariant[] { new Jvariant(minPoint, VT_BYREF|VT_VARIANT), new Jvariant(maxPoint, VT_BYREF|VT_VARIANT) }, 1297, METHOD_METHOD);
	}

	/**
	 * intersectObject is tagged VT_DISPATCH, so it must be something Jvariant can turn into a
	 * dispatch interface. option is a VT_I4 passed through unchecked, and the result comes back as
	 * a raw Object.
	 */
	public Object IntersectWith(Object intersectObject, int option) {
		return invoke_method(new Jvariant[] { new Jvariant(intersectObject, VT_DISPATCH), new Jvariant(option, VT_I4) }, 1298, METHOD_METHOD).ObjectVal();
	}

	public String get_PlotStyleName() {
		return invoke_method(null, 1299, METHOD_PROPERTYGET).StringVal();
	}

	public void set_PlotStyleName(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1299, METHOD_PROPERTYPUT);
	}

	/**
	 * Lineweight travels as a plain VT_I4; no range is enforced here, so any int reaches the
	 * server.
	 */
	public int get_Lineweight() {
		return invoke_method(null, 1300, METHOD_PROPERTYGET).intVal();
	}

	public void set_Lineweight(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1300, METHOD_PROPERTYPUT);
	}

	/**
	 * Wrapped the same way as get_Database: the int pointer goes to the IAcadHyperlinks
	 * constructor.
	 */
	public IAcadHyperlinks get_Hyperlinks() {
	    return new IAcadHyperlinks(invoke_method(null, 1301, METHOD_PROPERTYGET).intVal());
	}

	/**
	 * EntityName (1397) and EntityType (1398) have getters only, so this wrapper cannot assign
	 * them.
	 */
	public String get_EntityName() {
		return invoke_method(null, 1397, METHOD_PROPERTYGET).StringVal();
	}

	public int get_EntityType() {
		return invoke_method(null, 1398, METHOD_PROPERTYGET).intVal();
	}

	/**
	 * The integer color uses ID 1280 and is separate from the TrueColor object at 1302; the two
	 * properties are read and written through independent calls.
	 */
	public int get_color() {
		return invoke_method(null, 1280, METHOD_PROPERTYGET).intVal();
	}

	public void set_color(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1280, METHOD_PROPERTYPUT);
	}

	/**
	 * From 1537 upward the IDs cover the dimension-specific properties, with point-valued ones
	 * such as Normal and TextPosition passed as untyped VARIANTs.
	 */
	public Object get_Normal() {
		return invoke_method(null, 1537, METHOD_PROPERTYGET).ObjectVal();
	}

	public void set_Normal(Object value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_VARIANT) }, 1537, METHOD_PROPERTYPUT);
	}

	public double get_Rotation() {
		return invoke_method(null, 1538, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_Rotation(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1538, METHOD_PROPERTYPUT);
	}

	/**
	 * Read through ObjectVal and written as VT_VARIANT, so the value's shape is not checked in
	 * Java.
	 */
	public Object get_TextPosition() {
		return invoke_method(null, 1539, METHOD_PROPERTYGET).ObjectVal();
	}

	public void set_TextPosition(Object value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_VARIANT) }, 1539, METHOD_PROPERTYPUT);
	}

	public double get_TextRotation() {
		return invoke_method(null, 1540, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_TextRotation(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1540, METHOD_PROPERTYPUT);
	}

	/**
	 * TextOverride, StyleName, DecimalSeparator, TextPrefix and TextSuffix all travel as BSTR
	 * strings.
	 */
	public String get_TextOverride() {
		return invoke_method(null, 1541, METHOD_PROPERTYGET).StringVal();
	}

	public void set_TextOverride(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1541, METHOD_PROPERTYPUT);
	}

	public String get_StyleName() {
		return invoke_method(null, 1542, METHOD_PROPERTYGET).StringVal();
	}

	public void set_StyleName(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1542, METHOD_PROPERTYPUT);
	}

	/**
	 * TextColor is a plain VT_I4 code with no conversion, unlike the object-based TrueColor.
	 */
	public int get_TextColor() {
		return invoke_method(null, 1546, METHOD_PROPERTYGET).intVal();
	}

	public void set_TextColor(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1546, METHOD_PROPERTYPUT);
	}

	public String get_DecimalSeparator() {
		return invoke_method(null, 1548, METHOD_PROPERTYGET).StringVal();
	}

	public void set_DecimalSeparator(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1548, METHOD_PROPERTYPUT);
	}

	public double get_TextGap() {
		return invoke_method(null, 1549, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_TextGap(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1549, METHOD_PROPERTYPUT);
	}

	public String get_TextPrefix() {
		return invoke_method(null, 1551, METHOD_PROPERTYGET).StringVal();
	}

	public void set_TextPrefix(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1551, METHOD_PROPERTYPUT);
	}

	public String get_TextSuffix() {
		return invoke_method(null, 1552, METHOD_PROPERTYGET).StringVal();
	}

	public void set_TextSuffix(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1552, METHOD_PROPERTYPUT);
	}

	/**
	 * ScaleFactor (1553) and LinearScaleFactor (0x15, which is 21) are separate properties with
	 * separate IDs.
	 */
	public double get_ScaleFactor() {
		return invoke_method(null, 1553, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_ScaleFactor(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1553, METHOD_PROPERTYPUT);
	}

	/**
	 * An int code passed straight through as VT_I4; no value set is enforced on the Java side.
	 */
	public int get_VerticalTextPosition() {
		return invoke_method(null, 1554, METHOD_PROPERTYGET).intVal();
	}

	public void set_VerticalTextPosition(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1554, METHOD_PROPERTYPUT);
	}

	public int get_TolerancePrecision() {
		return invoke_method(null, 1555, METHOD_PROPERTYGET).intVal();
	}

	public void set_TolerancePrecision(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1555, METHOD_PROPERTYPUT);
	}

	public double get_ToleranceHeightScale() {
		return invoke_method(null, 1556, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_ToleranceHeightScale(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1556, METHOD_PROPERTYPUT);
	}

	/**
	 * The lower and upper limits use IDs 1557 and 1561, which are not adjacent, so each must be
	 * checked on its own.
	 */
	public double get_ToleranceLowerLimit() {
		return invoke_method(null, 1557, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_ToleranceLowerLimit(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1557, METHOD_PROPERTYPUT);
	}

	public int get_TextMovement() {
		return invoke_method(null, 1558, METHOD_PROPERTYGET).intVal();
	}

	public void set_TextMovement(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1558, METHOD_PROPERTYPUT);
	}

	public int get_ToleranceDisplay() {
		return invoke_method(null, 1559, METHOD_PROPERTYGET).intVal();
	}

	public void set_ToleranceDisplay(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1559, METHOD_PROPERTYPUT);
	}

	public int get_ToleranceJustification() {
		return invoke_method(null, 1560, METHOD_PROPERTYGET).intVal();
	}

	public void set_ToleranceJustification(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 1560, METHOD_PROPERTYPUT);
	}

	public double get_ToleranceUpperLimit() {
		return invoke_method(null, 1561, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_ToleranceUpperLimit(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1561, METHOD_PROPERTYPUT);
	}

	public String get_TextStyle() {
		return invoke_method(null, 1562, METHOD_PROPERTYGET).StringVal();
	}

	public void set_TextStyle(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 1562, METHOD_PROPERTYPUT);
	}

	public double get_TextHeight() {
		return invoke_method(null, 1563, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_TextHeight(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 1563, METHOD_PROPERTYPUT);
	}

	/**
	 * Leading and trailing zero suppression come as boolean get/set pairs; the tolerance versions
	 * sit at 1569 and 1570.
	 */
	public boolean get_SuppressLeadingZeros() {
		return invoke_method(null, 1565, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_SuppressLeadingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 1565, METHOD_PROPERTYPUT);
	}

	public boolean get_SuppressTrailingZeros() {
		return invoke_method(null, 1566, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_SuppressTrailingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 1566, METHOD_PROPERTYPUT);
	}

	public boolean get_ToleranceSuppressLeadingZeros() {
		return invoke_method(null, 1569, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_ToleranceSuppressLeadingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 1569, METHOD_PROPERTYPUT);
	}

	public boolean get_ToleranceSuppressTrailingZeros() {
		return invoke_method(null, 1570, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_ToleranceSuppressTrailingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 1570, METHOD_PROPERTYPUT);
	}

	/**
	 * Only a put exists for ID 0x2a (42) in this class, so callers cannot read the value back
	 * through this wrapper.
	 */
	public void set_LeaderLength(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 0x2a, METHOD_PROPERTYPUT);
	}

	/**
	 * A second block of small dispatch IDs begins here (3 upward), separate from the 1024-and-up
	 * and 1537-and-up ranges used above.
	 */
	public boolean get_AltUnits() {
		return invoke_method(null, 3, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltUnits(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 3, METHOD_PROPERTYPUT);
	}

	public int get_AltUnitsPrecision() {
		return invoke_method(null, 4, METHOD_PROPERTYGET).intVal();
	}

	public void set_AltUnitsPrecision(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 4, METHOD_PROPERTYPUT);
	}

	public double get_AltUnitsScale() {
		return invoke_method(null, 5, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_AltUnitsScale(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 5, METHOD_PROPERTYPUT);
	}

	public double get_AltRoundDistance() {
		return invoke_method(null, 6, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_AltRoundDistance(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 6, METHOD_PROPERTYPUT);
	}

	public int get_AltTolerancePrecision() {
		return invoke_method(null, 7, METHOD_PROPERTYGET).intVal();
	}

	public void set_AltTolerancePrecision(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 7, METHOD_PROPERTYPUT);
	}

	/**
	 * AltUnitsFormat uses ID 9, and the alternate prefix and suffix follow at 11 and 12.
	 */
	public int get_AltUnitsFormat() {
		return invoke_method(null, 9, METHOD_PROPERTYGET).intVal();
	}

	public void set_AltUnitsFormat(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 9, METHOD_PROPERTYPUT);
	}

	public String get_AltTextPrefix() {
		return invoke_method(null, 11, METHOD_PROPERTYGET).StringVal();
	}

	public void set_AltTextPrefix(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 11, METHOD_PROPERTYPUT);
	}

	public String get_AltTextSuffix() {
		return invoke_method(null, 12, METHOD_PROPERTYGET).StringVal();
	}

	public void set_AltTextSuffix(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 12, METHOD_PROPERTYPUT);
	}

	/**
	 * 0x2b and 0x2c are 43 and 44, directly after the LeaderLength ID 42.
	 */
	public int get_CenterType() {
		return invoke_method(null, 0x2b, METHOD_PROPERTYGET).intVal();
	}

	public void set_CenterType(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 0x2b, METHOD_PROPERTYPUT);
	}

	public double get_CenterMarkSize() {
		return invoke_method(null, 0x2c, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_CenterMarkSize(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 0x2c, METHOD_PROPERTYPUT);
	}

	/**
	 * DimensionLineColor is an int code at ID 13, separate from the entity's own color at 1280.
	 */
	public int get_DimensionLineColor() {
		return invoke_method(null, 13, METHOD_PROPERTYGET).intVal();
	}

	public void set_DimensionLineColor(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 13, METHOD_PROPERTYPUT);
	}

	public int get_PrimaryUnitsPrecision() {
		return invoke_method(null, 15, METHOD_PROPERTYGET).intVal();
	}

	public void set_PrimaryUnitsPrecision(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 15, METHOD_PROPERTYPUT);
	}

	/**
	 * 0x13 is 19 and the next property, Fit, is 0x12, which is 18. Source order doesn't follow ID
	 * order; only the ID picks the member.
	 */
	public int get_FractionFormat() {
		return invoke_method(null, 0x13, METHOD_PROPERTYGET).intVal();
	}

	public void set_FractionFormat(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 0x13, METHOD_PROPERTYPUT);
	}

	public int get_Fit() {
		return invoke_method(null, 0x12, METHOD_PROPERTYGET).intVal();
	}

	public void set_Fit(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 0x12, METHOD_PROPERTYPUT);
	}

	public double get_LinearScaleFactor() {
		return invoke_method(null, 0x15, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_LinearScaleFactor(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 0x15, METHOD_PROPERTYPUT);
	}

	public int get_UnitsFormat() {
		return invoke_method(null, 0x16, METHOD_PROPERTYGET).intVal();
	}

	public void set_UnitsFormat(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 0x16, METHOD_PROPERTYPUT);
	}

	/**
	 * 0x18 is 24; the alternate-units counterpart, AltRoundDistance, uses ID 6.
	 */
	public double get_RoundDistance() {
		return invoke_method(null, 0x18, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_RoundDistance(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 0x18, METHOD_PROPERTYPUT);
	}

	public boolean get_DimLineSuppress() {
		return invoke_method(null, 0x1a, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_DimLineSuppress(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x1a, METHOD_PROPERTYPUT);
	}

	/**
	 * The ID is written in decimal (30), while its neighbours use hex, 0x1f being 31. Both
	 * notations produce ordinary int literals.
	 */
	public boolean get_TextInsideAlign() {
		return invoke_method(null, 30, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_TextInsideAlign(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 30, METHOD_PROPERTYPUT);
	}

	public boolean get_TextInside() {
		return invoke_method(null, 0x1f, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_TextInside(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x1f, METHOD_PROPERTYPUT);
	}

	public boolean get_ForceLineInside() {
		return invoke_method(null, 0x20, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_ForceLineInside(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x20, METHOD_PROPERTYPUT);
	}

	public boolean get_TextOutsideAlign() {
		return invoke_method(null, 0x21, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_TextOutsideAlign(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x21, METHOD_PROPERTYPUT);
	}

	/**
	 * The alternate zero-suppression flags run from 0x30 to 0x37 (48 to 55), with 50 written in
	 * decimal among them.
	 */
	public boolean get_AltSuppressLeadingZeros() {
		return invoke_method(null, 0x30, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltSuppressLeadingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x30, METHOD_PROPERTYPUT);
	}

	public boolean get_AltSuppressTrailingZeros() {
		return invoke_method(null, 0x31, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltSuppressTrailingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x31, METHOD_PROPERTYPUT);
	}

	public boolean get_AltSuppressZeroFeet() {
		return invoke_method(null, 50, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltSuppressZeroFeet(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 50, METHOD_PROPERTYPUT);
	}

	public boolean get_AltSuppressZeroInches() {
		return invoke_method(null, 0x33, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltSuppressZeroInches(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x33, METHOD_PROPERTYPUT);
	}

	public boolean get_AltToleranceSuppressLeadingZeros() {
		return invoke_method(null, 0x34, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltToleranceSuppressLeadingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x34, METHOD_PROPERTYPUT);
	}

	public boolean get_AltToleranceSuppressTrailingZeros() {
		return invoke_method(null, 0x35, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltToleranceSuppressTrailingZeros(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x35, METHOD_PROPERTYPUT);
	}

	public boolean get_AltToleranceSuppressZeroFeet() {
		return invoke_method(null, 0x36, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltToleranceSuppressZeroFeet(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x36, METHOD_PROPERTYPUT);
	}

	public boolean get_AltToleranceSuppressZeroInches() {
		return invoke_method(null, 0x37, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_AltToleranceSuppressZeroInches(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x37, METHOD_PROPERTYPUT);
	}

	/**
	 * The primary and tolerance feet and inch suppression flags continue the run at 0x38 to 0x3b,
	 * which is 56 to 59.
	 */
	public boolean get_SuppressZeroFeet() {
		return invoke_method(null, 0x38, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_SuppressZeroFeet(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x38, METHOD_PROPERTYPUT);
	}

	public boolean get_SuppressZeroInches() {
		return invoke_method(null, 0x39, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_SuppressZeroInches(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x39, METHOD_PROPERTYPUT);
	}

	public boolean get_ToleranceSuppressZeroFeet() {
		return invoke_method(null, 0x3a, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_ToleranceSuppressZeroFeet(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x3a, METHOD_PROPERTYPUT);
	}

	public boolean get_ToleranceSuppressZeroInches() {
		return invoke_method(null, 0x3b, METHOD_PROPERTYGET).booleanVal();
	}

	public void set_ToleranceSuppressZeroInches(boolean value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BOOL) }, 0x3b, METHOD_PROPERTYPUT);
	}

	/**
	 * ID 60 is written in decimal; ArrowheadSize follows at 0x3d, which is 61.
	 */
	public int get_DimensionLineWeight() {
		return invoke_method(null, 60, METHOD_PROPERTYGET).intVal();
	}

	public void set_DimensionLineWeight(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 60, METHOD_PROPERTYPUT);
	}

	public double get_ArrowheadSize() {
		return invoke_method(null, 0x3d, METHOD_PROPERTYGET).doubleVal();
	}

	public void set_ArrowheadSize(double value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_R8) }, 0x3d, METHOD_PROPERTYPUT);
	}

	/**
	 * ArrowheadType (0x3f, 63) is an int code, while ArrowheadBlock (0x42, 66) is a string name;
	 * both are sent as given.
	 */
	public int get_ArrowheadType() {
		return invoke_method(null, 0x3f, METHOD_PROPERTYGET).intVal();
	}

	public void set_ArrowheadType(int value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_I4) }, 0x3f, METHOD_PROPERTYPUT);
	}

	/**
	 * Read-only: ID 0x40 (64) has only a getter here, returned as a double.
	 */
	public double get_Measurement() {
		return invoke_method(null, 0x40, METHOD_PROPERTYGET).doubleVal();
	}

	public String get_ArrowheadBlock() {
		return invoke_method(null, 0x42, METHOD_PROPERTYGET).StringVal();
	}

	public void set_ArrowheadBlock(String value) {
		invoke_method_void(new Jvariant[] { new Jvariant(value, VT_BSTR) }, 0x42, METHOD_PROPERTYPUT);
	}

}
