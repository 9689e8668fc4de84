/*
 * Gives Java callers late-bound access to a COM collection of plot configurations. It offers the
 * same identity, ownership and extended-data members as a single configuration, plus a count,
 * creation of new members and lookup. Each call fills a Jvariant array and invokes the inherited
 * dispatcher with a fixed id and call kind. It then either unwraps the result or wraps the
 * returned int as a new IAcadPlotConfiguration.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPlotConfigurations extends Dispatch implements COMconstants {

	/**
	 * Class id used by the no-argument and pointer-and-count constructors.
	 */
	public static final String clsid = "{E0B3C996-314E-4F29-89E9-CA75C7DE9985}";

	public IAcadPlotConfigurations() {
		super(clsid);
	}
	public IAcadPlotConfigurations(String clsidString) {
		super(clsidString);
	}
	public IAcadPlotConfigurations(int vtablePointer) {
		super(vtablePointer);
	}
	public IAcadPlotConfigurations(Object p) {
		super(p);
	}
	public IAcadPlotConfigurations(int vtablePointer, int refcount) {
		super(clsid, vtablePointer);
	}
	public IAcadPlotConfigurations(String clsidString, int vtablePointer, int refcount) {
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
		java.lang.Object objReturn = invokeResult.ObjectVal();
		return objReturn;
	}

	public acad.IAcadDatabase get_Database() { 
		Jvariant invokeResult = invoke_method(null, (int) 1031, (short) DISPATCH_PROPERTYGET);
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

	public int get_Count() { 
		// Id 1 reads Count here, whereas IAcadPlotConfiguration uses 1 for Name; ids hold only
		// within their own class, even though 1024 to 1035 line up between the two.
		Jvariant invokeResult = invoke_method(null, (int) 1, (short) DISPATCH_PROPERTYGET);
		int objReturn = invokeResult.intVal();
		return objReturn;
	}

	// methods
	public void GetXData(final String varAppName, Object[] pvarXDataType, Object[] pvarXDataValue) { 
		Jvariant[] rgvarg = new Jvariant[3];
		rgvarg[2] = new Jvariant(pvarXDataValue, 16396);
		rgvarg[1] = new Jvariant(pvarXDataType, 16396);
		rgvarg[0] = new Jvariant(varAppName, 8);
		invoke_method_void(rgvarg, (int) 1026, (short) DISPATCH_METHOD);
	}

	public void SetXData(final Object varXDataType, final Object varXDataValue) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(varXDataType, 12);
		rgvarg[1] = new Jvariant(varXDataValue, 12);
		invoke_method_void(rgvarg, (int) 1027, (short) DISPATCH_METHOD);
	}

	public void Delete() { 
		invoke_method_void(null, (int) 1028, (short) DISPATCH_METHOD);
	}

	public acad.IAcadDictionary GetExtensionDictionary() { 
		Jvariant invokeResult = invoke_method(null, (int) 1033, (short) DISPATCH_METHOD);
		IAcadDictionary objReturn = new IAcadDictionary(invokeResult.intVal());
		return objReturn;
	}

	public void Erase() { 
		invoke_method_void(null, (int) 1141, (short) DISPATCH_METHOD);
	}

	public acad.IAcadPlotConfiguration Add(final String configName, final Object baseConfig) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(configName, 8);
		rgvarg[1] = new Jvariant(baseConfig, 12);
		// The name goes in slot 0 and the base configuration in slot 1 as a by-value Object; the
		// int result is wrapped as a new IAcadPlotConfiguration, so each Add returns its own Java
		// object.
		Jvariant invokeResult = invoke_method(rgvarg, (int) 2, (short) DISPATCH_METHOD);
		IAcadPlotConfiguration space = new IAcadPlotConfiguration(invokeResult.intVal());
		return space;
	}

	public acad.IAcadPlotConfiguration Add(final String configName) { 
		Jvariant[] rgvarg = new Jvariant[2];
		rgvarg[0] = new Jvariant(configName, 8);
		// With no base, slot 1 holds a Jvariant built from the code 10 alone, which keeps the
		// two-slot shape of the other Add while passing no caller value.
		rgvarg[1] = new Jvariant(10);
		Jvariant invokeResult = invoke_method(rgvarg, (int) 2, (short) DISPATCH_METHOD);
		IAcadPlotConfiguration space = new IAcadPlotConfiguration(invokeResult.intVal());
		return space;
	}

	public acad.IAcadPlotConfiguration Item(final Object Index) { 
		Jvariant[] rgvarg = new Jvariant[1];
		// The index is an untyped Object under code 12, so it can be any key the COM side accepts;
		// the lookup is a method call on dispatch id 0, and its int result is wrapped as in Add.
		rgvarg[0] = new Jvariant(Index, 12);
		Jvariant invokeResult = invoke_method(rgvarg, (int) 0, (short) DISPATCH_METHOD);
		IAcadPlotConfiguration space = new IAcadPlotConfiguration(invokeResult.intVal());
		return space;
	}

}
