package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Late-bound wrapper. Every member calls invoke_method with a fixed dispid and an autoType of
 * getter, setter or function. The dispids must match the server's members exactly; a wrong one
 * reaches a different member or fails only at call time.
 */
public class IAcad3DFace extends Dispatch implements COMconstants
{
	public static final String clsid = "{E6DC4387-6A52-4530-AE10-7C77494A5ACE}";
	
	/**
	 * Creates a new instance of the object think of this as similar to new
	 * Foo() in C++
	 */
	public IAcad3DFace()
	{
		super( clsid);
	} // end of constructor
	
	public IAcad3DFace( String progid)
	{
		super( progid);
	} // end of constructor
	
	/**
	 * This constructor serves as a bridge to the dispatch from a different apartment
	 * @param rep - a pointer to another apartment
	 */
	public IAcad3DFace( int rep)
	{
		super( rep);
	} // end of constructor

	/**
	 * Allows an object to be created from a preexisting ifc, generally this is used to create a coclass from an interface
	 * passed back by a COM automation method
	 */
	public IAcad3DFace( Object o)
	{
		super( o);
	} // end of constructor
	
	public IAcad3DFace( int rep, int lcid)
	{
		super( clsid, rep);
	} // end of constructor
	
	public IAcad3DFace( String progId, int rep, int lcid)
	{
		super( progId, rep);
	} // end of constructor
	
	/** Get'r Function **/
	public String get_Handle( )
	{
		// A null argument array means the member is called with no parameters.
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1024, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_Handle
	
	/** Get'r Function **/
	public String get_ObjectName( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1025, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_ObjectName
	
	public void GetXData( String appname, Object[] xdtype, Object[] xdvalue)
	{
		// Both arrays are sent by reference so the call can write its results into them. The
		// caller reads the data from these arrays after the call, not from a return value.
		Jvariant vj[] = new Jvariant[ 3];
		vj[0] = new Jvariant( appname, VT_BSTR);
		vj[1] = new Jvariant( xdtype, VT_VARIANT | VT_BYREF);
		vj[2] = new Jvariant( xdvalue, VT_VARIANT | VT_BYREF);
		invoke_method_void( vj, /* dispid */ 1026, /* autoType */ TYPE_FUNCTION);
	} // end of GetXData
	
	public void SetXData( Object xdtype, Object xdvalue)
	{
		Jvariant vj[] = new Jvariant[ 2];
		// Unlike GetXData, both values go by value as plain variants, so nothing is written back
		// to the caller.
		vj[0] = new Jvariant( xdtype, VT_VARIANT);
		vj[1] = new Jvariant( xdvalue, VT_VARIANT);
		invoke_method_void( vj, /* dispid */ 1027, /* autoType */ TYPE_FUNCTION);
	} // end of SetXData
	
	public void Delete( )
	{
		invoke_method_void( ( Jvariant[]) null, /* dispid */ 1028, /* autoType */ TYPE_FUNCTION);
	} // end of Delete
	
	/** Get'r Function **/
	public int get_ObjectID( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1029, /* autoType */ TYPE_GETTER).intVal();
	} // end of get_ObjectID
	
	/** Get'r Function **/
	public Object get_Application( )
	{
		// Returned as a plain Object. The Object constructors of the wrapper classes accept such a
		// value.
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1030, /* autoType */ TYPE_GETTER).ObjectVal();
	} // end of get_Application
	
	/** Get'r Function **/
	public IAcadDatabase get_Database( )
	{
		// The result's int value is handed to the int constructor, so every call builds a new
		// IAcadDatabase wrapper.
		return (new IAcadDatabase( (int) invoke_method( ( Jvariant[]) null, /* dispid */ 1031, /* autoType */ TYPE_GETTER).intVal()));
	} // end of get_Database
	
	/** Get'r Function **/
	public boolean get_HasExtensionDictionary( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1032, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_HasExtensionDictionary
	
	public IAcadDictionary GetExtensionDictionary( )
	{
		return (new IAcadDictionary( (int) invoke_method( ( Jvariant[]) null, /* dispid */ 1033, /* autoType */ TYPE_FUNCTION).intVal()));
	} // end of GetExtensionDictionary
	
	/** Get'r Function **/
	public int get_OwnerID( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1034, /* autoType */ TYPE_GETTER).intVal();
	} // end of get_OwnerID
	
