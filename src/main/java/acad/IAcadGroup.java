/*
 * Wraps a COM group object. It exposes the shared object members under IDs 0x400 to 0x40b and
 * 0x475, and the group's own members under small IDs. Group-wide settings such as layer, linetype,
 * visibility and color are written with flag 4. Item, Count and Name can be read. Item wraps its
 * integer result in IAcadEntity, and AppendItems and RemoveItems change membership from a general
 * variant argument.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadGroup extends Dispatch implements COMconstants {
	public static final String clsid = "{6E8401D2-0722-4FFA-B1F6-F75D0EACED05}";

	public IAcadGroup() {
		super("{6E8401D2-0722-4FFA-B1F6-F75D0EACED05}");
	}

	public IAcadGroup(String targetName) {
		super(targetName);
	}

	public IAcadGroup(int ptr) {
		super(ptr);
	}

	public IAcadGroup(Object var) {
		super(var);
	}

	public IAcadGroup(int clsctx, int server) {
		super("{6E8401D2-0722-4FFA-B1F6-F75D0EACED05}", clsctx);
	}

	public IAcadGroup(String server, int clsctx, int dummy) {
		super(server, clsctx);
	}

	public String get_Handle() {
		return invoke_method(null, 0x400, (short) 2).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 0x401, (short) 2).StringVal();
	}

	public void GetXData(String AppName, Object[] XDataType, Object[] XDataValue) {
		Jvariant args[] = new Jvariant[3];
		args[0] = new Jvariant(AppName, 8);
		args[1] = new Jvariant(XDataType, 16396);
		args[2] = new Jvariant(XDataValue, 16396);
		invoke_method_void(args, 0x402, (short) 1);
	}

	public void SetXData(Object XDataType, Object XDataValue) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(XDataType, 12);
		args[1] = new Jvariant(XDataValue, 12);
		invoke_method_void(args, 0x403, (short) 1);
	}

	public void Delete() {
		invoke_method_void(null, 0x404, (short) 1);
	}

	public int get_ObjectID() {
		return invoke_method(null, 0x405, (short) 2).intVal();
	}

	public Object get_Application() {
		return invoke_method(null, 0x406, (short) 2).ObjectVal();
	}

	public IAcadDatabase get_Database() {
		return new IAcadDatabase(invoke_method(null, 0x407, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 0x408, (short) 2).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 0x409, (short) 1).intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 0x40a, (short) 2).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 0x40b, (short) 2).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 0x475, (short) 1);
	}

	public IAcadEntity Item(Object Index) {
		Jvariant args[] = new Jvariant[1];
		// Index goes as a general variant (12). The integer result is wrapped through
		// IAcadEntity's int constructor with no zero check.
		args[0] = new Jvariant(Index, 12);
		return new IAcadEntity(invoke_method(args, 0, (short) 1).intVal());
	}

	public int get_Count() {
		return invoke_method(null, 1, (short) 2).intVal();
	}

	public void set_TrueColor(IAcadAcCmColor arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 9);
		// Group IDs differ from IAcadExternalReference's for the same member names (15 here for
		// TrueColor against 0x516 there), so IDs must never be copied between wrappers.
		invoke_method_void(args, 15, (short) 4);
	}

	public void set_Layer(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		// ID 3 here, whereas IAcadExternalReference uses 0x501 for its layer.
		invoke_method_void(args, 3, (short) 4);
	}

	public void set_Linetype(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 4, (short) 4);
	}

	public void set_LinetypeScale(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 5, (short) 4);
	}

	public void set_Visible(boolean arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 11);
		invoke_method_void(args, 6, (short) 4);
	}

	public void Highlight(boolean arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 11);
		invoke_method_void(args, 7, (short) 1);
	}

	public void set_PlotStyleName(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 8, (short) 4);
	}

	public void set_Lineweight(int arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 3);
		invoke_method_void(args, 9, (short) 4);
	}

	public String get_Name() {
		// ID 10 serves both this read (flag 2) and set_Name's write (flag 4).
		return invoke_method(null, 10, (short) 2).StringVal();
	}

	public void set_Name(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 10, (short) 4);
	}

	public void AppendItems(Object NamedObjects) {
		Jvariant args[] = new Jvariant[1];
		// NamedObjects travels as a general variant (12), so the caller chooses what array or
		// object to send. RemoveItems uses the same form under ID 12.
		args[0] = new Jvariant(NamedObjects, 12);
		invoke_method_void(args, 11, (short) 1);
	}

	public void RemoveItems(Object NamedObjects) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(NamedObjects, 12);
		invoke_method_void(args, 12, (short) 1);
	}

	public void Update() {
		// ID 14 here, against 0x510 for Update on IAcadExternalReference.
		invoke_method_void(null, 14, (short) 1);
	}

	public void set_color(int arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 3);
		// ID 2 sits between Count (1) and Layer (3) even though this method comes last; only the
		// ID decides which member is written.
		invoke_method_void(args, 2, (short) 4);
	}
}
