package acad;

/**
 * Coclass wrapper. Its own clsid hides the one inherited from IAcadView, so the no-argument
 * constructor passes this class's id rather than the interface's.
 */
public class AcadView extends IAcadView
{
	public static final String clsid = "{526F2FB5-3C09-4AC7-B85F-BBF4AF0C321A}";
	
	/**
	 * Creates a new instance of the object think of this as similar to new
	 * Foo() in C++
	 */
	public AcadView()
	{
		super( clsid);
	} // end of constructor
	
	/**
	 * This constructor serves as a bridge to the dispatch from a different apartment
	 * @param rep - a pointer to another apartment
	 */
	public AcadView( int rep)
	{
		super( rep);
	} // end of constructor

	/**
	 * Allows an object to be created from a preexisting ifc, generally this is used to create a coclass from an interface
	 * passed back by a COM automation method
	 */
	public AcadView( Object o)
	{
		super( o);
	} // end of constructor
	
	public AcadView( int rep, int lcid)
	{
		super( clsid, rep, lcid);
	} // end of constructor
	
	public void addIAcadObjectEventsListener( IAcadObjectEvents icp)
	{
		// Add and remove must pass the same interface id string, or a listener added here can
		// never be detached.
		addListener( "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}", icp);
	} // end of addIAcadObjectEventsListener
	
	public void removeIAcadObjectEventsListener( IAcadObjectEvents icp)
	{
		removeListener( "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}", icp);
	} // end of removeIAcadObjectEventsListener

} // end of class

/* end of AcadView.java */
