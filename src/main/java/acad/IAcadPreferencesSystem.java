package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesSystem
  extends Dispatch
  implements COMconstants
{
  public static final String clsid = "{7D8FDC74-BE13-4AA0-9B96-33F132E1D0AF}";
  
  public IAcadPreferencesSystem()
  {
    // Binds through the class's own clsid.
    super("{7D8FDC74-BE13-4AA0-9B96-33F132E1D0AF}");
  }
  
  public IAcadPreferencesSystem(String s)
  {
    super(s);
  }
  
  public IAcadPreferencesSystem(int i)
  {
    super(i);
  }
  
  public IAcadPreferencesSystem(Object object)
  {
    super(object);
  }
  
  public IAcadPreferencesSystem(int i, int j)
  {
    // Passes the clsid with i to the base constructor, as the no-argument form does with the clsid
    // alone.
    super("{7D8FDC74-BE13-4AA0-9B96-33F132E1D0AF}", i);
  }
  
  public IAcadPreferencesSystem(String s, int i, int j)
  {
    super(s, i);
  }
  
  public IAcadApplication get_Application()
  {
    // Builds a new IAcadApplication around the returned int each time it is called.
    return new IAcadApplication(invoke_method(null, 1610743808, (short)2).intVal());
  }
  
  public void set_SingleDocumentMode(boolean SingleDocumentMode)
  {
    // Dispatch goes by number alone, so renaming a Java method changes nothing on the COM side,
    // while editing an id sends the call to a different member.
    invoke_method_void(new Jvariant[] { new Jvariant(SingleDocumentMode, 11) }, 1610743809, (short)4);
  }
  
  public boolean get_SingleDocumentMode()
  {
    return invoke_method(null, 1610743809, (short)2).booleanVal();
  }
  
  public void set_DisplayOLEScale(boolean DisplayScale)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayScale, 11) }, 1610743811, (short)4);
  }
  
  public boolean get_DisplayOLEScale()
  {
    return invoke_method(null, 1610743811, (short)2).booleanVal();
  }
  
  public void set_StoreSQLIndex(boolean StoreSQLIndex)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(StoreSQLIndex, 11) }, 1610743813, (short)4);
  }
  
  public boolean get_StoreSQLIndex()
  {
    return invoke_method(null, 1610743813, (short)2).booleanVal();
  }
  
  public void set_TablesReadOnly(boolean TablesReadOnly)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(TablesReadOnly, 11) }, 1610743815, (short)4);
  }
  
  public boolean get_TablesReadOnly()
  {
    return invoke_method(null, 1610743815, (short)2).booleanVal();
  }
  
  public void set_EnableStartupDialog(boolean DisplayStartupDialog)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayStartupDialog, 11) }, 1610743817, (short)4);
  }
  
  public boolean get_EnableStartupDialog()
  {
    return invoke_method(null, 1610743817, (short)2).booleanVal();
  }
  
  public void set_BeepOnError(boolean BeepOnError)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(BeepOnError, 11) }, 1610743819, (short)4);
  }
  
  public boolean get_BeepOnError()
  {
    return invoke_method(null, 1610743819, (short)2).booleanVal();
  }
  
  public void set_ShowWarningMessages(boolean DisplayWarnings)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayWarnings, 11) }, 1610743821, (short)4);
  }
  
  public boolean get_ShowWarningMessages()
  {
    return invoke_method(null, 1610743821, (short)2).booleanVal();
  }
  
  public void set_LoadAcadLspInAllDocuments(boolean LoadLsp)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(LoadLsp, 11) }, 1610743823, (short)4);
  }
  
  public boolean get_LoadAcadLspInAllDocuments()
  {
    // Uses the same id as the setter above; the flag alone decides whether the value is read or
    // written.
    return invoke_method(null, 1610743823, (short)2).booleanVal();
  }
}
