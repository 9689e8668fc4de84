/*
 * Wraps a COM multiple-insert block entity. Each Java method converts its arguments to Jvariant
 * values tagged with a type code and calls the inherited invoke_method with a fixed dispatch id
 * and an invoke kind. Reads pass kind 2, writes pass kind 4 with the new value as the only
 * argument, and plain calls pass kind 1, so each get_ and set_ pair shares one dispatch id and
 * differs only in that flag. Scalar results are unwrapped by type through StringVal, intVal,
 * doubleVal, booleanVal or ObjectVal. Object results are read as an int and handed to a wrapper's
 * int constructor, such as IAcadDatabase or IAcadHyperlinks. The class declares no instance
 * fields, so every read goes to the COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadMInsertBlock extends Dispatch implements COMconstants
{
    /**
     * The no-argument and (int, int) constructors repeat this literal instead of reading this
     * field; keep all three identical.
     */
    public static final String clsid = "{9229E352-E850-403E-88D1-3333AAEC3769}";
    
    public IAcadMInsertBlock()
    {
        super("{9229E352-E850-403E-88D1-3333AAEC3769}");
    }

    public IAcadMInsertBlock(String s)
    {
        super(s);
    }
    
    /**
     * This is the form object-returning getters use to build wrappers: get_Database, for example,
     * passes the intVal() of its result to IAcadDatabase's int constructor.
     */
    public IAcadMInsertBlock(int i)
    {
        super(i);
    }
    
    public IAcadMInsertBlock(Object obj)
    {
        super(obj);
    }

    public IAcadMInsertBlock(int i, int j)
    {
        super("{9229E352-E850-403E-88D1-3333AAEC3769}", i);
    }

    /**
     * s and i go to the superclass; j is not forwarded.
     */
    public IAcadMInsertBlock(String s, int i, int j)
    {
        super(s, i);
    }

    public String get_Handle()
    {
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    /**
     * Void: the two arrays are tagged 16396 rather than the by-value 12 used in SetXData, so the
     * call fills them and the caller reads results from pType and pValue afterwards.
     */
    public void GetXData(String s, Object pType[], Object pValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(pType, 16396), new Jvariant(pValue, 16396)
        }, 1026, (short)1);
    }

    /**
     * Both values are passed by value as variants, so the caller supplies the whole type and value
     * data as single objects.
     */
    public void SetXData(Object pType, Object pValue)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(pType, 12), new Jvariant(pValue, 12)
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

    public IAcadDatabase get_Database()
    {
        return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
    }

    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, (short)2).booleanVal();
    }

    /**
     * Uses invoke kind 1, a call, while get_Database uses kind 2, a property read. Both read an
     * int result and wrap it.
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

    public void Erase()
    {
        invoke_method_void(null, 1141, (short)1);
    }

    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
    }

    /**
     * The wrapper is sent with code 9, the same code IntersectWith uses for its entity argument.
     * Kind 4 writes the property that get_TrueColor reads under the same id, 1302.
     */
    public void set_TrueColor(IAcadAcCmColor truecolor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(truecolor, 9)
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

    /**
     * Doubles are tagged 5 throughout; the same id, 1283, with kind 2 is read back by
     * get_LinetypeScale.
     */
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
     * NumberOfObjects goes out with code 22, not the 3 used by set_Lineweight and set_color. The
     * result is returned as an untyped Object for the caller to unpack.
     */
    public Object ArrayPolar(int NumberOfObjects, double AngleToFill, Object CenterPoint)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(NumberOfObjects, 22), new Jvariant(AngleToFill, 5), new Jvariant(CenterPoint, 12)
        }, 1285, (short)1).ObjectVal();
    }

    /**
     * The six arguments are sent in declaration order: three counts tagged 22, then three
     * distances tagged 5. Reordering the array would change their meaning on the COM side.
     */
    public Object ArrayRectangular(int NumberOfRows, int NumberOfColumns, int NumberOfLevels, double DistBetweenRows, double DistBetweenCols, 
            double DistBetweenLevels)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(NumberOfRows, 22), new Jvariant(NumberOfColumns, 22), new Jvariant(NumberOfLevels, 22), new Jvariant(DistBetweenRows, 5), new Jvariant(DistBetweenCols, 5), 
            new Jvariant(DistBetweenLevels, 5)
        }, 1286, (short)1).ObjectVal();
    }

    public void Highlight(boolean HighlightFlag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(HighlightFlag, 11)
        }, 1287, (short)1);
    }

    public Object Copy()
    {
        return invoke_method(null, 1288, (short)1).ObjectVal();
    }

    public void Move(Object pFromPoint, Object pToPoint)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(pFromPoint, 12), new Jvariant(pToPoint, 12)
        }, 1289, (short)1);
    }

    public void Rotate(Object BasePoint, double RotationAngle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(BasePoint, 12), new Jvariant(RotationAngle, 5)
        }, 1290, (short)1);
    }

    public void Rotate3D(Object Point1, Object Point2, double RotationAngle)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(Point1, 12), new Jvariant(Point2, 12), new Jvariant(RotationAngle, 5)
        }, 1291, (short)1);
    }

    /**
     * Unlike Move or Rotate, this returns the call's result as an Object instead of discarding it;
     * Mirror3D does the same with three points.
     */
    public Object Mirror(Object Point1, Object Point2)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(Point1, 12), new Jvariant(Point2, 12)
        }, 1292, (short)1).ObjectVal();
    }

    public Object Mirror3D(Object point1, Object point2, Object point3)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(point1, 12), new Jvariant(point2, 12), new Jvariant(point3, 12)
        }, 1293, (short)1).ObjectVal();
    }

    public void ScaleEntity(Object BasePoint, double ScaleFactor)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(BasePoint, 12), new Jvariant(ScaleFactor, 5)
        }, 1294, (short)1);
    }

    public void TransformBy(Object TransformationMatrix)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(TransformationMatrix, 12)
        }, 1295, (short)1);
    }

    public void Update()
    {
        invoke_method_void(null, 1296, (short)1);
    }

    /**
     * Void: both arrays are tagged 16396, so the minimum and maximum points come back in pMinPoint
     * and pMaxPoint rather than as a return value.
     */
    public void GetBoundingBox(Object pMinPoint[], Object pMaxPoint[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(pMinPoint, 16396), new Jvariant(pMaxPoint, 16396)
        }, 1297, (short)1);
    }

    /**
     * The other entity is sent as a dispatch object (code 9) and the option as an int (code 3).
     * The result is returned as an Object.
     */
    public Object IntersectWith(Object pIntersectEntity, int intersectOption)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(pIntersectEntity, 9), new Jvariant(intersectOption, 3)
        }, 1298, (short)1).ObjectVal();
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, (short)2).StringVal();
    }

    public void set_PlotStyleName(String plotStyleName)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(plotStyleName, 8)
        }, 1299, (short)4);
    }

    public int get_Lineweight()
    {
        return invoke_method(null, 1300, (short)2).intVal();
    }

    public void set_Lineweight(int Lineweight)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(Lineweight, 3)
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
     * Id 1280 is shared with set_color; the two differ only in invoke kind, 2 for the read and 4
     * for the write.
     */
    public int get_color()
    {
        return invoke_method(null, 1280, (short)2).intVal();
    }

    public void set_color(int prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 3)
        }, 1280, (short)4);
    }

    /**
     * The low ids 1 to 11 here cover insertion, orientation, scale and attribute members. The same
     * numbers mean other members in other wrappers: 1 is get_Count in IAcadLineTypes and
     * get_StyleName in IAcadMLine, so an id has meaning only within its class.
     */
    public Object get_InsertionPoint()
    {
        return invoke_method(null, 1, (short)2).ObjectVal();
    }

    public void set_InsertionPoint(Object prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 12)
        }, 1, (short)4);
    }

    public String get_Name()
    {
        return invoke_method(null, 2, (short)2).StringVal();
    }

    public void set_Name(String prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 8)
        }, 2, (short)4);
    }

    public Object get_Normal()
    {
        return invoke_method(null, 3, (short)2).ObjectVal();
    }

    public void set_Normal(Object prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 12)
        }, 3, (short)4);
    }

    public double get_Rotation()
    {
        return invoke_method(null, 4, (short)2).doubleVal();
    }

    public void set_Rotation(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 4, (short)4);
    }

    public double get_XScaleFactor()
    {
        return invoke_method(null, 5, (short)2).doubleVal();
    }

    public void set_XScaleFactor(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 5, (short)4);
    }

    public double get_YScaleFactor()
    {
        return invoke_method(null, 6, (short)2).doubleVal();
    }

    public void set_YScaleFactor(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 6, (short)4);
    }

    public double get_ZScaleFactor()
    {
        return invoke_method(null, 7, (short)2).doubleVal();
    }

    public void set_ZScaleFactor(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 7, (short)4);
    }

    /**
     * Explode, GetAttributes and GetConstantAttributes are calls (kind 1) with no arguments, and
     * each returns its result as an untyped Object.
     */
    public Object Explode()
    {
        return invoke_method(null, 8, (short)1).ObjectVal();
    }

    public Object GetAttributes()
    {
        return invoke_method(null, 9, (short)1).ObjectVal();
    }

    public Object GetConstantAttributes()
    {
        return invoke_method(null, 10, (short)1).ObjectVal();
    }

    public boolean get_HasAttributes()
    {
        return invoke_method(null, 11, (short)2).booleanVal();
    }

    /**
     * The setter comes before its getter here, unlike the other pairs. Declaration order has no
     * effect, because both name id 256 and differ only in kind 4 versus 2.
     */
    public void set_Columns(int prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 3)
        }, 256, (short)4);
    }

    public int get_Columns()
    {
        return invoke_method(null, 256, (short)2).intVal();
    }

    public void set_ColumnSpacing(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 257, (short)4);
    }

    public double get_ColumnSpacing()
    {
        return invoke_method(null, 257, (short)2).doubleVal();
    }

    public void set_Rows(int prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 3)
        }, 258, (short)4);
    }

    public int get_Rows()
    {
        return invoke_method(null, 258, (short)2).intVal();
    }

    /**
     * RowSpacing follows the same pattern as ColumnSpacing, with id 259 instead of 257 and doubles
     * tagged 5.
     */
    public void set_RowSpacing(double prop)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(prop, 5)
        }, 259, (short)4);
    }

    public double get_RowSpacing()
    {
        return invoke_method(null, 259, (short)2).doubleVal();
    }
}
