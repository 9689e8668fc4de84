/*
 * Wraps a COM line-type collection behind Java methods. Each method packs its arguments into
 * Jvariant values tagged with a type code. It then calls the inherited invoke_method or
 * invoke_method_void with a fixed dispatch id and an invoke kind: 2 for property reads and 1 for
 * calls. Object results come back as an int and are passed to the int constructor of the matching
 * wrapper class, so Item and Add return IAcadLineType wrappers over the same bridge.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadLineTypes extends Dispatch implements COMconstants
{
    /**
     * The no-argument and (int, int) constructors repeat this literal instead of reading this
     * field, so all three must be changed together.
     */
    public static final String clsid = "{96A72A20-A6C9-470B-AC3D-A0AE3813068A}";

    public IAcadLineTypes()
    {
        super("{96A72A20-A6C9-470B-AC3D-A0AE3813068A}");
    }

    public IAcadLineTypes(String s)
    {
        super(s);
    }

    public IAcadLineTypes(int i)
    {
        super(i);
    }

    public IAcadLineTypes(Object obj)
    {
        super(obj);
    }

    /**
     * Only i reaches the superclass, paired with the fixed clsid; j is not forwarded.
     */
    public IAcadLineTypes(int i, int j)
    {
        super("{96A72A20-A6C9-470B-AC3D-A0AE3813068A}", i);
    }

    public IAcadLineTypes(String s, int i, int j)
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
     * Nothing is returned directly. The two arrays are tagged 16396 rather than the 12 used for
     * by-value variants, so results arrive through pType and pValue.
     */
    public void GetXData(String p_String, Object pType[], Object pValue[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(p_String, 8), new Jvariant(pType, 16396), new Jvariant(pValue, 16396)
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
     * The key is sent as a variant (code 12), so any index type the COM side accepts can be
     * passed. The int result is wrapped as an IAcadLineType.
     */
    public IAcadLineType Item(Object pVal)
    {
        Jvariant ptr[] = {
            new Jvariant(pVal, 12)
        };
        return new IAcadLineType(invoke_method(ptr, 0, (short)1).intVal());
    }

    public int get_Count()
    {
        return invoke_method(null, 1, (short)2).intVal();
    }

    /**
     * Uses dispatch id 2 with kind 1, so it is a call and not a property write, even though it
     * takes a single value.
     */
    public IAcadLineType Add(String pVal)
    {
        Jvariant ptr[] = {
            new Jvariant(pVal, 8)
        };
        return new IAcadLineType(invoke_method(ptr, 2, (short)1).intVal());
    }

    /**
     * Both strings go out with code 8, the code the String getters read back, in the order
     * linetype then PatternFile.
     */
    public void Load(String linetype, String PatternFile)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(linetype, 8), new Jvariant(PatternFile, 8)
        }, 3, (short)1);
    }
}
