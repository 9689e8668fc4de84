package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesSelection
  extends Dispatch
  implements COMconstants
{
  public static final String clsid = "{B2601EDE-269F-479C-B712-227A71E80065}";
  
  public IAcadPreferencesSelection()
  {
    // Binds through the class's own clsid, the same string held in the clsid field.
    super("{B2601EDE-269F-479C-B712-227A71E80065}");
  }
  
  public IAcadPreferencesSelection(String s)
  {
    super(s);
  }
  
  public IAcadPreferencesSelection(int i)
  {
    super(i);
  }
  
  public IAcadPreferencesSelection(Object object)
  {
    super(object);
  }
  
  public IAcadPreferencesSelection(int i, int j)
  {
    // Supplies the clsid itself and hands only i to the base constructor.
    super("{B2601EDE-269F-479C-B712-227A71E80065}", i);
  }
  
  public IAcadPreferencesSelection(String s, int i, int j)
  {
    super(s, i);
  }
  
  public IAcadApplication get_Application()
  {
    // Each call wraps the returned int in a new IAcadApplication, so two calls give two separate
    // Java objects.
    return new IAcadApplication(invoke_method(null, 1610743808, (short)2).intVal());
  }
  
  public void set_PickFirst(boolean PickFirst)
  {
    // Setter ids climb by 2 per property from 1610743809, and each getter reuses its setter's id;
    // changing only one of a pair would split the read and the write across different COM members.
    invoke_method_void(new Jvariant[] { new Jvariant(PickFirst, 11) }, 1610743809, (short)4);
  }
  
  public boolean get_PickFirst()
  {
    return invoke_method(null, 1610743809, (short)2).booleanVal();
  }
  
  public void set_PickAdd(boolean PickAdd)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(PickAdd, 11) }, 1610743811, (short)4);
  }
  
  public boolean get_PickAdd()
  {
    return invoke_method(null, 1610743811, (short)2).booleanVal();
  }
  
  public void set_PickDrag(boolean PickDrag)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(PickDrag, 11) }, 1610743813, (short)4);
  }
  
  public boolean get_PickDrag()
  {
    return invoke_method(null, 1610743813, (short)2).booleanVal();
  }
  
  public void set_PickAuto(boolean PickAuto)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(PickAuto, 11) }, 1610743815, (short)4);
  }
  
  public boolean get_PickAuto()
  {
    return invoke_method(null, 1610743815, (short)2).booleanVal();
  }
  
  public void set_PickBoxSize(int PickBoxSize)
  {
    // No range check is made here, so any int, including zero or a negative, is passed on as
    // given.
    invoke_method_void(new Jvariant[] { new Jvariant(PickBoxSize, 3) }, 1610743817, (short)4);
  }
  
  public int get_PickBoxSize()
  {
    return invoke_method(null, 1610743817, (short)2).intVal();
  }
  
  public void set_DisplayGrips(boolean DisplayGrips)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayGrips, 11) }, 1610743819, (short)4);
  }
  
  public boolean get_DisplayGrips()
  {
    return invoke_method(null, 1610743819, (short)2).booleanVal();
  }
  
  public void set_DisplayGripsWithinBlocks(boolean DisplayNestedGrips)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(DisplayNestedGrips, 11) }, 1610743821, (short)4);
  }
  
  public boolean get_DisplayGripsWithinBlocks()
  {
    return invoke_method(null, 1610743821, (short)2).booleanVal();
  }
  
  public void set_GripColorSelected(int GripColor)
  {
    // The colour goes out as a raw int with no translation, and the getter below returns it the
    // same way.
    invoke_method_void(new Jvariant[] { new Jvariant(GripColor, 3) }, 1610743823, (short)4);
  }
  
  public int get_GripColorSelected()
  {
    return invoke_method(null, 1610743823, (short)2).intVal();
  }
  
  public void set_GripColorUnselected(int GripColor)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(GripColor, 3) }, 1610743825, (short)4);
  }
  
  public int get_GripColorUnselected()
  {
    return invoke_method(null, 1610743825, (short)2).intVal();
  }
  
  public void set_GripSize(int GripSize)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(GripSize, 3) }, 1610743827, (short)4);
  }
  
  public int get_GripSize()
  {
    return invoke_method(null, 1610743827, (short)2).intVal();
  }
  
  public void set_PickGroup(boolean PickGroup)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(PickGroup, 11) }, 1610743829, (short)4);
  }
  
  public boolean get_PickGroup()
  {
    // The final pair follows the same step of 2, at 1610743829.
    return invoke_method(null, 1610743829, (short)2).booleanVal();
  }
}
