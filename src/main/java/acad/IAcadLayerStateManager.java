/*
 * Exposes a COM manager for layer states that are named by strings. Its dispatch IDs start at
 * 0x60020000 rather than the small numbers of the other proxies. The mask is an indexed property:
 * set_Mask and get_Mask share 0x60020001 and take the state name first. SetDatabase is its only
 * member that takes a proxy object; the rest pass strings and ints.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadLayerStateManager extends Dispatch implements COMconstants
{

    public static final String clsid = "{92999267-E45C-43BA-BAB0-7C408BAFADC2}";

    // Constructors

    public IAcadLayerStateManager()
    {
        super(clsid);
    }

    public IAcadLayerStateManager(String progId)
    {
        super(progId);
    }

    public IAcadLayerStateManager(int i)
    {
        super(i);
    }

    public IAcadLayerStateManager(Object obj)
    {
        super(obj);
    }

    public IAcadLayerStateManager(int i, int j)
    {
        super(clsid, i);
    }

    public IAcadLayerStateManager(String progId, int i, int j)
    {
        super(progId, i);
    }

    /**
     * The database proxy is tagged 9, as TrueColor is elsewhere, with call kind 1.
     */
    public void SetDatabase(IAcadDatabase database)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(database, 9)
        }, 0x60020000, (short)1);
    }

    public void set_Mask(String s, int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(i, 3)
        }, 0x60020001, (short)4);
    }

    /**
     * A property read that still sends an argument, the state name tagged 8, before the int comes
     * back.
     */
    public int get_Mask(String s)
    {
        return invoke_method(new Jvariant[] {
            new Jvariant(s, 8)
        }, 0x60020001, (short)2).intVal();
    }

    /**
     * Name then int, tagged 8 and 3, with kind 1; the int uses the same tag as the mask property.
     */
    public void Save(String s, int i)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(i, 3)
        }, 0x60020003, (short)1);
    }

    public void Restore(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 0x60020004, (short)1);
    }

    public void Delete(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 0x60020005, (short)1);
    }

    /**
     * Both strings are tagged 8 and are told apart only by position, so swapping them swaps their
     * roles on the server.
     */
    public void Rename(String s, String s1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(s1, 8)
        }, 0x60020006, (short)1);
    }

    public void Import(String s)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8)
        }, 0x60020007, (short)1);
    }

    public void Export(String s, String s1)
    {
        invoke_method_void(new Jvariant[] {
            new Jvariant(s, 8), new Jvariant(s1, 8)
        }, 0x60020008, (short)1);
    }
}
