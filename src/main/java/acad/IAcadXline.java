/*
 * Wraps a COM drawing entity through Dispatch. The common object members come first (IDs 1024 to
 * 1035 and 1141). Shared entity members follow on IDs 1280 to 1302, 1397 and 1398: colour, layer,
 * linetype, visibility and geometric edits. This entity's own base point, second point, direction
 * vector and Offset sit on IDs 1 to 4. Points, vectors and matrices are passed as untyped Object
 * values, so the Java side does no checking of their shape. Interface results come back as fresh
 * wrapper objects.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadXline extends Dispatch implements COMconstants
{
	public static final String clsid = "{5E5BD910-4F2F-4765-A509-1562430C8705}";

	public IAcadXline()
	{
		super(clsid);
	}

	public IAcadXline(String progId)
	{
		super(progId);
	}

	public IAcadXline(int ptr)
	{
		super(ptr);
	}

	public IAcadXline(Object obj)
	{
		super(obj);
	}

	public IAcadXline(int iid, int ptr)
	{
		super(clsid, ptr);
	}

	public IAcadXline(String progId, int iid, int ptr)
	{
		super(progId, ptr);
	}

	// Instance methods

	public String get_Handle()
	{
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName()
	{
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	public void GetXData(String appName, Object[] xdataType, Object[] xdataValue)
	{
		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(appName, 8);
		params[1] = new Jvariant(xdataType, 16396);
		params[2] = new Jvariant(xdataValue, 16396);

		invoke_method_void(params, 1026, DISPATCH_METHOD);
		return;
	}

	public void SetXData(Object xdataType, Object xdataValue)
	{
		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(xdataType, 12);
		params[1] = new Jvariant(xdataValue, 12);

		invoke_method_void(params, 1027, DISPATCH_METHOD);
		return;
	}

	public void Delete()
	{
		Jvariant[] params = null;

                invoke_method_void(params, 1028, DISPATCH_METHOD);
		return;
	}

	public int get_ObjectID()
	{
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application()
	{
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public IAcadDatabase get_Database()
	{
		return (IAcadDatabase)new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET).intVal());
	}

	public boolean get_HasExtensionDictionary()
	{
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary()
	{
		Jvariant jv_result;

		jv_result = invoke_method(null, 1033, DISPATCH_METHOD);
		return (IAcadDictionary)new IAcadDictionary(jv_result.intVal());
	}

	public int get_OwnerID()
	{
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document()
	{
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase()
	{
		Jvariant[] params = null;

                invoke_method_void(params, 1141, DISPATCH_METHOD);
		return;
	}

	/**
	 * The property is read on ID 1302, and the returned int becomes a new IAcadAcCmColor on each
	 * call; set_TrueColor writes through the same ID.
	 */
	public IAcadAcCmColor get_TrueColor()
	{
		Jvariant jv_result;

		jv_result = invoke_method(null, 1302, DISPATCH_PROPERTYGET);
		return (IAcadAcCmColor)new IAcadAcCmColor(jv_result.intVal());
	}

	public void set_TrueColor(IAcadAcCmColor pColor)
	{
		Jvariant[] params = new Jvariant[1];
		// The colour object uses the same type code as the entity argument of IntersectWith, not
		// the code used for points.
		params[0] = new Jvariant(pColor, 9);

		invoke_method_void(params, 1302, DISPATCH_PROPERTYPUT);
		return;
	}

	/**
	 * Layer, Linetype, LinetypeScale and Visible each pair a getter and a setter on one ID, from
	 * 1281 to 1284.
	 */
	public String get_Layer()
	{
		return invoke_method(null, 1281, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Layer(String pbstrLayer)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pbstrLayer, 8);

		invoke_method_void(params, 1281, DISPATCH_PROPERTYPUT);
		return;
	}

	public String get_Linetype()
	{
		return invoke_method(null, 1282, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Linetype(String pbstrLinetype)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pbstrLinetype, 8);

		invoke_method_void(params, 1282, DISPATCH_PROPERTYPUT);
		return;
	}

	public double get_LinetypeScale()
	{
		return invoke_method(null, 1283, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_LinetypeScale(double pdLinetypeScale)
	{
		Jvariant[] params = new Jvariant[1];
		// The scale uses the double type code, which is also used below for angles, distances and
		// scale factors.
		params[0] = new Jvariant(pdLinetypeScale, 5);

		invoke_method_void(params, 1283, DISPATCH_PROPERTYPUT);
		return;
	}

	public boolean get_Visible()
	{
		return invoke_method(null, 1284, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_Visible(boolean pbVisible)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pbVisible, 11);

		invoke_method_void(params, 1284, DISPATCH_PROPERTYPUT);
		return;
	}

	/**
	 * No wrapper is built, so callers receive the raw ObjectVal and must cast or unpack it
	 * themselves.
	 */
	public Object ArrayPolar(int nNumberOfObjects, double dAngleToFill, Object basePoint)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[3];
		// The count uses a different int type code (22) from set_Lineweight and set_color (3);
		// keep each one as it is when editing.
		params[0] = new Jvariant(nNumberOfObjects, 22);
		params[1] = new Jvariant(dAngleToFill, 5);
		params[2] = new Jvariant(basePoint, 12);

		jv_result = invoke_method(params, 1285, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	public Object ArrayRectangular(int nNumberOfRows, int nNumberOfColumns, int nNumberOfLevels, double dDistBetweenRows, double dDistBetweenCols, double dDistBetweenLevels)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[6];
		// The six arguments keep a fixed order, three counts and then three distances. For
		// example, 2 rows, 3 columns, 1 level, 10.0, 20.0 and 0.0 fill params[0] to params[5] in
		// that order.
		params[0] = new Jvariant(nNumberOfRows, 22);
		params[1] = new Jvariant(nNumberOfColumns, 22);
		params[2] = new Jvariant(nNumberOfLevels, 22);
		params[3] = new Jvariant(dDistBetweenRows, 5);
		params[4] = new Jvariant(dDistBetweenCols, 5);
		params[5] = new Jvariant(dDistBetweenLevels, 5);

		jv_result = invoke_method(params, 1286, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	public void Highlight(boolean highlightFlag)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(highlightFlag, 11);

		invoke_method_void(params, 1287, DISPATCH_METHOD);
		return;
	}

	public Object Copy()
	{
		Jvariant jv_result;

		// Copy has no arguments and returns its result unconverted, unlike get_Database, which
		// builds a wrapper.
		jv_result = invoke_method(null, 1288, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	public void Move(Object fromPoint, Object toPoint)
	{
		Jvariant[] params = new Jvariant[2];
		// Both points are wrapped as plain variants, so any point form the bridge accepts can be
		// passed.
		params[0] = new Jvariant(fromPoint, 12);
		params[1] = new Jvariant(toPoint, 12);

		invoke_method_void(params, 1289, DISPATCH_METHOD);
		return;
	}

	public void Rotate(Object basePoint, double rotationAngle)
	{
		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(basePoint, 12);
		params[1] = new Jvariant(rotationAngle, 5);

		invoke_method_void(params, 1290, DISPATCH_METHOD);
		return;
	}

	public void Rotate3D(Object point1, Object point2, double rotationAngle)
	{
		Jvariant[] params = new Jvariant[3];
		// The two points come first and the angle last, matching the order the COM side receives.
		params[0] = new Jvariant(point1, 12);
		params[1] = new Jvariant(point2, 12);
		params[2] = new Jvariant(rotationAngle, 5);

		invoke_method_void(params, 1291, DISPATCH_METHOD);
		return;
	}

	public Object Mirror(Object point1, Object point2)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(point1, 12);
		params[1] = new Jvariant(point2, 12);

		// Mirror and Mirror3D both return the raw result Object and build no wrapper.
		jv_result = invoke_method(params, 1292, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	public Object Mirror3D(Object point1, Object point2, Object point3)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(point1, 12);
		params[1] = new Jvariant(point2, 12);
		params[2] = new Jvariant(point3, 12);

		jv_result = invoke_method(params, 1293, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	public void ScaleEntity(Object basePoint, double scaleFactor)
	{
		Jvariant[] params = new Jvariant[2];
		// The base point goes first and the factor second.
		params[0] = new Jvariant(basePoint, 12);
		params[1] = new Jvariant(scaleFactor, 5);

		invoke_method_void(params, 1294, DISPATCH_METHOD);
		return;
	}

	public void TransformBy(Object transformationMatrix)
	{
		Jvariant[] params = new Jvariant[1];
		// The matrix travels as one Object; its size is not checked on the Java side.
		params[0] = new Jvariant(transformationMatrix, 12);

		invoke_method_void(params, 1295, DISPATCH_METHOD);
		return;
	}

	public void Update()
	{
		// The null params array marks Update as a call with no arguments.
		Jvariant[] params = null;

		invoke_method_void(params, 1296, DISPATCH_METHOD);
		return;
	}

	public void GetBoundingBox(Object[] minPoint, Object[] maxPoint)
	{
		Jvariant[] params = new Jvariant[2];
		// Both arrays use the array type code, like the GetXData arrays, while Move and Rotate
		// take single Objects.
		params[0] = new Jvariant(minPoint, 16396);
		params[1] = new Jvariant(maxPoint, 16396);

		invoke_method_void(params, 1297, DISPATCH_METHOD);
		return;
	}

	public Object IntersectWith(Object entity, int Intersecttype)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[2];
		// The other entity uses the object type code and the mode an int code, and the result is
		// returned raw.
		params[0] = new Jvariant(entity, 9);
		params[1] = new Jvariant(Intersecttype, 3);

		jv_result = invoke_method(params, 1298, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}

	/**
	 * PlotStyleName, Lineweight and color follow the same get/put pairing on IDs 1299, 1300 and
	 * 1280.
	 */
	public String get_PlotStyleName()
	{
		return invoke_method(null, 1299, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_PlotStyleName(String pbstrName)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pbstrName, 8);

		invoke_method_void(params, 1299, DISPATCH_PROPERTYPUT);
		return;
	}

	public int get_Lineweight()
	{
		return invoke_method(null, 1300, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_Lineweight(int pLineweight)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pLineweight, 3);

		invoke_method_void(params, 1300, DISPATCH_PROPERTYPUT);
		return;
	}

	public IAcadHyperlinks get_Hyperlinks()
	{
		Jvariant jv_result;

		jv_result = invoke_method(null, 1301, DISPATCH_PROPERTYGET);
		// Each read builds a new IAcadHyperlinks wrapper from the returned int.
		return (IAcadHyperlinks)new IAcadHyperlinks(jv_result.intVal());
	}

	/**
	 * EntityName and EntityType have getters only; nothing in this class writes IDs 1397 or 1398.
	 */
	public String get_EntityName()
	{
		return invoke_method(null, 1397, DISPATCH_PROPERTYGET).StringVal();
	}

	public int get_EntityType()
	{
		return invoke_method(null, 1398, DISPATCH_PROPERTYGET).intVal();
	}

	public int get_color()
	{
		return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_color(int pColor)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pColor, 3);

		invoke_method_void(params, 1280, DISPATCH_PROPERTYPUT);
		return;
	}

	/**
	 * IDs 1 to 4 are this entity's own members; in the collection and record wrappers the same
	 * numbers mean other things.
	 */
	public Object get_BasePoint()
	{
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_BasePoint(Object pPoint)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pPoint, 12);

		invoke_method_void(params, 1, DISPATCH_PROPERTYPUT);
		return;
	}

	public Object get_SecondPoint()
	{
		return invoke_method(null, 2, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_SecondPoint(Object pPoint)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pPoint, 12);

		invoke_method_void(params, 2, DISPATCH_PROPERTYPUT);
		return;
	}

	public Object get_DirectionVector()
	{
		// DirectionVector reads and writes through ID 3, like the two point properties above it.
		return invoke_method(null, 3, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_DirectionVector(Object pVector)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(pVector, 12);

		invoke_method_void(params, 3, DISPATCH_PROPERTYPUT);
		return;
	}

	public Object Offset(double offsetDist)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[1];
		// Offset is the only member on ID 4 in this class; it sends the distance as a double and
		// returns the raw result Object.
		params[0] = new Jvariant(offsetDist, 5);

		jv_result = invoke_method(params, 4, DISPATCH_METHOD);
		return jv_result.ObjectVal();
	}
}
