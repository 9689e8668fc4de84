package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Implements a stub for input/output parameter of type IAcadSecurityParams.
 */
 
public class IAcadSecurityParams extends Dispatch implements COMconstants
{
	/**
	 * GUID associated to this class.
	 */
	public static final java.lang.String clsid       = "{6917CED6-6655-475C-B62F-370BE1148408}";
 
	/** *********************************************************************
	 * Constructor:
	 *************************************************************************
	 * default constructor, a new COM object of this class is created.
	 * */
	public IAcadSecurityParams()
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
	public IAcadSecurityParams(java.lang.String progId)
	{
		super(progId);
	}
 
	/** *********************************************************************
	 *  Constructor:
	 *************************************************************************
	 * Create an instance corresponding to existing COM object, by pointer.
	 * @param COMptr int pointer of existing instance
	 */
	public IAcadSecurityParams(int COMptr)
	{
		// Wraps an existing interface pointer. Nothing here checks that the pointer really refers
		// to this interface.
		super (COMptr);
	}
   		
	public IAcadSecurityParams(java.lang.Object COMptr)
	{
		super (COMptr);
	}
  		
	 
	/**
	 *  Constructor:
	 *  Create an instance of this class from a COM pointer.
	 * @param COMptr int : COM pointer
	 * @param socket int : unused
	 */
	public IAcadSecurityParams(int COMptr, int socket)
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
	public IAcadSecurityParams(java.lang.String key, int COMptr, int socket)
	{
		// The caller's key takes the place of the class GUID.
		super (key, COMptr);
	}
  		 
 
	/**
	 * method  <B>set_Action()</B> stub for property Action.
	 * @return  void
	 */
	public void set_Action(int pVal)
	{
		// Each property here is a setter and getter pair sharing one dispatch ID, from 1 through
		// 11. The setter invokes with kind 4 and the getter with kind 2. When adding a property,
		// keep the ID identical in both and change only the kind.
		Jvariant [] args = {new Jvariant(pVal,3)};
		invoke_method_void(args,1,(short) 4);
	}
 
	/**
	 * method  <B>get_Action()</B> stub for property Action.
	 * @return  int
	 */
	public int get_Action()
	{
		// Same ID as set_Action. Kind 2 reads the value back.
		return invoke_method(null, 1, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_Password()</B> stub for property Password.
	 * @return  void
	 */
	public void set_Password(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		// Sent as a string (8). No check on the value is made here before it is forwarded.
		invoke_method_void(args,2,(short) 4);
	}
 
	/**
	 * method  <B>get_Password()</B> stub for property Password.
	 * @return  String
	 */
	public java.lang.String get_Password()
	{
		return invoke_method(null, 2, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_ProviderType()</B> stub for property ProviderType.
	 * @return  void
	 */
	public void set_ProviderType(int pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,3)};
		// ProviderType, Algorithm and KeyLength all go as 32-bit integers (3). Any int is
		// forwarded unchanged, with no range check here.
		invoke_method_void(args,3,(short) 4);
	}
 
	/**
	 * method  <B>get_ProviderType()</B> stub for property ProviderType.
	 * @return  int
	 */
	public int get_ProviderType()
	{
		return invoke_method(null, 3, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_ProviderName()</B> stub for property ProviderName.
	 * @return  void
	 */
	public void set_ProviderName(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,4,(short) 4);
	}
 
	/**
	 * method  <B>get_ProviderName()</B> stub for property ProviderName.
	 * @return  String
	 */
	public java.lang.String get_ProviderName()
	{
		return invoke_method(null, 4, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Algorithm()</B> stub for property Algorithm.
	 * @return  void
	 */
	public void set_Algorithm(int pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,3)};
		// The value's meaning is defined by the server. This wrapper only passes the int through.
		invoke_method_void(args,5,(short) 4);
	}
 
	/**
	 * method  <B>get_Algorithm()</B> stub for property Algorithm.
	 * @return  int
	 */
	public int get_Algorithm()
	{
		return invoke_method(null, 5, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_KeyLength()</B> stub for property KeyLength.
	 * @return  void
	 */
	public void set_KeyLength(int pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,3)};
		// No range check on the length is made here before it is forwarded.
		invoke_method_void(args,6,(short) 4);
	}
 
	/**
	 * method  <B>get_KeyLength()</B> stub for property KeyLength.
	 * @return  int
	 */
	public int get_KeyLength()
	{
		return invoke_method(null, 6, (short) 2).intVal();
	}
 
	/**
	 * method  <B>set_Subject()</B> stub for property Subject.
	 * @return  void
	 */
	public void set_Subject(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		// Subject, Issuer, SerialNumber, Comment and TimeServer are all plain strings (8) with IDs
		// 7 through 11. They are forwarded without validation.
		invoke_method_void(args,7,(short) 4);
	}
 
	/**
	 * method  <B>get_Subject()</B> stub for property Subject.
	 * @return  String
	 */
	public java.lang.String get_Subject()
	{
		return invoke_method(null, 7, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Issuer()</B> stub for property Issuer.
	 * @return  void
	 */
	public void set_Issuer(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,8,(short) 4);
	}
 
	/**
	 * method  <B>get_Issuer()</B> stub for property Issuer.
	 * @return  String
	 */
	public java.lang.String get_Issuer()
	{
		return invoke_method(null, 8, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_SerialNumber()</B> stub for property SerialNumber.
	 * @return  void
	 */
	public void set_SerialNumber(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,9,(short) 4);
	}
 
	/**
	 * method  <B>get_SerialNumber()</B> stub for property SerialNumber.
	 * @return  String
	 */
	public java.lang.String get_SerialNumber()
	{
		return invoke_method(null, 9, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_Comment()</B> stub for property Comment.
	 * @return  void
	 */
	public void set_Comment(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,10,(short) 4);
	}
 
	/**
	 * method  <B>get_Comment()</B> stub for property Comment.
	 * @return  String
	 */
	public java.lang.String get_Comment()
	{
		return invoke_method(null, 10, (short) 2).StringVal();
	}
 
	/**
	 * method  <B>set_TimeServer()</B> stub for property TimeServer.
	 * @return  void
	 */
	public void set_TimeServer(java.lang.String pVal)
	{
		Jvariant [] args = {new Jvariant(pVal,8)};
		invoke_method_void(args,11,(short) 4);
	}
 
	/**
	 * method  <B>get_TimeServer()</B> stub for property TimeServer.
	 * @return  String
	 */
	public java.lang.String get_TimeServer()
	{
		return invoke_method(null, 11, (short) 2).StringVal();
	}
 
}
