/*
 * Wraps a COM automation object through the bridge2java Dispatch base, turning each remote
 * property or operation into a Java method that forwards to invoke_method or invoke_method_void
 * with a fixed dispatch ID and a call flag. Arguments are packed into Jvariant values tagged with
 * a COM variant type code. Each result is converted with StringVal, intVal, doubleVal, booleanVal
 * or ObjectVal. Getters pass flag 2 (property get), setters pass flag 4 (property put) under their
 * getter's ID, and operations pass flag 1 (method). No Java-side state is kept beyond the base
 * class, so every call reaches the COM object directly.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public  class IAcadAttribute extends Dispatch implements COMconstants
{
	/**
	 * Class identifier that the no-argument constructor and the (int, int) constructor pass to the
	 * base class.
	 */
	public static final String clsid = "{5A401278-DC00-4B1C-9F12-9A4F93C9A623}";

	/**
	 * Uses the class's own clsid, so the base class is given this class identifier rather than one
	 * supplied by the caller.
	 */
	public IAcadAttribute ()
	{
		super (clsid);
	}
	/**
	 * Hands the caller's string to the base class in place of clsid.
	 */
	public IAcadAttribute (String s)
	{
		super (s);
	}
	/**
	 * Passes the integer unchanged to the base class, which is the same form the typed getters
	 * below use when they wrap a returned intVal.
	 */
	public IAcadAttribute (int i)
	{
		super (i);
	}
	public IAcadAttribute (Object o)
	{
		super (o);
	}
	/**
	 * Only i reaches the base class, paired with clsid; j is accepted but not forwarded.
	 */
	public IAcadAttribute (int i, int j)
	{
		super (clsid, i);
	}
	/**
	 * Same as the (int, int) form, but with a caller-supplied string in place of clsid; j is not
	 * forwarded.
	 */
	public IAcadAttribute (String s, int i, int j)
	{
		super (s, i);
	}

	//  methods 

	public String get_Handle ()
	{
		// Every getter follows this shape: no arguments (null), the property's dispatch ID, flag 2
		// for a property get, then a conversion of the returned Jvariant to the Java type.
		return invoke_method (null, 1024, (short) 2).StringVal ();
	}
	public String get_ObjectName ()
	{
		return invoke_method (null, 1025, (short) 2).StringVal ();
	}
	/**
	 * The two arrays go in as 0x400C, by-reference variants (VT_BYREF | VT_VARIANT), the form COM
	 * uses for output parameters. The string goes in as type 8 (BSTR).
	 */
	public void GetXData (String s, Object[] a, Object[] a1)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
			, new Jvariant (a, 0x400C)
			, new Jvariant (a1, 0x400C)
		}
		, 1026, (short) 1);
	}
	/**
	 * Both arguments are sent as type 12 (VARIANT), so any Object the bridge can convert is
	 * accepted and the COM side checks its shape.
	 */
	public void SetXData (Object o, Object o1)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (o1, 12)
		}
		, 1027, (short) 1);
	}
	/**
	 * Delete (ID 1028) and Erase (ID 1141) are separate remote operations with no arguments and no
	 * result.
	 */
	public void Delete ()
	{
		invoke_method_void (null, 1028, (short) 1);
	}
	public int get_ObjectID ()
	{
		return invoke_method (null, 1029, (short) 2).intVal ();
	}
	public Object get_Application ()
	{
		return invoke_method (null, 1030, (short) 2).ObjectVal ();
	}
	public IAcadDatabase get_Database ()
	{
		// The result is read as an int and wrapped in a new IAcadDatabase through its int
		// constructor, so each call yields a fresh wrapper object.
		return new IAcadDatabase (invoke_method (null, 1031, (short) 2).intVal ());
	}
	public boolean get_HasExtensionDictionary ()
	{
		return invoke_method (null, 1032, (short) 2).booleanVal ();
	}
	public IAcadDictionary GetExtensionDictionary ()
	{
		// Invoked with flag 1 as a method, not as a property get, unlike the similar get_Database
		// and get_Hyperlinks.
		return new IAcadDictionary (invoke_method (null, 1033, (short) 1).intVal ());
	}
	public int get_OwnerID ()
	{
		return invoke_method (null, 1034, (short) 2).intVal ();
	}
	public Object get_Document ()
	{
		return invoke_method (null, 1035, (short) 2).ObjectVal ();
	}
	public void Erase ()
	{
		invoke_method_void (null, 1141, (short) 1);
	}
	public IAcadAcCmColor get_TrueColor ()
	{
		return new IAcadAcCmColor (invoke_method (null, 1302, (short) 2).intVal ());
	}
	/**
	 * The color wrapper is sent as type 9 (IDispatch), not as a VARIANT, and under the same ID
	 * 1302 that get_TrueColor reads with flag 2.
	 */
	public void set_TrueColor (IAcadAcCmColor iacadaccmcolor)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (iacadaccmcolor, 9)
		}
		, 1302, (short) 4);
	}
	public String get_Layer ()
	{
		return invoke_method (null, 1281, (short) 2).StringVal ();
	}
	public void set_Layer (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 1281, (short) 4);
	}
	public String get_Linetype ()
	{
		return invoke_method (null, 1282, (short) 2).StringVal ();
	}
	public void set_Linetype (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 1282, (short) 4);
	}
	public double get_LinetypeScale ()
	{
		return invoke_method (null, 1283, (short) 2).doubleVal ();
	}
	/**
	 * Doubles are tagged 5 (VT_R8), a 64-bit float, so the value is passed without narrowing.
	 */
	public void set_LinetypeScale (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 1283, (short) 4);
	}
	public boolean get_Visible ()
	{
		return invoke_method (null, 1284, (short) 2).booleanVal ();
	}
	/**
	 * Booleans are tagged 11 (VT_BOOL).
	 */
	public void set_Visible (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 1284, (short) 4);
	}
	/**
	 * The count goes in as type 22 (VT_INT), the angle as a double and the center point as a
	 * VARIANT. Whatever comes back is returned as an untyped Object.
	 */
	public Object ArrayPolar (int i, double d, Object o)
	{
		return invoke_method (
			new Jvariant[] {
			new Jvariant (i, 22)
			, new Jvariant (d, 5)
			, new Jvariant (o, 12)
		}
		, 1285, (short) 1).ObjectVal ();
	}
	/**
	 * The three counts use type 22 and the three spacings type 5, in the order i, j, k, then d,
	 * d1, d2, which must match the remote parameter order.
	 */
	public Object ArrayRectangular (int i, int j, int k, double d, double d1, double d2)
	{
		return invoke_method (
			new Jvariant[] {
			new Jvariant (i, 22)
			, new Jvariant (j, 22)
			, new Jvariant (k, 22)
			, new Jvariant (d, 5)
			, new Jvariant (d1, 5)
			, new Jvariant (d2, 5)
		}
		, 1286, (short) 1).ObjectVal ();
	}
	public void Highlight (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 1287, (short) 1);
	}
	public Object Copy ()
	{
		return invoke_method (null, 1288, (short) 1).ObjectVal ();
	}
	/**
	 * Both points travel as VARIANTs, so their layout is checked only by the COM object.
	 */
	public void Move (Object o, Object o1)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (o1, 12)
		}
		, 1289, (short) 1);
	}
	public void Rotate (Object o, double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (d, 5)
		}
		, 1290, (short) 1);
	}
	public void Rotate3D (Object o, Object o1, double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (o1, 12)
			, new Jvariant (d, 5)
		}
		, 1291, (short) 1);
	}
	public Object Mirror (Object o, Object o1)
	{
		return invoke_method (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (o1, 12)
		}
		, 1292, (short) 1).ObjectVal ();
	}
	public Object Mirror3D (Object o, Object o1, Object o2)
	{
		return invoke_method (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (o1, 12)
			, new Jvariant (o2, 12)
		}
		, 1293, (short) 1).ObjectVal ();
	}
	public void ScaleEntity (Object o, double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
			, new Jvariant (d, 5)
		}
		, 1294, (short) 1);
	}
	public void TransformBy (Object o)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
		}
		, 1295, (short) 1);
	}
	public void Update ()
	{
		invoke_method_void (null, 1296, (short) 1);
	}
	/**
	 * As with GetXData, both arrays are by-reference variants, so the results come back through
	 * them rather than as a return value.
	 */
	public void GetBoundingBox (Object[] o, Object[] o1)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 0x400C)
			, new Jvariant (o1, 0x400C)
		}
		, 1297, (short) 1);
	}
	/**
	 * The other object goes in as type 9 (IDispatch) and the integer as type 3 (VT_I4), unlike the
	 * type 22 counts in the array methods.
	 */
	public Object IntersectWith (Object o, int i)
	{
		return invoke_method (
			new Jvariant[] {
			new Jvariant (o, 9)
			, new Jvariant (i, 3)
		}
		, 1298, (short) 1).ObjectVal ();
	}
	public String get_PlotStyleName ()
	{
		return invoke_method (null, 1299, (short) 2).StringVal ();
	}
	public void set_PlotStyleName (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 1299, (short) 4);
	}
	public int get_Lineweight ()
	{
		return invoke_method (null, 1300, (short) 2).intVal ();
	}
	/**
	 * Integer properties are written as type 3 (VT_I4), a 32-bit signed value.
	 */
	public void set_Lineweight (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 1300, (short) 4);
	}
	public IAcadHyperlinks get_Hyperlinks ()
	{
		return new IAcadHyperlinks (invoke_method (null, 1301, (short) 2).intVal ());
	}
	public String get_EntityName ()
	{
		return invoke_method (null, 1397, (short) 2).StringVal ();
	}
	public int get_EntityType ()
	{
		return invoke_method (null, 1398, (short) 2).intVal ();
	}
	public int get_color ()
	{
		return invoke_method (null, 1280, (short) 2).intVal ();
	}
	/**
	 * Reads and writes ID 1280, the lowest of the shared IDs starting at 1024. The
	 * attribute-specific properties below use IDs 1 to 24.
	 */
	public void set_color (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 1280, (short) 4);
	}
	/**
	 * Starts the block of small dispatch IDs, 1 to 24, each used by one get/set pair.
	 */
	public int get_FieldLength ()
	{
		return invoke_method (null, 1, (short) 2).intVal ();
	}
	public void set_FieldLength (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 1, (short) 4);
	}
	public String get_TagString ()
	{
		return invoke_method (null, 2, (short) 2).StringVal ();
	}
	/**
	 * Strings are written as type 8 (BSTR); the getter under ID 2 reads the same property back
	 * with StringVal.
	 */
	public void set_TagString (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 2, (short) 4);
	}
	public String get_PromptString ()
	{
		return invoke_method (null, 3, (short) 2).StringVal ();
	}
	public void set_PromptString (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 3, (short) 4);
	}
	public String get_TextString ()
	{
		return invoke_method (null, 4, (short) 2).StringVal ();
	}
	public void set_TextString (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 4, (short) 4);
	}
	public String get_StyleName ()
	{
		return invoke_method (null, 5, (short) 2).StringVal ();
	}
	public void set_StyleName (String s)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (s, 8)
		}
		, 5, (short) 4);
	}
	public int get_Alignment ()
	{
		return invoke_method (null, 6, (short) 2).intVal ();
	}
	public void set_Alignment (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 6, (short) 4);
	}
	public int get_HorizontalAlignment ()
	{
		return invoke_method (null, 7, (short) 2).intVal ();
	}
	public void set_HorizontalAlignment (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 7, (short) 4);
	}
	public int get_VerticalAlignment ()
	{
		return invoke_method (null, 8, (short) 2).intVal ();
	}
	public void set_VerticalAlignment (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 8, (short) 4);
	}
	public double get_Height ()
	{
		return invoke_method (null, 9, (short) 2).doubleVal ();
	}
	public void set_Height (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 9, (short) 4);
	}
	public double get_Rotation ()
	{
		return invoke_method (null, 10, (short) 2).doubleVal ();
	}
	public void set_Rotation (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 10, (short) 4);
	}
	public double get_ScaleFactor ()
	{
		return invoke_method (null, 11, (short) 2).doubleVal ();
	}
	public void set_ScaleFactor (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 11, (short) 4);
	}
	public double get_ObliqueAngle ()
	{
		return invoke_method (null, 12, (short) 2).doubleVal ();
	}
	public void set_ObliqueAngle (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 12, (short) 4);
	}
	/**
	 * Points are exchanged as untyped VARIANT Objects in both directions, with no Java-side check
	 * of their length or element type.
	 */
	public Object get_TextAlignmentPoint ()
	{
		return invoke_method (null, 13, (short) 2).ObjectVal ();
	}
	public void set_TextAlignmentPoint (Object o)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
		}
		, 13, (short) 4);
	}
	public Object get_InsertionPoint ()
	{
		return invoke_method (null, 14, (short) 2).ObjectVal ();
	}
	public void set_InsertionPoint (Object o)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
		}
		, 14, (short) 4);
	}
	public Object get_Normal ()
	{
		return invoke_method (null, 15, (short) 2).ObjectVal ();
	}
	public void set_Normal (Object o)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (o, 12)
		}
		, 15, (short) 4);
	}
	/**
	 * The flag is an int sent as VT_I4; the bridge does not restrict its range, so any validation
	 * happens on the COM side.
	 */
	public int get_TextGenerationFlag ()
	{
		return invoke_method (null, 16, (short) 2).intVal ();
	}
	public void set_TextGenerationFlag (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 16, (short) 4);
	}
	public double get_Thickness ()
	{
		return invoke_method (null, 17, (short) 2).doubleVal ();
	}
	public void set_Thickness (double d)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (d, 5)
		}
		, 17, (short) 4);
	}
	/**
	 * Uses ID 18; set_Mode writes the same ID with flag 4 and a VT_I4 value.
	 */
	public int get_Mode ()
	{
		return invoke_method (null, 18, (short) 2).intVal ();
	}
	public void set_Mode (int i)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (i, 3)
		}
		, 18, (short) 4);
	}
	public boolean get_UpsideDown ()
	{
		return invoke_method (null, 19, (short) 2).booleanVal ();
	}
	public void set_UpsideDown (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 19, (short) 4);
	}
	public boolean get_Backward ()
	{
		return invoke_method (null, 20, (short) 2).booleanVal ();
	}
	public void set_Backward (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 20, (short) 4);
	}
	public boolean get_Invisible ()
	{
		return invoke_method (null, 21, (short) 2).booleanVal ();
	}
	public void set_Invisible (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 21, (short) 4);
	}
	public boolean get_Constant ()
	{
		return invoke_method (null, 22, (short) 2).booleanVal ();
	}
	public void set_Constant (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 22, (short) 4);
	}
	public boolean get_Verify ()
	{
		return invoke_method (null, 23, (short) 2).booleanVal ();
	}
	public void set_Verify (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 23, (short) 4);
	}
	/**
	 * Last get/set pair, ID 24, read with booleanVal and written as VT_BOOL like the other flag
	 * properties from ID 19 up.
	 */
	public boolean get_Preset ()
	{
		return invoke_method (null, 24, (short) 2).booleanVal ();
	}
	public void set_Preset (boolean flag)
	{
		invoke_method_void (
			new Jvariant[] {
			new Jvariant (flag, 11)
		}
		, 24, (short) 4);
	}


}
