/*
 * Wraps a COM automation object that holds drafting preferences and exposes each preference as a
 * Java getter and setter pair. Every accessor builds a Jvariant argument array, or passes null for
 * reads, and calls the inherited invoke_method or invoke_method_void with a fixed dispatch id and
 * a property-get or property-put flag. The getter and setter of one property share the same id.
 * The class keeps no state of its own beyond what Dispatch holds, so calls need no particular
 * order, and each read goes back to the COM object rather than to a Java cache.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadPreferencesDrafting extends Dispatch implements COMconstants{
    /**
     * Class id passed to the Dispatch superclass by the no-argument and (int, int) constructors;
     * the other constructors take an id or an object from the caller instead.
     */
    public static final String clsid = "{5617E4F2-F96F-42FE-8078-84B9AB19F10E}";

    public IAcadPreferencesDrafting()
    {
        super(clsid);
    }

    public IAcadPreferencesDrafting(String as_id)
    {
        super(as_id);
    }

    public IAcadPreferencesDrafting(int ai_app)
    {
        super(ai_app);
    }

    public IAcadPreferencesDrafting(Object ao_obj)
    {
        super(ao_obj);
    }

    public IAcadPreferencesDrafting(int ai_val, int ai_con)
    {
        super(clsid, ai_val);
    }

    public IAcadPreferencesDrafting(String as_id, int ai_val, int ai_con)
    {
        super(as_id, ai_val);
    }

    /**
     * Reads the property as an int and passes it to IAcadApplication's int constructor, so every
     * call returns a new wrapper rather than a shared instance.
     */
    public IAcadApplication get_Application(){
      return new IAcadApplication(this.invoke_method(null, 1610743808, DISPATCH_PROPERTYGET).intVal());
    }

    /**
     * Booleans go out as a VT_BOOL variant, and the matching getter reads the same id back with
     * booleanVal.
     */
    public void set_AutoSnapMarker (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743809, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoSnapMarker (){
      return (this.invoke_method(null, 1610743809, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_AutoSnapMagnet (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743811, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoSnapMagnet (){
      return (this.invoke_method(null, 1610743811, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_AutoSnapTooltip (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743813, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoSnapTooltip (){
      return (this.invoke_method(null, 1610743813, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_AutoSnapAperture (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743815, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoSnapAperture (){
      return (this.invoke_method(null, 1610743815, DISPATCH_PROPERTYGET)).booleanVal();
    }

    /**
     * Integer settings are sent as 32-bit VT_I4 variants and read back with intVal. Nothing on the
     * Java side checks the range, so it is up to the COM object to accept or reject an
     * out-of-range value.
     */
    public void set_AutoSnapApertureSize (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743817, DISPATCH_PROPERTYPUT);
    }

    public int get_AutoSnapApertureSize (){
      return (this.invoke_method(null, 1610743817, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_AutoSnapMarkerColor (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743819, DISPATCH_PROPERTYPUT);
    }

    public int get_AutoSnapMarkerColor (){
      return (this.invoke_method(null, 1610743819, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_AutoSnapMarkerSize (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743821, DISPATCH_PROPERTYPUT);
    }

    public int get_AutoSnapMarkerSize (){
      return (this.invoke_method(null, 1610743821, DISPATCH_PROPERTYGET)).intVal();
    }

    public void set_PolarTrackingVector (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743823, DISPATCH_PROPERTYPUT);
    }

    public boolean get_PolarTrackingVector (){
      return (this.invoke_method(null, 1610743823, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_FullScreenTrackingVector (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743825, DISPATCH_PROPERTYPUT);
    }

    public boolean get_FullScreenTrackingVector (){
      return (this.invoke_method(null, 1610743825, DISPATCH_PROPERTYGET)).booleanVal();
    }

    public void set_AutoTrackTooltip (boolean arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_BOOL)};
      this.invoke_method_void(jvar, 1610743827, DISPATCH_PROPERTYPUT);
    }

    public boolean get_AutoTrackTooltip (){
      return (this.invoke_method(null, 1610743827, DISPATCH_PROPERTYGET)).booleanVal();
    }

    /**
     * Like AutoSnapApertureSize, this int setting travels as VT_I4. The Java type says nothing
     * about the allowed values, which only the COM side defines.
     */
    public void set_AlignmentPointAcquisition (int arg1){
      Jvariant[]jvar = {new Jvariant(arg1, VT_I4)};
      this.invoke_method_void(jvar, 1610743829, DISPATCH_PROPERTYPUT);
    }

    public int get_AlignmentPointAcquisition (){
      return (this.invoke_method(null, 1610743829, DISPATCH_PROPERTYGET)).intVal();
    }

}
