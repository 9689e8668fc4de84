/*
 * Exposes a single text entity of a drawing to Java by forwarding each member to the inherited
 * Dispatch as one late-bound COM call. Ids 1024 to 1035 plus 1141 cover members common to drawing
 * objects and appear unchanged in IAcadTextStyle and IAcadTextStyles. Ids 1280 to 1302 and 1397 to
 * 1398 cover entity members such as layer, color and transforms, and ids 1 to 16 cover
 * text-specific properties. Points, vectors and matrices travel as untyped Object variants. Object
 * results come back either as a plain Object or wrapped in a new typed wrapper built from an
 * integer.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Java wrapper for the AutoCAD COM interface IAcadText.
 */
public class IAcadText extends Dispatch implements COMconstants {
	/**
	 * Class id used by the no-argument and (int, int) constructors.
	 */
	public static final String clsid = "{E3FD8511-58AF-43D4-9B16-C6941F7B245F}";

	public IAcadText() {
		super(clsid);
	}

	public IAcadText(String cobjName) {
		super(cobjName);
	}

	public IAcadText(int cobjId) {
		super(cobjId);
	}

	public IAcadText(Object comobject) {
		super(comobject);
	}

	public IAcadText(int interfaceId, int cobj) {
		super(clsid, interfaceId);
	}

	public IAcadText(String interfaceName, int cobj, int dummy) {
		super(interfaceName, cobj);
	}

	/**
	 * The ids 1024 to 1035 and 1141 recur unchanged in IAcadTextStyle and IAcadTextStyles, so
	 * renumbering any of these calls here has to be repeated in the other two wrappers.
	 */
	public String get_Handle() {
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * AppName goes by value, while the two arrays are tagged VT_VARIANT | VT_BYREF so the type
	 * codes and values come back through them as out parameters.
	 */
	public void GetXData(String AppName, Object[] XDataType, Object[] XDataValue) {
		Jvariant[] vParams = { new Jvariant(AppName, VT_BSTR),
				new Jvariant(XDataType, VT_VARIANT | VT_BYREF),
				new Jvariant(XDataValue, VT_VARIANT | VT_BYREF) };
		invoke_method_void(vParams, 1026, DISPATCH_METHOD);
	}

	/**
	 * Each list is handed over as one variant, not through by-reference arrays as GetXData does,
	 * so the caller packs the types and the values into single Objects.
	 */
	public void SetXData(Object XDataType, Object XDataValue) {
		Jvariant[] vParams = { new Jvariant(XDataType, VT_VARIANT),
				new Jvariant(XDataValue, VT_VARIANT) };
		invoke_method_void(vParams, 1027, DISPATCH_METHOD);
	}

	/**
	 * Delete uses id 1028 and Erase uses id 1141, as two separate argument-less dispatch calls.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}

	public int get_ObjectID() {
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application() {
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * The property's result is read with intVal and given to the IAcadDatabase int constructor, so
	 * every call returns a fresh Java wrapper rather than a cached one.
	 */
	public IAcadDatabase get_Database() {
		return new IAcadDatabase(invoke_method(null, 1031,
				DISPATCH_PROPERTYGET).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * Called as a method rather than a property get, and like get_Database it wraps the integer
	 * result in a new IAcadDictionary on each call.
	 */
	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD)
				.intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 1141, DISPATCH_METHOD);
	}

	/**
	 * TrueColor uses id 1302 in both directions. The getter wraps the integer result in a new
	 * IAcadAcCmColor, and the setter sends the wrapper itself tagged VT_DISPATCH.
	 */
	public IAcadAcCmColor get_TrueColor() {
		return new IAcadAcCmColor(invoke_method(null, 1302, DISPATCH_PROPERTYGET)
				.intVal());
	}

