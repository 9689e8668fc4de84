/*
 * Wraps one COM dispatch interface so Java code can read and change a solid drawing entity through
 * the bridge2java Dispatch base. Each method packs any arguments into a Jvariant array, or passes
 * null when there are none. It then calls invoke_method or invoke_method_void with a fixed
 * dispatch ID and a flag that picks a method call, a property get or a property put. A property's
 * getter and setter share one dispatch ID and differ only by that flag. Replies come back as a
 * Jvariant and are unwrapped to a Java type, and results declared as wrapper types are built fresh
 * from the returned int.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadSolid extends Dispatch implements COMconstants
{
	/**
	 * The class ID the no-argument and (int, int) constructors hand to the base; it must match the
	 * literal repeated in those constructors.
	 */
	public static final String clsid = "{96757FD8-8159-4BA8-85A9-F37B34433081}";

	public IAcadSolid()
	{
		super("{96757FD8-8159-4BA8-85A9-F37B34433081}");
	}

	public IAcadSolid(String s)
	{
		super(s);
	}

	public IAcadSolid(int i)
	{
		super(i);
	}

	public IAcadSolid(Object object)
	{
		super(object);
	}

	/**
	 * Forwards the fixed class ID and i to the base; j is not passed on, so two calls that differ
	 * only in j build the same wrapper.
	 */
	public IAcadSolid(int i, int j)
	{
		super("{96757FD8-8159-4BA8-85A9-F37B34433081}", i);
	}

	/**
	 * Like the (int, int) form but with a caller-chosen identifier string s; j again is not
	 * forwarded.
	 */
	public IAcadSolid(String s, int i, int j)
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
	 * The second and third arguments are tagged VT_VARIANT|VT_BYREF and the call returns nothing,
	 * so any data the server reports can only come back through those two arrays. The string s
	 * goes first, marked with the literal type code 8 that this class uses for every string
	 * argument.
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
		// The server's reply is read as an int and handed to the IAcadDatabase int constructor, so
		// a fresh wrapper is built on every call rather than cached.
		return new IAcadDatabase(jvariant.intVal());
	}

	public boolean get_HasExtensionDictionary()
	{
		Jvariant jvariant = invoke_method(null, 1032, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}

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

	/**
	 * Erase and Delete are separate server members with separate dispatch IDs, 1141 and 1028.
	 */
	public void Erase()
	{
		invoke_method_void(null, 1141, (short)DISP_METHOD);
	}

	public IAcadAcCmColor get_TrueColor()
	{
		Jvariant jvariant = invoke_method(null, 1302, (short)DISP_PROPERTYGET);
		return new IAcadAcCmColor(jvariant.intVal());
	}

	/**
	 * The color wrapper is sent tagged VT_DISPATCH, as an interface reference, under ID 1302, the
	 * same ID get_TrueColor reads.
	 */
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
	 * The count i is tagged with the literal code 22 rather than a named constant, the angle d as
	 * a double and obj as a variant. The reply is passed back unconverted, so callers must cast it
	 * themselves.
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
	 * Returns nothing; the result comes back only through the two by-reference variant arrays,
	 * which the caller reads after the call.
	 */
	public void GetBoundingBox(Object aobj[], Object aobj1[])
	{
		Jvariant ajvariant[] = {
			new Jvariant(aobj, VT_VARIANT|VT_BYREF), new Jvariant(aobj1, VT_VARIANT|VT_BYREF)
		};
		invoke_method_void(ajvariant, 1297, (short)DISP_METHOD);
	}

	/**
	 * Unlike the other Object parameters here, obj is tagged VT_DISPATCH, so an interface
	 * reference is expected rather than a point or array; the int goes as VT_I4, not the literal
	 * 22 used for counts.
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
	 * From here the IDs restart at 1: these four properties are specific to this entity kind,
	 * while the 1024 and 1280 blocks above carry the same numbers in IAcadSpline.
	 */
	public Object get_Coordinates()
	{
		Jvariant jvariant = invoke_method(null, 1, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void set_Coordinates(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 1, (short)DISP_PROPERTYPUT);
	}

	public Object get_Normal()
	{
		Jvariant jvariant = invoke_method(null, 2, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	public void set_Normal(Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 2, (short)DISP_PROPERTYPUT);
	}

	public double get_Thickness()
	{
		Jvariant jvariant = invoke_method(null, 3, (short)DISP_PROPERTYGET);
		return jvariant.doubleVal();
	}

	public void set_Thickness(double d)
	{
		Jvariant ajvariant[] = {
			new Jvariant(d, VT_R8)
		};
		invoke_method_void(ajvariant, 3, (short)DISP_PROPERTYPUT);
	}

	/**
	 * A property get that takes an argument: the index i is sent in the argument array with the
	 * read flag, and ID 4 is shared with set_Coordinate. Example: get_Coordinate(2) sends one
	 * Jvariant holding 2 and returns the raw reply object.
	 */
	public Object get_Coordinate(int i)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22)
		};
		Jvariant jvariant = invoke_method(ajvariant, 4, (short)DISP_PROPERTYGET);
		return jvariant.ObjectVal();
	}

	/**
	 * For an indexed property put, the index goes first and the new value second in the array,
	 * because the server matches them by position.
	 */
	public void set_Coordinate(int i, Object obj)
	{
		Jvariant ajvariant[] = {
			new Jvariant(i, 22), new Jvariant(obj, VT_VARIANT)
		};
		invoke_method_void(ajvariant, 4, (short)DISP_PROPERTYPUT);
	}
}
