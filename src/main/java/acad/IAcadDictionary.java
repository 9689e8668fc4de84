/*
 * Wraps one COM dictionary object over the Bridge2Java Dispatch base, with the same general object
 * members as the collection wrapper plus keyed entry operations. Entries are added, looked up,
 * renamed, replaced and removed by string key through members 3 to 9. Item and Count use 0 and 1,
 * and the Name property uses member 2 for both get and put. DoRelease stands apart: it touches no
 * COM member and works only with this object's Java monitor and the class logger.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadDictionary extends Dispatch implements COMconstants
{
	public static final String						clsid;
	/**
	 * Class-wide log4j logger, written only by DoRelease at debug level.
	 */
	static private Logger											logger	= Logger.getLogger( IAcadDictionary.class );

	static
	{
		clsid = "{1B67BDA6-499E-44D5-B839-B60A141D6CCD}";
	}

	public IAcadDictionary()
	{
		super( clsid );
	}

	public IAcadDictionary( int pointer )
	{
		super( pointer );
	}

	public IAcadDictionary( Object dispatch )
	{
		super( dispatch );
	}

	public IAcadDictionary( int context, int unused )
	{
		super( clsid, context );
	}

	public IAcadDictionary( String classId, int context, int unused )
	{
		super( classId, context );
	}

	public IAcadDictionary( String classId )
	{
		super( classId );
	}

	// Waits on this object's monitor if the caller holds it; otherwise wait's exception is logged.
	public int DoRelease()
	{
		try
		{
			// An interrupt while waiting also ends up in the catch below as an
			// InterruptedException.
			wait();
			// When wait returns normally, this throw sends control into the same catch, so every
			// path prints and logs a trace.
			throw new Exception();
		}
		catch( Exception e )
		{
			// printStackTrace writes to standard error, in addition to the debug log entry below.
			e.printStackTrace();
			logger.debug( e.getMessage(), e );
		}
		// notifyAll needs the monitor, hence its own synchronized block; it wakes any thread
		// waiting on this object, such as another caller blocked inside DoRelease.
		synchronized( this )
		{
			notifyAll();
		}
		// Returns 0 on every path.
		return 0;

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

	public void GetXData( String appName, Object xDataType[], Object xDataValue[] )
	{
		Jvariant arguments[] =
		{
				new Jvariant( appName, 8 ), new Jvariant( xDataType, 16396 ), new Jvariant( xDataValue, 16396 )
		};
		invoke_method_void( arguments, 1026, (short) 1 );
	}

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

	public String get_Name()
	{
		Jvariant invoke_method = invoke_method( null, 2, (short) 2 );
		return invoke_method.StringVal();
	}

	public void set_Name( String name )
	{
		Jvariant arguments[] =
		{
			new Jvariant( name, 8 )
		};
		invoke_method_void( arguments, 2, (short) 4 );
	}

	/**
	 * Both the keyword and the object name go as string variants; the new entry comes back wrapped
	 * as IAcadObject.
	 */
	public IAcadObject AddObject( String keyword, String objectName )
	{
		Jvariant arguments[] =
		{
				new Jvariant( keyword, 8 ), new Jvariant( objectName, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 3, (short) 1 );
		return new IAcadObject( invoke_method.intVal() );
	}

	/**
	 * The object is sent as type 9, a dispatch pointer, rather than as the type-12 VARIANT that
	 * Item uses.
	 */
	public String GetName( IAcadObject object )
	{
		Jvariant arguments[] =
		{
			new Jvariant( object, 9 )
		};
		Jvariant invoke_method = invoke_method( arguments, 4, (short) 1 );
		return invoke_method.StringVal();
	}

	public IAcadObject GetObject( String name )
	{
		Jvariant arguments[] =
		{
			new Jvariant( name, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 5, (short) 1 );
		return new IAcadObject( invoke_method.intVal() );
	}

	/**
	 * Returns a wrapper over the entry that the COM side reports as removed.
	 */
	public IAcadObject Remove( String name )
	{
		Jvariant arguments[] =
		{
			new Jvariant( name, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 6, (short) 1 );
		return new IAcadObject( invoke_method.intVal() );
	}

	public void Rename( String oldName, String newName )
	{
		Jvariant arguments[] =
		{
				new Jvariant( oldName, 8 ), new Jvariant( newName, 8 )
		};
		invoke_method_void( arguments, 7, (short) 1 );
	}

	/**
	 * Pairs an existing key with a new object sent as type 9; nothing is returned.
	 */
	public void Replace( String oldName, IAcadObject newObject )
	{
		Jvariant arguments[] =
		{
				new Jvariant( oldName, 8 ), new Jvariant( newObject, 9 )
		};
		invoke_method_void( arguments, 8, (short) 1 );
	}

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
	 * Works like AddObject but through member 9, wrapping the result as IAcadXRecord.
	 */
	public IAcadXRecord AddXRecord( String keyword )
	{
		Jvariant arguments[] =
		{
			new Jvariant( keyword, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 9, (short) 1 );
		return new IAcadXRecord( invoke_method.intVal() );
	}

}
