/*
 * Wraps a COM dispatch object for a drawing point entity so Java code can read and change it
 * through late-bound calls. Every member forwards to the inherited invoke_method or
 * invoke_method_void with three things: an argument array, a dispatch ID, and a call kind. The
 * call kind is 1 for a method call, 2 for a property get and 4 for a property put, which are the
 * standard IDispatch flags. A getter and setter pair reach the same property by sharing one
 * dispatch ID. The class holds no state of its own beyond what Dispatch keeps, so it imposes no
 * call order.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Extends Dispatch for the invoke plumbing and implements COMconstants so the VT_ variant type
 * names used to tag each argument are in scope unqualified.
 */
public class IAcadPoint extends Dispatch implements COMconstants {
   /**
    * The no-argument constructor and the (int, int) constructor hand this class identifier to
    * Dispatch; the other constructors bind to whatever target, ID or object the caller gives.
    */
   public static final String clsid = "{35AF3AB5-755E-4AC9-8BAF-31B532870751}";
   public IAcadPoint() { super( clsid ); }
   public IAcadPoint( String target ) { super( target ); }
   public IAcadPoint( int targetID ) { super( targetID ); }
   public IAcadPoint( Object destObj ) { super( destObj ); }
   /**
    * The second int is not passed on, since only clsid and j reach Dispatch, so IAcadPoint(5, 0)
    * and IAcadPoint(5, 99) make the same super call.
    */
   public IAcadPoint( int j, int ignore ) { super( clsid, j ); }
   /**
    * Like the constructor above but with a caller-chosen interface string in place of clsid; the
    * last int is likewise dropped.
    */
   public IAcadPoint( String intf, int j, int ignore ) { super( intf, j ); }
   /**
    * Reads ID 1024 with flag 2 and converts the returned variant to a String; IDs 1024 to 1035
    * form a common block that IAcadPolyfaceMesh uses with the same numbers.
    */
   public String get_Handle() {
      return invoke_method( null,
                         	  1024,
                         	  ( short ) 2 ).StringVal();
   }
   public String get_ObjectName() {
      return invoke_method( null,
                         	  1025,
                         	  ( short ) 2 ).StringVal();
   }
   /**
    * appName goes in by value as a BSTR, while both arrays are tagged VT_VARIANT | VT_BYREF, the
    * COM marking for by-reference arguments, which is how this method hands back the type codes
    * and values.
    */
   public void GetXData( String appName, 
                          Object[] xDataType, 
                          Object[] xDataValue )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( appName, VT_BSTR ),
         new Jvariant( xDataType, ( VT_VARIANT | VT_BYREF ) ),
         new Jvariant( xDataValue, ( VT_VARIANT | VT_BYREF ) ) },
         1026,
         ( short ) 1 );
   }
   /**
    * Unlike GetXData, both arguments go by value as single VARIANTs rather than by reference, so
    * nothing is handed back through them.
    */
   public void SetXData( Object xDataType, 
                          Object xDataValue )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( xDataType, VT_VARIANT ),
         new Jvariant( xDataValue, VT_VARIANT ) },
         1027,
         ( short ) 1 );
   }
   /**
    * A plain method call (flag 1) with no arguments on ID 1028; Erase further down uses a
    * different ID, 1141, so the two reach separate COM members.
    */
   public void Delete()  {
      invoke_method_void( null,
                         	1028,
                         	( short ) 1 );
   }
   public int get_ObjectID() {
      return invoke_method( null,
                         	  1029,
                         	  ( short ) 2 ).intVal();
   }
   /**
    * Returned as a bare Object taken from the variant rather than wrapped, unlike get_Database
    * below, which feeds the variant's int value into the IAcadDatabase(int targetID) constructor.
    */
   public Object get_Application() {
      return invoke_method( null,
                         	  1030,
                         	  ( short ) 2 ).ObjectVal();
   }
   public IAcadDatabase get_Database() {
      return new IAcadDatabase(  invoke_method( null,
                         	  1031,
                         	  ( short ) 2 ).intVal() );
   }
   public boolean get_HasExtensionDictionary() {
      return invoke_method( null,
                         	  1032,
                         	  ( short ) 2 ).booleanVal();
   }
   /**
    * Called as a method (flag 1), not a property get, even though it takes no arguments; the
    * result's int value becomes the target ID of a new IAcadDictionary.
    */
   public IAcadDictionary GetExtensionDictionary()  {
      return new IAcadDictionary(   invoke_method( null,
                         	1033,
                         	( short ) 1 ).intVal() );
   }
   /**
    * Owner ID comes back as a plain int from ID 1034 and is not wrapped in any object.
    */
   public int get_OwnerID() {
      return invoke_method( null,
                         	  1034,
                         	  ( short ) 2 ).intVal();
   }
   public Object get_Document() {
      return invoke_method( null,
                         	  1035,
                         	  ( short ) 2 ).ObjectVal();
   }
   public void Erase()  {
      invoke_method_void( null,
                         	1141,
                         	( short ) 1 );
   }
   /**
    * This getter and set_TrueColor share ID 1302 and differ only in call kind, 2 versus 4; the
    * setter tags the color as VT_DISPATCH, so an object is sent rather than a number.
    */
   public IAcadAcCmColor get_TrueColor() {
      return new IAcadAcCmColor(  invoke_method( null,
                         	  1302,
                         	  ( short ) 2 ).intVal() );
   }
   public void set_TrueColor( IAcadAcCmColor color )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( color, VT_DISPATCH ) },
         1302,
         ( short ) 4 );
   }
   /**
    * Layer, linetype, linetype scale and visibility each use one ID for both directions: for
    * example, 1281 with flag 2 reads the layer name and 1281 with flag 4 writes it.
    */
   public String get_Layer() {
      return invoke_method( null,
                         	  1281,
                         	  ( short ) 2 ).StringVal();
   }
   public void set_Layer( String layer )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( layer, VT_BSTR ) },
         1281,
         ( short ) 4 );
   }
   public String get_Linetype() {
      return invoke_method( null,
                         	  1282,
                         	  ( short ) 2 ).StringVal();
   }
   public void set_Linetype( String linetype )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( linetype, VT_BSTR ) },
         1282,
         ( short ) 4 );
   }
   public double get_LinetypeScale() {
      return invoke_method( null,
                         	  1283,
                         	  ( short ) 2 ).doubleVal();
   }
   /**
    * The scale travels as VT_R8, an 8-byte double, matching doubleVal on the getter side of ID
    * 1283.
    */
   public void set_LinetypeScale( double scale )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( scale, VT_R8 ) },
         1283,
         ( short ) 4 );
   }
   public boolean get_Visible() {
      return invoke_method( null,
                         	  1284,
                         	  ( short ) 2 ).booleanVal();
   }
   public void set_Visible( boolean visible )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( visible, VT_BOOL ) },
         1284,
         ( short ) 4 );
   }
   /**
    * The count is sent as VT_INT, the angle as VT_R8 and the center point as an untouched VARIANT;
    * whatever the call returns is handed back as a plain Object.
    */
   public Object ArrayPolar(  int numberOfObjects, 
                          double angleToFill, 
                          Object centerPoint ) {
      return invoke_method( new Jvariant[]{
         new Jvariant( numberOfObjects, VT_INT ),
         new Jvariant( angleToFill, VT_R8 ),
         new Jvariant( centerPoint, VT_VARIANT ) },
         1285,
         ( short ) 1 ).ObjectVal();
   }
   /**
    * Arguments go in the declared order, three counts as VT_INT then three distances as VT_R8; the
    * order matters because IDispatch matches arguments by position.
    */
   public Object ArrayRectangular(  int numberOfRows, 
                          int numberOfColumns, 
                          int numberOfLevels, 
                          double distBetweenRows, 
                          double distBetweenColumns, 
                          double distBetweenLevels ) {
      return invoke_method( new Jvariant[]{
         new Jvariant( numberOfRows, VT_INT ),
         new Jvariant( numberOfColumns, VT_INT ),
         new Jvariant( numberOfLevels, VT_INT ),
         new Jvariant( distBetweenRows, VT_R8 ),
         new Jvariant( distBetweenColumns, VT_R8 ),
         new Jvariant( distBetweenLevels, VT_R8 ) },
         1286,
         ( short ) 1 ).ObjectVal();
   }
   /**
    * Highlight takes a value yet is sent as a method call (flag 1) on ID 1287, unlike set_Visible,
    * which writes its boolean with flag 4.
    */
   public void Highlight(  boolean highlightFlag )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( highlightFlag, VT_BOOL ) },
         1287,
         ( short ) 1 );
   }
   public Object Copy() {
      return invoke_method( null,
                         	  1288,
                         	  ( short ) 1 ).ObjectVal();
   }
   /**
    * Both points are wrapped as VARIANTs with no conversion in this class, so their layout is left
    * to the caller.
    */
   public void Move(  Object fromPoint, 
                          Object toPoint )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( fromPoint, VT_VARIANT ),
         new Jvariant( toPoint, VT_VARIANT ) },
         1289,
         ( short ) 1 );
   }
   public void Rotate(  Object basePoint, 
                          double rotationAngle )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( basePoint, VT_VARIANT ),
         new Jvariant( rotationAngle, VT_R8 ) },
         1290,
         ( short ) 1 );
   }
   public void Rotate3D(  Object point1, 
                          Object point2, 
                          double rotationAngle )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( point1, VT_VARIANT ),
         new Jvariant( point2, VT_VARIANT ),
         new Jvariant( rotationAngle, VT_R8 ) },
         1291,
         ( short ) 1 );
   }
   /**
    * Mirror and Mirror3D return the call's result as an Object, while Move, Rotate and Rotate3D
    * return nothing.
    */
   public Object Mirror(  Object point1, 
                          Object point2 )  {
      return invoke_method( new Jvariant[]{
         new Jvariant( point1, VT_VARIANT ),
         new Jvariant( point2, VT_VARIANT ) },
         1292,
         ( short ) 1 ).ObjectVal();
   }
   public Object Mirror3D(  Object point1, 
                          Object point2, 
                          Object point3 )  {
      return invoke_method( new Jvariant[]{
         new Jvariant( point1, VT_VARIANT ),
         new Jvariant( point2, VT_VARIANT ),
         new Jvariant( point3, VT_VARIANT ) },
         1293,
         ( short ) 1 ).ObjectVal();
   }
   public void ScaleEntity(  Object basePoint, 
                          double scaleFactor )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( basePoint, VT_VARIANT ),
         new Jvariant( scaleFactor, VT_R8 ) },
         1294,
         ( short ) 1 );
   }
   public void TransformBy(  Object transformationMatrix )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( transformationMatrix, VT_VARIANT ) },
         1295,
         ( short ) 1 );
   }
   public void Update()  {
      invoke_method_void( null,
                         	1296,
                         	( short ) 1 );
   }
   /**
    * Both corners come back through by-reference variants, the same pattern as GetXData, so the
    * two arrays are where the results appear.
    */
   public void GetBoundingBox( Object[] minPoint, 
                          Object[] maxPoint )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( minPoint, ( VT_VARIANT | VT_BYREF ) ),
         new Jvariant( maxPoint, ( VT_VARIANT | VT_BYREF ) ) },
         1297,
         ( short ) 1 );
   }
   /**
    * The other entity goes as VT_DISPATCH and option as a 4-byte VT_I4 integer; the result is
    * returned unconverted as an Object.
    */
   public Object IntersectWith(  Object intersectObject, 
                          int option )  {
      return invoke_method( new Jvariant[]{
         new Jvariant( intersectObject, VT_DISPATCH ),
         new Jvariant( option, VT_I4 ) },
         1298,
         ( short ) 1 ).ObjectVal();
   }
   public String get_PlotStyleName() {
      return invoke_method( null,
                         	  1299,
                         	  ( short ) 2 ).StringVal();
   }
   public void set_PlotStyleName( String plotStyleName )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( plotStyleName, VT_BSTR ) },
         1299,
         ( short ) 4 );
   }
   /**
    * Lineweight is read with intVal and written as VT_I4, both through ID 1300.
    */
   public int get_Lineweight() {
      return invoke_method( null,
                         	  1300,
                         	  ( short ) 2 ).intVal();
   }
   public void set_Lineweight( int lineweight )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( lineweight, VT_I4 ) },
         1300,
         ( short ) 4 );
   }
   public IAcadHyperlinks get_Hyperlinks() {
      return new IAcadHyperlinks(  invoke_method( null,
                         	  1301,
                         	  ( short ) 2 ).intVal() );
   }
   /**
    * IDs 1397 and 1398 sit outside the 1280 to 1302 run but follow the same get pattern with flag
    * 2.
    */
   public String get_EntityName() {
      return invoke_method( null,
                         	  1397,
                         	  ( short ) 2 ).StringVal();
   }
   public int get_EntityType() {
      return invoke_method( null,
                         	  1398,
                         	  ( short ) 2 ).intVal();
   }
   /**
    * Color as an int on ID 1280 is a separate member from get_TrueColor on ID 1302.
    */
   public int get_color() {
      return invoke_method( null,
                         	  1280,
                         	  ( short ) 2 ).intVal();
   }
   public void set_color( int color )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( color, VT_I4 ) },
         1280,
         ( short ) 4 );
   }
   /**
    * The point-specific properties use the small IDs 0x01 to 0x03, and these are local to this
    * interface: 0x02 here is Normal, while in IAcadPolyfaceMesh the same 0x02 is the indexed
    * Coordinate.
    */
   public Object get_Coordinates() {
      return invoke_method( null,
                         	  0x01,
                         	  ( short ) 2 ).ObjectVal();
   }
   public void set_Coordinates( Object coordinates )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( coordinates, VT_VARIANT ) },
         0x01,
         ( short ) 4 );
   }
   public Object get_Normal() {
      return invoke_method( null,
                         	  0x02,
                         	  ( short ) 2 ).ObjectVal();
   }
   public void set_Normal( Object normal )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( normal, VT_VARIANT ) },
         0x02,
         ( short ) 4 );
   }
   /**
    * Thickness is a double read and written through ID 0x03, with the setter tagging it VT_R8.
    */
   public double get_Thickness() {
      return invoke_method( null,
                         	  0x03,
                         	  ( short ) 2 ).doubleVal();
   }
   public void set_Thickness( double thickness )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( thickness, VT_R8 ) },
         0x03,
         ( short ) 4 );
   }
}
