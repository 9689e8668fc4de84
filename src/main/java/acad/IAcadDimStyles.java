package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
    Wrapper class for dispatch interface IAcadDimStyles.
*/

public class IAcadDimStyles
    extends Dispatch
    implements COMconstants
{
    /** The class identifier.*/
    public static final String clsid = "{722A6EB9-A6A7-40D5-9DB3-4F4B2BA2C6FE}";
    /** Default Constructor. */
    public IAcadDimStyles() { super(clsid); }
    /** Construct from a progid or a JNI integer pointer. */
    public IAcadDimStyles(String progidOrJniPointer) { super(progidOrJniPointer); }
    /** Construct from a JNI integer pointer. */
    public IAcadDimStyles(int jniPointer) { super(jniPointer); }
    /** Construct from a Java Object - used internally for data type marshalling.*/
    public IAcadDimStyles(Object from) { super(from); }
    /** Construct from a JNI integer pointer with requested interface IID. */
    public IAcadDimStyles(int jniPointer, int iidIndex) { super(clsid,jniPointer); }
    /** Construct from a progid with interface IID support. */
    public IAcadDimStyles(String progidOrJniPointer, int iidIndex, int typeIndex) { super(progidOrJniPointer, iidIndex); }

    /** Property 'handle' of interface IAcadDimStyles [1024] get: */
    public java.lang.String get_Handle() { return invoke_method(null,1024, (short) 2).StringVal(); }

    /** Property 'objectName' of interface IAcadDimStyles [1025] get: */
    public java.lang.String get_ObjectName() { return invoke_method(null,1025, (short) 2).StringVal(); }

    /** Method 'GetXData' of interface IAcadDimStyles [1026] */
    public void GetXData(java.lang.String applicationName, java.lang.Object[] xDataType, java.lang.Object[] xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(applicationName, 8),new Jvariant(xDataType, 16396),new Jvariant(xDataValue, 16396)},1026, (short) 1); }

    /** Method 'SetXData' of interface IAcadDimStyles [1027] */
    public void SetXData(java.lang.Object xDataType, java.lang.Object xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(xDataType, 12),new Jvariant(xDataValue, 12)},1027, (short) 1); }

    /** Method 'Delete' of interface IAcadDimStyles [1028] */
    public void Delete() { invoke_method_void(null,1028, (short) 1); }

    /** Property 'objectID' of interface IAcadDimStyles [1029] get: */
    public int get_ObjectID() { return invoke_method(null,1029, (short) 2).intVal(); }

    /** Property 'application' of interface IAcadDimStyles [1030] get: */
    public java.lang.Object get_Application() { return invoke_method(null,1030, (short) 2).ObjectVal(); }

    /** Property 'database' of interface IAcadDimStyles [1031] get: */
    public acad.IAcadDatabase get_Database() { return new acad.IAcadDatabase(invoke_method(null,1031, (short) 2).intVal()); }

    /** Property 'hasExtensionDictionary' of interface IAcadDimStyles [1032] get: */
    public boolean get_HasExtensionDictionary() { return invoke_method(null,1032, (short) 2).booleanVal(); }

    /** Method 'GetExtensionDictionary' of interface IAcadDimStyles [1033] */
    public acad.IAcadDictionary GetExtensionDictionary() { return new acad.IAcadDictionary(invoke_method(null,1033, (short) 1).intVal()); }

    /** Property 'ownerID' of interface IAcadDimStyles [1034] get: */
    public int get_OwnerID() { return invoke_method(null,1034, (short) 2).intVal(); }

    /** Property 'document' of interface IAcadDimStyles [1035] get: */
    public java.lang.Object get_Document() { return invoke_method(null,1035, (short) 2).ObjectVal(); }

    /** Method 'Erase' of interface IAcadDimStyles [1141] */
    public void Erase() { invoke_method_void(null,1141, (short) 1); }

    /** Method 'Item' of interface IAcadDimStyles [0] */
    public acad.IAcadDimStyle Item(java.lang.Object index) { return new acad.IAcadDimStyle(invoke_method(new Jvariant[] {new Jvariant(index, 12)},0, (short) 1).intVal()); }

    /** Property 'count' of interface IAcadDimStyles [1] get: */
    public int get_Count() { return invoke_method(null,1, (short) 2).intVal(); }

    /** Method 'Add' of interface IAcadDimStyles [2] */
    public acad.IAcadDimStyle Add(java.lang.String name) { return new acad.IAcadDimStyle(invoke_method(new Jvariant[] {new Jvariant(name, 8)},2, (short) 1).intVal()); }
}
