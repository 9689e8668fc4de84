/*
 * Wraps an arc drawing object reached through COM automation, sending each property read, property
 * write and method call to the server by numeric dispatch id through the bridge's Dispatch base.
 * Each wrapper packs its arguments into a Jvariant array tagged with a variant type, calls
 * invoke_method or invoke_method_void with the id and a kind flag (C_PROPERTYGET, C_PROPERTYPUT or
 * C_METHOD), and converts the returned Jvariant with StringVal, intVal, doubleVal, booleanVal or
 * ObjectVal. The getter and setter of one property share one id and differ only in the kind flag.
 * Members that yield other automation objects wrap the returned integer in a new wrapper through
 * that type's int constructor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/** <pre>
 * COM Object  : IAcadArc
 * <pre>
 */

public class IAcadArc extends Dispatch implements COMconstants{


  /**
   * Class id handed to Dispatch by the no-argument constructor and by the (type, flags)
   * constructor; the other constructors never use it.
   */
  public static  final String clsid="{75FF9FD8-04FA-4D88-8903-2C806543E22E}";

  public IAcadArc()	{
    super(clsid);
  }
  /**
   * Lets the caller name the server object by its own prog id instead of the fixed clsid.
   */
  public IAcadArc(String progid){
    super(progid);
  }
  /**
   * Wraps an existing automation object given as an integer; get_Database, GetExtensionDictionary,
   * get_TrueColor and get_Hyperlinks build their results the same way, passing rc.intVal() to the
   * int constructor of their result types.
   */
  public IAcadArc(int disp){
    super(disp);
  }
  /**
   * Passes an arbitrary Java object straight to Dispatch, which decides how to wrap it.
   */
  public IAcadArc(Object from){
    super(from);
  }
  /**
   * Only clsid and type reach Dispatch; the flags argument is accepted but never forwarded.
   */
  public IAcadArc(int type,int flags){
    super(clsid,type);
  }
  /**
   * The third argument is ignored; name and flags go to the two-argument Dispatch constructor.
   */
  public IAcadArc(String name,int flags, int flag2)
  {
    super(name,flags);
  }

/**
 * WRAPPERS FOR COM METHODS
 **/

/**
 * Read-only property: Handle (0x400) 
 **/
  public String get_Handle( )
  {
    // Pattern for every getter without arguments: argv stays null, the id (here 1024) and
    // C_PROPERTYGET pick the property, and the result is converted to the Java return type.
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1024,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Read-only property: ObjectName (0x401) 
 **/
  public String get_ObjectName( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1025,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Method: GetXData (0x402) 
 **/
  public void   GetXData( String  AppName, Object [] XDataType, Object [] XDataValue)
  {
    Dispatch ret = this;
    // AppName goes by value as a BSTR while both arrays are tagged C_VT_VARIANT|C_VT_BYREF, the
    // COM form of out parameters; the wrapper returns void, so those arrays are the only channel
    // this call offers for data coming back.
    Jvariant [] argv=new Jvariant[3];
      argv[0]= new Jvariant(AppName, C_VT_BSTR);
      argv[1]= new Jvariant(XDataType, C_VT_VARIANT|C_VT_BYREF);
      argv[2]= new Jvariant(XDataValue, C_VT_VARIANT|C_VT_BYREF);
      ret.invoke_method_void(
      argv,1026,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: SetXData (0x403) 
 **/
  public void   SetXData( Object  XDataType, Object  XDataValue)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // Unlike GetXData, both arguments here are plain by-value VARIANTs, so the caller supplies
      // the type codes and values rather than receiving them.
      argv[0]= new Jvariant(XDataType, C_VT_VARIANT);
      argv[1]= new Jvariant(XDataValue, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,1027,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Delete (0x404) 
 **/
  public void   Delete( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Uses invoke_method_void with null arguments, so nothing from the server's reply reaches
      // the caller; id 1028 sits in the 0x400 block of members common to all drawing objects.
      ret.invoke_method_void(
      argv,1028,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Read-only property: ObjectID (0x405) 
 **/
  public int get_ObjectID( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The object id comes back as a Java int through intVal.
      Jvariant rc = ret.invoke_method(
      argv,1029,C_PROPERTYGET);
    return rc.intVal();
  }

/**
 * Read-only property: Application (0x406) 
 **/
  public Object   get_Application( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Returns the raw converted value from ObjectVal, unlike get_Database below, which wraps the
      // returned integer in a typed wrapper.
      Jvariant rc = ret.invoke_method(
      argv,1030,C_PROPERTYGET);
    return rc.ObjectVal();
  }

/**
 * Read-only property: Database (0x407) 
 **/
  public IAcadDatabase  get_Database( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The database is read as an integer and wrapped in a new IAcadDatabase through its int
      // constructor.
      Jvariant rc = ret.invoke_method(
      argv,1031,C_PROPERTYGET);
    return new IAcadDatabase(rc.intVal());
  }

/**
 * Read-only property: HasExtensionDictionary (0x408) 
 **/
  public boolean  get_HasExtensionDictionary( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1032,C_PROPERTYGET);
    return rc.booleanVal();
  }

/**
 * Method: GetExtensionDictionary (0x409) 
 **/
  public IAcadDictionary   GetExtensionDictionary( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Invoked as a C_METHOD rather than a property get, yet its result is wrapped from intVal
      // exactly like the object-valued properties.
      Jvariant rc = ret.invoke_method(
      argv,1033,C_METHOD);
    return new IAcadDictionary(rc.intVal());
  }

/**
 * Read-only property: OwnerID (0x40a) 
 **/
  public int get_OwnerID( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1034,C_PROPERTYGET);
    return rc.intVal();
  }

/**
 * Read-only property: Document (0x40b) 
 **/
  public Object   get_Document( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Like get_Application, the document comes back untyped through ObjectVal.
      Jvariant rc = ret.invoke_method(
      argv,1035,C_PROPERTYGET);
    return rc.ObjectVal();
  }

/**
 * Method: Erase (0x475) 
 **/
  public void   Erase( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Erase uses id 1141, outside both the 0x400 and 0x500 blocks around it.
      ret.invoke_method_void(
      argv,1141,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Property: TrueColor (0x516) 
 **/
  public IAcadAcCmColor  get_TrueColor( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The colour object is read under id 1302 and wrapped in IAcadAcCmColor.
      Jvariant rc = ret.invoke_method(
      argv,1302,C_PROPERTYGET);
    return new IAcadAcCmColor(rc.intVal());
  }
  public void set_TrueColor(IAcadAcCmColor  pacTrueColor)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The setter passes the wrapper tagged C_VT_DISPATCH under the same id 1302 with
      // C_PROPERTYPUT, so the server receives the colour object itself rather than a number.
      argv[0]= new Jvariant(pacTrueColor,C_VT_DISPATCH);
      ret.invoke_method_void(
      argv,1302,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: Layer (0x501) 
 **/
  public String get_Layer( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1281,C_PROPERTYGET);
    return rc.StringVal();
  }
  public void set_Layer( String  Layer)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // Layer names travel as BSTR strings, under the same id 1281 as get_Layer.
      argv[0]= new Jvariant(Layer,C_VT_BSTR);
      ret.invoke_method_void(
      argv,1281,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: Linetype (0x502) 
 **/
  public String get_Linetype( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1282,C_PROPERTYGET);
    return rc.StringVal();
  }
  public void set_Linetype( String  Linetype)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(Linetype,C_VT_BSTR);
      ret.invoke_method_void(
      argv,1282,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: LinetypeScale (0x503) 
 **/
  public double get_LinetypeScale( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1283,C_PROPERTYGET);
    return rc.doubleVal();
  }
  public void set_LinetypeScale(double  LinetypeScale)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // Scale values are sent as C_VT_R8 doubles, matching the doubleVal conversion in the getter.
      argv[0]= new Jvariant(LinetypeScale,C_VT_R8);
      ret.invoke_method_void(
      argv,1283,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: Visible (0x504) 
 **/
  public boolean get_Visible( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1284,C_PROPERTYGET);
    return rc.booleanVal();
  }
  public void set_Visible(boolean  bVisible)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The Java boolean is tagged C_VT_BOOL so the server receives an automation boolean.
      argv[0]= new Jvariant(bVisible,C_VT_BOOL);
      ret.invoke_method_void(
      argv,1284,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Method: ArrayPolar (0x505) 
 **/
  public Object   ArrayPolar( int  NumberOfObjects, double  AngleToFill, Object  CenterPoint)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[3];
      // The object count is tagged with type code 22, while enumerated integers elsewhere in this
      // class use C_VT_I4; the centre point goes as a VARIANT, and the created copies come back
      // untyped through ObjectVal.
      argv[0]= new Jvariant(NumberOfObjects, 22);
      argv[1]= new Jvariant(AngleToFill, C_VT_R8);
      argv[2]= new Jvariant(CenterPoint, C_VT_VARIANT);
    Jvariant rc = ret.invoke_method(
      argv,1285,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: ArrayRectangular (0x506) 
 **/
  public Object   ArrayRectangular( int  NumberOfRows, int  NumberOfColumns, int  NumberOfLevels, double  DistBetweenRows, double  DistBetweenCols, double  DistBetweenLevels)
  {
    Dispatch ret = this;
    // Position in argv is the server's parameter order: the three integer counts must come first,
    // then the three double spacings; swapping them would send a count where a distance is
    // expected.
    Jvariant [] argv=new Jvariant[6];
      argv[0]= new Jvariant(NumberOfRows, 22);
      argv[1]= new Jvariant(NumberOfColumns, 22);
      argv[2]= new Jvariant(NumberOfLevels, 22);
      argv[3]= new Jvariant(DistBetweenRows, C_VT_R8);
      argv[4]= new Jvariant(DistBetweenCols, C_VT_R8);
      argv[5]= new Jvariant(DistBetweenLevels, C_VT_R8);
    Jvariant rc = ret.invoke_method(
      argv,1286,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: Highlight (0x507) 
 **/
  public void   Highlight( boolean  HighlightFlagic)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(HighlightFlagic, C_VT_BOOL);
      ret.invoke_method_void(
      argv,1287,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Copy (0x508) 
 **/
  public Object   Copy( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1288,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: Move (0x509) 
 **/
  public void   Move( Object  fromPoint, Object  toPoint)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // Both points are passed as generic VARIANTs, so the caller must supply whatever point
      // representation the server accepts.
      argv[0]= new Jvariant(fromPoint, C_VT_VARIANT);
      argv[1]= new Jvariant(toPoint, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,1289,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Rotate (0x50a) 
 **/
  public void   Rotate( Object  BasePoint, double  RotationAngle)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // The base point goes as a VARIANT and the angle as a C_VT_R8 double.
      argv[0]= new Jvariant(BasePoint, C_VT_VARIANT);
      argv[1]= new Jvariant(RotationAngle, C_VT_R8);
      ret.invoke_method_void(
      argv,1290,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Rotate3D (0x50b) 
 **/
  public void   Rotate3D( Object  Point1, Object  Point2, double  RotationAngle)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[3];
      // The two points and the angle are sent in argv order Point1, Point2, RotationAngle, which
      // must match the server's parameter order.
      argv[0]= new Jvariant(Point1, C_VT_VARIANT);
      argv[1]= new Jvariant(Point2, C_VT_VARIANT);
      argv[2]= new Jvariant(RotationAngle, C_VT_R8);
      ret.invoke_method_void(
      argv,1291,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Mirror (0x50c) 
 **/
  public Object   Mirror( Object  point1, Object  point2)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // Unlike Move and Rotate, Mirror returns a value, read through ObjectVal.
      argv[0]= new Jvariant(point1, C_VT_VARIANT);
      argv[1]= new Jvariant(point2, C_VT_VARIANT);
    Jvariant rc = ret.invoke_method(
      argv,1292,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: Mirror3D (0x50d) 
 **/
  public Object   Mirror3D( Object  Point1, Object  Point2, Object  Point3)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[3];
      argv[0]= new Jvariant(Point1, C_VT_VARIANT);
      argv[1]= new Jvariant(Point2, C_VT_VARIANT);
      argv[2]= new Jvariant(Point3, C_VT_VARIANT);
    Jvariant rc = ret.invoke_method(
      argv,1293,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: ScaleEntity (0x50e) 
 **/
  public void   ScaleEntity( Object  basePoint, double  ScaleFactor)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // The scale factor is sent as a C_VT_R8 double beside the VARIANT base point.
      argv[0]= new Jvariant(basePoint, C_VT_VARIANT);
      argv[1]= new Jvariant(ScaleFactor, C_VT_R8);
      ret.invoke_method_void(
      argv,1294,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: TransformBy (0x50f) 
 **/
  public void   TransformBy( Object  TransformationMatrix)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The matrix is passed as one VARIANT; the wrapper does not check its shape.
      argv[0]= new Jvariant(TransformationMatrix, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,1295,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Update (0x510) 
 **/
  public void   Update( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,1296,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: GetBoundingBox (0x511) 
 **/
  public void   GetBoundingBox( Object [] MinPoint, Object [] MaxPoint)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // Both arrays are tagged C_VT_VARIANT|C_VT_BYREF as out parameters, as in GetXData, and the
      // method itself returns void.
      argv[0]= new Jvariant(MinPoint, C_VT_VARIANT|C_VT_BYREF);
      argv[1]= new Jvariant(MaxPoint, C_VT_VARIANT|C_VT_BYREF);
      ret.invoke_method_void(
      argv,1297,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: IntersectWith (0x512) 
 **/
  public Object   IntersectWith( Object  IntersectObject, int  option)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // The other entity is tagged C_VT_DISPATCH, and option is a C_VT_I4 integer, unlike the
      // counts in ArrayPolar and ArrayRectangular, which use type code 22.
      argv[0]= new Jvariant(IntersectObject, C_VT_DISPATCH);
      argv[1]= new Jvariant(option, C_VT_I4);
    Jvariant rc = ret.invoke_method(
      argv,1298,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Property: PlotStyleName (0x513) 
 **/
  public String get_PlotStyleName( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1299,C_PROPERTYGET);
    return rc.StringVal();
  }
  public void set_PlotStyleName( String  pbstrPlotStyleName)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The plot style name goes as a BSTR under the same id 1299 as its getter.
      argv[0]= new Jvariant(pbstrPlotStyleName,C_VT_BSTR);
      ret.invoke_method_void(
      argv,1299,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: Lineweight (0x514) 
 **/
  public int get_Lineweight( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1300,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_Lineweight(int  pacLnwt)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The lineweight integer is tagged C_VT_I4.
      argv[0]= new Jvariant(pacLnwt,C_VT_I4);
      ret.invoke_method_void(
      argv,1300,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: Hyperlinks (0x515) 
 **/
  public IAcadHyperlinks  get_Hyperlinks( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The hyperlink collection is read as an integer and wrapped in IAcadHyperlinks.
      Jvariant rc = ret.invoke_method(
      argv,1301,C_PROPERTYGET);
    return new IAcadHyperlinks(rc.intVal());
  }

/**
 * Read-only property: EntityName (0x575) 
 **/
  public String get_EntityName( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The entity name is read as a string, while get_EntityType below returns the type as an
      // int.
      Jvariant rc = ret.invoke_method(
      argv,1397,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Read-only property: EntityType (0x576) 
 **/
  public int get_EntityType( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1398,C_PROPERTYGET);
    return rc.intVal();
  }

/**
 * Property: color (0x500) 
 **/
  public int get_color( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,1280,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_color(int  colorObj)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // Colour here is a plain C_VT_I4 integer under id 1280, separate from the colour object
      // exchanged through TrueColor at id 1302.
      argv[0]= new Jvariant(colorObj,C_VT_I4);
      ret.invoke_method_void(
      argv,1280,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: StartPoint (0x1) 
 **/
  public Object   get_StartPoint( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // Arc-specific ids restart at 1, apart from the 0x400 and 0x500 blocks above; StartPoint and
      // EndPoint have getters only, so the endpoints can't be written directly through this
      // wrapper.
      Jvariant rc = ret.invoke_method(
      argv,1,C_PROPERTYGET);
    return rc.ObjectVal();
  }

/**
 * Property: Center (0x2) 
 **/
  public Object   get_Center( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,2,C_PROPERTYGET);
    return rc.ObjectVal();
  }
  public void set_Center(Object  CenterPoint)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The centre point is written back as a VARIANT under the same id 2 that get_Center reads.
      argv[0]= new Jvariant(CenterPoint, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,2,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: EndPoint (0x3) 
 **/
  public Object   get_EndPoint( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,3,C_PROPERTYGET);
    return rc.ObjectVal();
  }

/**
 * Property: Radius (0x4) 
 **/
  public double get_Radius( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,4,C_PROPERTYGET);
    return rc.doubleVal();
  }
  public void set_Radius(double  ArcRadius)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The radius is sent as a C_VT_R8 double, the same type doubleVal reads in get_Radius.
      argv[0]= new Jvariant(ArcRadius,C_VT_R8);
      ret.invoke_method_void(
      argv,4,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: StartAngle (0x5) 
 **/
  public double get_StartAngle( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,5,C_PROPERTYGET);
    return rc.doubleVal();
  }
  public void set_StartAngle(double  ArcStartAngle)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The start angle is sent as a C_VT_R8 double under id 5.
      argv[0]= new Jvariant(ArcStartAngle,C_VT_R8);
      ret.invoke_method_void(
      argv,5,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: EndAngle (0x6) 
 **/
  public double get_EndAngle( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,6,C_PROPERTYGET);
    return rc.doubleVal();
  }
  public void set_EndAngle(double  ArcEndAngle)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The end angle is sent as a C_VT_R8 double under id 6.
      argv[0]= new Jvariant(ArcEndAngle,C_VT_R8);
      ret.invoke_method_void(
      argv,6,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: TotalAngle (0x7) 
 **/
  public double get_TotalAngle( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // TotalAngle, ArcLength and Area are read-only here; no setter exists for ids 7, 8 or 11.
      Jvariant rc = ret.invoke_method(
      argv,7,C_PROPERTYGET);
    return rc.doubleVal();
  }

/**
 * Read-only property: ArcLength (0x8) 
 **/
  public double get_ArcLength( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,8,C_PROPERTYGET);
    return rc.doubleVal();
  }

/**
 * Property: Thickness (0x9) 
 **/
  public double get_Thickness( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,9,C_PROPERTYGET);
    return rc.doubleVal();
  }
  public void set_Thickness(double  Thickness)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The thickness is sent as a C_VT_R8 double under id 9.
      argv[0]= new Jvariant(Thickness,C_VT_R8);
      ret.invoke_method_void(
      argv,9,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Method: Offset (0xa) 
 **/
  public Object   Offset( double  Distance)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // Offset is a C_METHOD call with one double argument; whatever the server creates comes back
      // untyped through ObjectVal.
      argv[0]= new Jvariant(Distance, C_VT_R8);
    Jvariant rc = ret.invoke_method(
      argv,10,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Read-only property: Area (0xb) 
 **/
  public double get_Area( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,11,C_PROPERTYGET);
    return rc.doubleVal();
  }

/**
 * Property: Normal (0xc) 
 **/
  public Object   get_Normal( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,12,C_PROPERTYGET);
    return rc.ObjectVal();
  }
  public void set_Normal(Object  Normal)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The normal is written as a VARIANT under the same id 12 as get_Normal.
      argv[0]= new Jvariant(Normal, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,12,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

}
