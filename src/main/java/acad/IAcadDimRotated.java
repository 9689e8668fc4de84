package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * Wraps one automation object through Dispatch. Every member below forwards to invoke_method or
 * invoke_method_void with a member number and a flag. Flag 2 reads a property, 4 writes one and 1
 * calls a method. A getter and its setter always use the same number and differ only in the flag,
 * so changing the number on one side alone splits the pair.
 */
public class IAcadDimRotated extends Dispatch implements COMconstants {
   /**
    * This is passed to Dispatch by the no-argument constructor and by the process constructor.
    */
   public static final String clsid = "{95825190-0F94-4A6E-A550-2BC788CB2A6D}";
   /**
    * Only DoRelease logs through this logger.
    */
   private static Logger __log4j =  Logger.getLogger(IAcadDimRotated.class);

  public IAcadDimRotated()
  {
     // Hands the class identifier above to Dispatch.
     super(clsid);
  }

   public IAcadDimRotated(String progid) {
       // Passes the string on to Dispatch unchanged.
       super(progid);
   }

   public IAcadDimRotated(int progid) {
       // This has the same shape as the int constructors that get_Database, get_Hyperlinks and
       // similar getters call on other wrappers with a returned intVal().
       super(progid);
   }

   public IAcadDimRotated(Object progid) {
       // Passes the object on to Dispatch unchanged.
       super(progid);
   }

   public IAcadDimRotated(int process, int createFlags) {
    // Passes this class's clsid together with the process value to Dispatch.
    super(clsid, process);
  }

  // Waits on this object's monitor, then logs the outcome and wakes any waiting threads.
  public int DoRelease(){
  		int i = 0;
			try{
					  this.wait();
					  throw new Exception();
				}
				catch(Exception e){
			  	e.printStackTrace();
					__log4j.debug(e.getMessage(),e);
					synchronized (this) { this.notifyAll(); }
				}
		return i;
	}

