/*
 * Wraps the COM collection of groups. Besides the shared object members under IDs 0x400 to 0x40b
 * and 0x475, it offers Item, Count and Add at IDs 0, 1 and 2. Item and Add both wrap their integer
 * results in IAcadGroup through its int constructor, and returned groups are then used through
 * IAcadGroup's methods.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadGroups extends Dispatch implements COMconstants {

	public static final String clsid = "{CC54AEA3-CBEB-4A72-BEFD-41D2CDDD96B3}";

	public IAcadGroups() {
		super("{CC54AEA3-CBEB-4A72-BEFD-41D2CDDD96B3}");
	}

	public IAcadGroups(String targetName) {
		super(targetName);
	}

	public IAcadGroups(int ptr) {
		super(ptr);
	}

	public IAcadGroups(Object var) {
		super(var);
	}

	public IAcadGroups(int clsctx, int server) {
		super("{CC54AEA3-CBEB-4A72-BEFD-41D2CDDD96B3}", clsctx);
	}

	public IAcadGroups(String server, int clsctx, int dummy) {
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

	public IAcadGroup Item(Object Index) {
		Jvariant args[] = new Jvariant[1];
		// Index goes as a general variant (12). The integer result becomes an IAcadGroup with no
		// zero check.
		args[0] = new Jvariant(Index, 12);
		return new IAcadGroup(invoke_method(args, 0, (short) 1).intVal());
	}

	public int get_Count() {
		// Count is a property read (flag 2) at ID 1, the same ID IAcadGroup uses for its own
		// Count.
		return invoke_method(null, 1, (short) 2).intVal();
	}

	public IAcadGroup Add(String Name) {
		Jvariant args[] = new Jvariant[1];
		// The name goes as a string (8) and the call is a method (flag 1). The returned integer is
		// wrapped the same way as Item's.
		args[0] = new Jvariant(Name, 8);
		return new IAcadGroup(invoke_method(args, 2, (short) 1).intVal());
	}
}
