/*
 * Wraps one polyline object reached through the bridge2java Dispatch base class. Each method packs
 * its Java arguments into a Jvariant array and hands it, with a numeric member id and a short
 * call-kind flag, to the inherited invoke_method or invoke_method_void. It then unwraps the reply
 * with a typed accessor such as StringVal, intVal or ObjectVal. The class keeps no state of its
 * own, so the target is whatever the chosen constructor gave the base class. Reads use flag 2,
 * writes flag 4 and actions flag 1, and a property's getter and setter share one id, so both must
 * change together.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcad3DPolyline extends Dispatch
    implements COMconstants
{

    /**
     * Gives the base class the brace-wrapped id, built to the same text as the clsid constant.
     */
    public IAcad3DPolyline()
    {
        super((new StringBuilder("{")).append("655B8BB0-56E6-48AC-923B-4284072D946D").append("}").toString());
    }

    public IAcad3DPolyline(String s)
    {
        super(s);
    }

    /**
     * Wraps an existing object given as an int, the same form in which getters here, such as
     * get_Database, hand back object results.
     */
    public IAcad3DPolyline(int i)
    {
        super(i);
    }

    public IAcad3DPolyline(Object obj)
    {
        super(obj);
    }

    /**
     * The second int is never used; only i reaches the base constructor, together with the same
     * brace-wrapped id as the no-argument form.
     */
    public IAcad3DPolyline(int i, int j)
    {
        super((new StringBuilder("{")).append("655B8BB0-56E6-48AC-923B-4284072D946D").append("}").toString(), i);
    }

    /**
     * As in the two-int form, j is dropped and only s and i are passed on.
     */
    public IAcad3DPolyline(String s, int i, int j)
    {
        super(s, i);
    }

    public String get_Handle()
    {
        // Ids 1024 to 1035, 1141, 1280 to 1302 and 1397 to 1398 are the members this class shares
        // with IAcad3DSolid, and both classes use the same numbers for them.
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    public void GetXData(String s, Object xdataType[], Object xdataValue[])
    {
        // Argument order in the array is positional: the name goes first, then the two arrays. The
        // arrays use type code 16396 rather than the 12 used for plain object arguments elsewhere,
        // so keep that code when adding similar array parameters.
        Jvariant args[] = {
            new Jvariant(s, 8), new Jvariant(xdataType, 16396), new Jvariant(xdataValue, 16396)
        };
        invoke_method_void(args, 1026, (short)1);
    }

    public void SetXData(Object obj, Object obj1)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        };
        invoke_method_void(args, 1027, (short)1);
    }

    public void Delete()
    {
        invoke_method_void(null, 1028, (short)1);
    }

    public int get_ObjectID()
    {
        return invoke_method(null, 1029, (short)2).intVal();
    }

    public Object get_Application()
    {
        return invoke_method(null, 1030, (short)2).ObjectVal();
    }

    public IAcadDatabase get_Database()
    {
        // The reply is read as an int and wrapped by the int constructor of IAcadDatabase;
        // GetExtensionDictionary, get_TrueColor and get_Hyperlinks follow the same pattern.
        return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
    }

    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, (short)2).booleanVal();
    }

    public IAcadDictionary GetExtensionDictionary()
    {
        // Unlike the other wrappers returned here, this one is fetched with the action flag 1, not
        // as a property read.
        return new IAcadDictionary(invoke_method(null, 1033, (short)1).intVal());
    }

    public int get_OwnerID()
    {
        return invoke_method(null, 1034, (short)2).intVal();
    }

    public Object get_Document()
    {
        return invoke_method(null, 1035, (short)2).ObjectVal();
    }

    public void Erase()
    {
        invoke_method_void(null, 1141, (short)1);
    }

    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
    }

    public void set_TrueColor(IAcadAcCmColor color)
    {
        Jvariant args[] = {
            new Jvariant(color, 9)
        };
        // Uses the same id 1302 as get_TrueColor but with the write flag; the color wrapper goes
        // as an object argument with type code 9, as does the target in IntersectWith.
        invoke_method_void(args, 1302, (short)4);
    }

    public String get_Layer()
    {
        return invoke_method(null, 1281, (short)2).StringVal();
    }

    public void set_Layer(String s)
    {
        Jvariant args[] = {
            new Jvariant(s, 8)
        };
        invoke_method_void(args, 1281, (short)4);
    }

    public String get_Linetype()
    {
        return invoke_method(null, 1282, (short)2).StringVal();
    }

    public void set_Linetype(String s)
    {
        Jvariant args[] = {
            new Jvariant(s, 8)
        };
        invoke_method_void(args, 1282, (short)4);
    }

    public double get_LinetypeScale()
    {
        return invoke_method(null, 1283, (short)2).doubleVal();
    }

    public void set_LinetypeScale(double d)
    {
        Jvariant args[] = {
            new Jvariant(d, 5)
        };
        invoke_method_void(args, 1283, (short)4);
    }

    public boolean get_Visible()
    {
        return invoke_method(null, 1284, (short)2).booleanVal();
    }

    public void set_Visible(boolean flag)
    {
        Jvariant args[] = {
            new Jvariant(flag, 11)
        };
        invoke_method_void(args, 1284, (short)4);
    }

    public Object ArrayPolar(int i, double d, Object obj)
    {
        // The count is wrapped with type code 22, while other int arguments such as Lineweight use
        // 3. The code chosen changes what the call sends, so keep each one as it is.
        Jvariant args[] = {
            new Jvariant(i, 22), new Jvariant(d, 5), new Jvariant(obj, 12)
        };
        return invoke_method(args, 1285, (short)1).ObjectVal();
    }

    public Object ArrayRectangular(int i, int j, int k, double d, double d1, double d2)
    {
        Jvariant args[] = {
            new Jvariant(i, 22), new Jvariant(j, 22), new Jvariant(k, 22), new Jvariant(d, 5), new Jvariant(d1, 5), new Jvariant(d2, 5)
        };
        return invoke_method(args, 1286, (short)1).ObjectVal();
    }

    public void Highlight(boolean flag)
    {
        Jvariant args[] = {
            new Jvariant(flag, 11)
        };
        invoke_method_void(args, 1287, (short)1);
    }

    public Object Copy()
    {
        return invoke_method(null, 1288, (short)1).ObjectVal();
    }

    public void Move(Object obj, Object obj1)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        };
        invoke_method_void(args, 1289, (short)1);
    }

    public void Rotate(Object obj, double d)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(d, 5)
        };
        invoke_method_void(args, 1290, (short)1);
    }

    public void Rotate3D(Object obj, Object obj1, double d)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(d, 5)
        };
        invoke_method_void(args, 1291, (short)1);
    }

    public Object Mirror(Object obj, Object obj1)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        };
        return invoke_method(args, 1292, (short)1).ObjectVal();
    }

    public Object Mirror3D(Object obj, Object obj1, Object obj2)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(obj2, 12)
        };
        return invoke_method(args, 1293, (short)1).ObjectVal();
    }

    public void ScaleEntity(Object obj, double d)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(d, 5)
        };
        invoke_method_void(args, 1294, (short)1);
    }

    public void TransformBy(Object obj)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12)
        };
        invoke_method_void(args, 1295, (short)1);
    }

    public void Update()
    {
        invoke_method_void(null, 1296, (short)1);
    }

    public void GetBoundingBox(Object minPoint[], Object maxPoint[])
    {
        // The min array goes first, then the max array, both with 16396, the same code as the
        // XData arrays.
        Jvariant args[] = {
            new Jvariant(minPoint, 16396), new Jvariant(maxPoint, 16396)
        };
        invoke_method_void(args, 1297, (short)1);
    }

    public Object IntersectWith(Object obj, int i)
    {
        // The object goes with code 9 and the int with code 3, in that order.
        Jvariant args[] = {
            new Jvariant(obj, 9), new Jvariant(i, 3)
        };
        return invoke_method(args, 1298, (short)1).ObjectVal();
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, (short)2).StringVal();
    }

    public void set_PlotStyleName(String s)
    {
        Jvariant args[] = {
            new Jvariant(s, 8)
        };
        invoke_method_void(args, 1299, (short)4);
    }

    public int get_Lineweight()
    {
        return invoke_method(null, 1300, (short)2).intVal();
    }

    public void set_Lineweight(int i)
    {
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        invoke_method_void(args, 1300, (short)4);
    }

    public IAcadHyperlinks get_Hyperlinks()
    {
        return new IAcadHyperlinks(invoke_method(null, 1301, (short)2).intVal());
    }

    public String get_EntityName()
    {
        return invoke_method(null, 1397, (short)2).StringVal();
    }

    public int get_EntityType()
    {
        return invoke_method(null, 1398, (short)2).intVal();
    }

    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    public void set_color(int i)
    {
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        invoke_method_void(args, 1280, (short)4);
    }

    /**
     * Ids from 1 up belong to this class alone, and here 1 to 7 are polyline members. IAcad3DSolid
     * reuses the same small numbers for different members, so these ids cannot be copied across
     * classes.
     */
    public Object get_Coordinates()
    {
        return invoke_method(null, 1, (short)2).ObjectVal();
    }

    public void set_Coordinates(Object obj)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12)
        };
        invoke_method_void(args, 1, (short)4);
    }

    public void AppendVertex(Object obj)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12)
        };
        invoke_method_void(args, 2, (short)1);
    }

    public Object Explode()
    {
        return invoke_method(null, 3, (short)1).ObjectVal();
    }

    public Object get_Coordinate(int i)
    {
        // The index comes first in the argument array; set_Coordinate keeps that order under the
        // same id 4 and adds the value after it.
        Jvariant args[] = {
            new Jvariant(i, 22)
        };
        return invoke_method(args, 4, (short)2).ObjectVal();
    }

    public void set_Coordinate(int i, Object obj)
    {
        Jvariant args[] = {
            new Jvariant(i, 22), new Jvariant(obj, 12)
        };
        invoke_method_void(args, 4, (short)4);
    }

    public int get_Type()
    {
        return invoke_method(null, 5, (short)2).intVal();
    }

    public void set_Type(int i)
    {
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        invoke_method_void(args, 5, (short)4);
    }

    public boolean get_Closed()
    {
        return invoke_method(null, 6, (short)2).booleanVal();
    }

    public void set_Closed(boolean flag)
    {
        Jvariant args[] = {
            new Jvariant(flag, 11)
        };
        invoke_method_void(args, 6, (short)4);
    }

    public double get_Length()
    {
        return invoke_method(null, 7, (short)2).doubleVal();
    }

    /**
     * Matches the string the constructors build by wrapping the bare id in braces.
     */
    public static final String clsid = "{655B8BB0-56E6-48AC-923B-4284072D946D}";
}
