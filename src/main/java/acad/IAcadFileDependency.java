/*
 * Wraps a single dependency entry as read-only properties. Every method reads one property with
 * flag 2 and converts it to a string, boolean or integer. Instances come from
 * IAcadFileDependencies.Item, which wraps an integer through the int constructor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;

public class IAcadFileDependency extends Dispatch implements COMconstants {

	public static final String clsid = "{136EBBF4-66F5-41E8-BE4F-75BCB08A7401}";

	public IAcadFileDependency() {
		super("{136EBBF4-66F5-41E8-BE4F-75BCB08A7401}");
	}

	public IAcadFileDependency(String targetName) {
		super(targetName);
	}

	public IAcadFileDependency(int ptr) {
		super(ptr);
	}

	public IAcadFileDependency(Object var) {
		super(var);
	}

	public IAcadFileDependency(int clsctx, int server) {
		super("{136EBBF4-66F5-41E8-BE4F-75BCB08A7401}", clsctx);
	}

	public IAcadFileDependency(String server, int clsctx, int dummy) {
		super(server, clsctx);
	}

	public String get_FullFileName() {
		return invoke_method(null, 1, (short) 2).StringVal();
	}

	public String get_FileName() {
		return invoke_method(null, 2, (short) 2).StringVal();
	}

	public String get_FoundPath() {
		return invoke_method(null, 3, (short) 2).StringVal();
	}

	public String get_FingerprintGuid() {
		return invoke_method(null, 4, (short) 2).StringVal();
	}

	public String get_VersionGuid() {
		return invoke_method(null, 5, (short) 2).StringVal();
	}

	public String get_Feature() {
		return invoke_method(null, 6, (short) 2).StringVal();
	}

	public boolean get_IsModified() {
		return invoke_method(null, 7, (short) 2).booleanVal();
	}

	public boolean get_AffectsGraphics() {
		return invoke_method(null, 8, (short) 2).booleanVal();
	}

	public int get_Index() {
		return invoke_method(null, 9, (short) 2).intVal();
	}

	public int get_TimeStamp() {
		// The IDs jump from 9 to 16 here, so each must be kept exactly as written rather than
		// renumbered in sequence.
		return invoke_method(null, 16, (short) 2).intVal();
	}

	public int get_FileSize() {
		// The value comes back through intVal, so it is limited to a 32-bit Java int.
		return invoke_method(null, 17, (short) 2).intVal();
	}

	public int get_ReferenceCount() {
		return invoke_method(null, 18, (short) 2).intVal();
	}
}
