/*
 * Wraps a COM dispatch object with the common object members: handle, name, extended data, delete,
 * erase, ids, owner, database, extension dictionary, application and document. Each call packs any
 * arguments into a Jvariant array and passes it to invoke_method with a member id and a get or
 * method kind. The reply is unwrapped as a string, int, boolean, raw Object or a new typed
 * wrapper. The ids match those of the same-named IAcadModelSpace members.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implements COMconstants for unqualified VT_* and DISPATCH_* names; unlike IAcadModelSpace it
 * declares no logger and no DoRelease.
 */
public class IAcadObject extends Dispatch implements COMconstants
{
    public static final java.lang.String clsid="{B205D354-37A2-4159-AF10-04542461582C}";

    public IAcadObject(java.lang.String clsid)
    {
        super(clsid);
    }

    public IAcadObject(int ptr)
    {
        super(ptr);
    }

    public IAcadObject(java.lang.Object progid)
    {
        super(progid);
    }

    /**
     * Uses the CLSID literal with clsident for the two-argument Dispatch constructor.
     */
    public IAcadObject(int clsident,int ptr){ super("{B205D354-37A2-4159-AF10-04542461582C}",clsident);}

    public IAcadObject(){ super("{B205D354-37A2-4159-AF10-04542461582C}");}

    public IAcadObject(java.lang.String server_name,int clsident,int ptr){ super(server_name,clsident);}

    public java.lang.String get_Handle(){ return this.invoke_method(null,1024,DISPATCH_PROPERTYGET).StringVal(); }

    public java.lang.String get_ObjectName(){ return this.invoke_method(null,1025,DISPATCH_PROPERTYGET).StringVal(); }

    /**
     * Type and value arrays are sent VT_VARIANT|VT_BYREF, while SetXData below sends its two
     * values as plain VT_VARIANT.
     */
    public void GetXData(java.lang.String _strAppName, java.lang.Object[] _type, java.lang.Object[] _value)
    {
        Jvariant[] arx_args=new Jvariant[3];
        arx_args[0]=new Jvariant(_strAppName,VT_BSTR);
        arx_args[1]=new Jvariant(_type,VT_VARIANT|VT_BYREF);
        arx_args[2]=new Jvariant(_value,VT_VARIANT|VT_BYREF);
        this.invoke_method_void(arx_args,1026,DISPATCH_METHOD);
    }

    public void SetXData(java.lang.Object _Type, java.lang.Object _Value)
    {
        Jvariant[] arx_args=new Jvariant[2];
        arx_args[0]=new Jvariant(_Type,VT_VARIANT);
        arx_args[1]=new Jvariant(_Value,VT_VARIANT);
        this.invoke_method_void(arx_args,1027,DISPATCH_METHOD); }

    public void Delete(){ this.invoke_method_void(null,1028,DISPATCH_METHOD); }

    public int get_ObjectID(){ return this.invoke_method(null,1029,DISPATCH_PROPERTYGET).intVal(); }

    public java.lang.Object get_Application(){ return this.invoke_method(null,1030,DISPATCH_PROPERTYGET).ObjectVal(); }

    /**
     * Each call wraps the returned int in a new IAcadDatabase.
     */
    public IAcadDatabase get_Database(){ return new IAcadDatabase(this.invoke_method(null,1031,DISPATCH_PROPERTYGET).intVal()); }

    public boolean get_HasExtensionDictionary(){ return this.invoke_method(null,1032, DISPATCH_PROPERTYGET).booleanVal(); }

    public IAcadDictionary GetExtensionDictionary(){ return new IAcadDictionary(this.invoke_method(null,1033,DISPATCH_METHOD).intVal()); }

    public int get_OwnerID(){ return this.invoke_method(null,1034,DISPATCH_PROPERTYGET).intVal(); }

    public java.lang.Object get_Document(){ return this.invoke_method(null,1035,DISPATCH_PROPERTYGET).ObjectVal(); }

    public void Erase(){ this.invoke_method_void(null,1141, DISPATCH_METHOD); }
}
