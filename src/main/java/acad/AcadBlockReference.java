/*
 * Binds the IAcadBlockReference base to a fixed clsid and lets callers attach or detach
 * IAcadObjectEvents listeners. The no-argument and two-int constructors pass clsid to the
 * superclass; the int and Object ones forward only their argument.
 */
package acad;

public class AcadBlockReference extends IAcadBlockReference
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadBlockReference.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadBlockReference.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadBlockReference()
  {
    super(clsid);
  }

  public AcadBlockReference(int p)
  {
    super(p);
  }

  public AcadBlockReference(Object p)
  {
    super(p);
  }

  public AcadBlockReference(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{E4F2A54A-AF3A-4366-ACE0-F11F189D1A49}";
}
