/*
 * Wraps one color object through the Dispatch base: each method wraps its arguments in Jvariants,
 * calls invoke_method or invoke_method_void with a member id and flag, and unwraps the reply.
 * IAcad3DPolyline and IAcad3DSolid return and accept instances of this class through get_TrueColor
 * and set_TrueColor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadAcCmColor extends Dispatch
    implements COMconstants
{

    /**
     * Passes the base class the same brace-wrapped id as clsid.
     */
    public IAcadAcCmColor()
    {
        super((new StringBuilder("{")).append("74ADF264-6DD9-4202-B6DD-F632EE145E10").append("}").toString());
    }

    public IAcadAcCmColor(String s)
    {
        super(s);
    }

    /**
     * get_TrueColor in the entity classes uses this constructor to wrap the int it gets back.
     */
    public IAcadAcCmColor(int i)
    {
        super(i);
    }

    public IAcadAcCmColor(Object obj)
    {
        super(obj);
    }

    public IAcadAcCmColor(int i, int j)
    {
        super((new StringBuilder("{")).append("74ADF264-6DD9-4202-B6DD-F632EE145E10").append("}").toString(), i);
    }

    public IAcadAcCmColor(String s, int i, int j)
    {
        super(s, i);
    }

    public void set_EntityColor(int i)
    {
        // Shares id 1 with get_EntityColor: it is set with flag 4 and read with flag 2.
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        invoke_method_void(args, 1, (short)4);
    }

    public int get_EntityColor()
    {
        return invoke_method(null, 1, (short)2).intVal();
    }

    public String get_ColorName()
    {
        return invoke_method(null, 2, (short)2).StringVal();
    }

    public String get_BookName()
    {
        return invoke_method(null, 3, (short)2).StringVal();
    }

    public void SetNames(String s, String s1)
    {
        Jvariant args[] = {
            new Jvariant(s, 8), new Jvariant(s1, 8)
        };
        invoke_method_void(args, 4, (short)1);
    }

    public void Delete()
    {
        invoke_method_void(null, 5, (short)1);
    }

    public int get_Red()
    {
        return invoke_method(null, 6, (short)2).intVal();
    }

    public int get_Blue()
    {
        return invoke_method(null, 7, (short)2).intVal();
    }

    public int get_Green()
    {
        return invoke_method(null, 8, (short)2).intVal();
    }

    public void SetRGB(int i, int j, int k)
    {
        // Sends three ints, each with code 3, in the order given.
        Jvariant args[] = {
            new Jvariant(i, 3), new Jvariant(j, 3), new Jvariant(k, 3)
        };
        invoke_method_void(args, 9, (short)1);
    }

    public void set_ColorMethod(int i)
    {
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        // Ids jump from 9 to 16 here; ColorMethod uses 16 and ColorIndex uses 17, each shared by
        // its getter and setter.
        invoke_method_void(args, 16, (short)4);
    }

    public int get_ColorMethod()
    {
        return invoke_method(null, 16, (short)2).intVal();
    }

    public int get_ColorIndex()
    {
        return invoke_method(null, 17, (short)2).intVal();
    }

    public void set_ColorIndex(int i)
    {
        Jvariant args[] = {
            new Jvariant(i, 3)
        };
        invoke_method_void(args, 17, (short)4);
    }

    public void SetColorBookColor(String s, String s1)
    {
        // Sends two strings, each with code 8, in the order passed.
        Jvariant args[] = {
            new Jvariant(s, 8), new Jvariant(s1, 8)
        };
        invoke_method_void(args, 18, (short)1);
    }

    public static final String clsid = "{74ADF264-6DD9-4202-B6DD-F632EE145E10}";
}
