/*
 * Wraps a COM automation object as a Dispatch subclass and turns each Java call into a late-bound
 * invoke by numeric dispatch ID. Each non-constructor method packs its arguments into a Jvariant
 * array tagged with a COM variant type. It then calls invoke_method or invoke_method_void with a
 * dispatch ID and an invoke kind, and unwraps the result with StringVal, intVal, doubleVal,
 * booleanVal or ObjectVal. The kind flag is 2 to read a property, 4 to write one and 1 to call a
 * method. A getter and setter pair shares one dispatch ID.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadExternalReference extends Dispatch implements COMconstants {
	/**
	 * Class identifier for this wrapper; the no-argument and class-context constructors repeat the
	 * same literal instead of reading this field, so a change has to be made in all three places.
	 */
	public static final String clsid = "{2D21020D-78C5-431B-B6A2-3301A4385DEA}";

	/**
	 * Gives Dispatch the class identifier as its target string.
	 */
	public IAcadExternalReference() {
		super("{2D21020D-78C5-431B-B6A2-3301A4385DEA}");
	}

	public IAcadExternalReference(String targetName) {
		super(targetName);
	}

	/**
	 * Wraps an integer result; the interface-returning getters in this package build their
	 * wrappers through this same int form.
	 */
	public IAcadExternalReference(int ptr) {
		super(ptr);
	}

	public IAcadExternalReference(Object var) {
		super(var);
	}

	/**
	 * Passes the class identifier together with the class context value to Dispatch.
	 */
	public IAcadExternalReference(int clsctx, int server) {
		super("{2D21020D-78C5-431B-B6A2-3301A4385DEA}", clsctx);
	}

	public IAcadExternalReference(String server, int clsctx, int dummy) {
		super(server, clsctx);
	}

	public String get_Handle() {
		// Reads property 0x400 with flag 2. IDs 0x400 to 0x40b and 0x475 are used for the same
		// members in IAcadGroup and IAcadGroups.
		return invoke_method(null, 0x400, (short) 2).StringVal();
	}

	public String get_ObjectName() {
		return invoke_method(null, 0x401, (short) 2).StringVal();
	}

	public void GetXData(String AppName, Object[] XDataType, Object[] XDataValue) {
		// AppName goes as a string (type 8). Both arrays are tagged 16396, which is the
		// by-reference bit 16384 plus variant 12, so unlike SetXData they are passed by reference.
		// No return value is read.
		Jvariant args[] = new Jvariant[3];
		args[0] = new Jvariant(AppName, 8);
		args[1] = new Jvariant(XDataType, 16396);
		args[2] = new Jvariant(XDataValue, 16396);
		invoke_method_void(args, 0x402, (short) 1);
	}

	public void SetXData(Object XDataType, Object XDataValue) {
		Jvariant args[] = new Jvariant[2];
		// Both inputs go as plain general variants (type 12), so the Java objects are not narrowed
		// to a fixed element type here.
		args[0] = new Jvariant(XDataType, 12);
		args[1] = new Jvariant(XDataValue, 12);
		invoke_method_void(args, 0x403, (short) 1);
	}

	public void Delete() {
		invoke_method_void(null, 0x404, (short) 1);
	}

	public int get_ObjectID() {
		return invoke_method(null, 0x405, (short) 2).intVal();
	}

	public Object get_Application() {
		return invoke_method(null, 0x406, (short) 2).ObjectVal();
	}

	public IAcadDatabase get_Database() {
		// The integer result is wrapped through IAcadDatabase's int constructor as returned, with
		// no check for zero.
		return new IAcadDatabase(invoke_method(null, 0x407, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 0x408, (short) 2).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary() {
		// Called as a method (flag 1) rather than a property read, even though it returns a value;
		// the result is wrapped the same way as in get_Database.
		return new IAcadDictionary(invoke_method(null, 0x409, (short) 1).intVal());
	}

	public int get_OwnerID() {
		return invoke_method(null, 0x40a, (short) 2).intVal();
	}

	public Object get_Document() {
		return invoke_method(null, 0x40b, (short) 2).ObjectVal();
	}

	public void Erase() {
		invoke_method_void(null, 0x475, (short) 1);
	}

	public IAcadAcCmColor get_TrueColor() {
		return new IAcadAcCmColor(invoke_method(null, 0x516, (short) 2).intVal());
	}

	public void set_TrueColor(IAcadAcCmColor arg_0) {
		Jvariant args[] = new Jvariant[1];
		// The color wrapper is sent as a dispatch variant (type 9), the same tag IntersectWith
		// uses for its object argument.
		args[0] = new Jvariant(arg_0, 9);
		// Same ID 0x516 as get_TrueColor; only flag 4 instead of 2 makes this a write.
		invoke_method_void(args, 0x516, (short) 4);
	}

	public String get_Layer() {
		return invoke_method(null, 0x501, (short) 2).StringVal();
	}

	public void set_Layer(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 0x501, (short) 4);
	}

	public String get_Linetype() {
		return invoke_method(null, 0x502, (short) 2).StringVal();
	}

	public void set_Linetype(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 0x502, (short) 4);
	}

	public double get_LinetypeScale() {
		return invoke_method(null, 0x503, (short) 2).doubleVal();
	}

	public void set_LinetypeScale(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		// Doubles are tagged 5, the 8-byte real variant type, as in every scale, angle and
		// distance argument here.
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 0x503, (short) 4);
	}

	public boolean get_Visible() {
		return invoke_method(null, 0x504, (short) 2).booleanVal();
	}

	public void set_Visible(boolean arg_0) {
		Jvariant args[] = new Jvariant[1];
		// Booleans are tagged 11, the COM boolean variant type.
		args[0] = new Jvariant(arg_0, 11);
		invoke_method_void(args, 0x504, (short) 4);
	}

	public Object ArrayPolar(int NumberOfObjects, double AngleToFill, Object CenterPoint) {
		Jvariant args[] = new Jvariant[3];
		// The count is tagged 22, the machine-int variant type, while Lineweight and color use 3,
		// the 4-byte signed integer; keep each tag as written. CenterPoint goes as a general
		// variant, like every point argument in this class.
		args[0] = new Jvariant(NumberOfObjects, 22);
		args[1] = new Jvariant(AngleToFill, 5);
		args[2] = new Jvariant(CenterPoint, 12);
		return invoke_method(args, 0x505, (short) 1).ObjectVal();
	}

	public Object ArrayRectangular(int NumberOfRows, int NumberOfColumns, int NumberOfLevels, double DistanceBetweenRows, double DistanceBetweenColumns, double DistanceBetweenLevels) {
		// Argument positions matter: three counts tagged 22 come first, then three distances
		// tagged 5, and the array index is the position the invoke receives.
		Jvariant args[] = new Jvariant[6];
		args[0] = new Jvariant(NumberOfRows, 22);
		args[1] = new Jvariant(NumberOfColumns, 22);
		args[2] = new Jvariant(NumberOfLevels, 22);
		args[3] = new Jvariant(DistanceBetweenRows, 5);
		args[4] = new Jvariant(DistanceBetweenColumns, 5);
		args[5] = new Jvariant(DistanceBetweenLevels, 5);
		return invoke_method(args, 0x506, (short) 1).ObjectVal();
	}

	public void Highlight(boolean arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 11);
		invoke_method_void(args, 0x507, (short) 1);
	}

	public Object Copy() {
		return invoke_method(null, 0x508, (short) 1).ObjectVal();
	}

	public void Move(Object FromPoint, Object ToPoint) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(FromPoint, 12);
		args[1] = new Jvariant(ToPoint, 12);
		invoke_method_void(args, 0x509, (short) 1);
	}

	public void Rotate(Object BasePoint, double RotationAngle) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(BasePoint, 12);
		args[1] = new Jvariant(RotationAngle, 5);
		invoke_method_void(args, 0x50a, (short) 1);
	}

	public void Rotate3D(Object Point1, Object Point2, double RotationAngle) {
		Jvariant args[] = new Jvariant[3];
		args[0] = new Jvariant(Point1, 12);
		args[1] = new Jvariant(Point2, 12);
		args[2] = new Jvariant(RotationAngle, 5);
		invoke_method_void(args, 0x50b, (short) 1);
	}

	public Object Mirror(Object Point1, Object Point2) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(Point1, 12);
		args[1] = new Jvariant(Point2, 12);
		return invoke_method(args, 0x50c, (short) 1).ObjectVal();
	}

	public Object Mirror3D(Object Point1, Object Point2, Object Point3) {
		Jvariant args[] = new Jvariant[3];
		args[0] = new Jvariant(Point1, 12);
		args[1] = new Jvariant(Point2, 12);
		args[2] = new Jvariant(Point3, 12);
		return invoke_method(args, 0x50d, (short) 1).ObjectVal();
	}

	public void ScaleEntity(Object BasePoint, double ScaleFactor) {
		Jvariant args[] = new Jvariant[2];
		args[0] = new Jvariant(BasePoint, 12);
		args[1] = new Jvariant(ScaleFactor, 5);
		invoke_method_void(args, 0x50e, (short) 1);
	}

	public void TransformBy(Object TransformationMatrix) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(TransformationMatrix, 12);
		invoke_method_void(args, 0x50f, (short) 1);
	}

	public void Update() {
		invoke_method_void(null, 0x510, (short) 1);
	}

	public void GetBoundingBox(Object[] MinPoint, Object[] MaxPoint) {
		Jvariant args[] = new Jvariant[2];
		// Both arrays use the by-reference variant tag 16396, as in GetXData, and nothing is
		// returned from the call.
		args[0] = new Jvariant(MinPoint, 16396);
		args[1] = new Jvariant(MaxPoint, 16396);
		invoke_method_void(args, 0x511, (short) 1);
	}

	public Object IntersectWith(Object IntersectObject, int intersectOption) {
		Jvariant args[] = new Jvariant[2];
		// The object to test against goes as a dispatch variant (9) and the option as a 4-byte
		// integer (3); the result comes back unwrapped as a plain Object.
		args[0] = new Jvariant(IntersectObject, 9);
		args[1] = new Jvariant(intersectOption, 3);
		return invoke_method(args, 0x512, (short) 1).ObjectVal();
	}

	public String get_PlotStyleName() {
		return invoke_method(null, 0x513, (short) 2).StringVal();
	}

	public void set_PlotStyleName(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 0x513, (short) 4);
	}

	public int get_Lineweight() {
		return invoke_method(null, 0x514, (short) 2).intVal();
	}

	public void set_Lineweight(int arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 3);
		invoke_method_void(args, 0x514, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		return new IAcadHyperlinks(invoke_method(null, 0x515, (short) 2).intVal());
	}

	public String get_EntityName() {
		return invoke_method(null, 0x575, (short) 2).StringVal();
	}

	public int get_EntityType() {
		return invoke_method(null, 0x576, (short) 2).intVal();
	}

	public int get_color() {
		// ID 0x500 is shared with set_color; only the flag distinguishes read from write.
		return invoke_method(null, 0x500, (short) 2).intVal();
	}

	public void set_color(int arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 3);
		invoke_method_void(args, 0x500, (short) 4);
	}

	public Object get_InsertionPoint() {
		// Members from here on use small IDs 1 to 11, and 256 for Path, instead of the 0x4xx and
		// 0x5xx range; getters and setters still pair on one ID.
		return invoke_method(null, 1, (short) 2).ObjectVal();
	}

	public void set_InsertionPoint(Object arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 12);
		invoke_method_void(args, 1, (short) 4);
	}

	public String get_Name() {
		return invoke_method(null, 2, (short) 2).StringVal();
	}

	public void set_Name(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 2, (short) 4);
	}

	public Object get_Normal() {
		return invoke_method(null, 3, (short) 2).ObjectVal();
	}

	public void set_Normal(Object arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 12);
		invoke_method_void(args, 3, (short) 4);
	}

	public double get_Rotation() {
		return invoke_method(null, 4, (short) 2).doubleVal();
	}

	public void set_Rotation(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 4, (short) 4);
	}

	public double get_XScaleFactor() {
		return invoke_method(null, 5, (short) 2).doubleVal();
	}

	public void set_XScaleFactor(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 5, (short) 4);
	}

	public double get_YScaleFactor() {
		return invoke_method(null, 6, (short) 2).doubleVal();
	}

	public void set_YScaleFactor(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 6, (short) 4);
	}

	public double get_ZScaleFactor() {
		return invoke_method(null, 7, (short) 2).doubleVal();
	}

	public void set_ZScaleFactor(double arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 5);
		invoke_method_void(args, 7, (short) 4);
	}

	public Object Explode() {
		// Invoked as a method (flag 1), and the result is returned as a plain Object through
		// ObjectVal.
		return invoke_method(null, 8, (short) 1).ObjectVal();
	}

	public Object GetAttributes() {
		return invoke_method(null, 9, (short) 1).ObjectVal();
	}

	public Object GetConstantAttributes() {
		return invoke_method(null, 10, (short) 1).ObjectVal();
	}

	public boolean get_HasAttributes() {
		return invoke_method(null, 11, (short) 2).booleanVal();
	}

	public String get_Path() {
		// ID 256 serves both this read and set_Path's write.
		return invoke_method(null, 256, (short) 2).StringVal();
	}

	public void set_Path(String arg_0) {
		Jvariant args[] = new Jvariant[1];
		args[0] = new Jvariant(arg_0, 8);
		invoke_method_void(args, 256, (short) 4);
	}
}
