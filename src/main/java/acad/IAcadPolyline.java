/*
 * Wraps a COM dispatch interface for a polyline drawing entity, giving Java code late-bound access
 * to its shared entity members and its polyline-specific geometry. Each member boxes its arguments
 * as Jvariant values, calls the inherited invoke_method or invoke_method_void with a member id and
 * a call-kind flag, and unboxes any result with StringVal, intVal, doubleVal, booleanVal or
 * ObjectVal. A get_ and set_ pair always shares one id, with flag 2 for the read and flag 4 for
 * the write, while members without that prefix pass flag 1. Object results are either returned raw
 * as Object or wrapped by handing an integer to another wrapper's constructor. Apart from the
 * clsid constant, the class holds no fields, so each call is a direct round trip.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPolyline
    extends Dispatch
    implements COMconstants
{

    /**
     * The class id here is the same literal as clsid below, and the two must be kept equal.
     */
    public IAcadPolyline()
    {
        super("{4D07B3DA-1D65-4D58-967A-E3A02E255EE0}");
    }

    public IAcadPolyline(String classId)
    {
        super(classId);
    }

    public IAcadPolyline(int dispatchPointer)
    {
        super(dispatchPointer);
    }

    public IAcadPolyline(Object dispatch)
    {
        super(dispatch);
    }

    /**
     * reserved is not passed on; only context reaches Dispatch, with the default class id.
     */
    public IAcadPolyline(int context, int reserved)
    {
        super("{4D07B3DA-1D65-4D58-967A-E3A02E255EE0}", context);
    }

    public IAcadPolyline(String classId, int context, int reserved)
    {
        super(classId, context);
    }

    /**
     * The shared entity members from here to get_color use the same ids as the polygon mesh
     * wrapper, so a change to one of these calls normally needs the same change there.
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
     * Each array holder goes in under tag 16396 while appName goes in under tag 8; because the
     * call is void, the arrays are the only route by which data can come back.
     */
    public void GetXData(String appName, Object xdataType[], Object xdataValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(appName, 8), new Jvariant(xdataType, 16396), new Jvariant(xdataValue, 16396)
        }, 1026, (short)1);
    }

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
     * The integer returned by the call is passed to the IAcadDatabase int constructor, so the
     * caller receives a wrapper, while get_Application and get_Document return the raw ObjectVal.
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
     * Uses method flag 1 with no arguments, yet still wraps the integer result like the property
     * getters.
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
     * Erase sits at id 1141, apart from Delete at 1028, so the two reach different members.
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
     * The color wrapper is sent under tag 9, as is the entity passed to IntersectWith, rather than
     * the tag 12 used for points.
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

    public Object ArrayPolar(int count, double angleToFill, Object centerPoint)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(count, 22), new Jvariant(angleToFill, 5), new Jvariant(centerPoint, 12)
        }, 1285, (short)1).ObjectVal();
    }

    /**
     * All three counts go in under tag 22 and all three spacings under tag 5; the boxing order
     * must match the parameter order, because the arguments are positional.
     */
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
     * minPoint and maxPoint are array holders under tag 16396, and the call is void, so both
     * corners return only through them.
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

    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    /**
     * get_color and set_color share id 1280; the int travels under tag 3, the same tag as
     * Lineweight.
     */
    public void set_color(int color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 3)
        }, 1280, (short)4);
    }

    /**
     * Ids 1 to 18 are the polyline-specific members; the same numbers mean other members in the
     * polygon mesh wrapper, where AppendVertex is 9 rather than 4 and Coordinate is 11 rather than
     * 17.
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

    /**
     * Normal shares id 2 for read and write and is carried as a single object under tag 12, like
     * the points passed to Move.
     */
    public Object get_Normal()
    {
        return invoke_method(null, 2, (short)2).ObjectVal();
    }

    public void set_Normal(Object normal)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(normal, 12)
        }, 2, (short)4);
    }

    public double get_Thickness()
    {
        return invoke_method(null, 3, (short)2).doubleVal();
    }

    public void set_Thickness(double thickness)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(thickness, 5)
        }, 3, (short)4);
    }

    /**
     * A method call with flag 1 on id 4; the vertex is one object under tag 12.
     */
    public void AppendVertex(Object vertex)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(vertex, 12)
        }, 4, (short)1);
    }

    public Object Explode()
    {
        return invoke_method(null, 5, (short)1).ObjectVal();
    }

    /**
     * Bulge is reached through two separate methods with their own ids, 6 to read and 7 to write,
     * both with flag 1, unlike ConstantWidth, whose getter and setter share id 10.
     */
    public double GetBulge(int index)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(index, 22)
        }, 6, (short)1).doubleVal();
    }

    public void SetBulge(int index, double bulge)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(index, 22), new Jvariant(bulge, 5)
        }, 7, (short)1);
    }

    /**
     * The two width holders are double arrays under tag 16389, not the 16396 used for the Object
     * arrays of GetXData and GetBoundingBox; the index goes first under tag 22, and since the call
     * is void, both widths can only come back through these arrays.
     */
    public void GetWidth(int index, double startWidth[], double endWidth[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(index, 22), new Jvariant(startWidth, 16389), new Jvariant(endWidth, 16389)
        }, 8, (short)1);
    }

    /**
     * Same argument order as GetWidth but on its own id 9, with the two widths sent as plain
     * doubles under tag 5.
     */
    public void SetWidth(int index, double startWidth, double endWidth)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(index, 22), new Jvariant(startWidth, 5), new Jvariant(endWidth, 5)
        }, 9, (short)1);
    }

    public double get_ConstantWidth()
    {
        return invoke_method(null, 10, (short)2).doubleVal();
    }

    /**
     * Writes id 10 with flag 4, the same id get_ConstantWidth reads.
     */
    public void set_ConstantWidth(double width)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(width, 5)
        }, 10, (short)4);
    }

    /**
     * A method call with flag 1; distance goes in under tag 5 and the result is returned as an
     * untyped Object for the caller to unpack.
     */
    public Object Offset(double distance)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(distance, 5)
        }, 11, (short)1).ObjectVal();
    }

    public double get_Elevation()
    {
        return invoke_method(null, 12, (short)2).doubleVal();
    }

    public void set_Elevation(double elevation)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(elevation, 5)
        }, 12, (short)4);
    }

    /**
     * Type uses id 13 here but id 8 in the mesh wrapper, so the numbers must follow each interface
     * separately.
     */
    public int get_Type()
    {
        return invoke_method(null, 13, (short)2).intVal();
    }

    public void set_Type(int type)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(type, 3)
        }, 13, (short)4);
    }

    /**
     * Closed is a single flag on id 14; the mesh wrapper has separate MClose and NClose properties
     * instead.
     */
    public boolean get_Closed()
    {
        return invoke_method(null, 14, (short)2).booleanVal();
    }

    public void set_Closed(boolean closed)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(closed, 11)
        }, 14, (short)4);
    }

    public boolean get_LinetypeGeneration()
    {
        return invoke_method(null, 15, (short)2).booleanVal();
    }

    public void set_LinetypeGeneration(boolean enabled)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(enabled, 11)
        }, 15, (short)4);
    }

    /**
     * Area has a getter only; no setter exists for it.
     */
    public double get_Area()
    {
        return invoke_method(null, 16, (short)2).doubleVal();
    }

    /**
     * An indexed property read: the index under tag 22 with flag 2 on id 17; set_Coordinate writes
     * the same id with the index first and the point second.
     */
    public Object get_Coordinate(int index)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(index, 22)
        }, 17, (short)2).ObjectVal();
    }

    public void set_Coordinate(int index, Object point)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(index, 22), new Jvariant(point, 12)
        }, 17, (short)4);
    }

    /**
     * Length is read-only like Area, a double read from id 18.
     */
    public double get_Length()
    {
        return invoke_method(null, 18, (short)2).doubleVal();
    }

    /**
     * Must equal the class-id string passed by the no-argument and (context, reserved)
     * constructors.
     */
    public static final String clsid = "{4D07B3DA-1D65-4D58-967A-E3A02E255EE0}";
}
