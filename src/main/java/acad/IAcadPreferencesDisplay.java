/*
 * Reads and writes display preferences through the Dispatch base, with one setter and one getter
 * per property. Each pair shares one member id: the setter sends a single Jvariant with flag 4,
 * and the getter reads with flag 2 and converts via booleanVal, intVal or StringVal. Ids rise by
 * two per property from 0x60020001 to 0x60020033, so every property id is odd. Only
 * get_Application has an id of its own and no setter.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesDisplay extends Dispatch implements COMconstants {
	
	/**
	 * Matches the literals in the no-argument and (int, int) constructors, which must be kept in
	 * step with it by hand.
	 */
	public static final String clsid = "{9B13CCD3-1B77-4763-BFFE-774FFCA0E2A5}";

	public IAcadPreferencesDisplay() {
		super("{9B13CCD3-1B77-4763-BFFE-774FFCA0E2A5}");
	}

	public IAcadPreferencesDisplay(String s) {
		super(s);
	}

	public IAcadPreferencesDisplay(int i) {
		super(i);
	}

	public IAcadPreferencesDisplay(Object obj) {
		super(obj);
	}

	/**
	 * j is not used; clsid and i reach the base.
	 */
	public IAcadPreferencesDisplay(int i, int j) {
		super("{9B13CCD3-1B77-4763-BFFE-774FFCA0E2A5}", i);
	}

	public IAcadPreferencesDisplay(String s, int i, int j) {
		super(s, i);
	}

	/**
	 * Sits at 0x60020000, the one even id in this class, and is read-only.
	 */
	public IAcadApplication get_Application() {
		return new IAcadApplication(invoke_method(null, 0x60020000,
				(short) 2).intVal());
	}

	/**
	 * Boolean settings go out under Jvariant code 11, and the getter reads the same id back with
	 * booleanVal.
	 */
	public void set_LayoutDisplayMargins(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020001, (short) 4);
	}

	public boolean get_LayoutDisplayMargins() {
		return invoke_method(null, 0x60020001, (short) 2)
				.booleanVal();
	}

	public void set_LayoutDisplayPaper(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020003, (short) 4);
	}

	public boolean get_LayoutDisplayPaper() {
		return invoke_method(null, 0x60020003, (short) 2)
				.booleanVal();
	}

	public void set_LayoutDisplayPaperShadow(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020005, (short) 4);
	}

	public boolean get_LayoutDisplayPaperShadow() {
		return invoke_method(null, 0x60020005, (short) 2)
				.booleanVal();
	}

	public void set_LayoutShowPlotSetup(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020007, (short) 4);
	}

	public boolean get_LayoutShowPlotSetup() {
		return invoke_method(null, 0x60020007, (short) 2)
				.booleanVal();
	}

	public void set_LayoutCreateViewport(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020009, (short) 4);
	}

	public boolean get_LayoutCreateViewport() {
		return invoke_method(null, 0x60020009, (short) 2)
				.booleanVal();
	}

	public void set_DisplayScrollBars(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x6002000B, (short) 4);
	}

	public boolean get_DisplayScrollBars() {
		return invoke_method(null, 0x6002000B, (short) 2)
				.booleanVal();
	}

	public void set_DisplayScreenMenu(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x6002000D, (short) 4);
	}

	public boolean get_DisplayScreenMenu() {
		return invoke_method(null, 0x6002000D, (short) 2)
				.booleanVal();
	}

	/**
	 * Counts such as cursor size go out under code 22, whereas the colour setters below use code
	 * 23; both are read back with intVal into a Java int.
	 */
	public void set_CursorSize(int i) {
		Jvariant args[] = { new Jvariant(i, 22) };
		invoke_method_void(args, 0x6002000F, (short) 4);
	}

	public int get_CursorSize() {
		return invoke_method(null, 0x6002000F, (short) 2)
				.intVal();
	}

	/**
	 * Here the setter comes before the getter; both use 0x60020011, and no value is kept on the
	 * Java side.
	 */
	public void set_DockedVisibleLines(int i) {
		Jvariant args[] = { new Jvariant(i, 22) };
		invoke_method_void(args, 0x60020011, (short) 4);
	}

	public int get_DockedVisibleLines() {
		return invoke_method(null, 0x60020011, (short) 2)
				.intVal();
	}

	public void set_ShowRasterImage(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020013, (short) 4);
	}

	public boolean get_ShowRasterImage() {
		return invoke_method(null, 0x60020013, (short) 2)
				.booleanVal();
	}

	/**
	 * The colour is passed as a plain int under code 23 and read back through intVal by the
	 * getter; no range check happens on this side.
	 */
	public void set_GraphicsWinModelBackgrndColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x60020015, (short) 4);
	}

	public int get_GraphicsWinModelBackgrndColor() {
		return invoke_method(null, 0x60020015, (short) 2)
				.intVal();
	}

	/**
	 * Follows the colour pattern: setter and getter both use 0x60020017, two past the previous
	 * colour.
	 */
	public void set_ModelCrosshairColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x60020017, (short) 4);
	}

	public int get_ModelCrosshairColor() {
		return invoke_method(null, 0x60020017, (short) 2)
				.intVal();
	}

	public void set_GraphicsWinLayoutBackgrndColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x60020019, (short) 4);
	}

	public int get_GraphicsWinLayoutBackgrndColor() {
		return invoke_method(null, 0x60020019, (short) 2)
				.intVal();
	}

	public void set_TextWinBackgrndColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x6002001B, (short) 4);
	}

	public int get_TextWinBackgrndColor() {
		return invoke_method(null, 0x6002001B, (short) 2)
				.intVal();
	}

	/**
	 * Like every colour here, the text colour uses code 23 on the way out and intVal on the way
	 * back.
	 */
	public void set_TextWinTextColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x6002001D, (short) 4);
	}

	public int get_TextWinTextColor() {
		return invoke_method(null, 0x6002001D, (short) 2)
				.intVal();
	}

	public void set_LayoutCrosshairColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x6002001F, (short) 4);
	}

	public int get_LayoutCrosshairColor() {
		return invoke_method(null, 0x6002001F, (short) 2)
				.intVal();
	}

	public void set_AutoTrackingVecColor(int i) {
		Jvariant args[] = { new Jvariant(i, 23) };
		invoke_method_void(args, 0x60020021, (short) 4);
	}

	public int get_AutoTrackingVecColor() {
		return invoke_method(null, 0x60020021, (short) 2)
				.intVal();
	}

	/**
	 * The only string property in this class: it is sent under code 8 and read back with
	 * StringVal.
	 */
	public void set_TextFont(String s) {
		Jvariant args[] = { new Jvariant(s, 8) };
		invoke_method_void(args, 0x60020023, (short) 4);
	}

	public String get_TextFont() {
		return invoke_method(null, 0x60020023, (short) 2)
				.StringVal();
	}

	/**
	 * The style is sent under code 3, not the code 22 used by TextFontSize below; both come back
	 * through intVal.
	 */
	public void set_TextFontStyle(int i) {
		Jvariant args[] = { new Jvariant(i, 3) };
		invoke_method_void(args, 0x60020025, (short) 4);
	}

	public int get_TextFontStyle() {
		return invoke_method(null, 0x60020025, (short) 2)
				.intVal();
	}

	public void set_TextFontSize(int i) {
		Jvariant args[] = { new Jvariant(i, 22) };
		invoke_method_void(args, 0x60020027, (short) 4);
	}

	public int get_TextFontSize() {
		return invoke_method(null, 0x60020027, (short) 2)
				.intVal();
	}

	/**
	 * Sent under code 22 like DockedVisibleLines; no limit is checked before the value is sent.
	 */
	public void set_HistoryLines(int i) {
		Jvariant args[] = { new Jvariant(i, 22) };
		invoke_method_void(args, 0x60020029, (short) 4);
	}

	public int get_HistoryLines() {
		return invoke_method(null, 0x60020029, (short) 2)
				.intVal();
	}

	/**
	 * Writes and reads the same id, 0x6002002B; the getter returns whatever the other side holds,
	 * since nothing is cached here.
	 */
	public void set_MaxAutoCADWindow(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x6002002B, (short) 4);
	}

	public boolean get_MaxAutoCADWindow() {
		return invoke_method(null, 0x6002002B, (short) 2)
				.booleanVal();
	}

	public void set_DisplayLayoutTabs(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x6002002D, (short) 4);
	}

	public boolean get_DisplayLayoutTabs() {
		return invoke_method(null, 0x6002002D, (short) 2)
				.booleanVal();
	}

	public void set_ImageFrameHighlight(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x6002002F, (short) 4);
	}

	public boolean get_ImageFrameHighlight() {
		return invoke_method(null, 0x6002002F, (short) 2)
				.booleanVal();
	}

	/**
	 * Same boolean pattern under code 11 at id 0x60020031, the second-to-last step of the
	 * sequence.
	 */
	public void set_TrueColorImages(boolean flag) {
		Jvariant args[] = { new Jvariant(flag, 11) };
		invoke_method_void(args, 0x60020031, (short) 4);
	}

	public boolean get_TrueColorImages() {
		return invoke_method(null, 0x60020031, (short) 2)
				.booleanVal();
	}

	/**
	 * The last property uses code 3 like TextFontStyle, and its id 0x60020033 ends the two-step
	 * sequence.
	 */
	public void set_XRefFadeIntensity(int i) {
		Jvariant args[] = { new Jvariant(i, 3) };
		invoke_method_void(args, 0x60020033, (short) 4);
	}

	public int get_XRefFadeIntensity() {
		return invoke_method(null, 0x60020033, (short) 2)
				.intVal();
	}
}
