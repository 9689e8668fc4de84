/*
 * Exposes a second COM collection through the same Dispatch calling pattern. The common object
 * members sit on IDs 1024 to 1035 and 1141, and Item, Count and Add sit on IDs 0 to 2. Each method
 * converts its Jvariant result to a Java value or to a fresh IAcadView wrapper. The Java side
 * keeps no state of its own, so every call goes straight to the COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadViews extends Dispatch implements COMconstants
{
	public static final String clsid = "{DDEC76C4-E07A-46A9-89F2-B1D1954736CA}";

	public IAcadViews()
	{
		super(clsid);
	}

	public IAcadViews(String progId)
	{
		super(progId);
	}

	public IAcadViews(int ptr)
	{
		super(ptr);
	}

	public IAcadViews(Object obj)
	{
		super(obj);
	}

	/**
	 * Like the pointer constructor, except that the class identity is fixed to the clsid constant.
	 */
	public IAcadViews(int iid, int ptr)
	{
		super(clsid, ptr);
	}

	public IAcadViews(String progId, int iid, int ptr)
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
		// The callee receives the three arguments in array order: appName, then the type array,
		// then the value array.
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

                // Every no-argument call in these wrappers passes a null params array, just as the
                // getters pass null directly.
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
		// A new IAcadDatabase wrapper is created on each call from the int the property returns.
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

	public IAcadView Item(Object index)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(index, 12);

		jv_result = invoke_method(params, 0, DISPATCH_METHOD);
		// A new IAcadView is built from the returned int each time, so repeated lookups never
		// return the same Java object.
		return (IAcadView)new IAcadView(jv_result.intVal());
	}

	public int get_Count()
	{
		// ID 1 means Count here, but the same number is Name in IAcadXRecord and BasePoint in
		// IAcadXline. Check each low ID against its own interface when editing.
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).intVal();
	}

	public IAcadView Add(String name)
	{
		Jvariant jv_result;

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(name, 8);

		// The name goes in as a string variant, and the result is wrapped as it is in Item.
		jv_result = invoke_method(params, 2, DISPATCH_METHOD);
		return (IAcadView)new IAcadView(jv_result.intVal());
	}
}