  public IAcadDimRotated(String machine, int id, int index) {
     // Passes machine and id to Dispatch.
     super(machine, id);
  }

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Handle'
 * @return String 
 */
public String get_Handle()
{
	    // Property reads pass null arguments and flag 2, then convert the result with StringVal().
	    // Every getter in this class follows this shape with the converter matching its return
	    // type.
	    Jvariant vR = (Jvariant) invoke_method(null, 1024, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ObjectName'
 * @return String 
 */
public String get_ObjectName()
{
	    // This is read with flag 2 and StringVal(), like Handle, but on its own member number,
	    // 1025.
	    Jvariant vR = (Jvariant) invoke_method(null, 1025, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'GetXData'(ApplicationName:String,   XDataType:Object[],  
 * 									XDataValue:Object[] ) 
 *
 * @param applicationName String 
 * @param xDataType array of  Object 
 * @param xDataValue array of  Object 
 */
public void GetXData(String applicationName,Object[] xDataType,Object[] xDataValue)
{
	// The name is sent as a string with type 8, the code every String argument in this class uses.
	Jvariant nameArg = new Jvariant(applicationName, 8); 
	// 16396 is 16384 plus 12: the by-reference bit on top of the plain variant code 12 used
	// elsewhere in this class. Both arrays go by reference because the method returns nothing, so
	// these arguments are the only way data read from the object can reach the caller.
	Jvariant typeArg = new Jvariant(xDataType, 16396); 
	Jvariant valueArg = new Jvariant(xDataValue, 16396); 
	Jvariant[] args = new Jvariant[3];
	args[0]=nameArg;	 
	args[1]=typeArg;	 
	args[2]=valueArg;	 
	// Flag 1 invokes this as a method. The three arguments are sent in the order of the parameter
	// list above.
	invoke_method_void(args, 1026, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'SetXData'(XDataType:Object, XDataValue:Object) 
 *
 * @param xDataType Object 
 * @param xDataValue Object 
 */
public void SetXData(Object xDataType, Object xDataValue)
{
	// Both values go by value with the plain variant code 12, unlike GetXData, so nothing comes
	// back through them.
	Jvariant typeArg = new Jvariant(xDataType, 12); 
	Jvariant valueArg = new Jvariant(xDataValue, 12); 
	Jvariant[] args = new Jvariant[2];
	args[0]=typeArg;	 
	args[1]=valueArg;	 
	// Types come first and values second, matching SetXData's parameter order. Both are Object, so
	// swapping them would still compile.
	invoke_method_void(args, 1027, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Delete' 
 *
 */
public void Delete()
{
	// No arguments are sent. As with every argument-less call in this class, the argument slot is
	// null rather than an empty array.
	invoke_method_void(null, 1028, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ObjectID'
 * @return int 
 */
public int get_ObjectID()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1029, (short)2 );
	    // This is converted with intVal() and returned as a plain int, not wrapped.
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Application'
 * @return Object 
 */
public Object get_Application()
{
	    // This is returned as the raw ObjectVal(), not wrapped like get_Database, and the caller
	    // decides how to use it.
	    Jvariant vR = (Jvariant) invoke_method(null, 1030, (short)2 );
	    Object res = vR.ObjectVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Database'
 * @return IAcadDatabase 
 */
public IAcadDatabase get_Database()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1031, (short)2 );
	    // The result is read with intVal() and passed to IAcadDatabase's int constructor. Each
	    // call builds a new wrapper, so two calls never return the same Java object.
	    IAcadDatabase res = new  IAcadDatabase( vR.intVal() );
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'HasExtensionDictionary'
 * @return boolean 
 */
public boolean get_HasExtensionDictionary()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1032, (short)2 );
	    // This is read with booleanVal(). The dictionary itself is fetched by
	    // GetExtensionDictionary through a different member, 1033.
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'GetExtensionDictionary'
 *
 */
public IAcadDictionary GetExtensionDictionary()
{
	// This is called as a method with flag 1, while HasExtensionDictionary is read as a property
	// with flag 2. A new IAcadDictionary wrapper is built from intVal() on every call.
	Jvariant vR = (Jvariant) invoke_method(null, 1033, (short)1 );
	    IAcadDictionary res = new  IAcadDictionary( vR.intVal() );
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'OwnerID'
 * @return int 
 */
public int get_OwnerID()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1034, (short)2 );
	    // The owner id is returned as a plain int, not as a wrapper object like get_Database.
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Document'
 * @return Object 
 */
public Object get_Document()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1035, (short)2 );
	    // Like get_Application, this is returned raw via ObjectVal().
	    Object res = vR.ObjectVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Erase' 
 *
 */
public void Erase()
{
	// Erase has its own member number, 1141, separate from Delete at 1028. The two are not aliases
	// in this class.
	invoke_method_void(null, 1141, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TrueColor'
 * @return IAcadAcCmColor 
 */
public IAcadAcCmColor get_TrueColor()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1302, (short)2 );
	    // Each read builds a new IAcadAcCmColor from intVal(), so two reads give two distinct Java
	    // objects.
	    IAcadAcCmColor res = new  IAcadAcCmColor( vR.intVal() );
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TrueColor'
 * @param value IAcadAcCmColor
 */
public void set_TrueColor(IAcadAcCmColor value)
{
	     // The wrapper is sent with code 9 under flag 4. get_TrueColor reads the same member,
	     // 1302, and builds a fresh IAcadAcCmColor from intVal().
	     Jvariant param = new  Jvariant(value, 9 );
	    invoke_method_void(new  Jvariant[] {param}, 1302, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Layer'
 * @return String 
 */
public String get_Layer()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1281, (short)2 );
	    // This is read with StringVal() on member 1281, which set_Layer also writes.
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Layer'
 * @param value String
 */
public void set_Layer(String value)
{
	     // Strings are sent with type 8 under flag 4. set_Layer and get_Layer share member 1281.
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1281, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Linetype'
 * @return String 
 */
public String get_Linetype()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1282, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Linetype'
 * @param value String
 */
public void set_Linetype(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    // This uses the same member, 1282, as get_Linetype, and a string with type 8.
	    invoke_method_void(new  Jvariant[] {param}, 1282, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'LinetypeScale'
 * @return double 
 */
public double get_LinetypeScale()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1283, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'LinetypeScale'
 * @param value double
 */
public void set_LinetypeScale(double value)
{
	     // Doubles are always sent with type 5 in this class. This pairs with get_LinetypeScale on
	     // member 1283.
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1283, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Visible'
 * @return boolean 
 */
public boolean get_Visible()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1284, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Visible'
 * @param value boolean
 */
public void set_Visible(boolean value)
{
	     // Booleans are always sent with type 11 in this class. This pairs with get_Visible on
	     // member 1284.
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 1284, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'ArrayPolar'(numberOfObjects:int,  angleToFill:double,  
 * 								centerPoint:Object ) 
 *
 * @param numberOfObjects int 
 * @param angleToFill double 
 * @param centerPoint Object 
 * @return Object 
 */
public Object ArrayPolar(int numberOfObjects,double angleToFill,Object centerPoint)
{
	// The count is sent with type 22, while int properties and the option in IntersectWith use
	// type 3. These are different variant codes, and changing one to the other changes what is
	// sent.
	Jvariant countArg = new Jvariant(numberOfObjects, 22); 
	Jvariant angleArg = new Jvariant(angleToFill, 5); 
	// The center point is passed through as a general variant with code 12, and its contents are
	// not checked here.
	Jvariant centerArg = new Jvariant(centerPoint, 12); 
	Jvariant[] args = new Jvariant[3];
	args[0]=countArg;	 
	args[1]=angleArg;	 
	args[2]=centerArg;	 
	// This is a method call with a returned value, and the result comes back raw from ObjectVal().
	Jvariant vR = (Jvariant) invoke_method(args, 1285, (short)1 );
	Object res = vR.ObjectVal();
	return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'ArrayRectangular'(numberOfRows:int,  numberOfColumns:int,  
 * 								numberOfLevels:int,  distBetweenRows:double, 
 *  							distBetweenCols:double, distBetweenLevels:double ) 
 *
 * @param numberOfRows int 
 * @param numberOfColumns int 
 * @param numberOfLevels int 
 * @param distBetweenRows double 
 * @param distBetweenCols double 
 * @param distBetweenLevels double 
 * @return Object 
 */
public Object ArrayRectangular(int numberOfRows,int numberOfColumns,int numberOfLevels,double distBetweenRows,double distBetweenCols,double distBetweenLevels)
{
	// The three counts use type 22 and the three distances use type 5. The arguments in each group
	// share a Java type, so swapping rows, columns or levels compiles without warning. The array
	// order below is all that keeps them in the parameter order given above.
	Jvariant rowsArg = new Jvariant(numberOfRows, 22); 
	Jvariant colsArg = new Jvariant(numberOfColumns, 22); 
	Jvariant levelsArg = new Jvariant(numberOfLevels, 22); 
	Jvariant rowDistArg = new Jvariant(distBetweenRows, 5); 
	Jvariant colDistArg = new Jvariant(distBetweenCols, 5); 
	Jvariant levelDistArg = new Jvariant(distBetweenLevels, 5); 
	Jvariant[] args = new Jvariant[6];
	args[0]=rowsArg;	 
	args[1]=colsArg;	 
	args[2]=levelsArg;	 
	args[3]=rowDistArg;	 
	args[4]=colDistArg;	 
	args[5]=levelDistArg;	 
	// As with ArrayPolar, the result is returned raw via ObjectVal().
	Jvariant vR = (Jvariant) invoke_method(args, 1286, (short)1 );
	Object res = vR.ObjectVal();
	return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Highlight' 
 *
 * @param highlightFlag boolean 
 */
public void Highlight(boolean highlightFlag)
{
	// The single boolean argument uses type 11 and is sent as a method call, not as a property
	// write.
	Jvariant flagArg = new Jvariant(highlightFlag, 11); 
	Jvariant[] args = new Jvariant[1];
	args[0]=flagArg;	 
	invoke_method_void(args, 1287, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Copy' 
 *
 * @return Object 
 */
public Object Copy()
{
	// No arguments are sent. The copy comes back raw from ObjectVal(), not as a new
	// IAcadDimRotated.
	Jvariant vR = (Jvariant) invoke_method(null, 1288, (short)1 );
	    Object res = vR.ObjectVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Move' 
 *
 * @param fromPoint Object 
 * @param toPoint Object 
 */
public void Move(Object fromPoint, Object toPoint)
{
	// Both points use the general variant code 12. The from point comes first and the to point
	// second, and since both are Object, swapping them compiles.
	Jvariant fromArg = new Jvariant(fromPoint, 12); 
	Jvariant toArg = new Jvariant(toPoint, 12); 
	Jvariant[] args = new Jvariant[2];
	args[0]=fromArg;	 
	args[1]=toArg;	 
	invoke_method_void(args, 1289, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'Rotate'(basePoint:Object,  rotationAngle:double) 
 *
 * @param basePoint Object 
 * @param rotationAngle double 
 */
public void Rotate(Object basePoint,double rotationAngle)
{
	// The base point comes first and the angle second, following the parameter list above.
	Jvariant baseArg = new Jvariant(basePoint, 12); 
	Jvariant angleArg = new Jvariant(rotationAngle, 5); 
	Jvariant[] args = new Jvariant[2];
	args[0]=baseArg;	 
	args[1]=angleArg;	 
	invoke_method_void(args, 1290, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'Rotate3D'(point1:Object,  point2:Object,  rotationAngle:double ) 
 *
 * @param point1 Object 
 * @param point2 Object 
 * @param rotationAngle double 
 */
public void Rotate3D(Object point1,Object point2,double rotationAngle)
{
	// Two points come first, then the angle. point1 and point2 share a Java type, so their order
	// is held only by the array index.
	Jvariant point1Arg = new Jvariant(point1, 12); 
	Jvariant point2Arg = new Jvariant(point2, 12); 
	Jvariant angleArg = new Jvariant(rotationAngle, 5); 
	Jvariant[] args = new Jvariant[3];
	args[0]=point1Arg;	 
	args[1]=point2Arg;	 
	args[2]=angleArg;	 
	invoke_method_void(args, 1291, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'Mirror'(point1:Object,  point2:Object) 
 *
 * @param point1 Object 
 * @param point2 Object 
 * @return Object 
 */
public Object Mirror(Object point1, Object point2)
{
	// Each of the two points is sent with code 12, and the result is returned raw via ObjectVal().
	Jvariant point1Arg = new Jvariant(point1, 12); 
	Jvariant point2Arg = new Jvariant(point2, 12); 
	Jvariant[] args = new Jvariant[2];
	args[0]=point1Arg;	 
	args[1]=point2Arg;	 
	Jvariant vR = (Jvariant) invoke_method(args, 1292, (short)1 );
	Object res = vR.ObjectVal();
	return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'Mirror3D'(point1:Object,  point2:Object,  point3:Object) 
 *
 * @param point1 Object 
 * @param point2 Object 
 * @param point3 Object 
 * @return Object 
 */
public Object Mirror3D(Object point1, Object point2, Object point3)
{
	// The three points are sent in parameter order, each with code 12, and the result is returned
	// raw.
	Jvariant point1Arg = new Jvariant(point1, 12); 
	Jvariant point2Arg = new Jvariant(point2, 12); 
	Jvariant point3Arg = new Jvariant(point3, 12); 
	Jvariant[] args = new Jvariant[3];
	args[0]=point1Arg;	 
	args[1]=point2Arg;	 
	args[2]=point3Arg;	 
	Jvariant vR = (Jvariant) invoke_method(args, 1293, (short)1 );
	Object res = vR.ObjectVal();
	return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'ScaleEntity' 
 *
 * @param basePoint Object 
 * @param scaleFactor double 
 */
public void ScaleEntity(Object basePoint,double scaleFactor)
{
	// The base point is sent with code 12 and the factor as a double with code 5.
	Jvariant baseArg = new Jvariant(basePoint, 12); 
	Jvariant factorArg = new Jvariant(scaleFactor, 5); 
	Jvariant[] args = new Jvariant[2];
	args[0]=baseArg;	 
	args[1]=factorArg;	 
	invoke_method_void(args, 1294, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'TransformBy' 
 *
 * @param transformationMatrix Object 
 */
public void TransformBy(Object transformationMatrix)
{
	// The whole matrix goes as one general variant with code 12, and its shape is not checked
	// here.
	Jvariant matrixArg = new Jvariant(transformationMatrix, 12); 
	Jvariant[] args = new Jvariant[1];
	args[0]=matrixArg;	 
	invoke_method_void(args, 1295, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 'Update' 
 *
 */
public void Update()
{
	// This is a flag 1 method call with no arguments and nothing returned.
	invoke_method_void(null, 1296, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'GetBoundingBox'(MinimumPoint:Object, MaximumPoint:Object) 
 *
 * @param minimumPoint array of  Object 
 * @param maximumPoint array of  Object 
 */
public void GetBoundingBox(Object[] minimumPoint,Object[] maximumPoint)
{
	// This uses the same by-reference code as GetXData, 16384 plus 12. Both arrays have the same
	// Java type, so swapping them compiles and silently swaps minimum and maximum.
	Jvariant minArg = new Jvariant(minimumPoint, 16396); 
	Jvariant maxArg = new Jvariant(maximumPoint, 16396); 
	Jvariant[] args = new Jvariant[2];
	args[0]=minArg;	 
	args[1]=maxArg;	 
	invoke_method_void(args, 1297, (short)1);
}

//--------------------------------------------------------------------------------
/**
 * Method for calling automation method 
 * 'IntersectWith'(IntersectObject:Object,  
 * 								intersectOption:int ) 
 *
 * @param intersectObject Object 
 * @param intersectOption int 
 * @return Object 
 */
public Object IntersectWith(Object intersectObject, int intersectOption)
{
	// The entity to intersect with is sent with code 9, the same code set_TrueColor uses for a
	// wrapper object. The option that follows uses the int code 3. Point arguments elsewhere in
	// this class use the general code 12 instead.
	Jvariant objectArg = new Jvariant(intersectObject, 9); 
	Jvariant optionArg = new Jvariant(intersectOption, 3); 
	Jvariant[] args = new Jvariant[2];
	args[0]=objectArg;	 
	args[1]=optionArg;	 
	// The result is returned raw via ObjectVal(), as with the other geometry calls.
	Jvariant vR = (Jvariant) invoke_method(args, 1298, (short)1 );
	Object res = vR.ObjectVal();
	return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'PlotStyleName'
 * @return String 
 */
public String get_PlotStyleName()
{
	    // get_PlotStyleName and set_PlotStyleName share member 1299.
	    Jvariant vR = (Jvariant) invoke_method(null, 1299, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'PlotStyleName'
 * @param value String
 */
public void set_PlotStyleName(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1299, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Lineweight'
 * @return int 
 */
public int get_Lineweight()
{
	    // Lineweight is read with intVal() on member 1300, which set_Lineweight writes with type
	    // 3.
	    Jvariant vR = (Jvariant) invoke_method(null, 1300, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Lineweight'
 * @param value int
 */
public void set_Lineweight(int value)
{
	     // Ints are sent with type 3 under flag 4 on the same member, 1300, as the getter.
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1300, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Hyperlinks'
 * @return IAcadHyperlinks 
 */
public IAcadHyperlinks get_Hyperlinks()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1301, (short)2 );
	    // A new IAcadHyperlinks wrapper is built from intVal() on every call.
	    IAcadHyperlinks res = new  IAcadHyperlinks( vR.intVal() );
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'EntityName'
 * @return String 
 */
public String get_EntityName()
{
	    // EntityName and EntityType have getters only in this class.
	    Jvariant vR = (Jvariant) invoke_method(null, 1397, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'EntityType'
 * @return int 
 */
public int get_EntityType()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1398, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'color'
 * @return int 
 */
public int get_color()
{
	    // The lowercase name is used as it stands. This int color is member 1280, separate from
	    // TrueColor at 1302, so reading one says nothing about a write made through the other.
	    Jvariant vR = (Jvariant) invoke_method(null, 1280, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'color'
 * @param value int
 */
public void set_color(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1280, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Normal'
 * @return Object 
 */
public Object get_Normal()
{
	    // Normal is read raw via ObjectVal(). set_Normal sends a value back with code 12 on the
	    // same member, 1537.
	    Jvariant vR = (Jvariant) invoke_method(null, 1537, (short)2 );
	    Object res = vR.ObjectVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Normal'
 * @param value Object
 */
public void set_Normal(Object value)
{
	     Jvariant param = new  Jvariant(value, 12 );
	    invoke_method_void(new  Jvariant[] {param}, 1537, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Rotation'
 * @return double 
 */
public double get_Rotation()
{
	    // Rotation is member 1538. TextRotation is a separate member, 1540, and both are doubles,
	    // so the two are easy to confuse.
	    Jvariant vR = (Jvariant) invoke_method(null, 1538, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Rotation'
 * @param value double
 */
public void set_Rotation(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1538, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextPosition'
 * @return Object 
 */
public Object get_TextPosition()
{
	    // TextPosition comes back raw via ObjectVal() and is written back by set_TextPosition with
	    // code 12.
	    Jvariant vR = (Jvariant) invoke_method(null, 1539, (short)2 );
	    Object res = vR.ObjectVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextPosition'
 * @param value Object
 */
public void set_TextPosition(Object value)
{
	     // The position goes as a general variant with code 12 on member 1539, without any check
	     // on its contents.
	     Jvariant param = new  Jvariant(value, 12 );
	    invoke_method_void(new  Jvariant[] {param}, 1539, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextRotation'
 * @return double 
 */
public double get_TextRotation()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1540, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextRotation'
 * @param value double
 */
public void set_TextRotation(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1540, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextOverride'
 * @return String 
 */
public String get_TextOverride()
{
	    // TextOverride is member 1541 and is read and written as a string.
	    Jvariant vR = (Jvariant) invoke_method(null, 1541, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextOverride'
 * @param value String
 */
public void set_TextOverride(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1541, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'StyleName'
 * @return String 
 */
public String get_StyleName()
{
	    // StyleName is member 1542. TextStyle is a separate member, 1562, though both are strings.
	    Jvariant vR = (Jvariant) invoke_method(null, 1542, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'StyleName'
 * @param value String
 */
public void set_StyleName(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1542, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextColor'
 * @return int 
 */
public int get_TextColor()
{
	    // TextColor is member 1546, separate from the entity's color at 1280 and from the
	    // dimension and extension line colors at 13 and 14.
	    Jvariant vR = (Jvariant) invoke_method(null, 1546, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextColor'
 * @param value int
 */
public void set_TextColor(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1546, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DecimalSeparator'
 * @return String 
 */
public String get_DecimalSeparator()
{
	    // DecimalSeparator is read and written as a string on member 1548.
	    Jvariant vR = (Jvariant) invoke_method(null, 1548, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DecimalSeparator'
 * @param value String
 */
public void set_DecimalSeparator(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1548, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextGap'
 * @return double 
 */
public double get_TextGap()
{
	    // TextGap is a double on member 1549.
	    Jvariant vR = (Jvariant) invoke_method(null, 1549, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextGap'
 * @param value double
 */
public void set_TextGap(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1549, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextPrefix'
 * @return String 
 */
public String get_TextPrefix()
{
	    // TextPrefix is member 1551 and TextSuffix is 1552. Both are strings, so crossing their
	    // numbers would still compile.
	    Jvariant vR = (Jvariant) invoke_method(null, 1551, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextPrefix'
 * @param value String
 */
public void set_TextPrefix(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1551, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextSuffix'
 * @return String 
 */
public String get_TextSuffix()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1552, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextSuffix'
 * @param value String
 */
public void set_TextSuffix(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1552, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ScaleFactor'
 * @return double 
 */
public double get_ScaleFactor()
{
	    // ScaleFactor is member 1553. LinearScaleFactor is a separate member, 21, and both are
	    // doubles.
	    Jvariant vR = (Jvariant) invoke_method(null, 1553, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ScaleFactor'
 * @param value double
 */
public void set_ScaleFactor(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1553, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'VerticalTextPosition'
 * @return int 
 */
public int get_VerticalTextPosition()
{
	    // VerticalTextPosition is member 1554. HorizontalTextPosition is member 20, and both are
	    // ints.
	    Jvariant vR = (Jvariant) invoke_method(null, 1554, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'VerticalTextPosition'
 * @param value int
 */
public void set_VerticalTextPosition(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1554, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TolerancePrecision'
 * @return int 
 */
public int get_TolerancePrecision()
{
	    // TolerancePrecision is member 1555. PrimaryUnitsPrecision at 15 and AltUnitsPrecision at
	    // 4 are distinct members with the same int type.
	    Jvariant vR = (Jvariant) invoke_method(null, 1555, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TolerancePrecision'
 * @param value int
 */
public void set_TolerancePrecision(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1555, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceHeightScale'
 * @return double 
 */
public double get_ToleranceHeightScale()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1556, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceHeightScale'
 * @param value double
 */
public void set_ToleranceHeightScale(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1556, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceLowerLimit'
 * @return double 
 */
public double get_ToleranceLowerLimit()
{
	    // The lower limit is member 1557 and the upper limit is 1561. All four of their accessors
	    // take or return doubles, so a crossed number would compile and give the wrong limit.
	    Jvariant vR = (Jvariant) invoke_method(null, 1557, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceLowerLimit'
 * @param value double
 */
public void set_ToleranceLowerLimit(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1557, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextMovement'
 * @return int 
 */
public int get_TextMovement()
{
	    // TextMovement is an int on member 1558.
	    Jvariant vR = (Jvariant) invoke_method(null, 1558, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextMovement'
 * @param value int
 */
public void set_TextMovement(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1558, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceDisplay'
 * @return int 
 */
public int get_ToleranceDisplay()
{
	    // ToleranceDisplay is member 1559 and ToleranceJustification is 1560, both ints.
	    Jvariant vR = (Jvariant) invoke_method(null, 1559, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceDisplay'
 * @param value int
 */
public void set_ToleranceDisplay(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1559, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceJustification'
 * @return int 
 */
public int get_ToleranceJustification()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1560, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceJustification'
 * @param value int
 */
public void set_ToleranceJustification(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 1560, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceUpperLimit'
 * @return double 
 */
public double get_ToleranceUpperLimit()
{
	    // The upper limit is member 1561. It pairs with the lower limit at 1557.
	    Jvariant vR = (Jvariant) invoke_method(null, 1561, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceUpperLimit'
 * @param value double
 */
public void set_ToleranceUpperLimit(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1561, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextStyle'
 * @return String 
 */
public String get_TextStyle()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1562, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextStyle'
 * @param value String
 */
public void set_TextStyle(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 1562, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextHeight'
 * @return double 
 */
public double get_TextHeight()
{
	    // TextHeight is a double on member 1563.
	    Jvariant vR = (Jvariant) invoke_method(null, 1563, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextHeight'
 * @param value double
 */
public void set_TextHeight(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 1563, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressLeadingZeros'
 * @return boolean 
 */
public boolean get_SuppressLeadingZeros()
{
	    // SuppressLeadingZeros is 1565 and SuppressTrailingZeros is 1566. The tolerance versions
	    // are 1569 and 1570, and all four are booleans.
	    Jvariant vR = (Jvariant) invoke_method(null, 1565, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressLeadingZeros'
 * @param value boolean
 */
public void set_SuppressLeadingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 1565, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressTrailingZeros'
 * @return boolean 
 */
public boolean get_SuppressTrailingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1566, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressTrailingZeros'
 * @param value boolean
 */
public void set_SuppressTrailingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 1566, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressLeadingZeros'
 * @return boolean 
 */
public boolean get_ToleranceSuppressLeadingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1569, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressLeadingZeros'
 * @param value boolean
 */
public void set_ToleranceSuppressLeadingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 1569, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressTrailingZeros'
 * @return boolean 
 */
public boolean get_ToleranceSuppressTrailingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 1570, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressTrailingZeros'
 * @param value boolean
 */
public void set_ToleranceSuppressTrailingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 1570, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnits'
 * @return boolean 
 */
public boolean get_AltUnits()
{
	    // From AltUnits on, the member numbers are small values rather than the 1024-and-up range
	    // above. They still have to match exactly, and each getter and setter pair shares one.
	    Jvariant vR = (Jvariant) invoke_method(null, 3, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnits'
 * @param value boolean
 */
public void set_AltUnits(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 3, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsPrecision'
 * @return int 
 */
public int get_AltUnitsPrecision()
{
	    // AltUnitsPrecision is an int on member 4.
	    Jvariant vR = (Jvariant) invoke_method(null, 4, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsPrecision'
 * @param value int
 */
public void set_AltUnitsPrecision(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 4, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsScale'
 * @return double 
 */
public double get_AltUnitsScale()
{
	    // AltUnitsScale is member 5 and AltRoundDistance is 6, both doubles.
	    Jvariant vR = (Jvariant) invoke_method(null, 5, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsScale'
 * @param value double
 */
public void set_AltUnitsScale(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 5, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltRoundDistance'
 * @return double 
 */
public double get_AltRoundDistance()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 6, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltRoundDistance'
 * @param value double
 */
public void set_AltRoundDistance(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 6, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTolerancePrecision'
 * @return int 
 */
public int get_AltTolerancePrecision()
{
	    // AltTolerancePrecision is an int on member 7.
	    Jvariant vR = (Jvariant) invoke_method(null, 7, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTolerancePrecision'
 * @param value int
 */
public void set_AltTolerancePrecision(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 7, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsFormat'
 * @return int 
 */
public int get_AltUnitsFormat()
{
	    // AltUnitsFormat is member 9. UnitsFormat is a separate member, 22.
	    Jvariant vR = (Jvariant) invoke_method(null, 9, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltUnitsFormat'
 * @param value int
 */
public void set_AltUnitsFormat(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 9, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTextPrefix'
 * @return String 
 */
public String get_AltTextPrefix()
{
	    // AltTextPrefix is 11 and AltTextSuffix is 12, both strings, distinct from TextPrefix and
	    // TextSuffix at 1551 and 1552.
	    Jvariant vR = (Jvariant) invoke_method(null, 11, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTextPrefix'
 * @param value String
 */
public void set_AltTextPrefix(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 11, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTextSuffix'
 * @return String 
 */
public String get_AltTextSuffix()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 12, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltTextSuffix'
 * @param value String
 */
public void set_AltTextSuffix(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 12, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineColor'
 * @return int 
 */
public int get_DimensionLineColor()
{
	    // DimensionLineColor is 13 and ExtensionLineColor is 14, both ints.
	    Jvariant vR = (Jvariant) invoke_method(null, 13, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineColor'
 * @param value int
 */
public void set_DimensionLineColor(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 13, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineColor'
 * @return int 
 */
public int get_ExtensionLineColor()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 14, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineColor'
 * @param value int
 */
public void set_ExtensionLineColor(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 14, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'PrimaryUnitsPrecision'
 * @return int 
 */
public int get_PrimaryUnitsPrecision()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 15, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'PrimaryUnitsPrecision'
 * @param value int
 */
public void set_PrimaryUnitsPrecision(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 15, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineExtend'
 * @return double 
 */
public double get_DimensionLineExtend()
{
	    // DimensionLineExtend is 16 and ExtensionLineExtend is 17, both doubles.
	    Jvariant vR = (Jvariant) invoke_method(null, 16, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineExtend'
 * @param value double
 */
public void set_DimensionLineExtend(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 16, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineExtend'
 * @return double 
 */
public double get_ExtensionLineExtend()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 17, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineExtend'
 * @param value double
 */
public void set_ExtensionLineExtend(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 17, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Fit'
 * @return int 
 */
public int get_Fit()
{
	    // Fit is an int on member 18.
	    Jvariant vR = (Jvariant) invoke_method(null, 18, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Fit'
 * @param value int
 */
public void set_Fit(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 18, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'FractionFormat'
 * @return int 
 */
public int get_FractionFormat()
{
	    // FractionFormat is an int on member 19.
	    Jvariant vR = (Jvariant) invoke_method(null, 19, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'FractionFormat'
 * @param value int
 */
public void set_FractionFormat(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 19, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'HorizontalTextPosition'
 * @return int 
 */
public int get_HorizontalTextPosition()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 20, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'HorizontalTextPosition'
 * @param value int
 */
public void set_HorizontalTextPosition(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 20, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'LinearScaleFactor'
 * @return double 
 */
public double get_LinearScaleFactor()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 21, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'LinearScaleFactor'
 * @param value double
 */
public void set_LinearScaleFactor(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 21, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'UnitsFormat'
 * @return int 
 */
public int get_UnitsFormat()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 22, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'UnitsFormat'
 * @param value int
 */
public void set_UnitsFormat(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 22, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineWeight'
 * @return int 
 */
public int get_ExtensionLineWeight()
{
	    // ExtensionLineWeight is member 23. DimensionLineWeight is 60, and both are ints.
	    Jvariant vR = (Jvariant) invoke_method(null, 23, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineWeight'
 * @param value int
 */
public void set_ExtensionLineWeight(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 23, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'RoundDistance'
 * @return double 
 */
public double get_RoundDistance()
{
	    // RoundDistance is member 24. AltRoundDistance is 6, and both are doubles.
	    Jvariant vR = (Jvariant) invoke_method(null, 24, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'RoundDistance'
 * @param value double
 */
public void set_RoundDistance(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 24, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLine1Suppress'
 * @return boolean 
 */
public boolean get_DimLine1Suppress()
{
	    // DimLine1Suppress and DimLine2Suppress are 25 and 26, and ExtLine1Suppress and
	    // ExtLine2Suppress are 27 and 28. All are booleans differing only in number.
	    Jvariant vR = (Jvariant) invoke_method(null, 25, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLine1Suppress'
 * @param value boolean
 */
public void set_DimLine1Suppress(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 25, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLine2Suppress'
 * @return boolean 
 */
public boolean get_DimLine2Suppress()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 26, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLine2Suppress'
 * @param value boolean
 */
public void set_DimLine2Suppress(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 26, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtLine1Suppress'
 * @return boolean 
 */
public boolean get_ExtLine1Suppress()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 27, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtLine1Suppress'
 * @param value boolean
 */
public void set_ExtLine1Suppress(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 27, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtLine2Suppress'
 * @return boolean 
 */
public boolean get_ExtLine2Suppress()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 28, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtLine2Suppress'
 * @param value boolean
 */
public void set_ExtLine2Suppress(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 28, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLineInside'
 * @return boolean 
 */
public boolean get_DimLineInside()
{
	    // DimLineInside through TextOutsideAlign occupy members 29 to 33, all booleans.
	    Jvariant vR = (Jvariant) invoke_method(null, 29, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimLineInside'
 * @param value boolean
 */
public void set_DimLineInside(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 29, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextInsideAlign'
 * @return boolean 
 */
public boolean get_TextInsideAlign()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 30, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextInsideAlign'
 * @param value boolean
 */
public void set_TextInsideAlign(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 30, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextInside'
 * @return boolean 
 */
public boolean get_TextInside()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 31, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextInside'
 * @param value boolean
 */
public void set_TextInside(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 31, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ForceLineInside'
 * @return boolean 
 */
public boolean get_ForceLineInside()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 32, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ForceLineInside'
 * @param value boolean
 */
public void set_ForceLineInside(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 32, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextOutsideAlign'
 * @return boolean 
 */
public boolean get_TextOutsideAlign()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 33, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'TextOutsideAlign'
 * @param value boolean
 */
public void set_TextOutsideAlign(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 33, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineOffset'
 * @return double 
 */
public double get_ExtensionLineOffset()
{
	    // ExtensionLineOffset is a double on member 35.
	    Jvariant vR = (Jvariant) invoke_method(null, 35, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ExtensionLineOffset'
 * @param value double
 */
public void set_ExtensionLineOffset(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 35, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressLeadingZeros'
 * @return boolean 
 */
public boolean get_AltSuppressLeadingZeros()
{
	    // AltSuppressLeadingZeros through AltToleranceSuppressZeroInches occupy members 48 to 55,
	    // all booleans.
	    Jvariant vR = (Jvariant) invoke_method(null, 48, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressLeadingZeros'
 * @param value boolean
 */
public void set_AltSuppressLeadingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 48, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressTrailingZeros'
 * @return boolean 
 */
public boolean get_AltSuppressTrailingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 49, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressTrailingZeros'
 * @param value boolean
 */
public void set_AltSuppressTrailingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 49, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressZeroFeet'
 * @return boolean 
 */
public boolean get_AltSuppressZeroFeet()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 50, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressZeroFeet'
 * @param value boolean
 */
public void set_AltSuppressZeroFeet(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 50, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressZeroInches'
 * @return boolean 
 */
public boolean get_AltSuppressZeroInches()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 51, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltSuppressZeroInches'
 * @param value boolean
 */
public void set_AltSuppressZeroInches(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 51, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressLeadingZeros'
 * @return boolean 
 */
public boolean get_AltToleranceSuppressLeadingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 52, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressLeadingZeros'
 * @param value boolean
 */
public void set_AltToleranceSuppressLeadingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 52, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressTrailingZeros'
 * @return boolean 
 */
public boolean get_AltToleranceSuppressTrailingZeros()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 53, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressTrailingZeros'
 * @param value boolean
 */
public void set_AltToleranceSuppressTrailingZeros(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 53, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressZeroFeet'
 * @return boolean 
 */
public boolean get_AltToleranceSuppressZeroFeet()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 54, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressZeroFeet'
 * @param value boolean
 */
public void set_AltToleranceSuppressZeroFeet(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 54, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressZeroInches'
 * @return boolean 
 */
public boolean get_AltToleranceSuppressZeroInches()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 55, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'AltToleranceSuppressZeroInches'
 * @param value boolean
 */
public void set_AltToleranceSuppressZeroInches(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 55, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressZeroFeet'
 * @return boolean 
 */
public boolean get_SuppressZeroFeet()
{
	    // SuppressZeroFeet and SuppressZeroInches are 56 and 57. The tolerance versions are 58 and
	    // 59.
	    Jvariant vR = (Jvariant) invoke_method(null, 56, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressZeroFeet'
 * @param value boolean
 */
public void set_SuppressZeroFeet(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 56, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressZeroInches'
 * @return boolean 
 */
public boolean get_SuppressZeroInches()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 57, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'SuppressZeroInches'
 * @param value boolean
 */
public void set_SuppressZeroInches(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 57, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressZeroFeet'
 * @return boolean 
 */
public boolean get_ToleranceSuppressZeroFeet()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 58, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressZeroFeet'
 * @param value boolean
 */
public void set_ToleranceSuppressZeroFeet(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 58, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressZeroInches'
 * @return boolean 
 */
public boolean get_ToleranceSuppressZeroInches()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 59, (short)2 );
	    boolean res = vR.booleanVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ToleranceSuppressZeroInches'
 * @param value boolean
 */
public void set_ToleranceSuppressZeroInches(boolean value)
{
	     Jvariant param = new  Jvariant(value, 11 );
	    invoke_method_void(new  Jvariant[] {param}, 59, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineWeight'
 * @return int 
 */
public int get_DimensionLineWeight()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 60, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'DimensionLineWeight'
 * @param value int
 */
public void set_DimensionLineWeight(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 60, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ArrowheadSize'
 * @return double 
 */
public double get_ArrowheadSize()
{
	    // ArrowheadSize is a double on member 61.
	    Jvariant vR = (Jvariant) invoke_method(null, 61, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'ArrowheadSize'
 * @param value double
 */
public void set_ArrowheadSize(double value)
{
	     Jvariant param = new  Jvariant(value, 5 );
	    invoke_method_void(new  Jvariant[] {param}, 61, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead1Type'
 * @return int 
 */
public int get_Arrowhead1Type()
{
	    // Arrowhead1Type is 62 and Arrowhead2Type is 63, both ints, distinct from the block names
	    // at 65 and 66.
	    Jvariant vR = (Jvariant) invoke_method(null, 62, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead1Type'
 * @param value int
 */
public void set_Arrowhead1Type(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 62, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead2Type'
 * @return int 
 */
public int get_Arrowhead2Type()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 63, (short)2 );
	    int res = vR.intVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead2Type'
 * @param value int
 */
public void set_Arrowhead2Type(int value)
{
	     Jvariant param = new  Jvariant(value, 3 );
	    invoke_method_void(new  Jvariant[] {param}, 63, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Measurement'
 * @return double 
 */
public double get_Measurement()
{
	    // This is read-only here: the class has no setter for member 64.
	    Jvariant vR = (Jvariant) invoke_method(null, 64, (short)2 );
	    double res = vR.doubleVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead1Block'
 * @return String 
 */
public String get_Arrowhead1Block()
{
	    // Arrowhead1Block is 65 and Arrowhead2Block is 66. Both are strings sent with type 8.
	    Jvariant vR = (Jvariant) invoke_method(null, 65, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead1Block'
 * @param value String
 */
public void set_Arrowhead1Block(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 65, (short)4 );
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead2Block'
 * @return String 
 */
public String get_Arrowhead2Block()
{
	    Jvariant vR = (Jvariant) invoke_method(null, 66, (short)2 );
	    String res = vR.StringVal();
	    return res;
}

//--------------------------------------------------------------------------------
/**
 * Method for value of attribute 'Arrowhead2Block'
 * @param value String
 */
public void set_Arrowhead2Block(String value)
{
	     Jvariant param = new  Jvariant(value, 8 );
	    invoke_method_void(new  Jvariant[] {param}, 66, (short)4 );
}

} //end of class  IAcadDimRotated
