package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * Wraps the line entity's dispatch interface. Beyond the members shared with other entities,
 * dispatch IDs 1 to 8 belong to the line itself.
 */
public class IAcadLine extends Dispatch implements COMconstants {
   public static final String clsid = "{0FC758CF-CF9C-4E17-B7F8-D550157CE289}";
   /**
    * Used only by DoRelease in the code shown.
    */
   private static Logger logger  = Logger.getLogger(IAcadLine.class);
   public IAcadLine() {
      super(clsid);
   }
   
   /**
    * Waits on this object's monitor, then always ends in the catch
    * block, which logs, wakes all waiting threads and returns 0.
    */
   public int DoRelease(){
	   try {
			wait();
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(),e);
			synchronized (this) {
				notifyAll();
			}
			return 0;
		}
   }
   
   public IAcadLine(String coClass) {
      super(coClass);
   }
   public IAcadLine(int disp) {
      super(disp);
   }
   public IAcadLine(Object instance) {
      super(instance);
   }
   public IAcadLine(int dispid, int vtbl) {
      super(clsid, dispid);
   }
   public IAcadLine(String coClass, int dispid, int vtbl) {
      super(coClass, dispid);
   }

   /**
    * [Property] The Handle used in AutoCAD.
    */
   public String get_Handle() {
      // Dispatch IDs 1024 to 1035 and 1141 match those in the leader and linetype wrappers for the
      // same shared members.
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
      // Mode1 and Mode2 are passed by reference (VT_BYREF); results arrive in the caller's arrays,
      // not as a return value.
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
      // Group codes first, values second; both are untyped variants, so the compiler will not
      // catch them swapped.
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
      // Returned as a bare Object, unlike get_Database, which wraps its result.
      return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Property] The database the object belongs to.
    */
   public IAcadDatabase get_Database() {
      // The returned variant is read with intVal() and passed to the int constructor of
      // IAcadDatabase.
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
      // Invoked as a method (DISPATCH_METHOD), though it follows the same int-to-wrapper pattern
      // as the property reads.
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
      // Erase has its own dispatch ID, separate from Delete's 1028.
      invoke_method_void(null, 1141, DISPATCH_METHOD);
   }

   /**
    * [Property] The object's true color.
    */
   public IAcadAcCmColor get_TrueColor() {
      return new IAcadAcCmColor(invoke_method(null, 1302, DISPATCH_PROPERTYGET).intVal());
   }
   /**
    * Shares dispatch ID 1302 with the getter; only PROPERTYPUT distinguishes the call.
    */
   public void set_TrueColor(IAcadAcCmColor Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_DISPATCH) }, 1302, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Layer associated with the current object.
    */
   public String get_Layer() {
      return invoke_method(null, 1281, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_Layer(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 1281, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Linetype associated with the current object.
    */
   public String get_Linetype() {
      return invoke_method(null, 1282, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_Linetype(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 1282, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Linetype Scale associated with the current object.
    */
   public double get_LinetypeScale() {
      return invoke_method(null, 1283, DISPATCH_PROPERTYGET).doubleVal();
   }
   public void set_LinetypeScale(double Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 1283, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] Indicates if the object is visible or invisible.
    */
   public boolean get_Visible() {
      return invoke_method(null, 1284, DISPATCH_PROPERTYGET).booleanVal();
   }
   public void set_Visible(boolean Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BOOL) }, 1284, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Method] Creates a polar array of the entity and returns a
    * variant containing the array entities.
    * 
    * @param numberOfObjects as Long
    * @param angleToFill as Double
    * @param centerPoint as Variant
    * @return Variant - The polar array.
    * 
    */
   public Object ArrayPolar(int Mode0, double Mode1, Object Mode2) {
      // The count is sent as VT_INT, unlike the VT_I4 used for other integers in this class; keep
      // each slot's type when editing.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_INT), new Jvariant(Mode1, VT_R8), new Jvariant(Mode2, VT_VARIANT) }, 1285, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Creates a rectangular array of the entity in 3D space
    * and returns a variant containing the array entities.
    * 
    * @param numberOfRows as Long
    * @param numberOfColumns as Long
    * @param numberOfLevels as Long
    * @param distanceBetweenRows as Double
    * @param distanceBetweenColumns as Double
    * @param distanceBetweenLevels as Double
    * @return Variant - The rectangular array.
    * 
    */
   public Object ArrayRectangular(int Mode0, int Mode1, int Mode2, double Mode3, double Mode4, double Mode5) {
      // Order is rows, columns, levels, then the three spacings; same-typed arguments can be
      // swapped without a compile error.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_INT), new Jvariant(Mode1, VT_INT), new Jvariant(Mode2, VT_INT), new Jvariant(Mode3, VT_R8), new Jvariant(Mode4, VT_R8), new Jvariant(Mode5, VT_R8) }, 1286, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Highlights (glows) the entity on the screen according to
    * the flag input.
    * 
    * @param flag as Boolean
    */
   public void Highlight(boolean Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BOOL) }, 1287, DISPATCH_METHOD);
   }

   /**
    * [Method] Creates a copy of the entity and returns the result as a
    * variant.
    * 
    * @return Variant - The copy.
    */
   public Object Copy() {
      return invoke_method(null, 1288, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Moves an object from a base point to a destination
    * point.
    * 
    * @param fromPoint as Variant
    * @param toPoint as Variant
    */
   public void Move(Object Mode0, Object Mode1) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_VARIANT) }, 1289, DISPATCH_METHOD);
   }

   /**
    * [Method] Rotates the entity in the XY plane around the base point
    * through the specified angle.
    * 
    * @param basePoint as Variant
    * @param rotationAngle as Double
    */
   public void Rotate(Object Mode0, double Mode1) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_R8) }, 1290, DISPATCH_METHOD);
   }

   /**
    * [Method] Rotates the entity in 3D space around a point on the
    * specified axis through a specified angle.
    * 
    * @param point1 as Variant
    * @param point2 as Variant
    * @param rotationAngle as Double
    */
   public void Rotate3D(Object Mode0, Object Mode1, double Mode2) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_VARIANT), new Jvariant(Mode2, VT_R8) }, 1291, DISPATCH_METHOD);
   }

   /**
    * [Method] Creates a mirror image of the entity by reflecting the
    * entity across a 2D plane with the specified mirror line. This
    * returns a variant containing the mirror image of the entity.
    * 
    * @param point1 as Variant
    * @param point2 as Variant
    * @return Variant - The mirror image.
    * 
    */
   public Object Mirror(Object Mode0, Object Mode1) {
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_VARIANT) }, 1292, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Creates a mirror image of the entity by reflecting the
    * entity across a 3D plane with the specified mirror plane. This
    * returns a variant containing the mirror image of the entity.
    * 
    * @param point1 as Variant
    * @param point2 as Variant
    * @param point3 as Variant
    * @return Variant - The 3D mirror image.
    * 
    */
   public Object Mirror3D(Object Mode0, Object Mode1, Object Mode2) {
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_VARIANT), new Jvariant(Mode2, VT_VARIANT) }, 1293, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Scales the entity from the given base point with the
    * given scale factor.
    * 
    * @param basePoint as Variant
    * @param scaleFactor as Double
    */
   public void ScaleEntity(Object Mode0, double Mode1) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT), new Jvariant(Mode1, VT_R8) }, 1294, DISPATCH_METHOD);
   }

   /**
    * [Method] Applies a transformation matrix to the entity.
    * 
    * @param transformationMatrix as Variant
    */
   public void TransformBy(Object Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT) }, 1295, DISPATCH_METHOD);
   }

   /**
    * [Method] Forces an update of the specified entity.
    */
   public void Update() {
      invoke_method_void(null, 1296, DISPATCH_METHOD);
   }

   /**
    * [Method] Gets the coordinates of two opposing corners of an
    * imaginary box surrounding the entity.
    * 
    * @param minPoint the points<br>(<font color='#ff0000' size='2'><i>
    *        out</i></font>)
    * @param maxPoint the points<br>(<font color='#ff0000' size='2'><i>
    *        out</i></font>)
    * 
    */
   public void GetBoundingBox(Object[] Mode0, Object[] Mode1) {
      // Minimum and maximum corners come back through the caller's arrays (VT_BYREF).
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT|VT_BYREF), new Jvariant(Mode1, VT_VARIANT|VT_BYREF) }, 1297, DISPATCH_METHOD);
   }

   /**
    * [Method] Gets the points where this entity intersects another
    * entity.
    * 
    * @param intersectObject as AcadEntity
    * @param option as ACAD_INT_EXTENDOPTION
    * @return variant - Returns a list of intersection points.
    * 
    */
   public Object IntersectWith(Object Mode0, int Mode1) {
      // The other entity goes as VT_DISPATCH; Mode1 is the extend option as a 4-byte integer.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_DISPATCH), new Jvariant(Mode1, VT_I4) }, 1298, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Property] The object's plot style name.
    */
   public String get_PlotStyleName() {
      return invoke_method(null, 1299, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_PlotStyleName(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 1299, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The object's lineweight.
    */
   public int get_Lineweight() {
      return invoke_method(null, 1300, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_Lineweight(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 1300, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The hyperlinks attached to the object.
    */
   public IAcadHyperlinks get_Hyperlinks() {
      return new IAcadHyperlinks(invoke_method(null, 1301, DISPATCH_PROPERTYGET).intVal());
   }

   /**
    * [Property] The entity name associated with this entity.
    * 
    * @return string - a string representing the specified entity's
    *         name.
    */
   public String get_EntityName() {
      return invoke_method(null, 1397, DISPATCH_PROPERTYGET).StringVal();
   }

   /**
    * [Property] The entity type associated with this entity.
    * 
    * @return integer - The type of the entity.
    */
   public int get_EntityType() {
      return invoke_method(null, 1398, DISPATCH_PROPERTYGET).intVal();
   }

   /**
    * [Property] The object's color.
    */
   public int get_color() {
      // Spelled with a lower-case color, unlike the other property accessors.
      return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_color(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 1280, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The start point of this line.
    */
   public Object get_StartPoint() {
      // Points travel as untyped variants, so the compiler does not check their shape.
      return invoke_method(null, 1, DISPATCH_PROPERTYGET).ObjectVal();
   }
   public void set_StartPoint(Object Mode0) {
      // Setter shares dispatch ID 1 with the getter; the invoke kind alone separates read from
      // write.
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT) }, 1, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The end point of this line.
    */
   public Object get_EndPoint() {
      return invoke_method(null, 2, DISPATCH_PROPERTYGET).ObjectVal();
   }
   public void set_EndPoint(Object Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT) }, 2, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The normal for this line.
    */
   public Object get_Normal() {
      return invoke_method(null, 3, DISPATCH_PROPERTYGET).ObjectVal();
   }
   public void set_Normal(Object Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT) }, 3, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Thickness of this line.
    */
   public double get_Thickness() {
      return invoke_method(null, 4, DISPATCH_PROPERTYGET).doubleVal();
   }
   public void set_Thickness(double Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 4, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Method] Offsets the object by distance perpendicular to the
    * primary axis.
    * 
    * @param offsetDistance as Double
    * @return Variant - The offset object.
    * 
    */
   public Object Offset(double Mode0) {
      // Returns the raw variant from the call rather than a wrapper; callers unpack the result
      // themselves.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 5, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Property] The delta for this line.
    */
   public Object get_Delta() {
      // Delta, Length and Angle have no setters and come from the end points. From (0,0,0) to
      // (3,4,0) the delta is (3,4,0).
      return invoke_method(null, 6, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Property] The length of this line.
    */
   public double get_Length() {
      // Straight-line distance from start to end; for the points above, sqrt(3*3 + 4*4) = 5.
      return invoke_method(null, 7, DISPATCH_PROPERTYGET).doubleVal();
   }

   /**
    * [Property] The angle this line makes with the UCS's X axis.
    */
   public double get_Angle() {
      // Measured from the X axis of the user coordinate system, so the same line can report a
      // different angle under another UCS.
      return invoke_method(null, 8, DISPATCH_PROPERTYGET).doubleVal();
   }
}
