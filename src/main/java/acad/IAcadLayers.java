/*
 * Exposes a COM layer collection, using the same Dispatch call pattern as IAcadLayer. Item,
 * get_Count and Add use IDs 0, 1 and 2. Item and Add wrap the returned int in a new IAcadLayer, so
 * the collection hands out layer proxies rather than raw values. It also shares the common 1024 to
 * 1035 and 1141 members, and has a DoRelease and static logger matching IAcadLayer's.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadLayers extends Dispatch implements COMconstants
{
    public static final String clsid = "{C347DCBD-D10D-4E35-8509-463A47F6F197}";
    /**
     * Set in the static block below; its only use is in DoRelease.
     */
    private static Logger logger;

    static
    {
        logger = Logger.getLogger(acad.IAcadLayers.class);
    }

    // Constructors

    public IAcadLayers()
    {
        super(clsid);
    }

    public IAcadLayers(String progId)
    {
        super(progId);
    }

    public IAcadLayers(int i)
    {
        super(i);
    }

    public IAcadLayers(Object obj)
    {
        super(obj);
    }

    public IAcadLayers(int i, int j)
    {
        super(clsid, i);
    }

    public IAcadLayers(String progId, int i, int j)
    {
        super(progId, i);
    }

    /**
     * Same flow as IAcadLayer.DoRelease: the try always ends in the catch, which prints and
     * debug-logs the exception, then all waiters on this object are notified and 0 returned.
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
        synchronized(this)
        {
            this.notifyAll();
        }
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
     * The key is sent as a generic Object tagged 12 on ID 0. Each call wraps the int result in a
     * fresh IAcadLayer, so two lookups of the same key give distinct Java objects.
     */
    public IAcadLayer Item(Object obj)
    {
        Jvariant args[] = {
            new Jvariant(obj, 12)
        };
        return new IAcadLayer(invoke_method(args, 0, (short)1).intVal());
    }

    /**
     * Read-only count on ID 1 with kind 2; no setter exists.
     */
    public int get_Count()
    {
        return invoke_method(null, 1, (short)2).intVal();
    }

    /**
     * Sends the name tagged 8 with kind 1 on ID 2 and wraps the int result in a new IAcadLayer,
     * the same way Item does.
     */
    public IAcadLayer Add(String s)
    {
        Jvariant args[] = {
            new Jvariant(s, 8)
        };
        return new IAcadLayer(invoke_method(args, 2, (short)1).intVal());
    }
}
