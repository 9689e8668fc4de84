/*
 * Binds the IAcad3DPolyline base to a fixed clsid and attaches or detaches IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid upward, while the int and Object
 * ones forward only their argument.
 */
package acad;

public class Acad3DPolyline extends IAcad3DPolyline
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(Acad3DPolyline.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(Acad3DPolyline.IID_IAcadObjectEvents, events);
  }

  /**
   * Same string as in the other object-event classes here.
   */
  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public Acad3DPolyline()
  {
    super(clsid);
  }

  public Acad3DPolyline(int p)
  {
    super(p);
  }

  public Acad3DPolyline(Object p)
  {
    super(p);
  }

  public Acad3DPolyline(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{965F8AA1-215C-407C-A581-CFC64B073E4F}";
}
