/*
 * Wraps one popup menu object through the bridge2java Dispatch base. Each method packs its
 * arguments into a Jvariant array and calls invoke_method or invoke_method_void with a member id
 * and a flag: 2 for reads, 4 for the one write and 1 for actions. It then converts the reply, and
 * replies that stand for another object become IAcadPopupMenuItem, IAcadPopupMenu or
 * IAcadApplication wrappers built from the reply's int value.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadPopupMenu extends Dispatch implements COMconstants {
	
	/**
	 * The no-argument and (int, int) constructors repeat this string as a literal, so changing the
	 * field alone does not change what they pass to the base.
	 */
	public static final String clsid = "{C64CB870-DB03-4549-B3F4-4396417EA627}";
	
	private static Logger logger = Logger.getLogger(IAcadPopupMenu.class);

	public IAcadPopupMenu() {
		super("{C64CB870-DB03-4549-B3F4-4396417EA627}");
	}

	public IAcadPopupMenu(String s) {
		super(s);
	}

	public IAcadPopupMenu(int i) {
		super(i);
	}

	public IAcadPopupMenu(Object obj) {
		super(obj);
	}

	public IAcadPopupMenu(int i, int j) {
		super("{C64CB870-DB03-4549-B3F4-4396417EA627}", i);
	}

	public IAcadPopupMenu(String s, int i, int j) {
		super(s, i);
	}

	/**
	 * The key obj goes out under Jvariant code 12, so any Object type may be given; the call uses
	 * id 0 with flag 1 and wraps the reply's int in a new item.
	 */
	public IAcadPopupMenuItem Item(Object obj) {
		Jvariant args[] = { new Jvariant(obj, 12) };
		return new IAcadPopupMenuItem(invoke_method(args, 0, (short) 1)
				.intVal());
	}

    /**
     * Every path ends in the catch block: wait() either throws or returns, and a return is
     * followed by a thrown Exception. The block prints and logs that exception, wakes all threads
     * waiting on this object's monitor while holding it, and returns 0.
     */
    public int DoRelease() {
        try {
        	this.wait();
        	throw new Exception();
        } catch(Exception e) {
        	e.printStackTrace();
			logger.debug(e.getMessage(), e);
        	synchronized (this) {
        		this.notifyAll();
        	}
        	return 0;
        }
    }
	
	public int get_Count() {
		return invoke_method(null, 0x60020002, (short) 2)
				.intVal();
	}

	public IAcadApplication get_Application() {
		return new IAcadApplication(invoke_method(null, 0x60020003,
				(short) 2).intVal());
	}

	/**
	 * Unlike the other object getters, this one returns the raw ObjectVal unwrapped, so callers
	 * cast or wrap it themselves.
	 */
	public Object get_Parent() {
		return invoke_method(null, 0x60020004, (short) 2)
				.ObjectVal();
	}

	public String get_Name() {
		return invoke_method(null, 0x60020005, (short) 2)
				.StringVal();
	}

	public void set_Name(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x60020005, (short) 4);
	}

	public String get_NameNoMnemonic() {
		return invoke_method(null, 0x60020007, (short) 2)
				.StringVal();
	}

	public boolean get_ShortcutMenu() {
		return invoke_method(null, 0x60020008, (short) 2)
				.booleanVal();
	}

	public boolean get_OnMenuBar() {
		return invoke_method(null, 0x60020009, (short) 2)
				.booleanVal();
	}

	public IAcadPopupMenuItem AddMenuItem(Object obj, String s, String s1) {
		Jvariant args[] = { new Jvariant(obj, 12), new Jvariant(s, 8),
				new Jvariant(s1, 8) };
		return new IAcadPopupMenuItem(invoke_method(args, 0x6002000A,
				(short) 1).intVal());
	}

	public IAcadPopupMenu AddSubMenu(Object obj, String s) {
		Jvariant args[] = { new Jvariant(obj, 12), new Jvariant(s, 8) };
		return new IAcadPopupMenu(invoke_method(args, 0x6002000B,
				(short) 1).intVal());
	}

	public IAcadPopupMenuItem AddSeparator(Object obj) {
		Jvariant args[] = { new Jvariant(obj, 12) };
		return new IAcadPopupMenuItem(invoke_method(args, 0x6002000C,
				(short) 1).intVal());
	}

	public void InsertInMenuBar(Object obj) {
		Jvariant args[] = { new Jvariant(obj, 12) };
		invoke_method_void(args, 0x6002000D, (short) 1);
	}

	public void RemoveFromMenuBar() {
		invoke_method_void(null, 0x6002000E, (short) 1);
	}

	public String get_TagString() {
		return invoke_method(null, 0x6002000F, (short) 2)
				.StringVal();
	}
}
