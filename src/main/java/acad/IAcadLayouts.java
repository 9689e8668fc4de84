/*
 * Wraps the COM collection of layouts with the same Jvariant and dispatch-ID calling pattern as
 * IAcadLayout, including IDs 1024 to 1035 and 1141 for the common object members. Item and Add
 * each take the int pointer the server returns and wrap it in a new IAcadLayout. This makes the
 * collection the way to reach individual layout objects, whose own members IAcadLayout provides.
 * get_Count reports the collection size through ID 1, which in IAcadLayout means Name instead.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadLayouts extends Dispatch implements COMconstants
{
	/**
	 * Class identifier passed to Dispatch by the no-argument constructor and the pointer-plus-int
	 * constructors.
	 */
	public static final String clsid = "{D0D2DFD9-F8DA-4F72-A44D-8C503100A3C2}";

    public IAcadLayouts(String clsid) {
        super(clsid);
    }
    public IAcadLayouts() {
        super(clsid);
    }
    public IAcadLayouts(int ptr) {
        super(ptr);
    }
    public IAcadLayouts(Object automationObj) {
        super(automationObj);
    }

	/**
	 * Pairs this class's clsid with an existing dispatch pointer; the single-int constructor
	 * passes only the pointer.
	 */
	public IAcadLayouts( int dispatchPtr, int ignored )
	{
		super( clsid, dispatchPtr );
	}


	public IAcadLayouts( String clsid, int dispatchPtr, int ignored )
	{
		super( clsid, dispatchPtr );
	}

	public String get_Handle()
	{
		return super.invoke_method(null,
			1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName()
	{
		return super.invoke_method(null,
			1025, DISPATCH_PROPERTYGET).StringVal();
	}

	public void GetXData(String appName, Object[] xdataType, Object[] varValue)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(appName, VT_BSTR),
			new Jvariant(xdataType, VT_VARIANT | VT_BYREF),
			new Jvariant(varValue, VT_VARIANT | VT_BYREF )},
			1026, DISPATCH_METHOD );
	}

	public void SetXData(Object xdataType, Object xdataValue)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(xdataType, VT_VARIANT),
			new Jvariant(xdataValue, VT_VARIANT)},
			1027, DISPATCH_METHOD );
	}

	public void Delete()
	{
		 super.invoke_method_void(null,
			1028, DISPATCH_METHOD );
	}

	public int get_ObjectID()
	{
		return super.invoke_method(null,
			1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application()
	{
		return super.invoke_method(null,
			1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public IAcadDatabase get_Database()
	{
		return (IAcadDatabase)(new IAcadDatabase(super.invoke_method(null,
			1031, DISPATCH_PROPERTYGET).intVal()));
	}

	public boolean get_HasExtensionDictionary()
	{
		return super.invoke_method(null,
			1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary()
	{
		return (IAcadDictionary)(new IAcadDictionary(super.invoke_method(null,
			1033, DISPATCH_METHOD ).intVal()));
	}

	public int get_OwnerID()
	{
		return super.invoke_method(null,
			1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document()
	{
		return super.invoke_method(null,
			1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase()
	{
		 super.invoke_method_void(null,
			1141, DISPATCH_METHOD );
	}

	/**
	 * Dispatch ID 0 is the standard COM default member; the index goes as VT_VARIANT so any value
	 * a variant can hold may be passed, and the returned int is wrapped as a new IAcadLayout.
	 */
	public IAcadLayout Item(Object index)
	{
		return (IAcadLayout)(new IAcadLayout(super.invoke_method(new Jvariant[] {
			new Jvariant(index, VT_VARIANT)},
			0, DISPATCH_METHOD ).intVal()));
	}

	/**
	 * ID 1 here is Count, while the same number in IAcadLayout is Name.
	 */
	public int get_Count()
	{
		return super.invoke_method(null,
			1, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Sends the name as a BSTR through method ID 2 and wraps the returned pointer in a new
	 * IAcadLayout, the same way Item does.
	 */
	public IAcadLayout Add(String name)
	{
		return (IAcadLayout)(new IAcadLayout(super.invoke_method(new Jvariant[] {
			new Jvariant(name, VT_BSTR)},
			2, DISPATCH_METHOD ).intVal()));
	}

}
