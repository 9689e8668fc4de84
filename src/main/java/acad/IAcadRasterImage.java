/*
 * Wraps the COM dispatch interface of a raster image entity so Java code can read and change it
 * through late-bound calls. Each member packs its arguments into Jvariant values with a numeric
 * type tag and passes them, with a dispatch ID and a call kind, to the inherited invoke_method or
 * invoke_method_void. It then unpacks the returned Jvariant with the converter that matches its
 * Java return type. A getter and its setter share one dispatch ID and differ only in
 * DISPATCH_PROPERTYGET versus DISPATCH_PROPERTYPUT. Members shared with other entity wrappers use
 * IDs from 1024 up, while the image-specific properties use the small IDs 1 to 17.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadRasterImage extends Dispatch implements COMconstants
{
	/**
	 * Class identifier given to the Dispatch superclass by the constructors that receive no
	 * identifier of their own.
	 */
	public static final String clsid = "{6B8FA01D-B1D5-44C3-8BF3-B955A4964869}";
	public IAcadRasterImage()
	{
		super(clsid);
	}
	
	public IAcadRasterImage(String clsidS)
	{
		super(clsidS);
	}
	
	/**
	 * Wraps an existing interface pointer given as an int, the same form get_Database,
	 * GetExtensionDictionary and get_Hyperlinks use when they turn a result's intVal into a new
	 * wrapper.
	 */
	public IAcadRasterImage(int ptr)
	{
		super(ptr);
	}
	
	public IAcadRasterImage(Object obj)
	{
		super(obj);
	}
	
	public IAcadRasterImage(int dispatch,int ptr)
	{
		super(clsid, dispatch);
	}
	
	public IAcadRasterImage(String clsidS,int dispatch,int ptr)
	{
		super(clsidS, dispatch);
	}
	
	
	/**
	 * Passes a null argument array and converts the reply with StringVal; the other no-argument
	 * getters differ only in dispatch ID and converter.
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
	 * Arguments are packed in call order. AppName gets tag 8, which every String argument in this
	 * class uses, and both arrays get tag 16396, the tag GetBoundingBox also uses for its arrays.
	 * No return value is read, so anything the call produces can only come back through the two
	 * arrays.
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
	 * Unlike GetXData, both values go in as plain Objects with tag 12, the tag this class also
	 * uses for points, the transformation matrix and the clip boundary.
	 */
	public void SetXData(Object XDataType, Object XDataValue)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(XDataType,12);
		jvar[1] = new Jvariant(XDataValue,12);
		
		invoke_method_void(jvar,1027,DISPATCH_METHOD);
	}
	
	/**
	 * Delete (1028) and Erase (1141) are reached through different dispatch IDs, and neither
	 * wrapper calls the other.
	 */
	public void Delete()
	{
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}
	
	public int get_ObjectID()
	{
		Jvariant jvar = invoke_method(null, 1029, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}
	
	/**
	 * Returns the raw ObjectVal result without wrapping it, unlike get_Database, which builds an
	 * IAcadDatabase from the reply's intVal.
	 */
	public Object get_Application()
	{
		Jvariant jvar = invoke_method(null, 1030, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}
	
	/**
	 * Builds a fresh IAcadDatabase from the reply on every call, so two calls yield two distinct
	 * Java wrapper objects.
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
	 * Invoked with DISPATCH_METHOD rather than as a property get, then wrapped the same way as
	 * get_Database; get_HasExtensionDictionary above is the separate property read.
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
	 * Passes the color wrapper itself with tag 9, while get_TrueColor goes the other way by
	 * reading intVal and building a new IAcadAcCmColor; both use ID 1302.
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
	 * The object count here and the three counts in ArrayRectangular use tag 22, while the other
	 * int arguments in this class (IntersectType, Lineweight, color, Brightness, Contrast, Fade)
	 * use tag 3.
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
	
	/**
	 * Six arguments go in positional order: three counts with tag 22, then three distances with
	 * the double tag 5. The returned value is handed back unconverted through ObjectVal.
	 */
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
	 * Both points are passed as opaque Objects with tag 12, and this wrapper does no check on
	 * their contents before the call.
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
	 * As with GetXData, no result is read, so the two arrays passed with tag 16396 are the only
	 * route for the box corners to come back.
	 */
	public void GetBoundingBox(Object[] MinPoint,Object[] MaxPoint)
	{
		Jvariant jvar[] = new Jvariant[2];
		jvar[0] = new Jvariant(MinPoint, 16396);
		jvar[1] = new Jvariant(MaxPoint, 16396);

		invoke_method_void(jvar, 1297, DISPATCH_METHOD);
	}
	
	/**
	 * The other entity goes in with tag 9, the same tag set_TrueColor uses for a wrapper object,
	 * and the intersection type goes in with tag 3.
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
	 * Plain int color under ID 1280, kept apart from the TrueColor wrapper under ID 1302.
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
	 * The image-specific properties use dispatch IDs 1 to 17 from here on. These IDs only have
	 * meaning on this interface, since IAcadRay uses 1 to 3 for its own point properties.
	 */
	public int get_Brightness()
	{
		Jvariant jvar = invoke_method(null, 1, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}

	public void set_Brightness(int Brightness)
	{
		Jvariant jvar = new Jvariant(Brightness,3);
		invoke_method_void(new Jvariant[] {jvar}, 1, DISPATCH_PROPERTYPUT);
	}

	public int get_Contrast()
	{
		Jvariant jvar = invoke_method(null, 2, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}

	public void set_Contrast(int Contrast)
	{
		Jvariant jvar = new Jvariant(Contrast,3);
		invoke_method_void(new Jvariant[] {jvar}, 2, DISPATCH_PROPERTYPUT);
	}

	public int get_Fade()
	{
		Jvariant jvar = invoke_method(null, 3, DISPATCH_PROPERTYGET);
		return jvar.intVal();
	}

	public void set_Fade(int Fade)
	{
		Jvariant jvar = new Jvariant(Fade,3);
		invoke_method_void(new Jvariant[] {jvar}, 3, DISPATCH_PROPERTYPUT);
	}

	/**
	 * The origin is read and written as an opaque Object with tag 12, like the point arguments of
	 * Move and Rotate.
	 */
	public Object get_Origin()
	{
		Jvariant jvar = invoke_method(null, 4, DISPATCH_PROPERTYGET);
		return jvar.ObjectVal();
	}

	public void set_Origin(Object Origin)
	{
		Jvariant jvar = new Jvariant(Origin,12);
		invoke_method_void(new Jvariant[] {jvar}, 4, DISPATCH_PROPERTYPUT);
	}

	public double get_Rotation()
	{
		Jvariant jvar = invoke_method(null, 5, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public void set_Rotation(double Rotation)
	{
		Jvariant jvar = new Jvariant(Rotation,5);
		invoke_method_void(new Jvariant[] {jvar}, 5, DISPATCH_PROPERTYPUT);
	}
	  

	/**
	 * ImageWidth and ImageHeight (IDs 6 and 7) can be both read and written, whereas get_Width and
	 * get_Height further down (IDs 15 and 14) have no setter in this class.
	 */
	public double get_ImageWidth()
	{
		Jvariant jvar = invoke_method(null, 6, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public void set_ImageWidth(double ImageWidth)
	{
		Jvariant jvar = new Jvariant(ImageWidth,5);
		invoke_method_void(new Jvariant[] {jvar}, 6, DISPATCH_PROPERTYPUT);
	}

	public double get_ImageHeight()
	{
		Jvariant jvar = invoke_method(null, 7, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public void set_ImageHeight(double ImageHeight)
	{
		Jvariant jvar = new Jvariant(ImageHeight,5);
		invoke_method_void(new Jvariant[] {jvar}, 7, DISPATCH_PROPERTYPUT);
	}

	public String get_Name()
	{
		Jvariant jvar = invoke_method(null, 8, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}

	public void set_Name(String Name)
	{
		Jvariant jvar = new Jvariant(Name,8);
		invoke_method_void(new Jvariant[] {jvar}, 8, DISPATCH_PROPERTYPUT);
	}
	  

	/**
	 * The setter comes before its getter here; both use ID 9, and the value travels as a string
	 * with tag 8.
	 */
	public void set_ImageFile(String fval)
	{
		Jvariant jvar = new Jvariant(fval,8);
		invoke_method_void(new Jvariant[] {jvar}, 9, DISPATCH_PROPERTYPUT);
	}

	public String get_ImageFile()
	{
		Jvariant jvar = invoke_method(null, 9, DISPATCH_PROPERTYGET);
		return jvar.StringVal();
	}
	  

	public boolean get_ImageVisibility()
	{
		Jvariant jvar = invoke_method(null, 10, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}

	public void set_ImageVisibility(boolean ImageVisibility)
	{
		Jvariant jvar = new Jvariant(ImageVisibility,11);
		invoke_method_void(new Jvariant[] {jvar}, 10, DISPATCH_PROPERTYPUT);
	}
	  

	public boolean get_ClippingEnabled()
	{
		Jvariant jvar = invoke_method(null, 11, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}

	public void set_ClippingEnabled(boolean fval)
	{
		Jvariant jvar = new Jvariant(fval,11);
		invoke_method_void(new Jvariant[] {jvar}, 11, DISPATCH_PROPERTYPUT);
	}
	  

	public boolean get_Transparency()
	{
		Jvariant jvar = invoke_method(null, 12, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}

	public void set_Transparency(boolean fval)
	{
		Jvariant jvar = new Jvariant(fval,11);
		invoke_method_void(new Jvariant[] {jvar}, 12, DISPATCH_PROPERTYPUT);
	}
	  
	

	/**
	 * A method call with one Object argument tagged 12 and no result read; ClippingEnabled under
	 * ID 11 is a separate property.
	 */
	public void ClipBoundary(Object ClipBoundary)
	{
		Jvariant jvar = new Jvariant(ClipBoundary,12);
		invoke_method_void(new Jvariant[] {jvar}, 13, DISPATCH_METHOD);
	}
	
	public double get_Height()
	{
		Jvariant jvar = invoke_method(null, 14, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public double get_Width()
	{
		Jvariant jvar = invoke_method(null, 15, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public boolean get_ShowRotation()
	{
		Jvariant jvar = invoke_method(null, 16, DISPATCH_PROPERTYGET);
		return jvar.booleanVal();
	}

	public void set_ShowRotation(boolean ShowRotation)
	{
		Jvariant jvar = new Jvariant(ShowRotation,11);
		invoke_method_void(new Jvariant[] {jvar}, 16, DISPATCH_PROPERTYPUT);
	}



	/**
	 * A property under ID 17, distinct from the ScaleEntity method under ID 1294, which also takes
	 * a base point.
	 */
	public double get_ScaleFactor()
	{
		Jvariant jvar = invoke_method(null, 17, DISPATCH_PROPERTYGET);
		return jvar.doubleVal();
	}

	public void set_ScaleFactor(double ScaleFactor)
	{
		Jvariant jvar = new Jvariant(ScaleFactor,5);
		invoke_method_void(new Jvariant[] {jvar}, 17, DISPATCH_PROPERTYPUT);
	}
}
