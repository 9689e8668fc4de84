/*
 * Wraps one AutoCAD MText entity reached through COM automation. Each method packs its arguments
 * into a Jvariant array, or passes null when there are none. It then calls invoke_method or
 * invoke_method_void on the inherited Dispatch with a dispatch ID and an invoke kind, and converts
 * the returned variant to a Java value. Invoke kind 2 reads a property, 4 writes it and 1 calls a
 * method, so each getter and setter pair shares one dispatch ID. Results that are other interfaces
 * become new wrappers built from the variant's int value, and the class keeps no Java-side state
 * beyond its static clsid.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * IAcadMText 클래스는 AutoCAD의 MTEXT객체를 다룰 때 사용한다. 
 * 아래 표는 IAcadMText개체가 상속하는 Parent클래스들이다.
 * Object | AcadObject | AcadEntity | AcadMText 
 * 클래스의 멤버변수는 아래와 같다.
 * 	값	프로퍼티			속성 지정
 * 	1	TextString		MTEXT객체의 텍스트를 지정한다.
 * 	3	AttachmentPoint	MTEXT객체의 중심점을 다음 9가지 중 하나로 선택한다. 1:왼쪽위에정렬, 2:위중심정려, 3:오른쪽위정렬
 * 														4:왼쪽중앙정렬, 5:중앙정렬, 6:오른쪽중앙정렬
 * 														7:왼쪽아래정렬,8:아래중앙정렬,9:오른쪽아래정렬
 * 	4 	DrawingDirection	MTEXT객체의 방향성을 지정한다. 1:왼쪽에서오른쪽, 3:상하정렬, 5:오른쪽에서 왼쪽으로
 * 	5	Width						줄바꿈 폭을 지정한다. //쓰기읽기
 * 	6	Height						MTEXT 객체 높이를 지정한다. //쓰기읽기
 * 	7	Rotation						MTEXT객체의 각도를 지정한다. //쓰기읽기
 * 	8	InsertionPoint					MTEXT객체가 삽입된 좌표 3each //쓰기읽기
 * 	9	Normal						MTESXT객체의 법선벡터 //쓰기읽기
 * 	10	LineSpacingFactor			줄간격 비율을 설정한다. //쓰기읽기
 * 	11	LineSpacingStyle				줄간격 유형을 지정한다. 1 변하지 않는 상태로 간격지정, 2변할 수 있는 상태로 간격 지정.//쓰기읽기
 * 	12	LineSpacingDistance			줄간격 거리를 지정한다. //쓰기읽기
 * 
 */
public class IAcadMText extends Dispatch implements COMconstants {

	/**
	 * COM class identifier handed to Dispatch by the no-argument constructor and by the (int, int)
	 * constructor.
	 */
	public static final String clsid = "{BF56989B-A903-4BD1-BC12-619CCDD67B47}";

	public IAcadMText() {
		super(clsid);
	}

	public IAcadMText(String cls) {
		super(cls);
	}

	/**
	 * The int-address form is the one get_Database, GetExtensionDictionary, get_TrueColor and
	 * get_Hyperlinks use to wrap their results in other wrapper types.
	 */
	public IAcadMText(int addr) {
		super(addr);
	}

	public IAcadMText(Object obj) {
		super(obj);
	}

	/**
	 * Pairs addr with this class's own clsid, whereas the three-argument form below lets the
	 * caller choose the class string.
	 */
	public IAcadMText(int addr, int id) {
		super(clsid, addr);
	}

	public IAcadMText(String cls, int addr, int id) {
		super(cls, addr);
	}

