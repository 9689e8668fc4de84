/*
 * Wraps a COM drawing-summary object so Java code can read and write its text fields and its list
 * of custom name/value entries. Each member becomes one late-bound call on the inherited Dispatch,
 * made of a dispatch id, a call kind and the arguments wrapped as Jvariant values. A text field's
 * getter and setter share one id and differ only in whether the call is a property get or a
 * property put. Custom entries are reached by position or by name through ids 9 to 16.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Java wrapper for the AutoCAD COM interface IAcadSummaryInfo.
 */
public class IAcadSummaryInfo extends Dispatch implements COMconstants {
	/**
	 * Class id handed to Dispatch by the no-argument constructor and by the (int, int)
	 * constructor.
	 */
	public static final String clsid = "{136EBBF5-66F5-41E8-BE4F-75BCB08A7401}";

	public IAcadSummaryInfo() {
		super(clsid);
	}

	/**
	 * Binds to a COM object given by name rather than by the fixed class id above.
	 */
	public IAcadSummaryInfo(String cobjName) {
		super(cobjName);
	}

	/**
	 * Wraps an existing object identified by an integer id, the same kind of constructor the
	 * wrappers in this document use when a call returns another object.
	 */
	public IAcadSummaryInfo(int cobjId) {
		super(cobjId);
	}

	public IAcadSummaryInfo(Object comobject) {
		super(comobject);
	}

	public IAcadSummaryInfo(int interfaceId, int cobj) {
		super(clsid, interfaceId);
	}

	public IAcadSummaryInfo(String interfaceName, int cobj, int dummy) {
		super(interfaceName, cobj);
	}

	/**
	 * Reads string property id 1, and StringVal converts the returned variant. set_Author reaches
	 * the same property through the same id with DISPATCH_PROPERTYPUT.
	 */
	public String get_Author() {
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Author(String rhs) {
		// The value is tagged VT_BSTR, the COM string type, so the property receives a string.
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1, DISPATCH_PROPERTYPUT);
	}

	public String get_Comments() {
		return invoke_method(null, 2, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Comments(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 2, DISPATCH_PROPERTYPUT);
	}

	public String get_HyperlinkBase() {
		return invoke_method(null, 3, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_HyperlinkBase(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 3, DISPATCH_PROPERTYPUT);
	}

	public String get_Keywords() {
		return invoke_method(null, 4, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Keywords(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 4, DISPATCH_PROPERTYPUT);
	}

	public String get_LastSavedBy() {
		return invoke_method(null, 5, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_LastSavedBy(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 5, DISPATCH_PROPERTYPUT);
	}

	public String get_RevisionNumber() {
		return invoke_method(null, 6, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_RevisionNumber(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 6, DISPATCH_PROPERTYPUT);
	}

	public String get_Subject() {
		return invoke_method(null, 7, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Subject(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 7, DISPATCH_PROPERTYPUT);
	}

	public String get_Title() {
		return invoke_method(null, 8, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Title(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 8, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Invoked as a method rather than a property get, it returns the number of custom entries as
	 * an int, which a caller can use to bound the index passed to the by-index methods.
	 */
	public int NumCustomInfo() {
		return invoke_method(null, 9, DISPATCH_METHOD).intVal();
	}

	public void GetCustomByIndex(int i, String rValName[], String rValValue[]) {
		// The index goes by value, while both arrays are tagged VT_BYREF, the COM by-reference
		// flag, so the name and value at that index come back through the caller's arrays instead
		// of a return value.
		Jvariant[] vParams = { new Jvariant(i, VT_INT),
				new Jvariant(rValName, VT_BSTR | VT_BYREF),
				new Jvariant(rValValue, VT_BSTR | VT_BYREF) };
		invoke_method_void(vParams, 10, DISPATCH_METHOD);
	}

	public void GetCustomByKey(String rValName, String rValValue[]) {
		// Only the value array is by reference here, so the key is sent as a plain string and the
		// matching value comes back through rValValue.
		Jvariant[] vParams = { new Jvariant(rValName, VT_BSTR),
				new Jvariant(rValValue, VT_BSTR | VT_BYREF) };
		invoke_method_void(vParams, 11, DISPATCH_METHOD);
	}

	public void SetCustomByIndex(int i, String rValName, String rValValue) {
		Jvariant[] vParams = { new Jvariant(i, VT_INT),
				new Jvariant(rValName, VT_BSTR),
				new Jvariant(rValValue, VT_BSTR) };
		invoke_method_void(vParams, 12, DISPATCH_METHOD);
	}

	public void SetCustomByKey(String rValName, String rValValue) {
		Jvariant[] vParams = { new Jvariant(rValName, VT_BSTR),
				new Jvariant(rValValue, VT_BSTR) };
		invoke_method_void(vParams, 13, DISPATCH_METHOD);
	}

	/**
	 * Sends the same two string arguments as SetCustomByKey, but to id 14 instead of 13. In the
	 * shown code the two calls differ only in that id.
	 */
	public void AddCustomInfo(String rValName, String rValValue) {
		Jvariant[] vParams = { new Jvariant(rValName, VT_BSTR),
				new Jvariant(rValValue, VT_BSTR) };
		invoke_method_void(vParams, 14, DISPATCH_METHOD);
	}

	/**
	 * Removal by index uses id 15 and removal by name uses id 16, and both pass one argument and
	 * return nothing.
	 */
	public void RemoveCustomByIndex(int index) {
		Jvariant[] vParams = { new Jvariant(index, VT_INT) };
		invoke_method_void(vParams, 15, DISPATCH_METHOD);
	}

	public void RemoveCustomByKey(String rValName) {
		Jvariant[] vParams = { new Jvariant(rValName, VT_BSTR) };
		invoke_method_void(vParams, 16, DISPATCH_METHOD);
	}
}
