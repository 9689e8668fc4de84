/*
 * Binds the IAcadAttribute base to a fixed clsid and lets callers attach or detach
 * IAcadObjectEvents listeners. The no-argument and two-int constructors pass clsid to the
 * superclass; the int and Object ones forward only their argument.
 */
package acad;

public class AcadAttribute extends IAcadAttribute
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadAttribute.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadAttribute.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadAttribute()
  {
    super(clsid);
  }

  public AcadAttribute(int p)
  {
    super(p);
  }

  public AcadAttribute(Object p)
  {
    super(p);
  }

  public AcadAttribute(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{9505D6DC-6B3E-483C-AB22-67369EF30225}";
}