	// COM 메서드. AutoCAD interface에 정의
	public String get_Handle() {
		// Read-only property: invoke kind 2 with no arguments, and the result variant is read as a
		// string.
		Jvariant[] params = null;
		return invoke_method(params, 1024, (short) 2).StringVal();
	}
	public String get_ObjectName() {
		Jvariant[] params = null;
		return invoke_method(params, 1025, (short) 2).StringVal();
	}
	public void GetXData(String appname, Object[] xDataType, Object[] xData) {
		// Both arrays go as by-reference variants (16396 is VT_BYREF combined with VT_VARIANT), so
		// the COM call receives them as output slots; the caller supplies the arrays and reads
		// them after the call.
		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(appname, 8);
		params[1] = new Jvariant(xDataType, 16396);
		params[2] = new Jvariant(xData, 16396);

		invoke_method_void(params, 1026, (short) 1);

	}
	public void SetXData(Object xDataType, Object xData) {
		Jvariant[] params = new Jvariant[2];
		// Unlike GetXData, the type codes and values are passed by value as plain VT_VARIANT (12).
		params[0] = new Jvariant(xDataType, 12);
		params[1] = new Jvariant(xData, 12);

		invoke_method_void(params, 1027, (short) 1);
	}
	public void Delete() {
		Jvariant[] params = null;

		invoke_method_void(params, 1028, (short) 1);

	}
	public int get_ObjectID() {
		Jvariant[] params = null;
		return invoke_method(params, 1029, (short) 2).intVal();
	}
	public Object get_Application() {
		Jvariant[] params = null;
		return invoke_method(params, 1030, (short) 2).ObjectVal();
	}
	public IAcadDatabase get_Database() {
		Jvariant[] params = null;
		// The result's int value is taken as the interface address for a new IAcadDatabase
		// wrapper.
		return new IAcadDatabase(
				invoke_method(params, 1031, (short) 2).intVal());
	}
	public boolean get_HasExtensionDictionary() {
		Jvariant[] params = null;
		return invoke_method(params, 1032, (short) 2).booleanVal();
	}
	public IAcadDictionary GetExtensionDictionary() {
		Jvariant[] params = null;

		// Invoked as a method (kind 1) rather than a property read, even though it takes no
		// arguments.
		return new IAcadDictionary(
				invoke_method(params, 1033, (short) 1).intVal());
	}
	public int get_OwnerID() {
		Jvariant[] params = null;
		return invoke_method(params, 1034, (short) 2).intVal();
	}
	public Object get_Document() {
		Jvariant[] params = null;
		return invoke_method(params, 1035, (short) 2).ObjectVal();
	}
	public void Erase() {
		Jvariant[] params = null;

		invoke_method_void(params, 1141, (short) 1);

	}
	public IAcadAcCmColor get_TrueColor() {
		Jvariant[] params = null;
		return new IAcadAcCmColor(
				invoke_method(params, 1302, (short) 2).intVal());
	}

	public void set_TrueColor(IAcadAcCmColor color) {
		Jvariant[] params = new Jvariant[1];
		// Shares dispatch ID 1302 with get_TrueColor; the color wrapper is passed as a VT_DISPATCH
		// (9) variant.
		params[0] = new Jvariant(color, 9);

		invoke_method_void(params, 1302, (short) 4);
	}
	public String get_Layer() {
		Jvariant[] params = null;
		return invoke_method(params, 1281, (short) 2).StringVal();
	}

	public void set_Layer(String layerName) {
		Jvariant[] params = new Jvariant[1];
		// Layer name goes as a BSTR (8) under put kind 4, using the same ID 1281 as get_Layer.
		params[0] = new Jvariant(layerName, 8);
		invoke_method_void(params, 1281, (short) 4);
	}
	public String get_Linetype() {
		Jvariant[] params = null;
		return invoke_method(params, 1282, (short) 2).StringVal();
	}
	public void set_Linetype(String linetypeName) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(linetypeName, 8);

