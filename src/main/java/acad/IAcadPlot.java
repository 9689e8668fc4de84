/*
 * Gives Java callers late-bound access to one COM plotting object, so they can read and write its
 * plot settings and start plots. Every member puts its arguments into a Jvariant array and passes
 * that array, a fixed dispatch id and a call kind to the inherited invoke_method or
 * invoke_method_void. It then turns the returned Jvariant into a Java value. Nothing is cached on
 * the Java side, so each getter makes a new dispatch call.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPlot extends Dispatch implements COMconstants {

	/**
	 * Class id that the no-argument constructor and the pointer-and-count constructor hand to the
	 * superclass; the other constructors use a binding supplied by the caller.
	 */
	public static final String clsid = "{2FDDAB78-0943-4450-8FF9-92A2C9DAF8F2}";

	public IAcadPlot() {
		super(clsid);
	}
	public IAcadPlot(String clsidString) {
		super(clsidString);
	}
	public IAcadPlot(int vtablePointer) {
		super(vtablePointer);
	}
	public IAcadPlot(Object p) {
		super(p);
	}
	public IAcadPlot(int vtablePointer, int refcount) {
		super(clsid, vtablePointer);
	}
	public IAcadPlot(String clsidString, int vtablePointer, int refcount) {
		super(clsidString, vtablePointer);
	}

	// properties
	public IAcadApplication get_Application() { 
		Jvariant invokeResult = invoke_method(null, (int) 1610743808, (short) DISPATCH_PROPERTYGET);
		// The call returns an int that is used as a pointer to build a new IAcadApplication
		// through its int constructor, so each call returns a separate Java wrapper.
		IAcadApplication objReturn = new IAcadApplication(invokeResult.intVal());
		return objReturn;
	}

	public boolean get_QuietErrorMode() { 
		Jvariant invokeResult = invoke_method(null, (int) 1610743809, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_QuietErrorMode(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		// Each put uses the same dispatch id as its matching get (1610743809 here, 1610743811 and
		// 1610743813 below), so a changed id must be changed in both methods of the pair.
		invoke_method_void(rgvarg, (int) 1610743809, (short) DISPATCH_PROPERTYPUT);
	}

	public int get_NumberOfCopies() { 
		Jvariant invokeResult = invoke_method(null, (int) 1610743811, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	public void set_NumberOfCopies(int varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 3);
		invoke_method_void(rgvarg, (int) 1610743811, (short) DISPATCH_PROPERTYPUT);
	}

	public boolean get_BatchPlotProgress() { 
		Jvariant invokeResult = invoke_method(null, (int) 1610743813, (short) DISPATCH_PROPERTYGET);
		boolean objReturn = invokeResult.booleanVal();
		return objReturn;
	}

	public void set_BatchPlotProgress(boolean varXarg) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(varXarg, 11);
		invoke_method_void(rgvarg, (int) 1610743813, (short) DISPATCH_PROPERTYPUT);
	}

	// methods
	public void DisplayPlotPreview(int VarlPreviewType) { 
		Jvariant[] rgvarg = new Jvariant[1];
		// The preview type goes in slot 0 under the same code 3 that every int argument in this
		// class uses.
		rgvarg[0] = new Jvariant(VarlPreviewType, 3);
		invoke_method_void(rgvarg, (int) 1610743815, (short) DISPATCH_METHOD);
	}

	public boolean PlotToFile(final String StrFileName, final Object VarPlotConfigName) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(StrFileName, 8);
		rgvarg[1] = new Jvariant(VarPlotConfigName, 12);
		// Slot indices, not the order of the assignments, decide argument positions: the file name
		// is in slot 0 and the configuration in slot 1.
		Jvariant invokeResult = invoke_method(rgvarg, (int) 1610743816, (short) DISPATCH_METHOD);
		return invokeResult.booleanVal();
	}

	public boolean PlotToFile(final String StrFileName) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(StrFileName, 8);
		// This overload fills slot 1 with a Jvariant built from the code 10 alone rather than from
		// a caller value, so the call keeps the same two-slot shape as the other PlotToFile while
		// giving no configuration.
		rgvarg[1] = new Jvariant(10);
		Jvariant invokeResult = invoke_method(rgvarg, (int) 1610743816, (short) DISPATCH_METHOD);
		return invokeResult.booleanVal();
	}

	public boolean PlotToDevice(final Object VarPlotConfigName) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(VarPlotConfigName, 12);
		Jvariant invokeResult = invoke_method(rgvarg, (int) 1610743817, (short) DISPATCH_METHOD);
		return invokeResult.booleanVal();
	}

	public boolean PlotToDevice() { 
		Jvariant[] rgvarg = new Jvariant[1];
		// Same pattern as the one-argument PlotToFile: the single slot holds the code-10 Jvariant
		// instead of a configuration name.
		rgvarg[0] = new Jvariant(10);
		Jvariant invokeResult = invoke_method(rgvarg, (int) 1610743817, (short) DISPATCH_METHOD);
		return invokeResult.booleanVal();
	}

	public void SetLayoutsToPlot(final Object LayoutsList) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(LayoutsList, 12);
		invoke_method_void(rgvarg, (int) 1610743818, (short) DISPATCH_METHOD);
	}

	public void StartBatchMode(int VarlSelected) { 
		Jvariant[] rgvarg = new Jvariant[1];
		rgvarg[0] = new Jvariant(VarlSelected, 3);
		invoke_method_void(rgvarg, (int) 1610743819, (short) DISPATCH_METHOD);
	}

}
