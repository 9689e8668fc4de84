/*
 * Wraps a COM collection of dependency entries. Each call packs its arguments into Jvariants and
 * invokes a dispatch ID from 0 to 6, using flag 1 for methods or 2 for property reads. Item wraps
 * its integer result in IAcadFileDependency, so entries are read through that class.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadFileDependencies extends Dispatch implements COMconstants {
	public static final String clsid = "{C8985250-C2A1-47B4-8928-CA81A496EB27}";

	public IAcadFileDependencies() {
		super("{C8985250-C2A1-47B4-8928-CA81A496EB27}");
	}

	public IAcadFileDependencies(String targetName) {
		super(targetName);
	}

	public IAcadFileDependencies(int ptr) {
		super(ptr);
	}

	public IAcadFileDependencies(Object var) {
		super(var);
	}

	public IAcadFileDependencies(int clsctx, int server) {
		super("{C8985250-C2A1-47B4-8928-CA81A496EB27}", clsctx);
	}

	public IAcadFileDependencies(String server, int clsctx, int dummy) {
		super(server, clsctx);
	}

	public IAcadFileDependency Item(Object index) {
		Jvariant args[] = new Jvariant[1];
		// The index goes as a general variant (12), while RemoveEntry and UpdateEntry send theirs
		// as a 4-byte integer (3).
		args[0] = new Jvariant(index, 12);
		return new IAcadFileDependency(invoke_method(args, 0, (short) 1).intVal());
	}

	public Object get_Application() {
		return invoke_method(null, 1, (short) 2).ObjectVal();
	}

	public int get_Count() {
		return invoke_method(null, 2, (short) 2).intVal();
	}

	public int CreateEntry(String fullFileName, String fileName, boolean affectsGraphics, boolean isModified) {
		Jvariant args[] = new Jvariant[4];
		// Two strings come first, then two booleans, in this order. The integer the call returns
		// is passed back unchanged.
		args[0] = new Jvariant(fullFileName, 8);
		args[1] = new Jvariant(fileName, 8);
		args[2] = new Jvariant(affectsGraphics, 11);
		args[3] = new Jvariant(isModified, 11);
		return invoke_method(args, 3, (short) 1).intVal();
	}

	public int IndexOf(String fullFileName, String fileName) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(fullFileName, 8);
		args[1] = new Jvariant(fileName, 8);
		return invoke_method(args, 4, (short) 1).intVal();
	}

	public void RemoveEntry(int index, boolean alsoRemoveFile) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(index, 3);
		args[1] = new Jvariant(alsoRemoveFile, 11);
		invoke_method_void(args, 5, (short) 1);
	}

	public void UpdateEntry(int index) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(index, 3);
		invoke_method_void(args, 6, (short) 1);
	}
}
