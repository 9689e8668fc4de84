/*
 * Gives Java callers late-bound access to one COM plot-configuration object. It covers identity
 * and ownership reads, get/put pairs for paper, scale, rotation and style settings, and methods
 * for extended data, custom scale, paper geometry and the plot window. Every member builds a
 * Jvariant argument array and calls the inherited invoke_method or invoke_method_void with a fixed
 * dispatch id and call kind. The returned Jvariant becomes a Java value or a new wrapper. Nothing
 * is cached, so each getter makes a new call and each setter acts only on the COM side. Methods
 * that yield several values take arrays from the caller instead of returning them.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPlotConfiguration extends Dispatch implements COMconstants {

	/**
	 * Class id used by the no-argument constructor and by the pointer-and-count constructor; the
	 * remaining constructors take their binding from the caller.
	 */
	public static final String clsid = "{719F05E7-6C78-47D0-A6AD-4489771DFEA3}";

	public IAcadPlotConfiguration() {
		super(clsid);
	}
	public IAcadPlotConfiguration(String clsidString) {
		super(clsidString);
	}
	/**
	 * Wraps an existing interface pointer given as an int; get_Database and GetExtensionDictionary
	 * build their wrappers this way from a dispatch result.
	 */
	public IAcadPlotConfiguration(int vtablePointer) {
		super(vtablePointer);
	}
	public IAcadPlotConfiguration(Object p) {
		super(p);
	}
	public IAcadPlotConfiguration(int vtablePointer, int refcount) {
		super(clsid, vtablePointer);
	}
	public IAcadPlotConfiguration(String clsidString, int vtablePointer, int refcount) {
		super(clsidString, vtablePointer);
	}

	// properties
	public java.lang.String get_Handle() { 
		Jvariant invokeResult = invoke_method(null, (int) 1024, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public java.lang.String get_ObjectName() { 
		Jvariant invokeResult = invoke_method(null, (int) 1025, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public int get_ObjectID() { 
		Jvariant invokeResult = invoke_method(null, (int) 1029, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public java.lang.Object get_Application() { 
		Jvariant invokeResult = invoke_method(null, (int) 1030, (short) DISPATCH_PROPERTYGET);
		// Unlike get_Database, the result is handed back as the plain Object from ObjectVal with
		// no wrapper around it; get_Document does the same.
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public acad.IAcadDatabase get_Database() { 
		Jvariant invokeResult = invoke_method(null, (int) 1031, (short) DISPATCH_PROPERTYGET);
		// The int from the call is treated as a pointer and wrapped in a new IAcadDatabase, so two
		// calls give two distinct Java objects even when they refer to the same COM object.
		IAcadDatabase objReturn = new IAcadDatabase(invokeResult.intVal());
		return objReturn;
	}

	public boolean get_HasExtensionDictionary() { 
		Jvariant invokeResult = invoke_method(null, (int) 1032, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public int get_OwnerID() { 
		Jvariant invokeResult = invoke_method(null, (int) 1034, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public java.lang.Object get_Document() { 
		Jvariant invokeResult = invoke_method(null, (int) 1035, (short) DISPATCH_PROPERTYGET);
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public java.lang.String get_Name() { 
		Jvariant invokeResult = invoke_method(null, (int) 1, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public void set_Name(final String varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		// Across this class Strings go in under code 8, ints under 3, booleans under 11 and
		// general Objects under 12, so a new setter should use the code that matches its Java
		// type.
		rgvarg[0] = new Jvariant(varXarg, 8);
		// Ids are unique within this class except that each get and its put share one id, for
		// example 1 for both get_Name and set_Name; changing one means changing the other.
		invoke_method_void(rgvarg, (int) 1, (short) DISPATCH_PROPERTYPUT);
	}

	public java.lang.String get_ConfigName() { 
		Jvariant invokeResult = invoke_method(null, (int) 3, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public void set_ConfigName(final String varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 8);
		invoke_method_void(rgvarg, (int) 3, (short) DISPATCH_PROPERTYPUT);
	}

	public java.lang.String get_CanonicalMediaName() { 
		Jvariant invokeResult = invoke_method(null, (int) 6, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public void set_CanonicalMediaName(final String varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 8);
		invoke_method_void(rgvarg, (int) 6, (short) DISPATCH_PROPERTYPUT);
	}

	public int get_PaperUnits() { 
		Jvariant invokeResult = invoke_method(null, (int) 7, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public void set_PaperUnits(int varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 3);
		invoke_method_void(rgvarg, (int) 7, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_PlotViewportBorders() { 
		Jvariant invokeResult = invoke_method(null, (int) 8, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_PlotViewportBorders(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 8, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_ShowPlotStyles() { 
		Jvariant invokeResult = invoke_method(null, (int) 9, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_ShowPlotStyles(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 9, (short) DISPATCH_PROPERTYPUT);
	}

	public int get_PlotRotation() { 
		Jvariant invokeResult = invoke_method(null, (int) 10, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public void set_PlotRotation(int varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 3);
		invoke_method_void(rgvarg, (int) 10, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_CenterPlot() { 
		Jvariant invokeResult = invoke_method(null, (int) 11, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_CenterPlot(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 11, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_PlotHidden() { 
		Jvariant invokeResult = invoke_method(null, (int) 12, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_PlotHidden(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 12, (short) DISPATCH_PROPERTYPUT);
	}

	public int get_PlotType() { 
		Jvariant invokeResult = invoke_method(null, (int) 13, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public void set_PlotType(int varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 3);
		invoke_method_void(rgvarg, (int) 13, (short) DISPATCH_PROPERTYPUT);
	}

	public java.lang.String get_ViewToPlot() { 
		Jvariant invokeResult = invoke_method(null, (int) 14, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public void set_ViewToPlot(final String varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 8);
		invoke_method_void(rgvarg, (int) 14, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_UseStandardScale() { 
		Jvariant invokeResult = invoke_method(null, (int) 15, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_UseStandardScale(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 15, (short) DISPATCH_PROPERTYPUT);
	}

	public int get_StandardScale() { 
		Jvariant invokeResult = invoke_method(null, (int) 16, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public void set_StandardScale(int varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 3);
		invoke_method_void(rgvarg, (int) 16, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_ScaleLineweights() { 
		Jvariant invokeResult = invoke_method(null, (int) 20, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_ScaleLineweights(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 20, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_PlotWithLineweights() { 
		Jvariant invokeResult = invoke_method(null, (int) 21, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_PlotWithLineweights(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 21, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_PlotViewportsFirst() { 
		Jvariant invokeResult = invoke_method(null, (int) 24, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_PlotViewportsFirst(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 24, (short) DISPATCH_PROPERTYPUT);
	}

	public java.lang.String get_StyleSheet() { 
		Jvariant invokeResult = invoke_method(null, (int) 25, (short) DISPATCH_PROPERTYGET);
		java.lang.String objReturn = invokeResult.StringVal();
		return objReturn;
	}

	public void set_StyleSheet(final String varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 8);
		invoke_method_void(rgvarg, (int) 25, (short) DISPATCH_PROPERTYPUT);
	}

	public java.lang.Object get_PlotOrigin() { 
		Jvariant invokeResult = invoke_method(null, (int) 30, (short) DISPATCH_PROPERTYGET);
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public void set_PlotOrigin(final Object varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 12);
		// The origin is passed as an untyped Object under code 12 and read back through ObjectVal,
		// so its shape is whatever the COM side accepts; nothing checks it here.
		invoke_method_void(rgvarg, (int) 30, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_PlotWithPlotStyles() { 
		Jvariant invokeResult = invoke_method(null, (int) 33, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_PlotWithPlotStyles(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 33, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_ModelType() { 
		// Read-only: no put method in this class uses id 34.
		Jvariant invokeResult = invoke_method(null, (int) 34, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	// methods
	public void GetXData(final String varAppName, Object[] pvarXDataType, Object[] pvarXDataValue) { 
		Jvariant[] rgvarg = new Jvariant[3];
		// Only the slot indices fix argument positions: the application name is in slot 0, the
		// type array in 1 and the value array in 2, whatever order the assignments run in. The two
		// arrays go in under code 16396 rather than the 12 used for by-value Objects, and because
		// the method returns void they are the caller's only way to get output.
		rgvarg[2] = new Jvariant(pvarXDataValue, 16396);
		rgvarg[1] = new Jvariant(pvarXDataType, 16396);
		rgvarg[0] = new Jvariant(varAppName, 8);
		invoke_method_void(rgvarg, (int) 1026, (short) DISPATCH_METHOD);
	}

	public void SetXData(final Object varXDataType, final Object varXDataValue) { 
		Jvariant[] rgvarg = new Jvariant[2];
		// Unlike GetXData there is no application-name argument; the type goes in slot 0 and the
		// value in slot 1, both as by-value Objects under code 12.
		rgvarg[0] = new Jvariant(varXDataType, 12);
		rgvarg[1] = new Jvariant(varXDataValue, 12);
		invoke_method_void(rgvarg, (int) 1027, (short) DISPATCH_METHOD);
	}

	public void Delete() { 
		// Delete and Erase are separate calls with different ids, 1028 and 1141; both take no
		// arguments and return nothing.
		invoke_method_void(null, (int) 1028, (short) DISPATCH_METHOD);
	}

	public acad.IAcadDictionary GetExtensionDictionary() { 
		Jvariant invokeResult = invoke_method(null, (int) 1033, (short) DISPATCH_METHOD);
		// Wrapped the same way as get_Database: the int result becomes a new IAcadDictionary.
		IAcadDictionary objReturn = new IAcadDictionary(invokeResult.intVal());
		return objReturn;
	}

	public void Erase() { 
		invoke_method_void(null, (int) 1141, (short) DISPATCH_METHOD);
	}

	public void CopyFrom(final acad.IAcadPlotConfiguration plotConfig) { 
		Jvariant[] rgvarg = new Jvariant[1];
		// The other configuration is itself a Dispatch wrapper and goes in under code 9, not the
		// 12 used for the generic Object arguments elsewhere.
		rgvarg[0] = new Jvariant(plotConfig, 9);
		invoke_method_void(rgvarg, (int) 35, (short) DISPATCH_METHOD);
	}

	public java.lang.Object GetCanonicalMediaNames() { 
		Jvariant invokeResult = invoke_method(null, (int) 36, (short) DISPATCH_METHOD);
		// The name lists from this method and the two below come back as plain Objects from
		// ObjectVal, and the caller decides how to read them.
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public java.lang.Object GetPlotDeviceNames() { 
		Jvariant invokeResult = invoke_method(null, (int) 37, (short) DISPATCH_METHOD);
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public java.lang.Object GetPlotStyleTableNames() { 
		Jvariant invokeResult = invoke_method(null, (int) 38, (short) DISPATCH_METHOD);
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public void RefreshPlotDeviceInfo() { 
		invoke_method_void(null, (int) 39, (short) DISPATCH_METHOD);
	}

	public java.lang.String GetLocaleMediaName(final String mediaName) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(mediaName, 8);
		// The only method here that both takes an argument and returns a value: the media name
		// goes in slot 0 and the reply is read with StringVal.
		Jvariant invokeResult = invoke_method(rgvarg, (int) 40, (short) DISPATCH_METHOD);
		return invokeResult.StringVal();
	}

	public void GetCustomScale(double[] pNumerator, double[] pDenominator) { 
		Jvariant[] rgvarg = new Jvariant[2];
		// The numerator array goes in slot 0 and the denominator array in slot 1, both under code
		// 16389, which differs from the code 5 that SetCustomScale uses for plain doubles; the
		// void return leaves these arrays as the only route for the result.
		rgvarg[0] = new Jvariant(pNumerator, 16389);
		rgvarg[1] = new Jvariant(pDenominator, 16389);
		invoke_method_void(rgvarg, (int) 17, (short) DISPATCH_METHOD);
	}

	public void SetCustomScale(double Num, double Denom) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(Num, 5);
		rgvarg[1] = new Jvariant(Denom, 5);
		// Ids 17 and 18 for the custom scale fall between the property ids 16 and 20, so methods
		// and properties share one id space, and a new member needs an id not already taken.
		invoke_method_void(rgvarg, (int) 18, (short) DISPATCH_METHOD);
	}

	public void GetPaperMargins(Object[] bottomLeft, Object[] topRight) { 
		Jvariant[] rgvarg = new Jvariant[2];
		// topRight is assigned first, but bottomLeft still lands in slot 0 and topRight in slot 1
		// because only the index counts; GetPaperSize and GetWindowToPlot use the same layout.
		rgvarg[1] = new Jvariant(topRight, 16396);
		rgvarg[0] = new Jvariant(bottomLeft, 16396);
		invoke_method_void(rgvarg, (int) 26, (short) DISPATCH_METHOD);
	}

	public void GetPaperSize(double[] paperWidth, double[] paperHeight) { 
		Jvariant[] rgvarg = new Jvariant[2];
		// Width goes in slot 0 and height in slot 1, both double arrays under code 16389, as in
		// GetCustomScale.
		rgvarg[1] = new Jvariant(paperHeight, 16389);
		rgvarg[0] = new Jvariant(paperWidth, 16389);
		invoke_method_void(rgvarg, (int) 28, (short) DISPATCH_METHOD);
	}

	public void GetWindowToPlot(Object[] pBottomLeft, Object[] pTopRight) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[1] = new Jvariant(pTopRight, 16396);
		rgvarg[0] = new Jvariant(pBottomLeft, 16396);
		invoke_method_void(rgvarg, (int) 31, (short) DISPATCH_METHOD);
	}

	public void SetWindowToPlot(final Object varBottomLeft, final Object varTopRight) { 
		Jvariant[] rgvarg = new Jvariant[2];
		// Here the corners go by value under code 12, while GetWindowToPlot above passes arrays
		// under 16396; the two use the neighbouring ids 31 and 32.
		rgvarg[1] = new Jvariant(varTopRight, 12);
		rgvarg[0] = new Jvariant(varBottomLeft, 12);
		invoke_method_void(rgvarg, (int) 32, (short) DISPATCH_METHOD);
	}

}
