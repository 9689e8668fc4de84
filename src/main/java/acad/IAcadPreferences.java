/*
 * Gives access to the preference sections of one application object. Each getter reads a property
 * with flag 2, using ids 0x60020000 through 0x60020009 in order, and wraps the reply's int value
 * in the matching section class, such as IAcadPreferencesFiles or IAcadPreferencesDisplay. No
 * method takes arguments or writes, which is why Jvariant is not imported.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;

public class IAcadPreferences extends Dispatch implements COMconstants {
	
	public static final String clsid = "{498902DC-F5F2-4D4C-948C-D19B645F0C7F}";

	public IAcadPreferences() {
		super("{498902DC-F5F2-4D4C-948C-D19B645F0C7F}");
	}

	public IAcadPreferences(String s) {
		super(s);
	}

	public IAcadPreferences(int i) {
		super(i);
	}

	public IAcadPreferences(Object obj) {
		super(obj);
	}

	/**
	 * As in the sibling wrappers, j is not used; clsid is paired with i.
	 */
	public IAcadPreferences(int i, int j) {
		super("{498902DC-F5F2-4D4C-948C-D19B645F0C7F}", i);
	}

	public IAcadPreferences(String s, int i, int j) {
		super(s, i);
	}

	public IAcadApplication get_Application() {
		return new IAcadApplication(invoke_method(null, 0x60020000,
				(short) 2).intVal());
	}

	/**
	 * Each call builds a new wrapper, so two calls give two distinct Java objects even for the
	 * same section.
	 */
	public IAcadPreferencesFiles get_Files() {
		return new IAcadPreferencesFiles(invoke_method(null, 0x60020001,
				(short) 2).intVal());
	}

	public IAcadPreferencesDisplay get_Display() {
		return new IAcadPreferencesDisplay(invoke_method(null, 0x60020002,
				(short) 2).intVal());
	}

	public IAcadPreferencesOpenSave get_OpenSave() {
		return new IAcadPreferencesOpenSave(invoke_method(null, 0x60020003,
				(short) 2).intVal());
	}

	public IAcadPreferencesOutput get_Output() {
		return new IAcadPreferencesOutput(invoke_method(null, 0x60020004,
				(short) 2).intVal());
	}

	public IAcadPreferencesSystem get_System() {
		return new IAcadPreferencesSystem(invoke_method(null, 0x60020005,
				(short) 2).intVal());
	}

	public IAcadPreferencesUser get_User() {
		return new IAcadPreferencesUser(invoke_method(null, 0x60020006,
				(short) 2).intVal());
	}

	public IAcadPreferencesDrafting get_Drafting() {
		return new IAcadPreferencesDrafting(invoke_method(null, 0x60020007,
				(short) 2).intVal());
	}

	public IAcadPreferencesSelection get_Selection() {
		return new IAcadPreferencesSelection(invoke_method(null, 0x60020008,
				(short) 2).intVal());
	}

	public IAcadPreferencesProfiles get_Profiles() {
		return new IAcadPreferencesProfiles(invoke_method(null, 0x60020009,
				(short) 2).intVal());
	}
}
