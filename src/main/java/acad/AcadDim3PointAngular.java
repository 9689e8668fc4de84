/*
 * Binds the IAcadDim3PointAngular base to a fixed clsid and attaches or detaches IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid upward; the int and Object ones
 * forward only their argument.
 */
package acad;

public class AcadDim3PointAngular extends IAcadDim3PointAngular
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadDim3PointAngular.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadDim3PointAngular.IID_IAcadObjectEvents, events);
  }

  /**
   * Same string as in the other object-event classes here.
   */
  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadDim3PointAngular()
  {
    super(clsid);
  }

  public AcadDim3PointAngular(int p)
  {
    super(p);
  }

  public AcadDim3PointAngular(Object p)
  {
    super(p);
  }

  public AcadDim3PointAngular(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{B89CCEBE-5B33-4646-9CD2-D1DCFDA16242}";
}
