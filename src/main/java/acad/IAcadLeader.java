package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Wraps the leader entity's dispatch interface. Every member forwards to invoke_method or
 * invoke_method_void with a fixed dispatch ID, so each number must match the interface named by
 * this clsid.
 */
public class IAcadLeader extends Dispatch implements COMconstants {
   /**
    * Class identifier passed to Dispatch by the no-argument constructor and the (dispid, vtbl)
    * constructor in place of a caller-supplied class string.
    */
   public static final String clsid = "{F7426830-9601-411D-86EC-92D865368837}";
   public IAcadLeader() {
      super(clsid);
   }
   public IAcadLeader(String coClass) {
      super(coClass);
   }
   public IAcadLeader(int disp) {
      super(disp);
   }
   public IAcadLeader(Object instance) {
      super(instance);
   }
   public IAcadLeader(int dispid, int vtbl) {
      super(clsid, dispid);
   }
   public IAcadLeader(String coClass, int dispid, int vtbl) {
      super(coClass, dispid);
   }

   /**
    * [Property] The Handle used in AutoCAD.
    */
   public String get_Handle() {
      // Dispatch IDs 1024 to 1035, and 1141, serve the members every database object shares; the
      // line and linetype wrappers use the same numbers for the same members.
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
      // Mode1 and Mode2 are sent by reference (VT_BYREF), so results come back through the
      // caller's arrays rather than as a return value.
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
      // Mode0 carries the group codes and Mode1 the values, in that order; both go as plain
      // variants, so swapping them is not caught at compile time.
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
      // Returned as a bare Object, not wrapped like get_Database, so callers must wrap or cast it
      // themselves.
      return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Property] The database the object belongs to.
    */
   public IAcadDatabase get_Database() {
      // The returned variant is read with intVal() and handed to the int constructor of
      // IAcadDatabase, so the wrapper is built from the raw dispatch value.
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
      // Same int-to-wrapper pattern as get_Database, but this is invoked as a method
      // (DISPATCH_METHOD), not read as a property.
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
      // Erase has its own dispatch ID, separate from Delete's 1028; the two are distinct members
      // and one cannot stand in for the other here.
      invoke_method_void(null, 1141, DISPATCH_METHOD);
   }

   /**
    * [Property] The object's true color.
    */
   public IAcadAcCmColor get_TrueColor() {
      return new IAcadAcCmColor(invoke_method(null, 1302, DISPATCH_PROPERTYGET).intVal());
   }
   /**
    * Getter and setter share dispatch ID 1302; only the invoke kind, PROPERTYPUT or PROPERTYGET,
    * tells them apart. The color object goes as VT_DISPATCH.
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
      // The count goes as VT_INT while most integer arguments in this class use VT_I4; keep the
      // variant type each slot already has when editing.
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
      // Argument order is rows, columns, levels, then the three spacings. Java's types catch an
      // int swapped with a double, but not rows swapped with columns.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_INT), new Jvariant(Mode1, VT_INT), new Jvariant(Mode2, VT_INT), new Jvariant(Mode3, VT_R8), new Jvariant(Mode4, VT_R8), new Jvariant(Mode5, VT_R8) }, 1286, DISPATCH_METHOD).ObjectVal();
   }

   /**
    * [Method] Highlights (glows) the entity on the screen according to
    * the flag input.
    * 
    * @param flag as Boolean
    */
   public void Highlight(boolean Mode0) {
      // Mode0 true turns the highlight on, false turns it off.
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
      // Both corners come back through the caller's arrays (VT_BYREF); nothing is returned
      // directly.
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
      // The other entity must be sent as a dispatch object (VT_DISPATCH); Mode1 is the extend
      // option, sent as a 4-byte integer.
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
      // This accessor is spelled with a lower-case color, unlike the other properties; callers
      // must use get_color and set_color.
      return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_color(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 1280, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] An array of all leader vertices for the leader line.
    */
   public Object get_Coordinates() {
      // Dispatch IDs 64 to 70 are leader-specific. Low IDs carry other meanings in other wrappers,
      // so they cannot be copied across.
      return invoke_method(null, 64, DISPATCH_PROPERTYGET).ObjectVal();
   }
   public void set_Coordinates(Object Mode0) {
      // Replaces the whole vertex list in one put; to change a single vertex use set_Coordinate.
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_VARIANT) }, 64, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The normal for the leader.
    */
   public Object get_Normal() {
      // Normal is read-only on this wrapper; there is no matching setter.
      return invoke_method(null, 1537, DISPATCH_PROPERTYGET).ObjectVal();
   }

