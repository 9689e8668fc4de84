/*
 * Wraps a COM collection of dictionaries over the Bridge2Java Dispatch base. Members numbered 1024
 * to 1035 and 1141 carry the general object operations (handle, name, extended data, ids, owner,
 * database, document, delete and erase), while Item, Count and Add use 0, 1 and 2. Returned
 * objects are rewrapped from the variant's int: Add and GetExtensionDictionary as IAcadDictionary,
 * Item as IAcadObject and get_Database as IAcadDatabase.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadDictionaries extends Dispatch implements COMconstants
{
	public static final String clsid;

	static
	{
		clsid = "{C13C2C5E-671C-4674-A602-ECC41FEF21F7}";
	}

	public IAcadDictionaries()
	{
		super( clsid );
	}

	public IAcadDictionaries( int pointer )
	{
		super( pointer );
	}

	public IAcadDictionaries( Object dispatch )
	{
		super( dispatch );
	}

	public IAcadDictionaries( int context, int unused )
	{
		super( clsid, context );
	}

	public IAcadDictionaries( String classId, int context, int unused )
	{
		super( classId, context );
	}

	public IAcadDictionaries( String classId )
	{
		super( classId );
	}

	public String get_Handle()
	{
		Jvariant invoke_method = invoke_method( null, 1024, (short) 2 );
		return invoke_method.StringVal();
	}

	public String get_ObjectName()
	{
		Jvariant invoke_method = invoke_method( null, 1025, (short) 2 );
		return invoke_method.StringVal();
	}

	/**
	 * Both arrays go by reference (16396) and the method returns nothing, so any data read back
	 * can only arrive through those arrays.
	 */
	public void GetXData( String appName, Object xDataType[], Object xDataValue[] )
	{
		Jvariant arguments[] =
		{
				new Jvariant( appName, 8 ), new Jvariant( xDataType, 16396 ), new Jvariant( xDataValue, 16396 )
		};
		invoke_method_void( arguments, 1026, (short) 1 );
	}

	/**
	 * Unlike GetXData, both values go by value as type-12 VARIANTs.
	 */
	public void SetXData( Object xDataType, Object xDataValue )
	{
		Jvariant arguments[] =
		{
				new Jvariant( xDataType, 12 ), new Jvariant( xDataValue, 12 )
		};
		invoke_method_void( arguments, 1027, (short) 1 );
	}

	public void Delete()
	{
		invoke_method_void( null, 1028, (short) 1 );
	}

	public int get_ObjectID()
	{
		Jvariant invoke_method = invoke_method( null, 1029, (short) 2 );
		return invoke_method.intVal();
	}

	public Object get_Application()
	{
		Jvariant invoke_method = invoke_method( null, 1030, (short) 2 );
		return invoke_method.ObjectVal();
	}

	public IAcadDatabase get_Database()
	{
		Jvariant invoke_method = invoke_method( null, 1031, (short) 2 );
		return new IAcadDatabase( invoke_method.intVal() );
	}

	public boolean get_HasExtensionDictionary()
	{
		Jvariant invoke_method = invoke_method( null, 1032, (short) 2 );
		return invoke_method.booleanVal();
	}

	public IAcadDictionary GetExtensionDictionary()
	{
		Jvariant invoke_method = invoke_method( null, 1033, (short) 1 );
		return new IAcadDictionary( invoke_method.intVal() );
	}

	public int get_OwnerID()
	{
		Jvariant invoke_method = invoke_method( null, 1034, (short) 2 );
		return invoke_method.intVal();
	}

	public Object get_Document()
	{
		Jvariant invoke_method = invoke_method( null, 1035, (short) 2 );
		return invoke_method.ObjectVal();
	}

	public void Erase()
	{
		invoke_method_void( null, 1141, (short) 1 );
	}

	/**
	 * The index is sent as a VARIANT, so its Java type is not restricted here; the result is
	 * always wrapped as a plain IAcadObject.
	 */
	public IAcadObject Item( Object index )
	{
		Jvariant arguments[] =
		{
			new Jvariant( index, 12 )
		};
		Jvariant invoke_method = invoke_method( arguments, 0, (short) 1 );
		return new IAcadObject( invoke_method.intVal() );
	}

	public int get_Count()
	{
		Jvariant invoke_method = invoke_method( null, 1, (short) 2 );
		return invoke_method.intVal();
	}

	/**
	 * Calls member 2 as a method with the name as a string variant and wraps the returned int as a
	 * new dictionary.
	 */
	public IAcadDictionary Add( String name )
	{
		Jvariant arguments[] =
		{
			new Jvariant( name, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 2, (short) 1 );
		return new IAcadDictionary( invoke_method.intVal() );
	}

}
