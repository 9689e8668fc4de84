/*
 * Exposes a drawing hatch entity over COM automation by sending every method call through the
 * bridge2java Dispatch base class. Each method packs its parameters into a Jvariant array in
 * declaration order and tags each one with a VARIANT type. It then calls invoke_method or
 * invoke_method_void with a numeric dispatch id and a flag that selects property get, property put
 * or method call. A property's getter and setter use the same id and differ only in that flag. No
 * state is kept on the Java side beyond what Dispatch holds, so each call reaches the live object
 * directly. Object results are rewrapped in the matching wrapper class from their int value, or
 * handed back as a plain Object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadHatch extends Dispatch implements COMconstants {
	/**
	 * COM class identifier that the no-argument constructor and the class-context constructor hand
	 * to Dispatch to create a new instance.
	 */
	public static final String clsid = "{37E8D218-CE9E-4AD1-A1DB-B19A032EBED0}";
	
	/**
	 * Creates a new object from clsid rather than attaching to an existing one.
	 */
	public IAcadHatch() {
		super(clsid);
	}
	
	/**
	 * Uses clsln in place of the built-in clsid, so the same wrapper can bind to another class.
	 */
	public IAcadHatch(String clsln) {
		super(clsln);
	}
	
	/**
	 * Attaches to an existing object given as an int, the same int form that the object-returning
	 * getters below pass to their wrapper classes.
	 */
	public IAcadHatch(int dispatch) {
		super(dispatch);
	}
	
	public IAcadHatch(Object jv) {
		super(jv);
	}
	
	/**
	 * Creates from clsid in the given COM class context instead of the default one used by the
	 * no-argument constructor.
	 */
	public IAcadHatch(int classContext, int dispatch) {
		super(clsid, classContext);
	}
	
	public IAcadHatch(String clsln, int classContext, int dispatch) {
		super(clsln, classContext);
	}
	
	/**
	 * Property get with no arguments, so null is passed for the argument array and the returned
	 * Jvariant is read as a string.
	 */
	public String get_Handle() {
		return this.invoke_method(null,1024,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public String get_ObjectName() {
		return this.invoke_method(null,1025,DISPATCH_PROPERTYGET).StringVal();
	}
	
	// 16396 = VT_BYREF | VT_VARIANT (output arguments)
	public void GetXData(String AppName, Object[] CPtrtype, Object[] CPtrValue) {
		// AppName goes by value as a BSTR, while both arrays go by reference, so the results are
		// read from CPtrtype and CPtrValue after the call returns.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(AppName,VT_BSTR),
		new Jvariant(CPtrtype,16396),
		new Jvariant(CPtrValue,16396) 	
		},1026,DISPATCH_METHOD);
	}
	
	public void SetXData(Object varXDataType, Object varXDataValue) {
		// Unlike GetXData, both arguments go in by value as plain VARIANTs and nothing is
		// returned.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(varXDataType,VT_VARIANT),
		new Jvariant(varXDataValue,VT_VARIANT) 	
		},1027,DISPATCH_METHOD);
	}
	
	/**
	 * Delete (id 1028) and Erase (id 1141) are separate dispatch members, and neither returns a
	 * value to check.
	 */
	public void Delete() {
		this.invoke_method_void(null,1028,DISPATCH_METHOD);
	}
	
	public int get_ObjectID() {
		return this.invoke_method(null,1029,DISPATCH_PROPERTYGET).intVal();
	}
	
	public Object get_Application() {
		return this.invoke_method(null,1030,DISPATCH_PROPERTYGET).ObjectVal();
	}
	
	public IAcadDatabase get_Database() {
		// The result is read as an int and passed to the IAcadDatabase int constructor, so each
		// call builds a new wrapper.
		return new IAcadDatabase(this.invoke_method(null,1031,DISPATCH_PROPERTYGET).intVal());
	}
	
	public boolean get_HasExtensionDictionary() {
		return this.invoke_method(null,1032,DISPATCH_PROPERTYGET).booleanVal();
	}
	
	public IAcadDictionary GetExtensionDictionary() {
		// Invoked with DISPATCH_METHOD rather than as a property get, and the result is wrapped
		// from its int value like get_Database.
		return new IAcadDictionary(this.invoke_method(null,1033,DISPATCH_METHOD).intVal());
	}
	
	public int get_OwnerID() {
		return this.invoke_method(null,1034,DISPATCH_PROPERTYGET).intVal();
	}
	
	public Object get_Document() {
		return this.invoke_method(null,1035,DISPATCH_PROPERTYGET).ObjectVal();
	}
	
	public void Erase() {
		this.invoke_method_void(null,1141,DISPATCH_METHOD);
	}
	
	public IAcadAcCmColor get_TrueColor() {
		// Shares dispatch id 1302 with set_TrueColor, and each call wraps the result in a new
		// IAcadAcCmColor.
		return new IAcadAcCmColor(this.invoke_method(null,1302,DISPATCH_PROPERTYGET).intVal());
	}
	
	public void set_TrueColor(IAcadAcCmColor rhs) {
		// rhs is passed as a VT_DISPATCH reference, not as a copied value.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_DISPATCH) 	
		},1302,DISPATCH_PROPERTYPUT);
	}
	
	public String get_Layer() {
		return this.invoke_method(null,1281,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public void set_Layer(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},1281,DISPATCH_PROPERTYPUT);
	}
	
	public String get_Linetype() {
		return this.invoke_method(null,1282,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public void set_Linetype(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},1282,DISPATCH_PROPERTYPUT);
	}
	
	public double get_LinetypeScale() {
		return this.invoke_method(null,1283,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_LinetypeScale(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},1283,DISPATCH_PROPERTYPUT);
	}
	
	public boolean get_Visible() {
		return this.invoke_method(null,1284,DISPATCH_PROPERTYGET).booleanVal();
	}
	
	public void set_Visible(boolean rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BOOL) 	
		},1284,DISPATCH_PROPERTYPUT);
	}
	
	public Object ArrayPolar(int numberOfObjects, double angleToFill, Object centerPoint) {
		// numberOfObjects is tagged with type code 22, not the VT_I4 used for int arguments such
		// as IntersectWith's option, so keep that code when editing; the result comes back untyped
		// from ObjectVal.
		return this.invoke_method(new Jvariant[] {
		new Jvariant(numberOfObjects,22),
		new Jvariant(angleToFill,VT_R8),
		new Jvariant(centerPoint,VT_VARIANT) 	
		},1285,DISPATCH_METHOD).ObjectVal();
	}
	
	public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distanceBetweenRows, double distanceBetweenColumns, double distanceBetweenLevels) {
		// The three counts use type code 22 and the three distances use VT_R8, in parameter order;
		// reordering the array would reorder the COM arguments.
		return this.invoke_method(new Jvariant[] {
		new Jvariant(numberOfRows,22),
		new Jvariant(numberOfColumns,22),
		new Jvariant(numberOfLevels,22),
		new Jvariant(distanceBetweenRows,VT_R8),
		new Jvariant(distanceBetweenColumns,VT_R8),
		new Jvariant(distanceBetweenLevels,VT_R8) 	
		},1286,DISPATCH_METHOD).ObjectVal();
	}
	
	public void Highlight(boolean highlightFlag) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(highlightFlag,VT_BOOL) 	
		},1287,DISPATCH_METHOD);
	}
	
	public Object Copy() {
		// Returns the result as a plain Object from ObjectVal, not as an IAcadHatch wrapper.
		return this.invoke_method(null,1288,DISPATCH_METHOD).ObjectVal();
	}
	
	public void Move(Object fromPoint, Object toPoint) {
		// Both points travel as VARIANTs, so any value the bridge can pass as a VARIANT is
		// accepted here without checks on the Java side.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(fromPoint,VT_VARIANT),
		new Jvariant(toPoint,VT_VARIANT) 	
		},1289,DISPATCH_METHOD);
	}
	
	public void Rotate(Object basePoint, double rotationAngle) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(basePoint,VT_VARIANT),
		new Jvariant(rotationAngle,VT_R8) 	
		},1290,DISPATCH_METHOD);
	}
	
	public void Rotate3D(Object point1, Object point2, double rotationAngle) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(point1,VT_VARIANT),
		new Jvariant(point2,VT_VARIANT),
		new Jvariant(rotationAngle,VT_R8) 	
		},1291,DISPATCH_METHOD);
	}
	
	public Object Mirror(Object point1, Object point2) {
		return this.invoke_method(new Jvariant[] {
		new Jvariant(point1,VT_VARIANT),
		new Jvariant(point2,VT_VARIANT) 	
		},1292,DISPATCH_METHOD).ObjectVal();
	}
	
	public Object Mirror3D(Object point1, Object point2, Object point3) {
		return this.invoke_method(new Jvariant[] {
		new Jvariant(point1,VT_VARIANT),
		new Jvariant(point2,VT_VARIANT),
		new Jvariant(point3,VT_VARIANT) 	
		},1293,DISPATCH_METHOD).ObjectVal();
	}
	
	public void ScaleEntity(Object basePoint, double scaleFactor) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(basePoint,VT_VARIANT),
		new Jvariant(scaleFactor,VT_R8) 	
		},1294,DISPATCH_METHOD);
	}
	
	public void TransformBy(Object transformationMatrix) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(transformationMatrix,VT_VARIANT) 	
		},1295,DISPATCH_METHOD);
	}
	
	public void Update() {
		this.invoke_method_void(null,1296,DISPATCH_METHOD);
	}
	
	public void GetBoundingBox(Object[] minPoint, Object[] maxPoint) {
		// minPoint and maxPoint go by reference with the same 16396 type as GetXData, so the
		// corners arrive in the arrays rather than as a return value.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(minPoint,16396),
		new Jvariant(maxPoint,16396) 	
		},1297,DISPATCH_METHOD);
	}
	
	public Object IntersectWith(Object object, int option) {
		// object is sent as VT_DISPATCH and option as VT_I4, and the result is returned unchanged
		// as an Object.
		return this.invoke_method(new Jvariant[] {
		new Jvariant(object,VT_DISPATCH),
		new Jvariant(option,VT_I4) 	
		},1298,DISPATCH_METHOD).ObjectVal();
	}
	
	public String get_PlotStyleName() {
		return this.invoke_method(null,1299,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public void set_PlotStyleName(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},1299,DISPATCH_PROPERTYPUT);
	}
	
	public int get_Lineweight() {
		return this.invoke_method(null,1300,DISPATCH_PROPERTYGET).intVal();
	}
	
	public void set_Lineweight(int rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_I4) 	
		},1300,DISPATCH_PROPERTYPUT);
	}
	
	public IAcadHyperlinks get_Hyperlinks() {
		// Wrapped from the int result like get_Database; the IAcadHyperlinks wrapper then reaches
		// single links through Item and Add.
		return new IAcadHyperlinks(this.invoke_method(null,1301,DISPATCH_PROPERTYGET).intVal());
	}
	
	public String get_EntityName() {
		return this.invoke_method(null,1397,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public int get_EntityType() {
		return this.invoke_method(null,1398,DISPATCH_PROPERTYGET).intVal();
	}
	
	public int get_color() {
		// The int colour sits at dispatch id 1280, separate from TrueColor at 1302, so the two are
		// read and written through different calls.
		return this.invoke_method(null,1280,DISPATCH_PROPERTYGET).intVal();
	}
	
	public void set_color(int rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_I4) 	
		},1280,DISPATCH_PROPERTYPUT);
	}
	
	public Object get_Normal() {
		// Hatch-specific members start at dispatch id 1, while the shared entity members above use
		// ids from 1024 upward.
		return this.invoke_method(null,1,DISPATCH_PROPERTYGET).ObjectVal();
	}
	
	public void set_Normal(Object rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_VARIANT) 	
		},1,DISPATCH_PROPERTYPUT);
	}
	
	public int get_NumberOfLoops() {
		return this.invoke_method(null,2,DISPATCH_PROPERTYGET).intVal();
	}
	
	public int get_PatternType() {
		// Pattern type and pattern name have no setters in this class and change only through
		// SetPattern.
		return this.invoke_method(null,3,DISPATCH_PROPERTYGET).intVal();
	}
	
	public String get_PatternName() {
		return this.invoke_method(null,4,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public double get_PatternAngle() {
		return this.invoke_method(null,5,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_PatternAngle(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},5,DISPATCH_PROPERTYPUT);
	}
	
	public double get_PatternScale() {
		return this.invoke_method(null,6,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_PatternScale(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},6,DISPATCH_PROPERTYPUT);
	}
	
	public double get_PatternSpace() {
		return this.invoke_method(null,7,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_PatternSpace(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},7,DISPATCH_PROPERTYPUT);
	}
	
	public int get_ISOPenWidth() {
		return this.invoke_method(null,8,DISPATCH_PROPERTYGET).intVal();
	}
	
	public void set_ISOPenWidth(int rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_I4) 	
		},8,DISPATCH_PROPERTYPUT);
	}
	
	public boolean get_PatternDouble() {
		return this.invoke_method(null,9,DISPATCH_PROPERTYGET).booleanVal();
	}
	
	public void set_PatternDouble(boolean rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BOOL) 	
		},9,DISPATCH_PROPERTYPUT);
	}
	
	public double get_Elevation() {
		return this.invoke_method(null,10,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_Elevation(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},10,DISPATCH_PROPERTYPUT);
	}
	
	public boolean get_AssociativeHatch() {
		return this.invoke_method(null,11,DISPATCH_PROPERTYGET).booleanVal();
	}
	
	public void set_AssociativeHatch(boolean rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BOOL) 	
		},11,DISPATCH_PROPERTYPUT);
	}
	
	public int get_HatchStyle() {
		return this.invoke_method(null,12,DISPATCH_PROPERTYGET).intVal();
	}
	
	public void set_HatchStyle(int rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_I4) 	
		},12,DISPATCH_PROPERTYPUT);
	}
	
	public void SetPattern(int patternType, String patternName) {
		// Sets type and name in one call, and patternType uses type code 22 like the array counts.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(patternType,22),
		new Jvariant(patternName,VT_BSTR) 	
		},13,DISPATCH_METHOD);
	}
	
	public void AppendOuterLoop(Object varLoop) {
		// The whole loop is passed as one VARIANT; AppendInnerLoop below differs only in its
		// dispatch id, 15 instead of 14.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(varLoop,VT_VARIANT) 	
		},14,DISPATCH_METHOD);
	}
	
	public void AppendInnerLoop(Object varLoop) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(varLoop,VT_VARIANT) 	
		},15,DISPATCH_METHOD);
	}
	
	public void InsertLoopAt(int loopNumber, int loopType, Object varLoop) {
		// loopNumber uses type code 22 while loopType uses VT_I4, so the two int parameters are
		// encoded differently and must keep their positions.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(loopNumber,22),
		new Jvariant(loopType,VT_I4),
		new Jvariant(varLoop,VT_VARIANT) 	
		},16,DISPATCH_METHOD);
	}
	
	public void GetLoopAt(int loopNumber, Object[] varLoop) {
		// The loop comes back through varLoop by reference (type 16396), not as a return value.
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(loopNumber,22),
		new Jvariant(varLoop,16396) 	
		},17,DISPATCH_METHOD);
	}
	
	public void Evaluate() {
		// Method call with no arguments and no return value, so nothing is reported back to the
		// caller.
		this.invoke_method_void(null,18,DISPATCH_METHOD);
	}
	
	public IAcadAcCmColor get_GradientColor1() {
		// Gradient colours use ids 19 and 20 and are wrapped like TrueColor, with a new
		// IAcadAcCmColor on each read.
		return new IAcadAcCmColor(this.invoke_method(null,19,DISPATCH_PROPERTYGET).intVal());
	}
	
	public void set_GradientColor1(IAcadAcCmColor rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_DISPATCH) 	
		},19,DISPATCH_PROPERTYPUT);
	}
	
	public IAcadAcCmColor get_GradientColor2() {
		return new IAcadAcCmColor(this.invoke_method(null,20,DISPATCH_PROPERTYGET).intVal());
	}
	
	public void set_GradientColor2(IAcadAcCmColor rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_DISPATCH) 	
		},20,DISPATCH_PROPERTYPUT);
	}
	
	public double get_GradientAngle() {
		return this.invoke_method(null,21,DISPATCH_PROPERTYGET).doubleVal();
	}
	
	public void set_GradientAngle(double rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_R8) 	
		},21,DISPATCH_PROPERTYPUT);
	}
	
	public boolean get_GradientCentered() {
		return this.invoke_method(null,22,DISPATCH_PROPERTYGET).booleanVal();
	}
	
	public void set_GradientCentered(boolean rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BOOL) 	
		},22,DISPATCH_PROPERTYPUT);
	}
	
	public String get_GradientName() {
		return this.invoke_method(null,23,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public void set_GradientName(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},23,DISPATCH_PROPERTYPUT);
	}
	
	public int get_HatchObjectType() {
		// Int get and put share dispatch id 24, the last hatch-specific id in this class.
		return this.invoke_method(null,24,DISPATCH_PROPERTYGET).intVal();
	}
	
	public void set_HatchObjectType(int rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_I4) 	
		},24,DISPATCH_PROPERTYPUT);
	}
	
}
