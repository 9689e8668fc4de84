/*
 * Wraps one popup menu entry through the Dispatch base. Each accessor calls invoke_method with a
 * member id and a flag, 2 to read and 4 to write, then converts the reply with intVal, StringVal
 * or booleanVal. Each writable property's getter and setter share one id, so ids step by two after
 * such a property and by one after a read-only member. Parent and sub-menu replies become
 * IAcadPopupMenu wrappers built from the reply's int value.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPopupMenuItem extends Dispatch implements COMconstants {
	
	public static final String clsid = "{6447E831-F8BA-41CD-AF2C-045AD141F97E}";

	public IAcadPopupMenuItem() {
		super("{6447E831-F8BA-41CD-AF2C-045AD141F97E}");
	}

	public IAcadPopupMenuItem(String s) {
		super(s);
	}

	public IAcadPopupMenuItem(int i) {
		super(i);
	}

	public IAcadPopupMenuItem(Object obj) {
		super(obj);
	}

	/**
	 * Only i reaches the base, paired with clsid; j is not passed on.
	 */
	public IAcadPopupMenuItem(int i, int j) {
		super("{6447E831-F8BA-41CD-AF2C-045AD141F97E}", i);
	}

	public IAcadPopupMenuItem(String s, int i, int j) {
		super(s, i);
	}

	public IAcadApplication get_Application() {
		return new IAcadApplication(invoke_method(null, 0x60020000,
				(short) 2).intVal());
	}

	public IAcadPopupMenu get_Parent() {
		return new IAcadPopupMenu(invoke_method(null, 0x60020001,
				(short) 2).intVal());
	}

	public String get_Label() {
		return invoke_method(null, 0x60020002, (short) 2)
				.StringVal();
	}

	public void set_Label(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x60020002, (short) 4);
	}

	public String get_TagString() {
		return invoke_method(null, 0x60020004, (short) 2)
				.StringVal();
	}

	public void set_TagString(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x60020004, (short) 4);
	}

	public boolean get_Enable() {
		return invoke_method(null, 0x60020006, (short) 2)
				.booleanVal();
	}

	public void set_Enable(boolean flag) {
		// Booleans go out under Jvariant code 11, as in set_Check, and come back through
		// booleanVal.
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020006, (short) 4);
	}

	public boolean get_Check() {
		return invoke_method(null, 0x60020008, (short) 2)
				.booleanVal();
	}

	public void set_Check(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020008, (short) 4);
	}

	/**
	 * Read-only: this id has no setter, and the next id, 0x6002000B, belongs to get_SubMenu.
	 */
	public int get_Type() {
		return invoke_method(null, 0x6002000A, (short) 2)
				.intVal();
	}

	public IAcadPopupMenu get_SubMenu() {
		return new IAcadPopupMenu(invoke_method(null, 0x6002000B,
				(short) 2).intVal());
	}

	public String get_Macro() {
		return invoke_method(null, 0x6002000C, (short) 2)
				.StringVal();
	}

	public void set_Macro(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x6002000C, (short) 4);
	}

	public int get_Index() {
		return invoke_method(null, 0x6002000E, (short) 2)
				.intVal();
	}

	public String get_Caption() {
		return invoke_method(null, 0x6002000F, (short) 2)
				.StringVal();
	}

	public String get_HelpString() {
		return invoke_method(null, 0x60020010, (short) 2)
				.StringVal();
	}

	public void set_HelpString(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x60020010, (short) 4);
	}

	/**
	 * Sent with flag 1 as an action rather than a property write, and with no arguments.
	 */
	public void Delete() {
		invoke_method_void(null, 0x60020012, (short) 1);
	}

	public int get_EndSubMenuLevel() {
		return invoke_method(null, 0x60020013, (short) 2)
				.intVal();
	}

	public void set_EndSubMenuLevel(int i) {
		// Unlike the string and boolean setters, the int goes out under code 22, and
		// get_EndSubMenuLevel reads it back through intVal.
		Jvariant args[] = { new Jvariant(i, 22) };
		invoke_method_void(args, 0x60020013, (short) 4);
	}
}
