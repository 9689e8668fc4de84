/*
 * Wraps a COM automation object that holds file and search-path preferences, almost all of them
 * strings. Each setter packs its String into a one-element VT_BSTR Jvariant array and calls
 * invoke_method_void with DISPATCH_PROPERTYPUT. Each getter calls invoke_method with no arguments
 * and DISPATCH_PROPERTYGET, then converts the result with StringVal. ConfigFile and LicenseServer
 * have getters only, and the project file path is reached through two DISPATCH_METHOD calls that
 * take string arguments. No state is kept in Java beyond the Dispatch base, so each call is a
 * separate round trip to the COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesFiles extends Dispatch implements COMconstants{
    /**
     * Default id handed to Dispatch by the constructors that take no id string; the String
     * constructors use the caller's id in its place.
     */
    public static final String clsid = "{2443685E-ED1D-4753-AA91-963CB86AE095}";

    /**
     * Starts from this class's clsid. The other constructors wrap an id, an int or an existing
     * object supplied by the caller, each going to the Dispatch constructor of the same shape.
     */
    public IAcadPreferencesFiles()
    {
        super(clsid);
    }

    public IAcadPreferencesFiles(String as_id)
    {
        super(as_id);
    }

    public IAcadPreferencesFiles(int ai_app)
    {
        super(ai_app);
    }

    public IAcadPreferencesFiles(Object ao_obj)
    {
        super(ao_obj);
    }

    public IAcadPreferencesFiles(int ai_val, int ai_con)
    {
        super(clsid, ai_val);
    }

    public IAcadPreferencesFiles(String as_id, int ai_val, int ai_con)
    {
        super(as_id, ai_val);
    }

    /**
     * Does a property get for the application as an int and wraps it with IAcadApplication's int
     * constructor, building a fresh wrapper on each call.
     */
    public IAcadApplication get_Application(){
      return new IAcadApplication(this.invoke_method(null, 1610743808, DISPATCH_PROPERTYGET).intVal());
    }

    /**
     * Uses dispatch id 0, the id COM reserves for an object's default member, while the numbered
     * sequence in this file starts at 1610743811 with DriversPath. Both the put and the get for
     * SupportPath use id 0.
     */
    public void set_SupportPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 0, DISPATCH_PROPERTYPUT);
    }

    /**
     * The result comes back through StringVal. Getters here pass a null argument array because
     * property reads take no parameters.
     */
    public String get_SupportPath (){
      return (this.invoke_method(null, 0, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_DriversPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743811, DISPATCH_PROPERTYPUT);
    }

    public String get_DriversPath (){
      return (this.invoke_method(null, 1610743811, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_MenuFile (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743813, DISPATCH_PROPERTYPUT);
    }

    public String get_MenuFile (){
      return (this.invoke_method(null, 1610743813, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_HelpFilePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743815, DISPATCH_PROPERTYPUT);
    }

    public String get_HelpFilePath (){
      return (this.invoke_method(null, 1610743815, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Despite the URL in its name, the value is a plain BSTR string, handled like the path
     * settings around it.
     */
    public void set_DefaultInternetURL (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743817, DISPATCH_PROPERTYPUT);
    }

    public String get_DefaultInternetURL (){
      return (this.invoke_method(null, 1610743817, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Read-only, with no setter. Its id 1610743819 is followed directly by LicenseServer's
     * 1610743820, whereas read-write properties advance by two.
     */
    public String get_ConfigFile (){
      return (this.invoke_method(null, 1610743819, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Also read-only; the read-write sequence resumes at 1610743821 with TextEditor.
     */
    public String get_LicenseServer (){
      return (this.invoke_method(null, 1610743820, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Strings pass through unchanged as VT_BSTR. Nothing here checks that a path exists or is well
     * formed, so validation is left to the COM object.
     */
    public void set_TextEditor (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743821, DISPATCH_PROPERTYPUT);
    }

    public String get_TextEditor (){
      return (this.invoke_method(null, 1610743821, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_MainDictionary (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743823, DISPATCH_PROPERTYPUT);
    }

    public String get_MainDictionary (){
      return (this.invoke_method(null, 1610743823, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_CustomDictionary (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743825, DISPATCH_PROPERTYPUT);
    }

    public String get_CustomDictionary (){
      return (this.invoke_method(null, 1610743825, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_AltFontFile (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743827, DISPATCH_PROPERTYPUT);
    }

    public String get_AltFontFile (){
      return (this.invoke_method(null, 1610743827, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_FontFileMap (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743829, DISPATCH_PROPERTYPUT);
    }

    public String get_FontFileMap (){
      return (this.invoke_method(null, 1610743829, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PrintFile (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743831, DISPATCH_PROPERTYPUT);
    }

    public String get_PrintFile (){
      return (this.invoke_method(null, 1610743831, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PrintSpoolExecutable (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743833, DISPATCH_PROPERTYPUT);
    }

    public String get_PrintSpoolExecutable (){
      return (this.invoke_method(null, 1610743833, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PostScriptPrologFile (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743835, DISPATCH_PROPERTYPUT);
    }

    public String get_PostScriptPrologFile (){
      return (this.invoke_method(null, 1610743835, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PrintSpoolerPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743837, DISPATCH_PROPERTYPUT);
    }

    public String get_PrintSpoolerPath (){
      return (this.invoke_method(null, 1610743837, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Path setters such as this one write a single string. Whether that string may hold several
     * folders is decided by the COM object, not by this wrapper.
     */
    public void set_AutoSavePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743839, DISPATCH_PROPERTYPUT);
    }

    public String get_AutoSavePath (){
      return (this.invoke_method(null, 1610743839, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_TemplateDwgPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743841, DISPATCH_PROPERTYPUT);
    }

    public String get_TemplateDwgPath (){
      return (this.invoke_method(null, 1610743841, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_LogFilePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743843, DISPATCH_PROPERTYPUT);
    }

    public String get_LogFilePath (){
      return (this.invoke_method(null, 1610743843, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_TempFilePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743845, DISPATCH_PROPERTYPUT);
    }

    public String get_TempFilePath (){
      return (this.invoke_method(null, 1610743845, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_TempXrefPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743847, DISPATCH_PROPERTYPUT);
    }

    public String get_TempXrefPath (){
      return (this.invoke_method(null, 1610743847, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_TextureMapPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743849, DISPATCH_PROPERTYPUT);
    }

    public String get_TextureMapPath (){
      return (this.invoke_method(null, 1610743849, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_AltTabletMenuFile (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743851, DISPATCH_PROPERTYPUT);
    }

    public String get_AltTabletMenuFile (){
      return (this.invoke_method(null, 1610743851, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Invoked as a method (DISPATCH_METHOD) rather than a property put, with both strings packed
     * into the array in parameter order, arg1 first and arg2 second. Swapping them would send each
     * value to the other COM parameter.
     */
    public void SetProjectFilePath (String arg1, String arg2){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR), new Jvariant(arg2, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743853, DISPATCH_METHOD);
    }

    /**
     * Companion read, also a method call, on its own id 1610743854, one above the setter. It sends
     * arg1 as its single argument and returns the reply converted by StringVal.
     */
    public String GetProjectFilePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      return (this.invoke_method(jvar, 1610743854, DISPATCH_METHOD)).StringVal();
    }

    /**
     * After the two methods, the property pairs resume their two-step id spacing at 1610743855.
     */
    public void set_PrinterConfigPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743855, DISPATCH_PROPERTYPUT);
    }

    public String get_PrinterConfigPath (){
      return (this.invoke_method(null, 1610743855, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PrinterDescPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743857, DISPATCH_PROPERTYPUT);
    }

    public String get_PrinterDescPath (){
      return (this.invoke_method(null, 1610743857, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_PrinterStyleSheetPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743859, DISPATCH_PROPERTYPUT);
    }

    public String get_PrinterStyleSheetPath (){
      return (this.invoke_method(null, 1610743859, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_WorkspacePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743861, DISPATCH_PROPERTYPUT);
    }

    public String get_WorkspacePath (){
      return (this.invoke_method(null, 1610743861, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_ObjectARXPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743863, DISPATCH_PROPERTYPUT);
    }

    public String get_ObjectARXPath (){
      return (this.invoke_method(null, 1610743863, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_ColorBookPath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743865, DISPATCH_PROPERTYPUT);
    }

    public String get_ColorBookPath (){
      return (this.invoke_method(null, 1610743865, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Last property pair. Its getter and setter share id 1610743867 and differ only in the get or
     * put flag, as for every property pair in this file.
     */
    public void set_ToolPalettePath (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743867, DISPATCH_PROPERTYPUT);
    }

    public String get_ToolPalettePath (){
      return (this.invoke_method(null, 1610743867, DISPATCH_PROPERTYGET)).StringVal();
    }

}
