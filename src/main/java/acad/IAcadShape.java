/*
 * Wraps a shape entity as a Dispatch object, mapping each getter, setter and action onto one
 * invoke_method or invoke_method_void call. A getter and its setter share one dispatch number and
 * differ only in the flag: 2 for reads, 4 for writes, while actions pass 1. The numbers fall into
 * groups: 1024 to 1035, 1141, 1280 to 1302 and 1397 to 1398 for general members, and 1 to 8 for
 * the shape's own properties such as name, height and rotation. Object results are either wrapped
 * from an int, as in get_Database, or returned as a plain Object, as in get_Document.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadShape extends Dispatch implements COMconstants {

	// Class ID
	public static final String clsid = "{2AE0C4D6-131F-483A-BFBE-2C2AD27BBDD3}";

	// Constructors

	public IAcadShape() {
		// The constructors match those of the other wrappers, and only the no-argument form
		// supplies clsid itself.
		super(IAcadShape.clsid);
	}

	public IAcadShape(String s) {
		super(s);
	}

	public IAcadShape(int i) {
		super(i);
	}

	public IAcadShape(Object object) {
		super(object);
	}

	public IAcadShape(int i, int j) {
		super(IAcadShape.clsid, i);
	}

	public IAcadShape(String s, int i, int j) {
		super(s, i);
	}


	// Methods

	public String get_Handle() {
		return this.invoke_method(null, 1024, (short) 2).StringVal();
	}

	public String get_ObjectName() {
		return this.invoke_method(null, 1025, (short) 2).StringVal();
	}

	public void GetXData(String appName, Object xdataType[], Object xdataValue[]) {
		Jvariant prmList[] = new Jvariant[3];
		// GetXData returns nothing of its own. Its two arrays are tagged 16396, not the 12 that
		// SetXData uses for the same pair, so callers supply Object arrays here and plain Objects
		// there.
		prmList[0] = new Jvariant(appName, 8);
		prmList[1] = new Jvariant(xdataType, 16396);
		prmList[2] = new Jvariant(xdataValue, 16396);
		this.invoke_method_void(prmList, 1026, (short) 1);
	}

	public void SetXData(Object xdataType, Object xdataValue) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(xdataType, 12);
		prmList[1] = new Jvariant(xdataValue, 12);
		this.invoke_method_void(prmList, 1027, (short) 1);
	}

	public void Delete() {
		this.invoke_method_void(null, 1028, (short) 1);
	}

	public int get_ObjectID() {
		return this.invoke_method(null, 1029, (short) 2).intVal();
	}

	public Object get_Application() {
		// Unlike IAcadSelectionSet.get_Application, this returns the raw Object from ObjectVal
		// instead of wrapping an int in IAcadApplication.
		return this.invoke_method(null, 1030, (short) 2).ObjectVal();
	}

	public IAcadDatabase get_Database() {
		return new IAcadDatabase(this.invoke_method(null, 1031, (short) 2).intVal());
	}

	public boolean get_HasExtensionDictionary() {
		return this.invoke_method(null, 1032, (short) 2).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary() {
		// This member is called with flag 1 rather than 2, unlike get_HasExtensionDictionary
		// beside it, and the int result is wrapped in a new IAcadDictionary.
		return new IAcadDictionary(this.invoke_method(null, 1033, (short) 1).intVal());
	}

	public int get_OwnerID() {
		return this.invoke_method(null, 1034, (short) 2).intVal();
	}

	public Object get_Document() {
		return this.invoke_method(null, 1035, (short) 2).ObjectVal();
	}

	public void Erase() {
		// Erase sits at 1141, outside the 1024 to 1035 group that holds Delete, so the two are
		// separate members.
		this.invoke_method_void(null, 1141, (short) 1);
	}

	public IAcadAcCmColor get_TrueColor() {
		return new IAcadAcCmColor(this.invoke_method(null, 1302, (short) 2).intVal());
	}

	public void set_TrueColor(IAcadAcCmColor trueColor) {
		Jvariant prmList[] = new Jvariant[1];
		// trueColor is tagged 9, the code also used for the object argument of IntersectWith,
		// rather than the 12 used for points.
		prmList[0] = new Jvariant(trueColor, 9);
		this.invoke_method_void(prmList, 1302, (short) 4);
	}

	public String get_Layer() {
		return this.invoke_method(null, 1281, (short) 2).StringVal();
	}

	public void set_Layer(String s) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(s, 8);
		this.invoke_method_void(prmList, 1281, (short) 4);
	}

	public String get_Linetype() {
		return this.invoke_method(null, 1282, (short) 2).StringVal();
	}

	public void set_Linetype(String s) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(s, 8);
		this.invoke_method_void(prmList, 1282, (short) 4);
	}

	public double get_LinetypeScale() {
		return this.invoke_method(null, 1283, (short) 2).doubleVal();
	}

	public void set_LinetypeScale(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		// Throughout the file, doubles are tagged 5, booleans 11 and strings 8; getters read them
		// back with doubleVal, booleanVal and StringVal to match.
		this.invoke_method_void(prmList, 1283, (short) 4);
	}

	public boolean get_Visible() {
		return this.invoke_method(null, 1284, (short) 2).booleanVal();
	}

	public void set_Visible(boolean visible) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(visible, 11);
		this.invoke_method_void(prmList, 1284, (short) 4);
	}

	public Object ArrayPolar(int numberOfObjects, double angleToFill, Object centerPoint) {
		Jvariant prmList[] = new Jvariant[3];
		// Counts in ArrayPolar and ArrayRectangular are tagged 22, while lineweight and color ints
		// are tagged 3, so the two kinds of int argument are sent differently.
		prmList[0] = new Jvariant(numberOfObjects, 22);
		prmList[1] = new Jvariant(angleToFill, 5);
		prmList[2] = new Jvariant(centerPoint, 12);
		// The result comes back as a plain Object from ObjectVal, not as a wrapper;
		// ArrayRectangular, Copy, Mirror and Mirror3D do the same.
		return this.invoke_method(prmList, 1285, (short) 1).ObjectVal();
	}

	public Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distBetweenRows,
			double distBetweenColumns, double distBetweenLevels) {
		Jvariant prmList[] = new Jvariant[6];
		// Slots are matched by position, so the order must stay as declared: rows, columns and
		// levels, then the three spacings.
		prmList[0] = new Jvariant(numberOfRows, 22);
		prmList[1] = new Jvariant(numberOfColumns, 22);
		prmList[2] = new Jvariant(numberOfLevels, 22);
		prmList[3] = new Jvariant(distBetweenRows, 5);
		prmList[4] = new Jvariant(distBetweenColumns, 5);
		prmList[5] = new Jvariant(distBetweenLevels, 5);
		return this.invoke_method(prmList, 1286, (short) 1).ObjectVal();
	}

	public void Highlight(boolean highlight) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(highlight, 11);
		this.invoke_method_void(prmList, 1287, (short) 1);
	}

	public Object Copy() {
		return this.invoke_method(null, 1288, (short) 1).ObjectVal();
	}

	public void Move(Object fromPoint, Object toPoint) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(fromPoint, 12);
		prmList[1] = new Jvariant(toPoint, 12);
		this.invoke_method_void(prmList, 1289, (short) 1);
	}

	public void Rotate(Object basePoint, double rotationAngle) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(basePoint, 12);
		prmList[1] = new Jvariant(rotationAngle, 5);
		this.invoke_method_void(prmList, 1290, (short) 1);
	}

	public void Rotate3D(Object point1, Object point2, double rotationAngle) {
		Jvariant prmList[] = new Jvariant[3];
		prmList[0] = new Jvariant(point1, 12);
		prmList[1] = new Jvariant(point2, 12);
		prmList[2] = new Jvariant(rotationAngle, 5);
		this.invoke_method_void(prmList, 1291, (short) 1);
	}

	public Object Mirror(Object point1, Object point2) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(point1, 12);
		prmList[1] = new Jvariant(point2, 12);
		return this.invoke_method(prmList, 1292, (short) 1).ObjectVal();
	}

	public Object Mirror3D(Object point1, Object point2, Object point3) {
		Jvariant prmList[] = new Jvariant[3];
		prmList[0] = new Jvariant(point1, 12);
		prmList[1] = new Jvariant(point2, 12);
		prmList[2] = new Jvariant(point3, 12);
		return this.invoke_method(prmList, 1293, (short) 1).ObjectVal();
	}

	public void ScaleEntity(Object basePoint, double scaleFactor) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(basePoint, 12);
		prmList[1] = new Jvariant(scaleFactor, 5);
		this.invoke_method_void(prmList, 1294, (short) 1);
	}

	public void TransformBy(Object transformationMatrix) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(transformationMatrix, 12);
		this.invoke_method_void(prmList, 1295, (short) 1);
	}

	public void Update() {
		this.invoke_method_void(null, 1296, (short) 1);
	}

	public void GetBoundingBox(Object minPoint[], Object maxPoint[]) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(minPoint, 16396);
		prmList[1] = new Jvariant(maxPoint, 16396);
		// Like GetXData, this call fills two Object arrays tagged 16396 and returns nothing.
		this.invoke_method_void(prmList, 1297, (short) 1);
	}

	public Object IntersectWith(Object intersectObject, int option) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(intersectObject, 9);
		prmList[1] = new Jvariant(option, 3);
		return this.invoke_method(prmList, 1298, (short) 1).ObjectVal();
	}

	public String get_PlotStyleName() {
		return this.invoke_method(null, 1299, (short) 2).StringVal();
	}

	public void set_PlotStyleName(String s) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(s, 8);
		this.invoke_method_void(prmList, 1299, (short) 4);
	}

	public int get_Lineweight() {
		return this.invoke_method(null, 1300, (short) 2).intVal();
	}

	public void set_Lineweight(int lineweight) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(lineweight, 3);
		this.invoke_method_void(prmList, 1300, (short) 4);
	}

	public IAcadHyperlinks get_Hyperlinks() {
		// The int result is wrapped in a new IAcadHyperlinks, so each read builds a fresh wrapper.
		return new IAcadHyperlinks(this.invoke_method(null, 1301, (short) 2).intVal());
	}

	public String get_EntityName() {
		// EntityName and EntityType sit apart at 1397 and 1398, past the 1280 to 1302 entity
		// group.
		return this.invoke_method(null, 1397, (short) 2).StringVal();
	}

	public int get_EntityType() {
		return this.invoke_method(null, 1398, (short) 2).intVal();
	}

	public int get_color() {
		// Color sits at 1280, the first number of the entity group, and TrueColor at 1302 is the
		// last.
		return this.invoke_method(null, 1280, (short) 2).intVal();
	}

	public void set_color(int color) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(color, 3);
		this.invoke_method_void(prmList, 1280, (short) 4);
	}

	public Object get_InsertionPoint() {
		// From here the numbers restart at 1 for the shape's own properties, and each getter and
		// setter pair shares its number. The insertion point is read as a plain Object and written
		// tagged 12, like the points passed to Move.
		return this.invoke_method(null, 1, (short) 2).ObjectVal();
	}

	public void set_InsertionPoint(Object insertionPoint) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(insertionPoint, 12);
		this.invoke_method_void(prmList, 1, (short) 4);
	}

	public String get_Name() {
		return this.invoke_method(null, 2, (short) 2).StringVal();
	}

	public void set_Name(String s) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(s, 8);
		this.invoke_method_void(prmList, 2, (short) 4);
	}

	public double get_Height() {
		// Height (3), rotation (4), scale factor (5), oblique angle (6) and thickness (8) are all
		// doubles. Normal, at 7, is the only Object-valued property in that run.
		return this.invoke_method(null, 3, (short) 2).doubleVal();
	}

	public void set_Height(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		this.invoke_method_void(prmList, 3, (short) 4);
	}

	public double get_Rotation() {
		return this.invoke_method(null, 4, (short) 2).doubleVal();
	}

	public void set_Rotation(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		this.invoke_method_void(prmList, 4, (short) 4);
	}

	public double get_ScaleFactor() {
		return this.invoke_method(null, 5, (short) 2).doubleVal();
	}

	public void set_ScaleFactor(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		this.invoke_method_void(prmList, 5, (short) 4);
	}

	public double get_ObliqueAngle() {
		return this.invoke_method(null, 6, (short) 2).doubleVal();
	}

	public void set_ObliqueAngle(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		this.invoke_method_void(prmList, 6, (short) 4);
	}

	public Object get_Normal() {
		return this.invoke_method(null, 7, (short) 2).ObjectVal();
	}

	public void set_Normal(Object normal) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(normal, 12);
		this.invoke_method_void(prmList, 7, (short) 4);
	}

	public double get_Thickness() {
		return this.invoke_method(null, 8, (short) 2).doubleVal();
	}

	/**
	 * Thickness, at 8, is the highest of the shape-specific numbers.
	 */
	public void set_Thickness(double d) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(d, 5);
		this.invoke_method_void(prmList, 8, (short) 4);
	}
}
