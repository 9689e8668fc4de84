/*
 * Binds the IAcad3DFace base to a fixed clsid and lets callers attach or detach IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid to the superclass; the int and
 * Object ones forward only their argument.
 */
package acad;

public class Acad3DFace extends IAcad3DFace
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(Acad3DFace.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(Acad3DFace.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public Acad3DFace()
  {
    super(clsid);
  }

  public Acad3DFace(int p)
  {
    super(p);
  }

  public Acad3DFace(Object p)
  {
    super(p);
  }

  public Acad3DFace(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{CEDD7570-F7B8-40D1-98C6-38B8D26CCFD6}";
}
