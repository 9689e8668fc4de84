/*
 * Wraps the COM dispatch interface of an ellipse drawing entity so Java code can read, change and
 * transform it through late-bound IDispatch calls. Every member forwards to invoke_method or
 * invoke_method_void, inherited from Dispatch, with three inputs: a Jvariant argument array (null
 * when there are no arguments), a numeric dispatch ID, and an invoke flag. The flag is 2 for a
 * property read, 4 for a property write and 1 for a method call. Each getter and its setter use
 * the same dispatch ID and differ only in that flag. Results return as a Jvariant and are unpacked
 * with the accessor for the expected Java type.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

// Referenced classes of package acad:
//            IAcadDictionary, IAcadDatabase, IAcadAcCmColor, IAcadHyperlinks

public class IAcadEllipse extends Dispatch implements COMconstants {

	/**
	 * Class identifier string; the no-argument and (context, reserved) constructors repeat this
	 * literal instead of referring to the field, so a change here must be made in all three
	 * places.
	 */
	public static final String clsid = "{227531A4-6450-4A43-8717-EF636FDAC1BE}";

	public IAcadEllipse() {
		super("{227531A4-6450-4A43-8717-EF636FDAC1BE}");
		
	}

	public IAcadEllipse(String classId) {
		super(classId);
	}

	/**
	 * Wraps an interface that already exists, given as an int; get_Database,
	 * GetExtensionDictionary, get_TrueColor and get_Hyperlinks build their return wrappers through
	 * the matching int constructor of other acad classes.
	 */
	public IAcadEllipse(int dispatchPointer) {
		super(dispatchPointer);
	}

	public IAcadEllipse(Object dispatchObject) {
		super(dispatchObject);
	}

	/**
	 * The reserved argument is never used; only context is passed on to Dispatch.
	 */
	public IAcadEllipse(int context, int reserved) {
		super("{227531A4-6450-4A43-8717-EF636FDAC1BE}", context);
	}

	public IAcadEllipse(String classId, int context, int reserved) {
		super(classId, context);
		
	}

	public String get_Handle() {
		Jvariant result = invoke_method(null, 1024, (short) 2);
		return result.StringVal();
	}

	public String get_ObjectName() {
		Jvariant result = invoke_method(null, 1025, (short) 2);
		return result.StringVal();
	}

	/**
	 * appName goes as type 8, the COM BSTR string code. Both arrays go as 16396, which is VT_BYREF
	 * (0x4000) combined with VT_VARIANT (12), so they are by-reference output arguments; the
	 * method returns nothing, and the data arrives through these arrays.
	 */
	public void GetXData(String appName, Object xDataTypeArray[], Object xDataValueArray[]) {
		invoke_method_void(new Jvariant[] { new Jvariant(appName, 8),
				new Jvariant(xDataTypeArray, 16396), new Jvariant(xDataValueArray, 16396) }, 1026, (short) 1);
	}

	/**
	 * Unlike GetXData, both inputs are passed by value as a plain VARIANT (type 12), and the Java
	 * parameters are Object rather than arrays.
	 */
	public void SetXData(Object xDataTypeArray, Object xDataValueArray) {
		invoke_method_void(new Jvariant[] { new Jvariant(xDataTypeArray, 12),
				new Jvariant(xDataValueArray, 12) }, 1027, (short) 1);
	}

	/**
	 * Delete and Erase are separate members with different dispatch IDs, 1028 and 1141; both are
	 * no-argument method calls.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, (short) 1);
	}

	public int get_ObjectID() {
		Jvariant result = invoke_method(null, 1029, (short) 2);
		return result.intVal();
	}

	public Object get_Application() {
		Jvariant result = invoke_method(null, 1030, (short) 2);
		return result.ObjectVal();
	}

	public IAcadDatabase get_Database() {
		Jvariant result = invoke_method(null, 1031, (short) 2);
		// The interface comes back as an int and goes to IAcadDatabase(int). Each call makes a new
		// wrapper, so two calls give distinct Java objects even for the same database.
		return new IAcadDatabase(result.intVal());
	}

	public boolean get_HasExtensionDictionary() {
		Jvariant result = invoke_method(null, 1032, (short) 2);
		return result.booleanVal();
	}

	/**
	 * Invoked with flag 1 as a method, not read as a property like get_HasExtensionDictionary
	 * beside it.
	 */
	public IAcadDictionary GetExtensionDictionary() {
		Jvariant result = invoke_method(null, 1033, (short) 1);
		return new IAcadDictionary(result.intVal());
	}

	public int get_OwnerID() {
		Jvariant result = invoke_method(null, 1034, (short) 2);
		return result.intVal();
	}

	public Object get_Document() {
		Jvariant result = invoke_method(null, 1035, (short) 2);
		return result.ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, (short) 1);
	}

	public IAcadAcCmColor get_TrueColor() {
		Jvariant result = invoke_method(null, 1302, (short) 2);
		return new IAcadAcCmColor(result.intVal());
	}

	public void set_TrueColor(IAcadAcCmColor arg) {
		// The color object is passed as type 9, VT_DISPATCH, so it must be a dispatch-backed
		// wrapper such as the one get_TrueColor returns.
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 9) }, 1302, (short) 4);
	}

	public String get_Layer() {
		Jvariant result = invoke_method(null, 1281, (short) 2);
		return result.StringVal();
	}

	public void set_Layer(String arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 8) }, 1281, (short) 4);
	}

	public String get_Linetype() {
		Jvariant result = invoke_method(null, 1282, (short) 2);
		return result.StringVal();
	}

	public void set_Linetype(String arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 8) }, 1282, (short) 4);
	}

	public double get_LinetypeScale() {
		Jvariant result = invoke_method(null, 1283, (short) 2);
		return result.doubleVal();
	}

	public void set_LinetypeScale(double arg) {
		// Type 5 is VT_R8, a double.
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 5) }, 1283, (short) 4);
	}

	public boolean get_Visible() {
		Jvariant result = invoke_method(null, 1284, (short) 2);
		return result.booleanVal();
	}

	public void set_Visible(boolean arg) {
		// Type 11 is VT_BOOL.
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 11) }, 1284, (short) 4);
	}

	public Object ArrayPolar(int numberOfObjects, double angleToFill, Object point) {
		// The count goes as type 22 (VT_INT), while set_color and set_Lineweight send their ints
		// as type 3 (VT_I4). The centre point goes as a plain VARIANT, and the created copies come
		// back as a single Object.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(numberOfObjects, 22),
				new Jvariant(angleToFill, 5), new Jvariant(point, 12) }, 1285, (short) 1);
		return result.ObjectVal();
	}

	public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distanceBetweenRows, double distanceBetweenColumns,
			double distanceBetweenLevels) {
		// Arguments are positional, so this array's order is the parameter order sent. Rows,
		// columns and levels are all type 22, and the three distances are all type 5. Swapping two
		// of them, say rows 3 and columns 2, still passes the type codes and only changes the
		// layout.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(numberOfRows, 22),
				new Jvariant(numberOfColumns, 22), new Jvariant(numberOfLevels, 22),
				new Jvariant(distanceBetweenRows, 5), new Jvariant(distanceBetweenColumns, 5), new Jvariant(distanceBetweenLevels, 5) },
				1286, (short) 1);
		return result.ObjectVal();
	}

	public void Highlight(boolean boolHighlight) {
		invoke_method_void(new Jvariant[] { new Jvariant(boolHighlight, 11) }, 1287, (short) 1);
	}

	public Object Copy() {
		Jvariant result = invoke_method(null, 1288, (short) 1);
		return result.ObjectVal();
	}

	public void Move(Object fromPoint, Object toPoint) {
		// Points are plain VARIANTs (type 12): whatever Object the caller gives is converted by
		// the bridge, and Java checks nothing about its shape.
		invoke_method_void(new Jvariant[] { new Jvariant(fromPoint, 12),
				new Jvariant(toPoint, 12) }, 1289, (short) 1);
	}

	public void Rotate(Object basePoint, double angle) {
		invoke_method_void(new Jvariant[] { new Jvariant(basePoint, 12),
				new Jvariant(angle, 5) }, 1290, (short) 1);
	}

	public void Rotate3D(Object point1, Object point2, double angle) {
		invoke_method_void(new Jvariant[] { new Jvariant(point1, 12),
				new Jvariant(point2, 12), new Jvariant(angle, 5) }, 1291, (short) 1);
	}

	public Object Mirror(Object point1, Object point2) {
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(point1, 12),
				new Jvariant(point2, 12) }, 1292, (short) 1);
		return result.ObjectVal();
	}

	public Object Mirror3D(Object point1, Object point2, Object point3) {
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(point1, 12),
				new Jvariant(point2, 12), new Jvariant(point3, 12) }, 1293, (short) 1);
		return result.ObjectVal();
	}

	public void ScaleEntity(Object basePoint, double scaleFactor) {
		invoke_method_void(new Jvariant[] { new Jvariant(basePoint, 12),
				new Jvariant(scaleFactor, 5) }, 1294, (short) 1);
	}

	/**
	 * The matrix goes as a single VARIANT, with no size check in Java.
	 */
	public void TransformBy(Object transformationMatrix) {
		invoke_method_void(new Jvariant[] { new Jvariant(transformationMatrix, 12) }, 1295, (short) 1);
	}

	public void Update() {
		invoke_method_void(null, 1296, (short) 1);
	}

	/**
	 * The same by-reference pattern as GetXData: both corner arrays are outputs filled by the
	 * call.
	 */
	public void GetBoundingBox(Object minPoint[], Object maxPoint[]) {
		invoke_method_void(new Jvariant[] { new Jvariant(minPoint, 16396),
				new Jvariant(maxPoint, 16396) }, 1297, (short) 1);
	}

	public Object IntersectWith(Object entity, int extendOption) {
		// The other entity goes as VT_DISPATCH (9) and extendOption as VT_I4 (3); the intersection
		// points return as one Object.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(entity, 9),
				new Jvariant(extendOption, 3) }, 1298, (short) 1);
		return result.ObjectVal();
	}

	public String get_PlotStyleName() {
		Jvariant result = invoke_method(null, 1299, (short) 2);
		return result.StringVal();
	}

	public void set_PlotStyleName(String arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 8) }, 1299, (short) 4);
	}

	public int get_Lineweight() {
		Jvariant result = invoke_method(null, 1300, (short) 2);
		return result.intVal();
	}

	public void set_Lineweight(int arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 3) }, 1300, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		Jvariant result = invoke_method(null, 1301, (short) 2);
		// Wrapped the same way as get_Database, with a new IAcadHyperlinks built on every call.
		return new IAcadHyperlinks(result.intVal());
	}

	public String get_EntityName() {
		Jvariant result = invoke_method(null, 1397, (short) 2);
		return result.StringVal();
	}

	public int get_EntityType() {
		Jvariant result = invoke_method(null, 1398, (short) 2);
		return result.intVal();
	}

	public int get_color() {
		Jvariant result = invoke_method(null, 1280, (short) 2);
		return result.intVal();
	}

	public void set_color(int arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 3) }, 1280, (short) 4);
	}

	/**
	 * Members that belong only to the ellipse use dispatch IDs 1 to 15, apart from the 1024-and-up
	 * and 1280-and-up IDs of the members it shares with other entities.
	 */
	public Object get_StartPoint() {
		Jvariant result = invoke_method(null, 1, (short) 2);
		return result.ObjectVal();
	}

	public Object get_Center() {
		Jvariant result = invoke_method(null, 2, (short) 2);
		return result.ObjectVal();
	}

	public void set_Center(Object arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 12) }, 2, (short) 4);
	}

	/**
	 * Read-only here, as are StartPoint, MinorAxis and Area: none of them has a setter in this
	 * class.
	 */
	public Object get_EndPoint() {
		Jvariant result = invoke_method(null, 3, (short) 2);
		return result.ObjectVal();
	}

	public double get_MajorRadius() {
		Jvariant result = invoke_method(null, 4, (short) 2);
		return result.doubleVal();
	}

	public void set_MajorRadius(double arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 5) }, 4, (short) 4);
	}

	public double get_MinorRadius() {
		Jvariant result = invoke_method(null, 5, (short) 2);
		return result.doubleVal();
	}

	public void set_MinorRadius(double arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 5) }, 5, (short) 4);
	}

	public double get_RadiusRatio() {
		Jvariant result = invoke_method(null, 6, (short) 2);
		return result.doubleVal();
	}

	public void set_RadiusRatio(double arg) {
		// Property write with flag 4; the double goes as VT_R8 like the radius setters.
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 5) }, 6, (short) 4);
	}

	public double get_StartAngle() {
		Jvariant result = invoke_method(null, 7, (short) 2);
		return result.doubleVal();
	}

	public void set_StartAngle(double angle) {
		invoke_method_void(new Jvariant[] { new Jvariant(angle, 5) }, 7, (short) 4);
	}

	public double get_EndAngle() {
		Jvariant result = invoke_method(null, 8, (short) 2);
		return result.doubleVal();
	}

	public void set_EndAngle(double angle) {
		invoke_method_void(new Jvariant[] { new Jvariant(angle, 5) }, 8, (short) 4);
	}

	public double get_StartParameter() {
		Jvariant result = invoke_method(null, 9, (short) 2);
		return result.doubleVal();
	}

	public void set_StartParameter(double parameter) {
		// Start and end parameter are separate properties from start and end angle, with their own
		// IDs (9 and 10 against 7 and 8).
		invoke_method_void(new Jvariant[] { new Jvariant(parameter, 5) }, 9, (short) 4);
	}

	public double get_EndParameter() {
		Jvariant result = invoke_method(null, 10, (short) 2);
		return result.doubleVal();
	}

	public void set_EndParameter(double parameter) {
		invoke_method_void(new Jvariant[] { new Jvariant(parameter, 5) }, 10, (short) 4);
	}

	public Object get_MajorAxis() {
		Jvariant result = invoke_method(null, 11, (short) 2);
		return result.ObjectVal();
	}

	public void set_MajorAxis(Object point) {
		// Takes an Object sent as a plain VARIANT, unlike the double-typed radius setters.
		invoke_method_void(new Jvariant[] { new Jvariant(point, 12) }, 11, (short) 4);
	}

	public Object get_MinorAxis() {
		Jvariant result = invoke_method(null, 12, (short) 2);
		return result.ObjectVal();
	}

	public Object get_Normal() {
		Jvariant result = invoke_method(null, 13, (short) 2);
		return result.ObjectVal();
	}

	public void set_Normal(Object point) {
		invoke_method_void(new Jvariant[] { new Jvariant(point, 12) }, 13, (short) 4);
	}

	public double get_Area() {
		Jvariant result = invoke_method(null, 14, (short) 2);
		return result.doubleVal();
	}

	public Object Offset(double distance) {
		// A method call with one VT_R8 argument; the result comes back as a single Object through
		// ObjectVal.
		Jvariant result = invoke_method(
				new Jvariant[] { new Jvariant(distance, 5) }, 15, (short) 1);
		return result.ObjectVal();
	}
}
