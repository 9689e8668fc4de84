package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implements a stub for input/output parameter of type IAcadRegisteredApplication.
 */
 
public class IAcadRegisteredApplication extends Dispatch implements COMconstants
{
	/**
	 * GUID associated to this class.
	 */
	public static final java.lang.String clsid       = "{55C46AC7-115F-4C53-B569-6A6A033B66A7}";
 
	/** *********************************************************************
	 * Constructor:
	 *************************************************************************
	 * default constructor, a new COM object of this class is created.
	 * */
	public IAcadRegisteredApplication()
	{
		// Creates a new COM object from the class GUID above. It does not attach to an existing
		// instance.
		super(clsid);
	}
 
	/** ********************************************************************
	 *  Constructor:
	 *************************************************************************
	 * Create an instance corresponding to existing COM object, by ProgId.
	 * @param progId String ProgId or CLSID of the existing instance
	 */
	public IAcadRegisteredApplication(java.lang.String progId)
	{
		super(progId);
	}
 
	/** *********************************************************************
	 *  Constructor:
	 *************************************************************************
	 * Create an instance corresponding to existing COM object, by pointer.
	 * @param COMptr int pointer of existing instance
	 */
	public IAcadRegisteredApplication(int COMptr)
	{
		super (COMptr);
	}
   		
	public IAcadRegisteredApplication(java.lang.Object COMptr)
	{
		super (COMptr);
	}
  		
	 
	/**
	 *  Constructor:
	 *  Create an instance of this class from a COM pointer.
	 * @param COMptr int : COM pointer
	 * @param socket int : unused
	 */
	public IAcadRegisteredApplication(int COMptr, int socket)
	{
		// The socket argument is not passed on. Only the class GUID and the pointer reach the base
		// class.
		super (clsid, COMptr);
	}
 
	/**
	 *  Constructor:
	 *  Create an instance for the given identifier from a COM pointer.
	 * @param key String : identifier passed to the base class
	 * @param COMptr int : COM pointer
	 * @param socket int : unused
	 */
	public IAcadRegisteredApplication(java.lang.String key, int COMptr, int socket)
	{
		// The caller's key takes the place of the class GUID.
		super (key, COMptr);
	}
  		 
 
	/**
	 * method  <B>get_Handle()</B> stub for property Handle.
	 * @return  String
	 */
	public java.lang.String get_Handle()
	{
		// These shared members use the same dispatch IDs (1024 to 1141) as the other object
		// wrappers in this package.
		return invoke_method(null, 1024, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>get_ObjectName()</B> stub for property ObjectName.
	 * @return  String
	 */
	public java.lang.String get_ObjectName()
	{
		return invoke_method(null, 1025, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>GetXData()</B> stub for method GetXData.
	 * @return void
	 */
	public void GetXData(java.lang.String AppName, java.lang.Object[] XDataType, java.lang.Object[] XDataValue)
	{
		// The arrays are passed by reference (16384 plus variant 12) so the server can fill them.
		// The call returns nothing.
		Jvariant [] args = {
			new Jvariant(AppName, 8),
			new Jvariant(XDataType, 16396),
			new Jvariant(XDataValue, 16396)
		};
		invoke_method_void(args, 1026, (short) 1);
	}
 
	/**
	 * method  <B>SetXData()</B> stub for method SetXData.
	 * @return void
	 */
	public void SetXData(java.lang.Object XDataType, java.lang.Object XDataValue)
	{
		Jvariant [] args = {new Jvariant(XDataType, 12),new Jvariant(XDataValue, 12)};
		invoke_method_void(args,1027,(short) 1);
	}
 
	/**
	 * method  <B>Delete()</B> stub for method Delete.
	 * @return void
	 */
	public void Delete()
	{
		invoke_method_void(null,1028,(short) 1);
	}
 
	/**
	 * method  <B>get_ObjectID()</B> stub for property ObjectID.
	 * @return  int
	 */
	public int get_ObjectID()
	{
		return invoke_method(null, 1029, (short) 2).intVal();
	}
 
	/**
	 * method  <B>get_Application()</B> stub for property Application.
	 * @return  Object
	 */
	public java.lang.Object get_Application()
	{
		return invoke_method(null, 1030, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>get_Database()</B> stub for property Database.
	 * @return  IAcadDatabase
	 */
	public IAcadDatabase get_Database()
	{
		// A new proxy is created on every call, so results are never the same Java object.
		return new IAcadDatabase(invoke_method(null, 1031, (short) 2).intVal());
	}
 
	/**
	 * method  <B>get_HasExtensionDictionary()</B> stub for property HasExtensionDictionary.
	 * @return  boolean
	 */
	public boolean get_HasExtensionDictionary()
	{
		return invoke_method(null, 1032, (short) 2).booleanVal();
	}
 
	/**
	 * method  <B>GetExtensionDictionary()</B> stub for method GetExtensionDictionary.
	 * @return  IAcadDictionary
	 */
	public IAcadDictionary GetExtensionDictionary()
	{
		return new IAcadDictionary(invoke_method(null,1033,(short) 1).intVal());
	}
 
	/**
	 * method  <B>get_OwnerID()</B> stub for property OwnerID.
	 * @return  int
	 */
	public int get_OwnerID()
	{
		return invoke_method(null, 1034, (short) 2).intVal();
	}
 
	/**
	 * method  <B>get_Document()</B> stub for property Document.
	 * @return  Object
	 */
	public java.lang.Object get_Document()
	{
		return invoke_method(null, 1035, (short) 2).ObjectVal();
	}
 
	/**
	 * method  <B>Erase()</B> stub for method Erase.
	 * @return void
	 */
	public void Erase()
	{
		invoke_method_void(null,1141,(short) 1);
	}
 
	/**
	 * method  <B>get_Name()</B> stub for property Name.
	 * @return  String
	 */
	public java.lang.String get_Name()
	{
		// ID 1 is Name here but a different member on other interfaces. Dispatch IDs are per
		// interface.
		return invoke_method(null, 1, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Name()</B> stub for property Name.
	 * @return  void
	 */
	public void set_Name(java.lang.String pVal)
	{
		// Shares ID 1 with get_Name. Only the invoke kind (4 here, 2 in the getter) selects
		// writing.
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,1,(short) 4);
	}
 
}
