/*
 * Wraps the COM collection of toolbars. Item and Add build IAcadToolbar wrappers from the int that
 * invoke_method yields, and get_Parent wraps its int as IAcadMenuGroup. LargeButtons is a
 * read/write property, with both directions sharing one dispatch ID.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadToolbars extends Dispatch implements COMconstants
{
	public static final String clsid = "{0B3C9958-A3C0-4523-B2A2-F3D285B62EFE}";
	public IAcadToolbars()         { super(clsid);       }
	public IAcadToolbars(String s) { super(s);           }
	public IAcadToolbars(int i)    { super(i);           }
	public IAcadToolbars(Object o) { super(o);           }
	public IAcadToolbars(int i,int j) { super(clsid,i);  }
	public IAcadToolbars(String s,int i,int j) { super(s,i); }

	public IAcadToolbar Item(Object index)
	{
		Jvariant jvReturn;
		Jvariant jvTemp[] = new Jvariant[1];
		// Tag 12 is the numeric value of VT_VARIANT, the same tag IAcadToolbar.Item sends by name.
		jvTemp[0] = new Jvariant(index, 12);
		// Dispatch ID 0 is the default-member ID that COM collections use for item lookup.
		jvReturn = invoke_method(jvTemp, 0, (short) 1);
		return new IAcadToolbar(jvReturn.intVal());
	}
	public int get_Count()
	{   return invoke_method(null, 1610743810, (short) 2).intVal();    }
	public IAcadApplication get_Application()
	{   return new IAcadApplication( invoke_method(null, 1610743811, (short) 2).intVal() );    }
	public IAcadMenuGroup get_Parent()
	{   return new IAcadMenuGroup( invoke_method(null, 1610743812, (short) 2).intVal() );    }	
	public boolean get_LargeButtons()
	{   return invoke_method(null,  1610743813, (short) 2).booleanVal();    }
	public void set_LargeButtons(boolean flag)
	{	invoke_method_void( new Jvariant[] {new Jvariant(flag,VT_BOOL)}, 1610743813, (short) 4);	}
	public IAcadToolbar Add(String name)
	{
		// Sends the name as a BSTR through a method call (flag 1) and wraps the returned int as
		// the new toolbar.
		return new IAcadToolbar( invoke_method( new Jvariant[] { new Jvariant(name,VT_BSTR)}, 1610743815, (short) 1).intVal() );
	}
}
