/*
 * Wraps one text style of a drawing so its font and sizing properties can be read and changed from
 * Java. It shares the common object members and their ids 1024 to 1035 and 1141 with IAcadText,
 * then adds style properties at ids 1 to 8. Font details are read by GetFont through five
 * by-reference arrays and written by SetFont in one call with five by-value arguments. Instances
 * are created directly or returned by IAcadTextStyles.Item and Add.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Java wrapper for the AutoCAD COM interface IAcadTextStyle.
 */
public class IAcadTextStyle extends Dispatch implements COMconstants {
	/**
	 * Class id used by the no-argument and (int, int) constructors.
	 */
	public static final String clsid = "{3B272FDC-C510-44FC-B4F5-C2B2751B8DAA}";

	public IAcadTextStyle() {
		super(clsid);
	}

	public IAcadTextStyle(String cobjName) {
		super(cobjName);
	}

	public IAcadTextStyle(int cobjId) {
		super(cobjId);
	}

	public IAcadTextStyle(Object comobject) {
		super(comobject);
	}

	public IAcadTextStyle(int interfaceId, int cobj) {
		super(clsid, interfaceId);
	}

	public IAcadTextStyle(String interfaceName, int cobj, int dummy) {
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
	 * Style-specific ids restart at 1, with BigFontFile and fontFile as string properties under
	 * ids 1 and 2.
	 */
	public String get_BigFontFile() {
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_BigFontFile(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1, DISPATCH_PROPERTYPUT);
	}

	public String get_fontFile() {
		return invoke_method(null, 2, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_fontFile(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 2, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Height (id 3) and LastHeight (id 4) are separate double properties, each with its own get
	 * and put.
	 */
	public double get_Height() {
		return invoke_method(null, 3, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Height(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 3, DISPATCH_PROPERTYPUT);
	}

	public double get_LastHeight() {
		return invoke_method(null, 4, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_LastHeight(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 4, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Name has only a getter here, so this wrapper offers no way to rename a style.
	 */
	public String get_Name() {
		return invoke_method(null, 5, DISPATCH_PROPERTYGET).StringVal();
	}

	public double get_ObliqueAngle() {
		return invoke_method(null, 6, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_ObliqueAngle(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 6, DISPATCH_PROPERTYPUT);
	}

	public int get_TextGenerationFlag() {
		return invoke_method(null, 7, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_TextGenerationFlag(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 7, DISPATCH_PROPERTYPUT);
	}

	public double get_Width() {
		return invoke_method(null, 8, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Width(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 8, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Each argument is a caller-supplied array tagged VT_BYREF with its COM type, so the five font
	 * details come back through those arrays while the call itself returns nothing.
	 */
	public void GetFont(String filetype[], boolean bold[], boolean italic[],
			int charset[], int pitchandfamily[]) {
		Jvariant[] vParams = { new Jvariant(filetype, VT_BSTR | VT_BYREF),
				new Jvariant(bold, VT_BOOL | VT_BYREF),
				new Jvariant(italic, VT_BOOL | VT_BYREF),
				new Jvariant(charset, VT_I4 | VT_BYREF),
				new Jvariant(pitchandfamily, VT_I4 | VT_BYREF) };
		invoke_method_void(vParams, 9, DISPATCH_METHOD);
	}

	/**
	 * Takes the same five values in the same order as GetFont, but by value and under id 16 rather
	 * than 9.
	 */
	public void SetFont(String filetype, boolean bold, boolean italic,
			int charset, int pitchandfamily) {
		Jvariant[] vParams = { new Jvariant(filetype, VT_BSTR),
				new Jvariant(bold, VT_BOOL), new Jvariant(italic, VT_BOOL),
				new Jvariant(charset, VT_I4), new Jvariant(pitchandfamily, VT_I4) };
		invoke_method_void(vParams, 16, DISPATCH_METHOD);
	}
}
