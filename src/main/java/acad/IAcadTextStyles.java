/*
 * Represents the collection of text styles in a drawing. Besides the common object members shared
 * with IAcadText and IAcadTextStyle, it offers a count, lookup of one style and creation of a new
 * one. Item and Add each return a new IAcadTextStyle built from the integer in the call's result.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Java wrapper for the AutoCAD COM interface IAcadTextStyles.
 */
public class IAcadTextStyles extends Dispatch implements COMconstants {
	/**
	 * Class id used by the no-argument and (int, int) constructors.
	 */
	public static final String clsid = "{0D40004A-B71D-40B3-9C87-3C98427B9D39}";

	public IAcadTextStyles() {
		super(clsid);
	}

	public IAcadTextStyles(String cobjName) {
		super(cobjName);
	}

	public IAcadTextStyles(int cobjId) {
		super(cobjId);
	}

	public IAcadTextStyles(Object comobject) {
		super(comobject);
	}

	public IAcadTextStyles(int interfaceId, int cobj) {
		super(clsid, interfaceId);
	}

	public IAcadTextStyles(String interfaceName, int cobj, int dummy) {
		super(interfaceName, cobj);
	}

	public String get_Handle() {
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	public void GetXData(String AppName, Object[] XDataType, Object[] XDataValue) {
		Jvariant[] vParams = { new Jvariant(AppName, VT_BSTR),
				new Jvariant(XDataType, VT_VARIANT | VT_BYREF),
				new Jvariant(XDataValue, VT_VARIANT | VT_BYREF) };
		invoke_method_void(vParams, 1026, DISPATCH_METHOD);
	}

	public void SetXData(Object XDataType, Object XDataValue) {
		Jvariant[] vParams = { new Jvariant(XDataType, VT_VARIANT),
				new Jvariant(XDataValue, VT_VARIANT) };
		invoke_method_void(vParams, 1027, DISPATCH_METHOD);
	}

	public void Delete() {
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}

	public int get_ObjectID() {
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application() {
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public IAcadDatabase get_Database() {
		return new IAcadDatabase(invoke_method(null, 1031,
				DISPATCH_PROPERTYGET).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD)
				.intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, DISPATCH_METHOD);
	}

	/**
	 * The key is passed as an untyped variant, and its interpretation is left to the COM side. Id
	 * 0 is the COM default-member id, and every call builds a new IAcadTextStyle from the result's
	 * int value.
	 */
	public IAcadTextStyle Item(Object textStyle) {
		Jvariant[] vParams = { new Jvariant(textStyle, VT_VARIANT) };
		return new IAcadTextStyle(invoke_method(vParams, 0, DISPATCH_METHOD)
				.intVal());
	}

	/**
	 * Count is a property get under id 1 that returns the number of styles as an int.
	 */
	public int get_Count() {
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Creates a style with the given name under id 2 and returns it wrapped the same way as Item.
	 */
	public IAcadTextStyle Add(String textstyleName) {
		Jvariant[] vParams = { new Jvariant(textstyleName, VT_BSTR) };
		return new IAcadTextStyle(invoke_method(vParams, 2, DISPATCH_METHOD)
				.intVal());
	}
}
