/*
 * Wraps one solid object through the same Dispatch pattern as IAcad3DPolyline: each method wraps
 * its arguments in Jvariants, calls invoke_method or invoke_method_void with a member id and a
 * call-kind flag, and unwraps the reply. The shared entity members keep the same ids as in the
 * polyline class. Ids 1 to 7 are read-only here, with getters and no setters, and ids 8 to 11 are
 * actions taking other solids or points. Actions that yield a new solid or region get back an int
 * and wrap it in IAcad3DSolid or IAcadRegion. Besides clsid, the only field is a static log4j
 * logger.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcad3DSolid extends Dispatch
    implements COMconstants
{

    /**
     * Hands the base class this class's brace-wrapped id, the same text as clsid.
     */
    public IAcad3DSolid()
    {
        super((new StringBuilder("{")).append("8821B222-79ED-43DD-86BF-828311A81087").append("}").toString());
    }

    public IAcad3DSolid(String s)
    {
        super(s);
    }

    /**
     * Takes an object in int form; CheckInterference and SliceSolid use this constructor to wrap
     * the solids they get back.
     */
    public IAcad3DSolid(int i)
    {
        super(i);
    }

    public IAcad3DSolid(Object obj)
    {
        super(obj);
    }

    /**
     * j is never used; only i is passed on, together with the built id.
     */
    public IAcad3DSolid(int i, int j)
    {
        super((new StringBuilder("{")).append("8821B222-79ED-43DD-86BF-828311A81087").append("}").toString(), i);
    }

    /**
     * j is dropped here too.
     */
    public IAcad3DSolid(String s, int i, int j)
    {
        super(s, i);
    }

    public int DoRelease()
    {
        try {
			wait();
	        throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(), e);
		}
		synchronized (this) {
			notifyAll();
		}
        return 0;
    }

    public String get_Handle()
    {
        // Ids 1024 to 1035, 1141, 1280 to 1302 and 1397 to 1398 match those in IAcad3DPolyline for
        // the same member names.
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    public void GetXData(String s, Object xdataType[], Object xdataValue[])
    {
        // The name goes first, then the two arrays, both marked with type code 16396; the order is
        // positional.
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
        // Object results come back as an int and are wrapped by the target class's int
        // constructor.
        return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
    }

    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, (short)2).booleanVal();
    }

    public IAcadDictionary GetExtensionDictionary()
    {
        // Fetched with the action flag 1, although it returns a wrapper just as the property
        // getters do.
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
        // Writes under the getter's id 1302 with flag 4; the color wrapper goes with code 9.
        Jvariant args[] = {
            new Jvariant(color, 9)
        };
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
        // Uses code 22 for the count, 5 for the double and 12 for the object, while other ints in
        // this class use code 3.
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
        // The min array goes first, then the max array, both with code 16396 like the XData
        // arrays.
        Jvariant args[] = {
            new Jvariant(minPoint, 16396), new Jvariant(maxPoint, 16396)
        };
        invoke_method_void(args, 1297, (short)1);
    }

    public Object IntersectWith(Object obj, int i)
    {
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

    public Object get_Centroid()
    {
        // Ids 1 to 7 are read with flag 2 and have no setter here. The same numbers name polyline
        // members in IAcad3DPolyline, so they hold only within this class.
        return invoke_method(null, 1, (short)2).ObjectVal();
    }

    public Object get_MomentOfInertia()
    {
        return invoke_method(null, 2, (short)2).ObjectVal();
    }

    public Object get_PrincipalDirections()
    {
        return invoke_method(null, 3, (short)2).ObjectVal();
    }

    public Object get_PrincipalMoments()
    {
        return invoke_method(null, 4, (short)2).ObjectVal();
    }

    public Object get_ProductOfInertia()
    {
        return invoke_method(null, 5, (short)2).ObjectVal();
    }

    public Object get_RadiiOfGyration()
    {
        return invoke_method(null, 6, (short)2).ObjectVal();
    }

    public double get_Volume()
    {
        return invoke_method(null, 7, (short)2).doubleVal();
    }

    public void Boolean(int i, IAcad3DSolid solid)
    {
        // The int goes with code 3 and the other solid with code 9, the same object code used for
        // the color in set_TrueColor.
        Jvariant args[] = {
            new Jvariant(i, 3), new Jvariant(solid, 9)
        };
        invoke_method_void(args, 8, (short)1);
    }

    public IAcad3DSolid CheckInterference(IAcad3DSolid solid, boolean flag)
    {
        Jvariant args[] = {
            new Jvariant(solid, 9), new Jvariant(flag, 11)
        };
        // The reply is taken as an int and wrapped in a new IAcad3DSolid through the int
        // constructor.
        return new IAcad3DSolid(invoke_method(args, 9, (short)1).intVal());
    }

    public IAcadRegion SectionSolid(Object obj, Object obj1, Object obj2)
    {
        // Takes three object arguments, each with code 12, in order; the result is wrapped as an
        // IAcadRegion.
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(obj2, 12)
        };
        return new IAcadRegion(invoke_method(args, 10, (short)1).intVal());
    }

    public IAcad3DSolid SliceSolid(Object obj, Object obj1, Object obj2, boolean flag)
    {
        // The flag is appended last with code 11, after the three objects; as in
        // CheckInterference, the reply becomes a new IAcad3DSolid.
        Jvariant args[] = {
            new Jvariant(obj, 12), new Jvariant(obj1, 12), new Jvariant(obj2, 12), new Jvariant(flag, 11)
        };
        return new IAcad3DSolid(invoke_method(args, 11, (short)1).intVal());
    }

    /**
     * Same text the constructors build from the bare id.
     */
    public static final String clsid = "{8821B222-79ED-43DD-86BF-828311A81087}";
	/**
	 * Class-wide log4j logger; DoRelease passes it the message and stack trace of the exception it
	 * catches.
	 */
	private static Logger logger = Logger.getLogger(IAcad3DSolid.class);
}