	public void set_TrueColor(IAcadAcCmColor rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_DISPATCH) };
		invoke_method_void(vParams, 1302, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Layer, Linetype, LinetypeScale and Visible use consecutive ids 1281 to 1284, directly after
	 * color at 1280.
	 */
	public String get_Layer() {
		return invoke_method(null, 1281, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Layer(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1281, DISPATCH_PROPERTYPUT);
	}

	public String get_Linetype() {
		return invoke_method(null, 1282, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Linetype(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1282, DISPATCH_PROPERTYPUT);
	}

	public double get_LinetypeScale() {
		return invoke_method(null, 1283, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_LinetypeScale(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 1283, DISPATCH_PROPERTYPUT);
	}

	public boolean get_Visible() {
		return invoke_method(null, 1284, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_Visible(boolean rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BOOL) };
		invoke_method_void(vParams, 1284, DISPATCH_PROPERTYPUT);
	}

	/**
	 * CenterPoint is sent as a single variant, and the call's result comes back as one Object from
	 * ObjectVal for the caller to unpack.
	 */
	public Object ArrayPolar(int NumberOfObjects, double AngleToFill,
			Object CenterPoint) {
		Jvariant[] vParams = { new Jvariant(NumberOfObjects, VT_INT),
				new Jvariant(AngleToFill, VT_R8),
				new Jvariant(CenterPoint, VT_VARIANT) };
		return invoke_method(vParams, 1285, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * The arguments are matched by position: three integer counts first, then three VT_R8
	 * distances. Reordering them would send counts where distances are expected.
	 */
	public Object ArrayRectangular(int NumberOfRows, int NumberOfColumns,
			int NumberOfLevels, double DistBetweenRows, double DistBetweenCols,
			double DistBetweenLevels) {
		Jvariant[] vParams = { new Jvariant(NumberOfRows, VT_INT),
				new Jvariant(NumberOfColumns, VT_INT),
				new Jvariant(NumberOfLevels, VT_INT),
				new Jvariant(DistBetweenRows, VT_R8),
				new Jvariant(DistBetweenCols, VT_R8),
				new Jvariant(DistBetweenLevels, VT_R8) };
		return invoke_method(vParams, 1286, DISPATCH_METHOD).ObjectVal();
	}

	public void Highlight(boolean HighlightFlag) {
		Jvariant[] vParams = { new Jvariant(HighlightFlag, VT_BOOL) };
		invoke_method_void(vParams, 1287, DISPATCH_METHOD);
	}

	public Object Copy() {
		return invoke_method(null, 1288, DISPATCH_METHOD).ObjectVal();
	}

	/**
	 * Both vectors go as variants and nothing is returned, so the new position has to be read back
	 * through getters such as get_InsertionPoint.
	 */
	public void Move(Object Fromvector, Object Tovector) {
		Jvariant[] vParams = { new Jvariant(Fromvector, VT_VARIANT),
				new Jvariant(Tovector, VT_VARIANT) };
		invoke_method_void(vParams, 1289, DISPATCH_METHOD);
	}

	public void Rotate(Object BasePoint, double RotationAngle) {
		Jvariant[] vParams = { new Jvariant(BasePoint, VT_VARIANT),
				new Jvariant(RotationAngle, VT_R8) };
		invoke_method_void(vParams, 1290, DISPATCH_METHOD);
	}

	public void Rotate3D(Object Point1, Object Point2, double RotationAngle) {
		Jvariant[] vParams = { new Jvariant(Point1, VT_VARIANT),
				new Jvariant(Point2, VT_VARIANT),
				new Jvariant(RotationAngle, VT_R8) };
		invoke_method_void(vParams, 1291, DISPATCH_METHOD);
	}

	/**
	 * Unlike Move and Rotate, Mirror and Mirror3D return the call's result as an Object.
	 */
	public Object Mirror(Object Point1, Object Point2) {
		Jvariant[] vParams = { new Jvariant(Point1, VT_VARIANT),
				new Jvariant(Point2, VT_VARIANT) };
		return invoke_method(vParams, 1292, DISPATCH_METHOD).ObjectVal();
	}

	public Object Mirror3D(Object Point1, Object Point2, Object Point3) {
		Jvariant[] vParams = { new Jvariant(Point1, VT_VARIANT),
				new Jvariant(Point2, VT_VARIANT),
				new Jvariant(Point3, VT_VARIANT) };
		return invoke_method(vParams, 1293, DISPATCH_METHOD).ObjectVal();
	}

	public void ScaleEntity(Object BasePoint, double ScaleFactor) {
		Jvariant[] vParams = { new Jvariant(BasePoint, VT_VARIANT),
				new Jvariant(ScaleFactor, VT_R8) };
		invoke_method_void(vParams, 1294, DISPATCH_METHOD);
	}

	public void TransformBy(Object TransformationMatrix) {
		Jvariant[] vParams = { new Jvariant(TransformationMatrix, VT_VARIANT) };
		invoke_method_void(vParams, 1295, DISPATCH_METHOD);
	}

	public void Update() {
		invoke_method_void(null, 1296, DISPATCH_METHOD);
	}

	/**
	 * Both arrays are by-reference variants, so the two corner points come back through minPnt and
	 * maxPnt rather than a return value.
	 */
	public void GetBoundingBox(Object[] minPnt, Object[] maxPnt) {
		Jvariant[] vParams = { new Jvariant(minPnt, VT_VARIANT | VT_BYREF),
				new Jvariant(maxPnt, VT_VARIANT | VT_BYREF) };
		invoke_method_void(vParams, 1297, DISPATCH_METHOD);
	}

	/**
	 * The other entity travels as VT_DISPATCH and the option as a 32-bit VT_I4, and the
	 * intersection result is returned as an untyped Object.
	 */
	public Object IntersectWith(Object IntersectObject, int option) {
		Jvariant[] vParams = { new Jvariant(IntersectObject, VT_DISPATCH),
				new Jvariant(option, VT_I4) };
		return invoke_method(vParams, 1298, DISPATCH_METHOD).ObjectVal();
	}

	public String get_PlotStyleName() {
		return invoke_method(null, 1299, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_PlotStyleName(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1299, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Lineweight is exchanged as a plain int tagged VT_I4, with no range check on the Java side.
	 */
	public int get_Lineweight() {
		return invoke_method(null, 1300, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_Lineweight(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 1300, DISPATCH_PROPERTYPUT);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		return new IAcadHyperlinks(invoke_method(null, 1301,
				DISPATCH_PROPERTYGET).intVal());
	}

	public String get_EntityName() {
		return invoke_method(null, 1397, DISPATCH_PROPERTYGET).StringVal();
	}

	public int get_EntityType() {
		return invoke_method(null, 1398, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * color sits at id 1280 but is declared after the 1397 and 1398 members. The id decides which
	 * property is reached, not the member's place in the class.
	 */
	public int get_color() {
		return invoke_method(null, 1280, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_color(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 1280, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Text-specific ids start again at 1. For example, id 1 means TextString here, Author in
	 * IAcadSummaryInfo and BigFontFile in IAcadTextStyle, so an id only has meaning within its own
	 * interface.
	 */
	public String get_TextString() {
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_TextString(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 1, DISPATCH_PROPERTYPUT);
	}

	public String get_StyleName() {
		return invoke_method(null, 2, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_StyleName(String rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BSTR) };
		invoke_method_void(vParams, 2, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Alignment, HorizontalAlignment and VerticalAlignment are separate int properties with ids 3,
	 * 4 and 5, and setting one sends only that value.
	 */
	public int get_Alignment() {
		return invoke_method(null, 3, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_Alignment(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 3, DISPATCH_PROPERTYPUT);
	}

	public int get_HorizontalAlignment() {
		return invoke_method(null, 4, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_HorizontalAlignment(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 4, DISPATCH_PROPERTYPUT);
	}

	public int get_VerticalAlignment() {
		return invoke_method(null, 5, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_VerticalAlignment(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 5, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Height, Rotation, ScaleFactor and ObliqueAngle are doubles sent as VT_R8 under ids 6 to 9.
	 */
	public double get_Height() {
		return invoke_method(null, 6, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Height(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 6, DISPATCH_PROPERTYPUT);
	}

	public double get_Rotation() {
		return invoke_method(null, 7, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Rotation(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 7, DISPATCH_PROPERTYPUT);
	}

	public double get_ScaleFactor() {
		return invoke_method(null, 8, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_ScaleFactor(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 8, DISPATCH_PROPERTYPUT);
	}

	public double get_ObliqueAngle() {
		return invoke_method(null, 9, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_ObliqueAngle(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 9, DISPATCH_PROPERTYPUT);
	}

	/**
	 * Point properties use ids 10 to 12 and pass the point as one Object variant in both
	 * directions, with no conversion in Java.
	 */
	public Object get_TextAlignmentPoint() {
		return invoke_method(null, 10, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_TextAlignmentPoint(Object rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_VARIANT) };
		invoke_method_void(vParams, 10, DISPATCH_PROPERTYPUT);
	}

	public Object get_InsertionPoint() {
		return invoke_method(null, 11, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_InsertionPoint(Object rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_VARIANT) };
		invoke_method_void(vParams, 11, DISPATCH_PROPERTYPUT);
	}

	public Object get_Normal() {
		return invoke_method(null, 12, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void set_Normal(Object rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_VARIANT) };
		invoke_method_void(vParams, 12, DISPATCH_PROPERTYPUT);
	}

	/**
	 * The flag is exchanged as a raw int, and its bits are not interpreted here.
	 */
	public int get_TextGenerationFlag() {
		return invoke_method(null, 13, DISPATCH_PROPERTYGET).intVal();
	}

	public void set_TextGenerationFlag(int rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_I4) };
		invoke_method_void(vParams, 13, DISPATCH_PROPERTYPUT);
	}

	public double get_Thickness() {
		return invoke_method(null, 14, DISPATCH_PROPERTYGET).doubleVal();
	}

	public void set_Thickness(double rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_R8) };
		invoke_method_void(vParams, 14, DISPATCH_PROPERTYPUT);
	}

	/**
	 * UpsideDown (id 15) and Backward (id 16) are booleans tagged VT_BOOL.
	 */
	public boolean get_UpsideDown() {
		return invoke_method(null, 15, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_UpsideDown(boolean rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BOOL) };
		invoke_method_void(vParams, 15, DISPATCH_PROPERTYPUT);
	}

	public boolean get_Backward() {
		return invoke_method(null, 16, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_Backward(boolean rhs) {
		Jvariant[] vParams = { new Jvariant(rhs, VT_BOOL) };
		invoke_method_void(vParams, 16, DISPATCH_PROPERTYPUT);
	}
}
