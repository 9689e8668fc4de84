/*
 * Wraps the COM dispatch interface of a spline entity for Java callers through the bridge2java
 * Dispatch base. Members shared with the other entity wrappers keep the same dispatch IDs as
 * IAcadSolid, in the 1024 and 1280 blocks, while spline members use IDs 1 to 27. Each call packs
 * its arguments into a Jvariant array in the server's positional order and invokes the ID with a
 * method, property-get or property-put flag. It then unwraps the returned Jvariant. Several spline
 * properties have only a getter here, so they can be read but not set through this class.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadSpline extends Dispatch implements COMconstants
{
	/**
	 * Must match the literal in the no-argument and (int, int) constructors.
	 */
	public static final String clsid = "{975097AB-170F-434E-B6A5-012F28F7749A}";

	public IAcadSpline()
	{
		super("{975097AB-170F-434E-B6A5-012F28F7749A}");
	}

	public IAcadSpline(String s)
	{
		super(s);
	}

	public IAcadSpline(int i)
	{
		super(i);
	}

	public IAcadSpline(Object object)
	{
		super(object);
	}

	/**
	 * Passes the fixed class ID and i to the base; j is dropped.
	 */
	public IAcadSpline(int i, int j)
	{
		super("{975097AB-170F-434E-B6A5-012F28F7749A}", i);
	}

	public IAcadSpline(String s, int i, int j)
	{
		super(s, i);
	}

	public String get_Handle()
	{
		Jvariant jvariant = invoke_method(null, 1024, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	public String get_ObjectName()
	{
		Jvariant jvariant = invoke_method(null, 1025, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	/**
	 * Same layout as in IAcadSolid: the string key first, then two by-reference variant arrays
	 * that are the only path for output, since the call returns nothing.
	 */
	public void GetXData(String s, Object aobj[], Object aobj1[])
	{
		Jvariant ajvariant[] = {
			new Jvariant(s, 8), new Jvariant(aobj, VT_VARIANT|VT_BYREF), new Jvariant(aobj1, VT_VARIANT|VT_BYREF)
		};
		invoke_method_void(ajvariant, 1026, (short)DISP_METHOD);
	}

	public void SetXData(Object obj, Object obj1)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(obj1, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 1027, (short)DISP_METHOD);
	}

	public void Delete()
	{
		invoke_method_void(null, 1028, (short)DISP_METHOD);
	}

	public int get_ObjectID()
	{
		Jvariant jvariant = invoke_method(null, 1029, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public Object get_Application()
	{
		Jvariant jvariant = invoke_method(null, 1030, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public IAcadDatabase get_Database()
	{
		Jvariant jvariant = invoke_method(null, 1031, (short)DISP_PROPERTYGET);
		return new IAcadDatabase(jvariant.intVal());
	}

	public boolean get_HasExtensionDictionary()
	{
		Jvariant jvariant = invoke_method(null, 1032, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	/**
	 * Unlike get_Database, this is invoked with DISP_METHOD, not DISP_PROPERTYGET; the int it
	 * returns is wrapped in a new IAcadDictionary on every call.
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		Jvariant jvariant = invoke_method(null, 1033, (short)DISP_METHOD);
		return new IAcadDictionary(jvariant.intVal());
	}

	public int get_OwnerID()
	{
		Jvariant jvariant = invoke_method(null, 1034, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public Object get_Document()
	{
		Jvariant jvariant = invoke_method(null, 1035, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void Erase()
	{
		invoke_method_void(null, 1141, (short)DISP_METHOD);
	}

	public IAcadAcCmColor get_TrueColor()
	{
		Jvariant jvariant = invoke_method(null, 1302, (short)DISP_PROPERTYGET);
		return new IAcadAcCmColor(jvariant.intVal());
	}

	public void set_TrueColor(IAcadAcCmColor iacadaccmcolor)
	{
		Jvariant ajvariant[] = {
			new Jvariant(iacadaccmcolor, VT_DISPATCH)
		};
		invoke_method_void(ajvariant, 1302, (short)DISP_PROPERTYPUT);
	}

	public String get_Layer()
	{
		Jvariant jvariant = invoke_method(null, 1281, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	public void set_Layer(String s)
	{
		Jvariant ajvariant[] = {
			new Jvariant(s, 8)
		};
		invoke_method_void(ajvariant, 1281, (short)DISP_PROPERTYPUT);
	}

	public String get_Linetype()
	{
		Jvariant jvariant = invoke_method(null, 1282, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	public void set_Linetype(String s)
	{
		Jvariant ajvariant[] = {
			new Jvariant(s, 8)
		};
		invoke_method_void(ajvariant, 1282, (short)DISP_PROPERTYPUT);
	}

	public double get_LinetypeScale()
	{
		Jvariant jvariant = invoke_method(null, 1283, (short)DISP_PROPERTYGET);
		return jvariant.doubleVal();
	}

	public void set_LinetypeScale(double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 1283, (short)DISP_PROPERTYPUT);
	}

	public boolean get_Visible()
	{
		Jvariant jvariant = invoke_method(null, 1284, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	public void set_Visible(boolean flag)
	{
		Jvariant ajvariant[] = {
			new Jvariant(flag, VT_BOOL)
		};
		invoke_method_void(ajvariant, 1284, (short)DISP_PROPERTYPUT);
	}

	/**
	 * Returns the raw object from the reply without conversion; callers cast it to whatever the
	 * server sent.
	 */
	public Object ArrayPolar(int i, double d, Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(d, VT_R8), new Jvariant(obj, VT_VARIANT)
		};
		Jvariant jvariant = invoke_method(ajvariant, 1285, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(j, 22), new Jvariant(k, 22), new Jvariant(d, VT_R8), new Jvariant(d1, VT_R8), new Jvariant(d2, VT_R8)
		};
		Jvariant jvariant = invoke_method(ajvariant, 1286, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public void Highlight(boolean flag)
	{
		Jvariant ajvariant[] = {
			new Jvariant(flag, VT_BOOL)
		};
		invoke_method_void(ajvariant, 1287, (short)DISP_METHOD);
	}

	public Object Copy()
	{
		Jvariant jvariant = invoke_method(null, 1288, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public void Move(Object obj, Object obj1)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(obj1, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 1289, (short)DISP_METHOD);
	}

	public void Rotate(Object obj, double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 1290, (short)DISP_METHOD);
	}

	public void Rotate3D(Object obj, Object obj1, double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(obj1, VT_VARIANT), new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 1291, (short)DISP_METHOD);
	}

	public Object Mirror(Object obj, Object obj1)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(obj1, VT_VARIANT)
		};
		Jvariant jvariant = invoke_method(ajvariant, 1292, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public Object Mirror3D(Object obj, Object obj1, Object obj2)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(obj1, VT_VARIANT), new Jvariant(obj2, VT_VARIANT)
		};
		Jvariant jvariant = invoke_method(ajvariant, 1293, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public void ScaleEntity(Object obj, double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT), new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 1294, (short)DISP_METHOD);
	}

	public void TransformBy(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 1295, (short)DISP_METHOD);
	}

	public void Update()
	{
		invoke_method_void(null, 1296, (short)DISP_METHOD);
	}

	/**
	 * Returns nothing; results come back only through the two by-reference arrays.
	 */
	public void GetBoundingBox(Object aobj[], Object aobj1[])
	{
		Jvariant ajvariant[] = {
			new Jvariant(aobj, VT_VARIANT|VT_BYREF), new Jvariant(aobj1, VT_VARIANT|VT_BYREF)
		};
		invoke_method_void(ajvariant, 1297, (short)DISP_METHOD);
	}

	/**
	 * obj is tagged VT_DISPATCH, so an interface reference is expected, and i goes as VT_I4.
	 */
	public Object IntersectWith(Object obj, int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_DISPATCH), new Jvariant(i, VT_I4)
		};
		Jvariant jvariant = invoke_method(ajvariant, 1298, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public String get_PlotStyleName()
	{
		Jvariant jvariant = invoke_method(null, 1299, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	public void set_PlotStyleName(String s)
	{
		Jvariant ajvariant[] = {
			new Jvariant(s, 8)
		};
		invoke_method_void(ajvariant, 1299, (short)DISP_PROPERTYPUT);
	}

	public int get_Lineweight()
	{
		Jvariant jvariant = invoke_method(null, 1300, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public void set_Lineweight(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, VT_I4)
		};
		invoke_method_void(ajvariant, 1300, (short)DISP_PROPERTYPUT);
	}

	public IAcadHyperlinks get_Hyperlinks()
	{
		Jvariant jvariant = invoke_method(null, 1301, (short)DISP_PROPERTYGET);
		return new IAcadHyperlinks(jvariant.intVal());
	}

	public String get_EntityName()
	{
		Jvariant jvariant = invoke_method(null, 1397, (short)DISP_PROPERTYGET);
		return jvariant.StringVal();
	}

	public int get_EntityType()
	{
		Jvariant jvariant = invoke_method(null, 1398, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public int get_color()
	{
		Jvariant jvariant = invoke_method(null, 1280, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public void set_color(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, VT_I4)
		};
		invoke_method_void(ajvariant, 1280, (short)DISP_PROPERTYPUT);
	}

	/**
	 * A read-only count at ID 1 with no matching setter; set_ControlPoints at ID 2 is the way to
	 * replace the points themselves.
	 */
	public int get_NumberOfControlPoints()
	{
		Jvariant jvariant = invoke_method(null, 1, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public Object get_ControlPoints()
	{
		Jvariant jvariant = invoke_method(null, 2, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	/**
	 * The whole point collection goes over as one variant and shares ID 2 with the getter, unlike
	 * SetControlPoint, which changes one entry by index through its own method ID 14.
	 */
	public void set_ControlPoints(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 2, (short)DISP_PROPERTYPUT);
	}

	/**
	 * Read-only, with no setter; fit points are changed through set_FitPoints, SetFitPoint,
	 * AddFitPoint or DeleteFitPoint.
	 */
	public int get_NumberOfFitPoints()
	{
		Jvariant jvariant = invoke_method(null, 3, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public Object get_FitPoints()
	{
		Jvariant jvariant = invoke_method(null, 4, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void set_FitPoints(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 4, (short)DISP_PROPERTYPUT);
	}

	/**
	 * Degree, Closed, IsPlanar, IsRational and IsPeriodic, at IDs 5 to 9, have getters only, so
	 * this class offers no direct way to set them; ElevateOrder sends an int through method ID 22.
	 */
	public int get_Degree()
	{
		Jvariant jvariant = invoke_method(null, 5, (short)DISP_PROPERTYGET);
		return jvariant.intVal();
	}

	public boolean get_Closed()
	{
		Jvariant jvariant = invoke_method(null, 6, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	public boolean get_IsPlanar()
	{
		Jvariant jvariant = invoke_method(null, 7, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	public boolean get_IsRational()
	{
		Jvariant jvariant = invoke_method(null, 8, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	public boolean get_IsPeriodic()
	{
		Jvariant jvariant = invoke_method(null, 9, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

	public Object get_StartTangent()
	{
		Jvariant jvariant = invoke_method(null, 10, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	/**
	 * The tangent goes as one variant under ID 10, the same ID get_StartTangent reads; EndTangent
	 * follows the same pattern at ID 11.
	 */
	public void set_StartTangent(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 10, (short)DISP_PROPERTYPUT);
	}

	public Object get_EndTangent()
	{
		Jvariant jvariant = invoke_method(null, 11, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void set_EndTangent(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 11, (short)DISP_PROPERTYPUT);
	}

	/**
	 * A double-valued property sharing ID 12 between get and put; the put sends the value tagged
	 * VT_R8.
	 */
	public double get_FitTolerance()
	{
		Jvariant jvariant = invoke_method(null, 12, (short)DISP_PROPERTYGET);
		return jvariant.doubleVal();
	}

	public void set_FitTolerance(double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 12, (short)DISP_PROPERTYPUT);
	}

	/**
	 * A read-only double at ID 13; no setter exists.
	 */
	public double get_Area()
	{
		Jvariant jvariant = invoke_method(null, 13, (short)DISP_PROPERTYGET);
		return jvariant.doubleVal();
	}

	/**
	 * Index first, point second, both positional. The index is tagged with the literal code 22
	 * that this class uses for every int index or count, while VT_I4 is kept for Lineweight, color
	 * and IntersectWith's int.
	 */
	public void SetControlPoint(int i, Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 14, (short)DISP_METHOD);
	}

	/**
	 * A method call, not an indexed property get, so the index goes in the argument array with
	 * DISP_METHOD. Example: GetControlPoint(0) sends one Jvariant holding 0 to ID 15 and returns
	 * the raw reply object.
	 */
	public Object GetControlPoint(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		Jvariant jvariant = invoke_method(ajvariant, 15, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	public void SetFitPoint(int i, Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 16, (short)DISP_METHOD);
	}

	public Object GetFitPoint(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		Jvariant jvariant = invoke_method(ajvariant, 17, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	/**
	 * Changes one weight by index through method ID 18, while set_Weights at ID 27 replaces the
	 * whole set as one variant; GetWeight(i) reads back through ID 19 as a double.
	 */
	public void SetWeight(int i, double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 18, (short)DISP_METHOD);
	}

	public double GetWeight(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		Jvariant jvariant = invoke_method(ajvariant, 19, (short)DISP_METHOD);
		return jvariant.doubleVal();
	}

	/**
	 * Takes the same index-then-point layout as SetFitPoint, but goes to method ID 20 instead of
	 * 16.
	 */
	public void AddFitPoint(int i, Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 20, (short)DISP_METHOD);
	}

	public void DeleteFitPoint(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		invoke_method_void(ajvariant, 21, (short)DISP_METHOD);
	}

	public void ElevateOrder(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		invoke_method_void(ajvariant, 22, (short)DISP_METHOD);
	}

	/**
	 * The distance goes as a double, and the reply is returned as a raw object, not a wrapper, so
	 * callers convert it themselves.
	 */
	public Object Offset(double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(d, VT_R8)
		};
		Jvariant jvariant = invoke_method(ajvariant, 23, (short)DISP_METHOD);
		return jvariant.ObjectVal();
	}

	/**
	 * Takes no arguments; it and Reverse are plain method calls with a null argument array.
	 */
	public void PurgeFitData()
	{
		invoke_method_void(null, 24, (short)DISP_METHOD);
	}

	public void Reverse()
	{
		invoke_method_void(null, 25, (short)DISP_METHOD);
	}

	public Object get_Knots()
	{
		Jvariant jvariant = invoke_method(null, 26, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	/**
	 * Knots and Weights are whole-array properties at IDs 26 and 27, sent and returned as single
	 * variants.
	 */
	public void set_Knots(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 26, (short)DISP_PROPERTYPUT);
	}

	public Object get_Weights()
	{
		Jvariant jvariant = invoke_method(null, 27, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void set_Weights(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 27, (short)DISP_PROPERTYPUT);
	}
}