   /**
    * [Property] The style name for the leader.
    */
   public String get_StyleName() {
      return invoke_method(null, 1542, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_StyleName(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 1542, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The leader's type.
    */
   public int get_Type() {
      return invoke_method(null, 65, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_Type(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 65, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Method] Forces the leader to evaluate itself if it is an
    * associative leader.
    */
   public void Evaluate() {
      invoke_method_void(null, 66, DISPATCH_METHOD);
   }

   /**
    * [Property] The coordinate value used to index out the point.
    */
   public Object get_Coordinate(int Mode0) {
      // Indexed property: Mode0 selects the vertex and is sent as VT_INT.
      return invoke_method(new Jvariant[] { new Jvariant(Mode0, VT_INT) }, 67, DISPATCH_PROPERTYGET).ObjectVal();
   }
   public void set_Coordinate(int Mode0, Object Mode1) {
      // The index goes first, then the new point; dispatch ID 67 is the same as the getter's and
      // is told apart only by PROPERTYPUT.
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_INT), new Jvariant(Mode1, VT_VARIANT) }, 67, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The annotation attached to the leader.
    */
   public IAcadEntity get_Annotation() {
      // Built from the returned int, like the other object-valued properties.
      return new IAcadEntity(invoke_method(null, 68, DISPATCH_PROPERTYGET).intVal());
   }
   public void set_Annotation(IAcadEntity Mode0) {
      // Sent as VT_DISPATCH, so the argument must wrap a live dispatch object.
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_DISPATCH) }, 68, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Arrowhead size associated with this leader.
    */
   public double get_ArrowheadSize() {
      return invoke_method(null, 1543, DISPATCH_PROPERTYGET).doubleVal();
   }
   public void set_ArrowheadSize(double Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 1543, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Arrowhead type associated with this leader.
    */
   public int get_ArrowheadType() {
      return invoke_method(null, 69, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_ArrowheadType(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 69, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The DimensionLine Color variable.
    */
   public int get_DimensionLineColor() {
      // Dispatch ID 13 sits apart from the leader's other style IDs near 1540; keep it as it
      // stands.
      return invoke_method(null, 13, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_DimensionLineColor(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 13, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The DimensionLine Lineweight variable.
    */
   public int get_DimensionLineWeight() {
      return invoke_method(null, 1550, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_DimensionLineWeight(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 1550, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The text scaling factor for this leader.
    */
   public double get_ScaleFactor() {
      return invoke_method(null, 1553, DISPATCH_PROPERTYGET).doubleVal();
   }
   public void set_ScaleFactor(double Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 1553, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The Vertical Text Position.
    */
   public int get_VerticalTextPosition() {
      return invoke_method(null, 1554, DISPATCH_PROPERTYGET).intVal();
   }
   public void set_VerticalTextPosition(int Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_I4) }, 1554, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The TextGap variable.
    */
   public double get_TextGap() {
      return invoke_method(null, 1549, DISPATCH_PROPERTYGET).doubleVal();
   }
   public void set_TextGap(double Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_R8) }, 1549, DISPATCH_PROPERTYPUT);
   }

   /**
    * [Property] The arrowhead block name.
    */
   public String get_ArrowheadBlock() {
      return invoke_method(null, 70, DISPATCH_PROPERTYGET).StringVal();
   }
   public void set_ArrowheadBlock(String Mode0) {
      invoke_method_void(new Jvariant[] { new Jvariant(Mode0, VT_BSTR) }, 70, DISPATCH_PROPERTYPUT);
   }
}
