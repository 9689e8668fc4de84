/*
 * Wraps a COM multiline entity using the same pattern as the other entity wrappers. Arguments
 * become Jvariant values tagged with a type code and go to invoke_method with a fixed dispatch id
 * and an invoke kind: 2 to read, 4 to write, 1 to call. The members shared with IAcadMInsertBlock,
 * such as handle, layer, transforms, bounding box and plot style, use the same ids as there. The
 * two multiline members use the low ids 1 and 2. StyleName has only a getter, while Coordinates
 * has both a getter and a setter on id 2.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadMLine extends Dispatch implements COMconstants
{
    /**
     * The no-argument and (int, int) constructors repeat this literal instead of reading this
     * field; they must stay equal.
     */
    public static final String clsid = "{7C0ED309-AA19-4D81-9E92-ADBBF964835F}";
    
    public IAcadMLine()
    {
        super("{7C0ED309-AA19-4D81-9E92-ADBBF964835F}");
    }

    public IAcadMLine(String s)
    {
        super(s);
    }

    public IAcadMLine(int i)
    {
        super(i);
    }
    
    public IAcadMLine(Object obj)
    {
        super(obj);
    }
    
    /**
     * The fixed clsid and i reach the superclass; j is not forwarded.
     */
    public IAcadMLine(int i, int j)
    {
        super("{7C0ED309-AA19-4D81-9E92-ADBBF964835F}", i);
    }
    
    public IAcadMLine(String s, int i, int j)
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
     * Void: the arrays are tagged 16396 rather than the by-value 12, so the type and value results
     * come back through pType and pValue.
     */
    public void GetXData(String s, Object pType[], Object pValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(pType, 16396), new Jvariant(pValue, 16396)
        }, 1026, (short)1);
    }
    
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

    /**
     * The color object comes back as an int and is wrapped through IAcadAcCmColor's int
     * constructor. set_TrueColor writes the same id, 1302, with kind 4.
     */
    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
    }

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

    /**
     * Booleans are tagged 11 here and in Highlight, and get_Visible reads them back with
     * booleanVal.
     */
    public void set_Visible(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 1284, (short)4);    
    }
    
    /**
     * The count goes out with code 22 and the angle as a double (code 5). The created objects come
     * back as one untyped Object.
     */
    public Object ArrayPolar(int NumberOfObjects, double AngleToFill, Object CenterPoint)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(NumberOfObjects, 22), new Jvariant(AngleToFill, 5), new Jvariant(CenterPoint, 12)
        }, 1285, (short)1).ObjectVal();
    }
    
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
     * Mirror and Mirror3D return their result as an Object, while the other transforms are void
     * and act only on this entity.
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
     * Both arrays are tagged 16396, so the corner points are written into them. The call itself
     * returns nothing.
     */
    public void GetBoundingBox(Object pMinPoint[], Object pMaxPoint[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(pMinPoint, 16396), new Jvariant(pMaxPoint, 16396)
        }, 1297, (short)1);                
    }
        
    /**
     * The second entity goes out as a dispatch object (code 9) and the option as an int (code 3).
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
     * Read-only: no setter exists for id 1 in this class, so the style cannot be changed through
     * this wrapper.
     */
    public String get_StyleName()
    {
        return invoke_method(null, 1, (short)2).StringVal();
    }

    /**
     * Returns the coordinate data as an untyped Object from ObjectVal; the caller must know its
     * layout before reading it.
     */
    public Object get_Coordinates()
    {
        return invoke_method(null, 2, (short)2).ObjectVal();
    }

    /**
     * The new coordinates go out as one variant (code 12) with kind 4 on id 2, the same id the
     * getter reads.
     */
    public void set_Coordinates(Object coordinates)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(coordinates, 12)
        }, 2, (short)4);
    }
}
