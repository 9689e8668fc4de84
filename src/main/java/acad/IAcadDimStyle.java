package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
    Wrapper class for dispatch interface IAcadDimStyle.
*/

public class IAcadDimStyle
    extends Dispatch
    implements COMconstants
{
    /** The class identifier.*/
    public static final String clsid = "{DF7932CD-4E3A-4DE1-B9BE-B90A4005DB44}";
    /** Default Constructor. */
    public IAcadDimStyle() { super(clsid); }
    /** Construct from a progid or a JNI integer pointer. */
    public IAcadDimStyle(String progidOrJniPointer) { super(progidOrJniPointer); }
    /** Construct from a JNI integer pointer. */
    public IAcadDimStyle(int jniPointer) { super(jniPointer); }
    /** Construct from a Java Object - used internally for data type marshalling.*/
    public IAcadDimStyle(Object from) { super(from); }
    /** Construct from a JNI integer pointer with requested interface IID. */
    public IAcadDimStyle(int jniPointer, int iidIndex) { super(clsid,jniPointer); }
    /** Construct from a progid with interface IID support. */
    public IAcadDimStyle(String progidOrJniPointer, int iidIndex, int typeIndex) { super(progidOrJniPointer, iidIndex); }

    /** Property 'handle' of interface IAcadDimStyle [1024] get: */
    public java.lang.String get_Handle() { return invoke_method(null,1024, (short) 2).StringVal(); }

    /** Property 'objectName' of interface IAcadDimStyle [1025] get: */
    public java.lang.String get_ObjectName() { return invoke_method(null,1025, (short) 2).StringVal(); }

    /** Method 'GetXData' of interface IAcadDimStyle [1026] */
    public void GetXData(java.lang.String applicationName, java.lang.Object[] xDataType, java.lang.Object[] xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(applicationName, 8),new Jvariant(xDataType, 16396),new Jvariant(xDataValue, 16396)},1026, (short) 1); }

    /** Method 'SetXData' of interface IAcadDimStyle [1027] */
    public void SetXData(java.lang.Object xDataType, java.lang.Object xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(xDataType, 12),new Jvariant(xDataValue, 12)},1027, (short) 1); }

    /** Method 'Delete' of interface IAcadDimStyle [1028] */
    public void Delete() { invoke_method_void(null,1028, (short) 1); }

    /** Property 'objectID' of interface IAcadDimStyle [1029] get: */
    public int get_ObjectID() { return invoke_method(null,1029, (short) 2).intVal(); }

    /** Property 'application' of interface IAcadDimStyle [1030] get: */
    public java.lang.Object get_Application() { return invoke_method(null,1030, (short) 2).ObjectVal(); }

    /** Property 'database' of interface IAcadDimStyle [1031] get: */
    public acad.IAcadDatabase get_Database() { return new acad.IAcadDatabase(invoke_method(null,1031, (short) 2).intVal()); }

    /** Property 'hasExtensionDictionary' of interface IAcadDimStyle [1032] get: */
    public boolean get_HasExtensionDictionary() { return invoke_method(null,1032, (short) 2).booleanVal(); }

    /** Method 'GetExtensionDictionary' of interface IAcadDimStyle [1033] */
    public acad.IAcadDictionary GetExtensionDictionary() { return new acad.IAcadDictionary(invoke_method(null,1033, (short) 1).intVal()); }

    /** Property 'ownerID' of interface IAcadDimStyle [1034] get: */
    public int get_OwnerID() { return invoke_method(null,1034, (short) 2).intVal(); }

    /** Property 'document' of interface IAcadDimStyle [1035] get: */
    public java.lang.Object get_Document() { return invoke_method(null,1035, (short) 2).ObjectVal(); }

    /** Method 'Erase' of interface IAcadDimStyle [1141] */
    public void Erase() { invoke_method_void(null,1141, (short) 1); }

    /** Property 'name' of interface IAcadDimStyle [1] get: */
    public java.lang.String get_Name() { return invoke_method(null,1, (short) 2).StringVal(); }
    /** Property 'name' of interface IAcadDimStyle [1] set: */
    public void set_Name(java.lang.String aName_) { invoke_method_void(new Jvariant[] {new Jvariant(aName_, 8)},1, (short) 4); }

    /** Method 'CopyFrom' of interface IAcadDimStyle [2] */
    public void CopyFrom(java.lang.Object pObjectSource) { invoke_method_void(new Jvariant[] {new Jvariant(pObjectSource, 9)},2, (short) 1); }
}
