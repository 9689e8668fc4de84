/*
 * Wraps a COM layout object so Java code can read and set its properties and call its methods
 * through IDispatch. Each member builds an array of Jvariant arguments, or passes null when there
 * are none, and calls the inherited invoke_method or invoke_method_void with a fixed dispatch ID
 * and an invoke kind. It then converts the returned Jvariant to a Java value. A getter and its
 * setter share one dispatch ID and differ only in DISPATCH_PROPERTYGET versus
 * DISPATCH_PROPERTYPUT. Members that return other interfaces take the returned int as a dispatch
 * pointer and wrap it in the matching wrapper class. The class holds no fields beyond the clsid
 * constant and what Dispatch keeps.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadLayout extends Dispatch implements COMconstants
{
	/**
	 * Class identifier handed to Dispatch by the no-argument constructor and both pointer-plus-int
	 * constructors; it is used exactly as written.
	 */
	public static final String clsid = "{46FC0058-178D-4C7D-869D-B3C97BA6BD26}";

    public IAcadLayout(String clsid) {
        super(clsid);
    }
    public IAcadLayout() {
        super(clsid);
    }
    /**
     * Wraps an existing interface pointer, which is how the getters of other wrappers turn a
     * returned int into an object, for example IAcadLayouts.Item.
     */
    public IAcadLayout(int ptr) {
        super(ptr);
    }
    public IAcadLayout(Object automationObj) {
        super(automationObj);
    }

	/**
	 * Pairs this class's clsid with an existing dispatch pointer, unlike IAcadLayout(int), which
	 * passes only the pointer to Dispatch.
	 */
	public IAcadLayout( int dispatchPtr, int ignored )
	{
		super( clsid, dispatchPtr );
	}


	public IAcadLayout( String clsid, int dispatchPtr, int ignored )
	{
		super( clsid, dispatchPtr );
	}

	/**
	 * Dispatch IDs 1024 to 1035 and 1141 are the common object members; IAcadLayouts calls them
	 * with the same numbers.
	 */
	public String get_Handle()
	{
		return super.invoke_method(null,
			1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName()
	{
		return super.invoke_method(null,
			1025, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * appName goes by value as a BSTR, while both arrays go as VT_VARIANT | VT_BYREF, so the
	 * server can write the type codes and values back into the caller's arrays.
	 */
	public void GetXData(String appName, Object[] xdataType, Object[] varValue)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(appName, VT_BSTR),
			new Jvariant(xdataType, VT_VARIANT | VT_BYREF),
			new Jvariant(varValue, VT_VARIANT | VT_BYREF )},
			1026, DISPATCH_METHOD );
	}

	/**
	 * Takes both arguments as plain by-value variants, whereas GetXData needs by-reference arrays
	 * to receive results.
	 */
	public void SetXData(Object xdataType, Object xdataValue)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(xdataType, VT_VARIANT),
			new Jvariant(xdataValue, VT_VARIANT)},
			1027, DISPATCH_METHOD );
	}

	public void Delete()
	{
		 super.invoke_method_void(null,
			1028, DISPATCH_METHOD );
	}

	public int get_ObjectID()
	{
		return super.invoke_method(null,
			1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application()
	{
		return super.invoke_method(null,
			1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * The returned variant's intVal is taken as a dispatch pointer and wrapped through the
	 * IAcadDatabase(int) constructor, the same pattern get_Block and GetExtensionDictionary use.
	 */
	public IAcadDatabase get_Database()
	{
		return (IAcadDatabase)(new IAcadDatabase(super.invoke_method(null,
			1031, DISPATCH_PROPERTYGET).intVal()));
	}

	public boolean get_HasExtensionDictionary()
	{
		return super.invoke_method(null,
			1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Invoked as DISPATCH_METHOD with ID 1033, not as a property get, and wrapped like
	 * get_Database.
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		return (IAcadDictionary)(new IAcadDictionary(super.invoke_method(null,
			1033, DISPATCH_METHOD ).intVal()));
	}

	public int get_OwnerID()
	{
		return super.invoke_method(null,
			1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document()
	{
		return super.invoke_method(null,
			1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase()
	{
		 super.invoke_method_void(null,
			1141, DISPATCH_METHOD );
	}

	/**
	 * Dispatch ID 1 means the layout name here; IDs are per interface, so in IAcadLayouts the same
	 * 1 reads Count.
	 */
	public String get_Name()
	{
		return super.invoke_method(null,
			1, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * Uses the same ID 1 as get_Name; only DISPATCH_PROPERTYPUT makes this a write.
	 */
	public void set_Name(String name)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(name, VT_BSTR)},
			1, DISPATCH_PROPERTYPUT );
	}

	public String get_ConfigName()
	{
		return super.invoke_method(null,
			3, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_ConfigName(String name)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(name, VT_BSTR)},
			3, DISPATCH_PROPERTYPUT );
	}

	public String get_CanonicalMediaName()
	{
		return super.invoke_method(null,
			6, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_CanonicalMediaName(String mediaName)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(mediaName, VT_BSTR)},
			6, DISPATCH_PROPERTYPUT );
	}

	public int get_PaperUnits()
	{
		return super.invoke_method(null,
			7, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * The flag is sent unchanged as VT_I4 with no range check here, so the server decides which
	 * values it accepts; the same holds for PlotRotation, PlotType, StandardScale and TabOrder.
	 */
	public void set_PaperUnits(int flag)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(flag, VT_I4)},
			7, DISPATCH_PROPERTYPUT );
	}

	public boolean get_PlotViewportBorders()
	{
		return super.invoke_method(null,
			8, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Booleans are sent as VT_BOOL, and the matching getter reads the result back with booleanVal.
	 */
	public void set_PlotViewportBorders(boolean showBorders)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(showBorders, VT_BOOL)},
			8, DISPATCH_PROPERTYPUT );
	}

	public boolean get_ShowPlotStyles()
	{
		return super.invoke_method(null,
			9, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_ShowPlotStyles(boolean show)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(show, VT_BOOL)},
			9, DISPATCH_PROPERTYPUT );
	}

	public int get_PlotRotation()
	{
		return super.invoke_method(null,
			10, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_PlotRotation(int rotation)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(rotation, VT_I4)},
			10, DISPATCH_PROPERTYPUT );
	}

	public boolean get_CenterPlot()
	{
		return super.invoke_method(null,
			11, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_CenterPlot(boolean center)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(center, VT_BOOL)},
			11, DISPATCH_PROPERTYPUT );
	}

	public boolean get_PlotHidden()
	{
		return super.invoke_method(null,
			12, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_PlotHidden(boolean hidden)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(hidden, VT_BOOL)},
			12, DISPATCH_PROPERTYPUT );
	}

	public int get_PlotType()
	{
		return super.invoke_method(null,
			13, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_PlotType(int type)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(type, VT_I4)},
			13, DISPATCH_PROPERTYPUT );
	}

	public String get_ViewToPlot()
	{
		return super.invoke_method(null,
			14, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_ViewToPlot(String viewName)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(viewName, VT_BSTR)},
			14, DISPATCH_PROPERTYPUT );
	}

	public boolean get_UseStandardScale()
	{
		return super.invoke_method(null,
			15, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_UseStandardScale(boolean useStandard)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(useStandard, VT_BOOL)},
			15, DISPATCH_PROPERTYPUT );
	}

	public int get_StandardScale()
	{
		return super.invoke_method(null,
			16, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_StandardScale(int scaleType)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(scaleType, VT_I4)},
			16, DISPATCH_PROPERTYPUT );
	}

	/**
	 * Both arrays go as VT_R8 | VT_BYREF so the server can write the two parts of the scale back
	 * into them; SetCustomScale, ID 18, sends the same two parts by value.
	 */
	public void GetCustomScale(double[] numerator, double[] denominator)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(numerator, VT_R8 | VT_BYREF),
			new Jvariant(denominator, VT_R8 | VT_BYREF)},
			17, DISPATCH_METHOD );
	}

	public void SetCustomScale(double numerator, double denominator)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(numerator, VT_R8),
			new Jvariant(denominator, VT_R8)},
			18, DISPATCH_METHOD );
	}

	public boolean get_ScaleLineweights()
	{
		return super.invoke_method(null,
			20, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_ScaleLineweights(boolean scale)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(scale, VT_BOOL)},
			20, DISPATCH_PROPERTYPUT );
	}

	public boolean get_PlotWithLineweights()
	{
		return super.invoke_method(null,
			21, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_PlotWithLineweights(boolean isLW)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(isLW, VT_BOOL)},
			21, DISPATCH_PROPERTYPUT );
	}

	public boolean get_PlotViewportsFirst()
	{
		return super.invoke_method(null,
			24, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_PlotViewportsFirst(boolean isVPP)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(isVPP, VT_BOOL)},
			24, DISPATCH_PROPERTYPUT );
	}

	public String get_StyleSheet()
	{
		return super.invoke_method(null,
			25, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_StyleSheet(String name)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(name, VT_BSTR)},
			25, DISPATCH_PROPERTYPUT );
	}

	/**
	 * Both arrays are passed by reference as variants so the server can fill in the two corner
	 * points.
	 */
	public void GetPaperMargins(Object[] printableLowerLeft, Object[] printableUpperRight)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(printableLowerLeft, VT_VARIANT | VT_BYREF),
			new Jvariant(printableUpperRight, VT_VARIANT | VT_BYREF )},
			26, DISPATCH_METHOD );
	}

	/**
	 * Same by-reference pattern as GetCustomScale, with ID 28 filling width and height.
	 */
	public void GetPaperSize(double[] width, double[] height)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(width, VT_R8 | VT_BYREF),
			new Jvariant(height, VT_R8 | VT_BYREF)},
			28, DISPATCH_METHOD );
	}

	/**
	 * Returns the variant's raw Object from ObjectVal with no conversion, so callers must check
	 * what kind of point value came back.
	 */
	public Object get_PlotOrigin()
	{
		return super.invoke_method(null,
			30, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * The point is sent as one VT_VARIANT, so the caller must supply a value the server takes as a
	 * point.
	 */
	public void set_PlotOrigin(Object vPoint)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(vPoint, VT_VARIANT)},
			30, DISPATCH_PROPERTYPUT );
	}

	/**
	 * Reads the plot window corners through by-reference variants; SetWindowToPlot, ID 32, sends
	 * the two corners by value.
	 */
	public void GetWindowToPlot(Object[] windowLowerLeft, Object[] windowUpperRight)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(windowLowerLeft, VT_VARIANT | VT_BYREF),
			new Jvariant(windowUpperRight, VT_VARIANT | VT_BYREF )},
			31, DISPATCH_METHOD );
	}

	public void SetWindowToPlot(Object windowLowerLeft, Object windowUpperRight)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(windowLowerLeft, VT_VARIANT),
			new Jvariant(windowUpperRight, VT_VARIANT)},
			32, DISPATCH_METHOD );
	}

	public boolean get_PlotWithPlotStyles()
	{
		return super.invoke_method(null,
			33, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_PlotWithPlotStyles(boolean enable)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(enable, VT_BOOL)},
			33, DISPATCH_PROPERTYPUT );
	}

	/**
	 * Read-only here: no setter is defined for ID 34.
	 */
	public boolean get_ModelType()
	{
		return super.invoke_method(null,
			34, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Sends the source wrapper as VT_DISPATCH, so the server receives it as an automation object
	 * rather than a plain value.
	 */
	public void CopyFrom(IAcadPlotConfiguration sourcePlotConf)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(sourcePlotConf, VT_DISPATCH)},
			35, DISPATCH_METHOD );
	}

	/**
	 * Returns the raw Object from ObjectVal without building a Java array, so callers must inspect
	 * its type; GetPlotDeviceNames and GetPlotStyleTableNames work the same way.
	 */
	public Object GetCanonicalMediaNames()
	{
		return super.invoke_method(null,
			36, DISPATCH_METHOD ).ObjectVal();
	}

	public Object GetPlotDeviceNames()
	{
		return super.invoke_method(null,
			37, DISPATCH_METHOD ).ObjectVal();
	}

	public Object GetPlotStyleTableNames()
	{
		return super.invoke_method(null,
			38, DISPATCH_METHOD ).ObjectVal();
	}

	/**
	 * Takes no arguments and returns nothing; it only asks the server to run method 39.
	 */
	public void RefreshPlotDeviceInfo()
	{
		 super.invoke_method_void(null,
			39, DISPATCH_METHOD );
	}

	/**
	 * The one method here that both sends an argument and returns a value: a BSTR goes in and
	 * StringVal comes out.
	 */
	public String GetLocaleMediaName(String sStandardMediaName)
	{
		return super.invoke_method(new Jvariant[] {
			new Jvariant(sStandardMediaName, VT_BSTR)},
			40, DISPATCH_METHOD ).StringVal();
	}

	/**
	 * The returned int is wrapped as a dispatch pointer in a new IAcadBlock, like get_Database.
	 */
	public IAcadBlock get_Block()
	{
		return (IAcadBlock)(new IAcadBlock(super.invoke_method(null,
			48, DISPATCH_PROPERTYGET).intVal()));
	}

	public int get_TabOrder()
	{
		return super.invoke_method(null,
			49, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Shares ID 49 with get_TabOrder, and the int goes as VT_I4.
	 */
	public void set_TabOrder(int tabOrder)
	{
		 super.invoke_method_void(new Jvariant[] {
			new Jvariant(tabOrder, VT_I4)},
			49, DISPATCH_PROPERTYPUT );
	}

}
