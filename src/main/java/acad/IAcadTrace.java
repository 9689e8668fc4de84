/*
 * Lets Java code drive one COM object through the bridge2java Dispatch base class. Each property
 * or method wrapper builds a Jvariant argument array and calls invoke_method or invoke_method_void
 * with a fixed dispatch ID and a flag: property get, property put or method call. It then converts
 * the returned variant into a Java value. The class keeps no state of its own beyond what Dispatch
 * holds. Results that are COM objects come back either as plain Objects or wrapped in new IAcad*
 * instances built from the variant's integer handle.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadTrace extends Dispatch implements COMconstants
{
    /**
     * The same GUID literal is also written into the no-argument and (inmode, ciFlags)
     * constructors, so a change here must be repeated there.
     */
    public final static String clsid = "{506FED0C-4FF3-4550-AD8F-61614B334365}" ;


    /**
     * Hands the class ID string to Dispatch, just as the String constructor below hands over a
     * caller-chosen ProgID.
     */
    public IAcadTrace()
    {
        super("{506FED0C-4FF3-4550-AD8F-61614B334365}") ;
    }


    public IAcadTrace(String progid)
    {
        super(progid) ;
    }


    /**
     * Wraps an object from an integer handle; getters such as get_Database build other wrapper
     * classes the same way, from a variant's intVal().
     */
    public IAcadTrace(int handle)
    {
        super(handle) ;
    }


    public IAcadTrace(Object handle)
    {
        super(handle) ;
    }


    public IAcadTrace(int inmode, int ciFlags)
    {
        super("{506FED0C-4FF3-4550-AD8F-61614B334365}", inmode) ;
    }


    public IAcadTrace(String progid, int inmode, int ciFlags)
    {
        super(progid, inmode) ;
    }


    // property methods
    public String get_Handle()
    {
        // Dispatch IDs 1024 to 1035 and 1141 are the same in IAcadUCS and IAcadUCSs, which expose
        // the same shared members with the same numbers.
        return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public String get_ObjectName()
    {
        return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal() ;
    }


    // dispatch methods
    public void GetXData(String val0, Object[] val1, Object[] val2)
    {
        // The two arrays are flagged VT_VARIANT | VT_BYREF, so they are passed by reference rather
        // than by value, unlike the name string, which goes as a plain BSTR.
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_BSTR),
                            new Jvariant(val1, VT_VARIANT | VT_BYREF),
                            new Jvariant(val2, VT_VARIANT | VT_BYREF)}, 1026, DISPATCH_METHOD) ;
    }


    public void SetXData(Object val0, Object val1)
    {
        // Both arguments go as generic VARIANTs, so the caller must supply values already in the
        // shape the COM member expects.
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT)}, 1027, DISPATCH_METHOD) ;
    }


    public void Delete()
    {
        invoke_method_void(null, 1028, DISPATCH_METHOD) ;
    }


    public int get_ObjectID()
    {
        return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal() ;
    }


    public Object get_Application()
    {
        return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public IAcadDatabase get_Database()
    {
        // The returned variant's int value is taken as an object handle and wrapped in a new
        // IAcadDatabase, so two calls give two distinct Java wrappers.
        return new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET).intVal()) ;
    }


    public boolean get_HasExtensionDictionary()
    {
        return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal() ;
    }


    public IAcadDictionary GetExtensionDictionary()
    {
        return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD).intVal()) ;
    }


    public int get_OwnerID()
    {
        return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal() ;
    }


    public Object get_Document()
    {
        return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void Erase()
    {
        invoke_method_void(null, 1141, DISPATCH_METHOD) ;
    }


    public IAcadAcCmColor get_TrueColor()
    {
        // Getter and setter share dispatch ID 1302; only the flag differs, DISPATCH_PROPERTYGET
        // here and DISPATCH_PROPERTYPUT in set_TrueColor.
        return new IAcadAcCmColor(invoke_method(null, 1302, DISPATCH_PROPERTYGET).intVal()) ;
    }


    public void set_TrueColor(IAcadAcCmColor rhs)
    {
        // The wrapper is passed as VT_DISPATCH, so it must be a Dispatch-based object rather than
        // an arbitrary value.
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_DISPATCH) }, 1302, DISPATCH_PROPERTYPUT) ;
    }


    public String get_Layer()
    {
        return invoke_method(null, 1281, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public void set_Layer(String rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_BSTR) }, 1281, DISPATCH_PROPERTYPUT) ;
    }


    public String get_Linetype()
    {
        return invoke_method(null, 1282, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public void set_Linetype(String rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_BSTR) }, 1282, DISPATCH_PROPERTYPUT) ;
    }


    public double get_LinetypeScale()
    {
        return invoke_method(null, 1283, DISPATCH_PROPERTYGET).doubleVal() ;
    }


    public void set_LinetypeScale(double rhs)
    {
        // Doubles are sent as VT_R8, the eight-byte floating point variant type.
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_R8) }, 1283, DISPATCH_PROPERTYPUT) ;
    }


    public boolean get_Visible()
    {
        return invoke_method(null, 1284, DISPATCH_PROPERTYGET).booleanVal() ;
    }


    public void set_Visible(boolean rhs)
    {
        // Booleans are sent as VT_BOOL; get_Visible reads the same ID 1284 back with booleanVal().
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_BOOL) }, 1284, DISPATCH_PROPERTYPUT) ;
    }


    public Object ArrayPolar(int val0, double val1, Object val2)
    {
        // val0 goes as VT_INT, val1 as VT_R8 and val2 as a VARIANT. The result is returned untyped
        // through ObjectVal(), so the caller must cast it.
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_INT),
                            new Jvariant(val1, VT_R8),
                            new Jvariant(val2, VT_VARIANT)}, 1285, DISPATCH_METHOD).ObjectVal() ;
    }


    public Object ArrayRectangular(int val0, int val1, int val2, double val3, double val4, double val5)
    {
        // The six arguments are positional: three VT_INT values followed by three VT_R8 values, in
        // exactly this order.
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_INT),
                            new Jvariant(val1, VT_INT),
                            new Jvariant(val2, VT_INT),
                            new Jvariant(val3, VT_R8),
                            new Jvariant(val4, VT_R8),
                            new Jvariant(val5, VT_R8)}, 1286, DISPATCH_METHOD).ObjectVal() ;
    }


    public void Highlight(boolean val0)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_BOOL) }, 1287, DISPATCH_METHOD) ;
    }


    public Object Copy()
    {
        return invoke_method(null, 1288, DISPATCH_METHOD).ObjectVal() ;
    }


    public void Move(Object val0, Object val1)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT)}, 1289, DISPATCH_METHOD) ;
    }


    public void Rotate(Object val0, double val1)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_R8)}, 1290, DISPATCH_METHOD) ;
    }


    public void Rotate3D(Object val0, Object val1, double val2)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT),
                            new Jvariant(val2, VT_R8)}, 1291, DISPATCH_METHOD) ;
    }


    public Object Mirror(Object val0, Object val1)
    {
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT)}, 1292, DISPATCH_METHOD).ObjectVal() ;
    }


    public Object Mirror3D(Object val0, Object val1, Object val2)
    {
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT),
                            new Jvariant(val2, VT_VARIANT)}, 1293, DISPATCH_METHOD).ObjectVal() ;
    }


    public void ScaleEntity(Object val0, double val1)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_R8)}, 1294, DISPATCH_METHOD) ;
    }


    public void TransformBy(Object val0)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT) }, 1295, DISPATCH_METHOD) ;
    }


    public void Update()
    {
        invoke_method_void(null, 1296, DISPATCH_METHOD) ;
    }


    public void GetBoundingBox(Object[] val0, Object[] val1)
    {
        // Like GetXData, both arrays are flagged VT_BYREF and are passed by reference.
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_VARIANT | VT_BYREF),
                            new Jvariant(val1, VT_VARIANT | VT_BYREF)}, 1297, DISPATCH_METHOD) ;
    }


    public Object IntersectWith(Object val0, int val1)
    {
        // val0 must be a dispatch object because it is sent as VT_DISPATCH. val1 is sent as VT_I4,
        // whereas other int arguments in this class use VT_INT.
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_DISPATCH),
                            new Jvariant(val1, VT_I4)}, 1298, DISPATCH_METHOD).ObjectVal() ;
    }


    public String get_PlotStyleName()
    {
        return invoke_method(null, 1299, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public void set_PlotStyleName(String rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_BSTR) }, 1299, DISPATCH_PROPERTYPUT) ;
    }


    public int get_Lineweight()
    {
        return invoke_method(null, 1300, DISPATCH_PROPERTYGET).intVal() ;
    }


    public void set_Lineweight(int rhs)
    {
        // Lineweight uses VT_I4 for the put, matching the intVal() read in the getter.
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_I4) }, 1300, DISPATCH_PROPERTYPUT) ;
    }


    public IAcadHyperlinks get_Hyperlinks()
    {
        return new IAcadHyperlinks(invoke_method(null, 1301, DISPATCH_PROPERTYGET).intVal()) ;
    }


    // DumpMembers methods
    public String get_EntityName()
    {
        // IDs 1397 and 1398 are read-only here; no setter is provided for either.
        return invoke_method(null, 1397, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public int get_EntityType()
    {
        return invoke_method(null, 1398, DISPATCH_PROPERTYGET).intVal() ;
    }


    public int get_color()
    {
        // Color uses ID 1280, just below the 1281 to 1302 block used by Layer through TrueColor.
        return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal() ;
    }


    public void set_color(int rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_I4) }, 1280, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_Coordinates()
    {
        // Dispatch IDs restart at 1 for members specific to this object. The same small number
        // means a different member in IAcadUCS, where ID 1 is Name.
        return invoke_method(null, 1, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_Coordinates(Object rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_VARIANT) }, 1, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_Normal()
    {
        return invoke_method(null, 2, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_Normal(Object rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_VARIANT) }, 2, DISPATCH_PROPERTYPUT) ;
    }


    public double get_Thickness()
    {
        return invoke_method(null, 3, DISPATCH_PROPERTYGET).doubleVal() ;
    }


    public void set_Thickness(double rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_R8) }, 3, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_Coordinate(int val0)
    {
        // An indexed property: the index travels as the only argument of a property get on ID 4.
        return invoke_method(new Jvariant[]{ new Jvariant(val0, VT_INT) }, 4, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_Coordinate(int val0, Object rhs)
    {
        // For the indexed put the index goes first and the new value last, matching the argument
        // order of the getter plus the value.
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_INT),
                            new Jvariant(rhs, VT_VARIANT)}, 4, DISPATCH_PROPERTYPUT) ;
    }
}
