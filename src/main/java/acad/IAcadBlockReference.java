package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * A blkref is a reference to a block that has been instantiated in the DWG.
 * 
 */
public class IAcadBlockReference extends Dispatch implements COMconstants {

	/**
	 * The clsid is the fixed COM class identifier that the no-argument constructor and the two-int
	 * constructor hand to Dispatch. The other constructors take an identifier or an existing
	 * reference from the caller instead.
	 */
	public static final String	clsid	= "{D50215E2-500B-4302-9C0E-991399B6C749}";
	private static Logger		logger	= Logger.getLogger(IAcadBlockReference.class);

	public IAcadBlockReference() {
		super(clsid);
	}

	public IAcadBlockReference(final String s) {
		super(s);
	}

	/**
	 * Builds the wrapper from an int result of another call. get_Database, GetExtensionDictionary,
	 * get_TrueColor and get_Hyperlinks create their return values this way.
	 */
	public IAcadBlockReference(final int i) {
		super(i);
	}

	public IAcadBlockReference(final Object obj) {
		super(obj);
	}

	/**
	 * Only clsid and i are passed to Dispatch.
	 */
	public IAcadBlockReference(final int i, final int j) {
		super(clsid, i);
	}

	public IAcadBlockReference(final String s, final int i, final int j) {
		super(s, i);
	}

	/**
	 * Waits on this object's monitor, then logs the resulting exception,
	 * wakes any waiting threads and returns 0.
	 */
	public int DoRelease() {
		try {
			wait();
			throw new Exception();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			logger.debug(ex.getMessage(), ex);
			synchronized (this) {
				notifyAll();
			}
			return 0;
		}
	}

