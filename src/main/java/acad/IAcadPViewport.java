/*
 * Java wrapper that sends every call to a COM dispatch object through the inherited invoke_method
 * and invoke_method_void. Each method packs its arguments into Jvariant values tagged with a COM
 * variant type, then passes a numeric dispatch id and an invoke kind: 1 for methods, 2 for
 * property reads and 4 for property writes. A getter and its setter share one dispatch id, so
 * changing the id on one side alone splits the property. Results are unwrapped with the accessor
 * that matches the Java return type. Interface-typed results are rebuilt by passing the returned
 * int to that wrapper's int constructor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPViewport extends Dispatch implements COMconstants
{
	/**
	 * The same identifier is written out again as a literal in the no-argument and two-int
	 * constructors, so a change here has to be repeated in both of them.
	 */
	public static final String	clsid	= "{FDF8DA1E-DCE0-4C2A-86C8-28F472755744}";

	public IAcadPViewport()
	{
		super("{FDF8DA1E-DCE0-4C2A-86C8-28F472755744}");
	}

	/**
	 * Hands the caller's identifier string to Dispatch in place of the fixed clsid.
	 */
	public IAcadPViewport(String s)
	{
		super(s);
	}

	/**
	 * Builds the wrapper from an int, the same form the getters below use when they wrap an int
	 * result in IAcadDatabase or IAcadDictionary.
	 */
	public IAcadPViewport(int j)
	{
		super(j);
	}

	public IAcadPViewport(Object obj)
	{
		super(obj);
	}

	/**
	 * Passes the fixed clsid together with i to the two-argument Dispatch constructor.
	 */
	public IAcadPViewport(int i, int j)
	{
		super("{FDF8DA1E-DCE0-4C2A-86C8-28F472755744}", i);
	}

	public IAcadPViewport(String s, int i, int j)
	{
		super(s, i);
	}

	/**
	 * Property read pattern used throughout: no arguments, invoke kind 2, dispatch id 0x400, and
	 * the result unwrapped as a String.
	 */
	public String get_Handle()
	{
		return invoke_method(null, 0x400, (short) 2).StringVal();
	}

	public String get_ObjectName()
	{
		return invoke_method(null, 0x401, (short) 2).StringVal();
	}

	/**
	 * The name goes by value as variant type 8, but both arrays are tagged 0x400c, a by-reference
	 * variant, so the call can write its results into them; the method itself returns nothing.
	 */
	public void GetXData(String s, Object aobj[], Object aobj1[])
	{
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8), new Jvariant(aobj, 0x400c), new Jvariant(aobj1, 0x400c) },
				0x402, (short) 1);
	}

	/**
	 * Both arguments are tagged type 12, as are most Object arguments in this class; only
	 * IntersectWith's first argument and set_TrueColor's argument use type 9.
	 */
	public void SetXData(Object obj, Object obj1)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(obj1, 12) }, 0x403, (short) 1);
	}

	/**
	 * Invoked as a method (kind 1) with no arguments; Erase below uses a separate id, 0x475.
	 */
	public void Delete()
	{
		invoke_method_void(null, 0x404, (short) 1);
	}

	public int get_ObjectID()
	{
		return invoke_method(null, 0x405, (short) 2).intVal();
	}

	public Object get_Application()
	{
		return invoke_method(null, 0x406, (short) 2).ObjectVal();
	}

	/**
	 * The call's result is read as an int and handed to the IAcadDatabase int constructor, so
	 * every call creates a new wrapper object.
	 */
	public IAcadDatabase get_Database()
	{
		return new IAcadDatabase(invoke_method(null, 0x407, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary()
	{
		return invoke_method(null, 0x408, (short) 2).booleanVal();
	}

	/**
	 * Shaped like a getter but invoked with kind 1 as a method rather than kind 2; the int result
	 * is wrapped in a new IAcadDictionary.
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		return new IAcadDictionary(invoke_method(null, 0x409, (short) 1).intVal());
	}

	public int get_OwnerID()
	{
		return invoke_method(null, 0x40a, (short) 2).intVal();
	}

	public Object get_Document()
	{
		return invoke_method(null, 0x40b, (short) 2).ObjectVal();
	}

	public void Erase()
	{
		invoke_method_void(null, 0x475, (short) 1);
	}

	/**
	 * Read with kind 2 and written with kind 4 on the same id 0x516; the setter sends the color
	 * wrapper as type 9.
	 */
	public IAcadAcCmColor get_TrueColor()
	{
		return new IAcadAcCmColor(invoke_method(null, 0x516, (short) 2).intVal());
	}

	public void set_TrueColor(IAcadAcCmColor iacadaccmcolor)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(iacadaccmcolor, 9) }, 0x516, (short) 4);
	}

	public String get_Layer()
	{
		return invoke_method(null, 0x501, (short) 2).StringVal();
	}

	/**
	 * String arguments are always sent as variant type 8 in this class.
	 */
	public void set_Layer(String s)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 0x501, (short) 4);
	}

	public String get_Linetype()
	{
		return invoke_method(null, 0x502, (short) 2).StringVal();
	}

	public void set_Linetype(String s)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 0x502, (short) 4);
	}

	public double get_LinetypeScale()
	{
		return invoke_method(null, 0x503, (short) 2).doubleVal();
	}

	/**
	 * Every double argument in this class is tagged type 5.
	 */
	public void set_LinetypeScale(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 0x503, (short) 4);
	}

	public boolean get_Visible()
	{
		return invoke_method(null, 0x504, (short) 2).booleanVal();
	}

	/**
	 * Every boolean argument in this class is tagged type 11.
	 */
	public void set_Visible(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 0x504, (short) 4);
	}

	/**
	 * The int count is tagged 22 here and in ArrayRectangular, whereas the int property setters
	 * such as set_Lineweight use type 3.
	 */
	public Object ArrayPolar(int i, double d, Object obj)
	{
		return invoke_method(new Jvariant[] { new Jvariant(i, 22), new Jvariant(d, 5), new Jvariant(obj, 12) }, 0x505,
				(short) 1).ObjectVal();
	}

	/**
	 * Arguments are packed in parameter order: the three ints as type 22, then the three doubles
	 * as type 5.
	 */
	public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2)
	{
		return invoke_method(
				new Jvariant[] { new Jvariant(i, 22), new Jvariant(j, 22), new Jvariant(k, 22), new Jvariant(d, 5),
						new Jvariant(d1, 5), new Jvariant(d2, 5) }, 0x506, (short) 1).ObjectVal();
	}

	public void Highlight(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 0x507, (short) 1);
	}

	public Object Copy()
	{
		return invoke_method(null, 0x508, (short) 1).ObjectVal();
	}

	public void Move(Object obj, Object obj1)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(obj1, 12) }, 0x509, (short) 1);
	}

	public void Rotate(Object obj, double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(d, 5) }, 0x50a, (short) 1);
	}

	public void Rotate3D(Object obj, Object obj1, double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(d, 5) }, 0x50b,
				(short) 1);
	}

	/**
	 * Mirror and Mirror3D return whatever the call yields as a plain Object from ObjectVal.
	 */
	public Object Mirror(Object obj, Object obj1)
	{
		return invoke_method(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(obj1, 12) }, 0x50c, (short) 1)
				.ObjectVal();
	}

	public Object Mirror3D(Object obj, Object obj1, Object obj2)
	{
		return invoke_method(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(obj2, 12) },
				0x50d, (short) 1).ObjectVal();
	}

	public void ScaleEntity(Object obj, double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12), new Jvariant(d, 5) }, 0x50e, (short) 1);
	}

	public void TransformBy(Object obj)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 0x50f, (short) 1);
	}

	public void Update()
	{
		invoke_method_void(null, 0x510, (short) 1);
	}

	/**
	 * As in GetXData, both arrays are sent as by-reference variants (0x400c), so the call fills
	 * them and nothing is returned.
	 */
	public void GetBoundingBox(Object aobj[], Object aobj1[])
	{
		invoke_method_void(new Jvariant[] { new Jvariant(aobj, 0x400c), new Jvariant(aobj1, 0x400c) }, 0x511,
				(short) 1);
	}

	/**
	 * The other object is tagged type 9 and the int type 3; the result comes back as a plain
	 * Object.
	 */
	public Object IntersectWith(Object obj, int i)
	{
		return invoke_method(new Jvariant[] { new Jvariant(obj, 9), new Jvariant(i, 3) }, 0x512, (short) 1)
				.ObjectVal();
	}

	public String get_PlotStyleName()
	{
		return invoke_method(null, 0x513, (short) 2).StringVal();
	}

	public void set_PlotStyleName(String s)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 0x513, (short) 4);
	}

	public int get_Lineweight()
	{
		return invoke_method(null, 0x514, (short) 2).intVal();
	}

	public void set_Lineweight(int i)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 0x514, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks()
	{
		return new IAcadHyperlinks(invoke_method(null, 0x515, (short) 2).intVal());
	}

	/**
	 * Entity name and type use ids 0x575 and 0x576, outside the 0x500 range of the other entity
	 * properties.
	 */
	public String get_EntityName()
	{
		return invoke_method(null, 0x575, (short) 2).StringVal();
	}

	public int get_EntityType()
	{
		return invoke_method(null, 0x576, (short) 2).intVal();
	}

	/**
	 * Color sits at id 0x500, the start of the entity property range; reads use kind 2 and writes
	 * kind 4.
	 */
	public int get_color()
	{
		return invoke_method(null, 0x500, (short) 2).intVal();
	}

	public void set_color(int i)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 0x500, (short) 4);
	}

	/**
	 * From here on, the viewport properties use small dispatch ids counting up from 1, unlike the
	 * 0x400 and 0x500 ranges above.
	 */
	public Object get_Center()
	{
		return invoke_method(null, 1, (short) 2).ObjectVal();
	}

	public void set_Center(Object obj)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 1, (short) 4);
	}

	public Object get_Direction()
	{
		return invoke_method(null, 2, (short) 2).ObjectVal();
	}

	public void set_Direction(Object obj)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 2, (short) 4);
	}

	public boolean get_GridOn()
	{
		return invoke_method(null, 3, (short) 2).booleanVal();
	}

	public void set_GridOn(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 3, (short) 4);
	}

	public double get_Height()
	{
		return invoke_method(null, 4, (short) 2).doubleVal();
	}

	public void set_Height(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 4, (short) 4);
	}

	public double get_Width()
	{
		return invoke_method(null, 5, (short) 2).doubleVal();
	}

	public void set_Width(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 5, (short) 4);
	}

	public boolean get_ViewportOn()
	{
		return invoke_method(null, 6, (short) 2).booleanVal();
	}

	public void set_ViewportOn(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 6, (short) 4);
	}

	/**
	 * Id 7 is only ever invoked with kind 2 here, so this property is read-only through this
	 * wrapper.
	 */
	public boolean get_Clipped()
	{
		return invoke_method(null, 7, (short) 2).booleanVal();
	}

	public boolean get_DisplayLocked()
	{
		return invoke_method(null, 8, (short) 2).booleanVal();
	}

	public void set_DisplayLocked(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 8, (short) 4);
	}

	/**
	 * The standard scale is exchanged as a plain int, read with intVal and written as type 3.
	 */
	public int get_StandardScale()
	{
		return invoke_method(null, 9, (short) 2).intVal();
	}

	public void set_StandardScale(int i)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 9, (short) 4);
	}

	public double get_CustomScale()
	{
		return invoke_method(null, 10, (short) 2).doubleVal();
	}

	public void set_CustomScale(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 10, (short) 4);
	}

	public String get_StyleSheet()
	{
		return invoke_method(null, 11, (short) 2).StringVal();
	}

	public void set_StyleSheet(String s)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(s, 8) }, 11, (short) 4);
	}

	public boolean get_UCSPerViewport()
	{
		return invoke_method(null, 12, (short) 2).booleanVal();
	}

	public void set_UCSPerViewport(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 12, (short) 4);
	}

	public Object get_SnapBasePoint()
	{
		return invoke_method(null, 13, (short) 2).ObjectVal();
	}

	public void set_SnapBasePoint(Object obj)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 13, (short) 4);
	}

	public boolean get_SnapOn()
	{
		return invoke_method(null, 14, (short) 2).booleanVal();
	}

	public void set_SnapOn(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 14, (short) 4);
	}

	public double get_SnapRotationAngle()
	{
		return invoke_method(null, 15, (short) 2).doubleVal();
	}

	public void set_SnapRotationAngle(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 15, (short) 4);
	}

	public boolean get_UCSIconOn()
	{
		return invoke_method(null, 16, (short) 2).booleanVal();
	}

	public void set_UCSIconOn(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 16, (short) 4);
	}

	public boolean get_UCSIconAtOrigin()
	{
		return invoke_method(null, 17, (short) 2).booleanVal();
	}

	public void set_UCSIconAtOrigin(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 17, (short) 4);
	}

	/**
	 * Both double arrays are tagged 0x4005, a by-reference double, so the call can write its two
	 * results into them; SetGridSpacing at id 19 takes the same pair by value as type 5.
	 */
	public void GetGridSpacing(double ad[], double ad1[])
	{
		invoke_method_void(new Jvariant[] { new Jvariant(ad, 0x4005), new Jvariant(ad1, 0x4005) }, 18, (short) 1);
	}

	public void SetGridSpacing(double d, double d1)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5), new Jvariant(d1, 5) }, 19, (short) 1);
	}

	/**
	 * Same out-parameter shape as GetGridSpacing, on id 20; the matching setter is id 21.
	 */
	public void GetSnapSpacing(double ad[], double ad1[])
	{
		invoke_method_void(new Jvariant[] { new Jvariant(ad, 0x4005), new Jvariant(ad1, 0x4005) }, 20, (short) 1);
	}

	public void SetSnapSpacing(double d, double d1)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5), new Jvariant(d1, 5) }, 21, (short) 1);
	}

	/**
	 * Invoked as a method (kind 1) taking one boolean, not as a property write.
	 */
	public void Display(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 22, (short) 1);
	}

	/**
	 * Twist angle is a double property on id 23, read with doubleVal and written as type 5.
	 */
	public double get_TwistAngle()
	{
		return invoke_method(null, 23, (short) 2).doubleVal();
	}

	public void set_TwistAngle(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 23, (short) 4);
	}

	public double get_LensLength()
	{
		return invoke_method(null, 24, (short) 2).doubleVal();
	}

	public void set_LensLength(double d)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(d, 5) }, 24, (short) 4);
	}

	public boolean get_RemoveHiddenLines()
	{
		return invoke_method(null, 25, (short) 2).booleanVal();
	}

	public void set_RemoveHiddenLines(boolean flag)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(flag, 11) }, 25, (short) 4);
	}

	public Object get_Target()
	{
		return invoke_method(null, 26, (short) 2).ObjectVal();
	}

	public void set_Target(Object obj)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(obj, 12) }, 26, (short) 4);
	}

	/**
	 * Int property on id 27, sent as type 3 like the other int setters.
	 */
	public int get_ArcSmoothness()
	{
		return invoke_method(null, 27, (short) 2).intVal();
	}

	public void set_ArcSmoothness(int i)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 27, (short) 4);
	}

	/**
	 * Highest viewport id, 28; its int value is sent as type 3.
	 */
	public int get_ShadePlot()
	{
		return invoke_method(null, 28, (short) 2).intVal();
	}

	public void set_ShadePlot(int i)
	{
		invoke_method_void(new Jvariant[] { new Jvariant(i, 3) }, 28, (short) 4);
	}
}
