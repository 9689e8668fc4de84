package acad;

/**
 * Coclass wrapper. Its own clsid hides the one inherited from IAcadViewports, so the no-argument
 * constructor passes this class's id rather than the interface's.
 */
public class AcadViewports extends IAcadViewports
{
	public static final String clsid = "{97B6DC06-B77F-498B-8647-918893DFF6F9}";
	
	/**
	 * Creates a new instance of the object think of this as similar to new
	 * Foo() in C++
	 */
	public AcadViewports()
	{
		super( clsid);
	} // end of constructor
	
	/**
	 * This constructor serves as a bridge to the dispatch from a different apartment
	 * @param rep - a pointer to another apartment
	 */
	public AcadViewports( int rep)
	{
		super( rep);
	} // end of constructor

	/**
	 * Allows an object to be created from a preexisting ifc, generally this is used to create a coclass from an interface
	 * passed back by a COM automation method
	 */
	public AcadViewports( Object o)
	{
		super( o);
	} // end of constructor
	
	public AcadViewports( int rep, int lcid)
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

/* end of AcadViewports.java */
