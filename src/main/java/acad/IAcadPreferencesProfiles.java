/*
 * Manages named preference profiles over COM by turning each Java call into one invoke_method or
 * invoke_method_void on the inherited Dispatch, with a fixed dispatch id, a call-kind flag and an
 * array of typed Jvariant arguments. The active profile is read and written under one shared id,
 * told apart by flag 2 for the read and 4 for the write, while the other profile operations use
 * flag 1. Strings go out with variant tag 8 and booleans with tag 11.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesProfiles
  extends Dispatch
  implements COMconstants
{
  public static final String clsid = "{30C8F7E7-97B8-4872-A525-6EA44119A20A}";
  
  public IAcadPreferencesProfiles()
  {
    // Binds through the class's own clsid; the (int, int) form below does the same and passes only
    // i on.
    super("{30C8F7E7-97B8-4872-A525-6EA44119A20A}");
  }
  
  public IAcadPreferencesProfiles(String s)
  {
    super(s);
  }
  
  public IAcadPreferencesProfiles(int i)
  {
    super(i);
  }
  
  public IAcadPreferencesProfiles(Object object)
  {
    super(object);
  }
  
  public IAcadPreferencesProfiles(int i, int j)
  {
    super("{30C8F7E7-97B8-4872-A525-6EA44119A20A}", i);
  }
  
  public IAcadPreferencesProfiles(String s, int i, int j)
  {
    super(s, i);
  }
  
  public IAcadApplication get_Application()
  {
    // Wraps the int that the read returns in a new IAcadApplication, so every call yields a
    // distinct Java object.
    return new IAcadApplication(invoke_method(null, 1610743808, (short)2).intVal());
  }
  
  public void set_ActiveProfile(String profileName)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(profileName, 8) }, 1610743809, (short)4);
  }
  
  public String get_ActiveProfile()
  {
    return invoke_method(null, 1610743809, (short)2).StringVal();
  }
  
  public void ImportProfile(String ProfileName, String Filename, boolean DisplayPrompts)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(ProfileName, 8), new Jvariant(Filename, 8), new Jvariant(DisplayPrompts, 11) }, 1610743811, (short)1);
  }
  
  public void ExportProfile(String ProfileName, String Filename)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(ProfileName, 8), new Jvariant(Filename, 8) }, 1610743812, (short)1);
  }
  
  public void DeleteProfile(String ProfileName)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(ProfileName, 8) }, 1610743813, (short)1);
  }
  
  public void ResetProfile(String ProfileName)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(ProfileName, 8) }, 1610743814, (short)1);
  }
  
  public void RenameProfile(String OldName, String NewName)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(OldName, 8), new Jvariant(NewName, 8) }, 1610743815, (short)1);
  }
  
  public void CopyProfile(String SourceName, String NewName)
  {
    invoke_method_void(new Jvariant[] { new Jvariant(SourceName, 8), new Jvariant(NewName, 8) }, 1610743816, (short)1);
  }
  
  public void GetAllProfileNames(Object[] tabNames)
  {
    // Nothing is returned to Java, so names can come back only through tabNames, which is sent
    // under tag 16396 rather than as a plain value.
    invoke_method_void(new Jvariant[] { new Jvariant(tabNames, 16396) }, 1610743817, (short)1);
  }
}
