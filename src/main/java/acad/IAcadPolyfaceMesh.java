/*
 * Wraps a COM dispatch object for a polyface mesh entity, forwarding each Java call to the
 * inherited invoke_method or invoke_method_void. Each call carries an argument array, a dispatch
 * ID and a call kind: 1 for a method, 2 for a property get, 4 for a property put. The common
 * entity members use the same IDs as IAcadPoint. The difference is the mesh block at the end:
 * coordinates can be read whole or one vertex at a time, vertex and face counts have only getters,
 * and faces have only a setter. The class holds nothing beyond Dispatch, so it imposes no call
 * order.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Dispatch supplies the invoke methods, and COMconstants supplies the VT_ constants that tag each
 * argument's variant type.
 */
public class IAcadPolyfaceMesh extends Dispatch implements COMconstants {
   /**
    * The no-argument constructor and the (int, int) constructor pass this identifier to Dispatch,
    * while the others bind to the target the caller supplies.
    */
   public static final String clsid = "{058B7D06-FCB3-4B36-B39A-F3AF39435604}";
   public IAcadPolyfaceMesh() { super( clsid ); }
   public IAcadPolyfaceMesh( String target ) { super( target ); }
   public IAcadPolyfaceMesh( int targetID ) { super( targetID ); }
   public IAcadPolyfaceMesh( Object destObj ) { super( destObj ); }
   /**
    * Only clsid and j reach Dispatch; the second int is accepted and then not used.
    */
   public IAcadPolyfaceMesh( int j, int ignore ) { super( clsid, j ); }
   public IAcadPolyfaceMesh( String intf, int j, int ignore ) { super( intf, j ); }
   /**
    * A property get on ID 1024, whose returned variant is converted to a String.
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
    * The two arrays are tagged VT_VARIANT | VT_BYREF, the COM by-reference marking through which
    * this method hands back type codes and values; appName goes by value as a BSTR.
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
    * Both collections go by value as single VARIANTs, the reverse of GetXData's by-reference
    * arrays.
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
    * Delete (ID 1028) and Erase (ID 1141) are distinct method calls despite similar names.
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
   public Object get_Application() {
      return invoke_method( null,
                         	  1030,
                         	  ( short ) 2 ).ObjectVal();
   }
   /**
    * The variant's int value becomes the targetID of a new IAcadDatabase, whereas get_Application
    * and get_Document return the raw Object.
    */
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
    * Sent with flag 1 as a method call, not a property get; its int result seeds a new
    * IAcadDictionary.
    */
   public IAcadDictionary GetExtensionDictionary()  {
      return new IAcadDictionary(   invoke_method( null,
                         	1033,
                         	( short ) 1 ).intVal() );
   }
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
   public IAcadAcCmColor get_TrueColor() {
      return new IAcadAcCmColor(  invoke_method( null,
                         	  1302,
                         	  ( short ) 2 ).intVal() );
   }
   /**
    * Shares ID 1302 with get_TrueColor and differs only by flag 4; the color object is tagged
    * VT_DISPATCH.
    */
   public void set_TrueColor( IAcadAcCmColor color )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( color, VT_DISPATCH ) },
         1302,
         ( short ) 4 );
   }
   public String get_Layer() {
      return invoke_method( null,
                         	  1281,
                         	  ( short ) 2 ).StringVal();
   }
   /**
    * Write half of the layer pair: ID 1281 with flag 4, where get_Layer uses 1281 with flag 2.
    */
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
    * The double is tagged VT_R8 so it matches the doubleVal read from the same ID 1283.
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
   /**
    * The boolean is tagged VT_BOOL, and get_Visible reads it back with booleanVal from the same ID
    * 1284.
    */
   public void set_Visible( boolean visible )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( visible, VT_BOOL ) },
         1284,
         ( short ) 4 );
   }
   /**
    * Count as VT_INT, angle as VT_R8, center as a VARIANT; the call's result is returned
    * unconverted.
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
    * IDispatch matches arguments by position, so the three VT_INT counts must precede the three
    * VT_R8 distances exactly as listed.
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
    * Sent as a method call (flag 1) although it carries a value, unlike the flag 4 property puts.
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
    * Points pass through as VARIANTs with no conversion here; the call returns nothing.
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
   /**
    * Base point as a VARIANT and factor as VT_R8 on ID 1294, with no result returned.
    */
   public void ScaleEntity(  Object basePoint, 
                          double scaleFactor )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( basePoint, VT_VARIANT ),
         new Jvariant( scaleFactor, VT_R8 ) },
         1294,
         ( short ) 1 );
   }
   /**
    * The matrix is a single VARIANT argument, and this class does not check its shape.
    */
   public void TransformBy(  Object transformationMatrix )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( transformationMatrix, VT_VARIANT ) },
         1295,
         ( short ) 1 );
   }
   /**
    * A method call on ID 1296 with no arguments and no result.
    */
   public void Update()  {
      invoke_method_void( null,
                         	1296,
                         	( short ) 1 );
   }
   /**
    * Corner points return through by-reference variants, so the arrays passed in carry the
    * results.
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
    * The other entity is tagged VT_DISPATCH and option VT_I4; the result is returned as an Object.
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
   public int get_Lineweight() {
      return invoke_method( null,
                         	  1300,
                         	  ( short ) 2 ).intVal();
   }
   /**
    * Write half of ID 1300, tagged VT_I4 to match intVal on the read side.
    */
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
    * ID 1280 carries the int color, a member distinct from the TrueColor object on 1302.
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
    * The setter sits before its getter here; order in the class has no effect, since both use ID
    * 0x01 and differ only in flag 4 versus 2.
    */
   public void set_Coordinates( Object coordinates )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( coordinates, VT_VARIANT ) },
         0x01,
         ( short ) 4 );
   }
   public Object get_Coordinates() {
      return invoke_method( null,
                         	  0x01,
                         	  ( short ) 2 ).ObjectVal();
   }
   /**
    * An indexed property get: the index is the one argument sent with flag 2 on ID 0x02, so
    * get_Coordinate(3) asks for the vertex at index 3 alone instead of the whole set from
    * get_Coordinates.
    */
   public Object get_Coordinate(  int index ) {
      return invoke_method( new Jvariant[]{
         new Jvariant( index, VT_INT ) },
         0x02,
         ( short ) 2 ).ObjectVal();
   }
   /**
    * For the indexed put, the index goes first and the new point second; swapping them would send
    * the point where the index is expected.
    */
   public void set_Coordinate(  int index, 
                          Object point )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( index, VT_INT ),
         new Jvariant( point, VT_VARIANT ) },
         0x02,
         ( short ) 4 );
   }
   /**
    * A vertex count with no matching setter in this class, read through intVal.
    */
   public int get_NumberOfVertices() {
      return invoke_method( null,
                         	  0x03,
                         	  ( short ) 2 ).intVal();
   }
   /**
    * The face count likewise has only a getter, on ID 0x04.
    */
   public int get_NumberOfFaces() {
      return invoke_method( null,
                         	  0x04,
                         	  ( short ) 2 ).intVal();
   }
   /**
    * Faces have only a setter, on ID 0x50 outside the 0x01 to 0x04 run, and the whole face data
    * goes as one VARIANT.
    */
   public void set_Faces( Object faces )  {
      invoke_method_void( new Jvariant[]{
         new Jvariant( faces, VT_VARIANT ) },
         0x50,
         ( short ) 4 );
   }
}
