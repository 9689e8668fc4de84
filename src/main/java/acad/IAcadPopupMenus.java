/*
 * Wraps the collection of popup menus whose parent is a menu group. Item and Add return
 * IAcadPopupMenu wrappers built from the reply's int value, get_Parent returns the owning
 * IAcadMenuGroup, and the two menu-bar methods return nothing. Every call goes through
 * invoke_method or invoke_method_void with a member id and a flag: 1 for actions, 2 for reads.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPopupMenus extends Dispatch implements COMconstants {
	
	public static final String clsid = "{C9445C9B-A5CE-4915-8454-BB33B85EE29B}";

	public IAcadPopupMenus() {
		super("{C9445C9B-A5CE-4915-8454-BB33B85EE29B}");
	}

	public IAcadPopupMenus(String s) {
		super(s);
	}

	public IAcadPopupMenus(int i) {
		super(i);
	}

	public IAcadPopupMenus(Object obj) {
		super(obj);
	}

	public IAcadPopupMenus(int i, int j) {
		super("{C9445C9B-A5CE-4915-8454-BB33B85EE29B}", i);
	}

	public IAcadPopupMenus(String s, int i, int j) {
		super(s, i);
	}

	public IAcadPopupMenu Item(Object obj) {
		Jvariant args[] = { new Jvariant(obj, 12) };
		return new IAcadPopupMenu(invoke_method(args, 0, (short) 1)
				.intVal());
	}

	public int get_Count() {
		return invoke_method(null, 0x60020002, (short) 2)
				.intVal();
	}

	public IAcadApplication get_Application() {
		return new IAcadApplication(invoke_method(null, 0x60020003,
				(short) 2).intVal());
	}

	public IAcadMenuGroup get_Parent() {
		return new IAcadMenuGroup(invoke_method(null, 0x60020004,
				(short) 2).intVal());
	}

	public IAcadPopupMenu Add(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		return new IAcadPopupMenu(invoke_method(args, 0x60020005,
				(short) 1).intVal());
	}

	/**
	 * The string goes first under code 8 and obj second under code 12; the receiving member takes
	 * them in that order.
	 */
	public void InsertMenuInMenuBar(String s, Object obj) {
		Jvariant args[] = { new Jvariant(s, 8), new Jvariant(obj, 12) };
		invoke_method_void(args, 0x60020006, (short) 1);
	}

	public void RemoveMenuFromMenuBar(Object obj) {
		Jvariant args[] = { new Jvariant(obj, 12) };
		invoke_method_void(args, 0x60020007, (short) 1);
	}
}