	/** Get'r Function **/
	public Object get_Document( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1035, /* autoType */ TYPE_GETTER).ObjectVal();
	} // end of get_Document
	
	public void Erase( )
	{
		// Erase uses its own dispid, 1141, separate from Delete at 1028, so the two are distinct
		// members.
		invoke_method_void( ( Jvariant[]) null, /* dispid */ 1141, /* autoType */ TYPE_FUNCTION);
	} // end of Erase
	
	/** Get'r Function **/
	public IAcadAcCmColor get_TrueColor( )
	{
		// The getter and the setter share dispid 1302 and differ only in autoType. Changing one
		// without the other splits the property.
		return (new IAcadAcCmColor( (int) invoke_method( ( Jvariant[]) null, /* dispid */ 1302, /* autoType */ TYPE_GETTER).intVal()));
	} // end of get_TrueColor
	
	/** Put'r Function **/
	public void set_TrueColor( IAcadAcCmColor param_trueColor)
	{
		Jvariant vj[] = new Jvariant[ 1];
		// The color wrapper is sent as a dispatch object, not as a plain variant.
		vj[0] = new Jvariant( param_trueColor, VT_DISPATCH);
		invoke_method_void( vj, /* dispid */ 1302, /* autoType */ TYPE_SETTER);
	} // end of set_TrueColor
	
	/** Get'r Function **/
	public String get_Layer( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1281, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_Layer
	
	/** Put'r Function **/
	public void set_Layer( String param_layer)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_layer, VT_BSTR);
		invoke_method_void( vj, /* dispid */ 1281, /* autoType */ TYPE_SETTER);
	} // end of set_Layer
	
	/** Get'r Function **/
	public String get_Linetype( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1282, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_Linetype
	
	/** Put'r Function **/
	public void set_Linetype( String param_linetype)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_linetype, VT_BSTR);
		invoke_method_void( vj, /* dispid */ 1282, /* autoType */ TYPE_SETTER);
	} // end of set_Linetype
	
	/** Get'r Function **/
	public double get_LinetypeScale( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1283, /* autoType */ TYPE_GETTER).doubleVal();
	} // end of get_LinetypeScale
	
	/** Put'r Function **/
	public void set_LinetypeScale( double param_linetypeScale)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_linetypeScale, VT_R8);
		invoke_method_void( vj, /* dispid */ 1283, /* autoType */ TYPE_SETTER);
	} // end of set_LinetypeScale
	
	/** Get'r Function **/
	public boolean get_Visible( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1284, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_Visible
	
	/** Put'r Function **/
	public void set_Visible( boolean param_visible)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_visible, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 1284, /* autoType */ TYPE_SETTER);
	} // end of set_Visible
	
	public Object ArrayPolar( int numberOfObjects, double angleToFill, Object centerPoint)
	{
		Jvariant vj[] = new Jvariant[ 3];
		// 22 is VT_INT, as the inline comment says. Integer arguments here go as VT_INT, while
		// set_Lineweight and IntersectWith send VT_I4. Copy the variant type for each member from
		// its own line rather than from a neighbor.
		vj[0] = new Jvariant( numberOfObjects, /* VT_INT */ 22);
		vj[1] = new Jvariant( angleToFill, VT_R8);
		vj[2] = new Jvariant( centerPoint, VT_VARIANT);
		return invoke_method( vj, /* dispid */ 1285, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of ArrayPolar
	
	public Object ArrayRectangular( int numberOfRows, int numberOfColumns, int numberOfLevels, double distBetweenRows, double distBetweenCols, double distBetweenLevels)
	{
		Jvariant vj[] = new Jvariant[ 6];
		// The slots must follow the member's parameter order: rows, columns and levels, then the
		// three distances.
		vj[0] = new Jvariant( numberOfRows, /* VT_INT */ 22);
		vj[1] = new Jvariant( numberOfColumns, /* VT_INT */ 22);
		vj[2] = new Jvariant( numberOfLevels, /* VT_INT */ 22);
		vj[3] = new Jvariant( distBetweenRows, VT_R8);
		vj[4] = new Jvariant( distBetweenCols, VT_R8);
		vj[5] = new Jvariant( distBetweenLevels, VT_R8);
		return invoke_method( vj, /* dispid */ 1286, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of ArrayRectangular
	
	public void Highlight( boolean HighlightFlag)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( HighlightFlag, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 1287, /* autoType */ TYPE_FUNCTION);
	} // end of Highlight
	
	public Object Copy( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1288, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of Copy
	
	public void Move( Object fromPoint, Object toPoint)
	{
		Jvariant vj[] = new Jvariant[ 2];
		vj[0] = new Jvariant( fromPoint, VT_VARIANT);
		vj[1] = new Jvariant( toPoint, VT_VARIANT);
		invoke_method_void( vj, /* dispid */ 1289, /* autoType */ TYPE_FUNCTION);
	} // end of Move
	
	public void Rotate( Object basePoint, double rotationAngle)
	{
		Jvariant vj[] = new Jvariant[ 2];
		vj[0] = new Jvariant( basePoint, VT_VARIANT);
		vj[1] = new Jvariant( rotationAngle, VT_R8);
		invoke_method_void( vj, /* dispid */ 1290, /* autoType */ TYPE_FUNCTION);
	} // end of Rotate
	
	public void Rotate3D( Object point1, Object point2, double rotationAngle)
	{
		Jvariant vj[] = new Jvariant[ 3];
		vj[0] = new Jvariant( point1, VT_VARIANT);
		vj[1] = new Jvariant( point2, VT_VARIANT);
		vj[2] = new Jvariant( rotationAngle, VT_R8);
		invoke_method_void( vj, /* dispid */ 1291, /* autoType */ TYPE_FUNCTION);
	} // end of Rotate3D
	
	public Object Mirror( Object point1, Object point2)
	{
		Jvariant vj[] = new Jvariant[ 2];
		vj[0] = new Jvariant( point1, VT_VARIANT);
		vj[1] = new Jvariant( point2, VT_VARIANT);
		return invoke_method( vj, /* dispid */ 1292, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of Mirror
	
	public Object Mirror3D( Object point1, Object point2, Object point3)
	{
		Jvariant vj[] = new Jvariant[ 3];
		vj[0] = new Jvariant( point1, VT_VARIANT);
		vj[1] = new Jvariant( point2, VT_VARIANT);
		vj[2] = new Jvariant( point3, VT_VARIANT);
		return invoke_method( vj, /* dispid */ 1293, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of Mirror3D
	
	public void ScaleEntity( Object basePoint, double scaleFactor)
	{
		Jvariant vj[] = new Jvariant[ 2];
		vj[0] = new Jvariant( basePoint, VT_VARIANT);
		vj[1] = new Jvariant( scaleFactor, VT_R8);
		invoke_method_void( vj, /* dispid */ 1294, /* autoType */ TYPE_FUNCTION);
	} // end of ScaleEntity
	
	public void TransformBy( Object transformationMatrix)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( transformationMatrix, VT_VARIANT);
		invoke_method_void( vj, /* dispid */ 1295, /* autoType */ TYPE_FUNCTION);
	} // end of TransformBy
	
	public void Update( )
	{
		invoke_method_void( ( Jvariant[]) null, /* dispid */ 1296, /* autoType */ TYPE_FUNCTION);
	} // end of Update
	
	public void GetBoundingBox( Object[] minPoint, Object[] maxPoint)
	{
		Jvariant vj[] = new Jvariant[ 2];
		// Both corners are out parameters sent by reference. The caller's arrays receive the
		// minimum and maximum points.
		vj[0] = new Jvariant( minPoint, VT_VARIANT | VT_BYREF);
		vj[1] = new Jvariant( maxPoint, VT_VARIANT | VT_BYREF);
		invoke_method_void( vj, /* dispid */ 1297, /* autoType */ TYPE_FUNCTION);
	} // end of GetBoundingBox
	
	public Object IntersectWith( Object intersectObject, int option)
	{
		Jvariant vj[] = new Jvariant[ 2];
		// The other object goes as VT_DISPATCH, so it must be a dispatch object, not a point
		// variant.
		vj[0] = new Jvariant( intersectObject, VT_DISPATCH);
		vj[1] = new Jvariant( option, VT_I4);
		return invoke_method( vj, /* dispid */ 1298, /* autoType */ TYPE_FUNCTION).ObjectVal();
	} // end of IntersectWith
	
	/** Get'r Function **/
	public String get_PlotStyleName( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1299, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_PlotStyleName
	
	/** Put'r Function **/
	public void set_PlotStyleName( String param_plotStyleName)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_plotStyleName, VT_BSTR);
		invoke_method_void( vj, /* dispid */ 1299, /* autoType */ TYPE_SETTER);
	} // end of set_PlotStyleName
	
	/** Get'r Function **/
	public int get_Lineweight( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1300, /* autoType */ TYPE_GETTER).intVal();
	} // end of get_Lineweight
	
	/** Put'r Function **/
	public void set_Lineweight( int param_Lineweight)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_Lineweight, VT_I4);
		invoke_method_void( vj, /* dispid */ 1300, /* autoType */ TYPE_SETTER);
	} // end of set_Lineweight
	
	/** Get'r Function **/
	public IAcadHyperlinks get_Hyperlinks( )
	{
		return (new IAcadHyperlinks( (int) invoke_method( ( Jvariant[]) null, /* dispid */ 1301, /* autoType */ TYPE_GETTER).intVal()));
	} // end of get_Hyperlinks
	
	/** Get'r Function **/
	public String get_EntityName( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1397, /* autoType */ TYPE_GETTER).StringVal();
	} // end of get_EntityName
	
	/** Get'r Function **/
	public int get_EntityType( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1398, /* autoType */ TYPE_GETTER).intVal();
	} // end of get_EntityType
	
	/** Get'r Function **/
	public int get_color( )
	{
		// The color index is a plain int on dispid 1280, separate from TrueColor at 1302.
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1280, /* autoType */ TYPE_GETTER).intVal();
	} // end of get_color
	
	/** Put'r Function **/
	public void set_color( int param_color)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( param_color, VT_I4);
		invoke_method_void( vj, /* dispid */ 1280, /* autoType */ TYPE_SETTER);
	} // end of set_color
	
	/** Get'r Function **/
	public Object get_Coordinates( )
	{
		// Dispid 1 reads or writes the whole coordinate list, while dispid 8 addresses a single
		// vertex by index.
		return invoke_method( ( Jvariant[]) null, /* dispid */ 1, /* autoType */ TYPE_GETTER).ObjectVal();
	} // end of get_Coordinates
	
	/** Put'r Function **/
	public void set_Coordinates( Object coordinates)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( coordinates, VT_VARIANT);
		invoke_method_void( vj, /* dispid */ 1, /* autoType */ TYPE_SETTER);
	} // end of set_Coordinates
	
	/** Get'r Function **/
	public boolean get_VisibilityEdge1( )
	{
		// The four edge properties use consecutive dispids from 2 to 5, one for each edge number.
		return invoke_method( ( Jvariant[]) null, /* dispid */ 2, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_VisibilityEdge1
	
	/** Put'r Function **/
	public void set_VisibilityEdge1( boolean visiblity)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( visiblity, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 2, /* autoType */ TYPE_SETTER);
	} // end of set_VisibilityEdge1
	
	/** Get'r Function **/
	public boolean get_VisibilityEdge2( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 3, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_VisibilityEdge2
	
	/** Put'r Function **/
	public void set_VisibilityEdge2( boolean visiblity)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( visiblity, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 3, /* autoType */ TYPE_SETTER);
	} // end of set_VisibilityEdge2
	
	/** Get'r Function **/
	public boolean get_VisibilityEdge3( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 4, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_VisibilityEdge3
	
	/** Put'r Function **/
	public void set_VisibilityEdge3( boolean visiblity)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( visiblity, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 4, /* autoType */ TYPE_SETTER);
	} // end of set_VisibilityEdge3
	
	/** Get'r Function **/
	public boolean get_VisibilityEdge4( )
	{
		return invoke_method( ( Jvariant[]) null, /* dispid */ 5, /* autoType */ TYPE_GETTER).booleanVal();
	} // end of get_VisibilityEdge4
	
	/** Put'r Function **/
	public void set_VisibilityEdge4( boolean visiblity)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( visiblity, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 5, /* autoType */ TYPE_SETTER);
	} // end of set_VisibilityEdge4
	
	public boolean GetInvisibleEdge( int index)
	{
		Jvariant vj[] = new Jvariant[ 1];
		// The index is not range-checked here and goes straight to the server.
		vj[0] = new Jvariant( index, /* VT_INT */ 22);
		return invoke_method( vj, /* dispid */ 6, /* autoType */ TYPE_FUNCTION).booleanVal();
	} // end of GetInvisibleEdge
	
	public void SetInvisibleEdge( int index, boolean state)
	{
		Jvariant vj[] = new Jvariant[ 2];
		vj[0] = new Jvariant( index, /* VT_INT */ 22);
		vj[1] = new Jvariant( state, VT_BOOL);
		invoke_method_void( vj, /* dispid */ 7, /* autoType */ TYPE_FUNCTION);
	} // end of SetInvisibleEdge
	
	/** Get'r Function **/
	public Object get_Coordinate( int index)
	{
		Jvariant vj[] = new Jvariant[ 1];
		vj[0] = new Jvariant( index, /* VT_INT */ 22);
		// Indexed property: the index travels as the only argument of a getter call.
		return invoke_method( vj, /* dispid */ 8, /* autoType */ TYPE_GETTER).ObjectVal();
	} // end of get_Coordinate
	
	/** Put'r Function **/
	public void set_Coordinate( int index, Object pVal)
	{
		Jvariant vj[] = new Jvariant[ 2];
		// The index must come first and the new value second, because the arguments are bound by
		// position.
		vj[0] = new Jvariant( index, /* VT_INT */ 22);
		vj[1] = new Jvariant( pVal, VT_VARIANT);
		invoke_method_void( vj, /* dispid */ 8, /* autoType */ TYPE_SETTER);
	} // end of set_Coordinate

} // end of class

/* end of IAcad3DFace.java */
