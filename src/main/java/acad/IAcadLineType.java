package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Wraps a linetype record. It carries the shared database-object members plus a description and a
 * name, but no geometry or display members.
 */
public class IAcadLineType extends Dispatch implements COMconstants {
   public static final String clsid = "{09006FDC-9BC1-4AB8-93FF-78B7790DD467}";
   public IAcadLineType() {
      super(clsid);
   }
   public IAcadLineType(String coClass) {
      super(coClass);
   }
   public IAcadLineType(int disp) {
      super(disp);
   }
   public IAcadLineType(Object instance) {
      super(instance);
   }
   public IAcadLineType(int dispid, int vtbl) {
      super(clsid, dispid);
   }
   public IAcadLineType(String coClass, int dispid, int vtbl) {
      super(coClass, dispid);
   }

   /**
    * [Property] The Handle used in AutoCAD.
    */
   public String get_Handle() {
      // Dispatch IDs 1024 to 1035 and 1141 match those in the entity wrappers for the same shared
      // members.
      return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
   }

   /**
    * [Property] The object's class name.
    */
   public String get_ObjectName() {
      return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
   }

   /**
    * [Method] Gets the Extended Data attached to an object.
    */
   public void GetXData(String Mode0, Object[] Mode1, Object[] Mode2) {
      // Mode1 and Mode2 are passed by reference (VT_BYREF), so results come back through the
      // caller's arrays.
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR), new Jvariant(Mode1, VT_VARIANT|VT_BYREF), new Jvariant(Mode2, VT_VARIANT|VT_BYREF) }, 1026, DISPATCH_METHOD);
   }

   /**
    * [Method] Sets new Extended Data for an object.
    * 
    * @param Mode0 The group codes for the X Data values<br>(<font
    *        color='#ff0000' size='2'><i>in</i></font>)
    * @param Mode1 The Extended Data (X Data) values to attach to the
    *        object<br>(<font color='#ff0000' size='2'><i>in</i>
    *        </font>)
    * 
    */
   public void SetXData(Object Mode0, Object Mode1) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_VARIANT) }, 1027, DISPATCH_METHOD);
   }

   /**
    * [Method] Deletes the object from the database.
    */
   public void Delete() {
      invoke_method_void(null, 1028, DISPATCH_METHOD);
   }

   /**
    * [Property] The ObjectID used in AutoCAD.
    */
   public int get_ObjectID() {
      return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
   }

   /**
    * [Property] A pointer to the AutoCAD application.
    */
   public Object get_Application() {
      return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Property] The database the object belongs to.
    */
   public IAcadDatabase get_Database() {
      return new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET).intVal());
   }

   /**
    * [Property] Indicates whether or not the object has an extension
    * dictionary.
    */
   public boolean get_HasExtensionDictionary() {
      return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
   }

   /**
    * [Method] Gets the extension dictionary of the object.
    * 
    * @return IAcadDictionary - The Extension dictionary object.
    */
   public IAcadDictionary GetExtensionDictionary() {
      return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD).intVal());
   }

   /**
    * [Property] The ObjectID of the object's owner.
    */
   public int get_OwnerID() {
      return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
   }

   /**
    * [Property] The document to which the object's owner belongs.
    */
   public Object get_Document() {
      return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Method] Erases the object.
    */
   public void Erase() {
      invoke_method_void(null, 1141, DISPATCH_METHOD);
   }

   /**
    * [Property] The object's description.
    */
   public String get_Description() {
      // Dispatch ID 1 is the description here, while in the line wrapper the same number is
      // StartPoint; IDs are per interface and cannot be copied between wrappers.
      return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_Description(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 1, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The linetype's name.
    */
   public String get_Name() {
      return invoke_method(null, 2, DISPATCH_PROPERTYGET).StringVal();
   }
   /**
    * Shares dispatch ID 2 with get_Name; only PROPERTYPUT marks this as a write.
    */
   public void set_Name(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 2, DISPATCH_PROPERTYPUT);
   }
}
