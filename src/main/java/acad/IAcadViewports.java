/*
 * Wraps a COM automation object in a Java class. Each method packs its arguments into a Jvariant
 * array in declared order and calls the inherited invoke_method or invoke_method_void with a fixed
 * dispatch ID and a call kind. It then converts the returned Jvariant to a Java value. When a
 * result is itself an interface, it arrives as an int, and that int goes to a new wrapper's
 * pointer constructor. The object members on IDs 1024 to 1035 and 1141 repeat in the sibling
 * wrappers, while IDs 0 to 3 belong to the collection.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadViewports extends Dispatch implements COMconstants
{
	/**
	 * The no-argument constructor and the (iid, ptr) constructor both pass this constant, so
	 * objects from either one carry the same class identity.
	 */
	public static final String clsid = "{5EF9CF1C-DB3D-4A14-84CD-BAB3F372B779}";

	public IAcadViewports()
	{
		super(clsid);
	}

	public IAcadViewports(String progId)
	{
		super(progId);
	}

	public IAcadViewports(int ptr)
	{
		super(ptr);
	}

	public IAcadViewports(Object obj)
	{
		super(obj);
	}

	/**
	 * Pairs this class's own clsid with the given pointer, not a program ID.
	 */
	public IAcadViewports(int iid, int ptr)
	{
		super(clsid, ptr);
	}

	public IAcadViewports(String progId, int iid, int ptr)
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
		// Both arrays use a different type code from the plain Object arguments of SetXData, so
		// the argument forms of the two methods are not interchangeable.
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
		// Each call builds a new IAcadDatabase from the returned int, so two calls give two
		// distinct Java objects.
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

	public IAcadViewport Item(Object index)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(index, 12);

		// The index is wrapped as one plain Object variant, so any value the bridge can convert
		// may be passed.
		jv_result = invoke_method(params, 0, DISPATCH_METHOD);
		return (IAcadViewport)new IAcadViewport(jv_result.intVal());
	}

	public int get_Count()
	{
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).intVal();
	}

	public IAcadViewport Add(String name)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(name, 8);

		// The result is wrapped the same way as in Item, so Add and Item each return a fresh
		// IAcadViewport.
		jv_result = invoke_method(params, 2, DISPATCH_METHOD);
		return (IAcadViewport)new IAcadViewport(jv_result.intVal());
	}

	public void DeleteConfiguration(String name)
	{
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(name, 8);

		// Among the wrappers here, only this collection uses ID 3; IAcadViews stops at Add.
		invoke_method_void(params, 3, DISPATCH_METHOD);
		return;
	}
}
