/*
 * Binds the IAcadDictionaries base to a fixed clsid and attaches or detaches IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid upward; the int and Object ones
 * forward only their argument.
 */
package acad;

public class AcadDictionaries extends IAcadDictionaries
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadDictionaries.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadDictionaries.IID_IAcadObjectEvents, events);
  }

  /**
   * Same string as in the other object-event classes here.
   */
  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadDictionaries()
  {
    super(clsid);
  }

  public AcadDictionaries(int p)
  {
    super(p);
  }

  public AcadDictionaries(Object p)
  {
    super(p);
  }

  public AcadDictionaries(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{1A9C010F-29CE-4755-85A6-C11DD1FD1F2E}";
}
