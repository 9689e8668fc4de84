/*
 * Binds the IAcadArc base to a fixed clsid and attaches or detaches IAcadObjectEvents listeners.
 * The no-argument and two-int constructors pass clsid upward; the int and Object ones forward only
 * their argument.
 */
package acad;

public class AcadArc extends IAcadArc
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadArc.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadArc.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadArc()
  {
    super(clsid);
  }

  public AcadArc(int p)
  {
    super(p);
  }

  public AcadArc(Object p)
  {
    super(p);
  }

  public AcadArc(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{1A6C7634-6585-45F1-B33A-2B21724D2238}";
}
