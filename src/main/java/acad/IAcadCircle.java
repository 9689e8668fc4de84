/*
 * Wraps a circle entity held by the COM server for Java callers, through the bridge2java Dispatch
 * base. Each member packs its arguments into a Jvariant array, calls invoke_method or
 * invoke_method_void with a numeric dispatch ID and a call kind, then unwraps the returned variant
 * with StringVal, intVal, doubleVal, booleanVal or ObjectVal. A property's getter and setter share
 * one ID and differ only in DISPATCH_PROPERTYGET versus DISPATCH_PROPERTYPUT. The class declares
 * no instance fields, so each read or write is a call across to the COM object rather than a
 * cached value.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadCircle 
	extends Dispatch 
	implements COMconstants 
{
 
	/**
	 * Class ID string handed to the base constructor by the no-argument and the two-int
	 * constructors, so those two create or bind by this class rather than by a caller-supplied
	 * name.
	 */
	public static final String clsid 
		= "{46A82B9E-FA08-484A-85AA-7F847F68A682}";

	public IAcadCircle()
	{
		super(clsid);
	}
	
	public IAcadCircle(String s)
	{
		super(s);
	}

	public IAcadCircle(int i)
	{
		super(i);
	}

	public IAcadCircle(Object obj)
	{
		super(obj);
	}

	/**
	 * Forwards clsid together with i to the two-argument Dispatch constructor.
	 */
	public IAcadCircle(int i, int j)
	{
		super(clsid, i);
	}

	/**
	 * Forwards the caller's string s, in place of clsid, together with i.
	 */
	public IAcadCircle(String s, int i, int j)
	{
		super(s, i);
	}


	public String get_Handle() 
	{
		return  invoke_method(null,1024,DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName() 
	{
		return  invoke_method(null,1025,DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * The two arrays are marked VT_BYREF|VT_VARIANT, so the COM call writes its output into them;
	 * callers pass arrays in and read the values back after the call returns.
	 */
	public void GetXData(String s, Object[] aobj1Retvals, Object[] aobj2Retvals) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(s,VT_BSTR),
								 new Jvariant(aobj1Retvals,VT_BYREF|VT_VARIANT),
								 new Jvariant(aobj2Retvals,VT_BYREF|VT_VARIANT)
				},1026, DISPATCH_METHOD
							  );
	}

	/**
	 * Both arguments go out as plain VT_VARIANT, so unlike GetXData nothing is returned through
	 * them.
	 */
	public void SetXData(Object obj1, Object obj2) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(obj2,VT_VARIANT)
				},1027, DISPATCH_METHOD
							  );
	}

	public void Delete() 
	{
		invoke_method_void(null,1028, DISPATCH_METHOD);
	}

	public int get_ObjectID() 
	{
		return  invoke_method(null,1029,DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application() 
	{
		return  invoke_method(null,1030,DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * The returned variant is read as an int and passed to the IAcadDatabase constructor;
	 * get_TrueColor, GetExtensionDictionary and get_Hyperlinks build their wrappers from intVal
	 * the same way.
	 */
	public IAcadDatabase get_Database() 
	{
		return new IAcadDatabase( invoke_method(null,1031,DISPATCH_PROPERTYGET).intVal() ); 
	}

	public boolean get_HasExtensionDictionary() 
	{
		return  invoke_method(null,1032,DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Uses DISPATCH_METHOD rather than DISPATCH_PROPERTYGET, matching the Get prefix of the name.
	 */
	public IAcadDictionary GetExtensionDictionary() 
	{
		return new IAcadDictionary( invoke_method(null,1033, DISPATCH_METHOD).intVal() ); 
	}

	public int get_OwnerID() 
	{
		return  invoke_method(null,1034,DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document() 
	{
		return  invoke_method(null,1035,DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase() 
	{
		invoke_method_void(null,1141, DISPATCH_METHOD);
	}

	public IAcadAcCmColor get_TrueColor() 
	{
		return new IAcadAcCmColor( invoke_method(null,1302,DISPATCH_PROPERTYGET).intVal() ); 
	}

	/**
	 * The color wrapper is sent as VT_DISPATCH under ID 1302, the same ID its getter reads.
	 */
	public void set_TrueColor(IAcadAcCmColor s) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(s,VT_DISPATCH)
				},1302, DISPATCH_PROPERTYPUT
							  );
	}

	public String get_Layer() 
	{
		return  invoke_method(null,1281,DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Layer(String s) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(s,VT_BSTR)
				},1281, DISPATCH_PROPERTYPUT
							  );
	}

	public String get_Linetype() 
	{
		return  invoke_method(null,1282,DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Linetype(String s) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(s,VT_BSTR)
				},1282, DISPATCH_PROPERTYPUT
							  );
	}

	public double get_LinetypeScale() 
	{
		return  invoke_method(null,1283,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_LinetypeScale(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},1283, DISPATCH_PROPERTYPUT
							  );
	}

	public boolean get_Visible() 
	{
		return  invoke_method(null,1284,DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_Visible(boolean b) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(b,VT_BOOL)
				},1284, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * The count goes as VT_INT, the fill angle as VT_R8 and the center point as a variant; the
	 * created objects come back as a bare Object from ObjectVal, which the caller must cast or
	 * unpack.
	 */
	public Object ArrayPolar(int i1, double d1, Object obj1) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(i1,VT_INT),
								 new Jvariant(d1,VT_R8),
								 new Jvariant(obj1,VT_VARIANT)
				},1285, DISPATCH_METHOD
									 ).ObjectVal();
	}

	/**
	 * Argument order matches the block reference wrapper: three VT_INT counts for rows, columns
	 * and levels, then three VT_R8 distances in that same order.
	 */
	public Object ArrayRectangular(int i1, int i2, int i3, double d1, double d2, double d3) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(i1,VT_INT),
								 new Jvariant(i2,VT_INT),
								 new Jvariant(i3,VT_INT),
								 new Jvariant(d1,VT_R8),
								 new Jvariant(d2,VT_R8),
								 new Jvariant(d3,VT_R8)
				},1286, DISPATCH_METHOD
									 ).ObjectVal();
	}

	public void Highlight(boolean b) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(b,VT_BOOL)
				},1287, DISPATCH_METHOD
							  );
	}

	public Object Copy() 
	{
		return  invoke_method(null,1288, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Both points are sent as variants, so each must be something the bridge can marshal as a
	 * point, such as a double array.
	 */
	public void Move(Object obj1, Object obj2) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(obj2,VT_VARIANT)
				},1289, DISPATCH_METHOD
							  );
	}

	/**
	 * The angle is sent as VT_R8; the block reference wrapper documents it in radians,
	 * counterclockwise positive.
	 */
	public void Rotate(Object obj1, double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(d1,VT_R8)
				},1290, DISPATCH_METHOD
							  );
	}

	public void Rotate3D(Object obj1, Object obj2, double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(obj2,VT_VARIANT),
								 new Jvariant(d1,VT_R8)
				},1291, DISPATCH_METHOD
							  );
	}

	public Object Mirror(Object obj1, Object obj2) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(obj2,VT_VARIANT)
				},1292, DISPATCH_METHOD
									 ).ObjectVal();
	}

	public Object Mirror3D(Object obj1, Object obj2, Object obj3) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(obj2,VT_VARIANT),
								 new Jvariant(obj3,VT_VARIANT)
				},1293, DISPATCH_METHOD
									 ).ObjectVal();
	}

	public void ScaleEntity(Object obj1, double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT),
								 new Jvariant(d1,VT_R8)
				},1294, DISPATCH_METHOD
							  );
	}

	/**
	 * The matrix goes as one variant; the block reference wrapper documents its sixteen-element
	 * layout with the translation in elements 12 to 14.
	 */
	public void TransformBy(Object obj1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(obj1,VT_VARIANT)
				},1295, DISPATCH_METHOD
							  );
	}

	public void Update() 
	{
		invoke_method_void(null,1296, DISPATCH_METHOD);
	}

	/**
	 * Both arrays travel by reference, and the call fills them with the two corner points of the
	 * box.
	 */
	public void GetBoundingBox(Object[] aobj1Retvals, Object[] aobj2Retvals) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(aobj1Retvals,VT_BYREF|VT_VARIANT),
								 new Jvariant(aobj2Retvals,VT_BYREF|VT_VARIANT)
				},1297, DISPATCH_METHOD
							  );
	}

	/**
	 * The other entity is sent as VT_DISPATCH, so it must be a COM object wrapper, not a point
	 * array; the int goes as VT_I4.
	 */
	public Object IntersectWith(Object obj1, int i1) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(obj1,VT_DISPATCH),
								 new Jvariant(i1,VT_I4)
				},1298, DISPATCH_METHOD
									 ).ObjectVal();
	}

