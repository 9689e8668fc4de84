package acad;

/**
 * Binds IAcadApplication to its clsid and attaches _DAcadApplicationEvents listeners, keyed by a
 * different IID string than the object-event classes use. The no-argument and two-int constructors
 * supply clsid; the int and Object forms forward only their argument.
 */
public class AcadApplication extends IAcadApplication
{
  public void add_DAcadApplicationEventsListener(_DAcadApplicationEvents events)
  {
    addListener(AcadApplication.IID_DAcadApplicationEvents, events);
  }

  public void remove_DAcadApplicationEventsListener(_DAcadApplicationEvents events)
  {
    removeListener(AcadApplication.IID_DAcadApplicationEvents, events);
  }

  final static String IID_DAcadApplicationEvents = "{407EBC22-4028-49A9-8D57-7DE9DE984C1E}";

  public AcadApplication()
  {
    super(clsid);
  }

  public AcadApplication(int p)
  {
    super(p);
  }

  public AcadApplication(Object p)
  {
    super(p);
  }

  public AcadApplication(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{1365A45F-0C8F-4806-A26A-6B22AD37EC66}";
}
