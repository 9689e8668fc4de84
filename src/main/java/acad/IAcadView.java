/*
 * Wraps a COM dispatch object for a named view through the inherited invoke_method and
 * invoke_method_void. Property reads pass flag 2 and writes pass flag 4 under one shared id, so
 * get_Height and set_Height both use id 2. Actions such as Delete, Erase and
 * GetExtensionDictionary pass flag 1. Ids 1024 to 1035 and 1141 match those in IAcadViewport, and
 * ids 1 to 6 cover center, height, width, target, direction and name.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadView extends Dispatch implements COMconstants {
  /**
   * Class id handed to Dispatch by the no-argument and (int, int) constructors.
   */
  public static final String clsid = "{186C8834-89D2-4939-B506-CA0F234279F8}";

  public IAcadView() {
    super(clsid);
  }

  public IAcadView(java.lang.String fh) {
    super(fh);
  }

  public IAcadView(int i) {
    super(i);
  }

  public IAcadView(Object toDispatch) {
    super(toDispatch);
  }

  public IAcadView(int i, int j) {
    super(clsid, i);
  }

  public IAcadView(java.lang.String fh, int i, int j) {
    super(fh, i);
  }

  public java.lang.String get_Handle() {  return invoke_method(null, 1024, (short) 2).StringVal();}
  public java.lang.String get_ObjectName() {  return invoke_method(null, 1025, (short) 2).StringVal();}
  /**
   * XDataType and XDataValue are arrays tagged 16396 here, while SetXData takes single Object
   * values tagged 12.
   */
  public void GetXData(java.lang.String AppName, Object[] XDataType, Object[] XDataValue) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(AppName,8);
    v[1] = new Jvariant(XDataType,16396);
    v[2] = new Jvariant(XDataValue,16396);
    invoke_method_void(v,1026, (short) 1);
  }
  public void SetXData(Object XDataType, Object XDataValue) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(XDataType,12);
    v[1] = new Jvariant(XDataValue,12);
    invoke_method_void(v,1027, (short) 1);
  }
  public void Delete() {
    invoke_method_void(null,1028, (short) 1);
  }
  public int get_ObjectID() {
    int x = invoke_method(null,1029, (short) 2).intVal();
    return x;
  }
  public java.lang.Object get_Application() {
    Object o = invoke_method(null,1030, (short) 2).ObjectVal();
    return o;
  }
  /**
   * Reads the property as an int and wraps it in a new IAcadDatabase, so each call returns a
   * distinct wrapper object.
   */
  public IAcadDatabase get_Database() {
    IAcadDatabase iacaddatabase = new IAcadDatabase (invoke_method(null,1031, (short) 2).intVal());
    return iacaddatabase;
  }
  public boolean get_HasExtensionDictionary() {
    boolean flag = invoke_method(null,1032, (short) 2).booleanVal();
    return flag;
  }
  /**
   * Unlike the get_ members this uses flag 1, and like get_Database it wraps the int reply in a
   * new object on every call.
   */
  public IAcadDictionary GetExtensionDictionary() {
    IAcadDictionary iacaddictionary = new IAcadDictionary (invoke_method(null,1033, (short) 1).intVal());
    return iacaddictionary;
  }
  public int get_OwnerID() {
    int x = invoke_method(null,1034, (short) 2).intVal();
    return x;
  }
  public java.lang.Object get_Document() {
    Object o = invoke_method(null,1035, (short) 2).ObjectVal();
    return o;
  }
  public void Erase() {
    invoke_method_void(null,1141, (short) 1);
  }
  /**
   * Center, Target and Direction come back untyped through ObjectVal and are written with code 12,
   * so any Java value is accepted.
   */
  public java.lang.Object get_Center() {
    Object o = invoke_method(null,1, (short) 2).ObjectVal();
    return o;
  }
  public void set_Center(Object Center) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Center,12);
    invoke_method_void(v,1, (short) 4);
  }
  public double get_Height() {
    double x = invoke_method(null,2, (short) 2).doubleVal();
    return x;
  }
  public void set_Height(double Height) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Height,5);
    invoke_method_void(v,2, (short) 4);
  }
  public double get_Width() {
    double x = invoke_method(null,3, (short) 2).doubleVal();
    return x;
  }
  public void set_Width(double Width) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Width,5);
    invoke_method_void(v,3, (short) 4);
  }
  public java.lang.Object get_Target() {
    Object o = invoke_method(null,4, (short) 2).ObjectVal();
    return o;
  }
  public void set_Target(Object Target) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Target,12);
    invoke_method_void(v,4, (short) 4);
  }
  public java.lang.Object get_Direction() {
    Object o = invoke_method(null,5, (short) 2).ObjectVal();
    return o;
  }
  public void set_Direction(Object Direction) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Direction,12);
    invoke_method_void(v,5, (short) 4);
  }
  /**
   * Name is read through StringVal and written with code 8 under the same id 6.
   */
  public java.lang.String get_Name() {  return invoke_method(null, 6, (short) 2).StringVal();}
  public void set_Name(java.lang.String pName) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(pName,8);
    invoke_method_void(v,6, (short) 4);
  }
}
