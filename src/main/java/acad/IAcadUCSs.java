/*
 * Lets Java code drive a COM collection object, whose Item and Add calls return members as
 * IAcadUCS wrappers built from the integer handle in the returned variant. The shared members
 * reuse the dispatch IDs of IAcadTrace and IAcadUCS. The collection-specific members use IDs 0, 1
 * and 2.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadUCSs extends Dispatch implements COMconstants
{
    public final static String clsid = "{BA5A4D4D-15A4-4B95-A19F-D00B7D0B54FB}" ;


    public IAcadUCSs()
    {
        super("{BA5A4D4D-15A4-4B95-A19F-D00B7D0B54FB}") ;
    }


    public IAcadUCSs(String progid)
    {
        super(progid) ;
    }


    public IAcadUCSs(int handle)
    {
        super(handle) ;
    }


    public IAcadUCSs(Object handle)
    {
        super(handle) ;
    }


    public IAcadUCSs(int inmode, int ciFlags)
    {
        super("{BA5A4D4D-15A4-4B95-A19F-D00B7D0B54FB}", inmode) ;
    }


    public IAcadUCSs(String progid, int inmode, int ciFlags)
    {
        super(progid, inmode) ;
    }


    // property methods
    public String get_Handle()
    {
        return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public String get_ObjectName()
    {
        return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal() ;
    }


    // dispatch methods
    public void GetXData(String val0, Object[] val1, Object[] val2)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(val0, VT_BSTR),
                            new Jvariant(val1, VT_VARIANT | VT_BYREF),
                            new Jvariant(val2, VT_VARIANT | VT_BYREF)}, 1026, DISPATCH_METHOD) ;
    }


    public void SetXData(Object val0, Object val1)
    {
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


    // DumpMembers methods
    public IAcadUCS Item(Object val0)
    {
    	// val0 is wrapped as a generic VARIANT, so any value the bridge can convert can serve as
    	// the lookup key.
    	Jvariant[] asvar = new Jvariant[]{ new Jvariant(val0, VT_VARIANT) } ;
    	// Item is called on dispatch ID 0 with DISPATCH_METHOD rather than as a property get.
    	Jvariant ret = invoke_method(asvar, 0, DISPATCH_METHOD) ;
        // The variant's int value is used as the handle for a new IAcadUCS, so repeated lookups of
        // the same entry give separate Java wrappers.
        return new IAcadUCS(ret.intVal()) ;
    }


    public int get_Count()
    {
        // Count is read from ID 1 as an int.
        return invoke_method(null, 1, DISPATCH_PROPERTYGET).intVal() ;
    }


    public IAcadUCS Add(Object val0, Object val1, Object val2, String val3)
    {
    	// The first three arguments are VARIANTs and the fourth is a BSTR string; the order must
    	// match the COM member's parameter list.
    	Jvariant[] asvar = new Jvariant[]{ new Jvariant(val0, VT_VARIANT),
                            new Jvariant(val1, VT_VARIANT),
                            new Jvariant(val2, VT_VARIANT),
                            new Jvariant(val3, VT_BSTR) } ;
    	Jvariant ret = invoke_method(asvar, 2, DISPATCH_METHOD) ;
        // As with Item, the returned handle is wrapped in a new IAcadUCS instance.
        return new IAcadUCS(ret.intVal()) ;
    }
}
