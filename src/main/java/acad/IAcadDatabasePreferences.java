/*
 * Exposes per-drawing preference settings of a COM object as Java getter and setter pairs over the
 * Bridge2Java Dispatch base. Every getter calls its member with call kind 2 and converts the
 * variant with booleanVal, intVal or doubleVal. Every setter wraps its argument as type 11
 * (boolean), 3 (int) or 5 (double) and calls the same member with kind 4, returning nothing. The
 * pairs are independent: no call order is required and nothing is cached here, so each get goes
 * back to the COM object.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadDatabasePreferences extends Dispatch implements COMconstants
{
	/**
	 * Class id used by the constructors that are not given one.
	 */
	public static final String clsid;

	static
	{
		clsid = "{7C526650-42E8-44C2-B6F6-D113781226BF}";
	}

	public IAcadDatabasePreferences()
	{
		super( clsid );
	}

	/**
	 * Used by IAcadDatabase.get_Preferences, which passes the int from its property read.
	 */
	public IAcadDatabasePreferences( int pointer )
	{
		super( pointer );
	}

	public IAcadDatabasePreferences( Object dispatch )
	{
		super( dispatch );
	}

	public IAcadDatabasePreferences( int context, int unused )
	{
		super( clsid, context );
	}

	public IAcadDatabasePreferences( String classId, int context, int unused )
	{
		super( classId, context );
	}

	public IAcadDatabasePreferences( String classId )
	{
		super( classId );
	}

	/**
	 * Unlike the other getters, this returns the raw Object from the variant instead of wrapping
	 * it in a typed class.
	 */
	public Object get_Application()
	{
		Jvariant invoke_method = invoke_method( null, 1, (short) 2 );
		return invoke_method.ObjectVal();
	}

	/**
	 * Member 2 is shared by this getter and set_SolidFill; the call kind alone tells a read from a
	 * write.
	 */
	public boolean get_SolidFill()
	{
		Jvariant invoke_method = invoke_method( null, 2, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_SolidFill( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 2, (short) 4 );
	}

	/**
	 * Member numbers skip 3 here, and 6 and 7 before get_OLELaunch; each number names a COM
	 * member, so they are not sequential.
	 */
	public boolean get_XRefEdit()
	{
		Jvariant invoke_method = invoke_method( null, 4, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_XRefEdit( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 4, (short) 4 );
	}

	public boolean get_XRefLayerVisibility()
	{
		Jvariant invoke_method = invoke_method( null, 5, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_XRefLayerVisibility( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 5, (short) 4 );
	}

	public boolean get_OLELaunch()
	{
		Jvariant invoke_method = invoke_method( null, 8, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_OLELaunch( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 8, (short) 4 );
	}

	public boolean get_AllowLongSymbolNames()
	{
		Jvariant invoke_method = invoke_method( null, 9, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_AllowLongSymbolNames( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 9, (short) 4 );
	}

	public boolean get_ObjectSortBySelection()
	{
		Jvariant invoke_method = invoke_method( null, 10, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortBySelection( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 10, (short) 4 );
	}

	public boolean get_ObjectSortBySnap()
	{
		Jvariant invoke_method = invoke_method( null, 11, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortBySnap( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 11, (short) 4 );
	}

	public boolean get_ObjectSortByRedraws()
	{
		Jvariant invoke_method = invoke_method( null, 12, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortByRedraws( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 12, (short) 4 );
	}

	public boolean get_ObjectSortByRegens()
	{
		Jvariant invoke_method = invoke_method( null, 13, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortByRegens( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 13, (short) 4 );
	}

	public boolean get_ObjectSortByPlotting()
	{
		Jvariant invoke_method = invoke_method( null, 14, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortByPlotting( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 14, (short) 4 );
	}

	/**
	 * Member 15 is skipped; this pair uses 16.
	 */
	public boolean get_ObjectSortByPSOutput()
	{
		Jvariant invoke_method = invoke_method( null, 16, (short) 2 );
		return invoke_method.booleanVal();
	}

	public void set_ObjectSortByPSOutput( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 16, (short) 4 );
	}

	/**
	 * From here on the setter is listed before its getter; source order has no effect on dispatch.
	 */
	public void set_ContourLinesPerSurface( int value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 3 )
		};
		// The int goes through unchecked as type 3; any range rule for the count is left to the
		// COM side.
		invoke_method_void( arguments, 19, (short) 4 );
	}

	public int get_ContourLinesPerSurface()
	{
		Jvariant invoke_method = invoke_method( null, 19, (short) 2 );
		return invoke_method.intVal();
	}

	public void set_DisplaySilhouette( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 21, (short) 4 );
	}

	public boolean get_DisplaySilhouette()
	{
		Jvariant invoke_method = invoke_method( null, 21, (short) 2 );
		return invoke_method.booleanVal();
	}

	/**
	 * Same pattern on member 22; a zero or negative count is passed on as is.
	 */
	public void set_MaxActiveViewports( int value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 3 )
		};
		invoke_method_void( arguments, 22, (short) 4 );
	}

	public int get_MaxActiveViewports()
	{
		Jvariant invoke_method = invoke_method( null, 22, (short) 2 );
		return invoke_method.intVal();
	}

	/**
	 * Smoothness is sent as type 5, an 8-byte real, so the Java double keeps its full precision on
	 * the way.
	 */
	public void set_RenderSmoothness( double value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 5 )
		};
		invoke_method_void( arguments, 23, (short) 4 );
	}

	public double get_RenderSmoothness()
	{
		Jvariant invoke_method = invoke_method( null, 23, (short) 2 );
		return invoke_method.doubleVal();
	}

	public void set_SegmentPerPolyline( int value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 3 )
		};
		invoke_method_void( arguments, 24, (short) 4 );
	}

	public int get_SegmentPerPolyline()
	{
		Jvariant invoke_method = invoke_method( null, 24, (short) 2 );
		return invoke_method.intVal();
	}

	public void set_TextFrameDisplay( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 25, (short) 4 );
	}

	public boolean get_TextFrameDisplay()
	{
		Jvariant invoke_method = invoke_method( null, 25, (short) 2 );
		return invoke_method.booleanVal();
	}

	/**
	 * Lineweight is an int on both sides, on member 26; what each value means is decided by the
	 * COM object.
	 */
	public void set_Lineweight( int value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 3 )
		};
		invoke_method_void( arguments, 26, (short) 4 );
	}

	public int get_Lineweight()
	{
		Jvariant invoke_method = invoke_method( null, 26, (short) 2 );
		return invoke_method.intVal();
	}

	/**
	 * A boolean flag on member 27, separate from the Lineweight value on 26.
	 */
	public void set_LineWeightDisplay( boolean value )
	{
		Jvariant arguments[] =
		{
			new Jvariant( value, 11 )
		};
		invoke_method_void( arguments, 27, (short) 4 );
	}

	public boolean get_LineWeightDisplay()
	{
		Jvariant invoke_method = invoke_method( null, 27, (short) 2 );
		return invoke_method.booleanVal();
	}

}
