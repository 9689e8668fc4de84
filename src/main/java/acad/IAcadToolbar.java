/*
 * Wraps a COM toolbar object. Item, AddToolbarButton and AddSeparator each return an
 * IAcadToolbarItem built from the int result of invoke_method. The remaining members read or write
 * properties through one shared dispatch ID per get_/set_ pair, using flag 2 to read, 4 to write
 * and 1 for methods. Position values are sent as type 22, while Dock sends VT_I4.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadToolbar extends Dispatch implements COMconstants
{
	public static final String clsid = "{7EC1C9A4-87EB-48DF-8099-5FD511B646DF}";
	private static Logger logger = Logger.getLogger(IAcadToolbar.class);
	public IAcadToolbar()         { super(clsid);       }
	public IAcadToolbar(String s) { super(s);           }
	public IAcadToolbar(int i)    { super(i);           }
	public IAcadToolbar(Object o) { super(o);           }
	public IAcadToolbar(int i,int j) { super(clsid,i);  }
	public IAcadToolbar(String s,int i,int j) { super(s,i); }

	/**
	 * Looks up an item through dispatch ID 0, the ID COM reserves for an object's default member.
	 * index is wrapped as a VARIANT with no conversion on the Java side.
	 */
	public IAcadToolbarItem Item(Object index)
	{
	  Jvariant jvReturn;
	  Jvariant jvTemp[] = new Jvariant[1];
	  jvTemp[0] = new Jvariant(index, VT_VARIANT);
	  jvReturn = invoke_method(jvTemp, 0, (short) 1);
	  return new IAcadToolbarItem( jvReturn.intVal() );
	}

	public int DoRelease()
	{
		try{
		wait();
		throw new java.lang.Exception();
		} catch (Exception e) { e.printStackTrace();logger.debug(e.getMessage(), e);}
		synchronized (this) { notifyAll(); }
		return 0;
	}

	public int get_Count()
	{   return invoke_method(null, 1610743810, (short) 2).intVal();    }
	public IAcadApplication get_Application()
	{   return new IAcadApplication( invoke_method(null, 1610743811, (short) 2).intVal() );    }
	public Object get_Parent()
	{   return (Object) invoke_method(null, 1610743812, (short) 2).ObjectVal();    }
	public String get_Name()
	{   return invoke_method(null, 1610743813, (short) 2).StringVal();    }
	public void set_Name(String s)
	{	invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743813, (short) 4);	}
	public boolean get_Visible()
	{   return invoke_method(null,  1610743815, (short) 2).booleanVal();    }
	public void set_Visible(boolean flag)
	{	invoke_method_void( new Jvariant[] {new Jvariant(flag,VT_BOOL)}, 1610743815, (short) 4);	}
	public int get_DockStatus()
	{   return invoke_method(null,  1610743817, (short) 2).intVal();    }
	public boolean get_LargeButtons()
	{   return invoke_method(null,  1610743818, (short) 2).booleanVal();    }
	public int get_left()
	{   return invoke_method(null,  1610743819, (short) 2).intVal();    }
	public void set_left(int i)
	{	invoke_method_void( new Jvariant[] {new Jvariant(i,22)},  1610743819, (short) 4);	}
	public int get_top()
	{   return invoke_method(null,  1610743821, (short) 2).intVal();    }
	public void set_top(int i)
	{	invoke_method_void( new Jvariant[] {new Jvariant(i,22)},  1610743821, (short) 4);	}
	public int get_Width()
	{   return invoke_method(null,  1610743823, (short) 2).intVal();    }
	public int get_Height()
	{   return invoke_method(null,  1610743824, (short) 2).intVal();    }
	public int get_FloatingRows()
	{   return invoke_method(null,  1610743825, (short) 2).intVal();    }
	public void set_FloatingRows(int i)
	{	invoke_method_void( new Jvariant[] {new Jvariant(i,22)},  1610743825, (short) 4);	}
	public String get_HelpString()
	{   return invoke_method(null,  1610743827, (short) 2).StringVal();    }
	public void set_HelpString(String s)
	{	invoke_method_void( new Jvariant[] {new Jvariant(s,VT_BSTR)}, 1610743827, (short) 4);	}
	public IAcadToolbarItem AddToolbarButton(Object index,String name,String helpString,String macro,Object flyout)
	{
	  Jvariant jvReturn;
	  Jvariant jvTemp[] = new Jvariant[5];
	  jvTemp[0] = new Jvariant(index, VT_VARIANT);
	  jvTemp[1] = new Jvariant(name, VT_BSTR);
	  jvTemp[2] = new Jvariant(helpString, VT_BSTR);
	  jvTemp[3] = new Jvariant(macro, VT_BSTR);
	  jvTemp[4] = new Jvariant(flyout, VT_VARIANT);
	  jvReturn = invoke_method(jvTemp, 1610743829, (short) 1);
	  return new IAcadToolbarItem( jvReturn.intVal() );
	}
	public IAcadToolbarItem AddToolbarButton(Object index,String name,String helpString,String macro)
	{
	  Jvariant jvReturn;
	  Jvariant jvTemp[] = new Jvariant[5];
	  jvTemp[0] = new Jvariant(index, VT_VARIANT);
	  jvTemp[1] = new Jvariant(name, VT_BSTR);
	  jvTemp[2] = new Jvariant(helpString, VT_BSTR);
	  jvTemp[3] = new Jvariant(macro, VT_BSTR);
	  jvTemp[4] = new Jvariant(10); // no flyout given
	  jvReturn = invoke_method(jvTemp, 1610743829, (short) 1);
	  return new IAcadToolbarItem( jvReturn.intVal() );
	}
	public IAcadToolbarItem AddSeparator(Object index)
	{
	  Jvariant jvReturn;
	  Jvariant jvTemp[] = new Jvariant[1];
	  jvTemp[0] = new Jvariant(index, VT_VARIANT);
	  jvReturn = invoke_method(jvTemp, 1610743830, (short) 1);
	  return new IAcadToolbarItem( jvReturn.intVal() );
	}
	public void Dock(int iSide)
	{
		invoke_method_void(new Jvariant[] {
			new Jvariant(iSide, VT_I4)
		}, 1610743831, (short) 1);
	}
	public void Float(int left,int top,int rows)
	{
	  invoke_method_void(new Jvariant[] { new Jvariant(left, 22),
		    		new Jvariant(top,        22),
			    	new Jvariant(rows, 22)
                         }, 1610743832, (short) 1);
	}
	public void Delete()
	{   invoke_method_void(null, 1610743833, (short) 1);  }
	public String get_TagString()
	{   return invoke_method(null,  1610743834, (short) 2).StringVal();    }
}