//	PlotStyleName (String) (read/write)
//	The PlotStyleName  property gets or sets the plot style name of the entity. 
	public String get_PlotStyleName() 
	{
		return  invoke_method(null,1299,DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_PlotStyleName(String s) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(s,VT_BSTR)
				},1299, DISPATCH_PROPERTYPUT
							  );
	}

//	Lineweight  (acLineweight) (read/write) 
//	The Lineweight  property gets or sets the lineweight of the entity. 
	public int get_Lineweight() 
	{
		return  invoke_method(null,1300,DISPATCH_PROPERTYGET).intVal();
	}

	public void set_Lineweight(int i1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(i1,VT_I4)
				},1300, DISPATCH_PROPERTYPUT
							  );
	}

//	Hyperlinks (read) 
//	The Hyperlinks  property gets the collection of hyperlinks attached to the entity. 
	public IAcadHyperlinks get_Hyperlinks() 
	{
		return new IAcadHyperlinks( invoke_method(null,1301,DISPATCH_PROPERTYGET).intVal() ); 
	}

//	EntityName (Read only) 
//	The EntityName property returns the object's internal name that indicates the actual name of the  AutoCAD entity. 
	public String get_EntityName() 
	{
		return  invoke_method(null,1397,DISPATCH_PROPERTYGET).StringVal();
	}

