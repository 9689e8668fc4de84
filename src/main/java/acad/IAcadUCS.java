/*
 * Lets Java code drive one COM object through the Dispatch base class, in the same way as
 * IAcadTrace. Shared members use dispatch IDs 1024 to 1035 and 1141, while this object's own
 * members use IDs 1 through 5. IAcadUCSs hands out instances of this class from its Item and Add
 * calls, each built from an integer handle. DoRelease is the only member that does not call
 * invoke_method; it works on the Java monitor of this wrapper instead.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadUCS extends Dispatch implements COMconstants
{
    public final static String clsid = "{0DDDB5F6-D8DA-4F44-81E1-33DBDA981CA1}" ;

    /**
     * Only DoRelease writes to this logger.
     */
    private static Logger logger = Logger.getLogger(IAcadUCS.class);
    
	/**
	 * Any Exception raised in the try is printed to standard error and logged at debug level with
	 * its stack trace, not rethrown. The finally block then wakes every thread waiting on this
	 * instance.
	 */
	public int DoRelease() {
    	try {
    		this.wait();
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(),e);
		} finally {
			// notifyAll may only be called while holding this object's monitor, hence the
			// synchronized block around it.
			synchronized (this) {
				this.notifyAll();
			}
		}
		// 0 is the only value this method can return.
		return 0;
	}

	public IAcadUCS()
    {
        super("{0DDDB5F6-D8DA-4F44-81E1-33DBDA981CA1}") ;
    }


    public IAcadUCS(String progid)
    {
        super(progid) ;
    }


    public IAcadUCS(int handle)
    {
        super(handle) ;
    }


    public IAcadUCS(Object handle)
    {
        super(handle) ;
    }


    public IAcadUCS(int inmode, int ciFlags)
    {
        super("{0DDDB5F6-D8DA-4F44-81E1-33DBDA981CA1}", inmode) ;
    }


    public IAcadUCS(String progid, int inmode, int ciFlags)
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
        // Each call wraps the returned handle in a fresh IAcadDatabase instance.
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
    public String get_Name()
    {
        // Name uses ID 1 in this object, whereas ID 1 in IAcadTrace is Coordinates; the numbers
        // are meaningful only per object.
        return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal() ;
    }


    public void set_Name(String rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_BSTR) }, 1, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_Origin()
    {
        return invoke_method(null, 2, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_Origin(Object rhs)
    {
        // The point is sent as a generic VARIANT, so the caller must build it in the form the COM
        // member expects.
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_VARIANT) }, 2, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_XVector()
    {
        return invoke_method(null, 3, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_XVector(Object rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_VARIANT) }, 3, DISPATCH_PROPERTYPUT) ;
    }


    public Object get_YVector()
    {
        return invoke_method(null, 4, DISPATCH_PROPERTYGET).ObjectVal() ;
    }


    public void set_YVector(Object rhs)
    {
        invoke_method_void(new Jvariant[]{ new Jvariant(rhs, VT_VARIANT) }, 4, DISPATCH_PROPERTYPUT) ;
    }


    public Object GetUCSMatrix()
    {
        // Unlike the getters above, this is a DISPATCH_METHOD call with no arguments; the result
        // comes back untyped through ObjectVal().
        return invoke_method(null, 5, DISPATCH_METHOD).ObjectVal() ;
    }
}
