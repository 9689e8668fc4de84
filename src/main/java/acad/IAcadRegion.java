package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implements a stub for input/output parameter of type IAcadRegion.
 */
 
public class IAcadRegion extends Dispatch implements COMconstants
{
	/**
	 * GUID associated to this class.
	 */
	public static final java.lang.String clsid       = "{0A7DC97A-45C2-4A83-B0D4-D8A621FA4479}";
 
	/** *********************************************************************
	 * Constructor:
	 *************************************************************************
	 * default constructor, a new COM object of this class is created.
	 * */
	public IAcadRegion()
	{
		// Creates a new COM object from the class GUID above. It does not attach to an existing
		// instance.
		super(clsid);
	}
 
	/** ********************************************************************
	 *  Constructor:
	 *************************************************************************
	 * Create an instance corresponding to existing COM object, by ProgId.
	 * @param progId String ProgId or CLSID of the existing instance
	 */
	public IAcadRegion(java.lang.String progId)
	{
		super(progId);
	}
 
	/** *********************************************************************
	 *  Constructor:
	 *************************************************************************
	 * Create an instance corresponding to existing COM object, by pointer.
	 * @param COMptr int pointer of existing instance
	 */
	public IAcadRegion(int COMptr)
	{
		// Wraps an existing interface pointer. Nothing here checks that the pointer really refers
		// to this interface.
		super (COMptr);
	}
   		
	public IAcadRegion(java.lang.Object COMptr)
	{
		super (COMptr);
	}
  		
	 
	/**
	 *  Constructor:
	 *  Create an instance of this class from a COM pointer.
	 * @param COMptr int : COM pointer
	 * @param socket int : unused
	 */
	public IAcadRegion(int COMptr, int socket)
	{
		// The socket argument is not passed on. Only the class GUID and the pointer reach the base
		// class.
		super (clsid, COMptr);
	}
 
