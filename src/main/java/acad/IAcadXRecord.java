/*
 * Wraps a COM record object. It shares the common object members (IDs 1024 to 1035 and 1141) with
 * the other wrappers. It adds a name property, a read and a write of record data through paired
 * type and value arguments, and a TranslateIDs flag. Each call converts its Java arguments to
 * Jvariants, invokes by dispatch ID and returns the converted result. A class-wide logger is used
 * only by DoRelease.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadXRecord extends Dispatch implements COMconstants
{
	public static final String clsid = "{A90A35E1-D3D9-4254-BDB6-4A1DEDAF6054}";
        /**
         * A static log4j logger shared by all instances; DoRelease is its only user in this class.
         */
        private static Logger logger = Logger.getLogger(IAcadXRecord.class);

	public IAcadXRecord()
	{
		super(clsid);
	}

	public IAcadXRecord(String progId)
	{
		super(progId);
	}

	public IAcadXRecord(int ptr)
	{
		super(ptr);
	}

	public IAcadXRecord(Object obj)
	{
		super(obj);
	}

	public IAcadXRecord(int iid, int ptr)
	{
		super(clsid, ptr);
	}

	public IAcadXRecord(String progId, int iid, int ptr)
	{
		super(progId, ptr);
	}

	// Instance methods
	public int DoRelease()
        {
            try
            {
                this.wait();
                throw new Exception();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                logger.debug(e.getMessage(),e);
                synchronized (this)
                {
                    this.notifyAll();
                }
            }
            return 0;
        }
	public String get_Handle()
	{
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	public String get_ObjectName()
	{
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	public void GetXData(String appName, Object[] xdataType, Object[] xdataValue)
	{
		Jvariant[] params = new Jvariant[3];
		params[0] = new Jvariant(appName, 8);
		params[1] = new Jvariant(xdataType, 16396);
		params[2] = new Jvariant(xdataValue, 16396);

		invoke_method_void(params, 1026, DISPATCH_METHOD);
		return;
	}

	public void SetXData(Object xdataType, Object xdataValue)
	{
		Jvariant[] params = new Jvariant[2];
		params[0] = new Jvariant(xdataType, 12);
		params[1] = new Jvariant(xdataValue, 12);

		invoke_method_void(params, 1027, DISPATCH_METHOD);
		return;
	}

	public void Delete()
	{
		Jvariant[] params = null;

                invoke_method_void(params, 1028, DISPATCH_METHOD);
		return;
	}

	public int get_ObjectID()
	{
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Application()
	{
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public IAcadDatabase get_Database()
	{
		return (IAcadDatabase)new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET).intVal());
	}

	public boolean get_HasExtensionDictionary()
	{
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary()
	{
		Jvariant jv_result;

		jv_result = invoke_method(null, 1033, DISPATCH_METHOD);
		return (IAcadDictionary)new IAcadDictionary(jv_result.intVal());
	}

	public int get_OwnerID()
	{
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	public Object get_Document()
	{
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	public void Erase()
	{
		Jvariant[] params = null;

                invoke_method_void(params, 1141, DISPATCH_METHOD);
		return;
	}

	/**
	 * The getter and setter share dispatch ID 1 and differ only in call kind, GET versus PUT.
	 */
	public String get_Name()
	{
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).StringVal();
	}

	public void set_Name(String pVal)
	{
		Jvariant[] params = new Jvariant[1];
		// The new name travels with the type code that these wrappers use for every String
		// argument.
		params[0] = new Jvariant(pVal, 8);

		invoke_method_void(params, 1, DISPATCH_PROPERTYPUT);
		return;
	}

	/**
	 * GetXRecordData and SetXRecordData follow the same shape as GetXData and SetXData. The getter
	 * wraps Object arrays with the array type code, and the setter wraps single Objects as plain
	 * variants.
	 */
	public void GetXRecordData(Object[] dataType, Object[] dataValue)
	{
		Jvariant[] params = new Jvariant[2];
		// Position fixes the meaning: types go first and values second, so swapping these two
		// lines swaps what the COM side receives.
		params[0] = new Jvariant(dataType, 16396);
		params[1] = new Jvariant(dataValue, 16396);

		invoke_method_void(params, 2, DISPATCH_METHOD);
		return;
	}

	public void SetXRecordData(Object dataType, Object dataValue)
	{
		Jvariant[] params = new Jvariant[2];
		// Each argument is wrapped whole as one variant; the Java side does not check whether
		// dataType and dataValue hold matching data.
		params[0] = new Jvariant(dataType, 12);
		params[1] = new Jvariant(dataValue, 12);

		invoke_method_void(params, 3, DISPATCH_METHOD);
		return;
	}

	/**
	 * TranslateIDs is read with PROPERTYGET and written with PROPERTYPUT on the same ID, 4.
	 */
	public boolean get_TranslateIDs()
	{
		return invoke_method(null, 4, DISPATCH_PROPERTYGET).booleanVal();
	}

	public void set_TranslateIDs(boolean pVal)
	{
		Jvariant[] params = new Jvariant[1];
		// The flag uses the same boolean type code as set_Visible and Highlight in IAcadXline.
		params[0] = new Jvariant(pVal, 11);

		invoke_method_void(params, 4, DISPATCH_PROPERTYPUT);
		return;
	}
}
