/*
 * Exposes a lightweight polyline object over COM so Java code can read and change it through the
 * Dispatch base class. Each member is a one-line call to invoke_method or invoke_method_void with
 * a fixed dispatch ID and a call kind. Property getters pass kind 2, setters pass kind 4 with the
 * same ID, and ordinary methods pass kind 1. Arguments travel as a Jvariant array, each tagged
 * with a type code, and results are unpacked with StringVal, intVal, doubleVal, booleanVal or
 * ObjectVal. Some related objects come back as an int and are wrapped in a new proxy through its
 * int constructor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadLWPolyline extends Dispatch implements COMconstants
{

    /**
     * Class identifier given to Dispatch by the no-argument and (int, int) constructors; the other
     * constructors pass on their own progId, int or object instead.
     */
    public static final String clsid = "{DA06170C-DB48-4F07-A5FB-DF33F9D086E4}";

    // Constructors

    public IAcadLWPolyline()
    {
        super(clsid);
    }

    public IAcadLWPolyline(String progId)
    {
        super(progId);
    }

    /**
     * This int form is how other members build proxies from a returned value, as get_Database does
     * with IAcadDatabase.
     */
    public IAcadLWPolyline(int i)
    {
        super(i);
    }

    public IAcadLWPolyline(Object obj)
    {
        super(obj);
    }

    public IAcadLWPolyline(int i, int j)
    {
        super(clsid, i);
    }

    public IAcadLWPolyline(String progId, int i, int j)
    {
        super(progId, i);
    }

    /**
     * IDs 1024 to 1035 and 1141 are the same in IAcadLayer and IAcadLayers, so handle, name,
     * XData, delete, ID, database and document members behave alike across these proxies.
     */
    public String get_Handle()
    {
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    /**
     * Returns void, so whatever it reports reaches the caller only through the types and values
     * arrays. Those arrays are tagged 16396, not 12 as in SetXData, so the two methods do not take
     * their arrays the same way.
     */
    public void GetXData(String s, Object types[], Object values[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(types, 16396),
            new Jvariant(values, 16396)
        }, 1026, (short)1);
    }

    /**
     * Both arguments go as generic objects tagged 12, the same tag used for points in Move, Rotate
     * and Mirror.
     */
    public void SetXData(Object obj, Object obj1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        }, 1027, (short)1);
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

    /**
     * Builds a new IAcadDatabase from the returned int on every call, so repeated calls give
     * distinct Java wrappers.
     */
    public IAcadDatabase get_Database()
    {
        return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
    }

    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, (short)2).booleanVal();
    }

    /**
     * Returns a value yet is called with kind 1 as a method, not kind 2 like
     * get_HasExtensionDictionary; the int result is wrapped as in get_Database.
     */
    public IAcadDictionary GetExtensionDictionary()
    {
        return new IAcadDictionary(
            invoke_method(null, 1033, (short)1).intVal());
    }

    public int get_OwnerID()
    {
        return invoke_method(null, 1034, (short)2).intVal();
    }

    public Object get_Document()
    {
        return invoke_method(null, 1035, (short)2).ObjectVal();
    }

    /**
     * Uses ID 1141, outside the 1024 to 1035 block, and call kind 1 like Delete.
     */
    public void Erase()
    {
        invoke_method_void(null, 1141, (short)1);
    }

    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
    }

    /**
     * Getter and setter share ID 1302; the color proxy is tagged 9, the same tag IntersectWith
     * uses for its object argument.
     */
    public void set_TrueColor(IAcadAcCmColor color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 9)
        }, 1302, (short)4);
    }

    /**
     * Display properties use IDs 1280 to 1302; color, at 1280, is defined near the end of the
     * class.
     */
    public String get_Layer()
    {
        return invoke_method(null, 1281, (short)2).StringVal();
    }

    public void set_Layer(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 1281, (short)4);
    }

    public String get_Linetype()
    {
        return invoke_method(null, 1282, (short)2).StringVal();
    }

    public void set_Linetype(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 1282, (short)4);
    }

    public double get_LinetypeScale()
    {
        return invoke_method(null, 1283, (short)2).doubleVal();
    }

    public void set_LinetypeScale(double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(d, 5)
        }, 1283, (short)4);
    }

    public boolean get_Visible()
    {
        return invoke_method(null, 1284, (short)2).booleanVal();
    }

    public void set_Visible(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 1284, (short)4);
    }

    /**
     * The count is tagged 22 and the centre point 12; the result is an untyped Object from
     * ObjectVal, and the caller must cast it to whatever the server returns.
     */
    public Object ArrayPolar(int i, double d, Object obj)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(d, 5),
            new Jvariant(obj, 12)
        }, 1285, (short)1).ObjectVal();
    }

    /**
     * Arguments are three int counts then three double spacings, tagged 22 and 5; reordering them
     * changes what the server gets, since only position identifies each value.
     */
    public Object ArrayRectangular(int i, int j, int k, double d, double d1, double 
        d2)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(j, 22),
            new Jvariant(k, 22), new Jvariant(d, 5),
            new Jvariant(d1, 5), new Jvariant(d2, 5)
        }, 1286, (short)1).ObjectVal();
    }

    public void Highlight(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 1287, (short)1);
    }

    /**
     * Returns the server's result as a raw Object rather than wrapping it in a proxy, unlike
     * get_Database.
     */
    public Object Copy()
    {
        return invoke_method(null, 1288, (short)1).ObjectVal();
    }

    public void Move(Object obj, Object obj1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        }, 1289, (short)1);
    }

    /**
     * The base point is tagged 12 and the angle 5; Rotate3D adds a second point before the angle,
     * with the same tags.
     */
    public void Rotate(Object obj, double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(d, 5)
        }, 1290, (short)1);
    }

    public void Rotate3D(Object obj, Object obj1, double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12),
            new Jvariant(d, 5)
        }, 1291, (short)1);
    }

    public Object Mirror(Object obj, Object obj1)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
        }, 1292, (short)1).ObjectVal();
    }

    public Object Mirror3D(Object obj, Object obj1, Object obj2)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12),
            new Jvariant(obj2, 12)
        }, 1293, (short)1).ObjectVal();
    }

    public void ScaleEntity(Object obj, double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(d, 5)
        }, 1294, (short)1);
    }

    public void TransformBy(Object obj)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12)
        }, 1295, (short)1);
    }

    public void Update()
    {
        invoke_method_void(null, 1296, (short)1);
    }

    /**
     * Like GetXData, this returns void and passes two caller-supplied Object arrays tagged 16396,
     * so results come back only through minPoint and maxPoint.
     */
    public void GetBoundingBox(Object minPoint[], Object maxPoint[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(minPoint, 16396),
            new Jvariant(maxPoint, 16396)
        }, 1297, (short)1);
    }

    /**
     * The int here is tagged 3, like set_color and set_Lineweight, not 22 as used for vertex
     * indexes and counts in this class.
     */
    public Object IntersectWith(Object obj, int i)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(obj, 9), new Jvariant(i, 3)
        }, 1298, (short)1).ObjectVal();
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, (short)2).StringVal();
    }

    public void set_PlotStyleName(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 1299, (short)4);
    }

    public int get_Lineweight()
    {
        return invoke_method(null, 1300, (short)2).intVal();
    }

    public void set_Lineweight(int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 3)
        }, 1300, (short)4);
    }

    public IAcadHyperlinks get_Hyperlinks()
    {
        return new IAcadHyperlinks(
            invoke_method(null, 1301, (short)2).intVal());
    }

    public String get_EntityName()
    {
        return invoke_method(null, 1397, (short)2).StringVal();
    }

    public int get_EntityType()
    {
        return invoke_method(null, 1398, (short)2).intVal();
    }

    /**
     * Plain int color at ID 1280, separate from get_TrueColor at 1302, so the two are read and
     * written independently.
     */
    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    public void set_color(int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 3)
        }, 1280, (short)4);
    }

    /**
     * Polyline-specific members use IDs 1 to 17, apart from the shared entity block; coordinates
     * move as one Object tagged 12.
     */
    public Object get_Coordinates()
    {
        return invoke_method(null, 1, (short)2).ObjectVal();
    }

    public void set_Coordinates(Object obj)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12)
        }, 1, (short)4);
    }

    public Object get_Normal()
    {
        return invoke_method(null, 2, (short)2).ObjectVal();
    }

    public void set_Normal(Object obj)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12)
        }, 2, (short)4);
    }

    public double get_Thickness()
    {
        return invoke_method(null, 3, (short)2).doubleVal();
    }

    public void set_Thickness(double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(d, 5)
        }, 3, (short)4);
    }

    /**
     * The vertex index is tagged 22 and the point 12; the index comes first.
     */
    public void AddVertex(int i, Object obj)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(obj, 12)
        }, 4, (short)1);
    }

    public Object Explode()
    {
        return invoke_method(null, 5, (short)1).ObjectVal();
    }

    /**
     * Bulge is read and written through two separate methods, IDs 6 and 7 with kind 1, rather than
     * one get/put pair, because each takes a vertex index.
     */
    public double GetBulge(int i)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(i, 22)
        }, 6, (short)1).doubleVal();
    }

    public void SetBulge(int i, double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(d, 5)
        }, 7, (short)1);
    }

    /**
     * Unlike GetXData, the output arrays are double[] tagged 16389, so a caller must pass arrays
     * of double, not Object.
     */
    public void GetWidth(int i, double startWidth[], double endWidth[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 22),
            new Jvariant(startWidth, 16389),
            new Jvariant(endWidth, 16389)
        }, 8, (short)1);
    }

    /**
     * Takes the vertex index, then two widths tagged 5, in the same order GetWidth uses for its
     * output arrays.
     */
    public void SetWidth(int i, double d, double d1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(d, 5),
            new Jvariant(d1, 5)
        }, 9, (short)1);
    }

    public double get_ConstantWidth()
    {
        return invoke_method(null, 10, (short)2).doubleVal();
    }

    public void set_ConstantWidth(double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(d, 5)
        }, 10, (short)4);
    }

    public Object Offset(double d)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(d, 5)
        }, 11, (short)1).ObjectVal();
    }

    public double get_Elevation()
    {
        return invoke_method(null, 12, (short)2).doubleVal();
    }

    public void set_Elevation(double d)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(d, 5)
        }, 12, (short)4);
    }

    public double get_Area()
    {
        return invoke_method(null, 13, (short)2).doubleVal();
    }

    /**
     * Indexed property on ID 14: the getter sends only the index with kind 2, and the setter sends
     * index then value with kind 4.
     */
    public Object get_Coordinate(int i)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(i, 22)
        }, 14, (short)2).ObjectVal();
    }

    public void set_Coordinate(int i, Object obj)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 22), new Jvariant(obj, 12)
        }, 14, (short)4);
    }

    public boolean get_Closed()
    {
        return invoke_method(null, 15, (short)2).booleanVal();
    }

    public void set_Closed(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 15, (short)4);
    }

    public boolean get_LinetypeGeneration()
    {
        return invoke_method(null, 16, (short)2).booleanVal();
    }

    public void set_LinetypeGeneration(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 16, (short)4);
    }

    /**
     * Read-only here, like get_Area; the class defines no setter on ID 17 or 13.
     */
    public double get_Length()
    {
        return invoke_method(null, 17, (short)2).doubleVal();
    }
}
