/*
 * Exposes a COM automation object through the bridge2java Dispatch base class. Every method packs
 * its Java arguments into a Jvariant array, tagging each with a numeric variant type. It then
 * forwards them to invoke_method or invoke_method_void with a fixed dispatch id and an invocation
 * kind. Readers named get_ pass kind 2 and unwrap the returned Jvariant with the matching
 * accessor, writers named set_ pass kind 4 with the same id as their reader, and every other call
 * passes kind 1. Interface-typed results are rebuilt by handing the returned int to another
 * wrapper class's int constructor, while points and other results travel as plain Objects.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadAttributeReference extends Dispatch implements COMconstants
{
  //  Constructors
  public static final String clsid = "{C3141F04-F068-4788-9483-C40D28E9AB9F}";

  /**
   * The no-argument constructor passes the same class id literal that the clsid constant holds, so
   * a change to one must be made to the other.
   */
  public IAcadAttributeReference()
  {
    super("{C3141F04-F068-4788-9483-C40D28E9AB9F}");
  }

  public IAcadAttributeReference(String classId)
  {
    super(classId);
  }

  /**
   * The int form is what get_Database, GetExtensionDictionary, get_TrueColor and get_Hyperlinks
   * rely on in their own return types: each feeds intVal() of a returned Jvariant into that
   * class's int constructor.
   */
  public IAcadAttributeReference(int pointer)
  {
    super(pointer);
  }

  public IAcadAttributeReference(Object object)
  {
    super(object);
  }

  /**
   * Pairs the fixed class id with a caller-supplied context value that is passed on to the base
   * constructor.
   */
  public IAcadAttributeReference(int context, int unused)
  {
    super("{C3141F04-F068-4788-9483-C40D28E9AB9F}", context);
  }

  public IAcadAttributeReference(String classId, int context, int unused)
  {
    super(classId, context);
  }

  //  Methods
  public String get_Handle()
  {
    // A read takes no parameters, so the argument array is null; StringVal turns the returned
    // Jvariant into a Java String.
    return invoke_method(null, 1024, (short)2).StringVal();
  }

  public String get_ObjectName()
  {
    return invoke_method(null, 1025, (short)2).StringVal();
  }

  public void GetXData(String appName, Object xdataType[], Object xdataValue[])
  {
    // The call returns nothing, so any data must come back through the two arrays. They are tagged
    // 16396, which is 12 plus the 0x4000 bit, unlike the plain 12 that SetXData uses to send
    // single Objects in.
    Jvariant args[] = new Jvariant[3];
    args[0] = new Jvariant(appName, 8);
    args[1] = new Jvariant(xdataType, 16396);
    args[2] = new Jvariant(xdataValue, 16396);
    invoke_method_void(args, 1026, (short)1);
  }

  public void SetXData(Object xdataType, Object xdataValue)
  {
    Jvariant args[] = new Jvariant[2];
    args[0] = new Jvariant(xdataType, 12);
    args[1] = new Jvariant(xdataValue, 12);
    invoke_method_void(args, 1027, (short)1);
  }

  public void Delete()
  {
    invoke_method_void(null, 1028, (short)1);
  }

  public int get_ObjectID()
  {
    return invoke_method(null, 1029, (short)2).intVal();
  }

  public Object get_Application()
  {
    return invoke_method(null, 1030, (short)2).ObjectVal();
  }

  public IAcadDatabase get_Database()
  {
    // The returned Jvariant is read as an int and handed to the IAcadDatabase int constructor, so
    // the caller gets a typed wrapper rather than the raw Object that get_Application and
    // get_Document return.
    return new IAcadDatabase(invoke_method(null, 1031, (short)2).intVal());
  }

  public boolean get_HasExtensionDictionary()
  {
    return invoke_method(null, 1032, (short)2).booleanVal();
  }

  public IAcadDictionary GetExtensionDictionary()
  {
    // Unlike the get_ readers, this is invoked with kind 1 as an action, yet it still yields a
    // value that is wrapped in IAcadDictionary.
    return new IAcadDictionary(invoke_method(null, 1033, (short)1).intVal());
  }

  public int get_OwnerID()
  {
    return invoke_method(null, 1034, (short)2).intVal();
  }

  public Object get_Document()
  {
    return invoke_method(null, 1035, (short)2).ObjectVal();
  }

  public void Erase()
  {
    // Uses dispatch id 1141, outside the 1024 to 1035 block used by Delete and the members above
    // it; the id, not the Java name, selects the remote member.
    invoke_method_void(null, 1141, (short)1);
  }

  public IAcadAcCmColor get_TrueColor()
  {
    return new IAcadAcCmColor(invoke_method(null, 1302, (short)2).intVal());
  }

  public void set_TrueColor(IAcadAcCmColor color)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(color, 9);
    // Reuses id 1302 from get_TrueColor with kind 4; the color wrapper goes in tagged 9, not the
    // 12 used for point Objects.
    invoke_method_void(args, 1302, (short)4);
  }

  public String get_Layer()
  {
    return invoke_method(null, 1281, (short)2).StringVal();
  }

  public void set_Layer(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 1281, (short)4);
  }

  public String get_Linetype()
  {
    return invoke_method(null, 1282, (short)2).StringVal();
  }

  public void set_Linetype(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 1282, (short)4);
  }

  public double get_LinetypeScale()
  {
    return invoke_method(null, 1283, (short)2).doubleVal();
  }

  public void set_LinetypeScale(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    invoke_method_void(args, 1283, (short)4);
  }

  public boolean get_Visible()
  {
    return invoke_method(null, 1284, (short)2).booleanVal();
  }

  public void set_Visible(boolean value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 11);
    invoke_method_void(args, 1284, (short)4);
  }

  public Object ArrayPolar(int numberOfObjects, double angleToFill, Object centerPoint)
  {
    Jvariant args[] = new Jvariant[3];
    // The count is tagged 22 here, while int arguments such as Lineweight and IntersectWith's
    // option are tagged 3; the tag fixes how Jvariant marshals the int, so keep each one as is.
    args[0] = new Jvariant(numberOfObjects, 22);
    args[1] = new Jvariant(angleToFill, 5);
    args[2] = new Jvariant(centerPoint, 12);
    // Whatever the call yields is returned unwrapped as an Object through ObjectVal.
    return invoke_method(args, 1285, (short)1).ObjectVal();
  }

  public Object ArrayRectangular(int rows, int columns, int levels, double rowDistance, double columnDistance, double levelDistance)
  {
    Jvariant args[] = new Jvariant[6];
    // Arguments are positional, rows, columns and levels first and then the three distances, so
    // the array order must stay as built here for dispatch id 1286.
    args[0] = new Jvariant(rows, 22);
    args[1] = new Jvariant(columns, 22);
    args[2] = new Jvariant(levels, 22);
    args[3] = new Jvariant(rowDistance, 5);
    args[4] = new Jvariant(columnDistance, 5);
    args[5] = new Jvariant(levelDistance, 5);
    return invoke_method(args, 1286, (short)1).ObjectVal();
  }

  public void Highlight(boolean highlight)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(highlight, 11);
    invoke_method_void(args, 1287, (short)1);
  }

  public Object Copy()
  {
    return invoke_method(null, 1288, (short)1).ObjectVal();
  }

  public void Move(Object fromPoint, Object toPoint)
  {
    Jvariant args[] = new Jvariant[2];
    args[0] = new Jvariant(fromPoint, 12);
    args[1] = new Jvariant(toPoint, 12);
    invoke_method_void(args, 1289, (short)1);
  }

  public void Rotate(Object basePoint, double angle)
  {
    Jvariant args[] = new Jvariant[2];
    args[0] = new Jvariant(basePoint, 12);
    args[1] = new Jvariant(angle, 5);
    invoke_method_void(args, 1290, (short)1);
  }

  public void Rotate3D(Object point1, Object point2, double angle)
  {
    Jvariant args[] = new Jvariant[3];
    args[0] = new Jvariant(point1, 12);
    args[1] = new Jvariant(point2, 12);
    args[2] = new Jvariant(angle, 5);
    invoke_method_void(args, 1291, (short)1);
  }

  public Object Mirror(Object point1, Object point2)
  {
    Jvariant args[] = new Jvariant[2];
    args[0] = new Jvariant(point1, 12);
    args[1] = new Jvariant(point2, 12);
    return invoke_method(args, 1292, (short)1).ObjectVal();
  }

  public Object Mirror3D(Object point1, Object point2, Object point3)
  {
    Jvariant args[] = new Jvariant[3];
    args[0] = new Jvariant(point1, 12);
    args[1] = new Jvariant(point2, 12);
    args[2] = new Jvariant(point3, 12);
    return invoke_method(args, 1293, (short)1).ObjectVal();
  }

  public void ScaleEntity(Object basePoint, double scaleFactor)
  {
    Jvariant args[] = new Jvariant[2];
    args[0] = new Jvariant(basePoint, 12);
    args[1] = new Jvariant(scaleFactor, 5);
    invoke_method_void(args, 1294, (short)1);
  }

  public void TransformBy(Object matrix)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(matrix, 12);
    invoke_method_void(args, 1295, (short)1);
  }

  public void Update()
  {
    invoke_method_void(null, 1296, (short)1);
  }

  public void GetBoundingBox(Object minPoint[], Object maxPoint[])
  {
    Jvariant args[] = new Jvariant[2];
    // As in GetXData, nothing is returned, so any result can only arrive through the two arrays
    // tagged 16396.
    args[0] = new Jvariant(minPoint, 16396);
    args[1] = new Jvariant(maxPoint, 16396);
    invoke_method_void(args, 1297, (short)1);
  }

  public Object IntersectWith(Object entity, int option)
  {
    Jvariant args[] = new Jvariant[2];
    // The other entity is tagged 9, the same tag set_TrueColor uses for its wrapper, and the
    // option goes as an int tagged 3.
    args[0] = new Jvariant(entity, 9);
    args[1] = new Jvariant(option, 3);
    return invoke_method(args, 1298, (short)1).ObjectVal();
  }

  public String get_PlotStyleName()
  {
    return invoke_method(null, 1299, (short)2).StringVal();
  }

  public void set_PlotStyleName(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 1299, (short)4);
  }

  public int get_Lineweight()
  {
    return invoke_method(null, 1300, (short)2).intVal();
  }

  public void set_Lineweight(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 1300, (short)4);
  }

  public IAcadHyperlinks get_Hyperlinks()
  {
    return new IAcadHyperlinks(invoke_method(null, 1301, (short)2).intVal());
  }

  public String get_EntityName()
  {
    return invoke_method(null, 1397, (short)2).StringVal();
  }

  public int get_EntityType()
  {
    return invoke_method(null, 1398, (short)2).intVal();
  }

  public int get_color()
  {
    // Reads id 1280, just below the 1281 to 1302 block used by Layer, Linetype and the other
    // shared properties; set_color writes to the same id with kind 4.
    return invoke_method(null, 1280, (short)2).intVal();
  }

  public void set_color(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 1280, (short)4);
  }

  public double get_Height()
  {
    // From here to the end the dispatch ids restart at 1 and run through 20, one id per property,
    // unlike the members above, which use ids from 1024 to 1398.
    return invoke_method(null, 1, (short)2).doubleVal();
  }

  public void set_Height(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    // A writer reuses its reader's id with kind 4 and a one-element array; doubles are tagged 5,
    // as in every double setter here.
    invoke_method_void(args, 1, (short)4);
  }

  public int get_HorizontalAlignment()
  {
    return invoke_method(null, 2, (short)2).intVal();
  }

  public void set_HorizontalAlignment(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 2, (short)4);
  }

  public Object get_InsertionPoint()
  {
    // The point comes back as a plain Object from ObjectVal, and set_InsertionPoint takes the same
    // Object form, tagged 12.
    return invoke_method(null, 3, (short)2).ObjectVal();
  }

  public void set_InsertionPoint(Object value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 12);
    invoke_method_void(args, 3, (short)4);
  }

  public Object get_Normal()
  {
    return invoke_method(null, 4, (short)2).ObjectVal();
  }

  public void set_Normal(Object value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 12);
    invoke_method_void(args, 4, (short)4);
  }

  public double get_ObliqueAngle()
  {
    return invoke_method(null, 5, (short)2).doubleVal();
  }

  public void set_ObliqueAngle(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    invoke_method_void(args, 5, (short)4);
  }

  public double get_Rotation()
  {
    return invoke_method(null, 6, (short)2).doubleVal();
  }

  public void set_Rotation(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    invoke_method_void(args, 6, (short)4);
  }

  public double get_ScaleFactor()
  {
    return invoke_method(null, 7, (short)2).doubleVal();
  }

  public void set_ScaleFactor(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    invoke_method_void(args, 7, (short)4);
  }

  public String get_StyleName()
  {
    return invoke_method(null, 8, (short)2).StringVal();
  }

  public void set_StyleName(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 8, (short)4);
  }

  public String get_TagString()
  {
    // TagString (id 9) and TextString (id 12) are separate properties; both are read through
    // StringVal and written as Strings tagged 8.
    return invoke_method(null, 9, (short)2).StringVal();
  }

  public void set_TagString(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 9, (short)4);
  }

  public Object get_TextAlignmentPoint()
  {
    return invoke_method(null, 10, (short)2).ObjectVal();
  }

  public void set_TextAlignmentPoint(Object value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 12);
    invoke_method_void(args, 10, (short)4);
  }

  public int get_TextGenerationFlag()
  {
    return invoke_method(null, 11, (short)2).intVal();
  }

  public void set_TextGenerationFlag(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 11, (short)4);
  }

  public String get_TextString()
  {
    return invoke_method(null, 12, (short)2).StringVal();
  }

  public void set_TextString(String value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 8);
    invoke_method_void(args, 12, (short)4);
  }

  public double get_Thickness()
  {
    return invoke_method(null, 13, (short)2).doubleVal();
  }

  public void set_Thickness(double value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 5);
    invoke_method_void(args, 13, (short)4);
  }

  public int get_VerticalAlignment()
  {
    return invoke_method(null, 14, (short)2).intVal();
  }

  public void set_VerticalAlignment(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 14, (short)4);
  }

  public int get_FieldLength()
  {
    return invoke_method(null, 15, (short)2).intVal();
  }

  public void set_FieldLength(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 15, (short)4);
  }

  public int get_Alignment()
  {
    return invoke_method(null, 16, (short)2).intVal();
  }

  public void set_Alignment(int value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 3);
    invoke_method_void(args, 16, (short)4);
  }

  public boolean get_UpsideDown()
  {
    return invoke_method(null, 17, (short)2).booleanVal();
  }

  public void set_UpsideDown(boolean value)
  {
    // Booleans go in tagged 11 and come back through booleanVal, the same as Visible, Backward and
    // Invisible.
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 11);
    invoke_method_void(args, 17, (short)4);
  }

  public boolean get_Backward()
  {
    return invoke_method(null, 18, (short)2).booleanVal();
  }

  public void set_Backward(boolean value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 11);
    invoke_method_void(args, 18, (short)4);
  }

  public boolean get_Invisible()
  {
    return invoke_method(null, 19, (short)2).booleanVal();
  }

  public void set_Invisible(boolean value)
  {
    Jvariant args[] = new Jvariant[1];
    args[0] = new Jvariant(value, 11);
    invoke_method_void(args, 19, (short)4);
  }

  public boolean get_Constant()
  {
    // Only a reader is declared for id 20, so this property cannot be set through this class.
    return invoke_method(null, 20, (short)2).booleanVal();
  }
}
