/*
 * Wraps a COM dispatch interface for a polygon mesh drawing entity so Java code can read and
 * change it through late-bound calls. Each member forwards to the inherited invoke_method or
 * invoke_method_void with a numeric member id, a short call-kind flag and its arguments boxed as
 * Jvariant values. It then unboxes any result with the matching accessor, such as StringVal,
 * intVal, doubleVal, booleanVal or ObjectVal. Property pairs reuse one id, with the get_ member
 * passing flag 2 and the set_ member flag 4, while members without that prefix pass flag 1. The
 * class keeps no fields of its own apart from the clsid constant, so every call goes straight
 * through the Dispatch base.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPolygonMesh
    extends Dispatch
    implements COMconstants
{

    /**
     * Uses the same class-id string as the clsid constant at the end of the class; if one is
     * edited, the other must be changed with it or the two will name different interfaces.
     */
    public IAcadPolygonMesh()
    {
        super("{A8F34134-7EFB-41A3-84C7-5C29CBB179A7}");
    }

    public IAcadPolygonMesh(String classId)
    {
        super(classId);
    }

    /**
     * get_Database, GetExtensionDictionary, get_TrueColor and get_Hyperlinks hand their integer
     * results to the int constructor of the wrapper they return, the same shape as this
     * constructor.
     */
    public IAcadPolygonMesh(int dispatchPointer)
    {
        super(dispatchPointer);
    }

    public IAcadPolygonMesh(Object dispatch)
    {
        super(dispatch);
    }

    /**
     * reserved is accepted but not forwarded; only context reaches Dispatch, together with the
     * default class id.
     */
    public IAcadPolygonMesh(int context, int reserved)
    {
        super("{A8F34134-7EFB-41A3-84C7-5C29CBB179A7}", context);
    }

    public IAcadPolygonMesh(String classId, int context, int reserved)
    {
        super(classId, context);
    }

    /**
     * Ids 1024 to 1035, 1141, 1280 to 1302, 1397 and 1398 match the ids the polyline wrapper uses
     * for its shared entity members, so those calls line up member for member across both classes.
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
     * Both arrays are boxed with tag 16396 rather than the 12 used for single values, a form this
     * class gives only to the array arguments of GetXData and GetBoundingBox; the call returns
     * nothing, so no data reaches the caller except through those arrays.
     */
    public void GetXData(String appName, Object xdataType[], Object xdataValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(appName, 8), new Jvariant(xdataType, 16396), new Jvariant(xdataValue, 16396)
        }, 1026, (short)1);
    }

    /**
     * Unlike GetXData, both arguments here are single objects under tag 12, not arrays.
     */
    public void SetXData(Object xdataType, Object xdataValue)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(xdataType, 12), new Jvariant(xdataValue, 12)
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
     * The call's integer result is wrapped in a new IAcadDatabase rather than returned raw, unlike
     * get_Application and get_Document, which return the unwrapped ObjectVal.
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
     * Sent as a method with flag 1 rather than as a property read, even though it takes no
     * arguments and returns a wrapper in the same way as get_Database.
     */
    public IAcadDictionary GetExtensionDictionary()
    {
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

    /**
     * Erase uses id 1141, outside the 1024 to 1035 block that holds Delete, so the two are
     * distinct members of the interface.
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
     * The color wrapper goes in under tag 9, the tag this class also gives the entity argument of
     * IntersectWith, while points and matrices go in under tag 12.
     */
    public void set_TrueColor(IAcadAcCmColor color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 9)
        }, 1302, (short)4);
    }

    public String get_Layer()
    {
        return invoke_method(null, 1281, (short)2).StringVal();
    }

    public void set_Layer(String layer)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(layer, 8)
        }, 1281, (short)4);
    }

    public String get_Linetype()
    {
        return invoke_method(null, 1282, (short)2).StringVal();
    }

    public void set_Linetype(String linetype)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(linetype, 8)
        }, 1282, (short)4);
    }

    public double get_LinetypeScale()
    {
        return invoke_method(null, 1283, (short)2).doubleVal();
    }

    public void set_LinetypeScale(double scale)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(scale, 5)
        }, 1283, (short)4);
    }

    public boolean get_Visible()
    {
        return invoke_method(null, 1284, (short)2).booleanVal();
    }

    public void set_Visible(boolean visible)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(visible, 11)
        }, 1284, (short)4);
    }

    /**
     * count travels under tag 22 and angleToFill under tag 5; the result comes back as an untyped
     * Object for the caller to unpack.
     */
    public Object ArrayPolar(int count, double angleToFill, Object centerPoint)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(count, 22), new Jvariant(angleToFill, 5), new Jvariant(centerPoint, 12)
        }, 1285, (short)1).ObjectVal();
    }

    public Object ArrayRectangular(int rows, int columns, int levels, double rowSpacing, double columnSpacing, double levelSpacing)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(rows, 22), new Jvariant(columns, 22), new Jvariant(levels, 22), new Jvariant(rowSpacing, 5), new Jvariant(columnSpacing, 5), new Jvariant(levelSpacing, 5)
        }, 1286, (short)1).ObjectVal();
    }

    public void Highlight(boolean highlight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(highlight, 11)
        }, 1287, (short)1);
    }

    public Object Copy()
    {
        return invoke_method(null, 1288, (short)1).ObjectVal();
    }

    public void Move(Object fromPoint, Object toPoint)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(fromPoint, 12), new Jvariant(toPoint, 12)
        }, 1289, (short)1);
    }

    public void Rotate(Object basePoint, double angle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(basePoint, 12), new Jvariant(angle, 5)
        }, 1290, (short)1);
    }

    public void Rotate3D(Object point1, Object point2, double angle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12), new Jvariant(angle, 5)
        }, 1291, (short)1);
    }

    public Object Mirror(Object point1, Object point2)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12)
        }, 1292, (short)1).ObjectVal();
    }

    public Object Mirror3D(Object point1, Object point2, Object point3)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12), new Jvariant(point3, 12)
        }, 1293, (short)1).ObjectVal();
    }

    public void ScaleEntity(Object basePoint, double scaleFactor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(basePoint, 12), new Jvariant(scaleFactor, 5)
        }, 1294, (short)1);
    }

    public void TransformBy(Object matrix)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(matrix, 12)
        }, 1295, (short)1);
    }

    public void Update()
    {
        invoke_method_void(null, 1296, (short)1);
    }

    /**
     * Same pattern as GetXData: two array holders under tag 16396 and a void call, so both corners
     * can only come back through the arrays.
     */
    public void GetBoundingBox(Object minPoint[], Object maxPoint[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(minPoint, 16396), new Jvariant(maxPoint, 16396)
        }, 1297, (short)1);
    }

    public Object IntersectWith(Object entity, int extendOption)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(entity, 9), new Jvariant(extendOption, 3)
        }, 1298, (short)1).ObjectVal();
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, (short)2).StringVal();
    }

    public void set_PlotStyleName(String name)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(name, 8)
        }, 1299, (short)4);
    }

    public int get_Lineweight()
    {
        return invoke_method(null, 1300, (short)2).intVal();
    }

    public void set_Lineweight(int lineweight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(lineweight, 3)
        }, 1300, (short)4);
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

    /**
     * get_color and set_color share id 1280, one below Layer's 1281, and the value travels as a
     * plain int under tag 3.
     */
    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    public void set_color(int color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 3)
        }, 1280, (short)4);
    }

    /**
     * Ids from 1 to 11 belong to the mesh-specific members of this interface; the polyline wrapper
     * uses the same small numbers for other members (there id 2 is Normal, not MClose), so ids
     * must not be copied between the two classes.
     */
    public Object get_Coordinates()
    {
        return invoke_method(null, 1, (short)2).ObjectVal();
    }

    public void set_Coordinates(Object coordinates)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(coordinates, 12)
        }, 1, (short)4);
    }

    public boolean get_MClose()
    {
        return invoke_method(null, 2, (short)2).booleanVal();
    }

    public void set_MClose(boolean closed)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(closed, 11)
        }, 2, (short)4);
    }

    public boolean get_NClose()
    {
        return invoke_method(null, 3, (short)2).booleanVal();
    }

    public void set_NClose(boolean closed)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(closed, 11)
        }, 3, (short)4);
    }

    public int get_MDensity()
    {
        return invoke_method(null, 4, (short)2).intVal();
    }

    public void set_MDensity(int density)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(density, 3)
        }, 4, (short)4);
    }

    public int get_NDensity()
    {
        return invoke_method(null, 5, (short)2).intVal();
    }

    public void set_NDensity(int density)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(density, 3)
        }, 5, (short)4);
    }

    /**
     * MVertexCount and NVertexCount have getters only; unlike the closure flags and densities
     * beside them, no setter exists for either.
     */
    public int get_MVertexCount()
    {
        return invoke_method(null, 6, (short)2).intVal();
    }

    public int get_NVertexCount()
    {
        return invoke_method(null, 7, (short)2).intVal();
    }

    public int get_Type()
    {
        return invoke_method(null, 8, (short)2).intVal();
    }

    public void set_Type(int type)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(type, 3)
        }, 8, (short)4);
    }

    /**
     * A method call with flag 1 and id 9; the vertex goes in as a single object under tag 12.
     */
    public void AppendVertex(Object vertex)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(vertex, 12)
        }, 9, (short)1);
    }

    public Object Explode()
    {
        return invoke_method(null, 10, (short)1).ObjectVal();
    }

    /**
     * The index is boxed under tag 22 and sent with the read flag 2, so this is an indexed
     * property read rather than a method; set_Coordinate reuses id 11 and sends the index first
     * and the point second.
     */
    public Object get_Coordinate(int index)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(index, 22)
        }, 11, (short)2).ObjectVal();
    }

    public void set_Coordinate(int index, Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(index, 22), new Jvariant(point, 12)
        }, 11, (short)4);
    }

    /**
     * Must equal the string that the no-argument and (context, reserved) constructors pass to
     * Dispatch.
     */
    public static final String clsid = "{A8F34134-7EFB-41A3-84C7-5C29CBB179A7}";
}
