/*
 * Wraps the generic entity COM dispatch interface and exposes the members that drawing entities
 * share. These members use the same dispatch IDs, variant type codes and invoke flags as their
 * counterparts in IAcadEllipse. Each call goes through the inherited invoke_method or
 * invoke_method_void with flag 2 for reads, 4 for writes and 1 for methods. Returned interfaces
 * are rewrapped from an int. DoRelease also blocks on the object's own monitor and wakes other
 * threads waiting on it when it ends. The static logger records what that method catches.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

// Referenced classes of package acad:
//            IAcadDictionary, IAcadDatabase, IAcadAcCmColor, IAcadHyperlinks

public class IAcadEntity extends Dispatch implements COMconstants {

	/**
	 * The no-argument and (context, reserved) constructors repeat this literal instead of using
	 * the field.
	 */
	public static final String clsid = "{ED471E71-0DED-490F-A11E-FC857711441A}";
	/**
	 * One logger for all instances; in this class only DoRelease uses it, at debug level, with the
	 * exception attached so the trace reaches the log as well as stderr.
	 */
	private static Logger logger = Logger.getLogger(IAcadEntity.class);

	public IAcadEntity() {
		super("{ED471E71-0DED-490F-A11E-FC857711441A}");
		
	}

	public IAcadEntity(String classId) {
		super(classId);
	}

	public IAcadEntity(int dispatchPointer) {
		super(dispatchPointer);
	}

	public IAcadEntity(Object dispatchObject) {
		super(dispatchObject);
	}

	/**
	 * reserved is ignored; only context reaches Dispatch.
	 */
	public IAcadEntity(int context, int reserved) {
		super("{ED471E71-0DED-490F-A11E-FC857711441A}", context);
	}

	public IAcadEntity(String classId, int context, int reserved) {
		super(classId, context);
		
	}
	
	// Waits on this object's monitor; any exception is printed and logged, then waiters are notified.
	public int DoRelease() {
		// Without this object's monitor, wait throws IllegalMonitorStateException, which is
		// printed and logged like any other; notifyAll takes the monitor itself.
		try {
			// If the caller holds the monitor, this blocks until a notify, notifyAll or interrupt;
			// an interrupt arrives as InterruptedException and takes the same catch path.
			wait();
			// Thrown every time, so a normal wakeup also reaches the catch block and the logging
			// and notifyAll run on every path. This exception has a null message, so the debug
			// call logs a null message with the trace.
			throw new Exception();
		} catch (Exception exception) {
			exception.printStackTrace();
			logger.debug(exception.getMessage(),exception);
			synchronized (this) {
				notifyAll();
			}
		}
		// Returns 0 whichever path the try took, unless an Error escapes, so callers cannot tell a
		// wakeup from a failure by the result.
		return 0;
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
	 * xDataTypeArray is a single Object here while xDataValueArray is an array, yet both are
	 * wrapped as 16396, a by-reference VARIANT, and act as outputs.
	 */
	public void GetXData(String appName, Object xDataTypeArray, Object xDataValueArray[]) {
		invoke_method_void(new Jvariant[] { new Jvariant(appName, 8),
				new Jvariant(xDataTypeArray, 16396), new Jvariant(xDataValueArray, 16396) }, 1026, (short) 1);
	}

	public void SetXData(Object xDataTypeArray, Object xDataValueArray) {
		invoke_method_void(new Jvariant[] { new Jvariant(xDataTypeArray, 12),
				new Jvariant(xDataValueArray, 12) }, 1027, (short) 1);
	}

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
		// New IAcadDatabase wrapper built from the int result on each call.
		return new IAcadDatabase(result.intVal());
	}

	public boolean get_HasExtensionDictionary() {
		Jvariant result = invoke_method(null, 1032, (short) 2);
		return result.booleanVal();
	}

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

	public void set_TrueColor(IAcadAcCmColor trueColor) {
		// Passed as VT_DISPATCH (9); get_TrueColor reads the same ID 1302 with flag 2.
		invoke_method_void(new Jvariant[] { new Jvariant(trueColor, 9) }, 1302, (short) 4);
	}

	public String get_Layer() {
		Jvariant result = invoke_method(null, 1281, (short) 2);
		return result.StringVal();
	}

	public void set_Layer(String Layer) {
		// Layer and linetype names go as BSTR (type 8).
		invoke_method_void(new Jvariant[] { new Jvariant(Layer, 8) }, 1281, (short) 4);
	}

	public String get_Linetype() {
		Jvariant result = invoke_method(null, 1282, (short) 2);
		return result.StringVal();
	}

	public void set_Linetype(String linetype) {
		invoke_method_void(new Jvariant[] { new Jvariant(linetype, 8) }, 1282, (short) 4);
	}

	public double get_LinetypeScale() {
		Jvariant result = invoke_method(null, 1283, (short) 2);
		return result.doubleVal();
	}

	public void set_LinetypeScale(double arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 5) }, 1283, (short) 4);
	}

	public boolean get_Visible() {
		Jvariant result = invoke_method(null, 1284, (short) 2);
		return result.booleanVal();
	}

	public void set_Visible(boolean arg) {
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 11) }, 1284, (short) 4);
	}

	public Object ArrayPolar(int numberOfObjects, double angleToFill, Object point) {
		// The count is VT_INT (22); the centre point is a plain VARIANT.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(numberOfObjects, 22),
				new Jvariant(angleToFill, 5), new Jvariant(point, 12) }, 1285, (short) 1);
		return result.ObjectVal();
	}

	public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distanceBetweenRows, double distanceBetweenColumns, double distanceBetweenLevels) {
		// Positional arguments: three type-22 counts, then three type-5 distances, in this order.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(numberOfRows, 22),
				new Jvariant(numberOfColumns, 22), new Jvariant(numberOfLevels, 22),
				new Jvariant(distanceBetweenRows, 5), new Jvariant(distanceBetweenColumns, 5),
				new Jvariant(distanceBetweenLevels, 5) }, 1286, (short) 1);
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

	public void TransformBy(Object transformationMatrix) {
		invoke_method_void(new Jvariant[] { new Jvariant(transformationMatrix, 12) }, 1295, (short) 1);
	}

	public void Update() {
		invoke_method_void(null, 1296, (short) 1);
	}

	public void GetBoundingBox(Object minPoint[], Object maxPoint[]) {
		// Both corners are by-reference outputs, as in GetXData.
		invoke_method_void(new Jvariant[] { new Jvariant(minPoint, 16396),
				new Jvariant(maxPoint, 16396) }, 1297, (short) 1);
	}

	public Object IntersectWith(Object intersectEntity, int extendOption) {
		// The target goes as VT_DISPATCH and the option as VT_I4; the result is one Object.
		Jvariant result = invoke_method(new Jvariant[] { new Jvariant(intersectEntity, 9),
				new Jvariant(extendOption, 3) }, 1298, (short) 1);
		return result.ObjectVal();
	}

	public String get_PlotStyleName() {
		Jvariant result = invoke_method(null, 1299, (short) 2);
		return result.StringVal();
	}

	public void set_PlotStyleName(String styleName) {
		invoke_method_void(new Jvariant[] { new Jvariant(styleName, 8) }, 1299, (short) 4);
	}

	public int get_Lineweight() {
		Jvariant result = invoke_method(null, 1300, (short) 2);
		return result.intVal();
	}

	public void set_Lineweight(int LineWeight) {
		// Sent as VT_I4 (3), the same as set_color, not as VT_INT like the array counts.
		invoke_method_void(new Jvariant[] { new Jvariant(LineWeight, 3) }, 1300, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		Jvariant result = invoke_method(null, 1301, (short) 2);
		return new IAcadHyperlinks(result.intVal());
	}

	public String get_EntityName() {
		// EntityName and EntityType use IDs 1397 and 1398, outside the 1280 to 1302 block of the
		// other shared properties.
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
		// The int color index goes as VT_I4 under ID 1280, separate from the TrueColor object
		// under 1302.
		invoke_method_void(new Jvariant[] { new Jvariant(arg, 3) }, 1280, (short) 4);
	}
	
	
}