//	EntityType (Read only) 
//	The EntityType  property returns the entity type of the AutoCAD object. 
	public int get_EntityType() 
	{
		return  invoke_method(null,1398,DISPATCH_PROPERTYGET).intVal();
	}

//	Color (acColor) (read/write)
//	The Color property returns or sets the color of the entity.
	public int get_color() 
	{
		return  invoke_method(null,1280,DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Writes under ID 1280 as VT_I4, the ID and type get_color reads.
	 */
	public void set_color(int i1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(i1,VT_I4)
				},1280, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * IDs from 1 to 8 belong to this interface alone; the block reference wrapper uses ID 1 for
	 * InsertionPoint and 3 for Normal, so low IDs must not be copied between wrappers.
	 */
	public Object get_Center() 
	{
		return  invoke_method(null,1,DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_Center(Object pointer) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(pointer,VT_VARIANT)
				},1, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * Radius, Diameter, Circumference and Area each have their own ID, 2 to 5, and each setter
	 * sends its double as VT_R8.
	 */
	public double get_Radius() 
	{
		return  invoke_method(null,2,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Radius(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},2, DISPATCH_PROPERTYPUT
							  );
	}

	public double get_Diameter() 
	{
		return  invoke_method(null,3,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Diameter(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},3, DISPATCH_PROPERTYPUT
							  );
	}

	public double get_Circumference() 
	{
		return  invoke_method(null,4,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Circumference(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},4, DISPATCH_PROPERTYPUT
							  );
	}

	public double get_Area() 
	{
		return  invoke_method(null,5,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Area(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},5, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * Normal here is ID 6, not 3 as in the block reference wrapper; the value comes back as a bare
	 * Object from ObjectVal.
	 */
	public Object get_Normal() 
	{
		return  invoke_method(null,6,DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_Normal(Object pointer) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(pointer,VT_VARIANT)
				},6, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * Thickness uses ID 7 and is read and written as a double.
	 */
	public double get_Thickness() 
	{
		return  invoke_method(null,7,DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Thickness(double d1) 
	{
		invoke_method_void(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},7, DISPATCH_PROPERTYPUT
							  );
	}

	/**
	 * Sends the distance as VT_R8 under method ID 8 and returns the created objects as a bare
	 * Object from ObjectVal.
	 */
	public Object Offset(double d1) 
	{
		return  invoke_method(
				new Jvariant[] { 
						new Jvariant(d1,VT_R8)
				},8, DISPATCH_METHOD
									 ).ObjectVal();
	}
}
