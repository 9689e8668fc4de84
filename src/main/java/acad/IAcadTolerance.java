/*
 * Wraps one COM Automation object as a Java class. Every method packs its Java arguments into a
 * Jvariant array, tagging each one with a COM variant type, then calls invoke_method or
 * invoke_method_void from Dispatch with a fixed dispatch ID and an invoke flag. The flag is 2 for
 * property reads, 4 for property writes and 1 for method calls. Each get_/set_ pair shares one
 * dispatch ID, so changing the ID on only one side splits the pair. Results come back through
 * StringVal, intVal, doubleVal, booleanVal or ObjectVal, and the class holds no field besides the
 * class ID constant.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadTolerance extends Dispatch implements COMconstants {

	/**
	 * Class ID handed to Dispatch by the no-argument and (int, int) constructors; the other
	 * constructors take their identifier or object from the caller instead.
	 */
	public static final String clsid = "{82A7FD1F-1FB7-411A-BCA9-7074F9AD99EB}";

	public IAcadTolerance() {
		super(clsid);
	}

	public IAcadTolerance(String s) {
		super(s);
	}

	public IAcadTolerance(int i) {
		super(i);
	}

	public IAcadTolerance(Object obj) {
		super(obj);
	}

	/**
	 * Forwards the fixed class ID together with i to the two-argument Dispatch constructor.
	 */
	public IAcadTolerance(int i, int j) {
		super(clsid, i);
	}

	public IAcadTolerance(String s, int i, int j) {
		super(s, i);
	}

	public String get_Handle() {
		return invoke_method(null, 1024, (short) 2).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 1025, (short) 2).StringVal();
	}

	public void GetXData(String s, Object aobj[], Object aobj1[]) {
		// s goes as type 8 (VT_BSTR). Both arrays go as 16396, which is VT_BYREF 0x4000 plus
		// VT_VARIANT 12 (16384 + 12), the by-reference form COM uses for output parameters. The
		// method returns nothing, so the arrays are its only route for results.
		invoke_method_void(new Jvariant[] {
			new Jvariant(s, 8), new Jvariant(aobj, 16396), new Jvariant(aobj1, 16396)
		}, 1026, (short) 1);
	}

	public void SetXData(Object obj, Object obj1) {
		// Both values are sent as plain VARIANTs (type 12), in parameter order.
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(obj1, 12)
		}, 1027, (short) 1);
	}

	public void Delete() {
		// Calls with null as the argument array, since the COM method takes no parameters.
		invoke_method_void(null, 1028, (short) 1);
	}

	public int get_ObjectID() {
		return invoke_method(null, 1029, (short) 2).intVal();
	}

	public Object get_Application() {
		return invoke_method(null, 1030, (short) 2).ObjectVal();
	}

	public IAcadDatabase get_Database() {
		// Object-valued properties come back as an int, which is handed to the wrapper's int
		// constructor. get_Application and get_Document instead return the unconverted ObjectVal.
		return new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, (short) 2).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, (short) 1).intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 1034, (short) 2).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 1035, (short) 2).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, (short) 1);
	}

	public IAcadAcCmColor get_TrueColor() {
		// TrueColor is read as an int and wrapped in IAcadAcCmColor.
		return new IAcadAcCmColor(invoke_method(null, 1302, (short) 2).intVal());
	}

	public void set_TrueColor(IAcadAcCmColor acadaccmcolor) {
		// Writes pass the wrapper itself, tagged 9 (VT_DISPATCH), through the same ID 1302 that
		// the getter reads.
		invoke_method_void(new Jvariant[] { new Jvariant(acadaccmcolor, 9) }, 1302, (short) 4);
	}

	public String get_Layer() {
		return invoke_method(null, 1281, (short) 2).StringVal();
	}

	public void set_Layer(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1281, (short) 4);
	}

	public String get_Linetype() {
		return invoke_method(null, 1282, (short) 2).StringVal();
	}

	public void set_Linetype(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1282, (short) 4);
	}

	public double get_LinetypeScale() {
		return invoke_method(null, 1283, (short) 2).doubleVal();
	}

	public void set_LinetypeScale(double d) {
		// Doubles travel as type 5 (VT_R8) and booleans as type 11 (VT_BOOL), as in set_Visible
		// below.
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 1283, (short) 4);
	}

	public boolean get_Visible() {
		return invoke_method(null, 1284, (short) 2).booleanVal();
	}

	public void set_Visible(boolean flag) {
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 1284, (short) 4);
	}

	public Object ArrayPolar(int i, double d, Object obj) {
		// The count goes as type 22 (VT_INT), the angle as a double and the center as a VARIANT.
		// The result is returned unconverted as ObjectVal.
		return invoke_method(new Jvariant[] {
			new Jvariant(i, 22), new Jvariant(d, 5), new Jvariant(obj, 12)
		}, 1285, (short) 1).ObjectVal();
	}

	public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2) {
		// The array order follows the parameter order, three ints then three doubles. Swapping
		// entries would hand values to the wrong COM parameters.
		return invoke_method(new Jvariant[] {
			new Jvariant(i, 22), new Jvariant(j, 22), new Jvariant(k, 22), new Jvariant(d, 5), new Jvariant(d1, 5),
			new Jvariant(d2, 5)
		}, 1286, (short) 1).ObjectVal();
	}

	public void Highlight(boolean flag) {
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 1287, (short) 1);
	}

	public Object Copy() {
		return invoke_method(null, 1288, (short) 1).ObjectVal();
	}

	public void Move(Object obj, Object obj1) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(obj1, 12)
		}, 1289, (short) 1);
	}

	public void Rotate(Object obj, double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(d, 5)
		}, 1290, (short) 1);
	}

	public void Rotate3D(Object obj, Object obj1, double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(d, 5)
		}, 1291, (short) 1);
	}

	public Object Mirror(Object obj, Object obj1) {
		// Both points go as VARIANTs, and the result is returned unconverted as ObjectVal, like
		// Copy above.
		return invoke_method(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(obj1, 12)
		}, 1292, (short) 1).ObjectVal();
	}

	public Object Mirror3D(Object obj, Object obj1, Object obj2) {
		return invoke_method(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(obj2, 12)
		}, 1293, (short) 1).ObjectVal();
	}

	// ScaleEntity (VARIANT BasePoint, double ScaleFactor)
	public void ScaleEntity(Object obj, double d) {
		invoke_method_void(new Jvariant[] {
			new Jvariant(obj, 12), new Jvariant(d, 5)
		}, 1294, (short) 1);
	}

	public void TransformBy(Object obj) {
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 1295, (short) 1);
	}

	public void Update() {
		invoke_method_void(null, 1296, (short) 1);
	}

	public void GetBoundingBox(Object aobj[], Object aobj1[]) {
		// Uses the same by-reference tag 16396 as GetXData for both arrays, so the corners can
		// only come back through them.
		invoke_method_void(new Jvariant[] {
			new Jvariant(aobj, 16396), new Jvariant(aobj1, 16396)
		}, 1297, (short) 1);
	}

	public Object IntersectWith(Object obj, int i) {
		// The other entity is sent as type 9 (an object reference) and i as type 3 (VT_I4).
		// ArrayPolar sends its int as 22, so the tag is chosen per parameter and does not follow
		// from the Java type.
		return invoke_method(new Jvariant[] {
			new Jvariant(obj, 9), new Jvariant(i, 3)
		}, 1298, (short) 1).ObjectVal();
	}

	public String get_PlotStyleName() {
		return invoke_method(null, 1299, (short) 2).StringVal();
	}

	public void set_PlotStyleName(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1299, (short) 4);
	}

	public int get_Lineweight() {
		return invoke_method(null, 1300, (short) 2).intVal();
	}

	public void set_Lineweight(int i) {
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 1300, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		return new IAcadHyperlinks(invoke_method(null, 1301, (short) 2).intVal());
	}

	public String get_EntityName() {
		return invoke_method(null, 1397, (short) 2).StringVal();
	}

	public int get_EntityType() {
		return invoke_method(null, 1398, (short) 2).intVal();
	}

	public int get_color() {
		// The indexed color uses dispatch ID 1280, separate from the TrueColor ID 1302, and its
		// int is sent as type 3.
		return invoke_method(null, 1280, (short) 2).intVal();
	}

	public void set_color(int i) {
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 1280, (short) 4);
	}

	public Object get_DirectionVector() {
		// The geometry properties from here on use the small dispatch IDs 80 to 82. Their points
		// and vectors are written as VARIANTs and read back unconverted through ObjectVal.
		return invoke_method(null, 80, (short) 2).ObjectVal();
	}

	public void set_DirectionVector(Object obj) {
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 80, (short) 4);
	}

	public Object get_InsertionPoint() {
		return invoke_method(null, 81, (short) 2).ObjectVal();
	}

	public void set_InsertionPoint(Object obj) {
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 81, (short) 4);
	}

	public Object get_Normal() {
		return invoke_method(null, 82, (short) 2).ObjectVal();
	}

	public void set_Normal(Object obj) {
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 82, (short) 4);
	}

	public String get_StyleName() {
		return invoke_method(null, 1542, (short) 2).StringVal();
	}

	public void set_StyleName(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1542, (short) 4);
	}

	public int get_TextColor() {
		// TextColor follows the same int pattern as color: read with intVal and written tagged 3.
		return invoke_method(null, 1546, (short) 2).intVal();
	}

	public void set_TextColor(int i) {
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 1546, (short) 4);
	}

	public String get_TextString() {
		return invoke_method(null, 1541, (short) 2).StringVal();
	}

	public void set_TextString(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1541, (short) 4);
	}

	public String get_TextStyle() {
		return invoke_method(null, 1562, (short) 2).StringVal();
	}

	public void set_TextStyle(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 1562, (short) 4);
	}

	public double get_TextHeight() {
		return invoke_method(null, 1563, (short) 2).doubleVal();
	}

	public void set_TextHeight(double d) {
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 1563, (short) 4);
	}

	public double get_ScaleFactor() {
		return invoke_method(null, 1553, (short) 2).doubleVal();
	}

	// Property DOUBLE
	public void set_ScaleFactor(double d) {
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 1553, (short) 4);
	}

	public int get_DimensionLineColor() {
		// The dimension line color uses dispatch ID 13, outside the 1500 range of the text
		// properties above.
		return invoke_method(null, 13, (short) 2).intVal();
	}

	public void set_DimensionLineColor(int i) {
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 13, (short) 4);
	}
}
