/*
 * Exposes a layer object over COM, using the same Dispatch call pattern as the other proxies.
 * Getters use kind 2 and setters kind 4 on a shared ID. It reuses IDs 1024 to 1035 and 1141 for
 * common members, but its own properties sit at IDs 1 to 11. Color is ID 1 here but 1280 on
 * IAcadLWPolyline, so a member copied between classes needs its ID changed. A static log4j Logger
 * serves only DoRelease.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadLayer extends Dispatch implements COMconstants
{
    public static final String clsid = "{7F210BA8-5AC1-41B1-B3AB-F05C5A261118}";
    /**
     * Assigned once in the static block below and read only in DoRelease.
     */
    private static Logger logger;

    static
    {
        logger = Logger.getLogger(acad.IAcadLayer.class);
    }

    // Constructors

    public IAcadLayer()
    {
        super(clsid);
    }

    public IAcadLayer(String progId)
    {
        super(progId);
    }

    public IAcadLayer(int i)
    {
        super(i);
    }

    public IAcadLayer(Object obj)
    {
        super(obj);
    }

    public IAcadLayer(int i, int j)
    {
        super(clsid, i);
    }

    public IAcadLayer(String progId, int i, int j)
    {
        super(progId, i);
    }

    /**
     * The try block cannot finish normally: if wait() returns, an Exception is thrown right after
     * it, so control always reaches the catch, which prints the stack trace and logs at debug
     * level. It then takes this object's monitor to wake every thread waiting on it, and always
     * returns 0.
     */
    public int DoRelease()
    {
        try
        {
            wait();
            throw new Exception();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logger.debug(e.getMessage(), e);
        }
        synchronized(this) { this.notifyAll(); }
        return 0;
    }

    public String get_Handle()
    {
        return invoke_method(null, 1024, (short)2).StringVal();
    }

    public String get_ObjectName()
    {
        return invoke_method(null, 1025, (short)2).StringVal();
    }

    public void GetXData(String s, Object types[], Object values[])
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(types, 16396),
            new Jvariant(values, 16396)
        }, 1026, (short)1);
    }

    public void SetXData(Object obj, Object obj1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(obj, 12), new Jvariant(obj1, 12)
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

    /**
     * Wraps the returned int in a new IAcadDatabase on each call, as the polyline proxy does.
     */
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
        return new IAcadDictionary(
            invoke_method(null, 1033, (short)1).intVal());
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
     * ID 1 here, unlike 1280 for the same-named member on IAcadLWPolyline.
     */
    public int get_color()
    {
        return invoke_method(null, 1, (short)2).intVal();
    }

    public void set_color(int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 3)
        }, 1, (short)4);
    }

    /**
     * TrueColor is at ID 11, after Lineweight's 10, so the IDs do not follow the order of members
     * in the class.
     */
    public IAcadAcCmColor get_TrueColor()
    {
        return new IAcadAcCmColor(invoke_method(null, 11, (short)2).intVal());
    }

    public void set_TrueColor(IAcadAcCmColor color)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(color, 9)
        }, 11, (short)4);
    }

    /**
     * Freeze, LayerOn, Lock, Plottable and ViewportDefault all send booleans tagged 11 on
     * consecutive IDs 2, 3, 5, 7 and 8.
     */
    public boolean get_Freeze()
    {
        return invoke_method(null, 2, (short)2).booleanVal();
    }

    public void set_Freeze(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 2, (short)4);
    }

    public boolean get_LayerOn()
    {
        return invoke_method(null, 3, (short)2).booleanVal();
    }

    public void set_LayerOn(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 3, (short)4);
    }

    public String get_Linetype()
    {
        return invoke_method(null, 4, (short)2).StringVal();
    }

    public void set_Linetype(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 4, (short)4);
    }

    public boolean get_Lock()
    {
        return invoke_method(null, 5, (short)2).booleanVal();
    }

    public void set_Lock(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 5, (short)4);
    }

    /**
     * The name shares ID 6 for read and write; the layer collection's Add takes a name string
     * tagged the same way.
     */
    public String get_Name()
    {
        return invoke_method(null, 6, (short)2).StringVal();
    }

    public void set_Name(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 6, (short)4);
    }

    public boolean get_Plottable()
    {
        return invoke_method(null, 7, (short)2).booleanVal();
    }

    public void set_Plottable(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 7, (short)4);
    }

    public boolean get_ViewportDefault()
    {
        return invoke_method(null, 8, (short)2).booleanVal();
    }

    public void set_ViewportDefault(boolean flag)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(flag, 11)
        }, 8, (short)4);
    }

    public String get_PlotStyleName()
    {
        return invoke_method(null, 9, (short)2).StringVal();
    }

    public void set_PlotStyleName(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 9, (short)4);
    }

    /**
     * Lineweight is an int tagged 3, at ID 10 here but 1300 on the polyline.
     */
    public int get_Lineweight()
    {
        return invoke_method(null, 10, (short)2).intVal();
    }

    public void set_Lineweight(int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(i, 3)
        }, 10, (short)4);
    }
}
