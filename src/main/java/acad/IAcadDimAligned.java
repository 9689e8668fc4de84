/*
 * Wraps one COM automation object for an aligned dimension, so Java code can read and change it
 * through dispatch calls inherited from Dispatch. Each non-constructor method builds an optional
 * Jvariant argument array and calls invoke_method or invoke_method_void with a fixed dispatch
 * number and a call kind. It then turns the returned variant into a Java value or into another
 * wrapper class. Each get_ and set_ pair shares one dispatch number: get_ methods use kind 2, set_
 * methods kind 4, and plain operations kind 1. This class declares no instance fields, so every
 * call goes straight through to the COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadDimAligned extends Dispatch implements
		COMconstants {
	/**
	 * Class id passed to the superclass by the no-argument constructor and the (int, int)
	 * constructor; no other constructor uses it.
	 */
	public static final String clsid = "{A450E3EF-F121-426B-88CA-1A927382C79D}";

	/**
	 * Binds using the fixed class id; the other constructors let the caller supply a different id
	 * string, an int or an existing Object instead.
	 */
	public IAcadDimAligned() {
		super(clsid);
	}

	/**
	 * The caller's string is handed to the superclass in place of clsid.
	 */
	public IAcadDimAligned(String s) {
		super(s);
	}

	/**
	 * The same int-taking form that get_Database and GetExtensionDictionary feed with intVal()
	 * results for their own wrapper types.
	 */
	public IAcadDimAligned(int i) {
		super(i);
	}

	/**
	 * Can be given the plain Object values that Copy, Mirror or ArrayPolar return from
	 * ObjectVal(); whether a given Object is accepted is decided by the superclass.
	 */
	public IAcadDimAligned(Object obj) {
		super(obj);
	}

	/**
	 * Pairs the fixed class id with i in the superclass's two-argument constructor.
	 */
	public IAcadDimAligned(int i, int j) {
		super(clsid, i);
	}

	/**
	 * Same as the (int, int) form, but with the caller's id string s in place of clsid.
	 */
	public IAcadDimAligned(String s, int i, int j) {
		super(s, i);
	}

	/**
	 * A no-argument property read on 1024, converted with StringVal(), so the handle reaches Java
	 * as text rather than a number.
	 */
	public String get_Handle() {
		return invoke_method(null, 1024, (short) 2).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 1025, (short) 2).StringVal();
	}

	/**
	 * The string goes as type 8 and both arrays as type 16396, which is 0x4000 plus the 12 used
	 * for plain variants elsewhere; 0x4000 is the COM by-reference flag, so the arrays are passed
	 * by reference and the method itself returns nothing.
	 */
	public void GetXData(String s, Object aobj[], Object aobj1[]) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(s, 8),
					new Jvariant(aobj, 16396),
					new Jvariant(aobj1, 16396)
				}, 1026, (short) 1);
	}

	/**
	 * Unlike GetXData, both values go as plain type 12 variants, the code this class uses for
	 * points and other untyped inputs.
	 */
	public void SetXData(Object obj, Object obj1) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(obj1, 12)
				}, 1027, (short) 1);
	}

	/**
	 * Kind 1 marks an operation, not a property, and no arguments are sent; Erase below uses a
	 * separate dispatch number, 1141.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, (short) 1);
	}

	/**
	 * The id is read as an int through intVal(); get_OwnerID uses the same conversion on 1034.
	 */
	public int get_ObjectID() {
		return invoke_method(null, 1029, (short) 2).intVal();
	}

	/**
	 * Returned as the raw ObjectVal() without wrapping, unlike get_Database, so a caller that
	 * wants typed members has to wrap it.
	 */
	public Object get_Application() {
		return invoke_method(null, 1030, (short) 2).ObjectVal();
	}

	/**
	 * The int read here is passed to IAcadDatabase's int constructor, so each call builds a new
	 * wrapper object, even for the same database.
	 */
	public IAcadDatabase get_Database() {
		return new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, (short) 2).booleanVal();
	}

	/**
	 * Called as an operation (kind 1) rather than a property get, yet its result is wrapped the
	 * same way as get_Database: intVal() into a new IAcadDictionary.
	 */
	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, (short) 1).intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 1034, (short) 2).intVal();
	}

	/**
	 * Returned unwrapped from ObjectVal(), like get_Application.
	 */
	public Object get_Document() {
		return invoke_method(null, 1035, (short) 2).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, (short) 1);
	}

	/**
	 * The colour comes back as an int and is wrapped in a new IAcadAcCmColor; the setter below
	 * sends a wrapper, not an int.
	 */
	public IAcadAcCmColor get_TrueColor() {
		return new IAcadAcCmColor(invoke_method(null, 1302, (short) 2).intVal());
	}

	/**
	 * The wrapper is sent as type 9, the same code IntersectWith uses for its object argument,
	 * rather than the type 12 used for general values.
	 */
	public void set_TrueColor(IAcadAcCmColor iacadaccmcolor) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(iacadaccmcolor, 9)
		}, 1302, (short) 4);
	}

	/**
	 * The layer is read and written by name as a string (type 8) on 1281.
	 */
	public String get_Layer() {
		return invoke_method(null, 1281, (short) 2).StringVal();
	}

	/**
	 * Kind 4 with a one-element argument array is the property-put form that every set_ method in
	 * this class uses.
	 */
	public void set_Layer(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1281, (short) 4);
	}

	public String get_Linetype() {
		return invoke_method(null, 1282, (short) 2).StringVal();
	}

	public void set_Linetype(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1282, (short) 4);
	}

	/**
	 * Doubles come back through doubleVal() and are sent as type 5.
	 */
	public double get_LinetypeScale() {
		return invoke_method(null, 1283, (short) 2).doubleVal();
	}

	public void set_LinetypeScale(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1283, (short) 4);
	}

	/**
	 * Booleans are read with booleanVal() and, in the setter below, sent as type 11.
	 */
	public boolean get_Visible() {
		return invoke_method(null, 1284, (short) 2).booleanVal();
	}

	public void set_Visible(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1284, (short) 4);
	}

	/**
	 * The int goes as type 22, unlike the type 3 that property setters use for ints; the double
	 * goes as type 5 and obj as a type 12 variant. The result is a raw ObjectVal(), not a wrapper.
	 */
	public Object ArrayPolar(int i, double d, Object obj) {
		return invoke_method(
				new Jvariant[] {
					new Jvariant(i, 22),
					new Jvariant(d, 5),
					new Jvariant(obj, 12)
				}, 1285, (short) 1).ObjectVal();
	}

	/**
	 * Three ints go as type 22 and three doubles as type 5, in the order given. For example, (2,
	 * 3, 1, 10.0, 5.0, 0.0) sends 2, 3, 1 and then 10.0, 5.0, 0.0, so swapping arguments changes
	 * what each position receives.
	 */
	public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2) {
		return invoke_method(
				new Jvariant[] {
					new Jvariant(i, 22),
					new Jvariant(j, 22),
					new Jvariant(k, 22),
					new Jvariant(d, 5),
					new Jvariant(d1, 5),
					new Jvariant(d2, 5)
				}, 1286, (short) 1).ObjectVal();
	}

	/**
	 * A type 11 boolean sent with kind 1 as an operation argument, not as a property put.
	 */
	public void Highlight(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1287, (short) 1);
	}

	/**
	 * The result is only a raw ObjectVal(); it has to be wrapped before it can be used through a
	 * class like this one.
	 */
	public Object Copy() {
		return invoke_method(null, 1288, (short) 1).ObjectVal();
	}

	/**
	 * Both points go as type 12 variants and are passed in the order given.
	 */
	public void Move(Object obj, Object obj1) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(obj1, 12)
				}, 1289, (short) 1);
	}

	/**
	 * A type 12 point followed by a type 5 double.
	 */
	public void Rotate(Object obj, double d) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(d, 5)
				}, 1290, (short) 1);
	}

	/**
	 * Two type 12 points and a type 5 double, sent on 1291.
	 */
	public void Rotate3D(Object obj, Object obj1, double d) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(obj1, 12),
					new Jvariant(d, 5)
				}, 1291, (short) 1);
	}

	/**
	 * Takes two type 12 points and returns a raw ObjectVal(), like Copy.
	 */
	public Object Mirror(Object obj, Object obj1) {
		return invoke_method(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(obj1, 12)
				}, 1292, (short) 1).ObjectVal();
	}

	/**
	 * Three type 12 variants; the result stays unwrapped, as with Mirror.
	 */
	public Object Mirror3D(Object obj, Object obj1, Object obj2) {
		return invoke_method(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(obj1, 12),
					new Jvariant(obj2, 12)
				}, 1293, (short) 1).ObjectVal();
	}

	/**
	 * A type 12 point and a type 5 double; the double is sent as given, and no range check is made
	 * here, so 0 or a negative value reaches the COM object unchanged.
	 */
	public void ScaleEntity(Object obj, double d) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(obj, 12),
					new Jvariant(d, 5)
				}, 1294, (short) 1);
	}

	/**
	 * A single type 12 variant, with no return value.
	 */
	public void TransformBy(Object obj) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12)
		}, 1295, (short) 1);
	}

	public void Update() {
		invoke_method_void(null, 1296, (short) 1);
	}

	/**
	 * Both arrays go by reference (type 16396), as in GetXData; nothing is returned directly, so
	 * any output has to be read from the arrays after the call.
	 */
	public void GetBoundingBox(Object aobj[], Object aobj1[]) {
		invoke_method_void(
				new Jvariant[] {
					new Jvariant(aobj, 16396),
					new Jvariant(aobj1, 16396)
				}, 1297, (short) 1);
	}

	/**
	 * The other object goes as type 9, like set_TrueColor's wrapper, and the int as type 3; the
	 * result is a raw ObjectVal().
	 */
	public Object IntersectWith(Object obj, int i) {
		return invoke_method(
				new Jvariant[] {
					new Jvariant(obj, 9),
					new Jvariant(i, 3)
				}, 1298, (short) 1).ObjectVal();
	}

	/**
	 * Plot style name read and written as a string on 1299.
	 */
	public String get_PlotStyleName() {
		return invoke_method(null, 1299, (short) 2).StringVal();
	}

	public void set_PlotStyleName(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1299, (short) 4);
	}

	/**
	 * An int read with intVal() and written back as type 3.
	 */
	public int get_Lineweight() {
		return invoke_method(null, 1300, (short) 2).intVal();
	}

	public void set_Lineweight(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1300, (short) 4);
	}

	/**
	 * A new IAcadHyperlinks is built from intVal() on each call, in the same way as get_Database.
	 */
	public IAcadHyperlinks get_Hyperlinks() {
		return new IAcadHyperlinks(invoke_method(null, 1301, (short) 2).intVal());
	}

	/**
	 * get_EntityName and get_EntityType have no set_ counterpart in this class, so they are
	 * read-only from Java.
	 */
	public String get_EntityName() {
		return invoke_method(null, 1397, (short) 2).StringVal();
	}

	public int get_EntityType() {
		return invoke_method(null, 1398, (short) 2).intVal();
	}

	/**
	 * The same int get and put pattern on 1280 that TrueColor applies with a wrapper on 1302.
	 */
	public int get_color() {
		return invoke_method(null, 1280, (short) 2).intVal();
	}

	public void set_color(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1280, (short) 4);
	}

	/**
	 * The dispatch numbers now move to the 1537 to 1570 range, and later to 1 to 66.
	 */
	public Object get_Normal() {
		return invoke_method(null, 1537, (short) 2).ObjectVal();
	}

	/**
	 * Sent as a type 12 variant, so the caller decides what Object form the point takes.
	 */
	public void set_Normal(Object obj) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12)
		}, 1537, (short) 4);
	}

	public double get_Rotation() {
		return invoke_method(null, 1538, (short) 2).doubleVal();
	}

	public void set_Rotation(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1538, (short) 4);
	}

	/**
	 * The position comes back as a raw Object and goes back as type 12, so a value read here can
	 * be passed straight to set_TextPosition.
	 */
	public Object get_TextPosition() {
		return invoke_method(null, 1539, (short) 2).ObjectVal();
	}

	public void set_TextPosition(Object obj) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12)
		}, 1539, (short) 4);
	}

	public double get_TextRotation() {
		return invoke_method(null, 1540, (short) 2).doubleVal();
	}

	public void set_TextRotation(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1540, (short) 4);
	}

	/**
	 * Override text is handled as a type 8 string in both directions.
	 */
	public String get_TextOverride() {
		return invoke_method(null, 1541, (short) 2).StringVal();
	}

	public void set_TextOverride(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1541, (short) 4);
	}

	public String get_StyleName() {
		return invoke_method(null, 1542, (short) 2).StringVal();
	}

	public void set_StyleName(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1542, (short) 4);
	}

	/**
	 * Read by intVal() and written as type 3, the pattern every int setter in this class follows.
	 */
	public int get_TextColor() {
		return invoke_method(null, 1546, (short) 2).intVal();
	}

	public void set_TextColor(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1546, (short) 4);
	}

	/**
	 * The separator is a string; this class places no limit on its length.
	 */
	public String get_DecimalSeparator() {
		return invoke_method(null, 1548, (short) 2).StringVal();
	}

	public void set_DecimalSeparator(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1548, (short) 4);
	}

	public double get_TextGap() {
		return invoke_method(null, 1549, (short) 2).doubleVal();
	}

	public void set_TextGap(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1549, (short) 4);
	}

	public String get_TextPrefix() {
		return invoke_method(null, 1551, (short) 2).StringVal();
	}

	public void set_TextPrefix(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1551, (short) 4);
	}

	public String get_TextSuffix() {
		return invoke_method(null, 1552, (short) 2).StringVal();
	}

	public void set_TextSuffix(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1552, (short) 4);
	}

	public double get_ScaleFactor() {
		return invoke_method(null, 1553, (short) 2).doubleVal();
	}

	public void set_ScaleFactor(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1553, (short) 4);
	}

	public int get_VerticalTextPosition() {
		return invoke_method(null, 1554, (short) 2).intVal();
	}

	public void set_VerticalTextPosition(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1554, (short) 4);
	}

	/**
	 * Each tolerance member is its own round trip, so reading several of them costs one dispatch
	 * call each.
	 */
	public int get_TolerancePrecision() {
		return invoke_method(null, 1555, (short) 2).intVal();
	}

	public void set_TolerancePrecision(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1555, (short) 4);
	}

	public double get_ToleranceHeightScale() {
		return invoke_method(null, 1556, (short) 2).doubleVal();
	}

	public void set_ToleranceHeightScale(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1556, (short) 4);
	}

	/**
	 * The lower limit uses 1557 and the upper limit 1561; the numbers are not adjacent, so a
	 * copied setter must keep the right number.
	 */
	public double get_ToleranceLowerLimit() {
		return invoke_method(null, 1557, (short) 2).doubleVal();
	}

	public void set_ToleranceLowerLimit(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1557, (short) 4);
	}

	public int get_TextMovement() {
		return invoke_method(null, 1558, (short) 2).intVal();
	}

	public void set_TextMovement(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1558, (short) 4);
	}

	public int get_ToleranceDisplay() {
		return invoke_method(null, 1559, (short) 2).intVal();
	}

	public void set_ToleranceDisplay(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1559, (short) 4);
	}

	public int get_ToleranceJustification() {
		return invoke_method(null, 1560, (short) 2).intVal();
	}

	public void set_ToleranceJustification(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 1560, (short) 4);
	}

	public double get_ToleranceUpperLimit() {
		return invoke_method(null, 1561, (short) 2).doubleVal();
	}

	public void set_ToleranceUpperLimit(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1561, (short) 4);
	}

	public String get_TextStyle() {
		return invoke_method(null, 1562, (short) 2).StringVal();
	}

	public void set_TextStyle(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 1562, (short) 4);
	}

	public double get_TextHeight() {
		return invoke_method(null, 1563, (short) 2).doubleVal();
	}

	public void set_TextHeight(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 1563, (short) 4);
	}

	/**
	 * Zero-suppression flags are read with booleanVal() and sent as type 11.
	 */
	public boolean get_SuppressLeadingZeros() {
		return invoke_method(null, 1565, (short) 2).booleanVal();
	}

	public void set_SuppressLeadingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1565, (short) 4);
	}

	public boolean get_SuppressTrailingZeros() {
		return invoke_method(null, 1566, (short) 2).booleanVal();
	}

	public void set_SuppressTrailingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1566, (short) 4);
	}

	public boolean get_ToleranceSuppressLeadingZeros() {
		return invoke_method(null, 1569, (short) 2).booleanVal();
	}

	public void set_ToleranceSuppressLeadingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1569, (short) 4);
	}

	public boolean get_ToleranceSuppressTrailingZeros() {
		return invoke_method(null, 1570, (short) 2).booleanVal();
	}

	public void set_ToleranceSuppressTrailingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 1570, (short) 4);
	}

	/**
	 * The dimension's own members use low dispatch numbers starting at 1; both extension points
	 * are raw Objects in each direction.
	 */
	public Object get_ExtLine1Point() {
		return invoke_method(null, 1, (short) 2).ObjectVal();
	}

	public void set_ExtLine1Point(Object obj) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12)
		}, 1, (short) 4);
	}

	public Object get_ExtLine2Point() {
		return invoke_method(null, 2, (short) 2).ObjectVal();
	}

	public void set_ExtLine2Point(Object obj) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12)
		}, 2, (short) 4);
	}

	/**
	 * A boolean on 3; the alternate-unit members that follow run from 4 to 12.
	 */
	public boolean get_AltUnits() {
		return invoke_method(null, 3, (short) 2).booleanVal();
	}

	public void set_AltUnits(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 3, (short) 4);
	}

	public int get_AltUnitsPrecision() {
		return invoke_method(null, 4, (short) 2).intVal();
	}

	public void set_AltUnitsPrecision(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 4, (short) 4);
	}

	/**
	 * The scale is a double on 5; AltRoundDistance follows on 6.
	 */
	public double get_AltUnitsScale() {
		return invoke_method(null, 5, (short) 2).doubleVal();
	}

	public void set_AltUnitsScale(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 5, (short) 4);
	}

	public double get_AltRoundDistance() {
		return invoke_method(null, 6, (short) 2).doubleVal();
	}

	public void set_AltRoundDistance(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 6, (short) 4);
	}

	public int get_AltTolerancePrecision() {
		return invoke_method(null, 7, (short) 2).intVal();
	}

	public void set_AltTolerancePrecision(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 7, (short) 4);
	}

	/**
	 * The format is on 9 and the prefix and suffix on 11 and 12, so these numbers do not follow on
	 * from the precision members on 4 and 7.
	 */
	public int get_AltUnitsFormat() {
		return invoke_method(null, 9, (short) 2).intVal();
	}

	public void set_AltUnitsFormat(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 9, (short) 4);
	}

	public String get_AltTextPrefix() {
		return invoke_method(null, 11, (short) 2).StringVal();
	}

	public void set_AltTextPrefix(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 11, (short) 4);
	}

	public String get_AltTextSuffix() {
		return invoke_method(null, 12, (short) 2).StringVal();
	}

	public void set_AltTextSuffix(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 12, (short) 4);
	}

	/**
	 * Line colours are plain ints on 13 and 14, unlike the IAcadAcCmColor wrapper used by
	 * TrueColor.
	 */
	public int get_DimensionLineColor() {
		return invoke_method(null, 13, (short) 2).intVal();
	}

	public void set_DimensionLineColor(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 13, (short) 4);
	}

	public int get_ExtensionLineColor() {
		return invoke_method(null, 14, (short) 2).intVal();
	}

	public void set_ExtensionLineColor(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 14, (short) 4);
	}

	public int get_PrimaryUnitsPrecision() {
		return invoke_method(null, 15, (short) 2).intVal();
	}

	public void set_PrimaryUnitsPrecision(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 15, (short) 4);
	}

	public double get_DimensionLineExtend() {
		return invoke_method(null, 16, (short) 2).doubleVal();
	}

	public void set_DimensionLineExtend(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 16, (short) 4);
	}

	public double get_ExtensionLineExtend() {
		return invoke_method(null, 17, (short) 2).doubleVal();
	}

	public void set_ExtensionLineExtend(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 17, (short) 4);
	}

	/**
	 * An int on 18, read and written with the same conversions as the other int members.
	 */
	public int get_Fit() {
		return invoke_method(null, 18, (short) 2).intVal();
	}

	public void set_Fit(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 18, (short) 4);
	}

	public int get_FractionFormat() {
		return invoke_method(null, 19, (short) 2).intVal();
	}

	public void set_FractionFormat(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 19, (short) 4);
	}

	public int get_HorizontalTextPosition() {
		return invoke_method(null, 20, (short) 2).intVal();
	}

	public void set_HorizontalTextPosition(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 20, (short) 4);
	}

	public double get_LinearScaleFactor() {
		return invoke_method(null, 21, (short) 2).doubleVal();
	}

	public void set_LinearScaleFactor(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 21, (short) 4);
	}

	/**
	 * The units format is an int on 22, separate from AltUnitsFormat on 9.
	 */
	public int get_UnitsFormat() {
		return invoke_method(null, 22, (short) 2).intVal();
	}

	public void set_UnitsFormat(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 22, (short) 4);
	}

	public int get_ExtensionLineWeight() {
		return invoke_method(null, 23, (short) 2).intVal();
	}

	public void set_ExtensionLineWeight(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 23, (short) 4);
	}

	public double get_RoundDistance() {
		return invoke_method(null, 24, (short) 2).doubleVal();
	}

	public void set_RoundDistance(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 24, (short) 4);
	}

	/**
	 * The suppression flags for dimension lines and extension lines take 25 to 28, one number per
	 * flag.
	 */
	public boolean get_DimLine1Suppress() {
		return invoke_method(null, 25, (short) 2).booleanVal();
	}

	public void set_DimLine1Suppress(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 25, (short) 4);
	}

	public boolean get_DimLine2Suppress() {
		return invoke_method(null, 26, (short) 2).booleanVal();
	}

	public void set_DimLine2Suppress(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 26, (short) 4);
	}

	public boolean get_ExtLine1Suppress() {
		return invoke_method(null, 27, (short) 2).booleanVal();
	}

	public void set_ExtLine1Suppress(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 27, (short) 4);
	}

	public boolean get_ExtLine2Suppress() {
		return invoke_method(null, 28, (short) 2).booleanVal();
	}

	public void set_ExtLine2Suppress(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 28, (short) 4);
	}

	/**
	 * The placement flags run from 29 to 33, each a separate boolean round trip.
	 */
	public boolean get_DimLineInside() {
		return invoke_method(null, 29, (short) 2).booleanVal();
	}

	public void set_DimLineInside(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 29, (short) 4);
	}

	public boolean get_TextInsideAlign() {
		return invoke_method(null, 30, (short) 2).booleanVal();
	}

	public void set_TextInsideAlign(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 30, (short) 4);
	}

	public boolean get_TextInside() {
		return invoke_method(null, 31, (short) 2).booleanVal();
	}

	public void set_TextInside(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 31, (short) 4);
	}

	public boolean get_ForceLineInside() {
		return invoke_method(null, 32, (short) 2).booleanVal();
	}

	public void set_ForceLineInside(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 32, (short) 4);
	}

	public boolean get_TextOutsideAlign() {
		return invoke_method(null, 33, (short) 2).booleanVal();
	}

	public void set_TextOutsideAlign(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 33, (short) 4);
	}

	/**
	 * The offset sits on 35, between the boolean block ending at 33 and the alternate
	 * zero-suppression flags starting at 48.
	 */
	public double get_ExtensionLineOffset() {
		return invoke_method(null, 35, (short) 2).doubleVal();
	}

	public void set_ExtensionLineOffset(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 35, (short) 4);
	}

	public boolean get_AltSuppressLeadingZeros() {
		return invoke_method(null, 48, (short) 2).booleanVal();
	}

	public void set_AltSuppressLeadingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 48, (short) 4);
	}

	public boolean get_AltSuppressTrailingZeros() {
		return invoke_method(null, 49, (short) 2).booleanVal();
	}

	public void set_AltSuppressTrailingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 49, (short) 4);
	}

	/**
	 * Zero feet and zero inches are separate flags, so each has to be set on its own.
	 */
	public boolean get_AltSuppressZeroFeet() {
		return invoke_method(null, 50, (short) 2).booleanVal();
	}

	public void set_AltSuppressZeroFeet(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 50, (short) 4);
	}

	public boolean get_AltSuppressZeroInches() {
		return invoke_method(null, 51, (short) 2).booleanVal();
	}

	public void set_AltSuppressZeroInches(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 51, (short) 4);
	}

	public boolean get_AltToleranceSuppressLeadingZeros() {
		return invoke_method(null, 52, (short) 2).booleanVal();
	}

	public void set_AltToleranceSuppressLeadingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 52, (short) 4);
	}

	public boolean get_AltToleranceSuppressTrailingZeros() {
		return invoke_method(null, 53, (short) 2).booleanVal();
	}

	public void set_AltToleranceSuppressTrailingZeros(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 53, (short) 4);
	}

	public boolean get_AltToleranceSuppressZeroFeet() {
		return invoke_method(null, 54, (short) 2).booleanVal();
	}

	public void set_AltToleranceSuppressZeroFeet(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 54, (short) 4);
	}

	public boolean get_AltToleranceSuppressZeroInches() {
		return invoke_method(null, 55, (short) 2).booleanVal();
	}

	public void set_AltToleranceSuppressZeroInches(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 55, (short) 4);
	}

	public boolean get_SuppressZeroFeet() {
		return invoke_method(null, 56, (short) 2).booleanVal();
	}

	public void set_SuppressZeroFeet(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 56, (short) 4);
	}

	public boolean get_SuppressZeroInches() {
		return invoke_method(null, 57, (short) 2).booleanVal();
	}

	public void set_SuppressZeroInches(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 57, (short) 4);
	}

	public boolean get_ToleranceSuppressZeroFeet() {
		return invoke_method(null, 58, (short) 2).booleanVal();
	}

	public void set_ToleranceSuppressZeroFeet(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 58, (short) 4);
	}

	public boolean get_ToleranceSuppressZeroInches() {
		return invoke_method(null, 59, (short) 2).booleanVal();
	}

	public void set_ToleranceSuppressZeroInches(boolean flag) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(flag, 11)
		}, 59, (short) 4);
	}

	/**
	 * An int weight on 60, matching the int form ExtensionLineWeight uses on 23.
	 */
	public int get_DimensionLineWeight() {
		return invoke_method(null, 60, (short) 2).intVal();
	}

	public void set_DimensionLineWeight(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 60, (short) 4);
	}

	/**
	 * A double size on 61, sent as type 5.
	 */
	public double get_ArrowheadSize() {
		return invoke_method(null, 61, (short) 2).doubleVal();
	}

	public void set_ArrowheadSize(double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(d, 5)
		}, 61, (short) 4);
	}

	/**
	 * The two arrowhead types are ints on 62 and 63, one for each end.
	 */
	public int get_Arrowhead1Type() {
		return invoke_method(null, 62, (short) 2).intVal();
	}

	public void set_Arrowhead1Type(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 62, (short) 4);
	}

	public int get_Arrowhead2Type() {
		return invoke_method(null, 63, (short) 2).intVal();
	}

	public void set_Arrowhead2Type(int i) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(i, 3)
		}, 63, (short) 4);
	}

	/**
	 * This class has only a getter for this value, so it can be read but not set from Java; it
	 * arrives as a double.
	 */
	public double get_Measurement() {
		return invoke_method(null, 64, (short) 2).doubleVal();
	}

	/**
	 * The arrowhead blocks are named by string on 65 and 66, separate from the int arrowhead types
	 * on 62 and 63.
	 */
	public String get_Arrowhead1Block() {
		return invoke_method(null, 65, (short) 2).StringVal();
	}

	public void set_Arrowhead1Block(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 65, (short) 4);
	}

	public String get_Arrowhead2Block() {
		return invoke_method(null, 66, (short) 2).StringVal();
	}

	public void set_Arrowhead2Block(String s) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8)
		}, 66, (short) 4);
	}
}
