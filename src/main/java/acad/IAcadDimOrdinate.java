/*
 * Gives Java code a proxy for one remote dispatch object. Each public method packs its arguments
 * into a Jvariant array and calls the inherited invoke_method or invoke_method_void with a numeric
 * member id and a call-kind flag, then unpacks the returned Jvariant into a Java value. Every get_
 * method passes flag 2, and every set_ method passes flag 4 with the same id as its getter; the
 * remaining methods pass flag 1. The class keeps no fields of its own beyond the clsid constant.
 * The binding to the remote object lives in the Dispatch superclass, so a constructor must run
 * before any call.
 */
package acad;

import com.ibm.bridge2java.Jvariant;

/**
 * Results typed as other wrapper classes are rebuilt from the integer the call returns, through
 * that class's int constructor. Untyped results, such as those of get_Application, get_Document,
 * Copy, Mirror and the array methods, come back as plain Object for the caller to cast or wrap.
 */
public class IAcadDimOrdinate extends com.ibm.bridge2java.Dispatch implements com.ibm.bridge2java.COMconstants
{
    /**
     * Class id string handed to the superclass by the no-argument constructor and by the (int,
     * int) constructor. The other constructors bind through the string, int or object they receive
     * instead.
     */
    public static final String clsid = "{EE43D58E-C456-4880-A7C4-8B9E583C2C1F}";
    /**
     * Binds through the class id constant. To wrap an object obtained elsewhere, use one of the
     * other constructors instead.
     */
    public IAcadDimOrdinate()
    {
        super(clsid);
    }

    public IAcadDimOrdinate(String s)
    {
        super(s);
    }

    /**
     * The form used to wrap an integer returned by a dispatch call. get_Database,
     * GetExtensionDictionary, get_TrueColor and get_Hyperlinks build their results the same way,
     * through their own types' int constructors.
     */
    public IAcadDimOrdinate(int i)
    {
        super(i);
    }

    /**
     * Accepts any Object, such as the untyped result of Copy or Mirror, and leaves its
     * interpretation to Dispatch.
     */
    public IAcadDimOrdinate(Object obj)
    {
        super(obj);
    }

    public IAcadDimOrdinate(int i, int j)
    {
        super(clsid, i);
    }

    public IAcadDimOrdinate(String s, int i, int j)
    {
        super(s, i);
    }

