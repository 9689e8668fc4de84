/*
 * Wraps a COM dispatch object, through the bridge2java Dispatch base, so Java code can call a
 * remote utility interface for unit conversion, user input, entity picking and remote files. Apart
 * from DoRelease, each method copies its arguments into a Jvariant array in parameter order and
 * tags each slot with a numeric type code. It then calls the inherited invoke_method or
 * invoke_method_void with a fixed dispatch id and the short flag 1, and unwraps any result with
 * the accessor that matches the Java return type. Overloads that drop trailing arguments keep the
 * full overload's id and array length, and put new Jvariant(10) in each dropped slot.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadUtility extends Dispatch implements COMconstants {
  /**
   * Class id handed to Dispatch by the no-argument and (int, int) constructors; the String
   * constructors pass the caller's fh instead, so only those two depend on this value.
   */
  public static final String clsid = "{A6D2CC96-062C-408F-B879-550CCAA81079}";

  private static Logger logger = Logger.getLogger(IAcadUtility.class);

  public IAcadUtility() {
    super(clsid);
  }

  public IAcadUtility(java.lang.String fh) {
    super(fh);
  }

  public IAcadUtility(int i) {
    super(i);
  }

  public IAcadUtility(Object toDispatch) {
    super(toDispatch);
  }

  public IAcadUtility(int i, int j) {
    super(clsid, i);
  }

  public IAcadUtility(java.lang.String fh, int i, int j) {
    super(fh, i);
  }

  public int DoRelease() {
    try {
      wait();
      throw new Exception();
    } catch (Exception e) {
      e.printStackTrace();
      logger.debug(e.getMessage(), e);
      synchronized (this) {
        notifyAll();
      }
      return 0;
    }
  }

  /**
   * Dispatch ids here run one per method name, from 1610743808 for this method to 1610743834 for
   * LaunchBrowserDialog, in declaration order. Every overload of a name reuses that name's id, so
   * both TranslateCoordinates overloads call 1610743812.
   */
  public double AngleToReal(String Angle, int Unit) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Angle, 8);
    v[1] = new Jvariant(Unit, 3);
    return invoke_method(v, 1610743808, (short) 1).doubleVal();
  }
  /**
   * Unit and Precision are both Java ints yet get different codes, 3 and 22, so each code belongs
   * to its slot and must move with it if the parameters are ever reordered.
   */
  public String AngleToString(double Angle, int Unit, int Precision) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(Angle, 5);
    v[1] = new Jvariant(Unit, 3);
    v[2] = new Jvariant(Precision, 22);
    return  invoke_method(v, 1610743809, (short) 1).StringVal();
  }
  /**
   * Same shape as AngleToReal, a string then a code-3 int, under the next id, with the reply read
   * by doubleVal.
   */
  public double DistanceToReal(String Distance, int Unit) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Distance, 8);
    v[1] = new Jvariant(Unit, 3);
    return invoke_method(v, 1610743810, (short) 1).doubleVal();
  }
  public String RealToString(double Value, int Unit, int Precision) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(Value, 5);
    v[1] = new Jvariant(Unit, 3);
    v[2] = new Jvariant(Precision, 22);
    return invoke_method(v,1610743811, (short) 1).StringVal();
  }
  /**
   * Point and OCSNormal are typed Object and tagged 12, so any Java value can be passed; the
   * result comes back untyped through ObjectVal and the caller must cast it.
   */
  public Object TranslateCoordinates(Object Point, int FromCoordSystem, int ToCoordSystem, int Mode, Object OCSNormal) {
    Jvariant v[] = new Jvariant[5];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(FromCoordSystem, 3);
    v[2] = new Jvariant(ToCoordSystem, 3);
    v[3] = new Jvariant(Mode, 22);
    v[4] = new Jvariant(OCSNormal, 12);
    return invoke_method(v, 1610743812, (short) 1).ObjectVal();
  }
  /**
   * Builds the same five-slot array as the full overload but puts new Jvariant(10) in slot 4 where
   * OCSNormal would go, so the call still carries five arguments under id 1610743812.
   */
  public Object TranslateCoordinates(Object Point, int FromCoordSystem, int ToCoordSystem, int Mode) {
    Jvariant v[] = new Jvariant[5];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(FromCoordSystem, 3);
    v[2] = new Jvariant(ToCoordSystem, 3);
    v[3] = new Jvariant(Mode, 22);
    v[4] = new Jvariant(10);
    return invoke_method(v,1610743812, (short) 1).ObjectVal();
  }
  /**
   * Has no result to read, so it goes through invoke_method_void; Bits uses code 22, like the Mode
   * and Precision ints elsewhere in this class.
   */
  public void InitializeUserInput(int Bits, Object KeywordList) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Bits, 22);
    v[1] = new Jvariant(KeywordList, 12);
    invoke_method_void(v,1610743813, (short) 1);
  }
  /**
   * Leaves KeywordList out by putting new Jvariant(10) in slot 1; the array stays two long.
   */
  public void InitializeUserInput(int Bits) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Bits, 22);
    v[1] = new Jvariant(10);
    invoke_method_void(v, 1610743813, (short) 1);
  }
  /**
   * A prompt of any type can be passed because slot 0 is tagged 12; the reply is read with intVal.
   */
  public int GetInteger(Object Prompt) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Prompt, 12);
    return invoke_method(v,1610743814, (short) 1).intVal();
  }
  /**
   * The argument array is still one slot long, holding new Jvariant(10) where the prompt would go,
   * rather than being null as in GetInput.
   */
  public int GetInteger() {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(10);
    return invoke_method(v, 1610743814, (short) 1).intVal();
  }
  public double GetReal(Object Prompt) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Prompt, 12);
    return invoke_method(v, 1610743815, (short) 1).doubleVal();
  }
  public double GetReal() {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(10);
    return invoke_method(v, 1610743815, (short) 1).doubleVal();
  }
  /**
   * Takes no arguments, so it passes null instead of an array, unlike the prompt-less overloads
   * around it, which still pass a one- or two-slot array.
   */
  public String GetInput() {
    return invoke_method(null, 1610743816, (short) 1).StringVal();
  }
  public String GetKeyword(Object Prompt) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Prompt, 12);
    return invoke_method(v, 1610743817, (short) 1).StringVal();
  }
  public String GetKeyword() {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(10);
    return invoke_method(v, 1610743817, (short) 1).StringVal();
  }
  public String GetString(int HasSpaces, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(HasSpaces, 22);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v, 1610743818, (short) 1).StringVal();
  }
  public String GetString(int HasSpaces) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(HasSpaces, 22);
    v[1] = new Jvariant(10);
    return invoke_method(v, 1610743818, (short) 1).StringVal();
  }
  public double GetAngle(Object Point, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v,1610743819, (short) 1).doubleVal();
  }
  /**
   * Slots are emptied from the right: with only Point given, slot 1 gets new Jvariant(10), and
   * GetAngle() below does this for both slots, so all three overloads send two arguments under
   * 1610743819.
   */
  public double GetAngle(Object Point) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(10);
    return invoke_method(v, 1610743819, (short) 1).doubleVal();
  }
  public double GetAngle() {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(10);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743819, (short) 1).doubleVal();
  }
  /**
   * Has no shorter overload; both points go in as code-12 values and the angle comes back through
   * doubleVal.
   */
  public double AngleFromXAxis(Object StartPoint, Object EndPoint) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(StartPoint, 12);
    v[1] = new Jvariant(EndPoint, 12);
    return invoke_method(v,1610743820, (short) 1).doubleVal();
  }
  public Object GetCorner(Object Point, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v, 1610743821, (short) 1).ObjectVal();
  }
  /**
   * Unlike GetPoint, GetDistance and GetOrientation, there is no overload that also drops Point,
   * so every corner request passes a point.
   */
  public Object GetCorner(Object Point) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(10);
    return invoke_method(v, 1610743821, (short) 1).ObjectVal();
  }
  public double GetDistance(Object Point, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v, 1610743822, (short) 1).doubleVal();
  }
  public double GetDistance(Object Point) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743822, (short) 1).doubleVal();
  }
  public double GetDistance() {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(10);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743822, (short) 1).doubleVal();
  }
  public double GetOrientation(Object Point, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v,1610743823, (short) 1).doubleVal();
  }
  public double GetOrientation(Object Point) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743823, (short) 1).doubleVal();
  }
  public double GetOrientation() {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(10);
    v[1] = new Jvariant(10);
    return invoke_method(v, 1610743823, (short) 1).doubleVal();
  }
  public Object GetPoint(Object Point, Object Prompt) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Prompt, 12);
    return invoke_method(v,1610743824, (short) 1).ObjectVal();
  }
  public Object GetPoint(Object Point) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743824, (short) 1).ObjectVal();
  }
  public Object GetPoint() {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(10);
    v[1] = new Jvariant(10);
    return invoke_method(v,1610743824, (short) 1).ObjectVal();
  }
  public Object PolarPoint(Object Point, double Angle, double Distance) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(Point, 12);
    v[1] = new Jvariant(Angle, 5);
    v[2] = new Jvariant(Distance, 5);
    return invoke_method(v, 1610743825, (short) 1).ObjectVal();
  }
  /**
   * InputData is tagged 8204, a code used nowhere else in this class, while ArrayObject shares
   * 16396 with the PickPoint arrays; the method returns nothing.
   */
  public void CreateTypedArray(Object[] ArrayObject, int ArrayType, Object[] InputData) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(ArrayObject, 16396);
    v[1] = new Jvariant(ArrayType, 22);
    v[2] = new Jvariant(InputData, 8204);
    invoke_method_void(v,1610743826, (short) 1);
  }
  /**
   * Name and PickPoint go in as arrays tagged 16393 and 16396, set apart from the plain code 12 on
   * Prompt; the method returns no value.
   */
  public void GetEntity(Object[] Name, Object[] PickPoint, Object Prompt) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(Name, 16393);
    v[1] = new Jvariant(PickPoint, 16396);
    v[2] = new Jvariant(Prompt, 12);
    invoke_method_void(v,1610743827, (short) 1);
  }
  /**
   * Keeps three slots and puts new Jvariant(10) in the Prompt slot.
   */
  public void GetEntity(Object[] Name, Object[] PickPoint) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(Name, 16393);
    v[1] = new Jvariant(PickPoint, 16396);
    v[2] = new Jvariant(10);
    invoke_method_void(v, 1610743827, (short) 1);
  }
  public void Prompt(String Message) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(Message, 8);
    invoke_method_void(v, 1610743828, (short) 1);
  }
  /**
   * Four array parameters precede Prompt: MainEntity is tagged 16393 and the other three 16396,
   * matching the Name and PickPoint codes in GetEntity.
   */
  public void GetSubEntity(Object[] MainEntity, Object[] PickPoint, Object[] geomDataMatrix, Object[] SubEntName, Object Prompt) {
    Jvariant v[] = new Jvariant[5];
    v[0] = new Jvariant(MainEntity, 16393);
    v[1] = new Jvariant(PickPoint, 16396);
    v[2] = new Jvariant(geomDataMatrix, 16396);
    v[3] = new Jvariant(SubEntName, 16396);
    v[4] = new Jvariant(Prompt, 12);
    invoke_method_void(v, 1610743829, (short) 1);
  }
  public void GetSubEntity(Object[] MainEntity, Object[] PickPoint, Object[] geomDataMatrix, Object[] SubEntName) {
    Jvariant v[] = new Jvariant[5];
    v[0] = new Jvariant(MainEntity, 16393);
    v[1] = new Jvariant(PickPoint, 16396);
    v[2] = new Jvariant(geomDataMatrix, 16396);
    v[3] = new Jvariant(SubEntName, 16396);
    v[4] = new Jvariant(10);
    invoke_method_void(v, 1610743829, (short) 1);
  }
  public boolean IsURL(String URLstring) {
    Jvariant v[] = new Jvariant[1];
    v[0] = new Jvariant(URLstring, 8);
    return invoke_method(v, 1610743830, (short) 1).booleanVal();
  }
  /**
   * LocalFile is a String array tagged 16392 while URLstring is a plain string tagged 8;
   * IgnoreCache is a boolean tagged 11.
   */
  public void GetRemoteFile(String URLstring, String[] LocalFile, boolean IgnoreCache) {
    Jvariant v[] = new Jvariant[3];
    v[0] = new Jvariant(URLstring, 8);
    v[1] = new Jvariant(LocalFile, 16392);
    v[2] = new Jvariant(IgnoreCache, 11);
    invoke_method_void(v, 1610743831, (short) 1);
  }
  /**
   * Argument order is LocalFile then URLstring, the reverse of GetRemoteFile, so code switching
   * between the two must swap its arguments as well.
   */
  public void PutRemoteFile(String LocalFile, String URLstring) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(LocalFile, 8);
    v[1] = new Jvariant(URLstring, 8);
    invoke_method_void(v, 1610743832, (short) 1);
  }
  public boolean IsRemoteFile(String FullPath, String[] LocalFile) {
    Jvariant v[] = new Jvariant[2];
    v[0] = new Jvariant(FullPath, 8);
    v[1] = new Jvariant(LocalFile, 16392);
    return invoke_method(v, 1610743833, (short) 1).booleanVal();
  }
  /**
   * URLstring is the only array argument and comes first; the four strings after it are plain
   * code-8 values and Options is a boolean tagged 11.
   */
  public boolean LaunchBrowserDialog(String[] URLstring, String DialogTitle, String OpenButtonCaption, String OpenButtonTip, String InitialUrl, boolean Options) {
    Jvariant v[] = new Jvariant[6];
    v[0] = new Jvariant(URLstring, 16392);
    v[1] = new Jvariant(DialogTitle, 8);
    v[2] = new Jvariant(OpenButtonCaption, 8);
    v[3] = new Jvariant(OpenButtonTip, 8);
    v[4] = new Jvariant(InitialUrl, 8);
    v[5] = new Jvariant(Options, 11);
    return invoke_method(v, 1610743834, (short) 1).booleanVal();
  }
}
