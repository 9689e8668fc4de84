/*
 * Wraps a COM dispatch object for a viewport, using the same dispatch ids and flags as IAcadView
 * for the shared members (1024 to 1035, 1141, and 1 to 6), plus viewport settings under ids 7 to
 * 23. Property reads pass flag 2 and writes flag 4 under one id, so get_GridOn and set_GridOn both
 * use 7. Grid and snap spacing work differently: they are separate methods called with flag 1
 * under their own ids, 18 and 19 for grid and 20 and 21 for snap, and the getters take double
 * arrays.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadViewport extends Dispatch implements COMconstants {
  /**
   * Class id handed to Dispatch by the no-argument and (int, int) constructors.
   */
  public static final String clsid ="{8E05F37A-CCDF-40EC-9AFA-824272AD24C4}";

  public IAcadViewport() {
    super(clsid);
  }

  public IAcadViewport(java.lang.String fh) {
    super(fh);
  }

  public IAcadViewport(int i) {
    super(i);
  }

  public IAcadViewport(Object toDispatch) {
    super(toDispatch);
  }

  public IAcadViewport(int i, int j) {
    super(clsid, i);
  }

  public IAcadViewport(java.lang.String fh, int i, int j) {
    super(fh, i);
  }

  public java.lang.String get_Handle() {
    java.lang.String s = invoke_method(null, 1024, (short) 2).StringVal();
    return s;
  }
  public java.lang.String get_ObjectName() {
    java.lang.String s = invoke_method(null, 1025, (short) 2).StringVal();
    return s;
  }
  /**
   * The type and value arrays are both tagged 16396, while SetXData below sends single Objects
   * tagged 12.
   */
  public void GetXData(java.lang.String AppName, Object xDataType[], Object xData[]) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(AppName,8);
    v[1] = new Jvariant(xDataType,16396);
    v[2] = new Jvariant(xData,16396);
    invoke_method_void(v, 1026, (short) 1);
  }
  public void SetXData(Object xDataType, Object xData) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(xDataType,12);
    v[1] = new Jvariant(xData,12);
    invoke_method_void(v, 1027, (short) 1);
  }
  public void Delete() {
    invoke_method_void(null, 1028, (short) 1);
  }
  public int get_ObjectID() {
    int i = invoke_method(null, 1029, (short) 2).intVal();
    return i;
  }
  public java.lang.Object get_Application() {
    Object obj = invoke_method(null, 1030, (short) 2).ObjectVal();
    return obj;
  }
  /**
   * Wraps the int reply in a new IAcadDatabase on each call, so two calls give two different Java
   * objects.
   */
  public IAcadDatabase get_Database() {
    IAcadDatabase iacaddatabase = new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal());
    return iacaddatabase;
  }
  public boolean get_HasExtensionDictionary() {
    boolean flag = invoke_method(null, 1032, (short) 2).booleanVal();
    return flag;
  }
  /**
   * A method call with flag 1 rather than a property read, under id 1033, with the int reply
   * wrapped in a new IAcadDictionary.
   */
  public IAcadDictionary GetExtensionDictionary() {
    IAcadDictionary iacaddictionary = new IAcadDictionary(invoke_method(null, 1033, (short) 1).intVal());
    return iacaddictionary;
  }
  public int get_OwnerID() {
    int i = invoke_method(null, 1034, (short) 2).intVal();
    return i;
  }
  public java.lang.Object get_Document() {
    Object obj = invoke_method(null, 1035, (short) 2).ObjectVal();
    return obj;
  }
  public void Erase() {
    invoke_method_void(null, 1141, (short) 1);
  }
  /**
   * Center comes back untyped through ObjectVal, and the setter accepts any Object because it tags
   * the slot 12.
   */
  public java.lang.Object get_Center() {
    Object obj = invoke_method(null, 1, (short) 2).ObjectVal();
    return obj;
  }
  public void set_Center(Object Center) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Center,12);
    invoke_method_void(v, 1, (short) 4);
  }
  public double get_Height() {
    double d = invoke_method(null, 2, (short) 2).doubleVal();
    return d;
  }
  public void set_Height(double Height) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Height,5);
    invoke_method_void(v, 2, (short) 4);
  }
  public double get_Width() {
    double d = invoke_method(null, 3, (short) 2).doubleVal();
    return d;
  }
  public void set_Width(double Width) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Width,5);
    invoke_method_void(v, 3, (short) 4);
  }
  public java.lang.Object get_Target() {
    Object obj = invoke_method(null, 4, (short) 2).ObjectVal();
    return obj;
  }
  public void set_Target(Object Target) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Target,12);
    invoke_method_void(v, 4, (short) 4);
  }
  public java.lang.Object get_Direction() {
    Object obj = invoke_method(null, 5, (short) 2).ObjectVal();
    return obj;
  }
  public void set_Direction(Object Direction) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Direction,12);
    invoke_method_void(v, 5, (short) 4);
  }
  public java.lang.String get_Name() {
    java.lang.String s = invoke_method(null, 6, (short) 2).StringVal();
    return s;
  }
  public void set_Name(java.lang.String pName) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(pName,8);
    invoke_method_void(v, 6, (short) 4);
  }
  /**
   * The boolean properties here (GridOn, OrthoOn, SnapOn, UCSIconOn, UCSIconAtOrigin) read through
   * booleanVal and write with code 11.
   */
  public boolean get_GridOn() {
    boolean flag = invoke_method(null, 7, (short) 2).booleanVal();
    return flag;
  }
  public void set_GridOn(boolean GridOn) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(GridOn,11);
    invoke_method_void(v, 7, (short) 4);
  }
  public boolean get_OrthoOn() {
    boolean flag = invoke_method(null, 8, (short) 2).booleanVal();
    return flag;
  }
  public void set_OrthoOn(boolean OrthoOn) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(OrthoOn,11);
    invoke_method_void(v, 8, (short) 4);
  }
  /**
   * SnapBasePoint is passed and returned as an untyped Object, tagged 12 when written.
   */
  public java.lang.Object get_SnapBasePoint() {
    Object obj = invoke_method(null, 9, (short) 2).ObjectVal();
    return obj;
  }
  public void set_SnapBasePoint(Object SnapBasePoint) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(SnapBasePoint,12);
    invoke_method_void(v, 9, (short) 4);
  }
  public boolean get_SnapOn() {
    boolean flag = invoke_method(null, 10, (short) 2).booleanVal();
    return flag;
  }
  public void set_SnapOn(boolean SnapOn) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(SnapOn,11);
    invoke_method_void(v, 10, (short) 4);
  }
  public double get_SnapRotationAngle() {
    double d = invoke_method(null, 11, (short) 2).doubleVal();
    return d;
  }
  /**
   * The angle is a double tagged 5 under id 11 and is read back with doubleVal.
   */
  public void set_SnapRotationAngle(double SnapRotation) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(SnapRotation,5);
    invoke_method_void(v, 11, (short) 4);
  }
  public boolean get_UCSIconOn() {
    boolean flag = invoke_method(null, 13, (short) 2).booleanVal();
    return flag;
  }
  public void set_UCSIconOn(boolean UCSIconOn) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(UCSIconOn,11);
    invoke_method_void(v, 13, (short) 4);
  }
  public boolean get_UCSIconAtOrigin() {
    boolean flag = invoke_method(null, 14, (short) 2).booleanVal();
    return flag;
  }
  public void set_UCSIconAtOrigin(boolean UCSIconAtOrigin) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(UCSIconAtOrigin,11);
    invoke_method_void(v, 14, (short) 4);
  }
  /**
   * LowerLeftCorner and UpperRightCorner only have getters; they return untyped Objects from ids
   * 15 and 16.
   */
  public java.lang.Object get_LowerLeftCorner() {
    Object obj = invoke_method(null, 15, (short) 2).ObjectVal();
    return obj;
  }
  public java.lang.Object get_UpperRightCorner() {
    Object obj = invoke_method(null, 16, (short) 2).ObjectVal();
    return obj;
  }
  /**
   * Split is a method call with flag 1, taking one int tagged 3.
   */
  public void Split(int SplitType) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(SplitType,3);
    invoke_method_void(v, 17, (short) 1);
  }
  /**
   * XSpacing and YSpacing are double arrays tagged 16389, rather than plain doubles tagged 5 as in
   * SetGridSpacing, and the call goes through invoke_method_void with id 18.
   */
  public void GetGridSpacing(double XSpacing[], double YSpacing[]) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(XSpacing,16389);
    v[1] = new Jvariant(YSpacing,16389);
    invoke_method_void(v, 18, (short) 1);
  }
  /**
   * Takes plain doubles under its own id 19, instead of sharing GetGridSpacing's id with a
   * different flag as the properties do.
   */
  public void SetGridSpacing(double XSpacing, double YSpacing) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(XSpacing,5);
    v[1] = new Jvariant(YSpacing,5);
    invoke_method_void(v, 19, (short) 1);
  }
  /**
   * Same pattern as GetGridSpacing, with ids 20 and 21 for the snap pair.
   */
  public void GetSnapSpacing(double XSpacing[], double YSpacing[]) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(XSpacing,16389);
    v[1] = new Jvariant(YSpacing,16389);
    invoke_method_void(v, 20, (short) 1);
  }
  public void SetSnapSpacing(double XSpacing, double YSpacing) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(XSpacing,5);
    v[1] = new Jvariant(YSpacing,5);
    invoke_method_void(v, 21, (short) 1);
  }
  /**
   * The view goes in tagged 9, the only code-9 argument in this class, unlike the code-12 Objects
   * used elsewhere.
   */
  public void SetView(IAcadView View) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(View,9);
    invoke_method_void(v, 22, (short) 1);
  }
  public int get_ArcSmoothness() {
    int i = invoke_method(null, 23, (short) 2).intVal();
    return i;
  }
  /**
   * ArcSmoothness is an int tagged 3 under id 23 and is read back through intVal.
   */
  public void set_ArcSmoothness(int ArcSmoothness) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(ArcSmoothness,3);
    invoke_method_void(v, 23, (short) 4);
  }
}