	/**
	 * Returns the unique handle of this entity or object.   A variant of type
	 * BSTR that returns the unique handle of the AutoCAD ActiveX(R) object referenced.
	 * @return 		the handle
	 */
	public String get_Handle() {
		// IDs 1024 to 1035 and 1141 are used unchanged for the same members in IAcadBlocks and
		// IAcadCircle. IDs 1280 to 1302 and 1397 to 1398 repeat in IAcadCircle. These shared
		// members map to the same numbers in every wrapper.
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * An object of type string that returns the object class name.
	 * @return 		the class name
	 */
	public String get_ObjectName() {
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * Retrieves xData for an AcadXRecord.	The GetXData method is inappropriate
	 * for ARX development and is provided for VB programmers only. Use the
	 * GetXRecordData method to retrieve extended data for an AcadXRecord
	 * object.
	 * 
	 * To use <em>GetXData</em> you need to pass three arguments. The first
	 * is a string specifying the registered application name.
	 * <code>dataType</code> and <code>data</code> are variants passed by
	 * reference to hold the <code>XData</code> values. The size of safe
	 * arrays used to store and return these values is determined when this
	 * method is called. <code>dataType</code> and <code>data</code> are
	 * both returned as two-dimensional arrays.
	 * 
	 * @param appName 	application name
	 * @param dataType 	data type
	 * @param data 		resultant data
	 */
	public void GetXData(String appName, Object[] dataType, Object[] data) {
		// The second and third arguments are tagged VT_BYREF, so the call writes the type codes
		// and values back through the caller's arrays. The caller reads them from those arrays
		// after the call returns, not from a return value.
		invoke_method_void(new Jvariant[] {
				new Jvariant(appName, VT_BSTR),
				new Jvariant(dataType, VT_BYREF | VT_VARIANT),
				new Jvariant(data, VT_BYREF | VT_VARIANT) }, 1026, DISPATCH_METHOD);
	}

	/**
	 * Attaches xData to an AcadXRecord.	The SetXData method is inappropriate for ARX development and is provided only for VB programmers. To set xData for a AcadXRecord object, use SetXRecordData.
	 * 
	 * @param appName		The application name
	 * @param data			The data
	 */
	public void SetXData(Object appName, Object data) {
		// Both arguments travel as VT_VARIANT. That is why appName is an Object here, while
		// GetXData takes the same name as a String tagged VT_BSTR.
		invoke_method_void(new Jvariant[]{ new Jvariant(appName, VT_VARIANT), new Jvariant(data, VT_VARIANT) }, 1027, DISPATCH_METHOD);
	}

	/**
	 * Deletes an AutoCAD ActiveX(R) object.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}

	/**
	 * An unsigned long that returns the object's unique identifier.
	 * @return		object identifier
	 */
	public int get_ObjectID() {
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Returns the root of the active AutoCAD Application object model.
	 * @return		the application
	 */
	public Object get_Application() {
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * Returns the database containing the object.
	 * @return		the database
	 */
	public IAcadDatabase get_Database() {
		// The int value of the result is passed to the IAcadDatabase int constructor. Every call
		// builds a new wrapper, so two calls never give the same Java object and == cannot compare
		// them.
		return new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET)
				.intVal());
	}

	/**
	 * Returns a value indicating whether an object has an extension dictionary.
	 * @return		true if an extension dictionary exists
	 */
	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * @return		the extension dictionary
	 */
	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD)
				.intVal());
	}

	/**
	 * @return		the owner id
	 */
	public int get_OwnerID() {
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * @return		the document
	 */
	public Object get_Document() {
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * Erases the object.
	 */
	public void Erase() {
		invoke_method_void(null, 1141, DISPATCH_METHOD);
	}

	/**
	 * Returns or sets the color of this object.   The default color of a newly created object is acByBlock.
	 * @return		the color The TrueColor property returns an AcadAcCmColor  object  that represents the color of this object.
	 */
	public IAcadAcCmColor get_TrueColor() {
		// Each call wraps the result in a new IAcadAcCmColor, the same way as get_Database. Keep
		// one instance rather than comparing instances from separate calls.
		return new IAcadAcCmColor(invoke_method(null, 1302, DISPATCH_PROPERTYGET)
				.intVal());
	}

	/**
	 * @param s		the new color
	 */
	public void set_TrueColor(IAcadAcCmColor s) {
		// The color is sent as VT_DISPATCH, so the argument must be the COM color object itself.
		// Reading and writing share ID 1302; DISPATCH_PROPERTYGET or DISPATCH_PROPERTYPUT picks
		// the direction, as with every getter and setter pair here.
		invoke_method_void(new Jvariant[] { new Jvariant(s, VT_DISPATCH) }, 1302,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A string that returns or sets the layer name.
	 * @return		the layer name
	 */
	public String get_Layer() {
		return invoke_method(null, 1281, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * Sets the layer name.
	 * @param s		the layer name
	 */
	public void set_Layer(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, VT_BSTR) }, 1281,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Gets or sets the object's linetype. The default linetype for a newly created object is ByLayer. 
	 * 
	 * If the linetype does not exist, the Linetype property returns the default linetype. Setting the Linetype to a linetype that does not exist will result in an error.
	 * @return 		linetype
	 */
	public String get_Linetype() {
		return invoke_method(null, 1282, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * @see #get_Linetype()
	 * @param s 		new linetype
	 */
	public void set_Linetype(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, VT_BSTR) }, 1282,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Returns or sets the linetype scale for a linetype.   A value that indicates the scale of the object linetype.
	 * @return		linetype scale
	 */
	public double get_LinetypeScale() {
		return invoke_method(null, 1283, DISPATCH_PROPERTYGET).doubleVal();
	}

	/**
	 * Sets a new linetype scale.
	 * <p>
	 * The default linetypeScale for a newly created object is 1.
	 * @param d		new linetypescale
	 */
	public void set_LinetypeScale(double d) {
		invoke_method_void(new Jvariant[] { new Jvariant(d, VT_R8) }, 1283,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Returns or sets the visibility of an object.   A Boolean value that indicates if the object is visible.
	 * @return		true if visible
	 */
	public boolean get_Visible() {
		return invoke_method(null, 1284, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Sets the visibility modifier.   When the visibility
	 * is true, the
	 * entity is visible, else it is not.
	 * 
	 * @see #get_Visible()
	 * @param b		entity visibility
	 */
	public void set_Visible(boolean b) {
		invoke_method_void(new Jvariant[] { new Jvariant(b, VT_BOOL) }, 1284,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Creates a polar array from an object.   
	 * <p>
	 * Number is the number of objects to include in the array (including the source object).
	 * <p>
	 * fillAngle is the angle to fill including both the source object and the created array objects.
	 * <p>
	 * centerPoint is the point around which the array will be created.
	 * @param i1		number of objects
	 * @param d1		angle to fill
	 * @param obj1		center point
	 * @return 		the created objects
	 */
	public Object ArrayPolar(int i1, double d1, Object obj1) {
		// The count is tagged VT_INT, while IntersectWith, set_Lineweight and set_color use VT_I4.
		// The tag is part of what the call sends, so changing a parameter's Java type means
		// changing its tag with it.
		return invoke_method(new Jvariant[] { new Jvariant(i1, VT_INT),
				new Jvariant(d1, VT_R8), new Jvariant(obj1, VT_VARIANT) }, 1285,
				DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Returns an array.   Creates a rectangular array from an object.
	 * <p>
	 * numberOfRows is the number of rows to create.
	 * <p>
	 * numberOfColumns is the number of columns to create.
	 * <p>
	 * numberOfLevels is the number of levels to create.
	 * <p>
	 * distanceBetweenRows is the distance between rows expressed in the current drawing units.
	 * <p>
	 * distanceBetweenColumns is the distance between columns expressed in the current drawing units.
	 * <p>
	 * distanceBetweenLevels is the distance between levels expressed in the current drawing units.
	 * @param i1
	 * @param i2
	 * @param i3
	 * @param d1
	 * @param d2
	 * @param d3
	 * @return 	the created objects
	 */
	public Object ArrayRectangular(int i1, int i2, int i3, double d1, double d2,
			double d3) {
		// Arguments are taken by position: three counts, then three distances, each in the order
		// rows, columns, levels. For example, 2, 3, 1, 10.0, 5.0, 0.0 asks for 2 rows 10 units
		// apart and 3 columns 5 units apart on a single level.
		return invoke_method(new Jvariant[] { new Jvariant(i1, VT_INT),
				new Jvariant(i2, VT_INT), new Jvariant(i3, VT_INT),
				new Jvariant(d1, VT_R8), new Jvariant(d2, VT_R8),
				new Jvariant(d3, VT_R8) }, 1286, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Highlights or unhighlights the object.
	 * @param b		if highlighted
	 */
	public void Highlight(boolean b) {
		invoke_method_void(new Jvariant[] { new Jvariant(b, VT_BOOL) }, 1287,
				DISPATCH_METHOD);
	}

	/**
	 * Returns a copy of an object.
	 * @return 		the copy
	 */
	public Object Copy() {
		return invoke_method(null, 1288, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Moves an object.
	 * fromPoint (in) Initial 3D point.
	 * toPoint (in)   Second 3D point.
	 * @param obj1		from point
	 * @param obj2		to point
	 */
	public void Move(Object obj1, Object obj2) {
		// The first point is the origin of the move and the second its destination. Swapping them
		// sends the same values in the opposite roles.
		invoke_method_void(new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
				new Jvariant(obj2, VT_VARIANT) }, 1289, DISPATCH_METHOD);
	}

	/**
	 * Rotates an object about a base point in the XY plane.
	 * <p>
	 * basePoint is the origin point of rotation.
	 * <p>
	 * rotationAngle is the specified rotation angle. The rotation angle is a real number specifying the angle in radians.
	 * <p>
	 * Angles measured counterclockwise (CCW) from the X axis are positive.
	 * @param obj1		base point
	 * @param d1		rotation angle(in rads)
	 */
	public void Rotate(Object obj1, double d1) {
		// The angle is in radians, so a quarter turn counterclockwise is Math.PI / 2, about
		// 1.5708. Degrees must be converted before the call.
		invoke_method_void(new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
				new Jvariant(d1, VT_R8) }, 1290, DISPATCH_METHOD);
	}

	/**
	 * Rotates an object about an axis in three-dimensional space.
	 * @param obj1		point 1
	 * @param obj2		point 2
	 * @param d1		rotation angle
	 */
	public void Rotate3D(Object obj1, Object obj2, double d1) {
		// The two points define the rotation axis and d1 is the angle, in the same argument order
		// as the COM method.
		invoke_method_void(new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
				new Jvariant(obj2, VT_VARIANT), new Jvariant(d1, VT_R8) }, 1291,
				DISPATCH_METHOD);
	}

	/**
	 * Creates a mirror image of an object about an axis.
	 * @param obj1
	 * @param obj2
	 * @return 	the mirrored object
	 */
	public Object Mirror(Object obj1, Object obj2) {
		return invoke_method(new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
				new Jvariant(obj2, VT_VARIANT) }, 1292, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Creates a three-dimensional mirror image of an object about a plane.
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 * @return 		the mirrored object
	 */
	public Object Mirror3D(Object obj1, Object obj2, Object obj3) {
		// Three points, all sent as VT_VARIANT, define the mirror plane. The mirrored copy is
		// returned as an untyped Object.
		return invoke_method(new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
				new Jvariant(obj2, VT_VARIANT), new Jvariant(obj3, VT_VARIANT) },
				1293, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Enlarges or reduces an object.
	 * @param obj1		point 1
	 * @param d1		scale factor
	 */
	public void ScaleEntity(Object obj1, double d1) {
		invoke_method_void(
				new Jvariant[] { new Jvariant(obj1, VT_VARIANT),
							   	 new Jvariant(d1, VT_R8)
				}, 1294, DISPATCH_METHOD);
	}

	/**
	 * TransformBy can be used to move, scale, rotate, and mirror an object. This method takes a transformation matrix and applies it to the object. 
	 * The matrix is in array of doubles. The values correspond to elements as follows:
	 * 
	 * <table>
	 *   <tr><td>m(0)</td><td> m(4)</td><td> m(8)</td><td> m(12)</td></tr>
	 *   <tr><td>m(1)</td><td> m(5)</td><td> m(9)</td><td> m(13)</td></tr>
	 *   <tr><td>m(2)</td><td> m(6)</td><td> m(10)</td><td> m(14)</td></tr>
	 *   <tr><td>m(3)</td><td> m(7)</td><td> m(11)</td><td> m(15)</td></tr>
	 * </table>
	 *
	 * The last row of the matrix (m3, m7, m11, m15) must be 0, 0, 0, 1.
	 * <p>
	 * The values with subscripts 12, 13, and 14 specify a translation. The values with subscripts 0, 5, and 10 specify scaling. The values with subscripts 1, 4, 6, 9, 8, and 2 perform a combination of rotation and scaling.
	 * <p>
	 * Translation to a point can be specified by setting the translation value (m(12), m(13), m(14)) to a value equal to the translated point.
	 * <p>
     * Objects scale relative to the World Coordinate System origin (0,0,0). Move objects to the origin before applying any scales, and then move them back to the new location. For example, you can use the TranslateCoordinates method from Utility to translate objects to the origin.
     * <p>	
     * Rotation occurs as a specified number of degrees about a specified axis.
     * <br>
     * If theta is a nonzero real number that represents the angle in radians necessary to rotate the objects, then:
     * 
     * <p>
     * m(1) = -sin(theta)
     * m(4) = sin(theta)
     * m(0) = m(5) = m(10) = m(15) = cos(theta)
     * m(2) = m(6) = m(8) = m(9) = 0
     * 
     * <p>
     * Theta is positive for a counterclockwise rotation.	If theta is negative, a clockwise rotation about the axis occurs.
	 * 
	 * @param obj1		the transform matrix
	 */
	public void TransformBy(Object obj1) {
		// A pure translation by (10, 20, 0) is the identity matrix with m(12) = 10, m(13) = 20 and
		// m(14) = 0. That means 1 at m(0), m(5), m(10) and m(15), and 0 everywhere else.
		invoke_method_void(new Jvariant[] { new Jvariant(obj1, VT_VARIANT) }, 1295,
				DISPATCH_METHOD);
	}

	/**
	 * Forces an AutoCAD object and the display of that object to be regenerated.
	 */
	public void Update() {
		invoke_method_void(null, 1296, DISPATCH_METHOD);
	}

	/**
	 * Returns the minimum and maximum coordinates of a bounding box containing the object.
	 * @param aobj1Retvals argument retrieval array.
	 * @param aobj2Retvals argument retrieval array.
	 */
	public void GetBoundingBox(Object[] aobj1Retvals, Object[] aobj2Retvals) {
		// Both arrays are VT_BYREF out-parameters. Per the description above, the first receives
		// the minimum corner and the second the maximum; nothing is returned directly.
		invoke_method_void(new Jvariant[] {
				new Jvariant(aobj1Retvals, VT_BYREF | VT_VARIANT),
				new Jvariant(aobj2Retvals, VT_BYREF | VT_VARIANT) }, 1297,
				DISPATCH_METHOD);
	}

	/**
	 * Returns the points at which operand objects would intersect.
	 * @param obj1	 			first part
	 * @param i1 				second part
	 * @return 	the intersection points
	 */
	public Object IntersectWith(Object obj1, int i1) {
		// obj1 is tagged VT_DISPATCH, so it must be another COM entity object rather than point
		// data. The int i1 goes as VT_I4.
		return invoke_method(new Jvariant[] { new Jvariant(obj1, VT_DISPATCH),
				new Jvariant(i1, VT_I4) }, 1298, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * PlotStyleName (String) (read/write)
	 * The PlotStyleName  property gets or sets the plot style name of the entity.
	 * @return 	the plot style name
	 */
	public String get_PlotStyleName() {
		return invoke_method(null, 1299, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * @see #get_PlotStyleName()
	 * @param s
	 */
	public void set_PlotStyleName(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, VT_BSTR) }, 1299,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Lineweight (acLineweight) (read/write)
	 * The Lineweight  property gets or sets the lineweight of the entity.
	 * @return 	the lineweight
	 */
	public int get_Lineweight() {
		// Lineweight and color are plain ints here (VT_I4). TrueColor carries the full color
		// object under its own ID 1302.
		return invoke_method(null, 1300, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * @see #get_Lineweight()
	 * @param i1
	 */
	public void set_Lineweight(int i1) {
		invoke_method_void(new Jvariant[] { new Jvariant(i1, VT_I4) }, 1300,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Hyperlinks (read)
	 * The Hyperlinks property gets the collection of hyperlinks attached to the entity.
	 * @return 	the hyperlinks
	 */
	public IAcadHyperlinks get_Hyperlinks() {
		return new IAcadHyperlinks(invoke_method(null, 1301, DISPATCH_PROPERTYGET)
				.intVal());
	}

	/**
	 * EntityName (Read only)
	 * The EntityName property returns the object's internal name that indicates the actual name of the  AutoCAD entity.
	 * @return 	the name
	 */
	public String get_EntityName() {
		return invoke_method(null, 1397, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * EntityType (Read only)
	 * The EntityType  property returns the entity type of the AutoCAD object.
	 * @return 	the type
	 */
	public int get_EntityType() {
		return invoke_method(null, 1398, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Color (acColor) (read/write)
	 * The Color property returns or sets the color of the entity.
	 * @return 	the color
	 */
	public int get_color() {
		return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * @see #get_color()
	 * @param i1
	 */
	public void set_color(int i1) {
		invoke_method_void(new Jvariant[] { new Jvariant(i1, VT_I4) }, 1280,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * An array of doubles that contains the point of insertion of a block or a dimension text string.
	 * @return the point
	 */
	public Object get_InsertionPoint() {
		// From here on the IDs restart at 1 and belong to this interface alone. IAcadBlocks uses 1
		// for Count and IAcadCircle uses 1 for Center, so these numbers cannot be copied between
		// wrappers.
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * @see #get_InsertionPoint()
	 * @param pointer	new insertion point
	 */
	public void set_InsertionPoint(Object pointer) {
		invoke_method_void(new Jvariant[] { new Jvariant(pointer, VT_VARIANT) }, 1,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A string that returns or sets the name of an object.
	 * @return		the name
	 */
	public String get_Name() {
		return invoke_method(null, 2, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * @see #get_Name()
	 * @param s 	the name
	 */
	public void set_Name(String s) {
		invoke_method_void(new Jvariant[] { new Jvariant(s, VT_BSTR) }, 2,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * An array of doubles that contains the coordinates of the object normal or a block reference.
	 * @return		the normal
	 */
	public Object get_Normal() {
		return invoke_method(null, 3, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * @see #get_Normal()
	 * @param pointer	new Normal
	 */
	public void set_Normal(Object pointer) {
		invoke_method_void(new Jvariant[] { new Jvariant(pointer, VT_VARIANT) }, 3,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A value that returns or sets the angle of rotation in radians.
	 * @return		the rotation
	 */
	public double get_Rotation() {
		// Radians, as in Rotate. A half turn is Math.PI, about 3.1416.
		return invoke_method(null, 4, DISPATCH_PROPERTYGET).doubleVal();
	}

	/**
	 * @see #get_Rotation()
	 * @param d1	the rotation
	 */
	public void set_Rotation(double d1) {
		invoke_method_void(new Jvariant[] { new Jvariant(d1, VT_R8) }, 4,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A value that returns or sets the x scale factor of a block reference.
	 * @return		x scale factor
	 */
	public double get_XScaleFactor() {
		// Each of the X, Y and Z scale factors has its own ID from 5 to 7 and is set separately. A
		// uniform scale of 2 needs all three setters called with 2.0.
		return invoke_method(null, 5, DISPATCH_PROPERTYGET).doubleVal();
	}

	/**
	 * The x scale factor for a block reference is set here.
	 * @see #get_XScaleFactor()
	 * @param d1  x scale factor
	 */
	public void set_XScaleFactor(double d1) {
		invoke_method_void(new Jvariant[] { new Jvariant(d1, VT_R8) }, 5,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A value that returns or sets the y scale factor of a block reference.
	 * @return		y scale factor	
	 */
	public double get_YScaleFactor() {
		return invoke_method(null, 6, DISPATCH_PROPERTYGET).doubleVal();
	}

	/**
	 * @see #get_YScaleFactor()
	 * @param d1	y scale factor
	 */
	public void set_YScaleFactor(double d1) {
		invoke_method_void(new Jvariant[] { new Jvariant(d1, VT_R8) }, 6,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * A value that returns or sets the z scale factor of a block reference.
	 * @return		z scale factor	
	 */
	public double get_ZScaleFactor() {
		return invoke_method(null, 7, DISPATCH_PROPERTYGET).doubleVal();
	}

	/**
	 * @see #get_ZScaleFactor()
	 * @param d1	z scale factor
	 */
	public void set_ZScaleFactor(double d1) {
		invoke_method_void(new Jvariant[] { new Jvariant(d1, VT_R8) }, 7,
				DISPATCH_PROPERTYPUT);
	}

	/**
	 * Breaks a block reference into its individual basic objects. The
	 * components of a block are, by default, returned as an array of
	 * variants. When you use Explode with Visual Basic .NET or another
	 * environment that does not support variants, the components are
	 * returned as an array of IDispatch pointers.
	 * 
	 * @return		the exploded objects
	 */
	public Object Explode() {
		// The pieces come back as one untyped Object from ObjectVal. The caller has to inspect or
		// cast it to reach the individual objects.
		return invoke_method(null, 8, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Returns an array of the AutoCAD ActiveX(R) attributes objects
	 * attached to this block, including attributes whose visible flag is set to false. Use
	 * the HasAttributes property to determine whether
	 * or not the block has attributes.
	 * @return		the attributes
	 */
	public Object GetAttributes() {
		// Attributes and constant attributes are fetched by separate IDs, 9 and 10. A caller that
		// wants both must call both methods.
		return invoke_method(null, 9, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Returns an array of the AutoCAD ActiveX Constant Attribute objects attached to this block.
	 * 
	 * @return	The attributes
	 */
	public Object GetConstantAttributes() {
		return invoke_method(null, 10, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * True if the block reference has any associated attributes.	Use
	 * 	GetAttributes to retrieve attributes objects for entities that have a true value for this
	 * 	property.
	 * @return	Yes or no
	 */
	public boolean get_HasAttributes() {
		// Read-only. There is no setter and no DISPATCH_PROPERTYPUT for ID 11.
		return invoke_method(null, 11, DISPATCH_PROPERTYGET).booleanVal();
	}
}
