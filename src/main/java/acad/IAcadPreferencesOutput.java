/*
 * Wraps a COM automation object that holds output and plotting preferences. Setters pack their
 * single argument into a Jvariant typed VT_BSTR, VT_I4 or VT_BOOL to match the Java type, then
 * call invoke_method_void with DISPATCH_PROPERTYPUT. Getters call invoke_method with no arguments
 * and DISPATCH_PROPERTYGET, converting the reply with StringVal, intVal or booleanVal. Each getter
 * and setter pair shares one dispatch id, and no value is cached in Java, so each call goes to the
 * COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesOutput extends Dispatch implements COMconstants{
    /**
     * Default class id for the constructors that are not given an id string.
     */
    public static final String clsid = "{5D995B4A-F970-4E63-90EB-C879FFBCEEBD}";

    public IAcadPreferencesOutput()
    {
        super(clsid);
    }

    public IAcadPreferencesOutput(String as_id)
    {
        super(as_id);
    }

    public IAcadPreferencesOutput(int ai_app)
    {
        super(ai_app);
    }

    public IAcadPreferencesOutput(Object ao_obj)
    {
        super(ao_obj);
    }

    public IAcadPreferencesOutput(int ai_val, int ai_con)
    {
        super(clsid, ai_val);
    }

    public IAcadPreferencesOutput(String as_id, int ai_val, int ai_con)
    {
        super(as_id, ai_val);
    }

    /**
     * Each call returns a new IAcadApplication built from the int that the property get yields.
     */
    public IAcadApplication get_Application(){
      return new IAcadApplication(this.invoke_method(null, 1610743808, DISPATCH_PROPERTYGET).intVal());
    }

    public void set_DefaultOutputDevice (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743809, DISPATCH_PROPERTYPUT);
    }

    public String get_DefaultOutputDevice (){
      return (this.invoke_method(null, 1610743809, DISPATCH_PROPERTYGET)).StringVal();
    }

    /**
     * Integer option sent as VT_I4. Any int is accepted here, and its valid codes are set by the
     * COM object.
     */
    public void set_PrinterSpoolAlert (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743811, DISPATCH_PROPERTYPUT);
    }

    public int get_PrinterSpoolAlert (){
      return (this.invoke_method(null, 1610743811, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_PrinterPaperSizeAlert (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743813, DISPATCH_PROPERTYPUT);
    }

    public boolean get_PrinterPaperSizeAlert (){
      return (this.invoke_method(null, 1610743813, DISPATCH_PROPERTYGET)).booleanVal();
    }

    /**
     * Boolean flags such as this one are sent as VT_BOOL and read back with booleanVal.
     */
    public void set_PlotLegacy (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743815, DISPATCH_PROPERTYPUT);
    }

    public boolean get_PlotLegacy (){
      return (this.invoke_method(null, 1610743815, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_OLEQuality (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743817, DISPATCH_PROPERTYPUT);
    }

    public int get_OLEQuality (){
      return (this.invoke_method(null, 1610743817, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_UseLastPlotSettings (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743819, DISPATCH_PROPERTYPUT);
    }

    public boolean get_UseLastPlotSettings (){
      return (this.invoke_method(null, 1610743819, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_PlotPolicy (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743821, DISPATCH_PROPERTYPUT);
    }

    public int get_PlotPolicy (){
      return (this.invoke_method(null, 1610743821, DISPATCH_PROPERTYGET)).intVal();
    }

    /**
     * The three plot-style properties from here on are plain strings. This wrapper does not check
     * them against each other or against existing tables.
     */
    public void set_DefaultPlotStyleTable (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743823, DISPATCH_PROPERTYPUT);
    }

    public String get_DefaultPlotStyleTable (){
      return (this.invoke_method(null, 1610743823, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_DefaultPlotStyleForObjects (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743825, DISPATCH_PROPERTYPUT);
    }

    public String get_DefaultPlotStyleForObjects (){
      return (this.invoke_method(null, 1610743825, DISPATCH_PROPERTYGET)).StringVal();
    }

    public void set_DefaultPlotStyleForLayer (String arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BSTR)};
      this.invoke_method_void(jvar, 1610743827, DISPATCH_PROPERTYPUT);
    }

    /**
     * Last pair, sharing id 1610743827 between its put and its get.
     */
    public String get_DefaultPlotStyleForLayer (){
      return (this.invoke_method(null, 1610743827, DISPATCH_PROPERTYGET)).StringVal();
    }

}
