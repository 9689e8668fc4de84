/*
 * Binds the IAcadCircle base to a fixed clsid and lets callers attach or detach IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid to the superclass; the int and
 * Object ones forward only their argument.
 */
package acad;

public class AcadCircle extends IAcadCircle
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadCircle.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadCircle.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadCircle()
  {
    super(clsid);
  }

  public AcadCircle(int p)
  {
    super(p);
  }

  public AcadCircle(Object p)
  {
    super(p);
  }

  public AcadCircle(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{6FA888E1-7D5A-4E6F-B06E-3434DD217D03}";
}
