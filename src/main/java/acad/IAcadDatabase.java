/*
 * Gives Java code typed access to a drawing database exposed over COM, through the Bridge2Java
 * Dispatch base class. Each accessor builds an optional Jvariant argument array and calls
 * invoke_method or invoke_method_void with a fixed member number and a call kind from the COM
 * dispatch flags (1 method, 2 property get, 4 property put). It then converts the returned
 * variant. Accessors for collections and preferences hand the variant's int value to the matching
 * wrapper's int constructor, so every call yields a new Java wrapper. A getter and its setter
 * share one member number and differ only in call kind, and the class keeps no state of its own
 * beyond the static clsid.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadDatabase extends Dispatch implements COMconstants
{
	/**
	 * Class id string given to Dispatch by the constructors that take none; assigned once in the
	 * static block.
	 */
	public static final String clsid;

	static
	{
		clsid = "{F4493535-029C-4C51-8B88-7F62B42D9FB3}";
	}

	/**
	 * Hands clsid to Dispatch, while the int and Object constructors give Dispatch an existing
	 * pointer or dispatch object instead.
	 */
	public IAcadDatabase()
	{
		super( clsid );
	}

	public IAcadDatabase( int pointer )
	{
		super( pointer );
	}

	public IAcadDatabase( Object dispatch )
	{
		super( dispatch );
	}

	/**
	 * Pairs clsid with the caller's context value; the next constructor does the same with a
	 * caller-supplied class id.
	 */
	public IAcadDatabase( int context, int unused )
	{
		super( clsid, context );
	}

	public IAcadDatabase( String classId, int context, int unused )
	{
		super( classId, context );
	}

	public IAcadDatabase( String classId )
	{
		super( classId );
	}

	/**
	 * Reads member 1 as a property and wraps the returned int as a model space object; the other
	 * collection getters repeat this with their own member number and wrapper type.
	 */
	public IAcadModelSpace get_ModelSpace()
	{
		Jvariant invoke_method = invoke_method( null, 1, (short) 2 );
		return new IAcadModelSpace( invoke_method.intVal() );
	}

	public IAcadPaperSpace get_PaperSpace()
	{
		Jvariant invoke_method = invoke_method( null, 2, (short) 2 );
		return new IAcadPaperSpace( invoke_method.intVal() );
	}

	public IAcadBlocks get_Blocks()
	{
		Jvariant invoke_method = invoke_method( null, 3, (short) 2 );
		return new IAcadBlocks( invoke_method.intVal() );
	}

	/**
	 * Calls member 4 as a method with three arguments: objects and owner as VARIANT (type 12) and
	 * idPairs by reference (16396 is the by-reference flag 0x4000 added to 12). The result comes
	 * back unconverted as Object.
	 */
	public Object CopyObjects( Object objects, Object owner, Object idPairs[] )
	{
		Jvariant arguments[] =
		{
				new Jvariant( objects, 12 ), new Jvariant( owner, 12 ), new Jvariant( idPairs, 16396 )
		};
		Jvariant invoke_method = invoke_method( arguments, 4, (short) 1 );
		return invoke_method.ObjectVal();
	}

	public Object CopyObjects( Object objects, Object owner )
	{
		// With no idPairs, the third slot is filled by new Jvariant(10), so member 4 still
		// receives three arguments.
		Jvariant arguments[] =
		{
				new Jvariant( objects, 12 ), new Jvariant( owner, 12 ), new Jvariant( 10 )
		};
		Jvariant invoke_method = invoke_method( arguments, 4, (short) 1 );
		return invoke_method.ObjectVal();
	}

	public Object CopyObjects( Object objects )
	{
		// Owner and idPairs are both filled that way, leaving objects as the only caller value.
		Jvariant arguments[] =
		{
				new Jvariant( objects, 12 ), new Jvariant( 10 ), new Jvariant( 10 )
		};
		Jvariant invoke_method = invoke_method( arguments, 4, (short) 1 );
		return invoke_method.ObjectVal();
	}

	public IAcadGroups get_Groups()
	{
		Jvariant invoke_method = invoke_method( null, 5, (short) 2 );
		return new IAcadGroups( invoke_method.intVal() );
	}

	public IAcadDimStyles get_DimStyles()
	{
		Jvariant invoke_method = invoke_method( null, 6, (short) 2 );
		return new IAcadDimStyles( invoke_method.intVal() );
	}

	public IAcadLayers get_Layers()
	{
		Jvariant invoke_method = invoke_method( null, 7, (short) 2 );
		return new IAcadLayers( invoke_method.intVal() );
	}

	public IAcadLineTypes get_Linetypes()
	{
		Jvariant invoke_method = invoke_method( null, 8, (short) 2 );
		return new IAcadLineTypes( invoke_method.intVal() );
	}

	public IAcadDictionaries get_Dictionaries()
	{
		Jvariant invoke_method = invoke_method( null, 9, (short) 2 );
		return new IAcadDictionaries( invoke_method.intVal() );
	}

	public IAcadRegisteredApplications get_RegisteredApplications()
	{
		Jvariant invoke_method = invoke_method( null, 10, (short) 2 );
		return new IAcadRegisteredApplications( invoke_method.intVal() );
	}

	public IAcadTextStyles get_TextStyles()
	{
		Jvariant invoke_method = invoke_method( null, 11, (short) 2 );
		return new IAcadTextStyles( invoke_method.intVal() );
	}

	public IAcadUCSs get_UserCoordinateSystems()
	{
		Jvariant invoke_method = invoke_method( null, 12, (short) 2 );
		return new IAcadUCSs( invoke_method.intVal() );
	}

	public IAcadViews get_Views()
	{
		Jvariant invoke_method = invoke_method( null, 13, (short) 2 );
		return new IAcadViews( invoke_method.intVal() );
	}

	public IAcadViewports get_Viewports()
	{
		Jvariant invoke_method = invoke_method( null, 14, (short) 2 );
		return new IAcadViewports( invoke_method.intVal() );
	}

	public double get_ElevationModelSpace()
	{
		Jvariant invoke_method = invoke_method( null, 15, (short) 2 );
		return invoke_method.doubleVal();
	}

	/**
	 * Sends the double as type 5 with call kind 4, on the same member 15 that the getter reads.
	 */
	public void set_ElevationModelSpace( double elevation )
	{
		Jvariant arguments[] =
		{
			new Jvariant( elevation, 5 )
		};
		invoke_method_void( arguments, 15, (short) 4 );
	}

	public double get_ElevationPaperSpace()
	{
		Jvariant invoke_method = invoke_method( null, 16, (short) 2 );
		return invoke_method.doubleVal();
	}

	public void set_ElevationPaperSpace( double elevation )
	{
		Jvariant arguments[] =
		{
			new Jvariant( elevation, 5 )
		};
		invoke_method_void( arguments, 16, (short) 4 );
	}

	public Object get_Limits()
	{
		Jvariant invoke_method = invoke_method( null, 17, (short) 2 );
		return invoke_method.ObjectVal();
	}

	/**
	 * Limits go as a type-12 VARIANT holding any Object; no shape is checked on the Java side.
	 */
	public void set_Limits( Object limits )
	{
		Jvariant arguments[] =
		{
			new Jvariant( limits, 12 )
		};
		invoke_method_void( arguments, 17, (short) 4 );
	}

	/**
	 * Looks up by handle string (type 8) through member 18, called as a method rather than a
	 * property.
	 */
	public Object HandleToObject( String handle )
	{
		Jvariant arguments[] =
		{
			new Jvariant( handle, 8 )
		};
		Jvariant invoke_method = invoke_method( arguments, 18, (short) 1 );
		return invoke_method.ObjectVal();
	}

	public Object ObjectIdToObject( int objectId )
	{
		Jvariant arguments[] =
		{
			new Jvariant( objectId, 3 )
		};
		Jvariant invoke_method = invoke_method( arguments, 19, (short) 1 );
		return invoke_method.ObjectVal();
	}

	public IAcadLayouts get_Layouts()
	{
		Jvariant invoke_method = invoke_method( null, 20, (short) 2 );
		return new IAcadLayouts( invoke_method.intVal() );
	}

	public IAcadPlotConfigurations get_PlotConfigurations()
	{
		Jvariant invoke_method = invoke_method( null, 21, (short) 2 );
		return new IAcadPlotConfigurations( invoke_method.intVal() );
	}

	public IAcadDatabasePreferences get_Preferences()
	{
		Jvariant invoke_method = invoke_method( null, 22, (short) 2 );
		return new IAcadDatabasePreferences( invoke_method.intVal() );
	}

	/**
	 * Member numbers jump from 22 to 70 here; they select the COM member, so they follow the
	 * interface rather than source order.
	 */
	public IAcadFileDependencies get_FileDependencies()
	{
		Jvariant invoke_method = invoke_method( null, 70, (short) 2 );
		return new IAcadFileDependencies( invoke_method.intVal() );
	}

	public IAcadSummaryInfo get_SummaryInfo()
	{
		Jvariant invoke_method = invoke_method( null, 71, (short) 2 );
		return new IAcadSummaryInfo( invoke_method.intVal() );
	}

}
