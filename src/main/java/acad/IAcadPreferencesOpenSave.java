/*
 * Wraps a COM automation object that holds open and save preferences, mixing boolean, integer and
 * string properties. Every accessor sends a Jvariant array, or null for reads, to the inherited
 * invoke_method or invoke_method_void with a fixed dispatch id and a property-get or property-put
 * flag. The reply is converted with booleanVal, intVal or StringVal. A property's getter and
 * setter share one id, and only Application and MRUNumber have a getter alone. Nothing is cached
 * in Java, so every read reflects the value the COM object currently holds.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Defines the preferences object for Open and Save.
 */
public class IAcadPreferencesOpenSave extends Dispatch implements COMconstants{
    /**
     * Default id passed to Dispatch by the no-argument and (int, int) constructors.
     */
    public static final String clsid = "{055919A3-CF18-4B03-882F-7ADA3AC6FCAE}";

    public IAcadPreferencesOpenSave()
    {
        super(clsid);
    }

    public IAcadPreferencesOpenSave(String as_id)
    {
        super(as_id);
    }

    public IAcadPreferencesOpenSave(int ai_app)
    {
        super(ai_app);
    }

    public IAcadPreferencesOpenSave(Object ao_obj)
    {
        super(ao_obj);
    }

    public IAcadPreferencesOpenSave(int ai_val, int ai_con)
    {
        super(clsid, ai_val);
    }

    public IAcadPreferencesOpenSave(String as_id, int ai_val, int ai_con)
    {
        super(as_id, ai_val);
    }

    /**
     * Wraps the returned int in a new IAcadApplication on each call.
     */
    public IAcadApplication get_Application(){
      return new IAcadApplication(this.invoke_method(null, 1610743808, DISPATCH_PROPERTYGET).intVal());
    }

    /**
     * Booleans travel as VT_BOOL and come back through booleanVal.
     */
    public void set_SavePreviewThumbnail (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743809, DISPATCH_PROPERTYPUT);
    }

    public boolean get_SavePreviewThumbnail (){
      return (this.invoke_method(null, 1610743809, DISPATCH_PROPERTYGET)).booleanVal();
    }

    /**
     * Unlike the other int setters in this class, which send VT_I4, this one and AutoSaveInterval
     * send type 22. The getter still reads the reply with intVal, the same as for the VT_I4
     * properties.
     */
    public void set_IncrementalSavePercent (int arg1){
      // variant type 22 (VT_INT)
      Jvariant[]jvar = {new Jvariant(arg1, 22)};
      this.invoke_method_void(jvar, 1610743811, DISPATCH_PROPERTYPUT);
    }

    public int get_IncrementalSavePercent (){
      return (this.invoke_method(null, 1610743811, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_AutoSaveInterval (int arg1){
      // variant type 22 (VT_INT)
      Jvariant[]jvar = {new Jvariant(arg1, 22)};
      this.invoke_method_void(jvar, 1610743813, DISPATCH_PROPERTYPUT);
    }

    public int get_AutoSaveInterval (){
      return (this.invoke_method(null, 1610743813, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_CreateBackup (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743815, DISPATCH_PROPERTYPUT);
    }

    public boolean get_CreateBackup (){
      return (this.invoke_method(null, 1610743815, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_FullCRCValidation (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743817, DISPATCH_PROPERTYPUT);
    }

    public boolean get_FullCRCValidation (){
      return (this.invoke_method(null, 1610743817, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_LogFileOn (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743819, DISPATCH_PROPERTYPUT);
    }

    public boolean get_LogFileOn (){
      return (this.invoke_method(null, 1610743819, DISPATCH_PROPERTYGET)).booleanVal();
    }

    /**
     * The extension is sent as a VT_BSTR string with no formatting, so any rule about a leading
     * dot or length is for the COM object to enforce.
     */
    public void set_TempFileExtension (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743821, DISPATCH_PROPERTYPUT);
    }

    public String get_TempFileExtension (){
      return (this.invoke_method(null, 1610743821, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Integer options from here to SaveAsType go out as VT_I4. Their allowed codes are defined by
     * the COM side, since the Java signature accepts any int.
     */
    public void set_XrefDemandLoad (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743823, DISPATCH_PROPERTYPUT);
    }

    public int get_XrefDemandLoad (){
      return (this.invoke_method(null, 1610743823, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_DemandLoadARXApp (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743825, DISPATCH_PROPERTYPUT);
    }

    public int get_DemandLoadARXApp (){
      return (this.invoke_method(null, 1610743825, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_ProxyImage (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743827, DISPATCH_PROPERTYPUT);
    }

    public int get_ProxyImage (){
      return (this.invoke_method(null, 1610743827, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_ShowProxyDialogBox (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743829, DISPATCH_PROPERTYPUT);
    }

    public boolean get_ShowProxyDialogBox (){
      return (this.invoke_method(null, 1610743829, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_AutoAudit (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743831, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoAudit (){
      return (this.invoke_method(null, 1610743831, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_SaveAsType (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743833, DISPATCH_PROPERTYPUT);
    }

    public int get_SaveAsType (){
      return (this.invoke_method(null, 1610743833, DISPATCH_PROPERTYGET)).intVal();
    }

    /**
     * Read-only count with no setter; its id 1610743835 continues the two-step spacing from
     * SaveAsType's 1610743833.
     */
    public int get_MRUNumber (){
      return (this.invoke_method(null, 1610743835, DISPATCH_PROPERTYGET)).intVal();
    }

}
