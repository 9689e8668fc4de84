/*
 * Wraps one COM toolbar item. Each get_/set_ pair shares a dispatch ID, read with flag 2 and
 * written with 4, methods use flag 1, and strings are sent as VT_BSTR. get_Parent and get_Flyout
 * both wrap their int result as IAcadToolbar, which links an item back to toolbars.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadToolbarItem extends Dispatch implements COMconstants
{
	public static final String clsid = "{0A3454BB-4A39-423C-8568-7E76CEBDC727}";
	private static Logger logger = Logger.getLogger(IAcadToolbarItem.class); 
	

	public IAcadToolbarItem()         { super(clsid);       }
	public IAcadToolbarItem(String s) { super(s);           }
	public IAcadToolbarItem(int i)    { super(i);           }
	public IAcadToolbarItem(Object o) { super(o);           }
	public IAcadToolbarItem(int i,int j) { super(clsid,i);  }
	public IAcadToolbarItem(String s,int i,int j) { super(s,i); }

	public IAcadApplication get_Application()
	{   return new IAcadApplication( invoke_method(null, 1610743808, (short) 2).intVal() ); }
	/**
	 * The owning toolbar comes back as an int and is wrapped through the IAcadToolbar int
	 * constructor.
	 */
	public IAcadToolbar get_Parent()
	{   return new IAcadToolbar( invoke_method(null, 1610743809, (short) 2).intVal() );    }
	public int DoRelease()
	{
		try{
		wait();
		throw new java.lang.Exception();
		} catch (Exception e) { e.printStackTrace();logger.debug(e.getMessage(), e);}
		synchronized (this) { notifyAll(); }
		return 0;
	}
	public String get_Name()
	{   return invoke_method(null, 1610743810, (short) 2).StringVal();    }
	public void set_Name(String s)
	{   invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743810, (short) 4);	}
	public String get_TagString()
	{   return invoke_method(null, 1610743812, (short) 2).StringVal();    }
	public void set_TagString(String s)
	{   invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743812, (short) 4);	}
	/**
	 * Type and Index are read-only here; both return the raw int from intVal.
	 */
	public int get_Type()
	{   return invoke_method(null, 1610743814, (short) 2).intVal();    }
	public IAcadToolbar get_Flyout()
	{  	return new IAcadToolbar( invoke_method(null, 1610743815, (short) 2).intVal() );    }
	public String get_Macro()
	{   return invoke_method(null, 1610743816, (short) 2).StringVal();    }
	public void set_Macro(String s)
	{   invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743816, (short) 4);	}
	public int get_Index()
	{   return invoke_method(null, 1610743818, (short) 2).intVal(); }
	public String get_HelpString()
	{   return invoke_method(null, 1610743819, (short) 2).StringVal();    }
	public void set_HelpString(String s)
	{   invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743819, (short) 4);	}
	public void GetBitmaps(String[] smallBitmap,String[] largeBitmap)
	{
		invoke_method_void( new Jvariant[] { new Jvariant( smallBitmap, VT_BSTR|VT_BYREF ),
                  				 new Jvariant( largeBitmap, VT_BSTR|VT_BYREF )
                               }, 1610743821, (short) 1);
	}
	public void SetBitmaps(String smallBitmap,String largeBitmap)
	{  invoke_method_void( new Jvariant[] {new Jvariant(smallBitmap,VT_BSTR), new Jvariant(largeBitmap,VT_BSTR)}, 1610743822, (short) 1); }
	public void AttachToolbarToFlyout(String toolbarName,String flyoutName)
	{  invoke_method_void( new Jvariant[] {new Jvariant(toolbarName,VT_BSTR), new Jvariant(flyoutName,VT_BSTR)}, 1610743823, (short) 1); }
	public void Delete()
	{   invoke_method_void(null, 1610743824, (short) 1);  }
}
