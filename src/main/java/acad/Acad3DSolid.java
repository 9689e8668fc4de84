/*
 * Binds the IAcad3DSolid base to a fixed clsid and lets callers attach or detach IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid to the superclass; the int and
 * Object ones forward only their argument.
 */
package acad;

public class Acad3DSolid extends IAcad3DSolid
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(Acad3DSolid.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(Acad3DSolid.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public Acad3DSolid()
  {
    super(clsid);
  }

  public Acad3DSolid(int p)
  {
    super(p);
  }

  public Acad3DSolid(Object p)
  {
    super(p);
  }

  public Acad3DSolid(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{B17C17E0-382C-4A3F-8D27-BAC759D66781}";
}
