package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesUser
  extends Dispatch
  implements COMconstants
{
  public static final String clsid = "{07E8CF44-9E40-47EA-970B-89444BEE2866}";
  
  public IAcadPreferencesUser()
  {
    // Binds through the class's own clsid.
    super("{07E8CF44-9E40-47EA-970B-89444BEE2866}");
  }
  
  public IAcadPreferencesUser(String s)
  {
    super(s);
  }
  
  public IAcadPreferencesUser(int i)
  {
    super(i);
  }
  
  public IAcadPreferencesUser(Object object)
  {
    super(object);
  }
  
  public IAcadPreferencesUser(int i, int j)
  {
    // Supplies the clsid itself and hands only i to the base constructor.
    super("{07E8CF44-9E40-47EA-970B-89444BEE2866}", i);
  }
  
  public IAcadPreferencesUser(String s, int i, int j)
  {
    super(s, i);
  }
  
  public IAcadApplication get_Application()
  {
    // Creates a new IAcadApplication wrapper around the returned int on every call.
    return new IAcadApplication(invoke_method(null, 1610743808, (short)2).intVal());
  }
  
  public void set_KeyboardAccelerator(int KeyboardType)
  {
    // The keyboard setting goes out as a raw int with tag 3, and no mapping or range check is made
    // before the call.
    invoke_method_void(new Jvariant[] { new Jvariant(KeyboardType, 3) }, 1610743809, (short)4);
  }
  
  public int get_KeyboardAccelerator()
  {
    return invoke_method(null, 1610743809, (short)2).intVal();
  }
  
  public void set_KeyboardPriority(int KeyboardType)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(KeyboardType, 3) }, 1610743811, (short)4);
  }
  
  public int get_KeyboardPriority()
  {
    return invoke_method(null, 1610743811, (short)2).intVal();
  }
  
  public void set_HyperlinkDisplayCursor(boolean HyperLinkCursor)
  {
    // Hyperlink flags travel as booleans with tag 11, and the getter below returns them through
    // booleanVal.
    invoke_method_void(new Jvariant[] { new Jvariant(HyperLinkCursor, 11) }, 1610743813, (short)4);
  }
  
  public boolean get_HyperlinkDisplayCursor()
  {
    return invoke_method(null, 1610743813, (short)2).booleanVal();
  }
  
  public void set_HyperlinkDisplayTooltip(boolean HyperLinkTooltip)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(HyperLinkTooltip, 11) }, 1610743815, (short)4);
  }
  
  public boolean get_HyperlinkDisplayTooltip()
  {
    return invoke_method(null, 1610743815, (short)2).booleanVal();
  }
  
  public void set_ADCInsertUnitsDefaultSource(int ADCInsertDefaultSource)
  {
    // The source and target defaults are separate properties, at 1610743817 and 1610743819, so
    // setting one leaves the other untouched.
    invoke_method_void(new Jvariant[] { new Jvariant(ADCInsertDefaultSource, 3) }, 1610743817, (short)4);
  }
  
  public int get_ADCInsertUnitsDefaultSource()
  {
    return invoke_method(null, 1610743817, (short)2).intVal();
  }
  
  public void set_ADCInsertUnitsDefaultTarget(int ADCInsertDefaultTarget)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(ADCInsertDefaultTarget, 3) }, 1610743819, (short)4);
  }
  
  public int get_ADCInsertUnitsDefaultTarget()
  {
    return invoke_method(null, 1610743819, (short)2).intVal();
  }
  
  public void set_ShortCutMenuDisplay(boolean DisplayShortCutMenu)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayShortCutMenu, 11) }, 1610743821, (short)4);
  }
  
  public boolean get_ShortCutMenuDisplay()
  {
    return invoke_method(null, 1610743821, (short)2).booleanVal();
  }
  
  public void set_SCMDefaultMode(int DefaultMode)
  {
    // The three shortcut-menu mode ints (default, edit and command) sit at 1610743823, 1610743825
    // and 1610743827, and each is sent as a plain int.
    invoke_method_void(new Jvariant[] { new Jvariant(DefaultMode, 3) }, 1610743823, (short)4);
  }
  
  public int get_SCMDefaultMode()
  {
    return invoke_method(null, 1610743823, (short)2).intVal();
  }
  
  public void set_SCMEditMode(int EditMode)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(EditMode, 3) }, 1610743825, (short)4);
  }
  
  public int get_SCMEditMode()
  {
    return invoke_method(null, 1610743825, (short)2).intVal();
  }
  
  public void set_SCMCommandMode(int CommandMode)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(CommandMode, 3) }, 1610743827, (short)4);
  }
  
  public int get_SCMCommandMode()
  {
    return invoke_method(null, 1610743827, (short)2).intVal();
  }
  
  public void set_SCMTimeMode(boolean TimeMode)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(TimeMode, 11) }, 1610743829, (short)4);
  }
  
  public boolean get_SCMTimeMode()
  {
    return invoke_method(null, 1610743829, (short)2).booleanVal();
  }
  
  public void set_SCMTimeValue(int TimeValue)
  {
    // The value is tagged 22 instead of the 3 used by the other int setters, so it is marshalled
    // under a different variant type; keep the tag as it is when editing.
    invoke_method_void(new Jvariant[] { new Jvariant(TimeValue, 22) }, 1610743831, (short)4);
  }
  
  public int get_SCMTimeValue()
  {
    // Reads the value back through intVal, the same as the tag-3 properties.
    return invoke_method(null, 1610743831, (short)2).intVal();
  }
}