	/**
	 *  Constructor:
	 *  Create an instance for the given identifier from a COM pointer.
	 * @param key String : identifier passed to the base class
	 * @param COMptr int : COM pointer
	 * @param socket int : unused
	 */
	public IAcadRegion(java.lang.String key, int COMptr, int socket)
	{
		// Works like the two-int constructor, except that the caller's key takes the place of the
		// class GUID.
		super (key, COMptr);
	}
  		 
 
	/**
	 * method  <B>get_Handle()</B> stub for property Handle.
	 * @return  String
	 */
	public java.lang.String get_Handle()
	{
		// Getters invoke with kind 2 (property get), setters with kind 4 (property put) and
		// methods with kind 1. The number before the kind is the dispatch ID and must match the
		// server's interface exactly.
		return invoke_method(null, 1024, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>get_ObjectName()</B> stub for property ObjectName.
	 * @return  String
	 */
	public java.lang.String get_ObjectName()
	{
		return invoke_method(null, 1025, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>GetXData()</B> stub for method GetXData.
	 * @return void
	 */
	public void GetXData(java.lang.String AppName, java.lang.Object[] XDataType, java.lang.Object[] XDataValue)
	{
		// 8 is a string. 16396 is 16384, the by-reference flag, plus 12, a variant. Both arrays
		// are therefore passed by reference so the server can fill them, and the call itself
		// returns nothing.
		Jvariant [] args = {
			new Jvariant(AppName, 8),
			new Jvariant(XDataType, 16396),
			new Jvariant(XDataValue, 16396)
		};
		invoke_method_void(args, 1026, (short) 1);
	}
 
	/**
	 * method  <B>SetXData()</B> stub for method SetXData.
	 * @return void
	 */
	public void SetXData(java.lang.Object XDataType, java.lang.Object XDataValue)
	{
		// Both arguments go as plain variants (12) for input only, unlike the by-reference arrays
		// in GetXData.
		Jvariant [] args = {new Jvariant(XDataType, 12),new Jvariant(XDataValue, 12)};
		invoke_method_void(args,1027,(short) 1);
	}
 
	/**
	 * method  <B>Delete()</B> stub for method Delete.
	 * @return void
	 */
	public void Delete()
	{
		// Delete uses dispatch ID 1028 and Erase uses 1141. They are two separate members, not
		// aliases.
		invoke_method_void(null,1028,(short) 1);
	}
 
	/**
	 * method  <B>get_ObjectID()</B> stub for property ObjectID.
	 * @return  int
	 */
	public int get_ObjectID()
	{
		return invoke_method(null, 1029, (short) 2).intVal();
	}
 
	/**
	 * method  <B>get_Application()</B> stub for property Application.
	 * @return  Object
	 */
	public java.lang.Object get_Application()
	{
		return invoke_method(null, 1030, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_Database()</B> stub for property Database.
	 * @return  IAcadDatabase
	 */
	public IAcadDatabase get_Database()
	{
		// The result is read as an int pointer and wrapped in a new proxy on every call. Two calls
		// give two distinct Java objects, so do not compare the results with ==.
		return new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal());
	}
 
	/**
	 * method  <B>get_HasExtensionDictionary()</B> stub for property HasExtensionDictionary.
	 * @return  boolean
	 */
	public boolean get_HasExtensionDictionary()
	{
		return invoke_method(null, 1032, (short) 2).booleanVal();
	}
 
	/**
	 * method  <B>GetExtensionDictionary()</B> stub for method GetExtensionDictionary.
	 * @return  IAcadDictionary
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		// This is invoked as a method (kind 1), not as a property get, even though it takes no
		// arguments.
		return new IAcadDictionary(invoke_method(null,1033,(short) 1).intVal());
	}
 
	/**
	 * method  <B>get_OwnerID()</B> stub for property OwnerID.
	 * @return  int
	 */
	public int get_OwnerID()
	{
		return invoke_method(null, 1034, (short) 2).intVal();
	}
 
	/**
	 * method  <B>get_Document()</B> stub for property Document.
	 * @return  Object
	 */
	public java.lang.Object get_Document()
	{
		return invoke_method(null, 1035, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>Erase()</B> stub for method Erase.
	 * @return void
	 */
	public void Erase()
	{
		invoke_method_void(null,1141,(short) 1);
	}
 
	/**
	 * method  <B>get_TrueColor()</B> stub for property TrueColor.
	 * @return  IAcadAcCmColor
	 */
	public IAcadAcCmColor get_TrueColor()
	{
		// Like get_Database, this returns a new proxy on every call.
		return new IAcadAcCmColor(invoke_method(null, 1302, (short) 2).intVal());
	}
 
	/**
	 * method  <B>set_TrueColor()</B> stub for property TrueColor.
	 * @return  void
	 */
	public void set_TrueColor(IAcadAcCmColor pVal)
	{
		// The color proxy is passed as a dispatch pointer (9). Getter and setter share dispatch ID
		// 1302 and differ only in invoke kind.
		Jvariant [] args = {new Jvariant(pVal,9)};
		invoke_method_void(args,1302,(short) 4);
	}
 
	/**
	 * method  <B>get_Layer()</B> stub for property Layer.
	 * @return  String
	 */
	public java.lang.String get_Layer()
	{
		return invoke_method(null, 1281, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Layer()</B> stub for property Layer.
	 * @return  void
	 */
	public void set_Layer(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,1281,(short) 4);
	}
 
	/**
	 * method  <B>get_Linetype()</B> stub for property Linetype.
	 * @return  String
	 */
	public java.lang.String get_Linetype()
	{
		return invoke_method(null, 1282, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Linetype()</B> stub for property Linetype.
	 * @return  void
	 */
	public void set_Linetype(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,1282,(short) 4);
	}
 
	/**
	 * method  <B>get_LinetypeScale()</B> stub for property LinetypeScale.
	 * @return  double
	 */
	public double get_LinetypeScale()
	{
		return invoke_method(null, 1283, (short) 2).doubleVal();
	}
 
	/**
	 * method  <B>set_LinetypeScale()</B> stub for property LinetypeScale.
	 * @return  void
	 */
	public void set_LinetypeScale(double pVal)
	{
		// 5 is a double.
		Jvariant [] args = {new Jvariant(pVal,5)};
		invoke_method_void(args,1283,(short) 4);
	}
 
	/**
	 * method  <B>get_Visible()</B> stub for property Visible.
	 * @return  boolean
	 */
	public boolean get_Visible()
	{
		return invoke_method(null, 1284, (short) 2).booleanVal();
	}
 
	/**
	 * method  <B>set_Visible()</B> stub for property Visible.
	 * @return  void
	 */
	public void set_Visible(boolean pVal)
	{
		// 11 is the COM boolean variant type, not a Java boolean.
		Jvariant [] args = {new Jvariant(pVal,11)};
		invoke_method_void(args,1284,(short) 4);
	}
 
	/**
	 * method  <B>ArrayPolar()</B> stub for method ArrayPolar.
	 * @return  Object
	 */
	public java.lang.Object ArrayPolar(int NumberOfObjects, double AngleToFill, java.lang.Object BasePoint)
	{
		// The count is sent as type 22, the angle as a double (5) and the point as a variant (12).
		// Each code must match the type the server declares for that parameter.
		Jvariant [] args = {
			new Jvariant(NumberOfObjects, 22),
			new Jvariant(AngleToFill, 5),
			new Jvariant(BasePoint, 12)
		};
		return invoke_method(args, 1285, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>ArrayRectangular()</B> stub for method ArrayRectangular.
	 * @return  Object
	 */
	public java.lang.Object ArrayRectangular(int NumberOfRows, int NumberOfColumns, int NumberOfLevels, double xSpace, double ySpace, double zSpace)
	{
		// The three counts share one type and the three spacings share another. Swapping two of
		// them is therefore not caught by type and silently changes the result, so keep the
		// server's parameter order.
		Jvariant [] args = {
			new Jvariant(NumberOfRows, 22),
			new Jvariant(NumberOfColumns, 22),
			new Jvariant(NumberOfLevels, 22),
			new Jvariant(xSpace, 5),
			new Jvariant(ySpace, 5),
			new Jvariant(zSpace, 5)
		};
		return invoke_method(args, 1286, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>Highlight()</B> stub for method Highlight.
	 * @return void
	 */
	public void Highlight(boolean HighlightFlag)
	{
		Jvariant [] args = {new Jvariant(HighlightFlag, 11)};
		invoke_method_void(args,1287,(short) 1);
	}
 
	/**
	 * method  <B>Copy()</B> stub for method Copy.
	 * @return  Object
	 */
	public java.lang.Object Copy()
	{
		// Copy, Mirror, Mirror3D, ArrayPolar, ArrayRectangular, IntersectWith and Explode return
		// the raw variant content as Object, not as a typed proxy. The caller must cast or wrap
		// it.
		return invoke_method(null, 1288, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>Move()</B> stub for method Move.
	 * @return void
	 */
	public void Move(java.lang.Object FromPoint, java.lang.Object ToPoint)
	{
		// Order matters: the first argument is the source point and the second is the destination.
		Jvariant [] args = {new Jvariant(FromPoint, 12),new Jvariant(ToPoint, 12)};
		invoke_method_void(args,1289,(short) 1);
	}
 
	/**
	 * method  <B>Rotate()</B> stub for method Rotate.
	 * @return void
	 */
	public void Rotate(java.lang.Object BasePoint, double RotationAngle)
	{
		Jvariant [] args = {new Jvariant(BasePoint, 12),new Jvariant(RotationAngle, 5)};
		invoke_method_void(args,1290,(short) 1);
	}
 
	/**
	 * method  <B>Rotate3D()</B> stub for method Rotate3D.
	 * @return void
	 */
	public void Rotate3D(java.lang.Object Point1, java.lang.Object Point2, double RotationAngle)
	{
		Jvariant [] args = {
			new Jvariant(Point1, 12),
			new Jvariant(Point2, 12),
			new Jvariant(RotationAngle, 5)
		};
		invoke_method_void(args,1291,(short) 1);
	}
 
	/**
	 * method  <B>Mirror()</B> stub for method Mirror.
	 * @return  Object
	 */
	public java.lang.Object Mirror(java.lang.Object Point1, java.lang.Object Point2)
	{
		Jvariant [] args = {new Jvariant(Point1, 12),new Jvariant(Point2, 12)};
		return invoke_method(args, 1292, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>Mirror3D()</B> stub for method Mirror3D.
	 * @return  Object
	 */
	public java.lang.Object Mirror3D(java.lang.Object Point1, java.lang.Object Point2, java.lang.Object Point3)
	{
		Jvariant [] args = {
			new Jvariant(Point1, 12),
			new Jvariant(Point2, 12),
			new Jvariant(Point3, 12)
		};
		return invoke_method(args, 1293, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>ScaleEntity()</B> stub for method ScaleEntity.
	 * @return void
	 */
	public void ScaleEntity(java.lang.Object BasePoint, double ScaleFactor)
	{
		Jvariant [] args = {new Jvariant(BasePoint, 12),new Jvariant(ScaleFactor, 5)};
		invoke_method_void(args,1294,(short) 1);
	}
 
	/**
	 * method  <B>TransformBy()</B> stub for method TransformBy.
	 * @return void
	 */
	public void TransformBy(java.lang.Object TransformationMatrix)
	{
		Jvariant [] args = {new Jvariant(TransformationMatrix, 12)};
		invoke_method_void(args,1295,(short) 1);
	}
 
	/**
	 * method  <B>Update()</B> stub for method Update.
	 * @return void
	 */
	public void Update()
	{
		invoke_method_void(null,1296,(short) 1);
	}
 
	/**
	 * method  <B>GetBoundingBox()</B> stub for method GetBoundingBox.
	 * @return void
	 */
	public void GetBoundingBox(java.lang.Object[] MinPoint, java.lang.Object[] MaxPoint)
	{
		// Passed by reference (16396) in the same way as the GetXData arrays, so the server can
		// fill in the corners.
		Jvariant [] args = {new Jvariant(MinPoint, 16396),new Jvariant(MaxPoint, 16396)};
		invoke_method_void(args,1297,(short) 1);
	}
 
	/**
	 * method  <B>IntersectWith()</B> stub for method IntersectWith.
	 * @return  Object
	 */
	public java.lang.Object IntersectWith(java.lang.Object IntersectObject, int intersectOption)
	{
		// The other entity goes as a dispatch pointer (9) and the option as a 32-bit integer (3).
		Jvariant [] args = {
			new Jvariant(IntersectObject, 9),
			new Jvariant(intersectOption, 3)
		};
		return invoke_method(args, 1298, (short) 1).ObjectVal();
	}
 
	/**
	 * method  <B>get_PlotStyleName()</B> stub for property PlotStyleName.
	 * @return  String
	 */
	public java.lang.String get_PlotStyleName()
	{
		return invoke_method(null, 1299, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_PlotStyleName()</B> stub for property PlotStyleName.
	 * @return  void
	 */
	public void set_PlotStyleName(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,1299,(short) 4);
	}
 
	/**
	 * method  <B>get_Lineweight()</B> stub for property Lineweight.
	 * @return  int
	 */
	public int get_Lineweight()
	{
		return invoke_method(null, 1300, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_Lineweight()</B> stub for property Lineweight.
	 * @return  void
	 */
	public void set_Lineweight(int pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,3)};
		invoke_method_void(args,1300,(short) 4);
	}
 
	/**
	 * method  <B>get_Hyperlinks()</B> stub for property Hyperlinks.
	 * @return  IAcadHyperlinks
	 */
	public IAcadHyperlinks get_Hyperlinks()
	{
		return new IAcadHyperlinks(invoke_method(null, 1301, (short) 2).intVal());
	}
 
	/**
	 * method  <B>get_EntityName()</B> stub for property EntityName.
	 * @return  String
	 */
	public java.lang.String get_EntityName()
	{
		return invoke_method(null, 1397, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>get_EntityType()</B> stub for property EntityType.
	 * @return  int
	 */
	public int get_EntityType()
	{
		return invoke_method(null, 1398, (short) 2).intVal();
	}
 
	/**
	 * method  <B>get_color()</B> stub for property color.
	 * @return  int
	 */
	public int get_color()
	{
		// Color (1280) and TrueColor (1302) are separate members. Setting one here does not go
		// through the other.
		return invoke_method(null, 1280, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_color()</B> stub for property color.
	 * @return  void
	 */
	public void set_color(int pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,3)};
		invoke_method_void(args,1280,(short) 4);
	}
 
	/**
	 * method  <B>get_Area()</B> stub for property Area.
	 * @return  double
	 */
	public double get_Area()
	{
		// The region's own members use dispatch IDs starting at 1. These IDs only mean something
		// on this interface: other classes in this package use the same numbers for different
		// members.
		return invoke_method(null, 1, (short) 2).doubleVal();
	}
 
	/**
	 * method  <B>get_Centroid()</B> stub for property Centroid.
	 * @return  Object
	 */
	public java.lang.Object get_Centroid()
	{
		return invoke_method(null, 2, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_MomentOfInertia()</B> stub for property MomentOfInertia.
	 * @return  Object
	 */
	public java.lang.Object get_MomentOfInertia()
	{
		return invoke_method(null, 3, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_Normal()</B> stub for property Normal.
	 * @return  Object
	 */
	public java.lang.Object get_Normal()
	{
		return invoke_method(null, 4, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_Perimeter()</B> stub for property Perimeter.
	 * @return  double
	 */
	public double get_Perimeter()
	{
		return invoke_method(null, 5, (short) 2).doubleVal();
	}
 
	/**
	 * method  <B>get_PrincipalDirections()</B> stub for property PrincipalDirections.
	 * @return  Object
	 */
	public java.lang.Object get_PrincipalDirections()
	{
		return invoke_method(null, 6, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_PrincipalMoments()</B> stub for property PrincipalMoments.
	 * @return  Object
	 */
	public java.lang.Object get_PrincipalMoments()
	{
		return invoke_method(null, 7, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_ProductOfInertia()</B> stub for property ProductOfInertia.
	 * @return  double
	 */
	public double get_ProductOfInertia()
	{
		// This is read as a double, while the other inertia values come back as Object.
		return invoke_method(null, 8, (short) 2).doubleVal();
	}
 
	/**
	 * method  <B>get_RadiiOfGyration()</B> stub for property RadiiOfGyration.
	 * @return  Object
	 */
	public java.lang.Object get_RadiiOfGyration()
	{
		return invoke_method(null, 9, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>Boolean()</B> stub for method Boolean.
	 * @return void
	 */
	public void Boolean(int booleanType, IAcadRegion regionObj)
	{
		// The other region is passed as a dispatch pointer. booleanType is a 32-bit integer whose
		// meaning is set by the server. The call returns nothing.
		Jvariant [] args = {
			new Jvariant(booleanType, 3),
			new Jvariant(regionObj, 9)
		};
		invoke_method_void(args,10,(short) 1);
	}
 
	/**
	 * method  <B>Explode()</B> stub for method Explode.
	 * @return  Object
	 */
	public java.lang.Object Explode()
	{
		return invoke_method(null, 11, (short) 1).ObjectVal();
	}
 
}
