/*
 * Wraps the COM dispatch interface of a ray entity: the same shared entity members as
 * IAcadRasterImage, plus three properties for its own points and direction. Each member packs its
 * arguments into tagged Jvariant values, calls the inherited invoke_method or invoke_method_void
 * with a dispatch ID and call kind, and converts the reply. Getter and setter pairs share an ID
 * and differ only in DISPATCH_PROPERTYGET versus DISPATCH_PROPERTYPUT. The ray's own properties
 * use IDs 1 to 3, which IAcadRasterImage uses for Brightness, Contrast and Fade, so these IDs only
 * mean something on the interface being wrapped.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadRay extends Dispatch implements COMconstants
{
	// GUID of IAcadRay
	public static final String clsid = "{5B8581A5-35DB-4AD5-BB54-7997D2650B85}";
	// Constructors
	public IAcadRay()
	{
		super(clsid);
	}
	
	/**
	 * Binds to a caller-supplied class identifier instead of clsid.
	 */
	public IAcadRay(String clsidS)
	{
		super(clsidS);
	}
	
	//Constructor for IAcadRay object
	public IAcadRay(int ptr)
	{
		super(ptr);
	}
	
	/**
	 * Wraps an object obtained elsewhere, leaving to the Dispatch superclass how it is attached.
	 */
	public IAcadRay(Object obj)
	{
		super(obj);
	}
	
	public IAcadRay(int dispatch,int ptr)
	{
		super(clsid, dispatch);
	}
	
	public IAcadRay(String clsidS,int dispatch,int ptr)
	{
		super(clsidS, dispatch);
	}
	
	
	/**
	 * Sends a null argument array and reads the reply with StringVal; the other no-argument
	 * getters change only the ID and converter.
	 */
	public String get_Handle()
	{
		Jvariant jvar = invoke_method(null, 1024, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}
	
	public String get_ObjectName()
	{
		Jvariant jvar = invoke_method(null, 1025, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}
	
	/**
	 * AppName goes in with tag 8 and both arrays with tag 16396. No result is read, so any
	 * returned data can only arrive through those arrays.
	 */
	public void GetXData(String AppName, Object[] XDataType, Object[] XDataValue)
	{
		Jvariant jvar[] = new Jvariant[3];
		jvar[0] = new Jvariant(AppName,8);
		jvar[1] = new Jvariant(XDataType, 16396);
		jvar[2] = new Jvariant(XDataValue, 16396);
		
		invoke_method_void(jvar, 1026, DISPATCH_METHOD);
	}
	
	/**
	 * Both values are plain Objects with tag 12, not the arrays GetXData takes.
	 */
	public void SetXData(Object XDataType, Object XDataValue)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(XDataType,12);
		jvar[1] = new Jvariant(XDataValue,12);
		
		invoke_method_void(jvar,1027,DISPATCH_METHOD);
	}
	
	public void Delete()
	{
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}
	
	public int get_ObjectID()
	{
		Jvariant jvar = invoke_method(null, 1029, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}
	
	public Object get_Application()
	{
		Jvariant jvar = invoke_method(null, 1030, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}
	
	/**
	 * Builds a new IAcadDatabase from the reply's intVal on every call, so repeated calls give
	 * separate wrapper objects.
	 */
	public IAcadDatabase get_Database()
	{
		Jvariant jvar = invoke_method(null, 1031, DISPATCH_PROPERTYGET);
		return new IAcadDatabase( jvar.intVal() );
	}
	
	public boolean get_HasExtensionDictionary()
	{
		Jvariant jvar = invoke_method(null, 1032, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}
	
	/**
	 * Uses DISPATCH_METHOD rather than a property get, then wraps the reply like get_Database.
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		Jvariant jvar = invoke_method(null, 1033, DISPATCH_METHOD);
		return new IAcadDictionary(jvar.intVal());
	}
	
	public int get_OwnerID()
	{
		Jvariant jvar = invoke_method(null, 1034, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}
	
	public Object get_Document()
	{
		Jvariant jvar = invoke_method(null, 1035, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}
	
	/**
	 * Goes through ID 1141, separate from Delete's 1028; neither wrapper calls the other.
	 */
	public void Erase()
	{
		invoke_method_void(null, 1141, DISPATCH_METHOD);
	}
	
	public IAcadAcCmColor get_TrueColor()
	{
		Jvariant jvar = invoke_method(null, 1302, DISPATCH_PROPERTYGET);
		return new IAcadAcCmColor(jvar.intVal());
	}
	
	/**
	 * Sends the wrapper object with tag 9, while get_TrueColor rebuilds a wrapper from intVal;
	 * both use ID 1302.
	 */
	public void set_TrueColor(IAcadAcCmColor Color)
	{
		Jvariant jvar = new Jvariant(Color,9);
		invoke_method_void(new Jvariant[] {jvar}, 1302, DISPATCH_PROPERTYPUT);
	}
	
	public String get_Layer()
	{
		Jvariant jvar = invoke_method(null, 1281, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}
	
	public void set_Layer(String Layer)
	{
		Jvariant jvar = new Jvariant(Layer,8);
		invoke_method_void(new Jvariant[] {jvar}, 1281, DISPATCH_PROPERTYPUT);
	}
	
	public String get_Linetype()
	{
		Jvariant jvar = invoke_method(null, 1282, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}
	
	public void set_Linetype(String Linetype)
	{
		Jvariant jvar = new Jvariant(Linetype,8);
		invoke_method_void(new Jvariant[] {jvar}, 1282, DISPATCH_PROPERTYPUT);
	}
	
	public double get_LinetypeScale()
	{
		Jvariant jvar = invoke_method(null, 1283, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}
	
	public void set_LinetypeScale(double LinetypeScale)
	{
		Jvariant jvar = new Jvariant(LinetypeScale,5);
		invoke_method_void(new Jvariant[] {jvar}, 1283, DISPATCH_PROPERTYPUT);
	}
	
	public boolean get_Visible()
	{
		Jvariant jvar = invoke_method(null, 1284, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}
	
	public void set_Visible(boolean objVisible)
	{
		Jvariant jvar = new Jvariant(objVisible,11);
		invoke_method_void(new Jvariant[] {jvar}, 1284, DISPATCH_PROPERTYPUT);
	}
	
	/**
	 * Counts here and in ArrayRectangular use tag 22, while the other int arguments in this class,
	 * such as IntersectType, Lineweight and color, use tag 3.
	 */
	public Object ArrayPolar(int NumberofObjects,double AngletoFill,Object CenterPoint)
	{
		Jvariant jvar[] = new Jvariant[3];
		jvar[0] = new Jvariant(NumberofObjects,22);
		jvar[1] = new Jvariant(AngletoFill, 5);
		jvar[2] = new Jvariant(CenterPoint,12);
		
		Jvariant jvarret = invoke_method(jvar,1285,DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	
	public Object ArrayRectangular(int NumberofRows,int NumberofColumns,int NumberofLevels,double DistBetweenRows,double DistBetweenColumns, double DistBetweenLevels)
	{
		Jvariant jvar[] = new Jvariant[6];
		jvar[0] = new Jvariant(NumberofRows,22);
		jvar[1] = new Jvariant(NumberofColumns,22);
		jvar[2] = new Jvariant(NumberofLevels,22);
		jvar[3] = new Jvariant(DistBetweenRows,5);
		jvar[4] = new Jvariant(DistBetweenColumns,5);
		jvar[5] = new Jvariant(DistBetweenLevels,5);
		
		Jvariant jvarret = invoke_method(jvar,1286,DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	
	public void Highlight(boolean HighlightFlag)
	{
		Jvariant jvar = new Jvariant(HighlightFlag,11);
		invoke_method_void(new Jvariant[] {jvar}, 1287, DISPATCH_METHOD);
	}
	
	public Object Copy()
	{
		Jvariant jvarret = invoke_method(null, 1288, DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	
	/**
	 * Points go in as opaque Objects with tag 12 and are not checked here before the call.
	 */
	public void Move(Object FromPoint,Object ToPoint)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(FromPoint,12);
		jvar[1] = new Jvariant(ToPoint,12);
		
		invoke_method_void(jvar,1289,DISPATCH_METHOD);
	}
	
	public void Rotate(Object BasePoint, double RotationAngle)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(BasePoint, 12);
		jvar[1] = new Jvariant(RotationAngle, 5);

		invoke_method_void(jvar, 1290, DISPATCH_METHOD);
	}
	
	public void Rotate3D(Object Point1, Object Point2, double RotationAngle)
	{
		Jvariant jvar[] = new Jvariant[3];
		jvar[0] = new Jvariant(Point1, 12);
		jvar[1] = new Jvariant(Point2, 12);
		jvar[2] = new Jvariant(RotationAngle,5);

		invoke_method_void(jvar, 1291, DISPATCH_METHOD);
	}
	
	public Object Mirror(Object Point1, Object Point2)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(Point1,12);
		jvar[1] = new Jvariant(Point2,12);

		Jvariant jvarret = invoke_method(jvar, 1292, DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	
	public Object Mirror3D(Object Point1, Object Point2, Object Point3)
	{
		Jvariant jvar[] = new Jvariant[3];
		jvar[0] = new Jvariant(Point1,12);
		jvar[1] = new Jvariant(Point2,12);
		jvar[2] = new Jvariant(Point3,12);

		Jvariant jvarret = invoke_method(jvar, 1293, DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	
	public void ScaleEntity(Object BasePoint, double ScaleFactor)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(BasePoint,12);
		jvar[1] = new Jvariant(ScaleFactor,5);

		invoke_method_void(jvar, 1294, DISPATCH_METHOD);
	}
	
	public void TransformBy(Object TransformationMatrix)
	{
		Jvariant jvar = new Jvariant(TransformationMatrix,12);
		invoke_method_void(new Jvariant[] {jvar}, 1295, DISPATCH_METHOD);
	}
	
	public void Update()
	{
		invoke_method_void(null, 1296, DISPATCH_METHOD);
	}
	
	/**
	 * No result is read, so the arrays passed with tag 16396 are the only way the corner points
	 * can come back.
	 */
	public void GetBoundingBox(Object[] MinPoint,Object[] MaxPoint)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(MinPoint, 16396);
		jvar[1] = new Jvariant(MaxPoint, 16396);

		invoke_method_void(jvar, 1297, DISPATCH_METHOD);
	}
	
	/**
	 * The other entity is tagged 9 like a wrapper object, and the type is tagged 3.
	 */
	public Object IntersectWith(Object IntersectObject,int IntersectType)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(IntersectObject,9);
		jvar[1] = new Jvariant(IntersectType,3);

		Jvariant jvarret = invoke_method(jvar, 1298, DISPATCH_METHOD);
		return jvarret.ObjectVal();
	}
	  

	public String get_PlotStyleName()
	{
		Jvariant jvar = invoke_method(null, 1299, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}

	public void set_PlotStyleName(String PlotStyleName)
	{
		Jvariant jvar = new Jvariant(PlotStyleName,8);
		invoke_method_void(new Jvariant[] {jvar}, 1299, DISPATCH_PROPERTYPUT);
	}

	public int get_Lineweight()
	{
		Jvariant jvar = invoke_method(null, 1300, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}

	public void set_Lineweight(int Lineweight)
	{
		Jvariant jvar = new Jvariant(Lineweight,3);
		invoke_method_void(new Jvariant[] {jvar}, 1300, DISPATCH_PROPERTYPUT);
	}

	public IAcadHyperlinks get_Hyperlinks()
	{
		Jvariant jvar = invoke_method(null, 1301, DISPATCH_PROPERTYGET);
		return new IAcadHyperlinks(jvar.intVal());
	}

	public String get_EntityName()
	{
		Jvariant jvar = invoke_method(null, 1397, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}

	public int get_EntityType()
	{
		Jvariant jvar = invoke_method(null, 1398, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}
	  



	/**
	 * Plain int color under ID 1280, apart from the TrueColor wrapper under ID 1302.
	 */
	public int get_color()
	{
		Jvariant jvar = invoke_method(null, 1280, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}

	public void set_color(int color)
	{
		Jvariant jvar = new Jvariant(color,3);
		invoke_method_void(new Jvariant[] {jvar}, 1280, DISPATCH_PROPERTYPUT);
	}
	  

	/**
	 * Returns whatever ObjectVal yields, with no conversion to a Java coordinate type;
	 * set_BasePoint sends a value back with tag 12 under the same ID 1.
	 */
	public Object get_BasePoint()
	{
		Jvariant jvar = invoke_method(null, 1, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}

	public void set_BasePoint(Object BasePoint)
	{
		Jvariant jvar = new Jvariant(BasePoint,12);
		invoke_method_void(new Jvariant[] {jvar}, 1, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Second point of the ray under ID 2, handled exactly like BasePoint as an opaque Object with
	 * tag 12.
	 */
	public Object get_SecondPoint()
	{
		Jvariant jvar = invoke_method(null, 2, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}

	public void set_SecondPoint(Object SecondPoint)
	{
		Jvariant jvar = new Jvariant(SecondPoint,12);
		invoke_method_void(new Jvariant[] {jvar}, 2, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Read and written as an opaque Object like the two points. This class holds no fields of its
	 * own, so each get goes to the remote object again.
	 */
	public Object get_DirectionVector()
	{
		Jvariant jvar = invoke_method(null, 3, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}

	public void set_DirectionVector(Object DirectionVector)
	{
		Jvariant jvar = new Jvariant(DirectionVector,12);
		invoke_method_void(new Jvariant[] {jvar}, 3, DISPATCH_PROPERTYPUT);
	}
}