		invoke_method_void(params, 1282, (short) 4);

	}
	public double get_LinetypeScale() {
		Jvariant[] params = null;
		return invoke_method(params, 1283, (short) 2).doubleVal();  // double 0x5
	}
	public void set_LinetypeScale(double LinetypeScale) {
		Jvariant[] params = new Jvariant[1];
		// Scale is sent as VT_R8 (5), the same type the getter reads back with doubleVal.
		params[0] = new Jvariant(LinetypeScale, 5);

		invoke_method_void(params, 1283, (short) 4);

	}
	public boolean get_Visible() {
		Jvariant[] params = null;
		return invoke_method(params, 1284, (short) 2).booleanVal();// boolean 0xb
	}
	public void set_Visible(boolean Visible) {
		Jvariant[] params = new Jvariant[1];
		// VT_BOOL (11), matching the booleanVal read in get_Visible.
		params[0] = new Jvariant(Visible, 11);
		invoke_method_void(params, 1284, (short) 4);

	}
	public Object ArrayPolar( int numberofcopies,double anglebetween, Object BasePoint) {
		// The copy count goes as VT_INT (22) and the angle as VT_R8. The base point is a VARIANT,
		// so any point form the COM side accepts can be passed, and the created entities come back
		// as a raw Object.
		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(numberofcopies, 22);
		params[1] = new Jvariant(anglebetween, 5);
		params[2] = new Jvariant(BasePoint, 12); // variant 0xc

		return invoke_method(params, 1285, (short) 1).ObjectVal();
	}
	public Object ArrayRectangular( int numberofrows, int numberofcolumns,
			int numberofsheets, double distancebetweenrows, double distancebetweencolumns,
			double distancebetweensheets) {
		// Six positional arguments: three counts as VT_INT, then three distances as VT_R8, in row,
		// column, sheet order matching the parameter list.
		Jvariant[] params = new Jvariant[6];
		params[0] = new Jvariant(numberofrows, 22);
		params[1] = new Jvariant(numberofcolumns, 22);
		params[2] = new Jvariant(numberofsheets, 22);
		params[3] = new Jvariant(distancebetweenrows, 5);
		params[4] = new Jvariant(distancebetweencolumns, 5);
		params[5] = new Jvariant(distancebetweensheets, 5);
		
		return invoke_method(params, 1286, (short) 1).ObjectVal();

		}
	public void Highlight( boolean highlightflag) {

		Jvariant[] params = new Jvariant[1];
		
		params[0] =new Jvariant(highlightflag, 11); // param1 은 boolean value이다. 
		invoke_method_void(params, 1287, (short) 1);

	}
	public Object Copy() {
		Jvariant[] params = null;

		// Returns the new object as a raw Object from ObjectVal, not as an int-address wrapper
		// like get_Database.
		return invoke_method(params, 1288, (short) 1).ObjectVal();
	}
	public void Move( Object FromPoint, Object ToPoint) {

		Jvariant[] params = new Jvariant[2];
		// Both points travel as VT_VARIANT, so the caller builds each coordinate value in whatever
		// form the COM side expects.
		params[0] = new Jvariant(FromPoint, 12);
		params[1] = new Jvariant(ToPoint, 12);

		invoke_method_void(params, 1289, (short) 1);

	}
	public void Rotate( Object BasePoint,  double RotationAngle) {

		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(BasePoint, 12);
		params[1] = new Jvariant(RotationAngle, 5);

		invoke_method_void(params, 1290, (short) 1);

	}

	public void Rotate3D(Object Point1,Object Point2, double RotationAngle) {

		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(Point1, 12);
		params[1] = new Jvariant(Point2, 12);
		params[2] = new Jvariant(RotationAngle, 5);
		invoke_method_void(params, 1291, (short) 1);

	}

	public Object Mirror(Object Point1 ,Object Point2) {

		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(Point1, 12);
		params[1] = new Jvariant(Point2, 12);

		// Mirror returns the mirrored copy as a raw Object, whereas Rotate, Move and ScaleEntity
		// return nothing.
		return invoke_method(params, 1292, (short) 1).ObjectVal();

	}
	public Object  Mirror3D( Object Point1,Object Point2,Object Point3){

		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(Point1, 12);
		params[1] = new Jvariant(Point2, 12);
		params[2] = new Jvariant(Point3, 12);

		return invoke_method(params, 1293, (short) 1).ObjectVal();

	}

	public void  ScaleEntity( Object BasePoint,  double ScaleFactor){

		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(BasePoint, 12);
		params[1] = new Jvariant(ScaleFactor, 5);

		invoke_method_void(params, 1294, (short) 1);
	}

	public void TransformBy( Object TransformationMatrix){

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(TransformationMatrix, 12);

		// The matrix is passed as a single VT_VARIANT.
		invoke_method_void(params, 1295, (short) 1);
	}

	public void  Update(){

		Jvariant[] params =null;

		invoke_method_void(params, 1296, (short) 1);
	}

	public void  GetBoundingBox(Object[] minPoint, 	Object[] maxPoint	) {
		Jvariant[] params = new Jvariant[2];
		// Like GetXData, both arrays are by-reference variants, so the two corner points arrive in
		// the caller's arrays after the call.
		params[0] = new Jvariant(minPoint, 16396);
		params[1] = new Jvariant(maxPoint, 16396);

		invoke_method_void(params, 1297, (short) 1);
	}

	public Object IntersectWith(Object IntersectObject,  int intOption)
	{
		Jvariant[] params = new Jvariant[2];
		// The other entity goes as VT_DISPATCH (9), unlike the point arguments elsewhere, and the
		// option as VT_I4 (3); the intersection points come back as a raw Object.
		params[0] = new Jvariant( IntersectObject , 9);
		params[1] = new Jvariant( intOption , 3);
		return invoke_method(params, 1298, (short) 1).ObjectVal();

	}
	public String get_PlotStyleName() {
		Jvariant[] params = null;
		return invoke_method(params, 1299, (short) 2).StringVal();
	}
	public void set_PlotStyleName(String PlotStyleName) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(PlotStyleName, 8);

		invoke_method_void(params, 1299, (short) 4);
	}

	public int get_Lineweight() {
		Jvariant[] params = null;
		return invoke_method(params, 1300, (short) 2).intVal();
	}

	public void set_Lineweight(int Lineweight) {
		Jvariant[] params = new Jvariant[1];
		// Lineweight is forwarded as VT_I4 and shares dispatch ID 1300 with the getter.
		params[0] = new Jvariant(Lineweight, 3);

		invoke_method_void(params, 1300, (short) 4);
	}
	
	public IAcadHyperlinks get_Hyperlinks() {
		Jvariant[] params = null;
		// The result's int value is wrapped as an IAcadHyperlinks collection.
		return new IAcadHyperlinks(
				invoke_method(params, 1301, (short) 2).intVal());
	}
	
	public String get_EntityName() {
		Jvariant[] params = null;
		return invoke_method(params, 1397, (short) 2).StringVal();
	}

	public int get_EntityType() {
		Jvariant[] params = null;
		return invoke_method(params, 1398, (short) 2).intVal();
	}

	public int get_color() {
		Jvariant[] params = null;
		// Color reads and writes both use dispatch ID 1280, with the index sent and returned as a
		// 32-bit int.
		int rc = invoke_method(params, 1280, (short) 2).intVal();
		return rc;
	}

	public void set_color(int acadColor) {

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(acadColor, 3);

		invoke_method_void(params, 1280, (short) 4);
	}

	public String get_TextString() {
		Jvariant[] params = null;
		// IDs from 1 upward are the MText-specific properties; they equal the numbers in the class
		// comment's 값 column, and ID 2 (StyleName) is the one that column omits.
		String rc = invoke_method(params, 1, (short) 2).StringVal();
		return rc;
	}

	public void set_TextString(String TextString) {

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(TextString, 8);
		invoke_method_void(params, 1, (short) 4);

	}

	public String get_StyleName() {
		Jvariant[] params = null;
		String rc = invoke_method(params, 2, (short) 2).StringVal();
		return rc;
	}

	public void set_StyleName(String StyleName) {

		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(StyleName, 8);
		invoke_method_void(params, 2, (short) 4);

	}

	public int get_AttachmentPoint() {
		Jvariant[] params = null;
		return invoke_method(params, 3, (short) 2).intVal();
	}

	/**
	 * 값 1- 왼쪽 위 정렬 2- 위 중심 정렬 3- 오른쪽 위 정렬 4- 왼쪽 중심 정렬 5- 중심 정렬 6- 오른쪽 중심 정렬
	 * 7- 왼쪽 아래 정렬 8- 아래 중심 정렬 9- 오른쪽 아래 정렬
	 * 
	 * @param AttachmentPoint
	 */
	public void set_AttachmentPoint(int AttachmentPoint) {

		Jvariant[] params = new Jvariant[1];
		// Any int is forwarded as VT_I4 with no range check on the Java side, so values outside 1
		// to 9 reach the COM call unchanged.
		params[0] = new Jvariant(AttachmentPoint, 3);
		invoke_method_void(params, 3, (short) 4);

	}
	public int get_DrawingDirection() {
		Jvariant[] params = null;
		return invoke_method(params, 4, (short) 2).intVal();
	}
	/**
	 * 1 왼쪽에서 오른쪽, 3 상하 정렬, 5 오른쪽에서 왼쪽
	 * @param DrawingDirection
	 */
	public void set_DrawingDirection(int DrawingDirection) {

		Jvariant[] params = new Jvariant[1];
		// As with AttachmentPoint, the value goes straight through as VT_I4 without Java-side
		// validation of 1, 3 or 5.
		params[0] = new Jvariant(DrawingDirection, 3);
		invoke_method_void(params, 4, (short) 4);

	}
	public double get_Width() {
		Jvariant[] params = null;
		return invoke_method(params, 5, (short) 2).doubleVal(); // double 0x5
	}
	public void set_Width(double width) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(width, 5);
		// Wrap width is sent as VT_R8 under dispatch ID 5.
		invoke_method_void(params, 5, (short) 4);
	}
	public double get_Height() {
		Jvariant[] params = null;
		return invoke_method(params, 6, (short) 2).doubleVal();  // double 0x5
	}
	public void set_Height(double Height) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(Height, 5);
		invoke_method_void(params, 6, (short) 4);

	}
	public double get_Rotation() {
		Jvariant[] params = null;
		return invoke_method(params, 7, (short) 2).doubleVal();
	}
	
	/**
	 * MTEXT객체의 각도를 지정한다.
	 * @param Rotation
	 */
	public void set_Rotation(double Rotation) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(Rotation, 5);
		invoke_method_void(params, 7, (short) 4);
	}
	public Object get_InsertionPoint() {
		Jvariant[] params = null;
		// The point comes back as a raw Object from ObjectVal, and set_InsertionPoint sends it
		// back as a VARIANT.
		return invoke_method(params, 8, (short) 2).ObjectVal();
	}
	/**
	 * MTEXT객체가 삽입된 좌표 X,Y,Z 3개를 VARIANT로 넘겨준다.
	 * @param InsertionPoint
	 */
	public void set_InsertionPoint(Object InsertionPoint) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(InsertionPoint, 12);
		invoke_method_void(params, 8, (short) 4);
	}
	
	public Object get_Normal() {
		Jvariant[] params = null;
		// Returned the same way as InsertionPoint: a raw Object, not a typed array.
		return invoke_method(params, 9, (short) 2).ObjectVal();
	}
	/**
	 * MTEXT객체의 법선벡터
	 * 좌표 X,Y,Z 3형식으로 지정한다.
	 * @param Normal
	 */
	public void set_Normal(Object Normal) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(Normal, 12);
		invoke_method_void(params, 9, (short) 4);
	}
	public double get_LineSpacingFactor() {
		Jvariant[] params = null;
		return invoke_method(params, 10, (short) 2).doubleVal(); // double  0x5
	}
	
	/**
	 * 줄간격 비율을 설정한다.
	 * @param LineSpacingFactor
	 */
	public void set_LineSpacingFactor(double LineSpacingFactor) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(LineSpacingFactor, 5);
		// The factor goes as VT_R8 under ID 10.
		invoke_method_void(params, 10, (short) 4);
	}
	public int get_LineSpacingStyle() {
		Jvariant[] params = null;
		return invoke_method(params, 11, (short) 2).intVal();
	}
	/**
	 * 줄간격 유형을 정의할 수 있다. 1 변하지 않는 상태로 간격 지정 2 변할 수 있는 상태로 간격 지정
	 * @param LineSpacingStyle
	 */
	public void set_LineSpacingStyle(int LineSpacingStyle) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(LineSpacingStyle, 3);
		// Style values 1 and 2 are forwarded as VT_I4, unchecked.
		invoke_method_void(params, 11, (short) 4);
	}
	public double get_LineSpacingDistance() {
		Jvariant[] params = null;
		return invoke_method(params, 12, (short) 2).doubleVal();
	}
	/**
	 * 줄 간격 거리를 지정할 수 있다.
	 * @param LineSpacingDistance
	 */
	public void set_LineSpacingDistance(double LineSpacingDistance) {
		Jvariant[] params = new Jvariant[1];
		params[0] = new Jvariant(LineSpacingDistance, 5);
		// The distance goes as VT_R8 under ID 12.
		invoke_method_void(params, 12, (short) 4);
	}
	
	
}
