/*
 * Binds the IAcadDictionary base to a fixed clsid and attaches or detaches IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid upward; the int and Object ones
 * forward only their argument.
 */
package acad;

public class AcadDictionary extends IAcadDictionary
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadDictionary.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadDictionary.IID_IAcadObjectEvents, events);
  }

  /**
   * Same string as in the other object-event classes here.
   */
  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadDictionary()
  {
    super(clsid);
  }

  public AcadDictionary(int p)
  {
    super(p);
  }

  public AcadDictionary(Object p)
  {
    super(p);
  }

  public AcadDictionary(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{B4245981-1737-491D-9BA1-88D628259F4F}";
}