    /**
     * Reads id 1024 as a property and converts the reply with StringVal. Like the other identity
     * reads here (ObjectName, ObjectID, OwnerID, Application, Database, Document), it has no set_
     * counterpart in this class.
     */
    public String get_Handle()
    {
        // Every zero-argument call in this class passes null rather than an empty array; keep that
        // pattern when adding a member.
        com.ibm.bridge2java.Jvariant args[] = null;
        // Flag 2 is the one every get_ method passes, and the matching set_ method reuses the same
        // id with flag 4, so changing an id means changing both halves of the pair.
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1024, (short)2);
        return result.StringVal();
    }

    public String get_ObjectName()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1025, (short)2);
        return result.StringVal();
    }

    /**
     * A void method, so the data can only reach the caller through xdataTypes and xdataValues.
     * Both arrays are wrapped with tag 16396, not the 12 that SetXData uses for its by-value
     * objects. Callers read the arrays after the call returns.
     */
    public void GetXData(String s, Object xdataTypes[], Object xdataValues[])
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[3];
        // The cast is a no-op on a String parameter; tag 8 is the one every String argument in
        // this class uses.
        args[0] = new Jvariant((String)s, 8);
        args[1] = new Jvariant(xdataTypes, 16396);
        args[2] = new Jvariant(xdataValues, 16396);
        invoke_method_void(args, 1026, (short)1);
    }

    /**
     * Takes both values as single Object arguments tagged 12, so callers pass whole array objects
     * here rather than the Object[] parameters that GetXData uses.
     */
    public void SetXData(Object obj, Object obj1)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((Object)obj1, 12);
        invoke_method_void(args, 1027, (short)1);
    }

    /**
     * Method call on id 1028 with no arguments and no result. Erase (id 1141) has the same shape
     * but is a distinct member with its own id, so the two are not interchangeable.
     */
    public void Delete()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        invoke_method_void(args, 1028, (short)1);
    }

    /**
     * The integer comes from intVal; get_OwnerID returns its value the same way from id 1034.
     */
    public int get_ObjectID()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1029, (short)2);
        return result.intVal();
    }

    /**
     * Returned as a raw Object through ObjectVal, unlike get_Database, which rewraps an int. The
     * caller decides which wrapper to build around it; get_Document behaves the same way.
     */
    public Object get_Application()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1030, (short)2);
        return result.ObjectVal();
    }

    /**
     * The call's integer result becomes a new IAcadDatabase through its int constructor. Because
     * of the new, each call yields a distinct Java wrapper even for the same remote database, so
     * compare wrappers by content, not by ==.
     */
    public IAcadDatabase get_Database()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1031, (short)2);
        return new IAcadDatabase(result.intVal());
    }

    /**
     * The boolean comes from booleanVal. It is paired with GetExtensionDictionary (id 1033), which
     * is invoked as a method with flag 1 rather than read as a property.
     */
    public boolean get_HasExtensionDictionary()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1032, (short)2);
        return result.booleanVal();
    }

    /**
     * Although it returns a value like a getter, it is invoked with the method flag 1. Its integer
     * result is wrapped through IAcadDictionary's int constructor, giving a fresh wrapper per
     * call.
     */
    public IAcadDictionary GetExtensionDictionary()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1033, (short)1);
        return new IAcadDictionary(result.intVal());
    }

    public int get_OwnerID()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1034, (short)2);
        return result.intVal();
    }

    public Object get_Document()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1035, (short)2);
        return result.ObjectVal();
    }

    /**
     * Method call on id 1141, which lies outside the 1024 to 1035 block of the other object-level
     * members. It takes no arguments and returns no result.
     */
    public void Erase()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        invoke_method_void(args, 1141, (short)1);
    }

    /**
     * The getter and setter share id 1302. The getter wraps the returned int in a new
     * IAcadAcCmColor, and the setter sends the wrapper object itself, so a value obtained here can
     * be passed straight back to set_TrueColor.
     */
    public IAcadAcCmColor get_TrueColor()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1302, (short)2);
        return new IAcadAcCmColor(result.intVal());
    }

    public void set_TrueColor(IAcadAcCmColor color)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        // Tag 9 differs from the 12 used for plain Object arguments; IntersectWith uses the same 9
        // for its object argument.
        args[0] = new Jvariant(color, 9);
        invoke_method_void(args, 1302, (short)4);
    }

    /**
     * Layer, Linetype, LinetypeScale and Visible occupy ids 1281 to 1284, each read with flag 2
     * and written with flag 4. Color sits just below at 1280 and is defined near the end of the
     * class.
     */
    public String get_Layer()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1281, (short)2);
        return result.StringVal();
    }

    /**
     * For example, set_Layer(s) builds a one-element array holding s tagged 8 and invokes 1281
     * with flag 4. A later get_Layer invokes 1281 with flag 2 and returns whatever string the
     * remote side reports.
     */
    public void set_Layer(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1281, (short)4);
    }

    public String get_Linetype()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1282, (short)2);
        return result.StringVal();
    }

    public void set_Linetype(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1282, (short)4);
    }

    public double get_LinetypeScale()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1283, (short)2);
        return result.doubleVal();
    }

    /**
     * Doubles travel tagged 5 in every setter here. The Java side checks no range, so a zero or
     * negative scale reaches the remote object unchanged, and any rejection comes from there.
     */
    public void set_LinetypeScale(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1283, (short)4);
    }

    public boolean get_Visible()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1284, (short)2);
        return result.booleanVal();
    }

    /**
     * Every boolean argument in this class is tagged 11, including the one Highlight sends.
     */
    public void set_Visible(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1284, (short)4);
    }

    /**
     * Takes three inputs: an int count tagged 22, a double tagged 5 and an Object tagged 12, sent
     * with the method flag. The result comes back as an untyped Object from ObjectVal for the
     * caller to unpack.
     */
    public Object ArrayPolar(int i, double d, Object obj)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[3];
        // The int here is tagged 22, whereas the int property setters and IntersectWith tag ints
        // with 3. Keep each tag as it is when editing, because the Java type alone does not choose
        // it.
        args[0] = new Jvariant((int)i, 22);
        args[1] = new Jvariant((double)d, 5);
        args[2] = new Jvariant((Object)obj, 12);
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1285, (short)1);
        return result.ObjectVal();
    }

    /**
     * Arguments go strictly in the order i, j, k, d, d1, d2: three ints tagged 22 followed by
     * three doubles tagged 5. Position is all that identifies them, so swapping the Java
     * parameters silently swaps the remote arguments.
     */
    public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[6];
        args[0] = new Jvariant((int)i, 22);
        args[1] = new Jvariant((int)j, 22);
        args[2] = new Jvariant((int)k, 22);
        args[3] = new Jvariant((double)d, 5);
        args[4] = new Jvariant((double)d1, 5);
        args[5] = new Jvariant((double)d2, 5);
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1286, (short)1);
        return result.ObjectVal();
    }

    /**
     * A method call, not a property. Highlight(true) sends one boolean tagged 11 to id 1287 with
     * flag 1, and there is no way to read the state back through this class.
     */
    public void Highlight(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1287, (short)1);
    }

    /**
     * Returns the new object as an untyped Object from ObjectVal. To use it through a typed
     * wrapper, pass it to a constructor such as the Object one above.
     */
    public Object Copy()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1288, (short)1);
        return result.ObjectVal();
    }

    /**
     * Sends two Object arguments tagged 12, in the order given. The Java code never inspects them,
     * so their contents are checked only by the remote side.
     */
    public void Move(Object obj, Object obj1)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((Object)obj1, 12);
        invoke_method_void(args, 1289, (short)1);
    }

    /**
     * Sends an Object tagged 12 followed by a double tagged 5. Rotate3D adds a second Object
     * before the double, and ScaleEntity uses the same Object-then-double layout as this method.
     */
    public void Rotate(Object obj, double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1290, (short)1);
    }

    public void Rotate3D(Object obj, Object obj1, double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[3];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((Object)obj1, 12);
        args[2] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1291, (short)1);
    }

    /**
     * Unlike Move and Rotate, Mirror and Mirror3D return a value: the Object read with ObjectVal
     * from the invoke_method reply.
     */
    public Object Mirror(Object obj, Object obj1)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((Object)obj1, 12);
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1292, (short)1);
        return result.ObjectVal();
    }

    public Object Mirror3D(Object obj, Object obj1, Object obj2)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[3];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((Object)obj1, 12);
        args[2] = new Jvariant((Object)obj2, 12);
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1293, (short)1);
        return result.ObjectVal();
    }

    public void ScaleEntity(Object obj, double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 12);
        args[1] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1294, (short)1);
    }

    /**
     * Sends its single Object tagged 12; no shape or size is enforced before the call.
     */
    public void TransformBy(Object obj)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((Object)obj, 12);
        invoke_method_void(args, 1295, (short)1);
    }

    public void Update()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        invoke_method_void(args, 1296, (short)1);
    }

    /**
     * Like GetXData, a void method whose results can only reach the caller through the two arrays,
     * both tagged 16396. minPoint takes the first argument slot and maxPoint the second.
     */
    public void GetBoundingBox(Object minPoint[], Object maxPoint[])
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant(minPoint, 16396);
        args[1] = new Jvariant(maxPoint, 16396);
        invoke_method_void(args, 1297, (short)1);
    }

    /**
     * Uses mixed tags: the Object goes as 9, the tag set_TrueColor uses for a wrapper, and the int
     * goes as 3 rather than the 22 of the array methods. The result is an untyped Object.
     */
    public Object IntersectWith(Object obj, int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[2];
        args[0] = new Jvariant((Object)obj, 9);
        args[1] = new Jvariant((int)i, 3);
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1298, (short)1);
        return result.ObjectVal();
    }

    /**
     * PlotStyleName, Lineweight, Hyperlinks and TrueColor fill ids 1299 to 1302. Hyperlinks is
     * read-only here, and its int result is wrapped through IAcadHyperlinks' int constructor.
     */
    public String get_PlotStyleName()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1299, (short)2);
        return result.StringVal();
    }

    public void set_PlotStyleName(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1299, (short)4);
    }

    /**
     * Lineweight crosses as an int in both directions: intVal on the read, tag 3 on the write.
     */
    public int get_Lineweight()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1300, (short)2);
        return result.intVal();
    }

    public void set_Lineweight(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1300, (short)4);
    }

    public IAcadHyperlinks get_Hyperlinks()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1301, (short)2);
        return new IAcadHyperlinks(result.intVal());
    }

    /**
     * EntityName and EntityType (ids 1397 and 1398) are read-only here. The type arrives as a raw
     * int from intVal, with no mapping to named constants in this class.
     */
    public String get_EntityName()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1397, (short)2);
        return result.StringVal();
    }

    public int get_EntityType()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1398, (short)2);
        return result.intVal();
    }

    /**
     * Id 1280 starts the block that continues with Layer at 1281. Here the color is a plain int,
     * separate from the IAcadAcCmColor handled by get_TrueColor at 1302.
     */
    public int get_color()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1280, (short)2);
        return result.intVal();
    }

    public void set_color(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1280, (short)4);
    }

    /**
     * Members from here on use ids starting at 1537. Normal and TextPosition cross as untyped
     * Object in both directions: read with ObjectVal and written tagged 12.
     */
    public Object get_Normal()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1537, (short)2);
        return result.ObjectVal();
    }

    public void set_Normal(Object obj)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((Object)obj, 12);
        invoke_method_void(args, 1537, (short)4);
    }

    /**
     * Rotation (1538) and TextRotation (1540) are separate doubles with separate ids, so setting
     * one through this class sends nothing to the other.
     */
    public double get_Rotation()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1538, (short)2);
        return result.doubleVal();
    }

    public void set_Rotation(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1538, (short)4);
    }

    public Object get_TextPosition()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1539, (short)2);
        return result.ObjectVal();
    }

    public void set_TextPosition(Object obj)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((Object)obj, 12);
        invoke_method_void(args, 1539, (short)4);
    }

    public double get_TextRotation()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1540, (short)2);
        return result.doubleVal();
    }

    public void set_TextRotation(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1540, (short)4);
    }

    /**
     * Strings cross in both directions: the getter converts with StringVal and the setter tags 8.
     * The Java side passes the string through unchecked.
     */
    public String get_TextOverride()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1541, (short)2);
        return result.StringVal();
    }

    public void set_TextOverride(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1541, (short)4);
    }

    public String get_StyleName()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1542, (short)2);
        return result.StringVal();
    }

    public void set_StyleName(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1542, (short)4);
    }

    /**
     * Text color is a plain int tagged 3, the same encoding as get_color and
     * get_ExtensionLineColor, not a wrapper object.
     */
    public int get_TextColor()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1546, (short)2);
        return result.intVal();
    }

    public void set_TextColor(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1546, (short)4);
    }

    /**
     * The separator is passed as a whole String, and nothing on the Java side limits it to one
     * character.
     */
    public String get_DecimalSeparator()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1548, (short)2);
        return result.StringVal();
    }

    public void set_DecimalSeparator(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1548, (short)4);
    }

    public double get_TextGap()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1549, (short)2);
        return result.doubleVal();
    }

    public void set_TextGap(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1549, (short)4);
    }

    /**
     * Prefix (1551) and suffix (1552) have adjacent ids; the Alt variants later in the class use
     * 11 and 12.
     */
    public String get_TextPrefix()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1551, (short)2);
        return result.StringVal();
    }

    public void set_TextPrefix(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1551, (short)4);
    }

    public String get_TextSuffix()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1552, (short)2);
        return result.StringVal();
    }

    public void set_TextSuffix(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1552, (short)4);
    }

    /**
     * ScaleFactor (1553) and LinearScaleFactor (21) are distinct doubles with distinct ids, so one
     * cannot stand in for the other.
     */
    public double get_ScaleFactor()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1553, (short)2);
        return result.doubleVal();
    }

    public void set_ScaleFactor(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1553, (short)4);
    }

    /**
     * VerticalTextPosition, TextMovement, ToleranceDisplay and ToleranceJustification are ints
     * tagged 3. This class defines no constants for their values, so callers supply the raw
     * numbers.
     */
    public int get_VerticalTextPosition()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1554, (short)2);
        return result.intVal();
    }

    public void set_VerticalTextPosition(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1554, (short)4);
    }

    /**
     * Tolerance members occupy ids 1555 to 1561 and 1569 to 1570, plus 58 and 59. Precision values
     * are ints, while the limits and the height scale are doubles.
     */
    public int get_TolerancePrecision()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1555, (short)2);
        return result.intVal();
    }

    public void set_TolerancePrecision(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1555, (short)4);
    }

    public double get_ToleranceHeightScale()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1556, (short)2);
        return result.doubleVal();
    }

    public void set_ToleranceHeightScale(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1556, (short)4);
    }

    /**
     * The lower limit (1557) and the upper limit (1561) each take one value per call, so a caller
     * changing both makes two separate remote calls.
     */
    public double get_ToleranceLowerLimit()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1557, (short)2);
        return result.doubleVal();
    }

    public void set_ToleranceLowerLimit(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1557, (short)4);
    }

    public int get_TextMovement()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1558, (short)2);
        return result.intVal();
    }

    public void set_TextMovement(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1558, (short)4);
    }

    public int get_ToleranceDisplay()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1559, (short)2);
        return result.intVal();
    }

    public void set_ToleranceDisplay(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1559, (short)4);
    }

    public int get_ToleranceJustification()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1560, (short)2);
        return result.intVal();
    }

    public void set_ToleranceJustification(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 1560, (short)4);
    }

    public double get_ToleranceUpperLimit()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1561, (short)2);
        return result.doubleVal();
    }

    public void set_ToleranceUpperLimit(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1561, (short)4);
    }

    public String get_TextStyle()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1562, (short)2);
        return result.StringVal();
    }

    public void set_TextStyle(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 1562, (short)4);
    }

    /**
     * Text height is a double read with doubleVal and written tagged 5 on id 1563.
     */
    public double get_TextHeight()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1563, (short)2);
        return result.doubleVal();
    }

    public void set_TextHeight(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 1563, (short)4);
    }

    /**
     * Zero-suppression flags come in four families with separate ids: primary (1565, 1566, 56,
     * 57), tolerance (1569, 1570, 58, 59), alternate (48 to 51) and alternate tolerance (52 to
     * 55). Each flag is a boolean tagged 11.
     */
    public boolean get_SuppressLeadingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1565, (short)2);
        return result.booleanVal();
    }

    public void set_SuppressLeadingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1565, (short)4);
    }

    public boolean get_SuppressTrailingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1566, (short)2);
        return result.booleanVal();
    }

    public void set_SuppressTrailingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1566, (short)4);
    }

    public boolean get_ToleranceSuppressLeadingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1569, (short)2);
        return result.booleanVal();
    }

    public void set_ToleranceSuppressLeadingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1569, (short)4);
    }

    public boolean get_ToleranceSuppressTrailingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 1570, (short)2);
        return result.booleanVal();
    }

    public void set_ToleranceSuppressTrailingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 1570, (short)4);
    }

    /**
     * From here the ids drop to small numbers, starting at 3, but the same rule holds: flag 2 to
     * read, flag 4 to write, with one id per pair.
     */
    public boolean get_AltUnits()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 3, (short)2);
        return result.booleanVal();
    }

    /**
     * Sets the single boolean at id 3. The Alt precision, scale, rounding, format, prefix and
     * suffix members that follow are separate calls with their own ids.
     */
    public void set_AltUnits(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 3, (short)4);
    }

    public int get_AltUnitsPrecision()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 4, (short)2);
        return result.intVal();
    }

    public void set_AltUnitsPrecision(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 4, (short)4);
    }

    /**
     * For example, set_AltUnitsScale(25.4) sends 25.4 tagged 5 to id 5 with flag 4.
     * get_AltUnitsScale then reads id 5 with flag 2 and returns the doubleVal of the reply.
     */
    public double get_AltUnitsScale()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 5, (short)2);
        return result.doubleVal();
    }

    public void set_AltUnitsScale(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 5, (short)4);
    }

    public double get_AltRoundDistance()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 6, (short)2);
        return result.doubleVal();
    }

    public void set_AltRoundDistance(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 6, (short)4);
    }

    /**
     * Alternate tolerance precision (id 7) is separate from TolerancePrecision (1555),
     * AltUnitsPrecision (4) and PrimaryUnitsPrecision (15); all four are ints tagged 3.
     */
    public int get_AltTolerancePrecision()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 7, (short)2);
        return result.intVal();
    }

    public void set_AltTolerancePrecision(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 7, (short)4);
    }

    /**
     * AltUnitsFormat (id 9) and UnitsFormat (id 22) are independent raw ints; this class defines
     * no constants for either.
     */
    public int get_AltUnitsFormat()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 9, (short)2);
        return result.intVal();
    }

    public void set_AltUnitsFormat(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 9, (short)4);
    }

    public String get_AltTextPrefix()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 11, (short)2);
        return result.StringVal();
    }

    public void set_AltTextPrefix(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 11, (short)4);
    }

    public String get_AltTextSuffix()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 12, (short)2);
        return result.StringVal();
    }

    public void set_AltTextSuffix(String s)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((String)s, 8);
        invoke_method_void(args, 12, (short)4);
    }

    /**
     * Extension line color is a plain int tagged 3 on id 14, the same encoding as get_color and
     * get_TextColor.
     */
    public int get_ExtensionLineColor()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 14, (short)2);
        return result.intVal();
    }

    public void set_ExtensionLineColor(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 14, (short)4);
    }

    public int get_PrimaryUnitsPrecision()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 15, (short)2);
        return result.intVal();
    }

    public void set_PrimaryUnitsPrecision(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 15, (short)4);
    }

    /**
     * Fraction format is a raw int on id 19, read with intVal and written tagged 3.
     */
    public int get_FractionFormat()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 19, (short)2);
        return result.intVal();
    }

    public void set_FractionFormat(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 19, (short)4);
    }

    public double get_LinearScaleFactor()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 21, (short)2);
        return result.doubleVal();
    }

    public void set_LinearScaleFactor(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 21, (short)4);
    }

    public int get_UnitsFormat()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 22, (short)2);
        return result.intVal();
    }

    public void set_UnitsFormat(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 22, (short)4);
    }

    /**
     * Extension line weight (id 23) is an int tagged 3, the same encoding as Lineweight at 1300,
     * but it is a separate member.
     */
    public int get_ExtensionLineWeight()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 23, (short)2);
        return result.intVal();
    }

    public void set_ExtensionLineWeight(int i)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((int)i, 3);
        invoke_method_void(args, 23, (short)4);
    }

    /**
     * RoundDistance (24) and AltRoundDistance (6) are independent doubles; setting one sends
     * nothing to the other's id.
     */
    public double get_RoundDistance()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 24, (short)2);
        return result.doubleVal();
    }

    public void set_RoundDistance(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 24, (short)4);
    }

    /**
     * The offset is a double on id 35, with the usual pairing of flag 2 to read and flag 4 to
     * write.
     */
    public double get_ExtensionLineOffset()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 35, (short)2);
        return result.doubleVal();
    }

    public void set_ExtensionLineOffset(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 35, (short)4);
    }

    public boolean get_AltSuppressLeadingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 48, (short)2);
        return result.booleanVal();
    }

    public void set_AltSuppressLeadingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 48, (short)4);
    }

    public boolean get_AltSuppressTrailingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 49, (short)2);
        return result.booleanVal();
    }

    public void set_AltSuppressTrailingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 49, (short)4);
    }

    public boolean get_AltSuppressZeroFeet()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 50, (short)2);
        return result.booleanVal();
    }

    public void set_AltSuppressZeroFeet(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 50, (short)4);
    }

    public boolean get_AltSuppressZeroInches()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 51, (short)2);
        return result.booleanVal();
    }

    public void set_AltSuppressZeroInches(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 51, (short)4);
    }

    public boolean get_AltToleranceSuppressLeadingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 52, (short)2);
        return result.booleanVal();
    }

    public void set_AltToleranceSuppressLeadingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 52, (short)4);
    }

    public boolean get_AltToleranceSuppressTrailingZeros()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 53, (short)2);
        return result.booleanVal();
    }

    public void set_AltToleranceSuppressTrailingZeros(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 53, (short)4);
    }

    public boolean get_AltToleranceSuppressZeroFeet()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 54, (short)2);
        return result.booleanVal();
    }

    public void set_AltToleranceSuppressZeroFeet(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 54, (short)4);
    }

    public boolean get_AltToleranceSuppressZeroInches()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 55, (short)2);
        return result.booleanVal();
    }

    public void set_AltToleranceSuppressZeroInches(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 55, (short)4);
    }

    public boolean get_SuppressZeroFeet()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 56, (short)2);
        return result.booleanVal();
    }

    public void set_SuppressZeroFeet(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 56, (short)4);
    }

    public boolean get_SuppressZeroInches()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 57, (short)2);
        return result.booleanVal();
    }

    public void set_SuppressZeroInches(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 57, (short)4);
    }

    public boolean get_ToleranceSuppressZeroFeet()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 58, (short)2);
        return result.booleanVal();
    }

    public void set_ToleranceSuppressZeroFeet(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 58, (short)4);
    }

    public boolean get_ToleranceSuppressZeroInches()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 59, (short)2);
        return result.booleanVal();
    }

    public void set_ToleranceSuppressZeroInches(boolean flag)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((boolean)flag, 11);
        invoke_method_void(args, 59, (short)4);
    }

    /**
     * Arrowhead size is a double on id 61, read with doubleVal and written tagged 5.
     */
    public double get_ArrowheadSize()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 61, (short)2);
        return result.doubleVal();
    }

    public void set_ArrowheadSize(double d)
    {
        com.ibm.bridge2java.Jvariant args[] = new com.ibm.bridge2java.Jvariant[1];
        args[0] = new Jvariant((double)d, 5);
        invoke_method_void(args, 61, (short)4);
    }

    /**
     * Id 64 is read with flag 2 only, and no set_ counterpart exists anywhere in this class, so
     * the value can be observed but not assigned through this wrapper. The double comes from
     * doubleVal.
     */
    public double get_Measurement()
    {
        com.ibm.bridge2java.Jvariant args[] = null;
        com.ibm.bridge2java.Jvariant result = invoke_method(args, 64, (short)2);
        return result.doubleVal();
    }
}
